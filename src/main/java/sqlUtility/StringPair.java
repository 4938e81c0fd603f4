package sqlUtility;

/**
 * Coppia di stringhe (per es. tabella e nome di correlazione, attributo e verso di ordinamento).
 */
public class StringPair {

  protected String first;
  protected String second;

  public StringPair(String first, String second) {
    this.first = first;
    this.second = second;
  }

  public String first() {
    return first;
  }

  public String second() {
    return second;
  }

  public void updSecond(String second) {
    this.second = second;
  }

  /** "first" se second e' null, altrimenti "first second". */
  public String toString() {
    if (second == null) return first;
    return first + " " + second;
  }
}
