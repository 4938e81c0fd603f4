package value.physicalOperators;

import phrase.Expression;

import windows.MyPrintWriter;

/**
 * Join di due operandi ordinati sugli attributi di join, con chiave unica a sinistra. Per ogni
 * record sinistro l'operando destro viene riletto con la condizione di join, come nel nested
 * loop: i record escono nell'ordine della fusione (record sinistro seguito dai destri uguali).
 */
public class PhyOp_SortMerge extends PhyOp_NestedLoop {

  public PhyOp_SortMerge(PhysicalOperator left, PhysicalOperator right, Expression cond, MyPrintWriter output) {
    super(left, right, cond, output);
  }
}
