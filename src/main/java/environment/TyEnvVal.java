package environment;

import java.util.Hashtable;
import java.util.Vector;

import value.Value;

/**
 * Ambiente dei valori: associa ai nomi degli attributi il valore della riga corrente.
 */
public class TyEnvVal {

  private Hashtable<String, Value> env = new Hashtable<String, Value>();

  /** Il valore legato al nome, null se il nome non e' legato. */
  public Value fetchIde(String name) {
    return env.get(name);
  }

  /** Lega (o rilega) i nomi ai valori posizione per posizione. */
  public void extend(Vector names, Vector values) {
    for (int i = 0; i < names.size(); i++) env.put(names.elementAt(i).toString(), (Value) values.elementAt(i));
  }

  public String toString() {
    return env.toString();
  }
}
