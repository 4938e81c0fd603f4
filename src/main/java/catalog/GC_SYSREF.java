package catalog;

import GestoreHeapFile.GestoreRecord.Record;

import java.util.Vector;

/**
 * Catalogo delle chiavi esterne: heap file SYSREF, una riga (chiave esterna, tabella che la
 * contiene, tabella riferita). La chiave esterna riferisce la chiave primaria della tabella
 * riferita; le sue colonne sono in SYSFOREIGNKEYS.
 */
public class GC_SYSREF {

  private static Vector nomi(int pos, String t) throws Exception {
    Vector<String[]> r = GC_SYSTABLE.righe("SYSREF", pos, t);
    Vector v = new Vector();
    for (int i = 0; i < r.size(); i++)
      v.addElement(r.elementAt(i)[0]);
    return v;
  }

  /** Le chiavi esterne che riferiscono t. */
  public static Vector getReferencingFKey(String t) throws Exception {
    return nomi(2, t);
  }

  /** Le chiavi esterne della tabella t. */
  public static Vector getForeignKeys(String t) throws Exception {
    return nomi(1, t);
  }

  /** La riga della chiave esterna: getCampi()[1] la tabella che la contiene, [2] quella riferita. */
  public static Record getInfo(String fk) throws Exception {
    Vector<String[]> r = GC_SYSTABLE.righe("SYSREF", 0, fk);
    if (r.size() == 0) throw new Exception("The foreign key " + fk + " does not exist");
    return new Record(r.elementAt(0));
  }
}
