/*
 * Tests the key checks of UpdateUtility against the sample database: primary, unique and foreign
 * keys on an update or insert, refusing a delete of a referenced row, and doDelete and doUpdate
 * writing through a Rid. Before each test, a fresh copy of the database is placed in a temporary
 * folder and connected, so every write stays in that copy and does not carry over to the next
 * test. The rid helper finds a row by its text so that the tests can address the row they write.
 */
package sqlUtility;

import static org.junit.Assert.*;

import GestoreHeapFile.GenericHeapFile;
import GestoreHeapFile.GestoreRecord.Record;
import GestoreHeapFile.Rid;

import GestoreIteratori.IteratoriHeapFile.ScanHeapFile;

import catalog.BDConnect;
import catalog.SampleDatabase;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Key checks and writes of UPDATE and DELETE on a copy of the sample database. */
public class UpdateUtilityTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Stands for the absent record: the old row on an insert, and the old row argument in the
   * deletes of esami further down.
   */
  private static final Record NESSUNO = new Record("");

  @Before
  public void connettiCopia() throws Exception {
    SampleDatabase.copyInto(tmp);
    BDConnect.connect("univ", tmp.getRoot().getPath());
  }

  // The Rid of the row of tab whose text is rec.
  private Rid rid(String tab, String rec) throws Exception {
    // Scans the heap file from the start and returns the Rid of the first record whose text equals
    // rec, or null if no record matches.
    GenericHeapFile hf = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), tab, KSQL.transId);
    for (ScanHeapFile s = new ScanHeapFile(hf); !s.HFS_isDone(); s.HFS_next())
      if (hf.HF_getRecord(s.HFS_getCurrent()).toString().equals(rec)) return s.HFS_getCurrent();
    return null;
  }

  @Test
  public void primaryAndUniqueKeysRefuseDuplicatesAndNulls() throws Exception {
    // On the sample data, changing the second field to 20 collides with another row while 40 does
    // not. Changes only to the last two fields keep the key, and a NULL in the first field is
    // refused.
    Record old = new Record("101|10|30|true|");
    assertFalse(UpdateUtility.testPkeyOnUpdate("esami", old, new Record("101|20|30|true|")));
    assertTrue(UpdateUtility.testPkeyOnUpdate("esami", old, new Record("101|40|30|true|")));
    assertTrue(UpdateUtility.testPkeyOnUpdate("esami", old, new Record("101|10|18|false|")));
    assertFalse(UpdateUtility.testPkeyOnUpdate("esami", old, new Record("NULL|10|30|true|")));
    // an empty old record (INSERT): the row's own key counts as a duplicate
    assertFalse(UpdateUtility.testPkeyOnUpdate("esami", NESSUNO, old));
    Record reti = new Record("50|Reti|6|1|");
    // Renaming course 60 to Reti collides with course 50. Updating row 50 itself does not count as
    // a duplicate, and a NULL in the unique field passes, unlike a NULL in a primary key.
    assertFalse(UpdateUtility.testUkeyOnUpdate("corsi", new Record("60|Logica|6|NULL|"), new Record("60|Reti|6|NULL|")));
    assertTrue(UpdateUtility.testUkeyOnUpdate("corsi", reti, new Record("50|Reti|9|1|")));
    assertTrue(UpdateUtility.testUkeyOnUpdate("corsi", reti, new Record("50|NULL|6|1|")));
  }

  @Test
  public void foreignKeysMustReferenceAnExistingRowAndAReferencedKeyCannotChange() throws Exception {
    // The row is refused when it references a missing first or second value, 999 or 70. A NULL in
    // the last field of corsi references nothing and passes.
    assertFalse(UpdateUtility.testFkeyOnUpdate("esami", NESSUNO, new Record("999|10|30|false|")));
    assertFalse(UpdateUtility.testFkeyOnUpdate("esami", NESSUNO, new Record("101|70|30|false|")));
    assertTrue(UpdateUtility.testFkeyOnUpdate("esami", NESSUNO, new Record("101|60|30|false|")));
    assertTrue(UpdateUtility.testFkeyOnUpdate("corsi", NESSUNO, new Record("70|Nuovo|6|NULL|")));
    // studente 101 has exams; docente 5 teaches no course
    assertFalse(UpdateUtility.testFkeyOnUpdate("studenti", new Record("101|Anna|Pisa|1|"), new Record("201|Anna|Pisa|1|")));
    // The referenced key is unchanged, so changing the other fields is allowed.
    assertTrue(UpdateUtility.testFkeyOnUpdate("studenti", new Record("101|Anna|Pisa|1|"), new Record("101|Anna|Lucca|1|")));
    assertTrue(UpdateUtility.testFkeyOnUpdate("docenti", new Record("5|Gialli|NULL|"), new Record("6|Gialli|NULL|")));
  }

  @Test
  public void deleteOfAReferencedRowIsRefusedAndWritesGoByRid() throws Exception {
    Record anna = new Record("101|Anna|Pisa|1|");
    assertFalse(UpdateUtility.testDelete("studenti", anna, "studenti", rid("studenti", anna.toString())));
    Record gialli = new Record("5|Gialli|NULL|");
    Rid r = rid("docenti", gialli.toString());
    assertTrue(UpdateUtility.testDelete("docenti", gialli, "docenti", r));
    // After doDelete, the scan no longer finds the row, so rid returns null.
    UpdateUtility.doDelete("docenti", r, gialli);
    assertNull(rid("docenti", gialli.toString()));
    Rid neri = rid("docenti", "4|Neri|Fisica|");
    UpdateUtility.doUpdate("docenti", neri, new Record("4|Neri|Fisica|"), new Record("4|Neri|Chimica|"));
    // The update is written in place: the changed row keeps the Rid of the old one.
    assertEquals(neri, rid("docenti", "4|Neri|Chimica|"));
    // once the exams of a course are gone, the course can be deleted
    Record reti = new Record("50|Reti|6|1|");
    assertFalse(UpdateUtility.testDelete("corsi", reti, "corsi", rid("corsi", reti.toString())));
    // The two exams of course 50 are deleted first, which removes the references that blocked the
    // delete of the course.
    UpdateUtility.doDelete("esami", rid("esami", "102|50|30|false|"), NESSUNO);
    UpdateUtility.doDelete("esami", rid("esami", "105|50|26|false|"), NESSUNO);
    assertTrue(UpdateUtility.testDelete("corsi", reti, "corsi", rid("corsi", reti.toString())));
  }
}
