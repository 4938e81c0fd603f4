package value;

/**
 * Valore calcolato dall'interprete.
 */
public abstract class Value {

  public abstract boolean isEqTo(Value other);
}
