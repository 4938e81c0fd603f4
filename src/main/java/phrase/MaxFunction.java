package phrase;

import type.Type;

import value.NullVal;
import value.Value;

/**
 * MAX: il valore massimo fra quelli non nulli; NULL su un gruppo senza valori.
 */
public class MaxFunction extends AggregFunction {

  public MaxFunction(Expression arg) {
    super("MAX", arg, false);
  }

  protected Type tipoRisultato(Type tipoArg) {
    return tipoArg;
  }

  protected Value finale() {
    return max == null ? new NullVal() : max;
  }
}
