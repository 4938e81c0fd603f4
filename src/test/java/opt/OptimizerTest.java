/*
 * Runs SQL statements through the interpreter against a fresh copy of the sample database and
 * checks the access plans chosen by uniform cost, greedy and IDP search, both as printed plan text
 * and as trees in plan windows. Each test sets static OptimizerOptions switches, runs statements
 * with esegui, then reads the printed result tables with righe and the plan text with conta and
 * costo. The switches and BDConnect.execMode are static state shared by every test, so ripristina
 * restores them after each test and closes any plan windows still open. Tests that call conDisplay
 * or count windows are skipped on a headless machine.
 */
package opt;

import static org.junit.Assert.*;

import Utility.K;

import catalog.BDConnect;
import catalog.SampleDatabase;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sqlUtility.LTree;
import sqlUtility.LTreeWindow;

import windows.MyPrintWriter;
import windows.StrInStream;

/**
 * Access plans chosen by the three strategies, run as the program runs a statement
 * (InterpreteSQL.Main.go) on a copy of the sample database.
 */
public class OptimizerTest {

  /**
   * Each test gets its own empty folder, so DELETE and CREATE VIEW statements change only that
   * test's copy of the database.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Copies the sample database into the temporary folder and connects to the copy there.
   */
  @Before
  public void connettiCopia() throws Exception {
    SampleDatabase.copyInto(tmp);
    K.server = true;
    // Every test starts from the empty mode; tests that need Execute mode set it themselves.
    BDConnect.execMode = "";
    BDConnect.connect("univ", tmp.getRoot().getPath());
  }

  /**
   * Puts the optimizer switches back to their defaults after each test, because they are static
   * and would otherwise carry into the next test. QueryTransformation is not among them, so the
   * test that clears it restores it itself. Plan windows are disposed so that finestre and nodi in
   * later tests see only windows opened by their own statements.
   */
  @After
  public void ripristina() {
    OptimizerOptions.UniformCostSearch = false;
    OptimizerOptions.GreedySearch = true;
    OptimizerOptions.IDPSearch = false;
    OptimizerOptions.PageNestedLoopAvailable = true;
    OptimizerOptions.SortMergeAvailable = true;
    OptimizerOptions.SortScanAvailable = true;
    OptimizerOptions.IndexFilterAvailable = true;
    OptimizerOptions.IndexFilterScanAvailable = true;
    OptimizerOptions.IndexOnlyFilterAvailable = true;
    OptimizerOptions.IndexScanAvailable = true;
    OptimizerOptions.IndexNestedLoopAvailable = true;
    OptimizerOptions.QueryToWindow = false;
    OptimizerOptions.leftDeep = true;
    OptimizerOptions.rightDeep = false;
    BDConnect.execMode = "";
    for (Window w : Window.getWindows())
      if (w instanceof LTreeWindow) w.dispose();
  }

  /**
   * Turns on exactly one search strategy for 0, 1 or 2, in the same order as TITOLI; any other
   * value turns all three off.
   */
  private static void strategia(int i) {
    OptimizerOptions.UniformCostSearch = i == 0;
    OptimizerOptions.GreedySearch = i == 1;
    OptimizerOptions.IDPSearch = i == 2;
  }

  /**
   * Headings the printed plan starts with, indexed like the argument of strategia; tests cut the
   * plan text from the heading down to the underscore line.
   */
  private static final String[] TITOLI = { "UNIFORM COST SEARCH", "GREEDY SEARCH", "IDP SEARCH" };

  /** Runs the statements and returns what they wrote; any error message fails the test. */
  private static String esegui(String sql) throws Exception {
    MyPrintWriter out = new MyPrintWriter();
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    PrintStream console = System.out;
    // Console output of the interpreter is discarded during the run, and the finally block
    // restores System.out even when go throws, so later tests still print normally.
    System.setOut(new PrintStream(new ByteArrayOutputStream()));
    try {
      InterpreteSQL.Main.go(new StrInStream(sql), new PrintStream(err), false, null, out);
    } finally {
      System.setOut(console);
    }
    // The error stream must stay empty; when it does not, the failed assertion shows the error
    // text.
    assertEquals("", err.toString());
    return out.getString();
  }

