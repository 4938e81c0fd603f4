/*
 * Inserts every record produced by an operand operator into a table, reusing the parent's key
 * checks and heap-file write. open opens the operand and prefetches its first record. Each next
 * inserts the prefetched record and then fetches the following one.
 */
package value.physicalOperators;

import GestConc.DeadlockException;

import GestoreHeapFile.GestoreRecord.Record;

import environment.TyEnvVal;

import phrase.Expression;

import sqlUtility.StringPair;

import windows.MyPrintWriter;

// Operatore di INSERT ... SELECT: scrive nella tabella ogni record prodotto dall'operando.

public class PhyOp_InsertSelect extends PhyOp_Insert {

  private PhysicalOperator operand;

  public PhyOp_InsertSelect(StringPair tableName, PhysicalOperator operand, MyPrintWriter output) {
    super(tableName, new Record(""), output);
    this.operand = operand;
  }

  public void open(Expression condOpen, TyEnvVal venv) throws Exception {
    nextRecord = new Record("");
    operand.open(condOpen, venv);
    // An operand with no records leaves nextRecord empty.
    if (!operand.isDone()) {
      nextRecord = operand.next(venv);
    }
  }

  // Inserisce il nextRecord e passa al record successivo dell'operando.
  public Record next(TyEnvVal venv) throws Exception {
    inserisci(nextRecord);
    nextRecord = new Record("");
    if (!operand.isDone()) {
      nextRecord = operand.next(venv);
    }
    return new Record("");
  }

  /**
   * Closes only the operand, because the parent opens and closes the target heap file around each
   * insert.
   */
  public void close() throws DeadlockException {
    operand.close();
  }
}
