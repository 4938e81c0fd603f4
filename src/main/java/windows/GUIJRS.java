/*
 * The main window keeps one interpreter connection state per query tab. BDConnect stores the
 * states under the tab numbers, and a tab-change listener calls saveConn for the tab being left
 * and loadConn for the chosen one, then reconnects or disconnects. Running a query first copies
 * the Options menu choices into the global OptimizerOptions and BDConnect.execMode through
 * LogicTree.updateExecOptions. It then passes the tab's SQL text to the interpreter through
 * execute and shows the collected output and error text in that tab's result area. Connect runs a
 * generated connect statement through the same path, and the plan editors get the window's
 * LogicTree so they apply the same options before running a plan.
 */
package windows;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.PrintStream;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import InterpreteSQL.Main;
import browser.BrowserWindow;
import catalog.BDConnect;
import catalog.GC_SYSDB;
import mivalia.LogicPlanEditor;
import mivalia.PhysicalTreeEditor;
import opt.OptimizerOptions;
import sqlUtility.KSQL;

/**
 * Finestra principale: schede di interrogazione (testo SQL e risultati, ognuna con la propria
 * connessione), connessione ai database, opzioni dell'ottimizzatore e accesso agli strumenti.
 */
public class GUIJRS extends JFrame {

  /** Barra di stato: mostra il database corrente. */
  public static final StatusBar status = new StatusBar();

  /** Indicatore della transazione aperta. */
  static final JLabel transaction = new JLabel(" ");

  /** Stato delle connessioni delle schede, per numero di scheda. */
  private BDConnect conns = new BDConnect();
  /**
   * Number of the tab whose connection state is loaded now, or -1 just after closeTab, which tells
   * switchConn there is nothing to save; lastConn is the highest number handed out, so numbers are
   * never reused after a tab is closed.
   */
  private int currentConn = 1;
  private int lastConn = 1;

  /**
   * Built with this window, so editors opened from Tools apply this window's menu choices before
   * they run a plan.
   */
  private LogicTree logicTree = new LogicTree(this);

  JTabbedPane tabs = new JTabbedPane();

  /**
   * Starts unchecked; when checked, applyOptions sets BDConnect.execMode to "Execute", otherwise
   * to the empty string.
   */
  private JCheckBoxMenuItem executeOnly = new JCheckBoxMenuItem("Execute only (no plans)");
  /**
   * The menu items start from the current OptimizerOptions values; from then on the menus are what
   * counts, because applyOptions writes every one of them back before each run.
   */
  private JRadioButtonMenuItem uniformCost = new JRadioButtonMenuItem("Uniform cost search",
      OptimizerOptions.UniformCostSearch);
  private JRadioButtonMenuItem greedy = new JRadioButtonMenuItem("Greedy search",
      OptimizerOptions.GreedySearch);
  private JRadioButtonMenuItem idp = new JRadioButtonMenuItem("IDP search", OptimizerOptions.IDPSearch);
  private JCheckBoxMenuItem leftDeep = new JCheckBoxMenuItem("Left-deep trees", OptimizerOptions.leftDeep);
  private JCheckBoxMenuItem rightDeep = new JCheckBoxMenuItem("Right-deep trees", OptimizerOptions.rightDeep);
  private JCheckBoxMenuItem transformation = new JCheckBoxMenuItem("Query transformation",
      OptimizerOptions.QueryTransformation);
  private JCheckBoxMenuItem toWindow = new JCheckBoxMenuItem("Show plan text",
      OptimizerOptions.QueryToWindow);
  private JCheckBoxMenuItem indexFilter = new JCheckBoxMenuItem("Index filter", OptimizerOptions.IndexFilterAvailable);
  private JCheckBoxMenuItem indexOnlyFilter = new JCheckBoxMenuItem("Index only filter",
      OptimizerOptions.IndexOnlyFilterAvailable);
  private JCheckBoxMenuItem indexFilterScan = new JCheckBoxMenuItem("Index filter scan",
      OptimizerOptions.IndexFilterScanAvailable);
  private JCheckBoxMenuItem indexScan = new JCheckBoxMenuItem("Index scan", OptimizerOptions.IndexScanAvailable);
  private JCheckBoxMenuItem sortScan = new JCheckBoxMenuItem("Sort scan", OptimizerOptions.SortScanAvailable);
  private JCheckBoxMenuItem indexNestedLoop = new JCheckBoxMenuItem("Index nested loop",
      OptimizerOptions.IndexNestedLoopAvailable);
  private JCheckBoxMenuItem pageNestedLoop = new JCheckBoxMenuItem("Page nested loop",
      OptimizerOptions.PageNestedLoopAvailable);
  private JCheckBoxMenuItem sortMerge = new JCheckBoxMenuItem("Sort merge", OptimizerOptions.SortMergeAvailable);

