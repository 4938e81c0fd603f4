/*
 * Tests drive the physical plan editor as a user would, with every step run on the Swing event
 * thread. Each test copies the sample database into a temporary folder, connects to it and opens a
 * fresh editor. It then adds nodes, joins them with synthesized mouse drags and picks popup-menu
 * entries. Dialogs are answered from a background thread, and the plan's output text or node info
 * window is checked. The editor field and lastMessage are shared between the test and the
 * answering thread. answer must be armed before the action that opens a modal dialog, because that
 * dialog holds the event thread until it is closed.
 */
package mivalia;

import static org.junit.Assert.*;

import Utility.K;

import catalog.BDConnect;
import catalog.SampleDatabase;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import sqlUtility.NodeInfo;

/**
 * Plans built in the physical plan editor as a user builds them (menus of the nodes, arcs between
 * them), executed on a copy of the sample database. Runs under a display (xvfb-run).
 */
public class PhysicalTreeEditorTest {

    /**
     * A fresh directory for each test holds the database copy, so executed plans never touch the
     * sample database itself.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Bounds each test, so a modal dialog that nobody answers fails the test instead of hanging
     * the run.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(120);

    /**
     * Rebuilt before every test by openEditorOnACopy, so no nodes or arcs carry over between
     * tests.
     */
    private PhysicalTreeEditor ed;
    /** The message of the last dialog answered by answer(). */
    private static volatile Object lastMessage;

    @Before
    public void openEditorOnACopy() throws Exception {
        SampleDatabase.copyInto(tmp);
        K.server = true;
        // The connection opens the copy just made in the temporary folder, so it has to follow
        // copyInto and precede building the editor.
        BDConnect.connect("univ", tmp.getRoot().getPath());
        ed = new PhysicalTreeEditor();
        ed.setVisible(true);
    }

    @After
    public void close() {
        // Disposes the editor and any dialogs or node info windows still open, so no window
        // survives into the next test's lookups in answer and nodeInfo.
        Window[] w = Window.getWindows();
        for (int i = 0; i < w.length; i++)
            w[i].dispose();
    }

