package phrase;

import environment.TyEnvType;
import environment.TyEnvVal;

import type.Type;

import value.Value;

import windows.MyPrintWriter;

/**
 * Radice dell'albero sintattico: le espressioni e i comandi SQL (una sottoselect e' una frase).
 */
public abstract class Phrase {

  public abstract Type check(TyEnvType tenv) throws Exception;

  public abstract Value eval(TyEnvVal venv) throws Exception;

  public abstract void toPrint(int dist, MyPrintWriter output);

  public abstract String toWindow(int dist);

  /** Il valore di una costante come testo semplice, senza apici. */
  public String toStringSC() {
    return toString();
  }
}
