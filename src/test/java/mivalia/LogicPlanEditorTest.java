package mivalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import catalog.BDConnect;
import catalog.SampleDatabase;

import sqlUtility.NodeInfo;

import windows.GUIJRS;

/**
 * Builds plans in the logical plan editor as a user does: operators from the palette, tables,
 * conditions and attributes from the node menus, arcs dragged between handles; dialogs are
 * answered from a queue.
 */
public class LogicPlanEditorTest {

	LogicPlanEditor editor;
	/** Answers for the next dialogs: a String for input dialogs, an Integer option, a File. */
	private final LinkedList<Object> answers = new LinkedList<Object>();
	/** Messages of dialogs nobody expected. */
	final LinkedList<String> unexpected = new LinkedList<String>();
	private Thread answerer;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Opens the editor on a copy of the sample database. */
	@Before
	public void open() throws Exception {
		SampleDatabase.copyInto(tmp);
		BDConnect.connect("univ", tmp.getRoot().getPath());
		SwingUtilities.invokeAndWait(() -> {
			editor = new LogicPlanEditor(new GUIJRS.LogicTree(null));
			editor.setVisible(true);
		});
		answerer = new Thread(this::answerDialogs);
		answerer.setDaemon(true);
		answerer.start();
	}

	@After
	public void close() throws Exception {
		new File("Plans").delete();
		new File("Logical Plan Snapshots").delete();
		answerer.interrupt();
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	void answerDialogs() {
		try {
			while (true) {
				Thread.sleep(50);
				for (Window w : Window.getWindows()) {
					if (!(w instanceof JDialog) || !w.isShowing() || w == editor)
						continue;
					JOptionPane pane = find((Container) w, JOptionPane.class);
					JFileChooser chooser = find((Container) w, JFileChooser.class);
					Object answer;
					synchronized (answers) {
						answer = answers.poll();
					}
					if (chooser != null && answer instanceof File) {
						SwingUtilities.invokeLater(() -> {
							chooser.setSelectedFile((File) answer);
							chooser.approveSelection();
						});
					} else if (pane != null) {
						if (answer == null)
							unexpected.add(String.valueOf(pane.getMessage()));
						SwingUtilities.invokeLater(() -> {
							if (pane.getWantsInput())
								pane.setInputValue(answer);
							pane.setValue(answer instanceof Integer ? answer : JOptionPane.OK_OPTION);
						});
					} else
						continue;
					Thread.sleep(300);
				}
			}
		} catch (InterruptedException e) {
		}
	}

	static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T t = find((Container) child, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	void answer(Object... a) {
		synchronized (answers) {
			for (Object o : a)
				answers.add(o);
		}
	}

	/** Runs a user action on the event thread and checks it raised no error box. */
	void act(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
		SwingUtilities.invokeAndWait(() -> {
		});
		for (Window w : Window.getWindows())
			// the box's owner frame is never shown, so the box is visible but not showing
			if (w instanceof ExceptionMessageBox && w.isVisible())
				fail(find((Container) w, JTextArea.class).getText());
		assertTrue("unexpected dialogs " + unexpected, unexpected.isEmpty());
	}

	AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && ((AbstractButton) child).getText().contains(text))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton b = button((Container) child, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/**
	 * Adds an operator from the "Select Operator" panel, or from the menu of a right click on the
	 * canvas (Rename is only there); the new node is on top of the tree.
	 */
	LogicTreeNode add(String operator, int x, int y) throws Exception {
		act(() -> {
			AbstractButton b = button(editor.getContentPane(), operator);
			if (b == null) {
				editor.getScrollPanel().dispatchEvent(new MouseEvent(editor.getScrollPanel(), MouseEvent.MOUSE_PRESSED,
						0, InputEvent.BUTTON3_DOWN_MASK, 300, 300, 1, true, MouseEvent.BUTTON3));
				b = button((JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0], operator);
			}
			// a chosen operator is added again with the Operator button
			(b.isSelected() ? button(editor.getContentPane(), "Operator") : b).doClick();
		});
		LogicTreeNode n = (LogicTreeNode) editor.getScrollPanel().getComponent(0);
		act(() -> {
			n.setLocation(x, y);
			n.updatePosition();
		});
		return n;
	}

	/** Clicks the item reached through the node's menu by the given texts. */
	void menu(LogicTreeNode n, String... path) throws Exception {
		act(() -> {
			MenuElement e = n.popupMenu_1;
			for (String text : path) {
				MenuElement next = null;
				for (MenuElement sub : e instanceof JMenu ? ((JMenu) e).getPopupMenu().getSubElements()
						: e.getSubElements())
					if (sub instanceof JMenuItem && ((JMenuItem) sub).getText().equals(text))
						next = sub;
				assertTrue("no menu item " + text, next != null);
				e = next;
			}
			((JMenuItem) e).doClick();
		});
	}

	/** Drags an arc from a free handle at the bottom of the operator to the operand. */
	void arc(LogicTreeNode operator, LogicTreeNode operand) throws Exception {
		act(() -> {
			int h = operator.getLeftHandle() == 5 || operator.getRightHandle() == 5 ? 6 : 5;
			drag(operator, h, operand);
		});
	}

	/** Presses n on its handle h, drags and lets go on the middle of target. */
	static void drag(TreeNode n, int h, TreeNode target) {
		Point from = ((HandleBorder) n.getBorder()).normalizeHandle(n, h);
		Point to = new Point(target.getX() + target.getWidth() / 2 - n.getX(),
				target.getY() + target.getHeight() / 2 - n.getY());
		mouse(n, MouseEvent.MOUSE_PRESSED, from);
		mouse(n, MouseEvent.MOUSE_DRAGGED, to);
		mouse(n, MouseEvent.MOUSE_RELEASED, to);
	}

	private static void mouse(Component c, int id, Point p) {
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, p.x, p.y,
				1, false, MouseEvent.BUTTON1));
	}

