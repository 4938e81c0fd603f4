/*
 * Builds physical operators directly over a fresh copy of the sample database, wiring them as the
 * commands and algorithms do, and checks the rows they yield. The rows helper opens an operator
 * under a condition, drains it through isDone and next, and closes it. The run helper follows the
 * interpreter's printing loop and returns what was printed. Every operator must be opened before
 * next and closed at the end, and the DML tests read the table back afterwards to confirm what was
 * written.
 */
package value.physicalOperators;

import static org.junit.Assert.*;

import GestoreHeapFile.GestoreRecord.Record;

import Utility.K;

import catalog.BDConnect;
import catalog.SampleDatabase;

import environment.TyEnvVal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import lexer.Tokenizer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import parser.ParseExpression;

import phrase.BoolConst;
import phrase.Expression;
import phrase.IdeExp;

import sqlUtility.StringPair;
import sqlUtility.StringTris;

import type.IntType;
import type.RelType;
import type.StrType;

import windows.MyPrintWriter;

/** The iterators on a copy of the sample database, built as the commands and algorithms build them. */
public class IteratorsTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Passed to each operator as its output writer. The run helper prints into its own writer
   * instead.
   */
  private final MyPrintWriter out = new MyPrintWriter();
  private File db;

  @Before
  public void connettiCopia() throws Exception {
    // db is the directory of the copied database, so later tests can count its files or append
    // rows to its data files.
    db = SampleDatabase.copyInto(tmp);
    K.server = true;
    BDConnect.connect("univ", tmp.getRoot().getPath());
  }

  private static Expression cond(String s) throws Exception {
    return ParseExpression.parse(new Tokenizer(new ByteArrayInputStream(s.getBytes())), false, false, new MyPrintWriter());
  }

  /**
   * mod selects the scan direction: the backward test shows that b yields rows in reverse order,
   * and f is the mode used for a forward scan.
   */
  private PhysicalOperator scan(String tab, String mod) throws Exception {
    return new PhyOp_TableScan(new StringPair(tab, null), mod, out);
  }

  /**
   * Calls next only while isDone is false, so it relies on isDone being correct before each call.
   */
  private static List<String> drain(PhysicalOperator op, TyEnvVal venv) throws Exception {
    List<String> righe = new ArrayList<String>();
    while (!op.isDone())
      righe.add(op.next(venv).toString());
    return righe;
  }

  /**
   * The condition given to open is applied by the operator itself, and the tests show it filters
   * the rows.
   */
  private static List<String> rows(PhysicalOperator op, Expression condOpen) throws Exception {
    TyEnvVal venv = new TyEnvVal();
    op.open(condOpen, venv);
    List<String> righe = drain(op, venv);
    op.close();
    return righe;
  }

  // The interpreter's loop: open, header, rows, footer, close; returns what was printed.
  private static String run(PhysicalOperator op, type.Type t) throws Exception {
    MyPrintWriter stampa = new MyPrintWriter();
    TyEnvVal venv = new TyEnvVal();
    op.open(new BoolConst(true), venv);
    // printHeader returns the column widths that printVal and printFooter reuse. DML operators get
    // a null type.
    int[] w = op.printHeader(t, stampa);
    while (!op.isDone())
      op.printVal(w, op.next(venv), stampa);
    op.printFooter(w, stampa);
    op.close();
    return stampa.getString();
  }

  private static Vector ide(String... nomi) {
    Vector v = new Vector();
    for (String n : nomi)
      v.addElement(new IdeExp(n));
    return v;
  }

  @Test
  public void sortOverTableScanDeliversFilteredRowsInKeyOrderAndDropsItsFiles() throws Exception {
    // The sort is by anno descending, then nome ascending, so the two rows of year 1 come out as
    // Anna before Giulia.
    Vector ordine = new Vector(Arrays.asList(new StringPair("anno", "desc"), new StringPair("nome", "asc")));
    PhysicalOperator sort = new PhyOp_Sort(scan("studenti", "f"), ordine, out);
    // an unknown comparison (NULL citta) does not qualify
    assertEquals(Arrays.asList("103|Carla|Pisa|3|", "105|Elena|Milano|2|", "101|Anna|Pisa|1|", "107|Giulia|Firenze|1|"),
        rows(sort, cond("citta <> 'Roma'")));
    // Once the sort is closed, the directory must hold only the 11 entries the test expects, so no
    // temporary sort file may remain.
    assertEquals(11, db.list().length);
  }

  @Test
  public void backwardScanTestsItsConditionAndResetRestartsUnderANewOne() throws Exception {
    PhysicalOperator scan = scan("docenti", "b");
    TyEnvVal venv = new TyEnvVal();
    scan.open(cond("docenti.dipartimento = 'Informatica'"), venv);
    assertEquals(Arrays.asList("3|Verdi|Informatica|", "1|Rossi|Informatica|"), drain(scan, venv));
    // reset restarts the scan from its beginning under the new condition, going backwards again:
    // did 5 comes before 4.
    scan.reset(cond("did > 3"), venv);
    assertEquals(Arrays.asList("5|Gialli|NULL|", "4|Neri|Fisica|"), drain(scan, venv));
    scan.close();
  }

  @Test
  public void deleteRemovesTheRowsOfItsConditionAndRefusesAReferencedRow() throws Exception {
    // as Delete.eval builds it
    String stampa = run(new PhyOp_Delete(scan("esami", "f"), "esami", cond("voto < 25"), out), null);
    // Four rows with voto < 25 are deleted out of 15, which leaves 11, and none of the remaining
    // rows match the condition.
    assertTrue(stampa, stampa.contains("4 records have been deleted"));
    assertEquals(11, rows(scan("esami", "f"), new BoolConst(true)).size());
    assertTrue(rows(scan("esami", "f"), cond("voto < 25")).isEmpty());
    try {
      // did 1 is referenced by corsi, so the delete throws. The count that stays at 5 shows that
      // no row was removed before the refusal.
      run(new PhyOp_Delete(scan("docenti", "f"), "docenti", cond("did = 1"), out), null);
      fail();
    } catch (Exception e) {
      assertTrue(e.getMessage(), e.getMessage().contains("referential integrity"));
    }
    assertEquals(5, rows(scan("docenti", "f"), new BoolConst(true)).size());
  }

  @Test
  public void updateChangesTheRowsOfItsConditionAndRefusesADuplicatePrimaryKey() throws Exception {
    // as UpdateAlgo builds it
    Vector valori = new Vector();
    valori.addElement(ParseExpression.parse(new Tokenizer(new ByteArrayInputStream("anno + 1".getBytes())), false, false, out));
    // Columns and value expressions pair by position: anno takes anno + 1, evaluated on each row
    // that satisfies the condition.
    String stampa = run(new PhyOp_Update(scan("studenti", "f"), "studenti", new Vector(Arrays.asList("anno")), valori,
        cond("citta = 'Pisa'"), out), null);
    assertTrue(stampa, stampa.contains("2 records have been updated"));
    // Anna goes from year 1 to 2 and Carla from year 3 to 4.
    assertEquals(Arrays.asList("101|Anna|Pisa|2|", "103|Carla|Pisa|4|"), rows(scan("studenti", "f"), cond("citta = 'Pisa'")));
    Vector due = new Vector();
    due.addElement(cond("2"));
    try {
      // Setting did 1 to 2 collides with the existing did 2, and row 1 must survive the refusal
      // unchanged.
      run(new PhyOp_Update(scan("docenti", "f"), "docenti", new Vector(Arrays.asList("did")), due, cond("did = 1"), out), null);
      fail();
    } catch (Exception e) {
      assertTrue(e.getMessage(), e.getMessage().contains("primary key"));
    }
    assertEquals(1, rows(scan("docenti", "f"), cond("did = 1")).size());
  }

  @Test
  public void setOperatorsOnOverlappingInputs() throws Exception {
    // docenti.did: 1 2 3 4 5; corsi.did: 1 3 2 4 1 NULL
    assertEquals(Arrays.asList("NULL|", "1|", "2|", "3|", "4|", "5|"), rows(new PhyOp_Union(
        new PhyOp_Project(scan("docenti", "f"), ide("did"), out), new PhyOp_Project(scan("corsi", "f"), ide("did"), out), out),
        new BoolConst(true)));
    assertEquals(11, rows(new PhyOp_UnionAll(
        new PhyOp_Project(scan("docenti", "f"), ide("did"), out), new PhyOp_Project(scan("corsi", "f"), ide("did"), out), out),
        new BoolConst(true)).size());
    assertEquals(Arrays.asList("5|"), rows(new PhyOp_Except(
        new PhyOp_Project(scan("docenti", "f"), ide("did"), out), new PhyOp_Project(scan("corsi", "f"), ide("did"), out), out),
        new BoolConst(true)));
    assertEquals(Arrays.asList("4|", "3|", "2|", "1|"), rows(new PhyOp_Intersect(
        new PhyOp_Project(scan("docenti", "b"), ide("did"), out), new PhyOp_Project(scan("corsi", "f"), ide("did"), out), out),
        new BoolConst(true)));
  }

  @Test
  public void sortMergeJoinsSortScansSkipsNullKeysAndAppliesTheOpenCondition() throws Exception {
    // as SortMergeAlgo builds it, over two SortScanAlgo inputs
    PhysicalOperator join = new PhyOp_SortMerge(
        new PhyOp_SortScan(new StringPair("docenti", null), new Vector(Arrays.asList(new StringTris("did", "asc", "docenti"))), out),
        new PhyOp_SortScan(new StringPair("corsi", null), new Vector(Arrays.asList(new StringTris("did", "asc", "corsi"))), out),
        cond("docenti.did = corsi.did"), out);
    List<String> righe = rows(join, new BoolConst(true));
    assertEquals(5, righe.size());
    assertEquals("1|Rossi|Informatica|10|Basi di dati|9|1|", righe.get(0));
    assertEquals("1|Rossi|Informatica|50|Reti|6|1|", righe.get(1));
    // The condition given to open filters the joined rows further: only the courses with crediti
    // above 6 remain.
    assertEquals(Arrays.asList("1|Rossi|Informatica|10|Basi di dati|9|1|", "2|Bianchi|Matematica|30|Analisi|12|2|",
        "4|Neri|Fisica|40|Fisica generale|9|4|"), rows(join, cond("corsi.crediti > 6")));
  }

  @Test
  public void insertWritesItsRowAndRefusesADuplicateKey() throws Exception {
    String stampa = run(new PhyOp_Insert(new StringPair("docenti", null), new Record("6|Blu|NULL|"), out), null);
    // The message for one row is worded in the singular.
    assertTrue(stampa, stampa.contains("1 record has"));
    try {
      run(new PhyOp_Insert(new StringPair("docenti", null), new Record("6|Viola|Fisica|"), out), null);
      fail();
    } catch (Exception e) {
      assertTrue(e.getMessage(), e.getMessage().contains("primary key"));
    }
    assertEquals(Arrays.asList("6|Blu|NULL|"), rows(scan("docenti", "f"), cond("did = 6")));
  }

  @Test
  public void insertSelectWritesEveryRowOfItsSelect() throws Exception {
    // Selects the students of year 3 and projects their three columns onto the three columns of
    // docenti, by position.
    PhysicalOperator select = new PhyOp_Project(new PhyOp_Filter(scan("studenti", "f"), cond("anno = 3"), out),
        ide("matricola", "nome", "citta"), out);
    String stampa = run(new PhyOp_InsertSelect(new StringPair("docenti", null), select, out), null);
    assertTrue(stampa, stampa.contains("2 records have been inserted"));
    assertEquals(Arrays.asList("103|Carla|Pisa|", "106|Franco|Roma|"), rows(scan("docenti", "f"), cond("did > 100")));
  }

  @Test
  public void projectOnlyPrintsItsOneRowAsATable() throws Exception {
    Vector items = new Vector();
    items.addElement(ParseExpression.parse(new Tokenizer(new ByteArrayInputStream("1 + 2 AS x".getBytes())), true, false, out));
    items.addElement(ParseExpression.parse(new Tokenizer(new ByteArrayInputStream("'a' AS y".getBytes())), true, false, out));
    String stampa = run(new PhyOp_ProjectOnly(items, out),
        new RelType(new Vector(Arrays.asList("x", "y")), new Vector(Arrays.asList(new IntType(), new StrType(3)))));
    // Expected output: a header, a separator, the single computed row (1 + 2 gives 3), a closing
    // separator and the count, with each column padded to the width printHeader returned.
    assertEquals("\nx    | y   | \n-----+-----+-\n3    | a   | \n-----+-----+-\n1 record\n", stampa);
  }

  /**
   * New teachers without a course and new students without an exam, many after the last match: each
   * join passes over them (as NestedLoopAlgo, PageNestedLoopAlgo and IndexNestedLoopAlgo build it).
   */
  @Test
  public void joinsPassOverManyOuterRecordsWithoutAMatch() throws Exception {
    StringBuffer docenti = new StringBuffer(), studenti = new StringBuffer();
    // Appends 5000 text rows per table with keys 1000 to 5999. None of them matches a course or an
    // exam, and they all come after the sample rows.
    for (int i = 1000; i < 6000; i++) {
      docenti.append(i + "|Nuovo|Fisica|\n");
      studenti.append(i + "|Nuovo|Pisa|1|\n");
    }
    Files.write(new File(db, "docenti.dat").toPath(), docenti.toString().getBytes(), StandardOpenOption.APPEND);
    Files.write(new File(db, "studenti.dat").toPath(), studenti.toString().getBytes(), StandardOpenOption.APPEND);
    Expression insegna = cond("docenti.did = corsi.did");
    // the inner operand that IndexScanAlgo.interno builds on pk_esami
    PhysicalOperator esami = new PhyOp_SortScan(new StringPair("esami", null),
        new Vector(Arrays.asList(new StringTris("matricola", "asc", "esami"))), out) {
      public Expression getCondIndexFilterNL() {
        return new IdeExp("matricola");
      }
    };
    PrintStream console = System.out;
    System.setOut(new PrintStream(new ByteArrayOutputStream())); // the page scans print each step
    try {
      // All three joins must pass over the 5000 unmatched outer rows and still find the 5
      // teacher–course pairs and the 15 student–exam pairs.
      assertEquals(5, rows(new PhyOp_NestedLoop(scan("docenti", "f"), scan("corsi", "f"), insegna, out), new BoolConst(true)).size());
      assertEquals(5, rows(new PhyOp_PageNestedLoop(new PhyOp_PageTableScan(new StringPair("docenti", null), "f", out),
          new PhyOp_PageTableScan(new StringPair("corsi", null), "f", out), insegna, out), new BoolConst(true)).size());
      assertEquals(15, rows(new PhyOp_IndexNestedLoop(scan("studenti", "f"), esami, cond("studenti.matricola = esami.matricola"), out),
          new BoolConst(true)).size());
    } finally {
      System.setOut(console);
    }
  }

  /** COUNT(*) with no group attributes, as the inner operand of a join: 0 for the teacher without a course. */
  @Test
  public void countWithoutGroupAttributesGivesItsRowAlsoWhenAJoinResetsItOnNoRecords() throws Exception {
    Vector conta = new Vector();
    conta.addElement(ParseExpression.parse(new Tokenizer(new ByteArrayInputStream("COUNT(*)".getBytes())), true, false, out));
    // COUNT(*) with an empty group list yields one row each time the join restarts it. When the
    // restart sees no matching course, that row is 0, as it is for teacher 5.
    PhysicalOperator corsi = new PhyOp_Group(scan("corsi", "f"), conta, new Vector(), out);
    assertEquals(Arrays.asList("1|Rossi|Informatica|2|", "2|Bianchi|Matematica|1|", "3|Verdi|Informatica|1|", "4|Neri|Fisica|1|",
        "5|Gialli|NULL|0|"), rows(new PhyOp_NestedLoop(scan("docenti", "f"), corsi, cond("docenti.did = corsi.did"), out), new BoolConst(true)));
  }

  /** A page scan read record by record gives the whole table in order, across its four pages. */
  @Test
  public void pageScanReadByNextGivesEachPageInTurn() throws Exception {
    PhysicalOperator pagine = new PhyOp_PageTableScan(new StringPair("esami", null), "f", out);
    TyEnvVal venv = new TyEnvVal();
    pagine.open(new BoolConst(true), venv);
    List<String> righe = new ArrayList<String>();
    // Calls next exactly 15 times without checking isDone, the number of rows in esami. The result
    // must equal the forward scan, in the same order.
    for (int i = 0; i < 15; i++)
      righe.add(pagine.next(venv).toString());
    pagine.close();
    assertEquals(rows(scan("esami", "f"), new BoolConst(true)), righe);
  }
}
