/*
 * The >= test, true when c >= 0; nega gives its complement <.
 */
package phrase;

/**
 * Confronto >=.
 */
public class GeOp extends IntValOp {

  public boolean vero(int c) {
    return c >= 0;
  }

  public IntValOp nega() {
    return new LtOp();
  }

  public String toString() {
    return ">=";
  }
}
