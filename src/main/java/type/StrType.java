package type;

public class StrType extends Type {

  /** Lunghezza dichiarata (0 se non dichiarata). */
  public int lung;

  public StrType() {
    this(0);
  }

  public StrType(int lung) {
    this.lung = lung;
  }

  /** Le stringhe sono compatibili qualunque sia la lunghezza dichiarata. */
  public boolean isEquivTo(Type t) {
    return t instanceof StrType || t instanceof NullType;
  }

  public int size() {
    return lung > 0 ? lung : 20;
  }

  public String toString() {
    return lung > 0 ? "varchar(" + lung + ")" : "varchar";
  }
}
