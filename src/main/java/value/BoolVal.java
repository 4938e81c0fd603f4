/*
 * Holds a boolean that may instead be unknown, marked by a non-null string set only by the
 * no-argument constructor; it supports both plain and three-valued equality.
 */
package value;

public class BoolVal extends Value {

  public boolean val;
  private String unknown = null;

  public BoolVal(boolean val) {
    this.val = val;
  }

  /**
   * val keeps its default false, so isTrue returns false for an unknown value.
   */
  public BoolVal() {
    this.unknown = "unknown";
  }

  public boolean isUnknown() {
    if (unknown != null) {
      return true;
    }
    return false;
  }

  public boolean isTrue() {
    return (val);
  }

  public String toString() {
    if (unknown != null) {
      return "unknown";
    }
    return String.valueOf(val);
  }

  /**
   * Compares only val, so an unknown value equals a known false; any non-BoolVal gives false.
   */
  public boolean isEqTo(Value other) {
    if (other instanceof BoolVal) {
      if (val == ((BoolVal) other).val) {
        return true;
      } else {
        return false;
      }
    }
    return false;
  }

  // Confronto nella logica a tre valori: se uno dei due operandi e' unknown
  // il risultato e' unknown.
  public BoolVal isEqTo3L(Value other) {
    if (this.isUnknown()) {
      return new BoolVal();
    }

    if (other instanceof BoolVal) {
      if (((BoolVal) other).isUnknown()) {
        return new BoolVal();
      }
      return new BoolVal(val == ((BoolVal) other).val);
    }
    // A non-BoolVal other yields a known false, not unknown.
    return new BoolVal(false);
  }

}
