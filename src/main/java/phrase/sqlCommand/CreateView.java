/*
 * Registers a SQL view in the catalog. check validates the name and the defining Select, fixes the
 * column names (taken from the query when none are given) and stores their types in tipi. eval
 * then writes one SYSTABLE row of kind "V", one SYSCOLUMNS row per column and the definition text,
 * and commits any open transaction. eval reads tipi, so check has to run on the same instance
 * first. toPrint and toWindow render the statement with the query indented three spaces further.
 */
package phrase.sqlCommand;

import GestAffid.GestoreAffidabilita;

import GestConc.TransId;

import GestoreHeapFile.GenericHeapFile;
import GestoreHeapFile.GestoreRecord.Record;

import InterpreteSQL.Main;

import catalog.BDConnect;
import catalog.GC_SYSTABLE;
import catalog.GC_SYSVIEW;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Vector;

import sqlUtility.Errors;
import sqlUtility.KSQL;
import sqlUtility.Misc;

import type.IntType;
import type.RelType;
import type.StrType;
import type.Type;

import value.Value;
import value.physicalOperators.PhyOp_voidIterator;

import windows.MyPrintWriter;

public class CreateView extends UtilityCommand {
  private String viewName; // The name of a viewFile GC_SYSTABLES;
  private Vector seqAttributes = new Vector(); // The name of the columns of the viewFile GC_SYSCOLS;
  private Select definizione; // The definition of the VIEW (defQuery) each query corresponds to
  /**
   * Set only by check, from the defining query's relation type; eval reads it, so it stays null
   * until check has run.
   */
  Vector tipi; // a type for each attribute;
  MyPrintWriter output;

  public CreateView(String viewName, Vector seqAttributes, Select definizione, MyPrintWriter output) throws Exception {
    // Creation fails with an execution error when no database is connected.
    if (BDConnect.dbName() == null) Errors.execError();
    this.viewName = viewName;
    this.seqAttributes = seqAttributes;
    this.definizione = definizione;
    this.output = output;
  }

  public Type check(TyEnvType tenv) throws Exception {

    System.out.println("\n" + "==========CREATEVIEW.java check che aggiunge(?) in Main tiporel " + "\nviewName = " + viewName + "\nDef View = " + definizione);

    if (GC_SYSTABLE.isIn(viewName)) Errors.semanticError("The identifier " + viewName, " already exists in the current database");

    RelType relazione = (RelType) definizione.check(tenv);
    tipi = relazione.tipoattr;

    // An empty column list means the view reuses the column names the Select produces, and the
    // checks below then apply to those names.
    if (seqAttributes.size() == 0) {
      seqAttributes = relazione.attrRel;
    }

    // With an explicit list, its length must match the query's column count; for example CREATE
    // VIEW v(a,b) over a three-column Select is rejected here.
    if (seqAttributes.size() != tipi.size()) Errors.semanticError("Wrong number of attributes");
    if (Misc.doppi(seqAttributes)) Errors.semanticError("Duplicated attribute names");
    if (seqAttributes.contains(viewName)) Errors.semanticError("The table name " + viewName + " must be different from its attribute names");

    System.out.println("\n" + "TRACE>>>>>>>>>>>>CREATE VIEW check FINE  Main.TipoRisultato " + "\n " + Main.TipoRisultato);

    // Whatever Main.TipoRisultato holds after the defining Select was checked is discarded before
    // the view's own type is returned.
    Main.TipoRisultato.removeAllElements();

    System.out.println("\n" + "TRACE>>>>>>>>>>>>CREATE VIEW check FINE dopo Main.TipoRisultato.removeAllElements " + "\n " + Main.TipoRisultato);

    System.out.println("\n" + "TRACE>>>>>>>>>>>>CREATE VIEW check FINE");
    return new RelType(seqAttributes, tipi);
  }