  /** The rows of each result table in the output, one "a,b,c" string per row. */
  private static List<List<String>> righe(String out) {
    List<List<String>> tabelle = new ArrayList<List<String>>();
    String[] linee = out.split("\n");
    List<String> tabella = null;
    for (int i = 0; i < linee.length; i++) {
      // A line of dashes followed by a plus marks a table border: the first one opens a table and
      // the next closes and stores it. Only lines between two borders count as rows, and a table
      // left open at the end is dropped.
      if (linee[i].matches("-+\\+.*")) {
        if (tabella == null) tabella = new ArrayList<String>();
        else { tabelle.add(tabella); tabella = null; }
      } else if (tabella != null) {
        // Each cell separator and the spaces around it become one comma, then a trailing comma is
        // removed, so "Pisa | 6 | 30 |" becomes "Pisa,6,30".
        tabella.add(linee[i].replaceAll("\\s*\\|\\s*", ",").replaceAll(",$", ""));
      }
    }
    return tabelle;
  }

  /**
   * Sorted copy of the rows, for comparing results whose order the query does not fix; the list
   * passed in is left unchanged.
   */
  private static List<String> ordinate(List<String> r) {
    List<String> s = new ArrayList<String>(r);
    Collections.sort(s);
    return s;
  }

  /**
   * Reads the first cost printed as "Cost = n Logical Reads", allowing several spaces before the
   * equals sign; the test fails with the whole output when no cost is printed.
   */
  private static double costo(String out) {
    Matcher m = Pattern.compile("Cost += ([0-9.]+) Logical Reads").matcher(out);
    assertTrue(out, m.find());
    return Double.parseDouble(m.group(1));
  }

  /**
   * Counts occurrences of parte. The limit -1 keeps trailing empty pieces, so "a(b(" split on "("
   * gives three pieces and a count of 2, where the default split would drop the last piece and
   * give 1. Quoting makes characters such as "(" literal.
   */
  private static int conta(String testo, String parte) {
    return testo.split(Pattern.quote(parte), -1).length - 1;
  }

  /**
   * Skips the calling test on a headless machine, then turns on QueryToWindow, which ripristina
   * turns off again.
   */
  private void conDisplay() {
    org.junit.Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    OptimizerOptions.QueryToWindow = true;
  }

  /**
   * Under each strategy, the plan for a three-table join must read three tables, make two joins,
   * keep the constant filter, end in a projection and give the same six rows. "Scan(" matches
   * every scan operator and "Loop(" every nested loop kind, so one pattern covers several
   * operators.
   */
  @Test
  public void eachStrategyGivesACompletePlanForAThreeTableJoin() throws Exception {
    conDisplay();
    String sql = "SELECT s.nome, c.titolo, e.voto FROM studenti s, esami e, corsi c "
        + "WHERE s.matricola = e.matricola AND e.cid = c.cid AND c.crediti = 9;";
    List<String> attese = Arrays.asList("Anna,Basi di dati,30", "Bruno,Basi di dati,28",
        "Carla,Fisica generale,25", "Dario,Basi di dati,18", "Franco,Fisica generale,30",
        "Giulia,Basi di dati,NULL");
    for (int i = 0; i < 3; i++) {
      strategia(i);
      String out = esegui(sql);
      assertTrue(out, out.contains(TITOLI[i]));
      // The plan runs from the strategy heading to the first underscore line; the heading must
      // come before that line or substring throws.
      String piano = out.substring(out.indexOf(TITOLI[i]), out.indexOf("____________________\n"));
      assertEquals(piano, 3, conta(piano, "Scan(") + conta(piano, "IndexFilter(") + conta(piano, "IndexOnlyFilter("));
      assertEquals(piano, 2, conta(piano, "Loop(") + conta(piano, "MergeJoin("));
      assertTrue(piano, piano.contains("c.crediti = 9") && piano.contains("Project("));
      assertEquals(attese, ordinate(righe(out).get(0)));
    }
  }

