package phrase;

import type.IntType;
import type.Type;

import value.IntVal;
import value.Value;

/**
 * COUNT(e): quanti valori non nulli; 0 su un gruppo vuoto.
 */
public class CountFunction extends AggregFunction {

  public CountFunction(Expression arg) {
    super("COUNT", arg, false);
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
