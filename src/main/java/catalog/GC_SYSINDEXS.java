package catalog;

import GestoreHeapFile.GestoreRecord.Record;

import java.util.HashSet;
import java.util.Vector;

/**
 * Catalogo degli indici: heap file SYSINDEXS, una riga (indice, tabella, tipo "P" primario,
 * "U" unico o "I" altro, clustered "T"/"F"). Le colonne di ogni indice sono in SYSKEYS.
 */
public class GC_SYSINDEXS {

  private static Vector<String> indici(String t, String tipi) throws Exception {
    Vector<String[]> r = GC_SYSTABLE.righe("SYSINDEXS", 1, t);
    Vector<String> v = new Vector<String>();
    for (int i = 0; i < r.size(); i++)
      if (tipi.contains(r.elementAt(i)[2])) v.addElement(r.elementAt(i)[0]);
    return v;
  }

  public static Vector<String> getAllIndexs(String t) throws Exception {
    return indici(t, "PUI");
  }

  /** Gli indici primari e unici di t. */
  public static Vector<String> getUniqueIndexs(String t) throws Exception {
    return indici(t, "PU");
  }

  /** Numero di valori distinti della chiave dell'indice nella tabella. */
  public static int getNKey(String idx) throws Exception {
    String t = GC_SYSTABLE.righe("SYSINDEXS", 0, idx).elementAt(0)[1];
    int[] pos = GC_SYSCOLS.getAttrsPosition(t, GC_SYSKEYS.getColName(idx));
    Vector<String[]> recs = GC_SYSTABLE.righe(t);
    HashSet<String> chiavi = new HashSet<String>();
    for (int i = 0; i < recs.size(); i++) {
      String[] k = new String[pos.length];
      for (int j = 0; j < pos.length; j++)
        k[j] = recs.elementAt(i)[pos[j] - 1];
      chiavi.add(new Record(k).toString());
    }
    return chiavi.size();
  }

  /** I tipi delle colonne della chiave dell'indice, separati da virgole. */
  public static String getTypeAttr(String idx, String t) throws Exception {
    Vector<String> cols = GC_SYSKEYS.getColName(idx);
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < cols.size(); i++)
      sb.append(i > 0 ? ", " : "").append(GC_SYSCOLS.getType(cols.elementAt(i), t));
    return sb.toString();
  }
}