  /**
   * With uniform cost search and no index nested loop, turning off page nested loop and then
   * sort-merge forces a different join each time. Each forced plan must cost strictly more than
   * the one before, and all three must return the same 15 rows.
   */
  @Test
  public void theCheaperJoinWinsAndASwitchedOffOperatorLeavesThePlan() throws Exception {
    conDisplay();
    strategia(0);
    OptimizerOptions.IndexNestedLoopAvailable = false;
    String sql = "SELECT s.nome, e.voto FROM studenti s, esami e WHERE s.matricola = e.matricola;";
    String tutti = esegui(sql);
    OptimizerOptions.PageNestedLoopAvailable = false;
    String senzaPNL = esegui(sql);
    OptimizerOptions.SortMergeAvailable = false;
    String soloNL = esegui(sql);
    assertTrue(tutti, tutti.contains("PageNestedLoop("));
    assertTrue(senzaPNL, senzaPNL.contains("MergeJoin(") && !senzaPNL.contains("PageNestedLoop("));
    assertTrue(soloNL, soloNL.contains("NestedLoop(") && !soloNL.contains("MergeJoin(")
        && !soloNL.contains("PageNestedLoop("));
    assertTrue(costo(tutti) < costo(senzaPNL));
    assertTrue(costo(senzaPNL) < costo(soloNL));
    List<String> righe = ordinate(righe(tutti).get(0));
    assertEquals(15, righe.size());
    assertEquals(righe, ordinate(righe(senzaPNL).get(0)));
    assertEquals(righe, ordinate(righe(soloNL).get(0)));

    OptimizerOptions.PageNestedLoopAvailable = true;
    OptimizerOptions.SortMergeAvailable = true;
    // With sort scan and page nested loop off, the plan may neither sort its input nor use a merge
    // join.
    OptimizerOptions.SortScanAvailable = false;
    OptimizerOptions.PageNestedLoopAvailable = false;
    String senzaSortScan = esegui(sql);
    assertFalse(senzaSortScan, senzaSortScan.contains("SortScan(") || senzaSortScan.contains("MergeJoin("));
  }

  /**
   * Only right-deep trees are allowed. i runs over the three strategies twice, with sort scan on
   * for i from 0 to 2 and off from 3 to 5, and every run must give the same four rows. This test
   * runs headless too, since it never calls conDisplay.
   */
  @Test
  public void rightDeepTreesAloneGiveAPlanUnderEachStrategyWithAndWithoutSortScan() throws Exception {
    OptimizerOptions.leftDeep = false;
    OptimizerOptions.rightDeep = true;
    String sql = "SELECT s.nome FROM studenti s, esami e, corsi c, docenti d WHERE s.matricola = e.matricola "
        + "AND e.cid = c.cid AND c.did = d.did AND e.voto = 30;";
    for (int i = 0; i < 6; i++) {
      strategia(i % 3);
      OptimizerOptions.SortScanAvailable = i < 3;
      assertEquals(TITOLI[i % 3], Arrays.asList("Anna", "Bruno", "Carla", "Franco"), ordinate(righe(esegui(sql)).get(0)));
    }
  }

  /**
   * With query transformation off, DISTINCT and ORDER BY on an alias must come from a single sort
   * keyed on the alias, and NULL comes last in the descending result.
   */
  @Test
  public void distinctWithoutTransformationSortsAnAliasedColumnByItsAlias() throws Exception {
    conDisplay();
    OptimizerOptions.QueryTransformation = false;
    // The finally block restores the switch even when an assertion fails.
    try {
      String out = esegui("SELECT DISTINCT citta AS c FROM studenti ORDER BY c DESC;");
      assertEquals(out, 1, conta(out, "Sort("));
      assertTrue(out, out.contains("{c desc}"));
      assertEquals(Arrays.asList("Roma", "Pisa", "Milano", "Firenze", "NULL"), righe(out).get(0));
    } finally {
      OptimizerOptions.QueryTransformation = true;
    }
  }

