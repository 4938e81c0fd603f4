/*
 * Deletes from table tabName the records the operand yields under the condition, once the user
 * confirms. open reads the first match; each next call checks referential integrity, deletes that
 * record by its rid, then closes and reopens the operand so the scan restarts on the current table
 * contents. next returns only empty records; printFooter reports the count.
 */
package value.physicalOperators;

import GestConc.DeadlockException;

import GestoreHeapFile.GenericHeapFile;
import GestoreHeapFile.GestoreRecord.Record;

import environment.TyEnvVal;

import java.util.Vector;

import phrase.BoolConst;
import phrase.Expression;
import phrase.NullConst;

import sqlUtility.Errors;
import sqlUtility.UpdateUtility;

import type.Type;

import windows.MyPrintWriter;
import windows.UserDialog;

// Operatore di DELETE: cancella dalla tabella i record prodotti dall'operando.

public class PhyOp_Delete extends PhysicalOperator {

  private PhysicalOperator operand;
  String tabName;
  Vector seqAttrRel = new Vector();
  boolean esistonoIndici = false;
  Vector indiciSuTab = new Vector();
  boolean exception = false;
  GenericHeapFile hf;
  Expression condition;
  boolean confirm = false;
  
  // Costruisce l'operatore: memorizza i parametri; una condizione nulla diventa true.
  public PhyOp_Delete(PhysicalOperator operand,
          String tabName,
          Expression condition,
          MyPrintWriter output) {
    this.operand = operand;
    this.tabName = tabName;
    this.condition = condition;
    // A NullConst condition becomes the constant true, so the operand is opened without a filter.
    if (condition instanceof NullConst) {
      this.condition = new BoolConst(true);
    }

    this.output = output;
    attributes = operand.getAttributes();
    attrTab = operand.getAttributesTab();
    attrCor = operand.getAttributesCor();
    type = operand.getType();
  }

  // Apre l'operatore richiedendo conferma all'utente.
  public void open(Expression condOpen, TyEnvVal venv) throws Exception {
    confirm = UserDialog.confirm("Do you want to delete the records?");
    if (confirm) {
      // Starts from an empty record, so isDone is true when the operand has no match.
      nextRecord = new Record("");
      operand.open(condition, venv);
      if (!operand.isDone()) {
        // rid is read before next, so it names the record next returns; doDelete needs it.
        rid = operand.getRid();
        nextRecord = operand.next(venv);
      }
    }
  }

  // Cancella il nextRecord, incrementa il conteggio e avanza al record successivo.
  public Record next(TyEnvVal venv) throws Exception {
    if (UpdateUtility.testDelete(tabName, nextRecord, tabName, rid)) {
      UpdateUtility.doDelete(tabName, rid, nextRecord);
      countResult++;
    } else {
      Errors.semanticError(
              "DELETE Failure: The record breaks the referential integrity",
              nextRecord.toPrint());
    }
    // The scan restarts after each deletion, so every call works on the first record still
    // matching the condition.
    operand.close();
    nextRecord = new Record("");
    operand.open(condition, venv);
    if (!operand.isDone()) {
      rid = operand.getRid();
      nextRecord = operand.next(venv);
    }
    // The delete yields no rows, only the count.
    return new Record("");
  }

  // Controlla se e' stato raggiunto il termine dei record.
  public boolean isDone() {
    return nextRecord.isNull();
  }

  // Chiude l'operazione.
  public void close() throws DeadlockException {
    // The operand was opened only when the user confirmed.
    if (confirm) {
      operand.close();
    }
  }

  // Stampa l'intestazione (in base al tipo passato e all'output specificato).
  public int[] printHeader(Type tipo, MyPrintWriter output) {
    output.append(lineSeparator);

    return null;
  }

  public void printVal(
          int[] dimFrames,
          Record rec,
          MyPrintWriter output) {
  }

  public int printFooter(
          int[] dimFrames,
          MyPrintWriter output) {
    // Only counts above 1 take the plural: 3 gives "3 records have been deleted", while 0 and 1
    // use "record has".
    output.append(
            "\t"
            + countResult + (countResult > 1
            ? " records have"
            : " record has ")
            + " been deleted");
    return countResult;

  }

  public void setConfirm() {
    confirm = true;
  }
}