    /** Runs the steps on the event thread, where the user's clicks run. */
    private static void edt(Runnable steps) throws Throwable {
        // invokeAndWait wraps anything the steps throw in InvocationTargetException; rethrowing
        // the cause makes an AssertionError inside the steps fail the test as itself.
        try {
            SwingUtilities.invokeAndWait(steps);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Clicks the entry of the node's menu reached through the given texts. */
    private static void click(PhysicalTreeNode node, String... path) {
        // Matching starts at the top level of the node's popup menu; each text in path selects one
        // level.
        Component[] items = node.popupMenu_1.getComponents();
        JMenuItem item = null;
        // For click(proj, "AS", "citta"), the first pass finds the AS submenu and descends into
        // its entries, and the second pass finds citta, which is the item clicked.
        for (int p = 0; p < path.length; p++) {
            // Cleared on each level, so a text missing at that level fails the assertion instead
            // of reusing the item matched one level up.
            item = null;
            for (int i = 0; i < items.length && item == null; i++)
                if (items[i] instanceof JMenuItem && path[p].equals(((JMenuItem) items[i]).getText()))
                    item = (JMenuItem) items[i];
            assertNotNull("menu entry " + path[p], item);
            if (item instanceof JMenu)
                items = ((JMenu) item).getMenuComponents();
        }
        // doClick runs the item's action listeners right away on the calling thread, which is the
        // event thread when called inside edt.
        item.doClick();
    }

    /** Answers the next dialog the editor shows, with input as the text typed (if any). */
    private static void answer(final String input) {
        // Cleared before the thread starts, because the thread stops polling as soon as it has
        // recorded a message, and tests read this field after the dialog closes.
        lastMessage = null;
        new Thread(() -> {
            try {
                // Polls for up to 200 times 50 ms, about ten seconds, for a dialog to appear after
                // the caller's next action.
                for (int t = 0; t < 200 && lastMessage == null; t++) {
                    Thread.sleep(50);
                    Window[] w = Window.getWindows();
                    for (int i = 0; i < w.length; i++)
                        if (w[i] instanceof JDialog && w[i].isShowing()
                                && ((JDialog) w[i]).getContentPane().getComponent(0) instanceof JOptionPane) {
                            final JOptionPane p = (JOptionPane) ((JDialog) w[i]).getContentPane().getComponent(0);
                            // Runs on the event thread, which a modal dialog keeps dispatching
                            // while it is open. By the time the action that opened the dialog
                            // returns, lastMessage is therefore already set.
                            SwingUtilities.invokeAndWait(() -> {
                                lastMessage = p.getMessage();
                                // The typed text is set before the value, so an input dialog
                                // returns it. With null, a message or confirm dialog is simply
                                // acknowledged.
                                if (input != null) p.setInputValue(input);
                                // Setting the option pane's value closes the dialog that
                                // JOptionPane created.
                                p.setValue(JOptionPane.OK_OPTION);
                            });
                        }
                }
            } catch (Exception e) {
                // Errors here are only printed; the test then fails on its own assertions or on
                // the timeout.
                e.printStackTrace();
            }
        }).start();
    }

    /** Drags an arc with the mouse from a free handle of parent to a visible point of child. */
    private static void link(PhysicalTreeNode parent, PhysicalTreeNode child) {
        // Picks the first handle from 5 that the parent does not already use. h % 8 + 1 steps 5,
        // 6, 7, 8, 1, 2 and so on, so if 5 and 6 are taken it settles on 7.
        int h = 5;
        while (h == parent.getLeftHandle() || h == parent.getRightHandle() || h == parent.getParentHandle())
            h = h % 8 + 1;
        // The press point is in the parent's own coordinates, since the events below are
        // dispatched to the parent.
        Point from = ((HandleBorder) parent.getBorder()).normalizeHandle(parent, h);
        // Aims at the child's vertical middle and walks right from its left edge until the
        // container reports the child there, so another node overlapping the child's edge is not
        // hit.
        int y = child.getY() + child.getHeight() / 2;
        int x = child.getX();
        while (parent.getParent().getComponentAt(x, y) != child)
            x++;
        mouse(parent, MouseEvent.MOUSE_PRESSED, from.x, from.y);
        // Drag and release points are converted from container to parent coordinates by
        // subtracting the parent's position.
        mouse(parent, MouseEvent.MOUSE_DRAGGED, x - parent.getX(), y - parent.getY());
        mouse(parent, MouseEvent.MOUSE_RELEASED, x - parent.getX(), y - parent.getY());
        // The arc may land in either slot; which one depends on where the nodes lie (see
        // joinLeftOfItsOperandsTakesBothArcs).
        assertTrue(parent.getLeft() == child || parent.getRight() == child);
    }

    private static void mouse(Component c, int id, int x, int y) {
        // Press and drag carry the left button as held; the release carries no modifiers because
        // the button is up once it is released.
        int mods = id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK;
        c.dispatchEvent(new MouseEvent(c, id, 0, mods, x, y, 1, false, MouseEvent.BUTTON1));
    }

    private static PhysicalTreeNode scan(PhysicalTreeEditor ed, String type, String table) {
        PhysicalTreeNode n = ed.addNode(type);
        click(n, "Relation", table);
        return n;
    }

    /** Double-clicks the node and returns the text of the node info window. */
    private static String nodeInfo(PhysicalTreeNode n) {
        // A two-click MOUSE_CLICKED at (5, 5) opens the node info window, which is then found
        // among the showing windows.
        n.dispatchEvent(new MouseEvent(n, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
        Window[] w = Window.getWindows();
        for (int i = 0; i < w.length; i++)
            if (w[i] instanceof NodeInfo && w[i].isShowing()) {
                w[i].dispose();
                // The window is already disposed, but its text area still holds the text to
                // return.
                return ((JTextArea) ((NodeInfo) w[i]).scrollArea.getViewport().getView()).getText();
            }
        throw new AssertionError("no node info window");
    }

    private String run() {
        ed.executePlan();
        return ed.textArea.getText();
    }

    private static void assertRow(String out, String... fields) {
        // The fields joined by a pattern allowing spaces around each bar must appear in sequence,
        // followed by a bar. For "Anna", "1" the pattern is (?s).*Anna\s*\|\s*1\s*\|.*, and (?s)
        // lets it match across lines.
        assertTrue(out, out.matches("(?s).*" + String.join("\\s*\\|\\s*", fields) + "\\s*\\|.*"));
    }

    @Test
    public void scanFilterProjectionGivesTheChosenRowsAndColumns() throws Throwable {
        edt(() -> {
            PhysicalTreeNode scan = scan(ed, "TableScan", "studenti");
            PhysicalTreeNode filter = ed.addNode("Filter");
            link(filter, scan);
            // Armed before the click, since Enter Condition opens an input dialog that blocks
            // until answered.
            answer("studenti.citta = 'Pisa'");
            click(filter, "Enter Condition");
            PhysicalTreeNode proj = ed.addNode("Projection");
            link(proj, filter);
            click(proj, "nome");
            click(proj, "anno");
            String out = run();
            assertRow(out, "Anna", "1");
            assertRow(out, "Carla", "3");
            // Bruno is dropped by the filter, and Pisa is absent because the projection keeps only
            // nome and anno.
            assertFalse(out, out.contains("Bruno") || out.contains("Pisa"));
            assertTrue(out, out.contains("2 records"));

            String info = nodeInfo(scan);
            assertTrue(info, info.contains("Cardinality: Nreg(R) = 8 Records"));
            assertTrue(info, info.contains("Cost       : Npag(R) = 2 Logical Reads"));
            info = nodeInfo(proj);
            assertTrue(info, info.contains("Result Type: {{(nome varchar(20), anno integer)}}"));
            // The projection's estimate is only required to lie between 1 and the scan's 8
            // records.
            assertTrue(info, info.matches("(?s).*Cardinality: Erec\\(O\\) = [1-8] Records.*"));
            assertTrue(info, info.contains("Cost       : C(O) = 2 Logical Reads"));
        });
    }

    @Test
    public void nestedLoopEquiJoinOfTwoTables() throws Throwable {
        edt(() -> {
            PhysicalTreeNode docenti = scan(ed, "TableScan", "docenti");
            PhysicalTreeNode corsi = scan(ed, "TableScan", "corsi");
            PhysicalTreeNode join = ed.addNode("NestedLoop");
            link(join, docenti);
            link(join, corsi);
            click(join, "Equi-join");
            String out = run();
            // Each joined row shows the docenti fields followed by the matching corsi fields, with
            // did appearing on both sides.
            assertRow(out, "1", "Rossi", "Informatica", "10", "Basi di dati", "9", "1");
            assertRow(out, "4", "Neri", "Fisica", "40", "Fisica generale", "9", "4");
            assertFalse(out, out.contains("Logica"));
            assertTrue(out, out.contains("5 records"));

            String info = nodeInfo(join);
            assertTrue(info, info.contains("Condition  : docenti.did = corsi.did"));
            assertTrue(info, info.matches("(?s).*Cardinality: fs\\(CondJoin\\) \\* Erec\\(Oe\\) \\* Erec\\(Oi\\) = \\d+ Records.*"));
            assertTrue(info, info.contains("Cost       : C(Oe) + Erec(Oe) * C(Oi) = 12 Logical Reads"));
        });
    }

    /** A join lying left of both operands takes the first arc in its right slot, the second in its left. */
    @Test
    public void joinLeftOfItsOperandsTakesBothArcs() throws Throwable {
        edt(() -> {
            PhysicalTreeNode join = ed.addNode("NestedLoop");
            PhysicalTreeNode docenti = scan(ed, "TableScan", "docenti");
            PhysicalTreeNode corsi = scan(ed, "TableScan", "corsi");
            link(join, docenti);
            link(join, corsi);
            assertSame(corsi, join.getLeft());
            assertSame(docenti, join.getRight());
        });
    }

    /** A filter above a projection names a renamed attribute by its new name (PhyOp_Rename binds it). */
    @Test
    public void renamedAttributeIsSeenAboveTheProjection() throws Throwable {
        edt(() -> {
            PhysicalTreeNode proj = ed.addNode("Projection");
            link(proj, scan(ed, "TableScan", "studenti"));
            click(proj, "nome");
            click(proj, "citta");
            answer("city");
            // The AS submenu asks for a new name in a dialog, which is answered with city.
            click(proj, "AS", "citta");
            PhysicalTreeNode filter = ed.addNode("Filter");
            link(filter, proj);
            // The filter names the attribute by its new name, city, which it can only see if the
            // projection's renaming is passed up.
            answer("studenti.city = 'Roma'");
            click(filter, "Enter Condition");
            String out = run();
            assertRow(out, "nome", "city");
            assertRow(out, "Bruno", "Roma");
            assertRow(out, "Franco", "Roma");
            assertTrue(out, out.contains("2 records"));
        });
    }

    @Test
    public void groupByOverSortCountsAndAggregatesEachGroup() throws Throwable {
        edt(() -> {
            PhysicalTreeNode sort = ed.addNode("Sort");
            link(sort, scan(ed, "TableScan", "esami"));
            // The group-by runs over esami sorted ascending on matricola, the attribute it groups
            // on.
            click(sort, "Ascending", "matricola");
            PhysicalTreeNode group = ed.addNode("GroupBy");
            link(group, sort);
            click(group, "Group by", "matricola");
            click(group, "Aggregate", "COUNT", "*");
            click(group, "Aggregate", "MAX", "voto");
            String out = run();
            assertRow(out, "101", "3", "30");
            assertRow(out, "104", "1", "18");
            // Student 107 counts one exam whose MAX of voto shows as NULL.
            assertRow(out, "107", "1", "NULL");
            assertTrue(out, out.contains("8 records"));
        });
    }

    /** The IndexNestedLoop checks its inner IndexFilter, which then takes one outer value at a time. */
    @Test
    public void indexNestedLoopOnAnIndexFilter() throws Throwable {
        edt(() -> {
            PhysicalTreeNode studenti = scan(ed, "TableScan", "studenti");
            PhysicalTreeNode esami = scan(ed, "IndexFilter", "esami");
            click(esami, "Index", "pk_esami");
            PhysicalTreeNode join = ed.addNode("IndexNestedLoop");
            link(join, studenti);
            // Linking the IndexFilter to the join shows a message, so the answer is armed before
            // the second link.
            answer(null);
            link(join, esami);
            assertEquals("IndexFilter needs to be set to have the join condition.", lastMessage);
            // With Join picked on the filter, Equi Join on the join writes its condition into the
            // filter itself.
            click(esami, "Join");
            click(join, "Equi Join");
            assertEquals("esami.matricola = studenti.matricola", esami.condition);
            String out = run();
            assertRow(out, "101", "Anna", "Pisa", "1", "101", "10", "30", "true");
            assertRow(out, "105", "Elena", "Milano", "2", "105", "50", "26", "false");
            assertRow(out, "108", "Luca", "NULL", "2", "108", "20", "23", "false");
            assertTrue(out, out.contains("15 records"));
        });
    }

    /**
     * Equi-join of an operand of two tables: its second table's key gives the condition, and a merge
     * join refuses an outer operand of two tables.
     */
    @Test
    public void equiJoinOfAnOperandOfTwoTables() throws Throwable {
        edt(() -> {
            PhysicalTreeNode docenti = scan(ed, "TableScan", "docenti");
            PhysicalTreeNode corsi = scan(ed, "TableScan", "corsi");
            PhysicalTreeNode esami = scan(ed, "TableScan", "esami");
            PhysicalTreeNode inner = ed.addNode("NestedLoop");
            PhysicalTreeNode join = ed.addNode("NestedLoop");
            link(inner, docenti);
            link(inner, corsi);
            click(inner, "Equi-join");
            link(join, inner);
            link(join, esami);
            click(join, "Equi-join");
            // The condition joins the inner join's second table, corsi, with esami on corsi's key
            // cid.
            assertTrue(nodeInfo(join).contains("Condition  : corsi.cid = esami.cid"));
            String out = run();
            assertRow(out, "1", "Rossi", "Informatica", "10", "Basi di dati", "9", "1", "101", "10", "30", "true");
            assertTrue(out, out.contains("14 records"));

            // A second plan: a NestedLoop of two tables becomes the outer operand of a MergeJoin,
            // whose Equi-join refuses it with the message checked below.
            PhysicalTreeNode studenti = scan(ed, "IndexScan", "studenti");
            click(studenti, "Index", "pk_studenti");
            esami = scan(ed, "TableScan", "esami");
            PhysicalTreeNode sorted = scan(ed, "SortScan", "corsi");
            click(sorted, "Order by", "cid");
            PhysicalTreeNode nl = ed.addNode("NestedLoop");
            PhysicalTreeNode merge = ed.addNode("MergeJoin");
            // clear of the first plan, each join right of its operands
            studenti.setLocation(30, 150);
            esami.setLocation(280, 150);
            sorted.setLocation(430, 150);
            nl.setLocation(450, 220);
            merge.setLocation(600, 290);
            link(nl, studenti);
            link(nl, esami);
            click(nl, "Equi-join");
            link(merge, nl);
            link(merge, sorted);
            // The refusal comes in a dialog that must be answered before the click returns.
            answer(null);
            click(merge, "Equi-join");
            assertEquals("The records of the operands must be sorted on the join attributes and the external operand join attribute must be a key", lastMessage);
        });
    }

    /** A first parameter picked after Equi Join is unticked goes into the condition. */
    @Test
    public void indexNestedLoopTakesAParameterAfterEquiJoin() throws Throwable {
        edt(() -> {
            PhysicalTreeNode studenti = scan(ed, "TableScan", "studenti");
            PhysicalTreeNode esami = scan(ed, "IndexFilter", "esami");
            click(esami, "Index", "pk_esami");
            click(esami, "Join");
            PhysicalTreeNode join = ed.addNode("IndexNestedLoop");
            link(join, studenti);
            link(join, esami);
            click(join, "Condition", "First Parameter", "esami.matricola");
            // Clicked twice, so Equi Join ends unticked before the first parameter is picked
            // again.
            click(join, "Equi Join");
            click(join, "Equi Join");
            click(join, "Condition", "First Parameter", "esami.matricola");
            // The tooltip shows the condition, which now opens with the picked parameter.
            assertTrue(join.getToolTipText(), join.getToolTipText().contains("(esami.matricola"));
        });
    }

    /** A merge join takes its left operand sorted on the key (index scan) and its right on the foreign key. */
    @Test
    public void mergeJoinOfAnIndexScanAndASortScan() throws Throwable {
        edt(() -> {
            PhysicalTreeNode docenti = scan(ed, "IndexScan", "docenti");
            click(docenti, "Index", "pk_docenti");
            PhysicalTreeNode corsi = scan(ed, "SortScan", "corsi");
            // corsi is sorted on did, the foreign key, matching docenti's index order on its key.
            click(corsi, "Order by", "did");
            PhysicalTreeNode join = ed.addNode("MergeJoin");
            link(join, docenti);
            link(join, corsi);
            click(join, "Equi-join");
            String out = run();
            assertRow(out, "1", "Rossi", "Informatica", "50", "Reti", "6", "1");
            assertRow(out, "3", "Verdi", "Informatica", "20", "Algoritmi", "6", "3");
            assertTrue(out, out.contains("5 records"));
            // Only the formula's prefix is checked; the number after it is left free.
            assertTrue(nodeInfo(join).contains("Cost       : C(Oe) + C(Oi) = "));
        });
    }

    /** Set operators want sorted operands without duplicates, and the editor warns when it cannot tell. */
    @Test
    public void exceptKeepsTheLeftRowsNotInTheRight() throws Throwable {
        edt(() -> {
            PhysicalTreeNode all = scan(ed, "TableScan", "studenti");
            PhysicalTreeNode roma = ed.addNode("Filter");
            link(roma, scan(ed, "TableScan", "studenti"));
            answer("studenti.citta = 'Roma'");
            click(roma, "Enter Condition");
            PhysicalTreeNode except = ed.addNode("Except");
            // Each link to Except asks whether the operand is sorted without duplicates, so an
            // answer is armed before each of the two links.
            answer(null);
            link(except, all);
            assertEquals("Are you sure that the records of the operand are sorted and without duplicates?", lastMessage);
            answer(null);
            link(except, roma);
            String out = run();
            assertRow(out, "101", "Anna", "Pisa", "1");
            assertFalse(out, out.contains("Bruno") || out.contains("Franco"));
            // All 8 students minus the 2 living in Roma leaves 6 records.
            assertTrue(out, out.contains("6 records"));
        });
    }

    /** Moves n to (x, y), as dragging it there does. */
    private static PhysicalTreeNode at(PhysicalTreeNode n, int x, int y) {
        // updatePosition after the move does what a drag would, so arcs follow the node.
        n.setLocation(x, y);
        n.updatePosition();
        return n;
    }

    /**
     * An arc picked up at either end moves to the node it is dropped on, also when its ends differ
     * in width (the filter is wider than its operand and its parent), and not where it would close
     * a cycle.
     */
    @Test
    public void arcsPickedUpAtEitherEndMove() throws Throwable {
        edt(() -> {
            PhysicalTreeNode scan = at(scan(ed, "TableScan", "studenti"), 30, 230);
            PhysicalTreeNode filter = at(ed.addNode("Filter"), 330, 130);
            link(filter, scan);
            answer("studenti.citta = 'Pisa'");
            click(filter, "Enter Condition");
            PhysicalTreeNode proj = at(ed.addNode("Projection"), 30, 10);
            // Draws an arc from handle 4 of the projection onto the filter, making the filter its
            // operand.
            LogicPlanEditorTest.drag(proj, 4, filter);
            click(proj, "nome");
            PhysicalTreeNode sort = at(ed.addNode("Sort"), 10, 130);
            // Picking up the filter's parent arc and dropping it on sort moves the projection's
            // arc from filter to sort.
            LogicPlanEditorTest.drag(filter, filter.getParentHandle(), sort);
            assertSame(sort, proj.getLeft());
            // proj's menu now offers the attributes of sort, which has none yet
            assertEquals("AS", ((JMenuItem) proj.popupMenu_1.getComponent(0)).getText());
            // the canvas shows no arc but those the nodes draw themselves
            int[] drawn = LogicPlanEditorTest.canvas(ed.getScrollPanel());
            // Having every node redraw its arcs must leave the canvas as it was, so no stray arc
            // is drawn elsewhere.
            for (Component n : ed.getScrollPanel().getComponents())
                ((PhysicalTreeNode) n).updatePosition();
            assertArrayEquals(drawn, LogicPlanEditorTest.canvas(ed.getScrollPanel()));
            // The filter's left arc, which led to scan, is dropped on sort, so scan becomes sort's
            // right operand.
            LogicPlanEditorTest.drag(filter, filter.getLeftHandle(), sort);
            assertSame(scan, sort.getRight());
            // sort's arc taken off scan onto filter, above proj above sort
            link(filter, proj);
            // Moving sort's arc from scan onto filter would close the cycle filter, proj, sort,
            // filter. Sort is expected to end with no right operand.
            LogicPlanEditorTest.drag(scan, scan.getParentHandle(), filter);
            assertNull(sort.getRight());
        });
    }

    /** A right press on a filter without input asks for it, and a right drag leaves it in place. */
    @Test
    public void rightButtonOnFilterWithoutInput() throws Throwable {
        edt(() -> {
            PhysicalTreeNode filter = ed.addNode("Filter");
            Point at = filter.getLocation();
            answer(null);
            // A right-button drag on a filter with no input shows a message that ends by naming
            // the one arc it requires.
            LogicPlanEditorTest.rightDrag(filter);
            assertTrue(String.valueOf(lastMessage), String.valueOf(lastMessage).endsWith(" requires 1 arc."));
            // The right drag must not move the node.
            assertEquals(at, filter.getLocation());
        });
    }
}
