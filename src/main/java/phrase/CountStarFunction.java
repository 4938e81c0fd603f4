/*
 * With a null argument, step adds IntVal(1) for every record, so n is the group size.
 */
package phrase;

import type.IntType;
import type.Type;

import value.IntVal;
import value.Value;

/**
 * COUNT(*): quanti record ha il gruppo.
 */
public class CountStarFunction extends AggregFunction {

  public CountStarFunction() {
    super("COUNT", null, false);
    tipo = new IntType();
  }

  protected Type tipoRisultato(Type tipoArg) {
    return new IntType();
  }

  protected Value finale() {
    return new IntVal(n);
  }

  /**
   * A one-record group counts 1.
   */
  protected Expression perUnaRiga() {
    return new IntConst(1);
  }
}
