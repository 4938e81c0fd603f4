package value;

/**
 * Valore stringa; toString() e' il testo del campo, senza apici.
 */
public class StrVal extends Value {

  public String val;

  public StrVal(String val) {
    this.val = val;
  }

  public boolean isEqTo(Value other) {
    return other instanceof StrVal && ((StrVal) other).val.equals(val);
  }

  public String toString() {
    return val;
  }
}
