package phrase;

import value.IntVal;
import value.NullVal;
import value.Value;

/**
 * SUM: Somma dei valori distinti non nulli; NULL su un gruppo senza valori.
 */
public class SumDistinctFunction extends AggregFunction {

  public SumDistinctFunction(Expression arg) {
    super("SUM", arg, true);
  }

  protected Value finale() {
    return n == 0 ? new NullVal() : new IntVal(somma);
  }
}
