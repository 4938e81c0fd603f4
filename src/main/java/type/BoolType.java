/*
 * Boolean type, equivalent to itself and to NULL, taking one byte.
 */
package type;

public class BoolType extends Type {

  public boolean isEquivTo(Type t) {
    return t instanceof BoolType || t instanceof NullType;
  }

  public int size() {
    return 1;
  }

  public String toString() {
    return "boolean";
  }
}
