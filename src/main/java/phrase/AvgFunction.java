package phrase;

import value.IntVal;
import value.NullVal;
import value.Value;

/**
 * AVG: Media intera dei valori non nulli; NULL su un gruppo senza valori.
 */
public class AvgFunction extends AggregFunction {

  public AvgFunction(Expression arg) {
    super("AVG", arg, false);
  }

  protected Value finale() {
    return n == 0 ? new NullVal() : new IntVal(somma / n);
  }
}
