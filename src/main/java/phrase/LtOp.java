/*
 * The < test, true only when c is negative; nega gives >=.
 */
package phrase;

/**
 * Confronto <.
 */
public class LtOp extends IntValOp {

  public boolean vero(int c) {
    return c < 0;
  }

  public IntValOp nega() {
    return new GeOp();
  }

  public String toString() {
    return "<";
  }
}
