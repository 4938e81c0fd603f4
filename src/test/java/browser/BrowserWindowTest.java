/*
 * Drives a BrowserWindow by selecting list entries in code, the way a user clicks them. One helper
 * finds a selector's JList and another selects the entry whose text matches, failing the test if
 * there is none. The test checks that choosing a database fills the table list, and that choosing
 * a table shows its columns, keys and foreign keys. It then checks that clearing the database
 * selection empties both.
 */
package browser;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JList;

import org.junit.Test;

import Utility.K;
import catalog.BDConnect;

/** The browser chain on the sample database: database, then table, then its description. */
public class BrowserWindowTest {

  private static JList list(Container c) {
    for (Component x : c.getComponents()) {
      if (x instanceof JList) return (JList) x;
      // Descends depth-first through nested containers, so the first JList in component order is
      // returned; the result is null when the subtree holds none.
      if (x instanceof Container && list((Container) x) != null) return list((Container) x);
    }
    return null;
  }

  private static void choose(Selector s, String entry) {
    JList l = list(s);
    for (int i = 0; i < l.getModel().getSize(); i++)
      if (l.getModel().getElementAt(i).toString().equals(entry)) {
        l.setSelectedIndex(i);
        return;
      }
    fail("no " + entry + " in the list");
  }

  @Test
  public void choosingADatabaseAndATableShowsColumnsAndKeys() {
    K.server = false;
    BDConnect.disconnect();
    BrowserWindow w = new BrowserWindow();
    choose(w.databases, "univ");
    assertEquals(4, list(w.tables).getModel().getSize());
    // Selecting a database in the browser leaves the connected database unset, as it was after the
    // disconnect above.
    assertNull(BDConnect.dbName());

    choose(w.tables, "esami");
    String t = w.details.area.getText();
    assertTrue(t, t.contains("matricola") && t.contains("integer") && t.contains("NOT NULL"));
    assertTrue(t, t.contains("lode") && t.contains("boolean"));
    assertTrue(t, t.contains("Primary key: [matricola, cid]"));
    assertTrue(t, t.contains("fk_esami_studenti [matricola] references studenti [matricola]"));
    assertTrue(t, t.contains("fk_esami_corsi [cid] references corsi [cid]"));

    choose(w.tables, "corsi");
    t = w.details.area.getText();
    assertTrue(t, t.contains("uk_corsi_titolo [titolo] unique"));
    assertFalse(t, t.contains("lode"));

    // Clearing the database choice must empty the dependent table list and the details text.
    list(w.databases).clearSelection();
    assertEquals(0, list(w.tables).getModel().getSize());
    assertEquals("", w.details.area.getText());
    w.dispose();
  }
}
