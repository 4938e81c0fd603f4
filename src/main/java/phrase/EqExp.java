/*
 * Equality predicate whose value is three-valued. check requires equivalent operand types, and
 * simplify folds two literals into a constant. It also reports attribute bindings and a
 * selectivity estimate based on indexes.
 */
package phrase;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import sqlUtility.Errors;
import sqlUtility.StringPair;

import type.BoolType;
import type.Type;

import value.BoolVal;
import value.Value;

/**
 * Uguaglianza a = b; b puo' essere una sottoselect scalare.
 */
public class EqExp extends Expression {

  public Expression a;
  public Phrase b;

  public EqExp(Expression a, Phrase b) {
    this.a = a;
    this.b = b;
  }

  protected Expression[] operandi() {
    return new Expression[] {a, (Expression) b};
  }

  protected boolean isCondizione() {
    return true;
  }

  public Type check(TyEnvType tenv) throws Exception {
    Type ta = a.check(tenv);
    Type tb = b.check(tenv);
    if (!ta.isEquivTo(tb)) Errors.typeError(toString(), ta.toString(), tb.toString());
    return new BoolType();
  }

  public Value eval(TyEnvVal venv) throws Exception {
    Value x = a.eval(venv);
    Value y = b.eval(venv);
    // If either side is NULL or unknown, the result is unknown, so NULL = NULL is not true.
    if (ignoto(x) || ignoto(y)) return new BoolVal();
    return new BoolVal(confronta(x, y) == 0);
  }

  public Expression simplify() throws Exception {
    return new EqExp(a.simplify(), ((Expression) b).simplify()).piega();
  }

  /**
   * Aggregate functions extend IdeExp but stand for a computed value, so they do not count as
   * attributes.
   */
  private static boolean attributo(Phrase e) {
    return e instanceof IdeExp && !(e instanceof AggregFunction);
  }

  public Vector<StringPair> getTabellaLegami() {
    Vector<StringPair> v = new Vector<StringPair>();
    // Two attributes give (a, b), and an attribute against a literal gives (attribute, "") on
    // either side; any other shape gives nothing.
    if (attributo(a) && attributo(b)) v.addElement(new StringPair(a.toString(), b.toString()));
    else if (attributo(a) && letterale(b)) v.addElement(new StringPair(a.toString(), ""));
    else if (letterale(a) && attributo(b)) v.addElement(new StringPair(b.toString(), ""));
    return v;
  }

  public Vector<Phrase> getLegamiConstanti() {
    Vector<Phrase> v = new Vector<Phrase>();
    // The equality returns itself, so AndExp can gather every equality among the conjuncts.
    v.addElement(this);
    return v;
  }

  /** 1/(valori distinti) dell'attributo (del maggiore dei due, fra attributi) se un indice lo dice; altrimenti 1/10. */
  public double selectivity(Hashtable attrTable) {
    // For example, if a's index reports 50 distinct keys and b has no index, the selectivity is
    // 1/50; with no index on either side it is 0.1.
    int n = Math.max(nKey(a, attrTable), nKey(b, attrTable));
    return n > 0 ? 1.0 / n : 0.1;
  }

  protected Expression perUnaRiga() {
    return new EqExp(a.perUnaRiga(), ((Expression) b).perUnaRiga());
  }

  /** Il predicato dell'HAVING riscritto per gruppi di un solo record. */
  public Expression getExpressionH() {
    return perUnaRiga();
  }

  public String toString() {
    return operando(a) + " = " + operando(b);
  }
}
