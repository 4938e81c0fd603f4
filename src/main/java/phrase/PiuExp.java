/*
 * Unary minus node: check accepts an integer or NULL operand and reports IntType, eval passes NULL
 * through and negates an IntVal, and simplify rebuilds the node over the simplified operand before
 * calling piega.
 */
package phrase;

import environment.TyEnvType;
import environment.TyEnvVal;

import sqlUtility.Errors;

import type.IntType;
import type.NullType;
import type.Type;

import value.IntVal;
import value.NullVal;
import value.Value;

/**
 * Espressione con segno: -a (il segno + non crea nodi).
 */
public class PiuExp extends Expression {

  public Expression a;

  public PiuExp(Expression a) {
    this.a = a;
  }

  protected Expression[] operandi() {
    return new Expression[] {a};
  }

  public Type check(TyEnvType tenv) throws Exception {
    Type t = a.check(tenv);
    if (!(t instanceof IntType) && !(t instanceof NullType)) Errors.typeError(toString(), "integer", t.toString());
    return new IntType();
  }

  public Value eval(TyEnvVal venv) throws Exception {
    Value x = a.eval(venv);
    // NULL propagates: -NULL is NULL, not an error.
    if (x instanceof NullVal) return x;
    if (!(x instanceof IntVal)) Errors.execError("the sign - needs an integer in " + this);
    return new IntVal(-((IntVal) x).val);
  }

  public Expression simplify() throws Exception {
    return new PiuExp(a.simplify()).piega();
  }

  protected Expression perUnaRiga() {
    return new PiuExp(a.perUnaRiga());
  }

  /** Una copia con ogni funzione di aggregazione sostituita dal suo valore su un solo record. */
  public Expression getExpression() {
    return perUnaRiga();
  }

  public String toString() {
    String s = operando(a);
    // Parentheses keep the printed text readable back: -(a + b) differs from -a + b, and a operand
    // already starting with a minus prints as -(-3) rather than --3.
    if ((a instanceof BinOpExp && ((BinOpExp) a).op.isArithmetic()) || s.startsWith("-")) s = "(" + s + ")";
    return "-" + s;
  }
}
