/*
 * Runs conditions that read the database on a fresh copy of the sample database: IN and scalar
 * subqueries executed by the interpreter in Execute mode, and the selectivity estimates of parsed
 * conditions. esegui returns the output followed by the error text, so error cases are checked by
 * searching that text. Execute mode is static, so ripristina clears it after each test.
 */
package phrase;

import static org.junit.Assert.*;

import InterpreteSQL.Main;

import Utility.K;

import catalog.BDConnect;
import catalog.SampleDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;

import lexer.Tokenizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import parser.ParseExpression;

import windows.MyPrintWriter;
import windows.StrInStream;

/** Condizioni che leggono il database: sottoselect (eseguite come le esegue l'interprete) e selettivita', su una copia del database di esempio. */
public class ConditionsOnDatabaseTest {

  /**
   * Each test gets its own folder and copy of the database.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Before
  public void connettiCopia() throws Exception {
    SampleDatabase.copyInto(tmp);
    K.server = true;
    BDConnect.connect("univ", tmp.getRoot().getPath());
    BDConnect.execMode = "Execute";
  }

  @After
  public void ripristina() {
    BDConnect.execMode = "";
  }

  /** Il risultato dell'istruzione seguito dai messaggi d'errore. */
  private static String esegui(String sql) throws Exception {
    MyPrintWriter out = new MyPrintWriter();
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    // Errors are appended after the output instead of failing the test, so tests can look for
    // their text; the error stream flushes on each println.
    Main.go(new StrInStream(sql), new PrintStream(err, true), false, null, out);
    return out.getString() + err;
  }

  @Test
  public void inAndScalarSubQueriesAreEvaluatedBeforeTheOuterQuery() throws Exception {
    String r = esegui("SELECT nome FROM studenti WHERE matricola IN (SELECT matricola FROM esami WHERE voto = 30) AND citta <> 'Pisa';");
    // The IN subquery and the city filter must both apply, as the record total line confirms.
    assertTrue(r, r.contains("Bruno") && r.contains("Franco") && !r.contains("Anna") && r.contains("2 records"));
    r = esegui("SELECT matricola FROM esami GROUP BY matricola HAVING COUNT(*) = (SELECT COUNT(*) FROM corsi WHERE did = 1);");
    assertTrue(r, r.contains("102") && r.contains("105") && r.contains("106") && r.contains("3 records"));
  }

  @Test
  public void aNullInTheSubQueryMakesNotInUnknown() throws Exception {
    // i voti di 105 sono 26 e NULL: voto IN (...) vale true solo per 26, NOT IN non e' mai true
    String r = esegui("SELECT cid FROM esami WHERE voto IN (SELECT voto FROM esami WHERE matricola = 105);");
    assertTrue(r, r.contains("1 record"));
    r = esegui("SELECT cid FROM esami WHERE voto NOT IN (SELECT voto FROM esami WHERE matricola = 105);");
    assertTrue(r, r.contains("0 records"));
  }

  @Test
  public void subQueryErrors() throws Exception {
    // IN needs matching column types, a scalar comparison needs one row, and IN needs one column.
    assertTrue(esegui("SELECT nome FROM studenti WHERE nome IN (SELECT matricola FROM esami);")
        .contains("Type error in nome IN (SELECT matricola FROM esami): expected varchar(20), found integer"));
    assertTrue(esegui("SELECT nome FROM studenti WHERE anno = (SELECT anno FROM studenti WHERE citta = 'Pisa');")
        .contains("returns more than one row"));
    assertTrue(esegui("SELECT nome FROM studenti WHERE anno IN (SELECT anno, nome FROM studenti);")
        .contains("must select one column"));
  }

  @Test
  public void equalitySelectivityComesFromTheIndexOfTheAttribute() throws Exception {
    // rif maps each attribute reference in a condition to its table.
    Hashtable rif = new Hashtable();
    rif.put("cid", "corsi");
    rif.put("e.cid", "esami");
    rif.put("anno", "studenti");
    assertEquals(1.0 / 6, sel("cid = 10", rif), 1e-9);
    assertEquals(0.1, sel("anno = 1", rif), 1e-9);
    // AND multiplies, so 1/6 for the equality times 1/3 for anno > 1 gives 1/18; <> is one minus
    // the equality, 1 - 1/6 = 5/6.
    assertEquals(1.0 / 6 / 3, sel("cid = e.cid AND anno > 1", rif), 1e-9);
    assertEquals(1 - 1.0 / 6, sel("cid <> 10", rif), 1e-9);
  }

  private static double sel(String c, Hashtable rif) throws Exception {
    // Parses the condition text, then asks the resulting expression for its selectivity under rif.
    return ParseExpression.parse(new Tokenizer(new ByteArrayInputStream(c.getBytes())), false, false, new MyPrintWriter()).selectivity(rif);
  }
}
