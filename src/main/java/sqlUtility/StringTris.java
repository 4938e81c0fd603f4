package sqlUtility;

/**
 * Terna di stringhe (per es. attributo, criterio di ordinamento, tabella).
 */
public class StringTris extends StringPair {

  protected String third;

  public StringTris(String first, String second, String third) {
    super(first, second);
    this.third = third;
  }

  public String third() {
    return third;
  }

  public String toString() {
    return super.toString() + " " + third;
  }
}
