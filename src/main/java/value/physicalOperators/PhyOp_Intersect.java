package value.physicalOperators;

import java.util.LinkedHashSet;
import java.util.Vector;

import windows.MyPrintWriter;

/**
 * Intersezione: ogni record distinto dell'operando sinistro che compare anche nel destro,
 * nell'ordine del sinistro.
 */
public class PhyOp_Intersect extends PhyOp_Union {

  public PhyOp_Intersect(PhysicalOperator left, PhysicalOperator right, MyPrintWriter output) {
    super(left, right, output);
  }

  protected Vector combina(Vector sinistra, Vector destra) {
    LinkedHashSet distinti = new LinkedHashSet(sinistra);
    distinti.retainAll(destra);
    return new Vector(distinti);
  }
}
