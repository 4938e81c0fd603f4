/*
 * Represents a DELETE statement on one table with an optional condition. The constructor refuses
 * to run without a connected database. check verifies the table, widens the type environment with
 * its columns and type-checks the condition. eval computes subquery results, optionally prints a
 * DeleteAlgo plan, and returns a PhyOp_Delete over a full table scan. toPrint and toWindow rebuild
 * the statement text, adding WHERE only when the condition is not a NullConst.
 */
package phrase.sqlCommand;

import algoritmi.Algorithm;
import algoritmi.DeleteAlgo;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSTABLE;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import phrase.Expression;
import phrase.NullConst;

import sqlUtility.Errors;
import sqlUtility.Misc;
import sqlUtility.StringPair;

import type.BoolType;
import type.NullType;
import type.Type;

import value.Value;
import value.physicalOperators.PhyOp_Delete;
import value.physicalOperators.PhyOp_TableScan;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class Delete extends SQLCommand {
  private String tabName;
  private Expression condition;
  Vector attr = new Vector();
  Vector type = new Vector();
  MyPrintWriter output;
  Hashtable table = new Hashtable();
  TyEnvType tenv;
  StringPair tableName;

  public Delete(String tabName, Expression condition, MyPrintWriter output) throws Exception {
    if (BDConnect.dbName() == null) Errors.execError();
    this.tabName = tabName;
    this.condition = condition;
    this.output = output;
    // The scan is given the table name with no correlation name.
    tableName = new StringPair(tabName, null);
  }

  public Type check(TyEnvType tenv) throws Exception {

    if (!GC_SYSTABLE.isTable(tabName)) Errors.semanticError("The table " + tabName, " does not exist in the current database");
    attr = GC_SYSCOLS.getAttrRel(tabName);
    type = GC_SYSCOLS.getTypeRel(tabName);

    // Allargo l'ambiente con le tabelle che servono come sorgenti dati
    tenv.extend(attr, type);
    // Columns are added twice, under their bare names and under the names Misc.prefissa builds
    // with the table name, so the condition can refer to either form.
    tenv.extend(Misc.prefissa(attr, tabName), type);

    // The widened environment is kept on the instance.
    this.tenv = tenv;

    Type tipoCA = condition.check(tenv);
    // A NullType condition is accepted as well as a boolean one.
    if ((!(tipoCA instanceof BoolType) && !(tipoCA instanceof NullType))) Errors.typeError(condition.toString(), "boolean", tipoCA.toString());
    // A DELETE yields no relation, so its type is NullType.
    return new NullType();
  }

  /**
   * Subquery results are computed before the algorithm is built, and the elapsed time covers only
   * these two steps. The plan is printed unless BDConnect.execMode equals "Execute".
   */
  public Value eval(TyEnvVal venv) throws Exception{
	  
	long timeStart = System.currentTimeMillis();

		//Calcola risultati Sottoselect per predicato Subquery
		condition.evalSottoselect(venv);
	  
		// Istanzia l'algoritmo
		Algorithm piano = new DeleteAlgo(tabName, condition);
	    
		long timeFinish = System.currentTimeMillis();
	  
		if (BDConnect.execMode.equals("Execute") == false)
	    {
			String pianoDaStampare = piano.toWindowLeo(timeFinish-timeStart, 
	    		toWindow(0), "");
			output.append("\n" + pianoDaStampare + "\n");
	   }

	  // The DeleteAlgo plan above is used here only for the printed output; the rows are deleted
	  // through this scan-and-delete operator pair, which receives the same condition.
	  PhysicalOperator opPhysical = new PhyOp_TableScan(tableName, "f", output);
	  return new PhyOp_Delete(opPhysical, tabName, condition, output);
}
  
  /**
   * Ignores all its arguments and always returns a NullConst.
   */
  public Expression selectConditionIndex(Vector tab, String indice, Vector attributi, Hashtable table) {

    return new NullConst();
  }

  public void toPrint(int dist, MyPrintWriter output) {
    StringBuffer SB = new StringBuffer();
    for (int x = 0; x < dist; x++) SB.append(" ");
    String spazi = SB.toString();
    output.append("\n");
    output.append(spazi + "DELETE " + "");
    output.append("\n");
    output.append(spazi + "FROM     " + tabName);
    if (!(condition instanceof NullConst)) {
      output.append("\n");
      output.append(spazi + "WHERE    " + "");
      // The condition is printed at the same indentation as the clause keywords.
      condition.toPrint(dist, output);
    }
  }

  public String toWindow(int dist) {

    String output = "";
    StringBuffer SB = new StringBuffer();

    for (int x = 0; x < dist; x++) SB.append(" ");
    String spazi = SB.toString();

    // Query
    output += "\n" + spazi + "DELETE " + "\n";

    // Tabelle
    output += spazi + "FROM     " + tabName;

    // Predicati
    if (!(condition instanceof NullConst)) {
      output += "\n" + spazi + "WHERE    " + "";
      output += condition.toWindow(dist);
    }

    return (output);
  }

}
