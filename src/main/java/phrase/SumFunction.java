package phrase;

import value.IntVal;
import value.NullVal;
import value.Value;

/**
 * SUM: Somma dei valori non nulli; NULL su un gruppo senza valori.
 */
public class SumFunction extends AggregFunction {

  public SumFunction(Expression arg) {
    super("SUM", arg, false);
  }

  protected Value finale() {
    return n == 0 ? new NullVal() : new IntVal(somma);
  }
}
