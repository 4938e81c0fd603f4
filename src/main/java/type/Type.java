package type;

/**
 * Tipo di un'espressione, di un attributo o di una relazione. toString() da' il testo che il
 * catalogo memorizza e che ParseType rilegge.
 */
public abstract class Type {

  /** Vero se l'attributo ammette il valore NULL. */
  public boolean nullable = true;

  /** Compatibilita' fra tipi. */
  public abstract boolean isEquivTo(Type t);

  public boolean isNull() {
    return nullable;
  }

  /** Dimensione in byte di un valore del tipo. */
  public abstract int size();
}
