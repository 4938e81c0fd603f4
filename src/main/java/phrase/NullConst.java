package phrase;

import environment.TyEnvType;
import environment.TyEnvVal;

import type.NullType;
import type.Type;

import value.NullVal;
import value.Value;

/**
 * La costante NULL; sta anche per "nessuna condizione" (WHERE o HAVING assente).
 */
public class NullConst extends Expression {

  public Type check(TyEnvType tenv) {
    return new NullType();
  }

  public Value eval(TyEnvVal venv) {
    return new NullVal();
  }

  public String toString() {
    return "NULL";
  }
}
