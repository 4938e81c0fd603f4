/*
 * Evaluates a SELECT without FROM. The projected expressions are computed once at open into a
 * single record; the first next returns it and leaves nextRecord empty.
 */
package value.physicalOperators;

import GestoreHeapFile.GestoreRecord.Record;

import environment.TyEnvVal;

import java.util.Vector;

import phrase.Expression;
import phrase.IdeExp;

import sqlUtility.Misc;

import windows.MyPrintWriter;

/**
 * SELECT senza FROM: un solo record con i valori delle espressioni costanti proiettate.
 */
public class PhyOp_ProjectOnly extends PhysicalOperator {

  private Vector prjAttributes;

  public PhyOp_ProjectOnly(Vector prjAttrs, MyPrintWriter output) {
    this.prjAttributes = prjAttrs;
    this.output = output;
    for (int i = 0; i < prjAttrs.size(); i++) {
      // Each projected item is cast to IdeExp, and its name becomes an output column name; attrTab
      // shares this same Vector.
      attributes.addElement(((IdeExp) prjAttrs.elementAt(i)).name);
    }
    attrTab = attributes;
  }

  public void open(Expression condOpen, TyEnvVal venv) throws Exception {
    this.condOpen = condOpen;
    // Misc.createRec evaluates the expressions against venv, and the row reaches Record through
    // its string form.
    nextRecord = new Record(Misc.createRec(prjAttributes, venv).toString());
  }

  public Record next(TyEnvVal venv) throws Exception {
    currentRecord = nextRecord;
    nextRecord = new Record("");
    countResult++;
    return currentRecord;
  }
}
