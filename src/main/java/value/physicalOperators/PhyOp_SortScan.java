package value.physicalOperators;

import GestConc.DeadlockException;

import java.util.Vector;

import sqlUtility.StringPair;

import windows.MyPrintWriter;

/**
 * Scorrimento di una tabella secondo l'ordinamento dato: order e' un Vector di
 * StringTris(attributo, "asc"/"desc", tabella), che PhyOp_Sort converte nella chiave di MergeSort.
 */
public class PhyOp_SortScan extends PhyOp_Sort {

  public PhyOp_SortScan(StringPair table, Vector order, MyPrintWriter output) throws DeadlockException {
    super(new PhyOp_TableScan(table, "f", output), order, output);
  }
}
