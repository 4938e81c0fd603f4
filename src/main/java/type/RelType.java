package type;

import java.util.Vector;

/**
 * Tipo di una relazione: i nomi delle colonne e un tipo per colonna.
 */
public class RelType extends Type {

  public Vector attrRel;
  public Vector tipoattr;

  public RelType(Vector attrRel, Vector tipoattr) {
    this.attrRel = attrRel;
    this.tipoattr = tipoattr;
  }

  /** Stesso numero di colonne e tipi compatibili posizione per posizione; i nomi non contano. */
  public boolean isEquivTo(Type t) {
    if (t instanceof NullType) return true;
    if (!(t instanceof RelType)) return false;
    Vector altri = ((RelType) t).tipoattr;
    if (altri.size() != tipoattr.size()) return false;
    for (int i = 0; i < tipoattr.size(); i++)
      if (!((Type) tipoattr.elementAt(i)).isEquivTo((Type) altri.elementAt(i))) return false;
    return true;
  }

  public int size() {
    int s = 0;
    for (int i = 0; i < tipoattr.size(); i++) s += ((Type) tipoattr.elementAt(i)).size();
    return s;
  }

  /** "(a integer, b varchar(10))" */
  public String toString() {
    StringBuffer sb = new StringBuffer("(");
    for (int i = 0; i < attrRel.size(); i++) {
      if (i > 0) sb.append(", ");
      sb.append(attrRel.elementAt(i)).append(" ").append(tipoattr.elementAt(i));
    }
    return sb.append(")").toString();
  }
}
