package sqlUtility;

import java.util.Vector;

/**
 * Nodo dell'albero che mostra un piano d'accesso: name e' l'operatore, info il testo del nodo
 * (operatore, tipo del risultato, ordinamento, cardinalita', costo).
 */
public class LTree {

  public String name;
  public String info;
  public Vector<LTree> children = new Vector<LTree>(0,1);

  public LTree(String name) {
    this(name, "");
  }

  public LTree(String name, String info) {
    this.name = name;
    this.info = info;
  }

  /** Aggiunge questo nodo come ultimo figlio di padre. */
  public void makeChildOf(LTree padre) {
    padre.children.addElement(this);
  }

  public String toString() {
    return name;
  }
}
