package phrase;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;

import sqlUtility.Errors;

import type.BoolType;
import type.IntType;
import type.NullType;
import type.Type;

import value.BoolVal;
import value.IntVal;
import value.NullVal;
import value.Value;

/**
 * Espressione binaria: aritmetica (+ - * /) o confronto d'ordine (< <= > >=), secondo op.
 * Il secondo operando puo' essere una sottoselect scalare.
 */
public class BinOpExp extends Expression {

  public IntValOp op;
  public Expression a;
  public Phrase b;

  public BinOpExp(IntValOp op, Expression a, Phrase b) {
    this.op = op;
    this.a = a;
    this.b = b;
  }

  protected Expression[] operandi() {
    return new Expression[] {a, (Expression) b};
  }

  protected boolean isCondizione() {
    return !op.isArithmetic();
  }

  public Type check(TyEnvType tenv) throws Exception {
    Type ta = a.check(tenv);
    Type tb = b.check(tenv);
    if (op.isArithmetic()) {
      if (!(ta instanceof IntType) && !(ta instanceof NullType)) Errors.typeError(toString(), "integer", ta.toString());
      if (!(tb instanceof IntType) && !(tb instanceof NullType)) Errors.typeError(toString(), "integer", tb.toString());
      return new IntType();
    }
    if (!ta.isEquivTo(tb)) Errors.typeError(toString(), ta.toString(), tb.toString());
    return new BoolType();
  }

  public Value eval(TyEnvVal venv) throws Exception {
    Value x = a.eval(venv);
    Value y = b.eval(venv);
    if (op.isArithmetic()) {
      if (x instanceof NullVal || y instanceof NullVal) return new NullVal();
      if (!(x instanceof IntVal) || !(y instanceof IntVal)) Errors.execError("the operator " + op + " needs integers in " + this);
      return op.calcola(((IntVal) x).val, ((IntVal) y).val);
    }
    if (ignoto(x) || ignoto(y)) return new BoolVal();
    return new BoolVal(op.vero(confronta(x, y)));
  }

  public Expression simplify() throws Exception {
    return new BinOpExp(op, a.simplify(), ((Expression) b).simplify()).piega();
  }

  protected Expression nega() throws Exception {
    if (op.isArithmetic()) return super.nega();
    return new BinOpExp(op.nega(), a, b);
  }

  /** Un confronto con una costante seleziona un terzo dei record. */
  public double selectivity(Hashtable attrTable) {
    return op.isArithmetic() ? 1 : 1.0 / 3;
  }

  protected Expression perUnaRiga() {
    return new BinOpExp(op, a.perUnaRiga(), ((Expression) b).perUnaRiga());
  }

  /** Una copia con ogni funzione di aggregazione sostituita dal suo valore su un solo record. */
  public Expression getExpression() {
    return perUnaRiga();
  }

  /** Il predicato dell'HAVING riscritto per gruppi di un solo record. */
  public Expression getExpressionH() {
    return perUnaRiga();
  }

  public String toString() {
    return lato(a, false) + " " + op + " " + lato(b, true);
  }

  /** Un operando aritmetico va fra parentesi se ha precedenza minore (o uguale, a destra). */
  private String lato(Phrase e, boolean destro) {
    if (op.isArithmetic() && e instanceof BinOpExp && ((BinOpExp) e).op.isArithmetic()) {
      int p = ((BinOpExp) e).op.precedenza();
      if (p < op.precedenza() || (destro && p == op.precedenza())) return "(" + e + ")";
    }
    return operando(e);
  }
}
