/*
 * Logical NOT node: check requires a boolean operand, eval keeps three-valued logic, and simplify
 * folds a constant operand. EliminaNot and nega cooperate to push negations down: removing this
 * NOT asks the operand for its own negation, while negating this NOT removes the NOTs inside the
 * operand.
 */
package phrase;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;

import type.BoolType;
import type.Type;

import value.BoolVal;
import value.Value;

/**
 * Negazione NOT a; NOT (x = y) si scrive x <> y. NOT unknown resta unknown.
 */
public class NotExp extends Expression {

  public Expression a;

  public NotExp(Expression a) {
    this.a = a;
  }

  protected Expression[] operandi() {
    return new Expression[] {a};
  }

  protected boolean isCondizione() {
    return true;
  }

  public Type check(TyEnvType tenv) throws Exception {
    AndExp.controllaBool(a, tenv);
    return new BoolType();
  }

  public Value eval(TyEnvVal venv) throws Exception {
    BoolVal x = bool(a.eval(venv));
    // Unknown stays unknown, so that same BoolVal is returned unchanged.
    if (x.isUnknown()) return x;
    return new BoolVal(!x.isTrue());
  }

  public Expression simplify() throws Exception {
    Expression x = a.simplify();
    if (x instanceof BoolConst) return new BoolConst(!((BoolConst) x).val);
    return new NotExp(x);
  }

  public Expression EliminaNot() throws Exception {
    return a.nega();
  }

  protected Expression nega() throws Exception {
    return a.EliminaNot();
  }

  public double selectivity(Hashtable attrTable) {
    // Complement of the operand's estimate: an operand that keeps 0.3 of the rows gives 0.7.
    return 1 - a.selectivity(attrTable);
  }

  public String toString() {
    if (a instanceof EqExp) return operando(((EqExp) a).a) + " <> " + operando(((EqExp) a).b);
    if (a instanceof AndExp || a instanceof OrExp) return "NOT (" + a + ")";
    return "NOT " + a;
  }
}
