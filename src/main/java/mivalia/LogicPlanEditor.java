package mivalia;

import GestAffid.GestoreAffidabilita;

import GestConc.TransId;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSTABLE;
import catalog.GC_SYSVIEW;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import sqlUtility.KSQL;
import sqlUtility.Misc;

import windows.GUIJRS;

/**
 * JRS Graphical user interface: Draw a relational logic plan 
 * and generate the corresponding SQL code
 */
public class LogicPlanEditor extends JDialog {
	
	
	/**
	 * Views to create when on screen results are to be displayed and
	 * to drop when the result window is closed
	 */
	LinkedList<String> viewsToDrop = new LinkedList<String>();
	private static final long serialVersionUID = -8390989487034705264L;

	/**
	 * Orders tree nodes from the deepest level to the shallowest
	 */
	private class SortNodesByLevel implements Comparator<LogicTreeNode> {
		@Override
		public int compare(LogicTreeNode n1, LogicTreeNode n2) {
			// Returns a positive value when n2 is deeper, so nodes sort deepest first; levels are
			// small non-negative ints, so the subtraction cannot overflow.
			return n2.getLevel() - n1.getLevel();
		}
	}
	
	private ButtonGroup RadioButtonGroup = new ButtonGroup();
	private final JPanel queryPanel = new JPanel();
	private final JPanel controlPanel = new JPanel();
	private final JPanel treePanel = new JPanel();
	private final JButton addButton = new JButton();
	private final JButton removeButton = new JButton();
	private final JButton clearPlanButton = new JButton();
	private final JButton savePlanButton = new JButton();
	private final JButton loadPlanButton = new JButton();
	private final JButton snapshotButton = new JButton();
	private final JPanel chosePanel = new JPanel();
	private final JPopupMenu popupMenu = new JPopupMenu();
	private final JRadioButtonMenuItem orderByButton = new JRadioButtonMenuItem();
	private final JRadioButtonMenuItem groupByButton = new JRadioButtonMenuItem();
	private final JRadioButtonMenuItem joinButton = new JRadioButtonMenuItem();
	private final JRadioButtonMenuItem restrictionButton = new JRadioButtonMenuItem();
	private final JRadioButtonMenuItem projectionButton = new JRadioButtonMenuItem();
	ComponentEvent lastEvent = null;
	private final JPopupMenu popupMenu_1 = new JPopupMenu();
	private final JMenu menu = new JMenu();
	private final JMenu menu_1 = new JMenu();
	private final JCheckBoxMenuItem newCheckboxCheckBoxMenuItem = new JCheckBoxMenuItem();
	private final JCheckBoxMenuItem newCheckboxCheckBoxMenuItem_1 = new JCheckBoxMenuItem();
	private final JCheckBoxMenuItem newCheckboxCheckBoxMenuItem_2 = new JCheckBoxMenuItem();
	private final JMenuItem newItemMenuItem = new JMenuItem();
	private final JMenuItem newItemMenuItem_1 = new JMenuItem();
	private final JMenuItem newItemMenuItem_2 = new JMenuItem();
	private final JRadioButtonMenuItem productButton = new JRadioButtonMenuItem();
	private final JRadioButtonMenuItem distinctButton = new JRadioButtonMenuItem();
	private final JRadioButtonMenuItem unionButton = new JRadioButtonMenuItem();
	private final JRadioButtonMenuItem intersectButton = new JRadioButtonMenuItem();
	private final JRadioButtonMenuItem minusButton = new JRadioButtonMenuItem();
	private final JRadioButtonMenuItem relationButton = new JRadioButtonMenuItem();
	private final JRadioButtonMenuItem renameButton = new JRadioButtonMenuItem();
	private final JScrollPane scrollPane = new JScrollPane();
	private final JScrollPane sqlScrollPane = new JScrollPane();
	private final JTextArea textArea = new JTextArea();
	private final JButton showSqlButton = new JButton();
	private final JButton showHideNodesButton = new JButton();
	private final JButton executeButton = new JButton();
	private final JPanel orizButtonPanel = new JPanel();
	private transient JResizer resizer;
	private int mx;
	private int my;
	private NodeType addWhich;
	private LogicTreeNode currentSelection;
	private LogicTreeNode toAdd;
	private Font jrsTreeFont;
	private Font jrsButtonFont;
	private Font jrsTimesFont;
	private transient MivaLiaTree tree = new MivaLiaTree();
	private transient GUIJRS.LogicTree Jrs;