  public Value eval(TyEnvVal venv) throws Exception {
    System.out.println("\n" + "CREATEVIEW.java EVAL  " + "\nviewName = " + viewName);
    return eval(venv, true);
  }

  public Value eval(TyEnvVal venv, boolean print) throws Exception {
    System.out.println("\n" + "CREATEVIEW.java EVAL che ritorna albero degli operatori fisici " + "\nviewName = " + viewName);
    Record rec;
    int lReg = 0;
    // Record length estimate: 20 per IntType, twice the declared length per StrType, and 2 for any
    // other type; for example an int, a string of length 10 and one other column give 20 + 20 + 2
    // = 42.
    for (int i = 0; i < tipi.size(); i++) {
      if (tipi.elementAt(i) instanceof IntType) lReg += 20;
      else {
        if (tipi.elementAt(i) instanceof StrType) lReg += 2 * (((StrType) tipi.elementAt(i)).lung);
        else lReg += 2;
      }
    }
    // The SYSTABLE row holds the view name, kind "V", the column count, the fixed values 10 and
    // 100, and the length just computed.
    String[] campiVie = {viewName, "V", (new Integer(seqAttributes.size())).toString(), (new Integer(10)).toString(), (new Integer(100)).toString(), (new Integer(lReg)).toString(),};
    rec = new Record(campiVie); // costruisco il record
    GC_SYSTABLE.addInfo(rec);
    int colNum = 0;
    String colName = "", relName = "", colType = "", isNull = "", isKey = "";
    GenericHeapFile rel = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), "SYSCOLUMNS", KSQL.transId);
    for (int i = 0; i < seqAttributes.size(); i++) {
      colName = (String) seqAttributes.elementAt(i);
      relName = viewName;
      // Column positions stored in the catalog start at 1, not 0.
      colNum = i + 1;
      Type type1 = (Type) tipi.elementAt(i);
      colType = type1.toString();
      if (type1.isNull()) isNull = "T";
      else isNull = "F";
      // View columns are never marked as keys.
      isKey = "N";
      String[] campiAttr = {colName, relName, (new Integer(colNum)).toString(), colType, isNull, isKey};
      rec = new Record(campiAttr);
      rel.HF_insertRecord(rec);
    }
    // The SYSCOLUMNS heap file is closed once every column row is inserted and before the view
    // definition is saved.
    rel.HF_close();
    // The definition is stored as the Select's text followed by a semicolon.
    String def = definizione.toString() + ";";
    GC_SYSVIEW.insertViewDefinition(viewName, def);
    if (print) {
      output.append("The view " + viewName + " has been created");
      output.append(KSQL.lineSeparator);
    }
    // Creating a view ends an open transaction: it is committed, the transaction id is reset to
    // "-1" and the session is marked as outside a transaction.
    if (KSQL.activeTrans) {
      GestoreAffidabilita.commit(KSQL.transId);
      output.append(KSQL.lineSeparator);
      output.append("Current transaction has been committed ");
      output.append(KSQL.lineSeparator);
      KSQL.transId = new TransId("-1");
      KSQL.activeTrans = false;
      Misc.signalOutOfTransaction();
    }

    return new PhyOp_voidIterator();
  }

  public void toPrint(int dist, MyPrintWriter output) {

    StringBuffer SB = new StringBuffer();
    for (int x = 0; x < dist; x++) SB.append(" ");
    String spazi = SB.toString();
    output.append("\n");
    output.append((spazi) + "CREATE VIEW " + viewName + " AS");
    output.append("\n");
    definizione.toPrint(dist + 3, output);
  }

  public String toWindow(int dist) {

    String output = "";
    StringBuffer SB = new StringBuffer();
    for (int x = 0; x < dist; x++) SB.append(" ");
    String spazi = SB.toString();
    output += "\n" + (spazi) + "CREATE VIEW " + viewName + " AS \n";
    output += definizione.toWindow(dist + 3);
    return (output);
  }

}
