package type;

/**
 * Tipo del letterale NULL e dei comandi che non restituiscono righe: e' compatibile con ogni tipo.
 */
public class NullType extends Type {

  public boolean isEquivTo(Type t) {
    return true;
  }

  public int size() {
    return 0;
  }

  public String toString() {
    return "null";
  }
}
