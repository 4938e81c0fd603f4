package value.physicalOperators;

import java.util.LinkedHashSet;
import java.util.Vector;

import windows.MyPrintWriter;

/**
 * Differenza: ogni record distinto dell'operando sinistro che non compare nel destro, nell'ordine
 * del sinistro.
 */
public class PhyOp_Except extends PhyOp_Union {

  public PhyOp_Except(PhysicalOperator left, PhysicalOperator right, MyPrintWriter output) {
    super(left, right, output);
  }

  protected Vector combina(Vector sinistra, Vector destra) {
    LinkedHashSet distinti = new LinkedHashSet(sinistra);
    distinti.removeAll(destra);
    return new Vector(distinti);
  }
}
