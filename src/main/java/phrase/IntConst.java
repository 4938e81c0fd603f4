/*
 * An integer literal: check yields IntType and eval a new IntVal of val, whatever either
 * environment holds.
 */
package phrase;

import environment.TyEnvType;
import environment.TyEnvVal;

import type.IntType;
import type.Type;

import value.IntVal;
import value.Value;

/**
 * Costante intera.
 */
public class IntConst extends Expression {

  public int val;

  public IntConst(int val) {
    this.val = val;
  }

  public Type check(TyEnvType tenv) {
    return new IntType();
  }

  public Value eval(TyEnvVal venv) {
    return new IntVal(val);
  }

  public String toString() {
    return String.valueOf(val);
  }
}