	void clear() throws Exception {
		answer(JOptionPane.YES_OPTION);
		act(() -> button(editor.getContentPane(), "Clear Plan").doClick());
	}

	String showSql() throws Exception {
		act(() -> button(editor.getContentPane(), "Show SQL").doClick());
		return find(editor.getContentPane(), JTextArea.class).getText().replaceAll("\\s+", " ").replace(" ;", ";").trim();
	}

	/** sigma attribute op value over the operand, at height y */
	LogicTreeNode selection(LogicTreeNode operand, int y, String attribute, String op, String value) throws Exception {
		LogicTreeNode sel = add("Selection", 30, y);
		arc(sel, operand);
		menu(sel, "Condition", "First Parameter", attribute);
		menu(sel, "Condition", "Operator", op);
		answer(value);
		menu(sel, "Condition", "Second Parameter", "Enter Expression");
		return sel;
	}

	/** studenti -> sigma anno > 2 -> pi nome */
	LogicTreeNode restrictionPlan() throws Exception {
		LogicTreeNode rel = add("Relation", 30, 300);
		menu(rel, "Relation", "studenti");
		LogicTreeNode sel = selection(rel, 180, "anno", ">", "2");
		LogicTreeNode prj = add("Multiset", 30, 60);
		arc(prj, sel);
		menu(prj, "nome");
		return prj;
	}

	/** The rows shown after Execute Plan, one string per row, cells trimmed. */
	List<String> execute() throws Exception {
		act(() -> button(editor.getContentPane(), "Execute Plan").doClick());
		List<String> rows = new ArrayList<String>();
		boolean body = false;
		for (String line : find(editor.getContentPane(), JTextArea.class).getText().split("\n")) {
			if (line.startsWith("---"))
				body = !body;
			else if (body)
				rows.add(line.replaceAll("\\s*\\|\\s*", "|"));
		}
		return rows;
	}

	@Test
	public void restrictionAndProjection() throws Exception {
		restrictionPlan();
		assertEquals("SELECT nome FROM studenti WHERE anno > 2;", showSql());
		assertEquals(Arrays.asList("Carla|", "Franco|"), execute());
	}

	/** left join[left.key = right.key] right -> pi of the attributes given */
	LogicTreeNode joinPlan(String left, String right, String key, String... attributes) throws Exception {
		LogicTreeNode l = add("Relation", 30, 300);
		menu(l, "Relation", left);
		LogicTreeNode r = add("Relation", 330, 300);
		menu(r, "Relation", right);
		return join(l, r, left + "." + key, right + "." + key, attributes);
	}

