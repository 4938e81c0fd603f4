package browser;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSDB;
import catalog.GC_SYSFOREIGNKEYS;
import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;
import catalog.GC_SYSREF;
import catalog.GC_SYSTABLE;
import catalog.GC_SYSVIEW;

/**
 * Browser del catalogo: database, poi tabelle e viste del database scelto, poi la descrizione
 * della tabella o vista scelta.
 */
public class BrowserWindow extends JFrame {

  /** Un elemento di una lista del browser: toString() e' il nome mostrato. */
  public interface Selectable {

    /** I dati del pannello seguente: l'elemento 0 e' il titolo, gli altri le voci. */
    Vector doSelection();
  }

  Selector databases;
  Selector tables;
  TitledTextArea details = new TitledTextArea();

  public BrowserWindow() {
    super("Catalog browser");
    tables = new Selector(details);
    databases = new Selector(tables);
    Vector v = new Vector();
    v.addElement("Databases");
    try {
      Vector names = GC_SYSDB.getDBNames();
      for (int i = 0; i < names.size(); i++)
        v.addElement(new Database((String) names.elementAt(i)));
    } catch (Exception e) {
      v.setElementAt(e.toString(), 0);
    }
    databases.setListData(v);

    JPanel lists = new JPanel(new GridLayout(1, 2));
    lists.add(databases);
    lists.add(tables);
    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, lists, details);
    split.setResizeWeight(0.4);
    getContentPane().add(split, BorderLayout.CENTER);
    setSize(900, 500);
  }

  /**
   * Il catalogo si legge sul database corrente: per leggere quello di un altro database la
   * connessione viene spostata su di esso e poi riportata com'era.
   */
  private static abstract class Reading {

    Vector read(String db) {
      String oldName = BDConnect.dbName();
      String oldPath = BDConnect.dbPath();
      Vector v = new Vector();
      try {
        BDConnect.connect(db, GC_SYSDB.getDBPath(db));
        fill(v);
      } catch (Exception e) {
        v.addElement(e.toString());
      } finally {
        try {
          if (oldName == null) BDConnect.disconnect();
          else BDConnect.connect(oldName, oldPath);
        } catch (Exception e) {
          v.addElement(e.toString());
        }
      }
      return v;
    }

    abstract void fill(Vector v) throws Exception;
  }

  /** Un database: la sua scelta elenca le tabelle e le viste. */
  static class Database extends Reading implements Selectable {

    String name;

    Database(String name) {
      this.name = name;
    }

    public String toString() {
      return name;
    }

    public Vector doSelection() {
      return read(name);
    }

    void fill(Vector v) throws Exception {
      v.addElement("Tables and views of " + name);
      String[] names = GC_SYSTABLE.getTableAndViewNames();
      for (int i = 0; i < names.length; i++)
        v.addElement(new Table(name, names[i], GC_SYSTABLE.isTable(names[i])));
    }
  }

  /** Una tabella o una vista: la sua scelta ne mostra colonne e chiavi, o la definizione. */
  static class Table extends Reading implements Selectable {

    String db;
    String name;
    boolean isTable;

    Table(String db, String name, boolean isTable) {
      this.db = db;
      this.name = name;
      this.isTable = isTable;
    }

    public String toString() {
      return isTable ? name : name + " (view)";
    }

    public Vector doSelection() {
      return read(db);
    }

    void fill(Vector v) throws Exception {
      v.addElement((isTable ? "Table " : "View ") + name);
      v.addElement("Columns:");
      Vector attrs = GC_SYSCOLS.getAttrRel(name);
      Vector types = GC_SYSCOLS.getTypeRel(name);
      for (int i = 0; i < attrs.size(); i++) {
        type.Type t = (type.Type) types.elementAt(i);
        v.addElement("   " + pad((String) attrs.elementAt(i), 20) + pad(t.toString(), 15)
            + (t.isNull() ? "" : "NOT NULL"));
      }
      if (!isTable) {
        v.addElement("Definition:");
        v.addElement(GC_SYSVIEW.getViewDefinition(name));
        return;
      }
      v.addElement("Primary key: " + GC_SYSKEYS.getAttrPrimaryKey(name));
      v.addElement("Indexes:");
      Vector unique = GC_SYSINDEXS.getUniqueIndexs(name);
      Vector indexes = GC_SYSINDEXS.getAllIndexs(name);
      for (int i = 0; i < indexes.size(); i++) {
        String idx = (String) indexes.elementAt(i);
        v.addElement("   " + idx + " " + GC_SYSKEYS.getColName(idx) + (unique.contains(idx) ? " unique" : ""));
      }
      v.addElement("Foreign keys:");
      Vector fks = GC_SYSREF.getForeignKeys(name);
      for (int i = 0; i < fks.size(); i++) {
        String fk = (String) fks.elementAt(i);
        String ref = GC_SYSREF.getInfo(fk).getCampi()[2];
        v.addElement("   " + fk + " " + GC_SYSFOREIGNKEYS.getColName(fk) + " references " + ref + " "
            + GC_SYSKEYS.getAttrPrimaryKey(ref));
      }
    }
  }

  private static String pad(String s, int n) {
    StringBuffer b = new StringBuffer(s);
    do b.append(' '); while (b.length() < n);
    return b.toString();
  }
}
