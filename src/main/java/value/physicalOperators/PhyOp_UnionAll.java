package value.physicalOperators;

import java.util.Vector;

import windows.MyPrintWriter;

/**
 * Unione con duplicati: tutti i record dell'operando sinistro, poi tutti quelli del destro.
 */
public class PhyOp_UnionAll extends PhyOp_Union {

  public PhyOp_UnionAll(PhysicalOperator left, PhysicalOperator right, MyPrintWriter output) {
    super(left, right, output);
  }

  protected Vector combina(Vector sinistra, Vector destra) {
    Vector righe = new Vector(sinistra);
    righe.addAll(destra);
    return righe;
  }
}