	/**
	 * Launch the application.
	 * 
	 * @param args String[] Command line parameters
	 */
	public static void main(String args[]) {
		try {
			// Standalone launch has no logic tree, so the editor gets null.
			LogicPlanEditor dialog = new LogicPlanEditor(null);
			dialog.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					// Closing the standalone dialog ends the whole process.
					System.exit(0);
				}
			});
			dialog.setVisible(true);
		} catch (Exception e) {
			// The throwaway frame only serves as owner for the message box; the trace goes both to
			// the box and to stderr.
			Frame f = new Frame();
			f.setSize(200, 200);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			e.printStackTrace();
			new ExceptionMessageBox(f, sw.toString());
		}
	}

	/**
	 * Create the dialog.
	 */
	public LogicPlanEditor(GUIJRS.LogicTree _Jrs) {
		setBounds(100, 100, 800, 600);
		Jrs = _Jrs;
		try {
			jbInit();
		} catch (Throwable e) {
			Frame f = new Frame();
			f.setSize(200, 200);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			e.printStackTrace();
			new ExceptionMessageBox(f, sw.toString());
		}
	}

	/**
	 * Drops the temporary views and commits the open transaction when the
	 * editor is closed; asks whether to save the plan before closing.
	 */
	class QuitByWindowClosing extends WindowAdapter {
		/**
		 * Runs after dispose(), so temporary views are removed only once the editor is actually
		 * gone.
		 */
		public void windowClosed(WindowEvent evt) {
			Iterator<String> j = viewsToDrop.iterator();
			try {
				while (j.hasNext()) {
					String viewName = j.next();
					// Views no longer in the catalog are skipped, so removal runs only on entries
					// that still exist.
					if (!GC_SYSTABLE.isIn(viewName))
						continue;
					// The column list is read before any removal, because the column entries are
					// deleted below.
					Vector attr = GC_SYSCOLS.getAttrRel(viewName);
					// A failure on one view is swallowed so the remaining views are still removed
					// and the transaction is still committed.
					try {
						for (int i = 0; i < attr.size(); i++)
							GC_SYSCOLS.removeInfo((String) attr.elementAt(i), viewName);
						GC_SYSTABLE.removeInfo(viewName);
						GC_SYSVIEW.removeInfo(viewName);
					} catch (Exception e) {
					}
	
				}
				if (KSQL.activeTrans) {
					GestoreAffidabilita.commit(KSQL.transId);
					// Resetting the id to "-1" and clearing the flag marks that no transaction is
					// open, so later statements start a fresh one.
					KSQL.transId = new TransId("-1");
					KSQL.activeTrans = false;
					Misc.signalOutOfTransaction();
				}
			} catch (Throwable ex) {
				Frame f = new Frame();
				f.setSize(200, 200);
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				ex.printStackTrace(pw);
				ex.printStackTrace();
				new ExceptionMessageBox(f, sw.toString());
			}
		}

		/**
		 * CANCEL, or closing the confirm box, which returns CLOSED_OPTION and lands in the last
		 * branch, decides between staying open and disposing; dispose() then fires windowClosed
		 * for the cleanup.
		 */
		public void windowClosing(WindowEvent evt) {
			// The cast assumes this listener is registered only on a LogicPlanEditor.
			LogicPlanEditor mainWindow = (LogicPlanEditor) evt.getSource();
			  int confirm = JOptionPane.showConfirmDialog (mainWindow, "Do you want to save the plan ?",
			      "Close editor", JOptionPane.YES_NO_CANCEL_OPTION);
			  if (confirm==JOptionPane.YES_OPTION) {
				  // A synthetic event with command "save" reuses the save handler.
				  ActionEvent e = new ActionEvent(mainWindow,0,"save");
				  savePlan(e);
				  mainWindow.setVisible(false);
				  mainWindow.dispose();
			  } else if (confirm==JOptionPane.CANCEL_OPTION) {
				  return;
			  } else {
				mainWindow.setVisible(false);
				mainWindow.dispose();
			  }		
		}
	}

	private final transient JButton organizePlanButton = new JButton();
	private Environment exprEnv = new Environment();
}
