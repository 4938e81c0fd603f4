/*
 * CONNECT command: check verifies that the database name is registered in the catalog, then eval
 * opens it through BDConnect with the path stored there, writes a confirmation to output and
 * returns an empty iterator. check must come before eval, since eval does not test the name
 * itself.
 */
package phrase.sqlCommand;

import catalog.BDConnect;
import catalog.GC_SYSDB;

import environment.TyEnvType;
import environment.TyEnvVal;

import sqlUtility.Errors;
import sqlUtility.KSQL;

import type.NullType;
import type.Type;

import value.Value;
import value.physicalOperators.PhyOp_voidIterator;

import windows.MyPrintWriter;

/**
 * CONNECT db: il database indicato, cercato nel catalogo dei database, diventa quello corrente.
 */
public class Connect extends UtilityCommand {
  private String dbName;
  MyPrintWriter output;

  public Connect(String dbName, MyPrintWriter output) {
    this.dbName = dbName;
    this.output = output;
  }

  public Type check(TyEnvType tenv) throws Exception {
    if (!GC_SYSDB.isIn(dbName)) Errors.semanticError("The database " + dbName, " does not exist");
    return new NullType();
  }

  public Value eval(TyEnvVal venv) throws Exception {
    BDConnect.connect(dbName, GC_SYSDB.getDBPath(dbName));
    output.append("Current database is " + dbName);
    output.append(KSQL.lineSeparator);
    return new PhyOp_voidIterator();
  }

  public void toPrint(int dist, MyPrintWriter output) {
    output.append(toWindow(dist));
  }

  public String toWindow(int dist) {
    StringBuffer SB = new StringBuffer();
    // One space per indentation level before the command text.
    for (int x = 0; x < dist; x++) SB.append(" ");
    return "\n" + SB.toString() + "CONNECT " + dbName;
  }
}
