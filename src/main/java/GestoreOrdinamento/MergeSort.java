package GestoreOrdinamento;

import GestConc.TransId;

import GestoreHeapFile.GenericHeapFile;
import GestoreHeapFile.GestoreRecord.Record;

import GestoreIteratori.IteratoriHeapFile.ScanHeapFile;

import Utility.K;

import java.util.Collections;
import java.util.Vector;

/**
 * Ordinamento di uno heap file secondo una chiave (Vector di ProprietaAttributo).
 */
public class MergeSort {

  /**
   * Scrive i record di inFile, ordinati per chiave, in un nuovo heap file temporaneo del
   * database e ne restituisce il nome; inFile resta com'e'. L'ordinamento e' stabile.
   */
  public static String sortInto(String dbPath, String dbName, String inFile, Vector key, TransId t) throws Exception {
    Vector<Record> recs = new Vector<Record>();
    GenericHeapFile in = GenericHeapFile.newHeapFile(dbPath, dbName, inFile, t);
    for (ScanHeapFile s = new ScanHeapFile(in); !s.HFS_isDone(); s.HFS_next())
      recs.addElement(in.HF_getRecord(s.HFS_getCurrent()));
    in.HF_close();
    Collections.sort(recs, (a, b) -> compare(a, b, key));
    String outFile = "STMP" + K.nameRnd();
    GenericHeapFile.HF_create(dbPath, dbName, outFile, t);
    GenericHeapFile out = GenericHeapFile.newHeapFile(dbPath, dbName, outFile, t);
    for (int i = 0; i < recs.size(); i++)
      out.HF_insertRecord(recs.elementAt(i));
    out.HF_close();
    return outFile;
  }

  /**
   * Confronta due record campo per campo secondo la chiave: i campi 'i' come numeri, gli altri
   * come testo; NULL viene prima di ogni valore; il criterio 'd' inverte l'ordine.
   */
  public static int compare(Record a, Record b, Vector key) {
    for (int i = 0; i < key.size(); i++) {
      ProprietaAttributo p = (ProprietaAttributo) key.elementAt(i);
      String x = a.getField(p.getPosizione());
      String y = b.getField(p.getPosizione());
      int c;
      if (x.equals(y)) c = 0;
      else if (x.equals(K.NULL_FLD)) c = -1;
      else if (y.equals(K.NULL_FLD)) c = 1;
      else if (p.getTipo() == 'i') c = Long.compare(Long.parseLong(x.trim()), Long.parseLong(y.trim()));
      else c = x.compareTo(y);
      if (c != 0) return p.getCriterio() == 'd' ? -c : c;
    }
    return 0;
  }
}
