/*
 * The > test, true only when c is positive; nega gives <=.
 */
package phrase;

/**
 * Confronto >.
 */
public class GtOp extends IntValOp {

  public boolean vero(int c) {
    return c > 0;
  }

  public IntValOp nega() {
    return new LeOp();
  }

  public String toString() {
    return ">";
  }
}
