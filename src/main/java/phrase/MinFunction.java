package phrase;

import type.Type;

import value.NullVal;
import value.Value;

/**
 * MIN: il valore minimo fra quelli non nulli; NULL su un gruppo senza valori.
 */
public class MinFunction extends AggregFunction {

  public MinFunction(Expression arg) {
    super("MIN", arg, false);
  }

  protected Type tipoRisultato(Type tipoArg) {
    return tipoArg;
  }

  protected Value finale() {
    return min == null ? new NullVal() : min;
  }
}
