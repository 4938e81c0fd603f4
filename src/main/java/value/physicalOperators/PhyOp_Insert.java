/*
 * Writes one given record into a table as an INSERT operator. open stages the record in
 * nextRecord. next checks the primary key, the unique keys and the foreign keys, appends the
 * record to the table's heap file only if all checks pass, and then clears nextRecord to an empty
 * record. A failed check is reported through Errors.semanticError and nothing is written. Printing
 * shows no rows, only a footer with the number of inserted records.
 */
package value.physicalOperators;

import GestoreHeapFile.GenericHeapFile;
import GestoreHeapFile.GestoreRecord.Record;

import catalog.BDConnect;

import environment.TyEnvVal;

import phrase.Expression;

import sqlUtility.Errors;
import sqlUtility.KSQL;
import sqlUtility.StringPair;
import sqlUtility.UpdateUtility;

import type.Type;

import windows.MyPrintWriter;

// Operatore di INSERT: scrive nella tabella il record dato.

public class PhyOp_Insert extends PhysicalOperator {

  String tabName;
  Record rec;

  public PhyOp_Insert(StringPair tableName, Record rec, MyPrintWriter output) {
    this.tabName = tableName.first();
    this.rec = rec;
    this.output = output;
  }

  // Il record da inserire diventa il nextRecord.
  public void open(Expression condOpen, TyEnvVal venv) throws Exception {
    nextRecord = rec;
  }

  // Inserisce il nextRecord e restituisce un record vuoto.
  public Record next(TyEnvVal venv) throws Exception {
    inserisci(nextRecord);
    nextRecord = new Record("");
    return new Record("");
  }

  // Verifica chiave primaria, chiavi uniche e chiavi esterne (come un update da nessun record) e scrive il record.
  protected void inserisci(Record newRecord) throws Exception {
    // An empty record stands for the missing old row, so the key checks treat the insert as an
    // update from nothing and never excuse a key for being unchanged.
    Record nessuno = new Record("");
    if (!UpdateUtility.testPkeyOnUpdate(tabName, nessuno, newRecord)) {
      Errors.semanticError("INSERT Failure: The new record breaks primary key integrity", newRecord.toPrint());
    } else if (!UpdateUtility.testUkeyOnUpdate(tabName, nessuno, newRecord)) {
      Errors.semanticError("INSERT Failure: The new record breaks an unique key integrity", newRecord.toPrint());
    } else if (!UpdateUtility.testFkeyOnUpdate(tabName, nessuno, newRecord)) {
      Errors.semanticError("INSERT Failure: The new record breaks the referential integrity", newRecord.toPrint());
    } else {
      GenericHeapFile hf = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), tabName, KSQL.transId);
      hf.HF_insertRecord(newRecord);
      hf.HF_close();
      // The count rises only after a successful write, so the footer counts stored rows and not
      // attempts.
      countResult++;
    }
  }

  public int[] printHeader(Type tipo, MyPrintWriter output) {
    output.append(lineSeparator);
    // printVal prints nothing, so no column widths are computed and null is returned.
    return null;
  }

  public void printVal(int[] dimFrames, Record rec, MyPrintWriter output) {
  }

  public int printFooter(int[] dimFrames, MyPrintWriter output) {
    output.append("\t" + countResult + (countResult > 1 ? " records have" : " record has ") + " been inserted");
    return countResult;
  }
}
