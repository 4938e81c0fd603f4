package phrase;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Vector;

import phrase.sqlCommand.Select;

import sqlUtility.Errors;
import sqlUtility.Misc;

import type.BoolType;
import type.RelType;
import type.Type;

import value.BoolVal;
import value.NullVal;
import value.Value;
import value.physicalOperators.PhysicalOperator;

/**
 * Sottoselect di una condizione: "a IN (SELECT …)" se a non e' null, altrimenti la sottoselect
 * scalare "(SELECT …)" (per esempio COUNT(*) = (SELECT COUNT(*) FROM S)). La query, di una sola
 * colonna, e' eseguita una volta sola da evalSottoselect, prima che si costruisca il piano della
 * select che la contiene.
 */
public class SottoSelect extends Expression {

  public Expression a;
  public Select query;

  /** Il tipo della colonna della sottoselect. */
  private Vector tipo = new Vector();

  /** I valori della colonna, dopo evalSottoselect. */
  private Vector valori;

  public SottoSelect(Expression a, Select query) {
    this.a = a;
    this.query = query;
  }

  protected Expression[] operandi() {
    return a == null ? new Expression[0] : new Expression[] {a};
  }

  protected boolean isCondizione() {
    return a != null;
  }

  /**
   * La sottoselect e' controllata in un ambiente suo: e' eseguita prima di ogni riga della select
   * esterna, quindi un attributo di quella non e' definito.
   */
  public Type check(TyEnvType tenv) throws Exception {
    RelType t = (RelType) query.check(new TyEnvType());
    if (t.tipoattr.size() != 1) Errors.semanticError("the sub-query " + query, " must select one column");
    tipo = t.tipoattr;
    Type tq = (Type) tipo.elementAt(0);
    if (a == null) return tq;
    Type ta = a.check(tenv);
    if (!ta.isEquivTo(tq)) Errors.typeError(toString(), ta.toString(), tq.toString());
    return new BoolType();
  }

  public void evalSottoselect(TyEnvVal venv) throws Exception {
    super.evalSottoselect(venv);
    if (valori != null) return;
    query.isSubSelect = true;
    PhysicalOperator op = (PhysicalOperator) query.eval(venv);
    op.open(new BoolConst(true), venv);
    valori = new Vector();
    while (!op.isDone()) valori.addElement(Misc.createValues(op.next(venv), tipo).elementAt(0));
    op.close();
    if (a == null && valori.size() > 1) Errors.execError("the sub-query " + query + " returns more than one row");
  }

  public Value eval(TyEnvVal venv) throws Exception {
    if (valori == null) evalSottoselect(venv);
    if (a == null) return valori.size() == 0 ? new NullVal() : (Value) valori.elementAt(0);
    Value x = a.eval(venv);
    if (valori.size() == 0) return new BoolVal(false);
    if (ignoto(x)) return new BoolVal();
    boolean nullo = false;
    for (int i = 0; i < valori.size(); i++) {
      Value v = (Value) valori.elementAt(i);
      if (ignoto(v)) nullo = true;
      else if (confronta(x, v) == 0) return new BoolVal(true);
    }
    return nullo ? new BoolVal() : new BoolVal(false);
  }

  public String toString() {
    if (a == null) return "(" + query + ")";
    return operando(a) + " IN (" + query + ")";
  }
}
