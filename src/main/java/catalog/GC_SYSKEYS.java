package catalog;

import GestConc.DeadlockException;

import GestoreHeapFile.GestoreRecord.Record;

import GestoreOrdinamento.MergeSort;
import GestoreOrdinamento.ProprietaAttributo;

import Utility.K;

import java.util.Arrays;
import java.util.Vector;

/**
 * Catalogo delle colonne degli indici: heap file SYSKEYS, una riga (indice, colonna, posizione
 * nella chiave da 1, verso "asc"/"desc"). Minimo e massimo si calcolano sui dati della tabella.
 */
public class GC_SYSKEYS {

  /** Le righe dell'indice in ordine di chiave. */
  static Vector<String[]> chiave(String idx) throws DeadlockException {
    Vector<String[]> r = GC_SYSTABLE.righe("SYSKEYS", 0, idx);
    r.sort((a, b) -> Integer.parseInt(a[2]) - Integer.parseInt(b[2]));
    return r;
  }

  public static Vector<String> getColName(String idx) throws Exception {
    Vector<String[]> r = chiave(idx);
    Vector<String> v = new Vector<String>();
    for (int i = 0; i < r.size(); i++)
      v.addElement(r.elementAt(i)[1]);
    return v;
  }

  /** Le colonne della chiave primaria di t, in ordine di chiave; vuoto se t non ne ha. */
  public static Vector getAttrPrimaryKey(String t) throws Exception {
    Vector<String[]> indici = GC_SYSTABLE.righe("SYSINDEXS", 1, t);
    for (int i = 0; i < indici.size(); i++)
      if (indici.elementAt(i)[2].equals("P")) return getColName(indici.elementAt(i)[0]);
    return new Vector();
  }

  public static String getMin(String idx, String attr) throws Exception {
    return estremo(idx, attr, 1);
  }

  public static String getMax(String idx, String attr) throws Exception {
    return estremo(idx, attr, -1);
  }

  // Il valore non NULL di attr che viene primo nel verso dato (1 minimo, -1 massimo).
  private static String estremo(String idx, String attr, int verso) throws Exception {
    String t = GC_SYSTABLE.righe("SYSINDEXS", 0, idx).elementAt(0)[1];
    int pos = GC_SYSCOLS.getAttrsPosition(t, new Vector(Arrays.asList(attr)))[0];
    Vector key = new Vector();
    key.addElement(new ProprietaAttributo(pos, GC_SYSCOLS.getType(attr, t).toString().startsWith("i") ? 'i' : 's', 'c'));
    Vector<String[]> recs = GC_SYSTABLE.righe(t);
    Record best = null;
    for (int i = 0; i < recs.size(); i++) {
      Record r = new Record(recs.elementAt(i));
      if (!r.getField(pos).equals(K.NULL_FLD) && (best == null || verso * MergeSort.compare(r, best, key) < 0))
        best = r;
    }
    if (best == null) throw new Exception("No value of " + attr + " in " + t);
    return best.getField(pos);
  }
}
