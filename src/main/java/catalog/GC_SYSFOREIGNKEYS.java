package catalog;

import java.util.Vector;

/**
 * Catalogo delle colonne delle chiavi esterne: heap file SYSFOREIGNKEYS, una riga (chiave
 * esterna, colonna, posizione da 1). La colonna in posizione i corrisponde alla colonna i della
 * chiave primaria della tabella riferita.
 */
public class GC_SYSFOREIGNKEYS {

  public static Vector getColName(String fk) throws Exception {
    Vector<String[]> r = GC_SYSTABLE.righe("SYSFOREIGNKEYS", 0, fk);
    r.sort((a, b) -> Integer.parseInt(a[2]) - Integer.parseInt(b[2]));
    Vector v = new Vector();
    for (int i = 0; i < r.size(); i++)
      v.addElement(r.elementAt(i)[1]);
    return v;
  }
}