	/** l join[first = second] r -> pi of the attributes given */
	LogicTreeNode join(LogicTreeNode l, LogicTreeNode r, String first, String second, String... attributes)
			throws Exception {
		// drawn from a join lying left of both operands
		LogicTreeNode join = add("Join", 10, 180);
		arc(join, l);
		arc(join, r);
		menu(join, "Condition", "First Parameter", first);
		menu(join, "Condition", "Operator", "=");
		menu(join, "Condition", "Second Parameter", second);
		LogicTreeNode prj = add("Multiset", 180, 60);
		arc(prj, join);
		for (String a : attributes)
			menu(prj, a);
		return prj;
	}

	@Test
	public void join() throws Exception {
		joinPlan("corsi", "docenti", "did", "titolo", "nome");
		assertEquals("SELECT titolo, nome FROM docenti, corsi WHERE corsi.did = docenti.did;", showSql());
		List<String> rows = execute();
		Collections.sort(rows);
		assertEquals(Arrays.asList("Algoritmi|Verdi|", "Analisi|Bianchi|", "Basi di dati|Rossi|",
				"Fisica generale|Neri|", "Reti|Rossi|"), rows);
	}

	/** studenti -> gamma citta, COUNT(*) AS quanti -> tau citta DESC */
	LogicTreeNode groupPlan() throws Exception {
		LogicTreeNode gb = countPlan("studenti", "citta");
		answer("quanti");
		menu(gb, "AS", "COUNT(*)");
		LogicTreeNode ob = add("Sort", 30, 60);
		arc(ob, gb);
		menu(ob, "citta", "DESC");
		return ob;
	}

	@Test
	public void groupingAndSort() throws Exception {
		groupPlan();
		assertEquals("SELECT citta, COUNT(*) AS quanti FROM studenti GROUP BY citta ORDER BY citta DESC;", showSql());
		assertEquals(Arrays.asList("Roma|2|", "Pisa|2|", "Milano|1|", "Firenze|1|", "NULL|2|"), execute());
	}

	@Test
	public void difference() throws Exception {
		LogicTreeNode[] d = new LogicTreeNode[2];
		for (int k = 0; k < 2; k++) {
			LogicTreeNode rel = add("Relation", 30 + 300 * k, 300);
			menu(rel, "Relation", "studenti");
			LogicTreeNode prj = add("Multiset", 30 + 300 * k, 200);
			arc(prj, rel);
			menu(prj, "citta");
			d[k] = add("Distinct", 30 + 300 * k, 100);
			arc(d[k], prj);
		}
		LogicTreeNode minus = add("Difference", 180, 10);
		arc(minus, d[0]);
		arc(minus, d[1]);
		assertEquals("SELECT DISTINCT citta FROM studenti EXCEPT SELECT DISTINCT citta FROM studenti;", showSql());
		assertEquals(Arrays.asList(), execute());
	}

	/** Save, snapshot, clear and load: the loaded plan gives the same SQL and rows. */
	@Test
	public void saveSnapshotAndLoad() throws Exception {
		groupPlan();
		String sql = showSql();
		List<String> rows = execute();
		File plan = new File(tmp.getRoot(), "p.plan"), jpg = new File(tmp.getRoot(), "p.jpg");
		answer(plan);
		act(() -> button(editor.getContentPane(), "Save Plan").doClick());
		answer(jpg);
		act(() -> button(editor.getContentPane(), "Snapshot").doClick());
		assertTrue(ImageIO.read(jpg).getWidth() > 0);
		clear();
		assertEquals(0, editor.getScrollPanel().getComponentCount());
		answer(plan);
		act(() -> button(editor.getContentPane(), "Load Plan").doClick());
		assertEquals(3, editor.getScrollPanel().getComponentCount());
		assertEquals(sql, showSql());
		assertEquals(rows, execute());
	}

	/** The editor's own start loads a plan of another session and connects to its database. */
	@Test
	public void standaloneStart() throws Exception {
		File plan = new File(tmp.getRoot(), "p.plan");
		restrictionPlan();
		answer(plan);
		act(() -> button(editor.getContentPane(), "Save Plan").doClick());
		act(() -> editor.dispose());
		BDConnect.disconnect();
		act(() -> LogicPlanEditor.main(new String[0]));
		for (Window w : Window.getWindows())
			if (w instanceof LogicPlanEditor && w.isShowing())
				editor = (LogicPlanEditor) w;
		// its close would end the test JVM (aloneEndsTheProcessOnlyWhenClosed tests that)
		for (WindowListener l : editor.getWindowListeners())
			if (!(l instanceof LogicPlanEditor.QuitByWindowClosing))
				editor.removeWindowListener(l);
		answer(plan, JOptionPane.YES_OPTION);
		act(() -> button(editor.getContentPane(), "Load Plan").doClick());
		assertEquals("univ", BDConnect.dbName());
		assertEquals("SELECT nome FROM studenti WHERE anno > 2;", showSql());
		assertEquals(Arrays.asList("Carla|", "Franco|"), execute());
	}

