/*
 * Runs SQL scripts through Main.go on a copy of the sample database, connected as "univ" with
 * execMode "Execute" and K.server true, so confirmation dialogs answer yes. run returns the
 * printed output and keeps the error stream's text in err. rows reads the first printed table back
 * as comma-joined rows, sorted where the query fixes no order. Tests compare those rows and the
 * exact error lines, and after each test the static transaction state is reset to "no transaction,
 * id -1".
 */
package InterpreteSQL;

import static org.junit.Assert.*;

import GestConc.TransId;

import GestoreHeapFile.GenericHeapFile;

import Utility.K;

import catalog.BDConnect;
import catalog.GC_SYSDB;
import catalog.GC_SYSTABLE;
import catalog.SampleDatabase;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sqlUtility.KSQL;

import windows.MyPrintWriter;
import windows.StrInStream;

/** Every statement form run through Main.go on a copy of the sample database. */
public class MainTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** What the last script wrote on the error stream. */
  private String err;

  @Before
  public void connettiCopia() throws Exception {
    SampleDatabase.copyInto(tmp);
    // UserDialog.confirm returns true without showing a dialog when K.server is set.
    K.server = true;
    BDConnect.execMode = "Execute";
    BDConnect.connect("univ", tmp.getRoot().getPath());
  }

  @After
  public void chiudiTransazione() {
    // KSQL holds the transaction state statically, so a test that opens one would otherwise leave
    // it open for the next.
    KSQL.activeTrans = false;
    KSQL.transId = new TransId("-1");
  }

  /**
   * Each call replaces err, so checks see only the last script's errors.
   */
  private String run(String sql) throws Exception {
    ByteArrayOutputStream e = new ByteArrayOutputStream();
    MyPrintWriter out = new MyPrintWriter();
    Main.go(new StrInStream(sql), new PrintStream(e, true), false, null, out);
    err = e.toString();
    return out.getString();
  }

  /** The rows of the first table printed by the script, cells joined by ",". */
  private List<String> rows(String sql) throws Exception {
    // A printed table is a blank line, the header, a line of dashes with "-+-", the rows, another
    // such line and the record count; the rows between the first two separators are kept, and
    // empty cells are dropped. For example, "Neri | Fisica generale | " becomes "Neri,Fisica
    // generale".
    String[] righe = run(sql).split("\n");
    Vector<String> v = new Vector<String>();
    int separatori = 0;
    for (int i = 0; i < righe.length && separatori < 2; i++) {
      if (righe[i].startsWith("-") && righe[i].contains("+")) separatori++;
      else if (separatori == 1) {
        String[] celle = righe[i].split("\\|");
        String r = "";
        for (int j = 0; j < celle.length; j++)
          if (celle[j].trim().length() > 0) r += (r.length() > 0 ? "," : "") + celle[j].trim();
        v.addElement(r);
      }
    }
    return v;
  }

  private List<String> sorted(List<String> l) {
    // Sorts in place and returns the same list.
    Collections.sort(l);
    return l;
  }

  @Test
  public void selectFromManyTablesWithWhere() throws Exception {
    assertEquals(Arrays.asList("Neri,Fisica generale", "Rossi,Basi di dati"),
        sorted(rows("SELECT d.nome, c.titolo FROM docenti d, corsi c WHERE d.did = c.did AND c.crediti = 9;")));
    assertEquals("", err);
  }

  @Test
  public void selectDistinct() throws Exception {
    assertEquals(Arrays.asList("Milano", "NULL", "Pisa", "Roma"), sorted(rows("SELECT DISTINCT citta FROM studenti WHERE anno > 1")));
  }

  @Test
  public void groupByWithHavingAndHavingAlone() throws Exception {
    assertEquals(Arrays.asList("NULL,2", "Pisa,2", "Roma,2"),
        sorted(rows("SELECT citta, COUNT(*) AS n FROM studenti GROUP BY citta HAVING COUNT(*) > 1;")));
    // With HAVING and no GROUP BY the whole table is one group: 15 > 10 keeps it, and 15 > 20
    // gives no rows.
    assertEquals(Arrays.asList("15"), rows("SELECT COUNT(*) FROM esami HAVING COUNT(*) > 10;"));
    assertEquals(Arrays.asList(), rows("SELECT COUNT(*) FROM esami HAVING COUNT(*) > 20;"));
    // grouped on the key: the groups have one row each, GROUP BY and HAVING are rewritten away (kept for COUNT(titolo))
    assertEquals(Arrays.asList("20,1,6", "50,1,6", "60,1,6"),
        sorted(rows("SELECT cid, COUNT(*) AS n, SUM(crediti) AS s FROM corsi GROUP BY cid HAVING MIN(crediti) <= 6;")));
    assertEquals(Arrays.asList("20", "50", "60"), sorted(rows("SELECT cid FROM corsi GROUP BY cid HAVING COUNT(titolo) = 1 AND MAX(crediti) = 6;")));
  }

  @Test
  public void groupingRewritesKeepNullCountsDisjunctionsAndColumnOrder() throws Exception {
    // grouped on the key: a count of a NULL column is 0, and an OR or AND with a compound side keeps the HAVING
    assertTrue(rows("SELECT cid, COUNT(did) AS n FROM corsi GROUP BY cid;").contains("60,0"));
    List<String> attese = Arrays.asList("20", "30", "50", "60");
    assertEquals(attese, sorted(rows("SELECT cid FROM corsi GROUP BY cid HAVING MAX(crediti) = 12 OR MIN(crediti) < 7 OR COUNT(*) = 0;")));
    assertEquals(attese, sorted(rows("SELECT cid FROM corsi GROUP BY cid HAVING (MAX(crediti) = 12 OR MIN(crediti) < 7) AND COUNT(*) = 1;")));
    // a single group (the grouping column bound to a constant): the columns stay in SELECT order
    assertEquals(Arrays.asList("6,Pisa"), rows("SELECT COUNT(*) AS n, s.citta FROM studenti s, esami e "
        + "WHERE s.matricola = e.matricola AND s.citta = 'Pisa' GROUP BY s.citta;"));
    assertEquals("", err);
  }

  @Test
  public void orderByDescendingThenAscending() throws Exception {
    // Year descending first, then name ascending within each year.
    assertEquals(Arrays.asList("Carla,3", "Franco,3", "Bruno,2", "Elena,2", "Luca,2"),
        rows("SELECT nome, anno FROM studenti WHERE anno > 1 ORDER BY anno DESC, nome;"));
    assertEquals(Arrays.asList("NULL,2", "Pisa,2", "Roma,2", "Firenze,1", "Milano,1"),
        rows("SELECT citta, COUNT(*) AS quanti FROM studenti GROUP BY citta ORDER BY quanti DESC, citta;"));
  }

  @Test
  public void setOperatorsAssociateToTheLeft() throws Exception {
    // (Pisa UNION Roma) EXCEPT voto 30 is empty; Pisa UNION (Roma EXCEPT voto 30) would give 101, 103
    assertEquals(Arrays.asList(), rows("SELECT matricola FROM studenti WHERE citta = 'Pisa' UNION SELECT matricola FROM studenti "
        + "WHERE citta = 'Roma' EXCEPT SELECT matricola FROM esami WHERE voto = 30;"));
    assertEquals(Arrays.asList("101"), rows("SELECT matricola FROM esami WHERE cid = 10 INTERSECT SELECT matricola FROM esami WHERE cid = 30"));
    // UNION ALL keeps duplicates, so the count is the sum of both sides.
    assertEquals(7, rows("SELECT matricola FROM esami WHERE cid = 10 UNION ALL SELECT matricola FROM esami WHERE cid = 20").size());
  }

  @Test
  public void selectWithoutFrom() throws Exception {
    assertEquals(Arrays.asList("3,a"), rows("SELECT 1 + 2, 'a' AS s;"));
  }

  @Test
  public void subqueriesInWhereAndHaving() throws Exception {
    // the students who took every course of teacher 1 (10 and 50), as the logical plan editor writes a division
    assertEquals(Arrays.asList("102"), rows("SELECT matricola FROM esami WHERE cid IN (SELECT cid FROM corsi WHERE did = 1) "
        + "GROUP BY matricola HAVING COUNT(*) = (SELECT COUNT(*) FROM corsi WHERE did = 1);"));
    // a sub-query runs once, before any outer row exists, so it cannot name a column of the outer query
    assertEquals(Arrays.asList(), rows("SELECT s.nome FROM studenti s WHERE 28 <= (SELECT MAX(e.voto) FROM esami e WHERE e.matricola = s.matricola);"));
    assertEquals("Semantic error: The identifier s.matricola is not defined\n", err);
  }

  @Test
  public void insertValuesOpensATransactionThatCreateViewCommits() throws Exception {
    // Starts outside any transaction so the first INSERT must open one with a new id other than
    // "-1".
    KSQL.activeTrans = false;
    run("INSERT INTO docenti VALUES (6, 'Blu', 'Chimica'); INSERT INTO docenti (did, dipartimento, nome) VALUES (7, 'Fisica', 'Rosa');");
    assertTrue(KSQL.activeTrans);
    TransId t = KSQL.transId;
    assertFalse(t.toString().equals("-1"));
    assertEquals(Arrays.asList("Blu,Chimica", "Rosa,Fisica"), rows("SELECT nome, dipartimento FROM docenti WHERE did > 5"));
    // GenericHeapFile.scritti maps a transaction to the files it has written; the inserts recorded
    // docenti.dat under t.
    assertTrue(GenericHeapFile.scritti.get(t).contains(new File(tmp.getRoot(), "univ/docenti.dat")));
    // a sort writes and drops its temporary files, first in the transaction, then outside any transaction ("-1")
    String ordina = "SELECT nome FROM studenti ORDER BY nome;";
    // The first sort runs inside t and the second after CREATE VIEW has ended t; neither leaves an
    // entry behind.
    run(ordina + "CREATE VIEW chimici AS SELECT nome FROM docenti WHERE dipartimento = 'Chimica';" + ordina);
    assertEquals("", err);
    assertFalse(GenericHeapFile.scritti.containsKey(t));
    assertFalse(GenericHeapFile.scritti.containsKey(new TransId("-1")));
  }

  @Test
  public void insertWithAColumnThatIsNotInTheTableIsRefused() throws Exception {
    run("INSERT INTO docenti (did, nomi, dipartimento) VALUES (8, 'Rosa', 'Fisica');");
    assertEquals("Semantic error: The attribute nomi does not exist in the table docenti\n", err);
    // The count of 5 shows that nothing was inserted.
    assertEquals(Arrays.asList("5"), rows("SELECT COUNT(*) FROM docenti"));
  }

  @Test
  public void insertSelect() throws Exception {
    // Columns are matched by list order: matricola to did, nome to nome, citta to dipartimento.
    run("INSERT INTO docenti (did, nome, dipartimento) SELECT matricola, nome, citta FROM studenti WHERE anno = 3;");
    assertEquals("", err);
    assertEquals(Arrays.asList("103,Carla", "106,Franco"), sorted(rows("SELECT did, nome FROM docenti WHERE did > 100")));
  }

  @Test
  public void deleteAsksTheUserFirst() throws Exception {
    // Needs a display: the test is skipped when headless, and K.server is cleared so a real
    // confirmation dialog appears.
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    K.server = false;
    try {
      // The clicking thread starts before run, because run blocks until the dialog is answered;
      // "No" leaves 15 rows, and "Yes" deletes 4, leaving 11.
      rispondi("No");
      run("DELETE FROM esami WHERE voto < 25;");
      assertEquals(Arrays.asList("15"), rows("SELECT COUNT(*) FROM esami"));
      rispondi("Yes");
      assertTrue(run("DELETE FROM esami WHERE voto < 25;").contains("4 records have been deleted"));
      assertEquals(Arrays.asList("11"), rows("SELECT COUNT(*) FROM esami"));
    } finally {
      K.server = true;
    }
  }

  /** Presses the button of the next confirmation dialog that shows up. */
  private void rispondi(final String bottone) {
    // Polls up to 200 times, 50 ms apart, for a showing window that holds a button with the exact
    // text, then clicks it on the event thread; it is a daemon thread, so one that finds nothing
    // does not keep the JVM running.
    Thread t = new Thread() {
      public void run() {
        for (int i = 0; i < 200; i++) {
          Window[] w = Window.getWindows();
          for (int j = 0; j < w.length; j++) {
            final AbstractButton b = w[j].isShowing() ? cerca(w[j], bottone) : null;
            if (b != null) {
              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  b.doClick();
                }
              });
              return;
            }
          }
          try {
            Thread.sleep(50);
          } catch (InterruptedException e) {
            return;
          }
        }
      }
    };
    t.setDaemon(true);
    t.start();
  }

  /**
   * Searches depth-first through nested containers and returns the first matching button, or null.
   */
  private static AbstractButton cerca(Container c, String testo) {
    Component[] figli = c.getComponents();
    for (int i = 0; i < figli.length; i++) {
      if (figli[i] instanceof AbstractButton && testo.equals(((AbstractButton) figli[i]).getText())) return (AbstractButton) figli[i];
      if (figli[i] instanceof Container) {
        AbstractButton b = cerca((Container) figli[i], testo);
        if (b != null) return b;
      }
    }
    return null;
  }

  @Test
  public void updateAndDuplicatePrimaryKeyRefused() throws Exception {
    // Both Pisa students move up one year: Anna from 1 to 2 and Carla from 3 to 4.
    assertTrue(run("UPDATE studenti SET anno = anno + 1 WHERE citta = 'Pisa';").contains("2 records have been updated"));
    assertEquals(Arrays.asList("Anna,2", "Carla,4"), sorted(rows("SELECT nome, anno FROM studenti WHERE citta = 'Pisa'")));
    // 102 already exists, so the update is refused and student 101 keeps its key.
    run("UPDATE studenti SET matricola = 102 WHERE matricola = 101;");
    assertTrue(err, err.contains("primary key"));
    assertEquals(Arrays.asList("Anna"), rows("SELECT nome FROM studenti WHERE matricola = 101"));
  }

  @Test
  public void createViewThenQueryIt() throws Exception {
    KSQL.activeTrans = false;
    // The column list renames the view's columns to m and v, and creating it opens no transaction.
    assertTrue(run("CREATE VIEW bravi (m, v) AS SELECT matricola, voto FROM esami WHERE voto >= 28;").contains("The view bravi has been created"));
    assertFalse(KSQL.activeTrans);
    assertEquals(Arrays.asList("Bruno"), rows("SELECT s.nome FROM studenti s, bravi b WHERE s.matricola = b.m AND b.v = 28"));
  }

  @Test
  public void insertUpdateAndDeleteOnAViewAreRefused() throws Exception {
    run("CREATE VIEW romani AS SELECT matricola, nome, anno FROM studenti WHERE citta = 'Roma';");
    run("INSERT INTO romani VALUES (200, 'Pippo', 1); INSERT INTO romani SELECT matricola, nome, anno FROM studenti;\n"
        + "UPDATE romani SET anno = 1; DELETE FROM romani;");
    String rifiuto = "Semantic error: The table romani does not exist in the current database\n";
    // A view is not accepted as a target table: each of the four statements reports the same
    // error, and no data file is created.
    assertEquals(rifiuto + rifiuto + rifiuto + rifiuto, err);
    assertFalse(new File(tmp.getRoot(), "univ/romani.dat").exists());
  }

  @Test
  public void connectToADatabaseOfTheCatalog() throws Exception {
    try {
      run("connect nessuno;");
      assertEquals("Semantic error: The database nessuno does not exist\n", err);
      // The failed connect leaves the copy's path in place; the successful one switches to the
      // path the catalog holds for univ, and finally reconnects to the copy.
      assertEquals(tmp.getRoot().getPath(), BDConnect.dbPath());
      assertEquals(Arrays.asList("5"), rows("connect univ; SELECT COUNT(*) FROM docenti;"));
      assertEquals(GC_SYSDB.getDBPath("univ"), BDConnect.dbPath());
    } finally {
      BDConnect.connect("univ", tmp.getRoot().getPath());
    }
  }

  @Test
  public void withCreatesTemporaryViewsAndDropsThem() throws Exception {
    String sql = "WITH LTV1 AS\n(\nSELECT          e.matricola AS matricola, e.voto AS v\nFROM            esami e\n"
        + "WHERE           e.voto > 25)\n, LTV2 AS\n(\nSELECT          LTV1.matricola AS m, COUNT(*) AS n\n"
        + "FROM            LTV1\nGROUP BY        LTV1.matricola)\nSELECT          s.nome, LTV2.n\n"
        + "FROM            studenti s, LTV2\nWHERE           s.matricola = LTV2.m\nORDER BY         LTV2.n DESC;";
    List<String> r = rows(sql);
    // ORDER BY covers only n DESC, so the first three rows have n = 2 and the last two n = 1, and
    // each slice is sorted before comparing.
    assertEquals(Arrays.asList("Carla,1", "Elena,1"), sorted(r.subList(3, 5)));
    assertEquals(Arrays.asList("Anna,2", "Bruno,2", "Franco,2"), sorted(r.subList(0, 3)));
    // The temporary views are no longer in the catalog after the statement.
    assertFalse(GC_SYSTABLE.isIn("LTV1"));
    assertFalse(GC_SYSTABLE.isIn("LTV2"));
  }

  @Test
  public void errorsAreReportedAndTheScriptGoesOn() throws Exception {
    String out = run("SELECT * FROM nessuna; SELECT voto FROM studenti; SELECT nome FROM studenti WHERE anno = 'x';\n"
        + "SELECT FROM; SELECT 1 UNION SELECT 2; SELECT nome FROM studenti EXCEPT SELECT 'x'; SELECT COUNT(*) FROM corsi;");
    assertEquals("Semantic error: the table nessuna does not exist in the current database\n"
        + "Semantic error: The identifier voto is not defined\n"
        + "Type error in anno = 'x': expected integer, found varchar\n"
        + "Syntax error at line 2: expression expected, found FROM\n"
        + "Syntax error at line 2: FROM expected, found UNION\n"
        + "Syntax error at line 2: FROM expected, found ;\n", err);
    // The last statement's table is still printed, with the value 6.
    assertTrue(out.contains("6 "));
  }
}
