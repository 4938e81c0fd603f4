package GestoreHeapFile;

import GestConc.DeadlockException;
import GestConc.TransId;

import GestoreHeapFile.GestoreRecord.Record;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Heap file: il file di testo dbPath/dbName/name.dat, una riga per posizione (Rid). Una riga
 * contiene il testo di un record; una riga vuota e' un record cancellato, che tiene il posto
 * perche' i Rid degli altri record restino validi. Un file che non esiste e' vuoto.
 * newHeapFile legge il file una volta: le scritture fatte attraverso altri heap file aperti
 * dopo l'apertura non si vedono fino alla prossima apertura. Ogni scrittura va subito al sistema
 * operativo; i file scritti sotto una transazione sono ricordati in scritti, finche' il commit li
 * forza su disco.
 */
public class GenericHeapFile {

  /** I file scritti sotto ciascuna transazione e non ancora resi permanenti dal commit. */
  public static Hashtable<TransId, HashSet<File>> scritti = new Hashtable<TransId, HashSet<File>>();

  private File file;
  private TransId t;
  private Vector<String> righe;

  private GenericHeapFile(File file, TransId t) {
    this.file = file;
    this.t = t;
    righe = new Vector<String>(leggi(file));
  }

  private static File file(String dbPath, String dbName, String name) {
    return new File(new File(dbPath, dbName), name + ".dat");
  }

  public static void HF_create(String dbPath, String dbName, String name, TransId t) throws DeadlockException {
    scrivi(file(dbPath, dbName, name), new Vector<String>());
    scritto(file(dbPath, dbName, name), t);
  }

  public static GenericHeapFile newHeapFile(String dbPath, String dbName, String name, TransId t) throws DeadlockException {
    return new GenericHeapFile(file(dbPath, dbName, name), t);
  }

  public static void HF_drop(String dbPath, String dbName, String name, TransId t) throws DeadlockException {
    file(dbPath, dbName, name).delete();
    scritti.getOrDefault(t, new HashSet<File>()).remove(file(dbPath, dbName, name));
  }

  /** Aggiunge il record in fondo al file. */
  public Rid HF_insertRecord(Record r) throws DeadlockException {
    try (OutputStream out = new FileOutputStream(file, true)) {
      out.write((r.toString() + "\n").getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    scritto(file, t);
    righe.addElement(r.toString());
    return new Rid(righe.size() - 1);
  }

  /** Il record in posizione r; il record vuoto se e' stato cancellato. */
  public Record HF_getRecord(Rid r) throws DeadlockException {
    return new Record(righe.elementAt(r.getSlot()));
  }

  public void HF_deleteRecord(Rid r) throws DeadlockException {
    HF_updateRecord(r, new Record(""));
  }

  /** Sostituisce il record in posizione r; rilegge il file, perche' altri possono averlo cambiato. */
  public void HF_updateRecord(Rid r, Record rec) throws DeadlockException {
    Vector<String> attuali = new Vector<String>(leggi(file));
    attuali.setElementAt(rec.toString(), r.getSlot());
    scrivi(file, attuali);
    scritto(file, t);
    righe = attuali;
  }

  /** Numero di posizioni, cancellate comprese. */
  public int HF_nSlots() {
    return righe.size();
  }

  public void HF_close() throws DeadlockException {
    righe = null;
  }

  private static List<String> leggi(File f) {
    try {
      return f.exists() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : new Vector<String>();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static void scrivi(File f, Vector<String> righe) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < righe.size(); i++)
      sb.append(righe.elementAt(i)).append("\n");
    try {
      Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** Ricorda che f e' stato scritto sotto la transazione t; "-1" non e' una transazione. */
  private static void scritto(File f, TransId t) {
    if (!t.equals(new TransId("-1"))) scritti.computeIfAbsent(t, k -> new HashSet<File>()).add(f);
  }
}
