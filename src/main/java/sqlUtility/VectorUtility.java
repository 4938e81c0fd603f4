package sqlUtility;

import java.util.Vector;

/**
 * Operazioni insiemistiche sui Vector.
 */
public class VectorUtility {

  /** Vero se il vettore non ha elementi ripetuti. */
  public static boolean isSetOf(Vector v) {
    for (int i = 0; i < v.size(); i++)
      if (v.indexOf(v.elementAt(i)) != i) return false;
    return true;
  }

  /** Vero se ogni elemento di a sta in b. */
  public static boolean isSubsetOf(Vector a, Vector b) {
    return b.containsAll(a);
  }

  /** Vero se i due vettori hanno gli stessi elementi nello stesso ordine. */
  public static boolean areEquals(Vector a, Vector b) {
    return a.equals(b);
  }

  /** Il vettore dei primi elementi di un vettore di StringPair. */
  public static Vector stringPairVectToStrFstVect(Vector v) {
    Vector r = new Vector();
    for (int i = 0; i < v.size(); i++) r.addElement(((StringPair) v.elementAt(i)).first());
    return r;
  }
}
