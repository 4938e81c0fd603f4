/*
 * Drives the main window through its menu items, the way a user does: connecting, running SQL in
 * query tabs, switching options and watching the transaction indicator. Each test starts from a
 * new window with no database connected. Teardown clears the static transaction state and the
 * connection and disposes every window, so no test sees what an earlier one left behind. Only the
 * transaction test writes, and it connects to a temporary copy.
 */
package windows;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;

import javax.swing.JMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import GestConc.TransId;
import Utility.K;
import catalog.BDConnect;
import catalog.SampleDatabase;
import sqlUtility.KSQL;
import sqlUtility.Misc;

/** The main window on the sample database (writes only on a copy): connect, run, tabs, options, transaction. */
public class GUIJRSTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private GUIJRS w;

  @Before
  public void open() {
    // The connection is dropped before the window is built, so the window starts with no database.
    K.server = false;
    BDConnect.disconnect();
    w = new GUIJRS();
  }

  @After
  public void close() {
    // The transaction flag, transaction id and connection are static, so they must be reset here
    // or they would carry over to the next test.
    KSQL.activeTrans = false;
    KSQL.transId = new TransId("-1");
    BDConnect.disconnect();
    for (Window f : Window.getWindows()) f.dispose();
  }

  /**
   * Finds the menu and then the item by their visible text and clicks the item. Null entries in a
   * menu are skipped, and the test fails if no item matches.
   */
  private void click(String menu, String item) {
    for (int i = 0; i < w.getJMenuBar().getMenuCount(); i++) {
      JMenu m = w.getJMenuBar().getMenu(i);
      if (!m.getText().equals(menu)) continue;
      for (int j = 0; j < m.getItemCount(); j++)
        if (m.getItem(j) != null && m.getItem(j).getText().equals(item)) {
          m.getItem(j).doClick();
          return;
        }
    }
    fail("no menu item " + menu + " > " + item);
  }

  /**
   * Runs the SQL through the current tab's editor and the Run item, then returns that tab's result
   * text.
   */
  private String run(String sql) {
    w.currentTab().sql.setText(sql);
    click("Query", "Run");
    return w.currentTab().result.getText();
  }

  @Test
  public void connectsRunsAQueryAndKeepsOneConnectionPerTab() {
    assertTrue(run("connect univ;").contains("Current database is univ"));
    assertEquals("Current database is univ", GUIJRS.status.getText());
    String r = run("SELECT nome FROM studenti WHERE anno = 3;");
    assertTrue(r, r.contains("Carla") && r.contains("Franco") && r.contains("2 records"));
    assertFalse(r, r.contains("Anna"));

    // A new tab starts without a connection, so its status is blank and a query in it reports that
    // no database is open.
    click("File", "New query tab");
    assertEquals(" ", GUIJRS.status.getText());
    assertTrue(run("SELECT nome FROM studenti;").contains("no database is open"));

    // Selecting a tab restores that tab's own connection into the global BDConnect state, and
    // selecting the other tab clears it again.
    w.tabs.setSelectedIndex(0);
    assertEquals("Current database is univ", GUIJRS.status.getText());
    assertTrue(run("SELECT nome FROM studenti;").contains("8 records"));
    w.tabs.setSelectedIndex(1);
    assertNull(BDConnect.dbName());

    // Closing the second tab leaves the first one selected, with its connection restored.
    click("File", "Close query tab");
    assertEquals(1, w.tabs.getTabCount());
    assertEquals("univ", BDConnect.dbName());
    click("Database", "Disconnect");
    assertNull(BDConnect.dbName());
    assertEquals(" ", GUIJRS.status.getText());
  }

  @Test
  public void optionsReachThePlanTextBeforeEachRun() {
    run("connect univ;");
    // The options are read at each run, so changing the search option between runs changes which
    // search the plan text names.
    click("Options", "Show plan text");
    String q = "SELECT s.nome FROM studenti s, esami e WHERE s.matricola = e.matricola AND e.voto = 30;";
    click("Options", "IDP search");
    String idp = run(q);
    assertTrue(idp, idp.contains("IDP SEARCH"));
    click("Options", "Uniform cost search");
    String uc = run(q);
    assertTrue(uc, uc.contains("UNIFORM COST SEARCH") && !uc.contains("IDP"));
    // With Execute only, no plan text is printed but the result rows still are.
    click("Query", "Execute only (no plans)");
    String rows = run(q);
    assertFalse(rows, rows.contains("SEARCH"));
    assertTrue(rows, rows.contains("records"));
  }

  @Test
  public void transactionIndicatorShowsAWriteUntilTheCommitSignal() throws Exception {
    SampleDatabase.copyInto(tmp);
    // Connects to the temporary copy directly, not through a connect statement, so the INSERT
    // below does not touch the sample database.
    BDConnect.connect("univ", tmp.getRoot().getPath());
    run("SELECT nome FROM studenti;");
    assertEquals(" ", GUIJRS.transaction.getText());
    // A read leaves the indicator blank, while a write turns it on until signalOutOfTransaction
    // clears it.
    String r = run("INSERT INTO docenti VALUES (99, 'Prova', 'X');");
    assertTrue(r, r.contains("inserted"));
    assertEquals("Transaction open", GUIJRS.transaction.getText());
    Misc.signalOutOfTransaction();
    assertEquals(" ", GUIJRS.transaction.getText());
  }
}
