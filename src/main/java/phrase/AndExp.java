/*
 * Three-valued conjunction node. check requires both sides to be boolean or NULL. eval stops at a
 * false left side. simplify folds boolean constants, and nega applies De Morgan. normalizeExp
 * flattens nested ANDs into a left chain through getConditionVector, and the collecting methods
 * join the results of both sides in left-to-right order.
 */
package phrase;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import sqlUtility.Errors;
import sqlUtility.StringPair;

import type.BoolType;
import type.NullType;
import type.Type;

import value.BoolVal;
import value.Value;

/**
 * Congiunzione a AND b nella logica a tre valori: false se uno dei due e' false.
 */
public class AndExp extends Expression {

  public Expression a;
  public Expression b;

  public AndExp(Expression a, Expression b) {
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
    controllaBool(a, tenv);
    controllaBool(b, tenv);
    return new BoolType();
  }

  /**
   * b is evaluated only when a is true or unknown. For example, unknown AND false gives false,
   * while unknown AND true gives unknown.
   */
  public Value eval(TyEnvVal venv) throws Exception {
    BoolVal x = bool(a.eval(venv));
    if (!x.isUnknown() && !x.isTrue()) return x;
    BoolVal y = bool(b.eval(venv));
    if (!y.isUnknown() && !y.isTrue()) return y;
    if (x.isUnknown() || y.isUnknown()) return new BoolVal();
    return new BoolVal(true);
  }

  /**
   * The left constant is tested first: false AND y returns false and drops y, and x AND true
   * returns x.
   */
  public Expression simplify() throws Exception {
    Expression x = a.simplify();
    Expression y = b.simplify();
    if (x instanceof BoolConst) return ((BoolConst) x).val ? y : x;
    if (y instanceof BoolConst) return ((BoolConst) y).val ? x : y;
    return new AndExp(x, y);
  }

  public Expression EliminaNot() throws Exception {
    return new AndExp(a.EliminaNot(), b.EliminaNot());
  }

  /**
   * De Morgan: NOT (a AND b) becomes NOT a OR NOT b, with each side negated by its own nega.
   */
  protected Expression nega() throws Exception {
    return new OrExp(a.nega(), b.nega());
  }

  /** La catena sinistra dei congiunti in forma normale. */
  public Expression normalizeExp() throws Exception {
    // Both sides are normalized, then the conjunct list is rebuilt as a left chain, so a AND (b
    // AND c) becomes (a AND b) AND c.
    return catena(new AndExp(a.normalizeExp(), b.normalizeExp()).getConditionVector());
  }

  /** I congiunti uniti da AND, a sinistra. */
  static Expression catena(Vector congiunti) {
    // The list must not be empty, because elementAt(0) throws on an empty vector.
    Expression e = (Expression) congiunti.elementAt(0);
    for (int i = 1; i < congiunti.size(); i++) e = new AndExp(e, (Expression) congiunti.elementAt(i));
    return e;
  }

  public Vector getConditionVector() {
    // This appends to the vector returned by a, so it relies on each call building a fresh vector,
    // as the base version does.
    Vector v = a.getConditionVector();
    v.addAll(b.getConditionVector());
    return v;
  }

  public Vector<StringPair> getTabellaLegami() {
    Vector<StringPair> v = a.getTabellaLegami();
    v.addAll(b.getTabellaLegami());
    return v;
  }

  public Vector<Phrase> getLegamiConstanti() {
    Vector<Phrase> v = a.getLegamiConstanti();
    v.addAll(b.getLegamiConstanti());
    return v;
  }

  /**
   * The conjuncts are treated as independent, so selectivities of 1/3 and 1/10 give 1/30.
   */
  public double selectivity(Hashtable attrTable) {
    return a.selectivity(attrTable) * b.selectivity(attrTable);
  }

  public String toString() {
    return lato(a) + " AND " + lato(b);
  }

  public String toWindow(int dist) {
    return lato(a, dist) + "\n" + spazi(dist) + "AND " + lato(b, dist);
  }

  /**
   * An OR operand is parenthesized because AND binds tighter; otherwise (x OR y) AND z would print
   * as x OR y AND z.
   */
  private static String lato(Expression e) {
    return e instanceof OrExp ? "(" + e + ")" : e.toString();
  }

  private static String lato(Expression e, int dist) {
    return e instanceof OrExp ? "(" + e.toWindow(dist + 1) + ")" : e.toWindow(dist);
  }

  /** Una condizione booleana (o NULL) come operando di un connettivo. */
  static void controllaBool(Expression e, TyEnvType tenv) throws Exception {
    // A NULL-typed operand is accepted, so a NULL literal can stand as a condition.
    Type t = e.check(tenv);
    if (!(t instanceof BoolType) && !(t instanceof NullType))
      Errors.typeError(e.toString(), "boolean", t.toString());
  }
}
