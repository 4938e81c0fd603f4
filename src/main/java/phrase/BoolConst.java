/*
 * Boolean literal leaf: it always checks as boolean, and nega flips it, so NOT true becomes false.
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
 * Costante booleana: true o false.
 */
public class BoolConst extends Expression {

  public boolean val;

  public BoolConst(boolean val) {
    this.val = val;
  }

  public Type check(TyEnvType tenv) {
    return new BoolType();
  }

  public Value eval(TyEnvVal venv) {
    return new BoolVal(val);
  }

  protected Expression nega() {
    return new BoolConst(!val);
  }

  public double selectivity(Hashtable attrTable) {
    // A true constant keeps every record (1), and a false one keeps none (0).
    return val ? 1 : 0;
  }

  public String toString() {
    return String.valueOf(val);
  }
}
