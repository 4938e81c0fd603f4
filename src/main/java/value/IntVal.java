/*
 * Integer value, equal only to another IntVal holding the same int, never to a string or NULL.
 */
package value;

/**
 * Valore intero.
 */
public class IntVal extends Value {

  public int val;

  public IntVal(int val) {
    this.val = val;
  }

  public boolean isEqTo(Value other) {
    return other instanceof IntVal && ((IntVal) other).val == val;
  }

  public String toString() {
    return String.valueOf(val);
  }
}
