package value;

import Utility.K;

/**
 * Il valore NULL di SQL: il suo testo e' quello che un record memorizza per NULL.
 */
public class NullVal extends Value {

  /** Due NULL cadono nello stesso gruppo. */
  public boolean isEqTo(Value other) {
    return other instanceof NullVal;
  }

  public String toString() {
    return K.NULL_FLD;
  }
}