  /** Each SELECT form, its rows (in order when it has ORDER BY). */
  private static final String[][] FORME = {
    { "SELECT nome FROM studenti WHERE citta = 'Pisa' AND anno > 1;", "Carla" },
    { "SELECT d.nome, c.titolo FROM docenti d, corsi c WHERE d.did = c.did AND c.crediti < 9;",
      "Rossi,Reti|Verdi,Algoritmi" },
    { "SELECT s.nome, c.titolo, d.nome FROM studenti s, esami e, corsi c, docenti d WHERE "
      + "s.matricola = e.matricola AND e.cid = c.cid AND c.did = d.did AND d.dipartimento = 'Fisica';",
      "Carla,Fisica generale,Neri|Franco,Fisica generale,Neri" },
    { "SELECT s.citta, COUNT(*), MAX(e.voto) FROM studenti s, esami e WHERE s.matricola = e.matricola "
      + "GROUP BY s.citta HAVING COUNT(*) >= 3;", "Pisa,6,30|Roma,4,30" },
    { "SELECT COUNT(*), MIN(voto) FROM esami;", "15,18" },
    { "SELECT DISTINCT citta FROM studenti;", "Firenze|Milano|NULL|Pisa|Roma" },
    { "SELECT nome, anno FROM studenti WHERE anno < 3 ORDER BY anno DESC, nome;",
      "Bruno,2|Elena,2|Luca,2|Anna,1|Dario,1|Giulia,1" },
    { "SELECT v.matricola FROM bravi v, studenti s WHERE v.matricola = s.matricola AND s.citta = 'Roma';",
      "102|102|106|106" },
    { "SELECT nome FROM studenti WHERE matricola NOT IN (SELECT matricola FROM esami) "
      + "OR anno = (SELECT MAX(anno) FROM studenti);", "Carla|Franco" },
    { "SELECT * FROM esami, corsi WHERE esami.cid = corsi.cid AND corsi.cid = 40;",
      "103,40,25,false,40,Fisica generale,9,4|106,40,30,true,40,Fisica generale,9,4" },
  };

  /**
   * The view is created once, in Execute mode, and used by the eighth form. Each form under each
   * strategy must give its rows, compared in order when the query has ORDER BY and after sorting
   * otherwise, which is why the other expected rows in FORME are written already sorted.
   */
  @Test
  public void everySelectFormGivesItsRowsUnderEachStrategy() throws Exception {
    BDConnect.execMode = "Execute";
    esegui("CREATE VIEW bravi AS SELECT matricola, voto FROM esami WHERE voto >= 28;");
    for (int i = 0; i < 3; i++) {
      strategia(i);
      for (int f = 0; f < FORME.length; f++) {
        // Expected rows are stored joined by '|', one entry per row.
        List<String> attese = Arrays.asList(FORME[f][1].split("\\|"));
        List<String> avute = righe(esegui(FORME[f][0])).get(0);
        if (FORME[f][0].contains("ORDER BY")) assertEquals(FORME[f][0], attese, avute);
        else assertEquals(TITOLI[i] + " " + FORME[f][0], attese, ordinate(avute));
      }
    }
  }

  /**
   * Titles of the plan windows still open, sorted so the comparison does not depend on the order
   * in which the windows were created; isDisplayable leaves out disposed windows.
   */
  private static List<String> finestre() {
    List<String> titoli = new ArrayList<String>();
    for (Window w : Window.getWindows())
      if (w instanceof LTreeWindow && w.isDisplayable()) titoli.add(((LTreeWindow) w).getTitle());
    Collections.sort(titoli);
    return titoli;
  }

  /**
   * A statement that reads a view and has a subselect opens three windows: the main plan, one
   * tagged for the view and one for the subselect. Without QueryToWindow the output holds no
   * strategy heading. After ripristina closes those windows, Execute mode must open none, even for
   * two statements and a set operator.
   */
  @Test
  public void oneTreeWindowPerStatementTaggedForViewsAndSubselectsNoneWhenExecuting() throws Exception {
    org.junit.Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    esegui("CREATE VIEW bravi AS SELECT matricola, voto FROM esami WHERE voto >= 28;");
    String out = esegui("SELECT s.nome FROM studenti s, bravi b WHERE s.matricola = b.matricola "
        + "AND b.voto > (SELECT MIN(voto) FROM esami);");
    assertFalse(out, out.contains("SEARCH"));
    assertEquals(Arrays.asList("Access Plan", "Access Plan - Subselect", "Access Plan - View"), finestre());
    ripristina();
    BDConnect.execMode = "Execute";
    esegui("SELECT nome FROM studenti; SELECT cid FROM corsi EXCEPT SELECT cid FROM esami;");
    assertEquals(Collections.emptyList(), finestre());
  }

