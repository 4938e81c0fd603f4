/*
 * Three-valued OR node: eval evaluates b only when a is not true, and gives unknown only when
 * neither side is true and at least one is unknown. simplify folds boolean constants, nega applies
 * De Morgan to build an AND of negated operands, and normalizeExp turns the disjunction into a
 * conjunction of ORs that callers can split into condition vectors.
 */
package phrase;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import type.BoolType;
import type.Type;

import value.BoolVal;
import value.Value;

/**
 * Disgiunzione a OR b nella logica a tre valori: true se uno dei due e' true.
 */
public class OrExp extends Expression {

  public Expression a;
  public Expression b;

  public OrExp(Expression a, Expression b) {
    this.a = a;
    this.b = b;
  }

  protected Expression[] operandi() {
    return new Expression[] {a, b};
  }

  protected boolean isCondizione() {
    return true;
  }

  public Expression getLeftOperand() {
    return a;
  }

  public Expression getRightOperand() {
    return b;
  }

  public Type check(TyEnvType tenv) throws Exception {
    AndExp.controllaBool(a, tenv);
    AndExp.controllaBool(b, tenv);
    return new BoolType();
  }

  public Value eval(TyEnvVal venv) throws Exception {
    BoolVal x = bool(a.eval(venv));
    if (x.isTrue()) return x;
    BoolVal y = bool(b.eval(venv));
    if (y.isTrue()) return y;
    if (x.isUnknown() || y.isUnknown()) return new BoolVal();
    return new BoolVal(false);
  }

  public Expression simplify() throws Exception {
    Expression x = a.simplify();
    Expression y = b.simplify();
    // A true constant decides the whole OR; a false one leaves just the other simplified side.
    if (x instanceof BoolConst) return ((BoolConst) x).val ? x : y;
    if (y instanceof BoolConst) return ((BoolConst) y).val ? y : x;
    return new OrExp(x, y);
  }

  public Expression EliminaNot() throws Exception {
    return new OrExp(a.EliminaNot(), b.EliminaNot());
  }

  protected Expression nega() throws Exception {
    return new AndExp(a.nega(), b.nega());
  }

  /** Distribuisce OR su AND: (x AND y) OR z diventa (x OR z) AND (y OR z). */
  public Expression normalizeExp() throws Exception {
    Vector sx = a.normalizeExp().getConditionVector();
    Vector dx = b.normalizeExp().getConditionVector();
    Vector congiunti = new Vector();
    // Each left conjunct is paired with each right one, so 2 and 3 conjuncts give 6 ORs joined by
    // AndExp.catena.
    for (int i = 0; i < sx.size(); i++)
      for (int j = 0; j < dx.size(); j++)
        congiunti.addElement(new OrExp((Expression) sx.elementAt(i), (Expression) dx.elementAt(j)));
    return AndExp.catena(congiunti);
  }

  public double selectivity(Hashtable attrTable) {
    double x = a.selectivity(attrTable);
    double y = b.selectivity(attrTable);
    // Inclusion-exclusion with independent operands: 0.5 and 0.4 give 0.5 + 0.4 - 0.2 = 0.7.
    return x + y - x * y;
  }

  public String toString() {
    return a + " OR " + b;
  }

  public String toWindow(int dist) {
    return a.toWindow(dist) + "\n" + spazi(dist) + "OR " + b.toWindow(dist);
  }
}
