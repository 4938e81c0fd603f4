package phrase;

import type.IntType;
import type.Type;

import value.IntVal;
import value.Value;

/**
 * COUNT(DISTINCT e): quanti valori distinti non nulli; 0 su un gruppo vuoto.
 */
public class CountDistinctFunction extends AggregFunction {

  public CountDistinctFunction(Expression arg) {
    super("COUNT", arg, true);
    tipo = new IntType();
  }

  protected Type tipoRisultato(Type tipoArg) {
    return new IntType();
  }

  protected Value finale() {
    return new IntVal(n);
  }

  /** Su un gruppo di un solo record il conteggio vale 1. */
  protected Expression perUnaRiga() {
    return new IntConst(1);
  }
}