	/** Right click on the canvas offers the operators, Rename among them. */
	@Test
	public void operatorPopup() throws Exception {
		assertTrue(add("Rename", 30, 30) instanceof LogicNodeRename);
	}

	@Test
	public void organizeHideShowAndNodeInfo() throws Exception {
		LogicTreeNode prj = restrictionPlan();
		LogicTreeNode sel = prj.getRight(), rel = sel.getRight();
		act(() -> button(editor.getContentPane(), "Organize Plan").doClick());
		assertTrue(prj.getY() < sel.getY() && sel.getY() < rel.getY());
		assertEquals(prj.getXC(), rel.getXC());
		act(() -> button(editor.getContentPane(), "Hide Nodes").doClick());
		assertTrue(!prj.isVisible() && find(editor.getScrollPanel(), JLabel.class).getText().equals(prj.getText()));
		act(() -> button(editor.getContentPane(), "Show Nodes").doClick());
		assertTrue(prj.isVisible() && find(editor.getScrollPanel(), JLabel.class) == null);
		act(() -> sel.dispatchEvent(new MouseEvent(sel, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 2, false,
				MouseEvent.BUTTON1)));
		String info = "";
		for (Window w : Window.getWindows())
			if (w instanceof NodeInfo && w.isShowing())
				info = find((Container) w, JTextArea.class).getText();
		assertTrue(info, info.contains("Selection") && info.contains("anno > 2"));
	}

	/** Closing asks whether to save; No closes the editor. */
	@Test
	public void closeAsksToSave() throws Exception {
		answer(JOptionPane.NO_OPTION);
		act(() -> editor.dispatchEvent(new WindowEvent(editor, WindowEvent.WINDOW_CLOSING)));
		assertTrue(!editor.isDisplayable());
	}


	/** A right press on a selection without operand asks for it, and a right drag leaves it in place. */
	@Test
	public void rightButtonOnNodeWithoutOperand() throws Exception {
		LogicTreeNode sel = add("Selection", 30, 60);
		Point at = sel.getLocation();
		SwingUtilities.invokeAndWait(() -> rightDrag(sel));
		assertTrue(unexpected.toString(), unexpected.size() == 1 && unexpected.poll().endsWith(" needs 1 arc."));
		assertEquals(at, sel.getLocation());
	}

