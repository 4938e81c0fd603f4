/*
 * An attribute reference node: its type comes from the type environment and its value from the
 * value environment, both looked up by the exact text in name.
 */
package phrase;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Vector;

import sqlUtility.Errors;

import type.Type;

import value.Value;

/**
 * Riferimento a un attributo, anche qualificato (R.A, E1.x): name e' il testo del riferimento.
 */
public class IdeExp extends Expression {

  public String name;

  public IdeExp(String name) {
    this.name = name;
  }

  public Type check(TyEnvType tenv) throws Exception {
    return tenv.fetchIde(name);
  }

  public Value eval(TyEnvVal venv) throws Exception {
    Value v = venv.fetchIde(name);
    // A name known at check time can still lack a value at run time; that is raised as an
    // execution error instead of returning null.
    if (v == null) Errors.execError("the identifier " + name + " has no value");
    return v;
  }

  public boolean isConst() {
    return false;
  }

  /**
   * Vector.contains compares with equals, so R.A is constant only if R.A itself, not A, is a GROUP
   * BY attribute.
   */
  public boolean isConstWithGby(Vector attrGroup) {
    return attrGroup.contains(name);
  }

  public Vector getAttribute() {
    Vector v = new Vector();
    v.addElement(name);
    return v;
  }

  public String toString() {
    return name;
  }
}