  /** The operator names in the tree of each open plan window, which is then closed. */
  private static List<String> nodi() {
    List<String> nomi = new ArrayList<String>();
    for (Window w : Window.getWindows())
      if (w instanceof LTreeWindow && w.isDisplayable()) {
        JTree albero = albero(w);
        // getRowCount counts only the rows shown, so nodes under a collapsed node are not listed.
        for (int i = 0; i < albero.getRowCount(); i++) nomi.add(albero.getPathForRow(i).getLastPathComponent().toString());
        // Disposing the window means the next call lists only plans of later statements.
        w.dispose();
      }
    return nomi;
  }

  /**
   * Searches nested containers depth first and returns the first JTree found, or null when there
   * is none.
   */
  private static JTree albero(Container c) {
    for (Component k : c.getComponents()) {
      JTree t = k instanceof JTree ? (JTree) k : k instanceof Container ? albero((Container) k) : null;
      if (t != null) return t;
    }
    return null;
  }

  /**
   * Under each strategy: with the switch on, the plan text names the operator and its index and the
   * plan window names the operator; with it off neither does and the plan has what replaces it
   * (senza). The rows are the same.
   */
  private void interruttore(Consumer<Boolean> flag, String sql, String operatore, String indice, String senza,
      String attese) throws Exception {
    conDisplay();
    for (int i = 0; i < 3; i++) {
      strategia(i);
      // acceso counts down, so each strategy runs first with the operator on and then off, and the
      // switch is left off at the end.
      for (int acceso = 1; acceso >= 0; acceso--) {
        flag.accept(acceso == 1);
        String out = esegui(sql);
        String piano = out.substring(out.indexOf(TITOLI[i]), out.indexOf("____________________\n"));
        assertEquals(piano, acceso == 1, piano.contains(operatore + "(") && piano.contains(indice));
        assertEquals(piano, acceso == 0, piano.contains(senza));
        // nodi also closes this run's windows, so the next run checks only its own plan.
        assertEquals(piano, acceso == 1, nodi().contains(operatore));
        List<String> avute = righe(out).get(0);
        assertEquals(piano, Arrays.asList(attese.split("\\|")), sql.contains("ORDER BY") ? avute : ordinate(avute));
      }
    }
  }

  @Test
  public void indexFilterReadsTheRecordsOfAKeyValue() throws Exception {
    interruttore(b -> OptimizerOptions.IndexFilterAvailable = b, "SELECT nome FROM docenti WHERE did = 3;",
        "IndexFilter", "pk_docenti", "TableScan(", "Verdi");
  }

  @Test
  public void indexFilterScanReadsARangeOfTheKey() throws Exception {
    interruttore(b -> OptimizerOptions.IndexFilterScanAvailable = b,
        "SELECT matricola, nome FROM studenti WHERE matricola > 105;", "IndexFilterScan", "pk_studenti",
        "TableScan(", "106,Franco|107,Giulia|108,Luca");
  }

  @Test
  public void indexOnlyFilterWhenTheQueryNeedsNoOtherColumn() throws Exception {
    interruttore(b -> OptimizerOptions.IndexOnlyFilterAvailable = b,
        "SELECT matricola FROM studenti WHERE matricola > 105;", "IndexOnlyFilter", "pk_studenti",
        "IndexFilterScan(", "106|107|108");
  }

  /**
   * With index scan off, ORDER BY needs a Sort to produce key order.
   */
  @Test
  public void indexScanGivesTheKeyOrderWithoutASort() throws Exception {
    interruttore(b -> OptimizerOptions.IndexScanAvailable = b, "SELECT matricola, nome FROM studenti ORDER BY matricola;",
        "IndexScan", "pk_studenti", "Sort(",
        "101,Anna|102,Bruno|103,Carla|104,Dario|105,Elena|106,Franco|107,Giulia|108,Luca");
  }

  @Test
  public void indexNestedLoopLooksTheInnerTableUpOnceAnOuterRecord() throws Exception {
    // The replacement is matched as " NestedLoop(" with a leading space, so it matches neither
    // IndexNestedLoop( nor PageNestedLoop(.
    interruttore(b -> OptimizerOptions.IndexNestedLoopAvailable = b,
        "SELECT s.nome, e.cid FROM esami e, studenti s WHERE e.matricola = s.matricola AND e.matricola < 103;",
        "IndexNestedLoop", "pk_studenti", " NestedLoop(", "Anna,10|Anna,20|Anna,30|Bruno,10|Bruno,50");
  }

