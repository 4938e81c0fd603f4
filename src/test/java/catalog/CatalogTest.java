/*
 * Checks the catalog's answers against a fresh copy of the sample database for each test, so the
 * writes made by the view test never reach data/univ. The tests cover the database registry,
 * column names and types, primary and unique keys, index statistics, foreign keys in both
 * directions, table statistics, and the catalog writes that create and drop a view.
 */
package catalog;

import static org.junit.Assert.*;

import GestoreHeapFile.GenericHeapFile;
import GestoreHeapFile.GestoreRecord.Record;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sqlUtility.KSQL;

import type.Type;

/** The catalog's answers on a copy of the sample database. */
public class CatalogTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Before
  public void connettiCopia() throws Exception {
    SampleDatabase.copyInto(tmp);
    // copyInto places the files in tmp/univ, so the connection takes tmp's root as the path and
    // "univ" as the name.
    BDConnect.connect("univ", tmp.getRoot().getPath());
  }

  @Test
  public void sampleDatabaseIsRegisteredAndFoundFromItsName() throws Exception {
    assertTrue(GC_SYSDB.isIn("univ"));
    assertFalse(GC_SYSDB.isIn("nessuno"));
    assertEquals(Arrays.asList("univ"), GC_SYSDB.getDBNames());
    // A table's heap file lies at <database path>/<database name>/<table>.dat.
    assertTrue(new File(new File(GC_SYSDB.getDBPath("univ"), "univ"), "esami.dat").exists());
  }

  @Test
  public void columnsAndTypesOfATable() throws Exception {
    assertEquals(Arrays.asList("matricola", "cid", "voto", "lode"), GC_SYSCOLS.getAttrRel("esami"));
    Vector tipi = GC_SYSCOLS.getTypeRel("corsi");
    assertEquals("[integer, varchar(30), integer, integer]", tipi.toString());
    assertFalse(((Type) tipi.get(0)).isNull());
    // The fourth column of corsi is nullable and the first is not.
    assertTrue(((Type) tipi.get(3)).isNull());
    assertEquals("boolean", GC_SYSCOLS.getType("lode", "esami").toString());
    assertTrue(GC_SYSCOLS.isIn("citta", "studenti"));
    assertFalse(GC_SYSCOLS.isIn("citta", "docenti"));
    // Positions come back in the order asked and count from 1: voto is the third column of esami
    // and matricola the first, giving {3, 1}.
    assertArrayEquals(new int[] {3, 1}, GC_SYSCOLS.getAttrsPosition("esami", new Vector(Arrays.asList("voto", "matricola"))));
    try {
      // voto is a column of esami, not corsi, so the lookup must throw.
      GC_SYSCOLS.getType("voto", "corsi");
      fail("a column that does not exist has no type");
    } catch (Exception e) {
    }
    // An unknown table yields an empty vector rather than an exception.
    assertEquals(0, GC_SYSCOLS.getAttrRel("nessuna").size());
  }

  @Test
  public void keysIndexesAndForeignKeys() throws Exception {
    assertEquals(Arrays.asList("matricola", "cid"), GC_SYSKEYS.getAttrPrimaryKey("esami"));
    assertEquals(Arrays.asList("pk_corsi", "uk_corsi_titolo"), GC_SYSINDEXS.getUniqueIndexs("corsi"));
    assertEquals(Arrays.asList("titolo"), GC_SYSKEYS.getColName("uk_corsi_titolo"));
    // Eight key entries, matching the eight matricole from 101 to 108 that getMin and getMax bound
    // below.
    assertEquals(8, GC_SYSINDEXS.getNKey("pk_studenti"));
    assertEquals("101", GC_SYSKEYS.getMin("pk_studenti", "matricola"));
    assertEquals("108", GC_SYSKEYS.getMax("pk_studenti", "matricola"));
    // Minimum and maximum are returned as strings, so a text key gives its greatest title.
    assertEquals("Reti", GC_SYSKEYS.getMax("uk_corsi_titolo", "titolo"));
    Vector fks = GC_SYSREF.getReferencingFKey("studenti");
    assertEquals(Arrays.asList("fk_esami_studenti"), fks);
    // In a foreign key's record, field 2 is the referenced table and field 1 the referencing one.
    assertEquals("studenti", GC_SYSREF.getInfo((String) fks.get(0)).getCampi()[2]);
    assertEquals("esami", GC_SYSREF.getInfo((String) fks.get(0)).getCampi()[1]);
    assertEquals(Arrays.asList("matricola"), GC_SYSFOREIGNKEYS.getColName("fk_esami_studenti"));
    assertEquals(Arrays.asList("fk_esami_studenti", "fk_esami_corsi"), GC_SYSREF.getForeignKeys("esami"));
    // esami has no clustered index.
    assertEquals(0, GC_SYSTABLE.getClusteredIndex("esami", null).size());
  }

  @Test
  public void statisticsOfATableAreCountedInItsHeapFile() throws Exception {
    assertEquals(15, GC_SYSTABLE.getEreg("esami"));
    // The 15 records of esami fill 4 pages of its heap file.
    assertEquals(4, GC_SYSTABLE.getNPag("esami"));
    assertEquals(5, GC_SYSTABLE.getEreg("docenti"));
  }

  @Test
  public void viewKindDefinitionAndRemoval() throws Exception {
    assertTrue(GC_SYSTABLE.isTable("esami"));
    // the writes CREATE VIEW makes: a SYSTABLE row, SYSCOLUMNS rows straight into the heap file,
    // the definition
    GC_SYSTABLE.addInfo(new Record(new String[] {"v", "V", "2", "10", "100", "40"}));
    // Column rows go straight into the SYSCOLUMNS heap file with name, table and 1-based position;
    // the file is closed before the catalog reads it.
    GenericHeapFile rel = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), "SYSCOLUMNS", KSQL.transId);
    rel.HF_insertRecord(new Record(new String[] {"nome", "v", "1", "varchar(20)", "T", "N"}));
    rel.HF_insertRecord(new Record(new String[] {"n", "v", "2", "integer", "T", "N"}));
    rel.HF_close();
    // The definition holds a '|' inside a literal and must come back unchanged.
    GC_SYSVIEW.insertViewDefinition("v", "SELECT nome, voto AS n FROM studenti, esami WHERE nome <> 'a|b';");
    assertTrue(GC_SYSTABLE.isIn("v"));
    assertFalse(GC_SYSTABLE.isTable("v"));
    // The view is listed after all four tables.
    assertEquals(Arrays.asList("docenti", "corsi", "studenti", "esami", "v"), Arrays.asList(GC_SYSTABLE.getTableAndViewNames()));
    assertEquals(Arrays.asList("nome", "n"), GC_SYSCOLS.getAttrRel("v"));
    assertEquals("[varchar(20), integer]", GC_SYSCOLS.getTypeRel("v").toString());
    assertEquals("SELECT nome, voto AS n FROM studenti, esami WHERE nome <> 'a|b';", GC_SYSVIEW.getViewDefinition("v"));
    assertEquals(100, GC_SYSTABLE.getEreg("v"));
    assertEquals(10, GC_SYSTABLE.getNPag("v"));
    // the drop the plan editor makes
    GC_SYSCOLS.removeInfo("nome", "v");
    GC_SYSCOLS.removeInfo("n", "v");
    GC_SYSTABLE.removeInfo("v");
    GC_SYSVIEW.removeInfo("v");
    assertFalse(GC_SYSTABLE.isIn("v"));
    assertEquals(0, GC_SYSCOLS.getAttrRel("v").size());
    // Removing the view's rows leaves the other tables' columns in place.
    assertEquals(Arrays.asList("nome", "citta"), GC_SYSCOLS.getAttrRel("studenti").subList(1, 3));
    try {
      GC_SYSVIEW.getViewDefinition("v");
      fail("a removed view has no definition");
    } catch (Exception e) {
    }
  }
}