	/** Presses the right button on c, drags 50 pixels down and right and lets it go. */
	static void rightDrag(Component c) {
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 10, 10, 1, true,
				MouseEvent.BUTTON3));
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON3_DOWN_MASK, 60, 60, 1, false,
				MouseEvent.NOBUTTON));
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 60, 60, 1, false, MouseEvent.BUTTON3));
	}

	/** studenti -> delta (what AS name) */
	LogicTreeNode renamed(String what, String name) throws Exception {
		LogicTreeNode rel = add("Relation", 30, 300);
		menu(rel, "Relation", "studenti");
		LogicTreeNode ren = add("Rename", 30, 180);
		arc(ren, rel);
		answer(name);
		menu(ren, what);
		return ren;
	}

	/** studenti -> delta nome AS studente -> pi studente */
	LogicTreeNode studentePlan() throws Exception {
		LogicTreeNode prj = add("Multiset", 30, 60);
		arc(prj, renamed("studenti.nome", "studente"));
		menu(prj, "studente");
		return prj;
	}

	/** The new names of a rename reach the nodes above: nome AS studente under a pi, studenti AS s under a sigma. */
	@Test
	public void renameFeedsTheNodesAbove() throws Exception {
		studentePlan();
		String sql = showSql();
		assertTrue(sql, sql.matches("WITH (LTV\\d+) \\(matricola, studente, citta, anno\\) AS "
				+ "\\( SELECT matricola, nome, citta, anno FROM studenti \\) SELECT studente FROM \\1;"));
		assertEquals(Arrays.asList("Anna|", "Bruno|", "Carla|", "Dario|", "Elena|", "Franco|", "Giulia|", "Luca|"),
				execute());
		clear();
		LogicTreeNode sel = selection(renamed("studenti", "s"), 60, "anno", "=", "1");
		assertEquals("s.anno = 1", ((LogicNodeRestriction) sel).condition.trim());
		assertEquals(Arrays.asList("101|Anna|Pisa|1|", "104|Dario|NULL|1|", "107|Giulia|Firenze|1|"), execute());
	}

	/** The text of the Node Info window a double click on n opens. */
	String nodeInfo(LogicTreeNode n) throws Exception {
		act(() -> n.dispatchEvent(new MouseEvent(n, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 2, false,
				MouseEvent.BUTTON1)));
		String info = "";
		for (Window w : Window.getWindows())
			if (w instanceof NodeInfo && w.isShowing()) {
				info = find((Container) w, JTextArea.class).getText();
				w.dispose();
			}
		return info;
	}

	/** A rename's new names in Node Info, at the plan root and directly above a gamma. */
	@Test
	public void renameInNodeInfoAtTheRootAndAboveAGrouping() throws Exception {
		LogicTreeNode prj = studentePlan(), ren = prj.getRight();
		assertTrue(nodeInfo(ren).contains("studente varchar(20)"));
		assertTrue(nodeInfo(prj).contains("studente varchar(20)"));
		clear();
		LogicTreeNode rel = add("Relation", 30, 300);
		menu(rel, "Relation", "studenti");
		LogicTreeNode sel = selection(rel, 180, "anno", "=", "1");
		LogicTreeNode root = add("Rename", 30, 60);
		arc(root, sel);
		answer("luogo");
		menu(root, "studenti.citta");
		assertEquals("SELECT matricola, nome, citta AS luogo, anno FROM studenti WHERE anno = 1;", showSql());
		assertEquals(Arrays.asList("101|Anna|Pisa|1|", "104|Dario|NULL|1|", "107|Giulia|Firenze|1|"), execute());
		assertTrue(find(editor.getContentPane(), JTextArea.class).getText().contains("luogo"));
		assertTrue(nodeInfo(root).contains("luogo varchar(20)"));
		clear();
		LogicTreeNode gb = countPlan("esami", "cid");
		ren = add("Rename", 30, 180);
		arc(ren, gb);
		answer("corso");
		menu(ren, "esami.cid");
		prj = add("Multiset", 30, 60);
		arc(prj, ren);
		menu(prj, "corso");
		assertEquals("SELECT cid AS corso FROM esami GROUP BY cid;", showSql());
		assertEquals(Arrays.asList("10|", "20|", "30|", "40|", "50|", "60|"), execute());
	}

	/** (docenti equi join corsi) equi join esami: the operand's second table gives corsi.cid = esami.cid. */
	@Test
	public void equiJoinOfAnOperandOfTwoTables() throws Exception {
		LogicTreeNode[] rel = new LogicTreeNode[3];
		String[] tables = { "docenti", "corsi", "esami" };
		for (int k = 0; k < 3; k++) {
			rel[k] = add("Relation", 30 + 300 * k, 420);
			menu(rel[k], "Relation", tables[k]);
		}
		// each join lies right of its left operand and left of its right one
		LogicTreeNode inner = add("Join", 400, 300), join = add("Join", 450, 180);
		arc(inner, rel[0]);
		arc(inner, rel[1]);
		menu(inner, "Equi Join");
		arc(join, inner);
		arc(join, rel[2]);
		menu(join, "Equi Join");
		LogicTreeNode prj = add("Multiset", 180, 60);
		arc(prj, join);
		menu(prj, "voto");
		String sql = showSql();
		assertTrue(sql, sql.contains("corsi.cid = esami.cid"));
		assertEquals(14, execute().size());
	}

	/** table -> gamma column, COUNT(*) */
	LogicTreeNode countPlan(String table, String column) throws Exception {
		LogicTreeNode rel = add("Relation", 30, 420);
		menu(rel, "Relation", table);
		LogicTreeNode gb = add("Grouping", 30, 340);
		arc(gb, rel);
		menu(gb, column);
		menu(gb, "COUNT", "*");
		return gb;
	}

	/** The rows of operand join[first = corsi.cid] corsi -> pi the attributes given */
	List<String> titoloRows(LogicTreeNode operand, String first, String... attributes) throws Exception {
		LogicTreeNode corsi = add("Relation", 330, 400);
		menu(corsi, "Relation", "corsi");
		join(operand, corsi, first, "corsi.cid", attributes);
		return execute();
	}

	/**
	 * A gamma as a join's operand, and a delta over it that renames its COUNT(*) at the root and
	 * under a join, or its grouping column under a join.
	 */
	@Test
	public void groupingUnderAJoinAndRenamedAggregate() throws Exception {
		List<String> counts = Arrays.asList("Basi di dati|4|", "Algoritmi|3|", "Analisi|3|", "Fisica generale|2|",
				"Reti|2|", "Logica|1|");
		LogicTreeNode gb = countPlan("esami", "cid");
		answer("n");
		menu(gb, "AS", "COUNT(*)");
		assertEquals(counts, titoloRows(gb, "esami.cid", "titolo", "n"));
		for (int c = 0; c < 3; c++) {
			clear();
			gb = countPlan("esami", "cid");
			LogicTreeNode ren = add("Rename", 30, 260);
			arc(ren, gb);
			answer(c < 2 ? "n" : "corso");
			menu(ren, gb.getAttributes().get(c < 2 ? 1 : 0));
			if (c == 0) {
				assertEquals(Arrays.asList("10|4|", "20|3|", "30|3|", "40|2|", "50|2|", "60|1|"), execute());
				assertTrue(nodeInfo(ren).contains("n integer"));
			} else if (c == 1)
				assertEquals(counts, titoloRows(ren, "esami.cid", "titolo", "n"));
			else
				assertEquals(Arrays.asList("Basi di dati|", "Algoritmi|", "Analisi|", "Fisica generale|", "Reti|",
						"Logica|"), titoloRows(ren, "corso", "titolo"));
		}
	}

	/**
	 * An arc picked up at either end moves to the node it is dropped on, also between nodes of
	 * different widths: the arc of a delta taken off a wide pi, then that pi's arc to its relation.
	 */
	@Test
	public void arcsPickedUpAtEitherEndMove() throws Exception {
		LogicTreeNode rel = add("Relation", 30, 400);
		menu(rel, "Relation", "studenti");
		LogicTreeNode wide = add("Multiset", 330, 250);
		arc(wide, rel);
		for (String a : new String[] { "matricola", "nome", "citta", "anno" })
			menu(wide, a);
		LogicTreeNode dst = add("Distinct", 30, 60);
		act(() -> drag(dst, 4, wide));
		LogicTreeNode prj = add("Multiset", 10, 250);
		act(() -> drag(wide, wide.getParentHandle(), prj));
		assertTrue(prj == dst.getLeft() && arcEndsOn(editor.getScrollPanel(), prj));
		assertEquals(prj.getAttributes(), dst.getAttributes());
		act(() -> drag(wide, wide.getLeftHandle(), prj));
		assertTrue(rel == prj.getRight());
		menu(prj, "citta");
		act(() -> dst.doClick());
		assertEquals("SELECT DISTINCT citta FROM studenti;", showSql());
		assertEquals(Arrays.asList("NULL|", "Firenze|", "Milano|", "Pisa|", "Roma|"), execute());
	}

	/** The pixels of the arcs the canvas draws, row by row. */
	static int[] canvas(MivaLiaTree tree) {
		BufferedImage drawn = new BufferedImage(tree.getWidth(), tree.getHeight(), BufferedImage.TYPE_INT_RGB);
		tree.paintComponent(drawn.getGraphics());
		return drawn.getRGB(0, 0, tree.getWidth(), tree.getHeight(), null, 0, tree.getWidth());
	}

	/** Whether the canvas draws a line to one of n's handles. */
	static boolean arcEndsOn(MivaLiaTree tree, TreeNode n) {
		int[] drawn = canvas(tree);
		for (int h = 1; h <= 8; h++) {
			Point p = ((HandleBorder) n.getBorder()).normalizeHandle(n, h);
			for (int d = 0; d < 9; d++)
				if (drawn[(n.getY() + p.y + d / 3 - 1) * tree.getWidth() + n.getX() + p.x + d % 3 - 1] != -1)
					return true;
		}
		return false;
	}

	/** Execute on a plan that Show SQL refuses runs nothing, not the SQL shown before. */
	@Test
	public void refusedPlanRunsNothing() throws Exception {
		restrictionPlan();
		showSql();
		clear();
		add("Selection", 30, 60);
		answer(JOptionPane.OK_OPTION);
		execute();
		assertEquals("", find(editor.getContentPane(), JTextArea.class).getText());
	}

	/** An AS in the projection leaves the join condition below it whole. */
	@Test
	public void aliasOverJoin() throws Exception {
		LogicTreeNode prj = joinPlan("studenti", "esami", "matricola", "nome", "voto");
		answer("v");
		menu(prj, "AS", "voto");
		assertEquals("SELECT nome, voto AS v FROM esami, studenti WHERE studenti.matricola = esami.matricola;", showSql());
		assertEquals(15, execute().size());
	}

	/** An expression of a joined column beside that column leaves the expression whole. */
	@Test
	public void expressionBesideItsColumnOverJoin() throws Exception {
		LogicTreeNode prj = joinPlan("esami", "corsi", "cid", "esami.cid");
		answer("esami.cid+1");
		menu(prj, "Enter Expression");
		assertEquals("SELECT esami.cid AS cid, esami.cid+1 FROM corsi, esami WHERE esami.cid = corsi.cid;", showSql());
		assertEquals("10|11|", execute().get(0));
	}

	/** A natural join without common attributes over a gamma is a product. */
	@Test
	public void naturalJoinWithoutCommonAttributesOverAGrouping() throws Exception {
		LogicTreeNode gb = countPlan("esami", "cid");
		LogicTreeNode docenti = add("Relation", 330, 400);
		menu(docenti, "Relation", "docenti");
		LogicTreeNode join = add("Join", 10, 180);
		arc(join, gb);
		arc(join, docenti);
		answer(JOptionPane.YES_OPTION);
		menu(join, "Natural Join");
		LogicTreeNode prj = add("Multiset", 180, 60);
		arc(prj, join);
		menu(prj, "cid");
		menu(prj, "nome");
		assertEquals(30, execute().size());
	}

	/**
	 * A short column after a view's column stays in the select list, and the view's column keeps
	 * its AS (the header cid, not LTVn.cid) when a second SELECT follows.
	 */
	@Test
	public void viewColumnsInTheSelectList() throws Exception {
		LogicTreeNode gb = countPlan("esami", "cid");
		answer("c");
		menu(gb, "AS", "COUNT(*)");
		assertEquals(Arrays.asList("10|4|", "20|3|", "30|3|", "40|2|", "50|2|", "60|1|"),
				titoloRows(gb, "esami.cid", "esami.cid", "c"));
		clear();
		// esami join corsi -> pi esami.cid, corsi.cid, moved right; UNION the same over gamma cid
		LogicTreeNode right = joinPlan("esami", "corsi", "cid", "esami.cid", "corsi.cid");
		for (LogicTreeNode n : new LogicTreeNode[] { right, right.getLeft() })
			act(() -> {
				n.setLocation(n.getX() + 600, n.getY());
				n.updatePosition();
			});
		LogicTreeNode corsi = add("Relation", 330, 400);
		menu(corsi, "Relation", "corsi");
		LogicTreeNode left = join(countPlan("esami", "cid"), corsi, "esami.cid", "corsi.cid", "esami.cid", "corsi.cid");
		LogicTreeNode union = add("Union", 300, 10);
		arc(union, left);
		arc(union, right);
		assertEquals(6, execute().size());
		assertTrue(find(editor.getContentPane(), JTextArea.class).getText().trim().startsWith("cid "));
	}

	/** A blank name for an AS leaves the projection as it was. */
	@Test
	public void blankAliasLeavesTheProjection() throws Exception {
		LogicTreeNode prj = restrictionPlan();
		answer(" ");
		menu(prj, "AS", "nome");
		assertEquals("SELECT nome FROM studenti WHERE anno > 2;", showSql());
		assertTrue(nodeInfo(prj).contains("(nome varchar(20))"));
	}

	/** A delta renames studenti twice, then a column of it, and refuses a column name the table has. */
	@Test
	public void renameTableTwiceThenAColumn() throws Exception {
		LogicTreeNode ren = renamed("studenti", "s");
		answer("t");
		menu(ren, "studenti AS s");
		answer("studente");
		menu(ren, "studenti.nome");
		answer("anno", JOptionPane.OK_OPTION);
		menu(ren, "studenti.citta");
		String info = nodeInfo(ren);
		assertTrue(info, info.contains("(t.matricola integer, t.studente varchar(20), t.citta varchar(20), t.anno integer)"));
	}

	/**
	 * Equi Join of studenti x corsi with esami pairs both keys into one complete equi-join
	 * condition; the menu closes on it as on a typed condition.
	 */
	@Test
	public void equiJoinOnTwoKeys() throws Exception {
		LogicTreeNode s = add("Relation", 30, 400);
		menu(s, "Relation", "studenti");
		LogicTreeNode c = add("Relation", 330, 400);
		menu(c, "Relation", "corsi");
		LogicTreeNode prod = add("\u00D7 Times", 10, 300);
		arc(prod, s);
		arc(prod, c);
		LogicTreeNode e = add("Relation", 530, 300);
		menu(e, "Relation", "esami");
		LogicTreeNode join = add("Join", 10, 180);
		arc(join, prod);
		arc(join, e);
		menu(join, "Equi Join");
		assertTrue(join.getToolTipText(), !join.popupMenu_1.isVisible() && join.getToolTipText().endsWith(
				"esami.cid = corsi.cid AND esami.matricola = studenti.matricola (equi-join)"));
		// a typed condition is complete too
		answer("esami.cid = corsi.cid");
		menu(join, "Enter condition");
		assertTrue(!join.popupMenu_1.isVisible());
	}

	/** table -> pi of the columns given, at x */
	LogicTreeNode projected(String table, int x, String... columns) throws Exception {
		LogicTreeNode rel = add("Relation", x, 500);
		menu(rel, "Relation", table);
		LogicTreeNode prj = add("Multiset", x, 420);
		arc(prj, rel);
		for (String column : columns)
			menu(prj, column);
		return prj;
	}

	/** Node Info of a product over (esami matricola, cid) / (corsi cid) and docenti. */
	@Test
	public void productOverADivision() throws Exception {
		LogicTreeNode right = projected("corsi", 330, "cid"), left = projected("esami", 30, "matricola", "cid");
		LogicTreeNode div = add("Division", 10, 320);
		arc(div, right);
		arc(div, left);
		LogicTreeNode d = add("Relation", 530, 320);
		menu(d, "Relation", "docenti");
		LogicTreeNode prod = add("\u00D7 Times", 10, 200);
		arc(prod, d);
		arc(prod, div);
		String info = nodeInfo(prod);
		assertTrue(info, info.contains("(matricola integer, did integer, nome varchar(20), dipartimento varchar(20))"));
	}

	/** A projection drawn onto a join that has no operands yet, and its Node Info, raise no error. */
	@Test
	public void projectionOverAJoinWithoutOperands() throws Exception {
		LogicTreeNode prj = add("Multiset", 180, 60);
		arc(prj, add("Join", 10, 180));
		assertTrue(nodeInfo(prj).contains("Result Type  : {{()}}"));
	}

	/** Started alone, the editor ends the process when it closes, and not when Cancel keeps it open. */
	@Test
	public void aloneEndsTheProcessOnlyWhenClosed() throws Exception {
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), getClass().getName()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertTrue(out, out.contains("open: true") && p.waitFor() == 0);
	}

	/** The process of aloneEndsTheProcessOnlyWhenClosed: closes the editor with Cancel, then with No. */
	public static void main(String[] args) throws Exception {
		LogicPlanEditorTest t = new LogicPlanEditorTest();
		SwingUtilities.invokeAndWait(() -> LogicPlanEditor.main(args));
		for (Window w : Window.getWindows())
			if (w instanceof LogicPlanEditor)
				t.editor = (LogicPlanEditor) w;
		Thread answerer = new Thread(t::answerDialogs);
		answerer.setDaemon(true);
		answerer.start();
		for (int option : new int[] { JOptionPane.CANCEL_OPTION, JOptionPane.NO_OPTION }) {
			t.answer(option);
			t.act(() -> t.editor.dispatchEvent(new WindowEvent(t.editor, WindowEvent.WINDOW_CLOSING)));
			System.out.println("open: " + t.editor.isDisplayable());
		}
		Thread.sleep(20000);
		System.exit(1);
	}

	/** A decimal number in a selection reaches the SQL whole: it is no qualified attribute. */
	@Test
	public void decimalInASelection() throws Exception {
		LogicTreeNode rel = add("Relation", 30, 300);
		menu(rel, "Relation", "esami");
		LogicTreeNode prj = add("Multiset", 30, 60);
		arc(prj, selection(rel, 180, "voto", ">", "27.5"));
		menu(prj, "voto");
		assertEquals("SELECT voto FROM esami WHERE voto > 27.5;", showSql());
	}
}
