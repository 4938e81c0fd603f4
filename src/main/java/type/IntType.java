/*
 * Integer type, equivalent to itself and to NULL, taking four bytes.
 */
package type;

public class IntType extends Type {

  public boolean isEquivTo(Type t) {
    return t instanceof IntType || t instanceof NullType;
  }

  public int size() {
    return 4;
  }

  public String toString() {
    return "integer";
  }
}
