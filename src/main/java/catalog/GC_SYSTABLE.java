package catalog;

import GestConc.DeadlockException;

import GestoreHeapFile.GenericHeapFile;
import GestoreHeapFile.GestoreRecord.Record;

import GestoreIteratori.IteratoriHeapFile.ScanHeapFile;

import java.util.HashSet;
import java.util.Vector;

import sqlUtility.KSQL;
import sqlUtility.StringTris;

/**
 * Catalogo delle tabelle e delle viste: heap file SYSTABLE del database corrente, una riga
 * (nome, tipo "T" tabella o "V" vista, numero di colonne, pagine, record, lunghezza del record).
 * Pagine e record di una vista sono quelli memorizzati; quelli di una tabella si contano nel
 * suo heap file. Come gli altri cataloghi, il file si rilegge a ogni chiamata.
 */
public class GC_SYSTABLE {

  /** Le righe non cancellate di un catalogo del database corrente, come campi. */
  static Vector<String[]> righe(String catalogo) throws DeadlockException {
    return righe(BDConnect.dbPath(), BDConnect.dbName(), catalogo);
  }

  static Vector<String[]> righe(String dbPath, String dbName, String catalogo) throws DeadlockException {
    Vector<String[]> v = new Vector<String[]>();
    GenericHeapFile hf = GenericHeapFile.newHeapFile(dbPath, dbName, catalogo, KSQL.transId);
    for (ScanHeapFile s = new ScanHeapFile(hf); !s.HFS_isDone(); s.HFS_next())
      v.addElement(hf.HF_getRecord(s.HFS_getCurrent()).getCampi());
    hf.HF_close();
    return v;
  }

  /** Le righe di un catalogo il cui campo pos (da 0) vale val. */
  static Vector<String[]> righe(String catalogo, int pos, String val) throws DeadlockException {
    Vector<String[]> v = righe(catalogo);
    for (int i = v.size() - 1; i >= 0; i--)
      if (!v.elementAt(i)[pos].equals(val)) v.removeElementAt(i);
    return v;
  }

  static void aggiungi(String catalogo, Record riga) throws DeadlockException {
    GenericHeapFile hf = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), catalogo, KSQL.transId);
    hf.HF_insertRecord(riga);
    hf.HF_close();
  }

  /** Cancella le righe i cui primi campi valgono chiave. */
  static void cancella(String catalogo, String... chiave) throws DeadlockException {
    GenericHeapFile hf = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), catalogo, KSQL.transId);
    for (ScanHeapFile s = new ScanHeapFile(hf); !s.HFS_isDone(); s.HFS_next()) {
      String[] campi = hf.HF_getRecord(s.HFS_getCurrent()).getCampi();
      boolean uguale = true;
      for (int i = 0; i < chiave.length; i++)
        uguale = uguale && campi[i].equals(chiave[i]);
      if (uguale) hf.HF_deleteRecord(s.HFS_getCurrent());
    }
    hf.HF_close();
  }

  public static boolean isIn(String name) throws Exception {
    return righe("SYSTABLE", 0, name).size() > 0;
  }

  public static boolean isTable(String name) throws Exception {
    Vector<String[]> r = righe("SYSTABLE", 0, name);
    return r.size() > 0 && !r.elementAt(0)[1].equals("V");
  }

  /** Numero di record. */
  public static int getEreg(String t) throws DeadlockException {
    Vector<String[]> r = righe("SYSTABLE", 0, t);
    if (r.size() > 0 && r.elementAt(0)[1].equals("V")) return Integer.parseInt(r.elementAt(0)[4]);
    return righe(t).size();
  }

  /** Numero di pagine che contengono record. */
  public static int getNPag(String t) throws DeadlockException {
    Vector<String[]> r = righe("SYSTABLE", 0, t);
    if (r.size() > 0 && r.elementAt(0)[1].equals("V")) return Integer.parseInt(r.elementAt(0)[3]);
    HashSet<Integer> pagine = new HashSet<Integer>();
    GenericHeapFile hf = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), t, KSQL.transId);
    for (ScanHeapFile s = new ScanHeapFile(hf); !s.HFS_isDone(); s.HFS_next())
      pagine.add(s.HFS_getCurrent().getPageNumber());
    hf.HF_close();
    return pagine.size();
  }

  /**
   * L'ordine in cui la tabella e' memorizzata: le colonne dell'indice clustered, in ordine di
   * chiave, come StringTris(colonna, "asc"/"desc", tabella); vuoto se non ce n'e'.
   */
  public static Vector getClusteredIndex(String t, String corr) throws Exception {
    Vector v = new Vector();
    Vector<String[]> indici = righe("SYSINDEXS", 1, t);
    for (int i = 0; i < indici.size(); i++)
      if (indici.elementAt(i)[3].equals("T")) {
        Vector<String[]> chiave = GC_SYSKEYS.chiave(indici.elementAt(i)[0]);
        for (int j = 0; j < chiave.size(); j++)
          v.addElement(new StringTris(chiave.elementAt(j)[1], chiave.elementAt(j)[3], t));
      }
    return v;
  }

  public static String[] getTableAndViewNames() throws Exception {
    Vector<String[]> r = righe("SYSTABLE");
    String[] nomi = new String[r.size()];
    for (int i = 0; i < nomi.length; i++)
      nomi[i] = r.elementAt(i)[0];
    return nomi;
  }

  public static void addInfo(Record row) throws Exception {
    aggiungi("SYSTABLE", row);
  }

  public static void removeInfo(String name) throws Exception {
    cancella("SYSTABLE", name);
  }
}
