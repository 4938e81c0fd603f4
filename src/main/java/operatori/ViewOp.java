/*
 * Produces leaf operators for the views named in the current query, one for each entry in the
 * query's table sequence that the catalog does not recognise as a table. applyOp builds them from
 * the optimizer's query state, and compose binds each one as a childless tree node with its
 * logical properties before returning the list. Each node carries the view's name pair and the
 * access plan already prepared for that view.
 */
package operatori;

import algoritmi.Algorithm;

import catalog.GC_SYSTABLE;

import java.util.Vector;

import opt.OptimizerOptions;
import opt.SearchStrategy;

import sqlUtility.StringPair;

public class ViewOp extends Operator {

  private StringPair view;
  private Algorithm accessPlan;

  public ViewOp(SearchStrategy opt, Vector algoritmi) {
    algorithms = algoritmi;
    optimizer = opt;
  }

  public StringPair relation() {
    return view;
  }

  public LogicProp bindLogicProp() throws Exception {
    return new LogicProp(this);
  }

  /**
   * Assumes seqTab and pianiAccessoViste are index-aligned, so the plan for the view at position i
   * sits at position i of the plan list. Entries that GC_SYSTABLE.isTable accepts are skipped, so
   * a query over tables only yields an empty vector.
   */
  public Vector applyOp() throws Exception {
    Vector opsToApply = new Vector();
    for (int i = 0; i < optimizer.query.seqTab.size(); i++) {
      StringPair view = optimizer.query.seqTab.elementAt(i);
      String tab = view.first();
      if (!GC_SYSTABLE.isTable(tab)) {
        Algorithm p = (Algorithm) optimizer.query.pianiAccessoViste.elementAt(i);
        ViewOp newView = (ViewOp) copy(view, p);
        // A view leaf counts as one table in numTabelle, the size that strategies such as IDP
        // compare against their threshold.
        newView.numTabelle = 1;
        opsToApply.addElement(newView);
      }
    }
    return opsToApply;
  }

  public Vector compose() throws Exception {
    Vector newLogicTree = new Vector(0, 1);
    Vector opsToApply = applyOp();
    if (OptimizerOptions.DEBUG) {
      System.out.println("==compose di View==");
      for (int i = 0; i < opsToApply.size(); i++) {
        System.out.println("modo di applicare View " + i + " " + opsToApply.elementAt(i));
      }
    }
    isCompleteQuery = false;
    for (int i = 0; i < opsToApply.size(); i++) {
      ViewOp newView = (ViewOp) opsToApply.elementAt(i);
      if (OptimizerOptions.DEBUG) {
        System.out.println("modo di applicare View " + i + " invoca bindToTree");
      }
      // An empty child array makes the view a leaf of the logic tree.
      newView.bindToTree(new Operator[0]);
      newView.bindLogicProp();
      newLogicTree.addElement(newView);
    }
    if (OptimizerOptions.DEBUG) {
      System.out.println("==FINE == compose di View== ");
    }
    return newLogicTree;
  }

  /**
   * Unlike copy, the clone keeps the view pair but leaves accessPlan null.
   */
  public Object clone() {
    ViewOp node = new ViewOp(optimizer, algoritmi());
    node.view = view;
    return node;
  }

  public Object copy(StringPair newView, Algorithm plan) {
    ViewOp node = new ViewOp(optimizer, algoritmi());
    node.view = newView;
    node.accessPlan = plan;
    return node;
  }

  public String toString() {
    return "View " + view;
  }

  public Algorithm getAccessPlan() {
    return accessPlan;
  }

  public StringPair getView() {
    return view;
  }
};