  /**
   * An index read applies the table's other conditions too, also as the inner of an index nested
   * loop; a join on an expression is no index lookup.
   */
  @Test
  public void indexReadsKeepTheOtherConditionsAndLookUpOnlyColumnEqualities() throws Exception {
    conDisplay();
    // With page nested loop and sort-merge off, only nested loop joins remain, so each plan shows
    // whether the join looks up an index.
    OptimizerOptions.PageNestedLoopAvailable = false;
    OptimizerOptions.SortMergeAvailable = false;
    String[][] casi = {
      { "SELECT nome FROM docenti WHERE did >= 2 AND dipartimento = 'Informatica';", "IndexFilterScan(", "Verdi" },
      { "SELECT s.nome, e.voto FROM esami e, studenti s WHERE e.matricola = s.matricola AND s.citta = 'Pisa' "
        + "AND e.voto > 24;", "IndexNestedLoop(", "Anna,27|Anna,30|Carla,25|Carla,30" },
      { "SELECT a.nome, b.nome FROM studenti a, studenti b WHERE a.anno + 100 = b.matricola;", " NestedLoop(",
        "Anna,Anna|Bruno,Bruno|Carla,Carla|Dario,Anna|Elena,Bruno|Franco,Carla|Giulia,Anna|Luca,Bruno" },
    };
    // The third case joins on the expression a.anno + 100, so it must use a plain NestedLoop and
    // no index lookup.
    for (int c = 0; c < casi.length; c++) {
      String out = esegui(casi[c][0]);
      assertTrue(out, out.contains(casi[c][1]));
      assertEquals(out, Arrays.asList(casi[c][2].split("\\|")), ordinate(righe(out).get(0)));
    }
  }

  /** A projection keeps its input's order only up to the first order key that it leaves out. */
  @Test
  public void theProjectionsOrderStopsAtTheFirstKeyItLeavesOut() throws Exception {
    conDisplay();
    // Grouping on anno, citta, nome orders the rows by all three keys; the projection drops citta,
    // so only anno asc remains as its order, while rows within a year keep the grouping order.
    String out = esegui("SELECT anno, nome FROM studenti GROUP BY anno, citta, nome;");
    assertEquals(Arrays.asList("1,Dario", "1,Giulia", "1,Anna", "2,Luca", "2,Elena", "2,Bruno", "3,Carla", "3,Franco"),
        righe(out).get(0));
    // The user object of the root node describes the top operator of the plan; if several windows
    // are open, the last one read is kept.
    String info = "";
    for (Window w : Window.getWindows())
      if (w instanceof LTreeWindow && w.isDisplayable())
        info = ((LTree) ((DefaultMutableTreeNode) albero(w).getModel().getRoot()).getUserObject()).info;
    assertTrue(info, info.startsWith("Operator    : Project") && info.contains("Order       : anno asc\n"));
  }

  /**
   * Right-deep plans reset a join as the inner operand of a nested loop: an index nested loop applies
   * the outer join condition, and a page nested loop over a table with no records gives no rows.
   */
  @Test
  public void aJoinResetAsTheInnerOperandOfANestedLoop() throws Exception {
    conDisplay();
    OptimizerOptions.leftDeep = false;
    OptimizerOptions.rightDeep = true;
    OptimizerOptions.SortMergeAvailable = false;
    OptimizerOptions.PageNestedLoopAvailable = false;
    strategia(0);
    String sql = "SELECT c.titolo, s.nome FROM corsi c, esami e, studenti s WHERE c.cid = e.cid AND e.matricola = s.matricola";
    // The extra filter on crediti must still hold when the join is the inner operand of the index
    // nested loop.
    String out = esegui(sql + " AND c.crediti = 12;");
    assertTrue(out, out.contains("IndexNestedLoop("));
    assertEquals(Arrays.asList("Analisi,Anna", "Analisi,Carla", "Analisi,Franco"), ordinate(righe(out).get(0)));
    OptimizerOptions.IndexNestedLoopAvailable = false;
    OptimizerOptions.PageNestedLoopAvailable = true;
    // Emptying esami in this test's copy leaves the inner join without records, so the page nested
    // loop must give an empty table.
    esegui("DELETE FROM esami;");
    out = esegui(sql + ";");
    assertTrue(out, out.contains("PageNestedLoop("));
    assertEquals(Collections.emptyList(), righe(out).get(0));
  }
}
