/*
 * Tests MergeSort.sortInto on the five-record file IN, reading the file whose name sortInto
 * returns. Each key is a ProprietaAttributo of field position, type and direction: 'i' compares
 * numbers, so 2 < 10 < 33; 's' compares text; 'c' is ascending and 'd' descending. In both types,
 * NULL comes first ascending and last descending.
 */
package GestoreOrdinamento;

import static org.junit.Assert.*;

import GestConc.TransId;

import GestoreHeapFile.GenericHeapFile;
import GestoreHeapFile.GestoreRecord.Record;

import GestoreIteratori.IteratoriHeapFile.ScanHeapFile;

import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MergeSortTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private String path;
  private TransId t = new TransId("-1");

  @Before
  public void creaFile() throws Exception {
    path = tmp.getRoot().getPath();
    tmp.newFolder("db");
    GenericHeapFile.HF_create(path, "db", "IN", t);
    GenericHeapFile hf = GenericHeapFile.newHeapFile(path, "db", "IN", t);
    String[] righe = {"10|b|", "2|NULL|", "NULL|a|", "2|c|", "33|a|"};
    for (int i = 0; i < righe.length; i++)
      hf.HF_insertRecord(new Record(righe[i]));
    hf.HF_close();
  }

  /**
   * Keys are added in argument order, so the first one is the primary key and later ones break its
   * ties.
   */
  private String ordina(ProprietaAttributo... chiave) throws Exception {
    Vector key = new Vector();
    for (int i = 0; i < chiave.length; i++)
      key.add(chiave[i]);
    String out = MergeSort.sortInto(path, "db", "IN", key, t);
    GenericHeapFile hf = GenericHeapFile.newHeapFile(path, "db", out, t);
    StringBuffer sb = new StringBuffer();
    for (ScanHeapFile s = new ScanHeapFile(hf); !s.HFS_isDone(); s.HFS_next())
      sb.append(hf.HF_getRecord(s.HFS_getCurrent())).append(" ");
    return sb.toString().trim();
  }

  @Test
  public void intKeysSortAsNumbersWithNullFirstAscendingAndLastDescending() throws Exception {
    // Ties on 2 keep 2|NULL| before 2|c|, the order in which they were inserted.
    assertEquals("NULL|a| 2|NULL| 2|c| 10|b| 33|a|", ordina(new ProprietaAttributo(1, 'i', 'c')));
    assertEquals("33|a| 10|b| 2|NULL| 2|c| NULL|a|", ordina(new ProprietaAttributo(1, 'i', 'd')));
  }

  @Test
  public void stringKeysSortAsTextAndLaterKeysBreakTies() throws Exception {
    assertEquals("2|NULL| NULL|a| 33|a| 10|b| 2|c|", ordina(new ProprietaAttributo(2, 's', 'c')));
    // Descending on field 2 puts NULL last; the two "a" records are then ordered by field 1
    // descending, 33 before NULL.
    assertEquals("2|c| 10|b| 33|a| NULL|a| 2|NULL|",
        ordina(new ProprietaAttributo(2, 's', 'd'), new ProprietaAttributo(1, 'i', 'd')));
    // the input file is left as it was
    GenericHeapFile in = GenericHeapFile.newHeapFile(path, "db", "IN", t);
    // IN's first record is still 10|b|, the first one inserted.
    assertEquals("10|b|", in.HF_getRecord(new ScanHeapFile(in).HFS_getCurrent()).toString());
  }
}
