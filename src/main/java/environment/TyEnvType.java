/*
 * Maps table and attribute names to their Type, filled by add or extend and emptied by elimina or
 * seqElimina; looking up an unbound name goes to Errors.semanticError.
 */
package environment;

import java.util.Hashtable;
import java.util.Vector;

import sqlUtility.Errors;
import type.Type;

/**
 * Ambiente dei tipi: associa ai nomi di tabelle e attributi il loro tipo.
 */
public class TyEnvType implements Cloneable {

  private Hashtable<String, Type> env = new Hashtable<String, Type>();

  public Type fetchIde(String name) throws Exception {
    Type t = env.get(name);
    if (t == null) Errors.semanticError("The identifier " + name, " is not defined");
    return t;
  }

  public void add(String name, Type t) {
    env.put(name, t);
  }

  /** Lega i nomi ai tipi posizione per posizione. */
  public void extend(Vector names, Vector types) {
    // Keys are each name's toString(); types needs at least as many elements as names, and extra
    // types are ignored.
    for (int i = 0; i < names.size(); i++) env.put(names.elementAt(i).toString(), (Type) types.elementAt(i));
  }

  public void elimina(String name) {
    env.remove(name);
  }

  public void seqElimina(Vector names) {
    for (int i = 0; i < names.size(); i++) env.remove(names.elementAt(i).toString());
  }

  public boolean exist(String name) {
    return env.containsKey(name);
  }

  public Object clone() {
    TyEnvType c = new TyEnvType();
    // Copies the bindings but shares the Type objects, so adding or removing names in the clone
    // leaves this table unchanged.
    c.env = new Hashtable<String, Type>(env);
    return c;
  }

  public String toString() {
    return env.toString();
  }
}
