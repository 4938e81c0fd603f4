/*
 * The <= test, true when c is zero or negative; nega gives >.
 */
package phrase;

/**
 * Confronto <=.
 */
public class LeOp extends IntValOp {

  public boolean vero(int c) {
    return c <= 0;
  }

  public IntValOp nega() {
    return new GtOp();
  }

  public String toString() {
    return "<=";
  }
}