  public GUIJRS() {
    super("Relational database system");
    setDefaultCloseOperation(EXIT_ON_CLOSE);

    JMenuBar bar = new JMenuBar();
    JMenu file = new JMenu("File");
    // Accelerators are Ctrl plus the given key, so Ctrl+T opens a tab and Ctrl+W closes one.
    file.add(item("New query tab", KeyEvent.VK_T, new ActionListener() {
      public void actionPerformed(ActionEvent e) { newTab(); }
    }));
    file.add(item("Close query tab", KeyEvent.VK_W, new ActionListener() {
      public void actionPerformed(ActionEvent e) { closeTab(); }
    }));
    file.addSeparator();
    file.add(item("Exit", KeyEvent.VK_UNDEFINED, new ActionListener() {
      public void actionPerformed(ActionEvent e) { System.exit(0); }
    }));
    bar.add(file);

    JMenu db = new JMenu("Database");
    db.add(item("Connect...", KeyEvent.VK_UNDEFINED, new ActionListener() {
      public void actionPerformed(ActionEvent e) { connect(); }
    }));
    db.add(item("Disconnect", KeyEvent.VK_UNDEFINED, new ActionListener() {
      // Disconnect acts on whichever connection state is loaded, which switchConn keeps equal to
      // the selected tab's.
      public void actionPerformed(ActionEvent e) { BDConnect.disconnect(); }
    }));
    bar.add(db);

    JMenu query = new JMenu("Query");
    // Ctrl+Enter does the same as the Run button.
    query.add(item("Run", KeyEvent.VK_ENTER, new ActionListener() {
      public void actionPerformed(ActionEvent e) { run(); }
    }));
    query.add(executeOnly);
    bar.add(query);

    JMenu options = new JMenu("Options");
    // The group makes the three search strategies exclusive: selecting one clears the other two.
    ButtonGroup strategy = new ButtonGroup();
    strategy.add(uniformCost);
    strategy.add(greedy);
    strategy.add(idp);
    options.add(uniformCost);
    options.add(greedy);
    options.add(idp);
    options.addSeparator();
    options.add(leftDeep);
    options.add(rightDeep);
    options.add(transformation);
    options.add(toWindow);
    options.addSeparator();
    JMenu operators = new JMenu("Available operators");
    operators.add(indexFilter);
    operators.add(indexOnlyFilter);
    operators.add(indexFilterScan);
    operators.add(indexScan);
    operators.add(sortScan);
    operators.add(indexNestedLoop);
    operators.add(pageNestedLoop);
    operators.add(sortMerge);
    options.add(operators);
    bar.add(options);

    JMenu tools = new JMenu("Tools");
    tools.add(item("Logical plan editor", KeyEvent.VK_UNDEFINED, new ActionListener() {
      public void actionPerformed(ActionEvent e) { new LogicPlanEditor(logicTree).setVisible(true); }
    }));
    tools.add(item("Physical plan editor", KeyEvent.VK_UNDEFINED, new ActionListener() {
      public void actionPerformed(ActionEvent e) { new PhysicalTreeEditor().setVisible(true); }
    }));
    tools.add(item("Catalog browser", KeyEvent.VK_UNDEFINED, new ActionListener() {
      public void actionPerformed(ActionEvent e) { new BrowserWindow().setVisible(true); }
    }));
    bar.add(tools);
    setJMenuBar(bar);

    JButton runButton = new JButton("Run");
    runButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { run(); }
    });
    JPanel north = new JPanel(new BorderLayout());
    north.add(runButton, BorderLayout.WEST);
    JPanel south = new JPanel(new BorderLayout());
    south.add(status, BorderLayout.CENTER);
    south.add(transaction, BorderLayout.EAST);

    // The first tab's state is registered as number 1, matching QueryTab's default conn, and the
    // change listener is attached only after that tab exists.
    conns.addConn(currentConn);
    tabs.addTab("Query 1", new QueryTab());
    tabs.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) { switchConn(); }
    });

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(north, BorderLayout.NORTH);
    getContentPane().add(tabs, BorderLayout.CENTER);
    getContentPane().add(south, BorderLayout.SOUTH);
    setSize(900, 700);
  }

  /**
   * VK_UNDEFINED means no accelerator; any other key code becomes a Ctrl shortcut.
   */
  private static JMenuItem item(String text, int key, ActionListener l) {
    JMenuItem i = new JMenuItem(text);
    if (key != KeyEvent.VK_UNDEFINED) i.setAccelerator(KeyStroke.getKeyStroke(key, InputEvent.CTRL_DOWN_MASK));
    i.addActionListener(l);
    return i;
  }

  /** La scheda scelta: testo SQL sopra, risultati sotto. */
  QueryTab currentTab() {
    // The cast holds because every tab added is a QueryTab.
    return (QueryTab) tabs.getSelectedComponent();
  }

  /** Esegue il testo SQL della scheda scelta e ne mostra l'uscita. */
  void run() {
    // Options are copied first so this run sees the current menu choices; the interpreter runs
    // synchronously on the event thread, and the transaction label is refreshed from
    // KSQL.activeTrans after the whole script.
    logicTree.updateExecOptions();
    QueryTab t = currentTab();
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    t.result.setText(execute(t.sql.getText()));
    t.result.setCaretPosition(0);
    setCursor(Cursor.getDefaultCursor());
    transaction.setText(KSQL.activeTrans ? "Transaction open" : " ");
  }

  /** Chiede un database fra quelli del catalogo e vi si connette con l'istruzione connect. */
  void connect() {
    Vector names;
    try {
      // A catalog read failure is shown in the result area and no dialog opens.
      names = GC_SYSDB.getDBNames();
    } catch (Exception e) {
      currentTab().result.setText(e.toString());
      return;
    }
    if (names.isEmpty()) {
      JOptionPane.showMessageDialog(this, "No database found.");
      return;
    }
    Object name = JOptionPane.showInputDialog(this, "Database:", "Connect", JOptionPane.QUESTION_MESSAGE,
        null, names.toArray(), names.elementAt(0));
    // A cancelled dialog returns null and nothing runs; otherwise the chosen name becomes the text
    // "connect <name>;" for the interpreter.
    if (name != null) currentTab().result.setText(execute("connect " + name + ";"));
  }

  /**
   * Passa il testo all'interprete e restituisce quanto ha scritto: righe, piani ed errori.
   */
  static String execute(String sql) {
    // Rows and plans go to the MyPrintWriter and error messages to an auto-flushing PrintStream
    // over memory. An exception escaping Main.go is printed as its message, or as toString when
    // the message is null. The result puts all output first and all errors after it, so a table
    // followed by a failing statement shows the table, then the message.
    MyPrintWriter out = new MyPrintWriter();
    StrOutStream err = new StrOutStream();
    PrintStream ps = new PrintStream(err, true);
    try {
      Main.go(new StrInStream(sql), ps, false, null, out);
    } catch (Exception e) {
      ps.println(e.getMessage() != null ? e.getMessage() : e.toString());
    }
    ps.flush();
    return out.getString() + err.getString();
  }

  /** Apre una nuova scheda con una connessione propria, non ancora legata a un database. */
  void newTab() {
    // Incremented before use, so the first new tab gets 2 and its title says "Query 2"; after
    // closes the titles can skip numbers.
    lastConn++;
    conns.addConn(lastConn);
    QueryTab t = new QueryTab();
    t.conn = lastConn;
    tabs.addTab("Query " + lastConn, t);
    // Selecting the new tab fires the change listener, which saves the previous tab's state and
    // loads the new, empty one.
    tabs.setSelectedComponent(t);
  }

  /** Chiude la scheda scelta e ne dimentica la connessione; l'ultima scheda resta. */
  void closeTab() {
    // The last tab cannot be closed; its state is dropped and currentConn set to -1 before the
    // removal, so a later switchConn loads the next tab's state without saving into the removed
    // number.
    if (tabs.getTabCount() < 2) return;
    conns.removeConn(currentConn);
    currentConn = -1;
    tabs.remove(tabs.getSelectedIndex());
  }

  /** Salva lo stato della connessione della scheda lasciata e carica quello della scheda scelta. */
  private void switchConn() {
    int next = currentTab().conn;
    // Change events that leave the same connection selected do nothing.
    if (next == currentConn) return;
    if (currentConn != -1) conns.saveConn(currentConn);
    conns.loadConn(next);
    currentConn = next;
    // addConn records a new connection's database as "": that means no database.
    String name = BDConnect.dbName();
    try {
      // A loaded state with a database is reconnected using the stored name and path; a connection
      // failure is shown in the status bar rather than in the tab.
      if (name == null || name.equals("")) BDConnect.disconnect();
      else BDConnect.connect(name, BDConnect.dbPath());
    } catch (Exception e) {
      status.setPrefix1(e.toString());
    }
  }

  /** Porta le scelte del menu Options e della modalita' di esecuzione nell'ottimizzatore. */
  private void applyOptions() {
    // These are static fields, so the choices apply to every tab and every plan editor, not only
    // to the selected tab.
    BDConnect.execMode = executeOnly.isSelected() ? "Execute" : "";
    OptimizerOptions.UniformCostSearch = uniformCost.isSelected();
    OptimizerOptions.GreedySearch = greedy.isSelected();
    OptimizerOptions.IDPSearch = idp.isSelected();
    OptimizerOptions.leftDeep = leftDeep.isSelected();
    OptimizerOptions.rightDeep = rightDeep.isSelected();
    OptimizerOptions.QueryTransformation = transformation.isSelected();
    OptimizerOptions.QueryToWindow = toWindow.isSelected();
    OptimizerOptions.IndexFilterAvailable = indexFilter.isSelected();
    OptimizerOptions.IndexOnlyFilterAvailable = indexOnlyFilter.isSelected();
    OptimizerOptions.IndexFilterScanAvailable = indexFilterScan.isSelected();
    OptimizerOptions.IndexScanAvailable = indexScan.isSelected();
    OptimizerOptions.SortScanAvailable = sortScan.isSelected();
    OptimizerOptions.IndexNestedLoopAvailable = indexNestedLoop.isSelected();
    OptimizerOptions.PageNestedLoopAvailable = pageNestedLoop.isSelected();
    OptimizerOptions.SortMergeAvailable = sortMerge.isSelected();
  }

  /** Chiamato quando la transazione corrente e' stata chiusa. */
  public static void signalOutOfTransaction() {
    // Static so code outside the window can clear the label; it uses a single space, as the
    // label's initial text does.
    transaction.setText(" ");
  }

  public static void main(String[] args) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // The frame is built and shown on the event dispatch thread.
        new GUIJRS().setVisible(true);
      }
    });
  }

  /** Una scheda di interrogazione e il numero della sua connessione. */
  static class QueryTab extends JSplitPane {

    /**
     * Defaults to 1 for the first tab; newTab sets it for every later tab.
     */
    int conn = 1;
    JTextArea sql = new JTextArea();
    JTextArea result = new JTextArea();

    QueryTab() {
      super(VERTICAL_SPLIT);
      Font mono = new Font(Font.MONOSPACED, Font.PLAIN, 13);
      sql.setFont(mono);
      result.setFont(mono);
      result.setEditable(false);
      setTopComponent(new JScrollPane(sql));
      setBottomComponent(new JScrollPane(result));
      // A resize weight of 0.3 gives the SQL area 30% of any extra height and the results 70%.
      setResizeWeight(0.3);
    }
  }

  /** Barra di stato: il prefisso e' il database corrente. */
  public static class StatusBar extends JLabel {

    public StatusBar() {
      super(" ");
    }

    /**
     * The given text replaces the whole label, and removePrefix1 puts back a single space.
     */
    public void setPrefix1(String p) {
      setText(p);
    }

    public void removePrefix1() {
      setText(" ");
    }
  }

  /**
   * Il legame fra gli editor dei piani e la finestra: numeri per le viste temporanee e le opzioni
   * di esecuzione della finestra.
   */
  public static class LogicTree {

    /**
     * Static, so numbers are unique across all LogicTree instances in the JVM rather than per
     * window.
     */
    private static int seq = 0;

    private GUIJRS window;

    /** window puo' essere null (editor avviato da solo): le opzioni restano quelle correnti. */
    public LogicTree(GUIJRS window) {
      this.window = window;
    }

    /** Numero sempre nuovo nella sessione, per i nomi LTV delle viste temporanee. */
    public int seqNumber() {
      // Pre-increment: the first call returns 1, the second 2.
      return ++seq;
    }

    /** Applica le opzioni della finestra prima di eseguire un piano. */
    public void updateExecOptions() {
      // With no window there is nothing to copy and the global options stay as they are.
      if (window != null) window.applyOptions();
    }
  }
}
