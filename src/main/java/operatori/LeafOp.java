package operatori;

import catalog.GC_SYSTABLE;

import java.util.Vector;

import opt.SearchStrategy;

import sqlUtility.StringPair;

/**
 * Foglia per una tabella di base della FROM: tiene la coppia (tabella, variabile di correlazione).
 */
public class LeafOp extends Operator {

  private StringPair relation;

  public LeafOp(SearchStrategy opt, Vector algoritmi) {
    algorithms = algoritmi;
    optimizer = opt;
  }

  public StringPair relation() {
    return relation;
  }

  /** Una foglia, legata all'albero senza input, per ogni tabella di base della query. */
  public Vector compose() throws Exception {
    Vector newLogicTree = new Vector(0,1);
    for (int i = 0; i < optimizer.query.seqTab.size(); i++) {
      StringPair tab = optimizer.query.seqTab.elementAt(i);
      if (GC_SYSTABLE.isTable(tab.first())) {
        LeafOp leaf = new LeafOp(optimizer, algoritmi());
        leaf.relation = tab;
        leaf.numTabelle = 1;
        leaf.bindToTree(new Operator[0]);
        newLogicTree.addElement(leaf);
      }
    }
    return newLogicTree;
  }

  public String toString() {
    return "Leaf " + relation;
  }
}
