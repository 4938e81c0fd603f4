/*
 * Tests the heap file on a temporary folder: each test creates relation R under "db" with
 * HF_create, opens handles with newHeapFile under transaction "-1", and reads records back through
 * forward and backward scans. The checks cover insertion order, scans started at a given Rid,
 * reset, page placement, deletes and updates by Rid, what an earlier handle still sees, and
 * dropping the file; the last test checks Record's positional fields.
 */
package GestoreHeapFile;

import static org.junit.Assert.*;

import GestConc.TransId;

import GestoreHeapFile.GestoreRecord.Record;

import GestoreIteratori.IteratoriHeapFile.BackScanHeapFile;
import GestoreIteratori.IteratoriHeapFile.IteratoreHeapFile;
import GestoreIteratori.IteratoriHeapFile.ScanHeapFile;

import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenericHeapFileTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private String path;
  private TransId t = new TransId("-1");

  @Before
  public void creaDb() throws Exception {
    path = tmp.getRoot().getPath();
    // The "db" folder must exist before HF_create can place R in it.
    tmp.newFolder("db");
  }

  private GenericHeapFile apri() throws Exception {
    return GenericHeapFile.newHeapFile(path, "db", "R", t);
  }

  /**
   * Reads field 1 of each record from the scan's current position to the end, so a scan started at
   * a Rid yields only what follows it.
   */
  private Vector<String> leggi(IteratoreHeapFile s, GenericHeapFile hf) throws Exception {
    Vector<String> v = new Vector<String>();
    for (; !s.HFS_isDone(); s.HFS_next())
      v.add(hf.HF_getRecord(s.HFS_getCurrent()).getField(1));
    return v;
  }

  /**
   * Inserts r1..rn, each with second field "x", and returns their Rids in insertion order, so
   * rids.get(3) is r4.
   */
  private Vector<Rid> inserisci(int n) throws Exception {
    GenericHeapFile.HF_create(path, "db", "R", t);
    GenericHeapFile hf = apri();
    Vector<Rid> rids = new Vector<Rid>();
    for (int i = 1; i <= n; i++)
      rids.add(hf.HF_insertRecord(new Record(new String[] {"r" + i, "x"})));
    hf.HF_close();
    return rids;
  }

  @Test
  public void forwardScanGivesInsertionOrderAndBackwardTheReverse() throws Exception {
    Vector<Rid> rids = inserisci(6);
    GenericHeapFile hf = apri();
    assertEquals("[r1, r2, r3, r4, r5, r6]", leggi(new ScanHeapFile(hf), hf).toString());
    assertEquals("[r6, r5, r4, r3, r2, r1]", leggi(new BackScanHeapFile(hf), hf).toString());
    // a scan started at a Rid goes on from there; reset goes back to the start of the file
    ScanHeapFile s = new ScanHeapFile(hf, rids.get(3));
    assertEquals("[r4, r5, r6]", leggi(s, hf).toString());
    s.HFS_reset();
    assertEquals("[r1, r2, r3, r4, r5, r6]", leggi(s, hf).toString());
    // A backward scan from r3's Rid includes r3 itself and goes down to r1.
    assertEquals("[r3, r2, r1]", leggi(new BackScanHeapFile(hf, rids.get(2)), hf).toString());
    // a page holds consecutive records
    assertEquals(rids.get(0).getPageNumber(), rids.get(1).getPageNumber());
    assertNotEquals(rids.get(0).getPageNumber(), rids.get(5).getPageNumber());
    assertEquals("r1|x|", hf.HF_getRecord(rids.get(0)).toString());
    hf.HF_close();
  }

  @Test
  public void deleteAndUpdateByRidAreSeenByALaterScanAndKeepOtherRids() throws Exception {
    Vector<Rid> rids = inserisci(5);
    GenericHeapFile scan = apri(); // opened before the writes, as a DELETE's scan is
    GenericHeapFile w = apri();
    w.HF_deleteRecord(rids.get(0));
    w.HF_deleteRecord(rids.get(2));
    w.HF_close();
    w = apri();
    w.HF_updateRecord(rids.get(4), new Record("r5bis|y|"));
    w.HF_insertRecord(new Record("r6|x|"));
    w.HF_close();
    GenericHeapFile hf = apri();
    assertEquals("[r2, r4, r5bis, r6]", leggi(new ScanHeapFile(hf), hf).toString());
    assertEquals("[r6, r5bis, r4, r2]", leggi(new BackScanHeapFile(hf), hf).toString());
    assertEquals("r4|x|", hf.HF_getRecord(rids.get(3)).toString());
    // a scan started on a deleted record moves on to the next live one
    assertEquals("[r4, r5bis, r6]", leggi(new ScanHeapFile(hf, rids.get(2)), hf).toString());
    assertEquals("[r2]", leggi(new BackScanHeapFile(hf, rids.get(2)), hf).toString());
    assertTrue(new ScanHeapFile(apri(), rids.get(0)).HFS_getCurrent().equals(rids.get(1)));
    // the handle opened before the writes still reads the file as it was
    assertEquals(5, leggi(new ScanHeapFile(scan), scan).size());
    // After the drop, the handle from apri scans as empty.
    GenericHeapFile.HF_drop(path, "db", "R", t);
    assertTrue(new ScanHeapFile(apri()).HFS_isDone());
  }

  @Test
  public void recordFieldsArePositionalFromOneAndKeepEmptyFields() {
    // Fields are numbered from 1, the empty field is kept, and "NULL" is plain text here.
    Record r = new Record(new String[] {"1", "", "NULL"});
    assertEquals("1||NULL|", r.toString());
    assertEquals(3, r.getCampi().length);
    assertEquals("", r.getField(2));
    r.updField(2, "b");
    assertEquals("1|b|NULL|", r.toString());
    assertEquals("(1, b, NULL)", r.toPrint());
    assertTrue(new Record("").isNull());
    assertEquals(0, new Record("").getCampi().length);
  }
}
