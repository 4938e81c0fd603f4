/*
 * UPDATE command: check validates the table, each SET target and value type, and the WHERE
 * condition against catalog data; eval evaluates sub-queries of the condition, builds an
 * UpdateAlgo plan, prints it unless the mode is Execute, and returns the operator tree that
 * applies the changes. check must precede eval so names and types are already verified.
 */
package phrase.sqlCommand;

import algoritmi.Algorithm;
import algoritmi.UpdateAlgo;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSTABLE;

import environment.TyEnvType;
import environment.TyEnvVal;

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

import windows.MyPrintWriter;

/**
 * UPDATE t SET a = e, ... [WHERE c]: assegna i valori alle colonne delle righe che soddisfano la
 * condizione (NullConst se manca la WHERE).
 */
public class Update extends ChangeCommand {
  private String tabName;
  private Vector attrNames;
  private Vector valExps;
  private Expression condition;
  MyPrintWriter output;
  StringPair tableName;

  public Update(String tabName, Vector attrNames, Vector valExps, Expression condition, MyPrintWriter output) throws Exception {
    // Errors.execError() always throws, so no Update is built without a current database.
    if (BDConnect.dbName() == null) Errors.execError();
    this.tabName = tabName;
    this.attrNames = attrNames;
    this.valExps = valExps;
    this.condition = condition;
    this.output = output;
    tableName = new StringPair(tabName, null);
  }

  public Type check(TyEnvType tenv) throws Exception {
    if (!GC_SYSTABLE.isTable(tabName)) Errors.semanticError("The table " + tabName, " does not exist in the current database");
    Vector attr = GC_SYSCOLS.getAttrRel(tabName);
    Vector type = GC_SYSCOLS.getTypeRel(tabName);

    // Come in Delete: le colonne si possono nominare con e senza il nome della tabella
    tenv.extend(attr, type);
    tenv.extend(Misc.prefissa(attr, tabName), type);

    // Repeated SET targets, such as SET a = 1, a = 2, are rejected before the per-column checks.
    if (Misc.doppi(attrNames)) Errors.semanticError("Duplicated attributes");
    for (int i = 0; i < attrNames.size(); i++) {
      String nome = (String) attrNames.elementAt(i);
      // attr and type are parallel vectors, so this position selects the column's declared type; a
      // qualified SET target like t.a is not found here.
      int pos = attr.indexOf(nome);
      if (pos < 0) Errors.semanticError("The attribute " + nome, " does not exist in the table " + tabName);
      Type tipoattr = (Type) type.elementAt(pos);
      Expression val = (Expression) valExps.elementAt(i);
      Type tipoVal = val.check(tenv);
      if (!tipoVal.isEquivTo(tipoattr)) Errors.typeError(nome, tipoattr.toString(), tipoVal.toString());
    }

    // With no WHERE the condition is a NullConst, whose NullType is accepted like a boolean.
    Type tipoCA = condition.check(tenv);
    if ((!(tipoCA instanceof BoolType) && !(tipoCA instanceof NullType))) Errors.typeError(condition.toString(), "boolean", tipoCA.toString());
    return new NullType();
  }

  public Value eval(TyEnvVal venv) throws Exception {
    long timeStart = System.currentTimeMillis();

    // Sub-queries are computed once here, before the plan is built.
    condition.evalSottoselect(venv);
    Algorithm piano = new UpdateAlgo(tableName, attrNames, valExps, condition);

    // The time measured covers only sub-query evaluation and plan construction.
    long timeFinish = System.currentTimeMillis();

    if (!BDConnect.execMode.equals("Execute")) {
      String pianoDaStampare = piano.toWindowLeo(timeFinish - timeStart, toWindow(0), "");
      output.append("\n" + pianoDaStampare + "\n");
    }

    // output is handed to the operator tree as the only parameter.
    Vector param = new Vector(0, 1);
    param.addElement(output);
    return piano.generatePhysicalOperatorTree(param);
  }

  public void toPrint(int dist, MyPrintWriter output) {
    output.append(toWindow(dist));
  }

  public String toWindow(int dist) {
    StringBuffer SB = new StringBuffer();
    for (int x = 0; x < dist; x++) SB.append(" ");
    String spazi = SB.toString();

    String output = "\n" + spazi + "UPDATE   " + tabName + "\n" + spazi + "SET      ";
    for (int i = 0; i < attrNames.size(); i++) {
      output += attrNames.elementAt(i) + " = " + valExps.elementAt(i);
      if (i != attrNames.size() - 1) output += ", ";
    }
    if (!(condition instanceof NullConst)) {
      output += "\n" + spazi + "WHERE    ";
      output += condition.toWindow(dist);
    }
    return output;
  }
}
