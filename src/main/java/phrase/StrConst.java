package phrase;

import environment.TyEnvType;
import environment.TyEnvVal;

import type.StrType;
import type.Type;

import value.StrVal;
import value.Value;

/**
 * Costante stringa: il costruttore riceve il contenuto (gli apici che lo racchiudono sono tolti).
 */
public class StrConst extends Expression {

  public String val;

  public StrConst(String s) {
    if (s.length() >= 2 && s.startsWith("'") && s.endsWith("'")) s = s.substring(1, s.length() - 1).replace("''", "'");
    val = s;
  }

  public Type check(TyEnvType tenv) {
    return new StrType();
  }

  public Value eval(TyEnvVal venv) {
    return new StrVal(val);
  }

  public String toStringSC() {
    return val;
  }

  public String toString() {
    return "'" + val.replace("'", "''") + "'";
  }
}
