package operatori;

import algoritmi.Algorithm;

import java.util.Vector;

import opt.SearchStrategy;

/**
 * Nodo unario sopra l'albero dei join: con PrjAlgo proietta prjAttrs; la ricerca lo usa anche
 * per i passi di raggruppamento e di eliminazione dei duplicati, con i loro algoritmi.
 */
public class ProjectionOp extends Operator {

  public Vector prjAttrs;

  public ProjectionOp(SearchStrategy opt, Vector algoritmi) {
    algorithms = algoritmi;
    optimizer = opt;
    prjAttrs = opt.query.prjAttrs;
  }

  public String toString() {
    return ((Algorithm) algorithms.elementAt(0)).name() + "(" + input() + ")";
  }
}
