package sqlUtility;

import GestoreHeapFile.GenericHeapFile;
import GestoreHeapFile.GestoreRecord.Record;
import GestoreHeapFile.Rid;

import GestoreIteratori.IteratoriHeapFile.ScanHeapFile;

import Utility.K;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSFOREIGNKEYS;
import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;
import catalog.GC_SYSREF;

import java.util.Arrays;
import java.util.Vector;

/**
 * Scritture di UPDATE e DELETE sugli heap file e controlli delle chiavi primarie, uniche ed
 * esterne. Un record vecchio vuoto indica che non c'e' una riga precedente (INSERT).
 */
public class UpdateUtility {

  private static String[] valori(Record r, int[] pos) {
    String[] v = new String[pos.length];
    for (int i = 0; i < pos.length; i++)
      v[i] = r.getField(pos[i]);
    return v;
  }

  private static boolean haNull(String[] v) {
    return Arrays.asList(v).contains(K.NULL_FLD);
  }

  // Vero se tab ha un record, diverso da quello in posizione salta, con i valori val nei campi pos.
  private static boolean esiste(String tab, int[] pos, String[] val, Rid salta) throws Exception {
    GenericHeapFile hf = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), tab, KSQL.transId);
    boolean trovato = false;
    for (ScanHeapFile s = new ScanHeapFile(hf); !trovato && !s.HFS_isDone(); s.HFS_next())
      trovato = !s.HFS_getCurrent().equals(salta) && Arrays.equals(valori(hf.HF_getRecord(s.HFS_getCurrent()), pos), val);
    hf.HF_close();
    return trovato;
  }

  // Vero se il nuovo record non ripete la chiave (colonne cols) di un altro record di tab. Una
  // chiave con NULL e' ammessa solo se nullOk; una chiave rimasta uguale e' sempre ammessa.
  private static boolean chiaveUnica(String tab, Vector cols, Record oldRec, Record newRec, boolean nullOk) throws Exception {
    if (cols.size() == 0) return true;
    int[] pos = GC_SYSCOLS.getAttrsPosition(tab, cols);
    String[] nuova = valori(newRec, pos);
    if (haNull(nuova)) return nullOk;
    if (!oldRec.isNull() && Arrays.equals(valori(oldRec, pos), nuova)) return true;
    return !esiste(tab, pos, nuova, null);
  }

  public static boolean testPkeyOnUpdate(String tab, Record oldRec, Record newRec) throws Exception {
    return chiaveUnica(tab, GC_SYSKEYS.getAttrPrimaryKey(tab), oldRec, newRec, false);
  }

  public static boolean testUkeyOnUpdate(String tab, Record oldRec, Record newRec) throws Exception {
    Vector<String> idx = GC_SYSINDEXS.getUniqueIndexs(tab);
    for (int i = 0; i < idx.size(); i++)
      if (!chiaveUnica(tab, GC_SYSKEYS.getColName(idx.elementAt(i)), oldRec, newRec, true)) return false;
    return true;
  }

  /**
   * Ogni chiave esterna del nuovo record senza NULL deve riferire una riga esistente, e una
   * chiave primaria cambiata non deve essere riferita da altre righe.
   */
  public static boolean testFkeyOnUpdate(String tab, Record oldRec, Record newRec) throws Exception {
    Vector fks = GC_SYSREF.getForeignKeys(tab);
    for (int i = 0; i < fks.size(); i++) {
      String fk = (String) fks.elementAt(i);
      String ref = GC_SYSREF.getInfo(fk).getCampi()[2];
      String[] v = valori(newRec, GC_SYSCOLS.getAttrsPosition(tab, GC_SYSFOREIGNKEYS.getColName(fk)));
      if (!haNull(v) && !esiste(ref, GC_SYSCOLS.getAttrsPosition(ref, GC_SYSKEYS.getAttrPrimaryKey(ref)), v, null))
        return false;
    }
    if (oldRec.isNull()) return true;
    int[] pk = GC_SYSCOLS.getAttrsPosition(tab, GC_SYSKEYS.getAttrPrimaryKey(tab));
    return Arrays.equals(valori(oldRec, pk), valori(newRec, pk)) || testDelete(tab, oldRec, tab, null);
  }

  public static void doUpdate(String tab, Rid rid, Record oldRec, Record newRec) throws Exception {
    GenericHeapFile hf = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), tab, KSQL.transId);
    hf.HF_updateRecord(rid, newRec);
    hf.HF_close();
  }

  /**
   * Vero se nessuna riga riferisce la chiave primaria di rec con una chiave esterna; la riga rid
   * della tabella tab2 (quella che si cancella) non conta.
   */
  public static boolean testDelete(String tab, Record rec, String tab2, Rid rid) throws Exception {
    Vector pk = GC_SYSKEYS.getAttrPrimaryKey(tab);
    if (pk.size() == 0) return true;
    String[] chiave = valori(rec, GC_SYSCOLS.getAttrsPosition(tab, pk));
    Vector fks = GC_SYSREF.getReferencingFKey(tab);
    for (int i = 0; i < fks.size(); i++) {
      String fk = (String) fks.elementAt(i);
      String da = GC_SYSREF.getInfo(fk).getCampi()[1];
      if (esiste(da, GC_SYSCOLS.getAttrsPosition(da, GC_SYSFOREIGNKEYS.getColName(fk)), chiave, da.equals(tab2) ? rid : null))
        return false;
    }
    return true;
  }

  public static void doDelete(String tab, Rid rid, Record rec) throws Exception {
    GenericHeapFile hf = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), tab, KSQL.transId);
    hf.HF_deleteRecord(rid);
    hf.HF_close();
  }
}
