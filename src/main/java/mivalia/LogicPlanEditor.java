/*
 * Lets the user draw a relational-algebra plan as a tree of operator nodes on a canvas, turns the
 * tree into SQL text and can run that text through the SQL interpreter. Choosing an operator in
 * the popup menu or the side panel records its type in addWhich and places a node at once; other
 * buttons save and load the tree by Java serialisation, write a .jpg snapshot, lay the tree out,
 * hide nodes behind labels, and show or execute the SQL. To generate SQL, showSql validates the
 * nodes and clones the tree; generateViews then cuts subtrees that need their own query block into
 * CREATE VIEW statements, deepest first, and several string passes rewrite prefixes and aliases
 * before the views are folded into one WITH statement. View names go into viewsToDrop, which the
 * execute listener and the window-close handler remove from the catalog. The expression
 * environment exprEnv is shared with the nodes and is copied before generation and put back after
 * it.
 */
package mivalia;

import GestAffid.GestoreAffidabilita;

import GestConc.TransId;

import InterpreteSQL.Main;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSDB;
import catalog.GC_SYSTABLE;
import catalog.GC_SYSVIEW;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

import sqlUtility.KSQL;
import sqlUtility.Misc;

import windows.GUIJRS;
import windows.MyPrintWriter;
import windows.StrInStream;
import windows.StrOutStream;

//**************************************************************************************************
//**************************   CLASS  LogicPlanEditor   ****************************************
//*************************************************************************************************
/**
 * JRS Graphical user interface: Draw a relational logic plan
 * and generate the corresponding SQL code
 * <p>
 * Dialog for editing a logical plan: the tree sits in the center, the operator controls on the
 * east and the query text area on the south. Each operator has a popup-menu item and a panel item,
 * and all of them are in one button group.
 * <p>
 * The dialog also saves and loads plans, saves a snapshot image, searches the plan tree for
 * aliases and node lists, turns the tree into SQL text and rewrites that text and the conditions
 * by token and text substitution.
 * @note transient is used in order to avoid serialisation
 */
public class LogicPlanEditor extends JDialog {
	
	
	/**
	 * Views to create when on screen results are to be displayed and
	 * to drop when the result window is closed
	 */
	LinkedList<String> viewsToDrop = new LinkedList<String>();
	private static final long serialVersionUID = -8390989487034705264L;

	/**
	 * Orders tree nodes from the deepest level to the shallowest.
	 * Nodes with a greater getLevel() sort first, so the work list is handled from the highest
	 * level down.
	 */
	private class SortNodesByLevel implements Comparator<LogicTreeNode> {
		@Override
		public int compare(LogicTreeNode n1, LogicTreeNode n2) {
			// Subtraction is positive when n2 is deeper, so for n1 at level 1 and n2 at level 3
			// compare returns 2 and the level-3 node sorts first; nodes at the same level return 0
			// and keep their post-order position in a stable sort such as Collections.sort.
			return n2.getLevel() - n1.getLevel();
		}
	}
    
    /**
     * A new node is added only on the SELECTED transition of an item, and a radio group fires no
     * change for an item that is already selected, so choosing the same operator twice adds one
     * node; the Operator button is the way to add more of that type.
     */
    private ButtonGroup RadioButtonGroup = new ButtonGroup();
    private final JPanel queryPanel = new JPanel(); //south panel
    private final JPanel controlPanel = new JPanel(); //east panel
    private final JPanel treePanel = new JPanel(); //center panel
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
	/**
	 * Handle that takes the SOUTH slot of the content pane in place of queryPanel; jbInit gives it
	 * the dialog and the content pane.
	 */
	private transient JResizer resizer;
	/**
	 * Last press position recorded by internalFrame_1ContentPane_mousePressed, which a
	 * right-button press leaves unchanged.
	 */
	private int mx;
	private int my;
	/**
	 * Operator type chosen by the last selected radio item; addNode builds a node of this type,
	 * and the Operator button returns without doing anything while it is still null.
	 */
	private NodeType addWhich;
    /**
     * Node drawn as selected; setCurrentSelection keeps a single node selected. When it is null,
     * save, execute, show-SQL, hide and organize fall back to the last LogicTreeNode among the
     * canvas components.
     */
    private LogicTreeNode currentSelection;	
	/**
	 * Node most recently made by addNode; addedNotification grows the scroll area to its position
	 * and then clears it.
	 */
	private LogicTreeNode toAdd;
	/**
	 * The three fonts are read from font files in jbInit and resized with deriveFont per
	 * component; the tree font is also handed to each new node and to loaded nodes through
	 * loadDataAndRemake.
	 */
	private Font jrsTreeFont;
	private Font jrsButtonFont;
	private Font jrsTimesFont;
    
    /**
     * Canvas that holds the node components and, while the plan is hidden, the labels standing in
     * for them; addNode and loadPlan place nodes here and clearPlan empties it.
     */
    private transient MivaLiaTree tree = new MivaLiaTree();   //DA RIVEDERE
	/**
	 * Supplies the view numbers through seqNumber and refreshes the execution options before
	 * executePlan runs the SQL.
	 */
	private transient GUIJRS.LogicTree Jrs;

	/**
	 * Launch the application.
	 * 
	 * @param args String[] Command line parameters
	 */
	public static void main(String args[]) {
		try {
			// Standalone launch has no main window: its logic tree numbers the views and leaves the
			// execution options as they are.
			LogicPlanEditor dialog = new LogicPlanEditor(new GUIJRS.LogicTree(null));
			dialog.addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent e) {
					// The process ends once the standalone dialog has really closed, not when Cancel keeps it.
					System.exit(0);
				}
			});
			dialog.setVisible(true);
		} catch (Exception e) {
			// A failure while building or showing the dialog is printed to standard error and
			// shown as a stack trace in an ExceptionMessageBox owned by a new 200x200 frame; the
			// same pattern reports errors throughout this class.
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
		// The window is placed at (100,100) with size 800x600 before the components are built.
		setBounds(100, 100, 800, 600);
		Jrs = _Jrs;
		// Catching Throwable keeps the constructor from throwing when the look-and-feel class or a
		// font file is missing: the caller gets a partly built dialog and the user sees the stack
		// trace.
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
		 * Runs after dispose, which windowClosing calls. Each name in viewsToDrop that is still
		 * registered in the system table has its column entries removed first, then its table and
		 * view entries; a name no longer registered is skipped, and a failure on one view is
		 * swallowed so the remaining views are still handled.
		 */
		public void windowClosed(WindowEvent evt) {
			Iterator<String> j = viewsToDrop.iterator();
			try {
				while (j.hasNext()) {
					String viewName = j.next();
					if (!GC_SYSTABLE.isIn(viewName))
						continue;
					Vector attr = GC_SYSCOLS.getAttrRel(viewName);
					try {
						for (int i = 0; i < attr.size(); i++)
							GC_SYSCOLS.removeInfo((String) attr.elementAt(i), viewName);
						GC_SYSTABLE.removeInfo(viewName);
						GC_SYSVIEW.removeInfo(viewName);
					} catch (Exception e) {
					}
	
				}
				// An open transaction is committed, then KSQL is put back to the '-1' id and
				// marked inactive before Misc is told no transaction is open, so the active flag
				// never outlives the commit.
				if (KSQL.activeTrans) {
					GestoreAffidabilita.commit(KSQL.transId);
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
		 * Reached because the default close operation is DO_NOTHING_ON_CLOSE, so the dialog closes
		 * only through the dispose calls here. Yes saves through savePlan with a synthetic 'save'
		 * command and then closes even if the file chooser was cancelled; Cancel keeps the dialog
		 * open; No or dismissing the prompt closes without saving.
		 */
		public void windowClosing(WindowEvent evt) {
			LogicPlanEditor mainWindow = (LogicPlanEditor) evt.getSource();
			  int confirm = JOptionPane.showConfirmDialog (mainWindow, "Do you want to save the plan ?",
			      "Close editor", JOptionPane.YES_NO_CANCEL_OPTION);
			  if (confirm==JOptionPane.YES_OPTION) {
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
	/**
	 * Expression environment for projection, grouping and distinct nodes, passed to them when
	 * addNode creates them. savePlan stores it in the root, loadPlan replaces it with the loaded
	 * root's copy, and showSql restores its expression list after generation.
	 */
	private Environment exprEnv = new Environment();
    
    private class ThisComponentListener extends ComponentAdapter {
        @Override
        public void componentResized(ComponentEvent e) {
            LogicPlanEditor.this.this_componentResized(e);
        }
    }

    /**
     * Each item listener only forwards to its handler; the popup item and the panel item of one
     * operator get separate instances of the same listener class, so both reach the same handler.
     */
    private class ProjectionButtonItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            LogicPlanEditor.this.projectionButton_itemStateChanged(e);
        }
    }

    private class RestrictionButtonItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            LogicPlanEditor.this.restrictionButton_itemStateChanged(e);
        }
    }

    private class JoinButtonItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            LogicPlanEditor.this.joinButton_itemStateChanged(e);
        }
    }

    private class GroupByButtonItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            LogicPlanEditor.this.groupByButton_itemStateChanged(e);
        }
    }

    private class OrderByButtonItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            LogicPlanEditor.this.orderByButton_itemStateChanged(e);
        }
    }

    private class ProductButtonItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            LogicPlanEditor.this.productButton_itemStateChanged(e);
        }
    }

    private class DistinctButtonItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            LogicPlanEditor.this.distinctButton_itemStateChanged(e);
        }
    }

    private class RelationButtonItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            LogicPlanEditor.this.relationButton_itemStateChanged(e);
        }
    }

    private class UnionButtonItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            LogicPlanEditor.this.unionButton_itemStateChanged(e);
        }
    }

    private class IntersectButtonItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            LogicPlanEditor.this.intersectButton_itemStateChanged(e);
        }
    }

    private class MinusButtonItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            LogicPlanEditor.this.minusButton_itemStateChanged(e);
        }
    }

    private class DivisionButtonItemListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            LogicPlanEditor.this.divisionButton_itemStateChanged(e);
        }
    }

    //Component initialization
    private void jbInit()
        throws Exception {
        // Builds the whole window: fonts, the tree canvas in the centre, the control panel and
        // operator grid on the east, and the query area with its action buttons on the south. Any
        // exception ends the method and is reported by the constructor.
        addComponentListener(new ThisComponentListener());
        this.setName("JrsTreeDialog");
        this.getContentPane().setLayout(new BorderLayout());
        this.setTitle("Logical Plan");
        
        // A look-and-feel class that cannot be loaded throws here, so none of the layout below is
        // built.
        UIManager.setLookAndFeel("smooth.metal.SmoothLookAndFeel");
        
        //import font
        InputStream fis = getClass().getClassLoader().getResourceAsStream("micross.ttf");
        // Each font is looked up on the classpath first and in the working directory otherwise; a
        // file found in neither place throws FileNotFoundException and stops jbInit. The stream is
        // closed once createFont has read it.
        if (fis==null) {
            File file = new File("micross.ttf");
            fis = new FileInputStream(file);
        }
        jrsTreeFont = Font.createFont(Font.TRUETYPE_FONT, fis);
        fis.close();
        
        fis = getClass().getClassLoader().getResourceAsStream("arialbd.ttf");
        if (fis==null) {
            File file = new File("arialbd.ttf");
            fis = new FileInputStream(file);
        }
        jrsButtonFont = Font.createFont(Font.TRUETYPE_FONT, fis);
        fis.close();
        
        fis = getClass().getClassLoader().getResourceAsStream("times.ttf");
        if (fis==null) {
            File file = new File("times.ttf");
            fis = new FileInputStream(file);
        }
        jrsTimesFont = Font.createFont(Font.TRUETYPE_FONT, fis);
        fis.close();
        
        
        treePanel.setName("treePanel");
        BorderLayout borderLayout = new BorderLayout();
        borderLayout.setVgap(10);
        borderLayout.setHgap(10);
        treePanel.setLayout(borderLayout);
        treePanel.setPreferredSize(new Dimension(340, 0));
        this.getContentPane().add(treePanel);
        treePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(),
                                                             "Logical Plan"));
        treePanel.add(scrollPane, BorderLayout.CENTER);
        // Moving the mouse over the canvas resets the cursor to the default one through
        // scrollPane_mouseMoved.
        tree.addMouseMotionListener(new ScrollPaneMouseMotionListener());
        // A popup trigger on the canvas opens the compact operator menu, whose items share the
        // radio group with the side panel.
        addPopup(tree, popupMenu);
        scrollPane.setBackground(Color.WHITE);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        
        // Closing goes through QuitByWindowClosing; with DO_NOTHING_ON_CLOSE Swing does not hide
        // the dialog itself, so the save prompt can cancel the close.
        this.addWindowListener(new QuitByWindowClosing());
        this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        
        controlPanel.setName("controlPanel");
        this.getContentPane().add(controlPanel, BorderLayout.EAST);
        controlPanel.setMaximumSize(new Dimension(280, 1000));
        controlPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(),
                                                                "Control Panel"));
        controlPanel.setPreferredSize(new Dimension(265, 0));
        controlPanel.add(addButton);
        chosePanel.setName("Select Operator");
        controlPanel.add(chosePanel);
        chosePanel.setMaximumSize(new Dimension(270, 1000));
        chosePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                                                              "Select Operator"));
        chosePanel.setPreferredSize(new Dimension(250, 180));
        // Two columns and as many rows as the operator items need.
        chosePanel.setLayout(new GridLayout(0,2));
        scrollPane.setBackground(Color.WHITE);
        
        scrollPane.add(tree);
        scrollPane.setViewportView(tree);
        

        addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
        addButton.setActionCommand("add");
        addButton.addActionListener(new AddButtonActionListener());
        addButton.setPreferredSize(new Dimension(130, 45));
        addButton.setText("Operator");
        
        // Alt+D is the mnemonic. Ctrl+D anywhere in the focused window is bound to 'pressit' in
        // the Operator button's own input map, so the action's event source is that button and
        // doClick fires it with the 'add' command like a real click.
        addButton.setMnemonic(KeyEvent.VK_D);
        addButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ctrl D"),
                "pressit");
        Action action = 
            new AbstractAction("Press me") {
            public void actionPerformed(ActionEvent e) {
                ((JButton)e.getSource()).doClick();
            }
        };
        addButton.getActionMap().put("pressit", action);

        controlPanel.add(removeButton);
        removeButton.setActionCommand("remove");
        removeButton.addActionListener(new RemoveButtonActionListener());
        removeButton.setPreferredSize(new Dimension(120, 20));
        removeButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
        removeButton.setText("Remove Node");
        RadioButtonGroup.add(projectionButton);
        projectionButton.addItemListener(new ProjectionButtonItemListener());
        popupMenu.add(projectionButton);
        projectionButton.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 15));
        projectionButton.setText("<html> \u03C0<sup>b</sup>");

        // The panel items are locals: the radio group, the panel and their listeners keep them
        // alive, and they call the same handlers as the popup fields.
        JRadioButtonMenuItem projectionButton2 = new JRadioButtonMenuItem();
        JRadioButtonMenuItem restrictionButton2 = new JRadioButtonMenuItem();
        JRadioButtonMenuItem joinButton2 = new JRadioButtonMenuItem();
        JRadioButtonMenuItem distinctButton2 = new JRadioButtonMenuItem();
        JRadioButtonMenuItem groupByButton2 = new JRadioButtonMenuItem();
        JRadioButtonMenuItem orderByButton2 = new JRadioButtonMenuItem();
        JRadioButtonMenuItem relationButton2 = new JRadioButtonMenuItem();
        JRadioButtonMenuItem productButton2 = new JRadioButtonMenuItem();
        JRadioButtonMenuItem unionButton2 = new JRadioButtonMenuItem();
        JRadioButtonMenuItem intersectButton2 = new JRadioButtonMenuItem();
        JRadioButtonMenuItem minusButton2 = new JRadioButtonMenuItem();
        JRadioButtonMenuItem divisionButton2 = new JRadioButtonMenuItem();
        
        RadioButtonGroup.add(projectionButton2);
        projectionButton2.addItemListener(new ProjectionButtonItemListener());
        chosePanel.add(projectionButton2);
        projectionButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 12));
        projectionButton2.setText("<html><FONT FACE=\"Helvetica\"><b> \u03C0<sup>b</sup> Multiset \u03C0</b></FONT>");
        RadioButtonGroup.add(restrictionButton2);
        restrictionButton2.addItemListener(new RestrictionButtonItemListener());
        chosePanel.add(restrictionButton2);
        restrictionButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 12));
        restrictionButton2.setText("<html><FONT FACE=\"Helvetica\"><b> \u03C3 Selection</b></FONT>");
        RadioButtonGroup.add(restrictionButton);
        restrictionButton.addItemListener(new RestrictionButtonItemListener());
        popupMenu.add(restrictionButton);
        restrictionButton.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 15));
        restrictionButton.setText(" \u03C3 ");
        RadioButtonGroup.add(joinButton2);
        joinButton2.addItemListener(new JoinButtonItemListener());
        chosePanel.add(joinButton2);
        joinButton2.setFont(jrsButtonFont.deriveFont(Font.BOLD, 12));
        joinButton2.setText("<html><FONT FACE=\"Helvetica\"><b> \u2A1D Join</b></FONT>");
        RadioButtonGroup.add(joinButton);
        joinButton.addItemListener(new JoinButtonItemListener());
        popupMenu.add(joinButton);
        joinButton.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 15));
        joinButton.setText(" \u2A1D");
        chosePanel.add(distinctButton2);
        distinctButton2.addItemListener(new DistinctButtonItemListener());
        RadioButtonGroup.add(distinctButton2);
        distinctButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 12));
        distinctButton2.setText("<html><FONT FACE=\"Helvetica\"><b> \u03B4 Distinct</b></FONT>");
        popupMenu.add(distinctButton);
        distinctButton.addItemListener(new DistinctButtonItemListener());
        RadioButtonGroup.add(distinctButton);
        distinctButton.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 15));
        distinctButton.setText(" \u03B4 ");
        RadioButtonGroup.add(groupByButton);
        groupByButton.addItemListener(new GroupByButtonItemListener());
        popupMenu.add(groupByButton);
        groupByButton.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 15));
        groupByButton.setText(" \u03B3 ");
        RadioButtonGroup.add(groupByButton2);
        groupByButton2.addItemListener(new GroupByButtonItemListener());
        chosePanel.add(groupByButton2);
        groupByButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 12));
        groupByButton2.setText("<html><FONT FACE=\"Helvetica\"><b> \u03B3 Grouping</b></FONT>");
        RadioButtonGroup.add(orderByButton);
        orderByButton.addItemListener(new OrderByButtonItemListener());
        popupMenu.add(orderByButton);
        orderByButton.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 15));
        orderByButton.setText(" \u03C4 ");
        RadioButtonGroup.add(orderByButton2);
        orderByButton2.addItemListener(new OrderByButtonItemListener());
        chosePanel.add(orderByButton2);
        orderByButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 12));
        orderByButton2.setText("<html><FONT FACE=\"Helvetica\"><b> \u03C4 Sort</b></FONT>");
        popupMenu.add(productButton);
        productButton.addItemListener(new ProductButtonItemListener());
        RadioButtonGroup.add(productButton);
        productButton.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 15));
        productButton.setText(" \u00D7 ");
        chosePanel.add(productButton2);
        productButton2.addItemListener(new ProductButtonItemListener());
        RadioButtonGroup.add(productButton2);
        productButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 12));
        productButton2.setText("<html><FONT FACE=\"Helvetica\"><b> \u00D7 Times</b></FONT>");
        popupMenu.add(relationButton);
        relationButton.addItemListener(new RelationButtonItemListener());
        RadioButtonGroup.add(relationButton);
        relationButton.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 15));
        relationButton.setText(" R ");
        chosePanel.add(relationButton2);
        relationButton2.addItemListener(new RelationButtonItemListener());
        RadioButtonGroup.add(relationButton2);
        relationButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 12));
        relationButton2.setText("<html><FONT FACE=\"Helvetica\"><b> R Relation</b></FONT>");
        popupMenu.add(unionButton);
        unionButton.addItemListener(new UnionButtonItemListener());
        RadioButtonGroup.add(unionButton);
        unionButton.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 15));
        unionButton.setText(" \u222A ");
        chosePanel.add(unionButton2);
        unionButton2.addItemListener(new UnionButtonItemListener());
        RadioButtonGroup.add(unionButton2);
        unionButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 12));
        unionButton2.setText("<html><FONT FACE=\"Helvetica\"><b> \u222A Union</b></FONT>");
        unionButton2.setRolloverEnabled(true);
        popupMenu.add(intersectButton);
        intersectButton.addItemListener(new IntersectButtonItemListener());
        RadioButtonGroup.add(intersectButton);
        intersectButton.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 15));
        intersectButton.setText(" \u2229 ");
        chosePanel.add(intersectButton2);
        intersectButton2.addItemListener(new IntersectButtonItemListener());
        RadioButtonGroup.add(intersectButton2);
        intersectButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 12));
        intersectButton2.setText("<html><FONT FACE=\"Helvetica\"><b> \u2229 Intersection</b></FONT>");
        popupMenu.add(minusButton);
        minusButton.addItemListener(new MinusButtonItemListener());
        RadioButtonGroup.add(minusButton);
        minusButton.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 15));
        minusButton.setText(" \u2013 ");
        chosePanel.add(minusButton2);
        minusButton2.addItemListener(new MinusButtonItemListener());
        RadioButtonGroup.add(minusButton2);
        minusButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 12));
        minusButton2.setText("<html><FONT FACE=\"Helvetica\"><b> \u2013 Difference</b></FONT>");
        popupMenu.add(renameButton);
        renameButton.addItemListener(new RenameButtonItemListener());
        RadioButtonGroup.add(renameButton);
        renameButton.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 15));
        renameButton.setText(" \u03B4 Rename ");
        // Division has an item only in the panel, and rename only in the popup menu.
        chosePanel.add(divisionButton2);
        divisionButton2.addItemListener(new DivisionButtonItemListener());
        RadioButtonGroup.add(divisionButton2);
        divisionButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 12));
        divisionButton2.setText("<html><FONT FACE=\"Helvetica\"><b> \u00F7 Division</b></FONT>");
        controlPanel.add(savePlanButton);
        savePlanButton.addActionListener(new SavePlanButtonActionListener());
        savePlanButton.setActionCommand("save");
        savePlanButton.setPreferredSize(new Dimension(120, 20));
        savePlanButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
        savePlanButton.setText("Save Plan");
        controlPanel.add(loadPlanButton);
        loadPlanButton.addActionListener(new LoadPlanButtonActionListener());
        loadPlanButton.setActionCommand("load");
        loadPlanButton.setPreferredSize(new Dimension(120, 20));
        loadPlanButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
        loadPlanButton.setText("Load Plan");

        //This is the South panel for the query window
        queryPanel.setPreferredSize(new Dimension(400, 70));
        queryPanel.setLayout(new BorderLayout());
        this.getContentPane().add(queryPanel,  BorderLayout.SOUTH);
        // The resizer is built around queryPanel and added to the SOUTH region after it;
        // BorderLayout keeps one component per region, so the resizer is the one laid out there.
        resizer = new JResizer(queryPanel);
        Dimension bounds = queryPanel.getSize();
        resizer.setBounds(queryPanel.getX(),queryPanel.getY(), bounds.width, bounds.height);
        resizer.setDialog(this, getContentPane());
        this.getContentPane().add(resizer,  BorderLayout.SOUTH);
        resizer.invalidate();
        
        //TEXT AREA
        queryPanel.add(sqlScrollPane); 
        sqlScrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLACK,1),
                                                                "Query"));
        sqlScrollPane.setViewportView(textArea);
        // Read-only for the user: showSql and executePlan fill it, and executePlan reads the
        // generated SQL back from it before running it.
        textArea.setEditable(false);     
        
        //TEXT FONT
        textArea.setFont(new Font("Lucida Console", Font.PLAIN, 12));
        

        queryPanel.add(orizButtonPanel, BorderLayout.NORTH);
        orizButtonPanel.setPreferredSize(new Dimension(0,20));
        
        
        controlPanel.add(clearPlanButton);
        clearPlanButton.addActionListener(new ClearPlanButtonActionListener());
        clearPlanButton.setActionCommand("clearPlan");
        clearPlanButton.setPreferredSize(new Dimension(120, 20));
        clearPlanButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
        clearPlanButton.setText("Clear Plan");
        
        orizButtonPanel.add(organizePlanButton);
        organizePlanButton.addActionListener(new OrganizePlanButtonActionListener());
        organizePlanButton.setPreferredSize(new Dimension(120, 15));
        organizePlanButton.setActionCommand("organizePlan");
        organizePlanButton.setText("Organize Plan");

        orizButtonPanel.add(showHideNodesButton);
        showHideNodesButton.addActionListener(new ShowHideNodesButtonActionListener());
        showHideNodesButton.setPreferredSize(new Dimension(120, 15));
        // The action command doubles as state: showHideNodes flips it between 'Hide' and 'Show',
        // and organizePlan reads it to tell whether the nodes are hidden.
        showHideNodesButton.setActionCommand("Hide");
        showHideNodesButton.setText("Hide Nodes");
        
        orizButtonPanel.add(executeButton);
        executeButton.addActionListener(new ExecuteButtonActionListener());
        executeButton.setPreferredSize(new Dimension(120, 15));
        executeButton.setActionCommand("Execute");
        executeButton.setText("Execute Plan");
        
        orizButtonPanel.add(showSqlButton);
        showSqlButton.addActionListener(new ShowSqlButtonActionListener());
        showSqlButton.setPreferredSize(new Dimension(100, 15));
        showSqlButton.setActionCommand("showSQL");
        showSqlButton.setText("Show SQL");
        
        controlPanel.add(snapshotButton);
        snapshotButton.addActionListener(new SnapshotButtonActionListener());
        snapshotButton.setActionCommand("snapshot");
        snapshotButton.setPreferredSize(new Dimension(180, 20));
        snapshotButton.setText("Save Plan as Snapshot");
    }
  /**
   * Popup triggers arrive on press on some platforms and on release on others, so both events are
   * checked; the menu opens at the click point on the clicked component.
   */
  private static void addPopup(Component component, JPopupMenu popup) {
		component.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if(e.isPopupTrigger())
					showMenu(e);
			}

			public void mouseReleased(MouseEvent e) {
				if(e.isPopupTrigger())
					showMenu(e);
			}

			private void showMenu(MouseEvent e) {
				popup.show(e.getComponent(),
								   e.getX(), e.getY());
			}
		});
	}
  
  /**
   * Lists each table and view name from the catalog, with views marked by the suffix '(View)'. A
   * catalog failure shows the exception box and returns the names gathered before it, possibly
   * none; the database name, path and list are printed to standard output either way.
   */
  public LinkedList tables() {
      //obtain list of tables
      LinkedList table = new LinkedList();
		String dbpath = "";
		String dbname = "";
		try {
			dbname = BDConnect.dbName();
			dbpath = BDConnect.dbPath();
			String[] tablesVies = GC_SYSTABLE.getTableAndViewNames();
			for (int i = 0; i < tablesVies.length; i++)
				if (GC_SYSTABLE.isTable(tablesVies[i]))
					table.add(tablesVies[i]);
				else
					table.add(tablesVies[i]+"(View)");
		}
		catch (Exception e) {
			Frame f = new Frame();
			f.setSize(200, 200);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			e.printStackTrace();
			new ExceptionMessageBox(f, sw.toString());
		}
		System.out.println("nome della base di dati corrente : "+dbname+"path : "+dbpath);
		System.out.println("tabelle : "+table);
		return table;
  }

    /**
     * Labels that stand in for nodes while the plan is hidden; showHideNodes adds and removes them
     * and clearPlan starts a new list.
     */
    LinkedList<JLabel> labels = new LinkedList<JLabel>();

  private class RenameButtonItemListener implements ItemListener {
    public void itemStateChanged(ItemEvent e) {
      LogicPlanEditor.this.renameButton_itemStateChanged(e);
    }
  }

  private class AddButtonActionListener implements java.awt.event.ActionListener {
    public void actionPerformed(ActionEvent e) {
      LogicPlanEditor.this.addButton_actionPerformed(e);
    }
  }

  private class RemoveButtonActionListener implements java.awt.event.ActionListener {
    public void actionPerformed(ActionEvent e) {
      LogicPlanEditor.this.removeNode(e);
    }
  }

  private class ClearPlanButtonActionListener implements java.awt.event.ActionListener {
    public void actionPerformed(ActionEvent e) {
      LogicPlanEditor.this.clearPlan(e);
    }
  }

  private class SavePlanButtonActionListener implements java.awt.event.ActionListener {
    public void actionPerformed(ActionEvent e) {
      LogicPlanEditor.this.savePlan(e);
    }
  }

  private class LoadPlanButtonActionListener implements java.awt.event.ActionListener {
    public void actionPerformed(ActionEvent e) {
      LogicPlanEditor.this.loadPlan(e);
    }
  }

  private class SnapshotButtonActionListener implements java.awt.event.ActionListener {
    public void actionPerformed(ActionEvent e) {
      LogicPlanEditor.this.savePlanAsSnapshot(e);
    }
  }

  private class ShowSqlButtonActionListener implements java.awt.event.ActionListener {
    public void actionPerformed(ActionEvent e) {
      LogicPlanEditor.this.showSql(e);
    }
  }

  private class ShowHideNodesButtonActionListener implements java.awt.event.ActionListener {
    public void actionPerformed(ActionEvent e) {
      LogicPlanEditor.this.showHideNodes(e);
    }
  }

  private class ExecuteButtonActionListener implements java.awt.event.ActionListener{
    public void actionPerformed(ActionEvent e) {
      // After the run, the views registered while generating its SQL are removed from the catalog
      // and any open transaction is committed, the same steps as on window close; this happens
      // even when executePlan returned without running anything.
      LogicPlanEditor.this.executePlan(e);
      // Drop all the views which were created in this last query
      Iterator<String> dropIterator = viewsToDrop.iterator();
      try {
            while(dropIterator.hasNext()) {
                String v = dropIterator.next();
                if (!GC_SYSTABLE.isIn(v)) {
                    continue;
                }
                Vector attr = GC_SYSCOLS.getAttrRel(v);
                try  {
                    for (int i = 0; i < attr.size(); i++) {
                        GC_SYSCOLS.removeInfo((String)attr.elementAt(i), v);
                    }
      
                    GC_SYSTABLE.removeInfo(v);
                  
                    GC_SYSVIEW.removeInfo(v);
                } catch (Exception ee) {
                }
            }
	    if (KSQL.activeTrans) {
		GestoreAffidabilita.commit(KSQL.transId);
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
      // The list is replaced even after a failure, so names that could not be dropped are not
      // tried again on close.
      viewsToDrop  = new LinkedList<String>();
    }
  }

  private class ScrollPaneMouseMotionListener extends MouseMotionAdapter{
    public void mouseMoved(MouseEvent e) {
      LogicPlanEditor.this.scrollPane_mouseMoved(e);
    }
  }

  private class OrganizePlanButtonActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      LogicPlanEditor.this.organizePlan(e);
    }
  }
  protected void internalFrame_1ContentPane_mousePressed(MouseEvent e) {
    // A press with the right button keeps the previous anchor position.
    if(!SwingUtilities.isRightMouseButton(e)) {
      mx = e.getX();
      my = e.getY();
    }
  }

  protected void this_componentResized(ComponentEvent e) {
  }

  /**
   * Add a new node of type addWhich to the plan, at the first free position
   */
  private void addNode() {
    // addWhich holds one type, so one branch matches; distinct, grouping and projection nodes also
    // receive the shared exprEnv.
    if(addWhich == NodeType.DISTINCT) {
      toAdd = new LogicNodeDistinct(jrsTreeFont, this, exprEnv);
    }
    if(addWhich == NodeType.GROUPBY) {
      toAdd = new LogicNodeGroupBy(jrsTreeFont, this, exprEnv);
    }
    if(addWhich == NodeType.INTERSECTION) {
      toAdd = new LogicNodeIntersection(jrsTreeFont, this);
    }
    if(addWhich == NodeType.JOIN) {
      toAdd = new LogicNodeJoin(jrsTreeFont, this);
    }
    if(addWhich == NodeType.MINUS) {
      toAdd = new LogicNodeMinus(jrsTreeFont, this);
    }
    if(addWhich == NodeType.ORDERBY) {
      toAdd = new LogicNodeOrderBy(jrsTreeFont, this);
    }
    if(addWhich == NodeType.PRODUCT) {
      toAdd = new LogicNodeProduct(jrsTreeFont, this);
    }
    if(addWhich == NodeType.PROJECTION) {
      toAdd = new LogicNodeProjection(jrsTreeFont, this, exprEnv);
    }
    if(addWhich == NodeType.RELATION) {
      toAdd = new LogicNodeRelation(jrsTreeFont, this);
    }
    if(addWhich == NodeType.RENAME) {
      toAdd = new LogicNodeRename(jrsTreeFont, this);
    }
    if(addWhich == NodeType.RESTRICTION) {
      toAdd = new LogicNodeRestriction(jrsTreeFont, this);
    }
    if(addWhich == NodeType.UNION) {
      toAdd = new LogicNodeUnion(jrsTreeFont, this);
    }
    if(addWhich == NodeType.DIVISION) {
        toAdd = new LogicNodeDivision(jrsTreeFont, this);
    }
 
    // Scans cells 130 wide and 50 high from (30,30) for a spot where neither the four corners nor
    // the centre of a 129x49 node lands on an existing node. x steps 30, 160, 290, 420 and, past
    // 500, wraps to 30 on the next row; once y passes 400 the search stops and the node goes at
    // (30,430) without that spot being checked.
    int x = 30;
    int y = 30;
    while (tree.getComponentAt(x, y) instanceof LogicTreeNode ||
	   tree.getComponentAt(x+129, y) instanceof LogicTreeNode ||
	   tree.getComponentAt(x, y+49) instanceof LogicTreeNode ||
	   tree.getComponentAt(x+129, y+49) instanceof LogicTreeNode ||
	   tree.getComponentAt(x+65, y+25) instanceof LogicTreeNode) {
      x=x+130;
      if (x>500){
	x=30;
	y=y+50;
      }
      if (y>400)
	break;
    }
    // The node is selected before it is added, setCurrentSelection clears the previous selection,
    // and z-order 0 draws the new node above any node it overlaps.
    toAdd.setSelected(true);
    setCurrentSelection(toAdd);
    toAdd.setLocation(x, y);
    tree.add(toAdd);
    tree.setComponentZOrder(toAdd, 0);
    toAdd.setVisible(true);
    tree.invalidate();
    tree.repaint();
  }

  /**
   * Acts only on SELECTED, since leaving another item also fires DESELECTED there. The Operator
   * button shows the chosen symbol, addWhich records the type, and a node is placed at once;
   * unlike the Operator button, this path does not check that a database is loaded.
   */
  protected void projectionButton_itemStateChanged(ItemEvent e) {
    if(e.getStateChange()==ItemEvent.SELECTED) {
      addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
      addButton.setText("<html><b>Operator </b><br><font size=+2 face=\"Times New Roman\"> \u03c0</font><font size=-1><sup>b</sup></font>");
      addWhich = NodeType.PROJECTION;
      addNode();
    }
  }

  protected void restrictionButton_itemStateChanged(ItemEvent e) {
    if(e.getStateChange() == ItemEvent.SELECTED) {
      addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
      addButton.setText("<html><b>Operator </b><br><font size=+2> <center>\u03c3</center>");
      addWhich= NodeType.RESTRICTION;
      addNode();
    }
  }

  protected void joinButton_itemStateChanged(ItemEvent e) {
    if(e.getStateChange() == ItemEvent.SELECTED) {
      addButton.setFont(jrsTreeFont.deriveFont(Font.PLAIN, 12));
      addButton.setText("<html><b><font face =\"Arial\">Operator  </b></font><br><font size=+2> <center> \u22c8 </center>");
      addWhich = NodeType.JOIN;
      addNode();
    }
  }

  protected void groupByButton_itemStateChanged(ItemEvent e) {
    if(e.getStateChange() == ItemEvent.SELECTED) {
      addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
      addButton.setText("<html><b>Operator </b><br><font size=+2 face=\"Times New Roman\"> <center>\u03b3</center>");
      addWhich = NodeType.GROUPBY;
      addNode();
    }
  }

  protected void orderByButton_itemStateChanged(ItemEvent e) {
    if(e.getStateChange() == ItemEvent.SELECTED) {
      addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
      addButton.setText("<html><b>Operator </b><br><font size=+2 face=\"Times New Roman\"> <center>\u03c4</center>");
      addWhich = NodeType.ORDERBY;
      addNode();
    }
  }

  protected void productButton_itemStateChanged(ItemEvent e) {
    if(e.getStateChange() == ItemEvent.SELECTED) {
      addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
      addButton.setText("<html><b>Operator </b><br><font size=+2> <center>\u00d7</center>");
      addWhich = NodeType.PRODUCT;
      addNode();
    }
  }

  protected void distinctButton_itemStateChanged(ItemEvent e) {
    if(e.getStateChange() == ItemEvent.SELECTED) {
      addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
      addButton.setText("<html><b>Operator </b><br><font size=+2 face=\"Times New Roman\"> <center> \u03b4</center>");
      addWhich = NodeType.DISTINCT;
      addNode();
    }
  }

  protected void relationButton_itemStateChanged(ItemEvent e) {
    if(e.getStateChange() == ItemEvent.SELECTED) {
      addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
      addButton.setText("<html><b>Operator </b><br><font size=+2> <center>R</center>");
      addWhich = NodeType.RELATION;
      addNode();
    }
  }

  protected void renameButton_itemStateChanged(ItemEvent e) {
    if(e.getStateChange() == ItemEvent.SELECTED) {
      addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
      addButton.setText("<html><b>Operator </b><br><font size=+2> <center>\u03b4</center>");
      addWhich = NodeType.RENAME;
      addNode();
    }
  }

  protected void unionButton_itemStateChanged(ItemEvent e) {
    if(e.getStateChange() == ItemEvent.SELECTED) {
      addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
      addButton.setText("<html><b>Operator </b><br><font size=+2> <center> U </center>");
      addWhich = NodeType.UNION;
      addNode();
    }
  }

  protected void intersectButton_itemStateChanged(ItemEvent e) {
    if(e.getStateChange() == ItemEvent.SELECTED) {
      addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
      addButton.setText("<html><b>Operator </b><br><font size=+2> <center>\u2229</center>");
      addWhich = NodeType.INTERSECTION;
      addNode();
    }
  }


  protected void minusButton_itemStateChanged(ItemEvent e) {
    if(e.getStateChange() == ItemEvent.SELECTED) {
      addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
      addButton.setText("<html><b>Operator </b><br><font size=+2> <center> \u2013 </center>");
      addWhich = NodeType.MINUS;
      addNode();
    }

  }
  protected void divisionButton_itemStateChanged(ItemEvent e) {
    if(e.getStateChange() == ItemEvent.SELECTED) {
      addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12));
      addButton.setText("<html><b>Operator </b><br><font size=+2> <center> \u00f7 </center>");
      addWhich = NodeType.DIVISION;
      addNode();
    }

  }

  /**
   * Adds another node of the type last chosen. Nothing happens before an operator has been chosen,
   * and with no database loaded an error message appears instead; clicks and Ctrl+D both carry the
   * 'add' command.
   */
  protected void addButton_actionPerformed(ActionEvent e) {
    try{
      if(addWhich==null)
        return;

      if (BDConnect.dbName() == null) {
          JOptionPane.showMessageDialog(this,
                                        "No database loaded. Please load a database first.",
                                        "Error",
                                        JOptionPane.ERROR_MESSAGE);
          return;
      }

      if("add".equals(e.getActionCommand())) {
        addNode();
      }
    } catch (Exception ex) {
	    Frame f = new Frame();
        f.setSize(200, 200);
          StringWriter sw = new StringWriter();
          PrintWriter pw = new PrintWriter(sw);
          ex.printStackTrace(pw);
          ex.printStackTrace();
          new ExceptionMessageBox(f, sw.toString());
      }
  }

  protected void removeNode(ActionEvent e) {
    try{
      if("remove".equals(e.getActionCommand())) {
        // LogicTreeNode.remove takes the node off the plan; the selection is then cleared, so
        // pressing Remove again without selecting another node does nothing.
        if(currentSelection != null){
          currentSelection.remove();
          currentSelection = null;
        }
      }
    } catch (Exception ex) {
	    Frame f = new Frame();
        f.setSize(200, 200);
          StringWriter sw = new StringWriter();
          PrintWriter pw = new PrintWriter(sw);
          ex.printStackTrace(pw);
          ex.printStackTrace();
          new ExceptionMessageBox(f, sw.toString());
      }
  }

  private void clearPlan() {
	  // Removing a component shifts the later ones down one index, so one pass skips the component
	  // after each removal; nodes and labels are therefore swept in alternating passes, four times
	  // each, to reach the ones skipped earlier.
	  for(int i=0;i<tree.getComponentCount();i++)
		   if(tree.getComponent(i) instanceof LogicTreeNode)
			   ((LogicTreeNode)tree.getComponent(i)).remove();
	   for(int i=0;i<tree.getComponentCount();i++)
		   if(tree.getComponent(i) instanceof JLabel)  
		       tree.remove(i);
	   for(int i=0;i<tree.getComponentCount();i++)
		   if(tree.getComponent(i) instanceof LogicTreeNode)
			   ((LogicTreeNode)tree.getComponent(i)).remove();
	   for(int i=0;i<tree.getComponentCount();i++)
		   if(tree.getComponent(i) instanceof JLabel)  
		       tree.remove(i);
	   for(int i=0;i<tree.getComponentCount();i++)
		   if(tree.getComponent(i) instanceof LogicTreeNode)
			   ((LogicTreeNode)tree.getComponent(i)).remove();
	   for(int i=0;i<tree.getComponentCount();i++)
		   if(tree.getComponent(i) instanceof JLabel)  
		       tree.remove(i);
	   for(int i=0;i<tree.getComponentCount();i++)
		   if(tree.getComponent(i) instanceof LogicTreeNode)
			   ((LogicTreeNode)tree.getComponent(i)).remove();
	   for(int i=0;i<tree.getComponentCount();i++)
		   if(tree.getComponent(i) instanceof JLabel)  
		       tree.remove(i);
	   // A new list drops the references to labels that the passes above took off the canvas.
	   labels = new LinkedList<JLabel>();
  }

  protected void clearPlan(ActionEvent e) {
    try{
      // Runs only for the "clearPlan" action command.
      if(!"clearPlan".equals(e.getActionCommand()))
        return;
      // The confirmation uses Yes/No only; any answer but Yes leaves the plan untouched.
      int confirm = JOptionPane.showConfirmDialog(this, "Are you sure ? This will remove all nodes.", "Clear plan", JOptionPane.YES_NO_OPTION);
      // "No" or closing the dialog leaves the plan unchanged.
      if (confirm == JOptionPane.YES_OPTION){
    	  clearPlan();
          tree.validate();
          tree.repaint();
      }
    } catch (Exception ex) {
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
   * Returns the lower-cased text after the last dot, or null when there is no dot or the dot is
   * the first or last character: 'Q1.PLAN' gives 'plan', '.plan' and 'q1.' give null.
   */
  public static String getExtension(File f) {
    String ext = null;
    String s = f.getName();
    int i = s.lastIndexOf('.');

    if (i > 0 &&  i < s.length() - 1) {
      ext = s.substring(i+1).toLowerCase();
    }
    return ext;
  }

    /**
     * Shared by save and load so their choosers list only folders and .plan files.
     */
    transient PlanFilter filter = new PlanFilter();

    /**
     * Chooser built afresh by each save, load and snapshot call in that call's folder; the last
     * one built stays in this field.
     */
    transient JFileChooser save = null;

    //Save method
    protected void savePlan(ActionEvent e) {
        try {
            if ("save".equals(e.getActionCommand())) {
                // With nothing selected, the last node component on the canvas is taken; the root
                // is reached below by climbing parents, so any node of a tree leads to that tree's
                // root. An empty canvas returns without opening a dialog.
                if (currentSelection == null) {
                    for (int i = 0; i < tree.getComponentCount(); i++) {
                        if (tree.getComponent(i) instanceof LogicTreeNode) {
                            currentSelection = (LogicTreeNode) tree.getComponent(i);
                        }
                    }
                }

                //Get current selection
                LogicTreeNode root = currentSelection;
                // Nothing to save when the canvas holds no node.
                if (root == null) {
                    return;
                }

                //Put in the Plans Directory the Plan File
                File dir;
                boolean found = false;

                //Check if Plans Directory already exists
                dir = new File(".");
                dir.getCanonicalPath();
                File[] thisDir = dir.listFiles();

                // The chooser opens in a 'Plans' folder under the working directory when one
                // exists; otherwise that folder is created and used.
                for (int i = 0; i < thisDir.length; i++) {
                    if (thisDir[i].isDirectory() && thisDir[i].getName().equals("Plans")) {
                        found = true;
                        save = new JFileChooser(thisDir[i]);
                        break;
                    }
                }

                //Create directory if not yet existing
                if (found == false) {
                    dir = new File("Plans");
                    dir.mkdir();
                    save = new JFileChooser(dir);
                }

                //Show Dialog
                save.setDialogTitle("Save logic plan");
                save.addChoosableFileFilter(filter);
                // Only the .plan filter is offered, so the chooser does not list other files.
                save.setAcceptAllFileFilterUsed(false);

                int returnVal = save.showSaveDialog(save);
                if (returnVal != JFileChooser.APPROVE_OPTION) {
                    return;
                }

                // The path is joined by hand from the chooser's current folder and the chosen
                // name, and '.plan' is appended when missing: 'q1' becomes 'q1.plan', while
                // 'q1.plan' is kept.
                String fullname = save.getCurrentDirectory().getCanonicalPath() + "/" + save.getSelectedFile().getName();
                if (!fullname.endsWith(".plan")) {
                    fullname += ".plan";
                }

                // Existence is tested by opening the file for reading; any failure, a missing file
                // included, counts as the file being absent.
                boolean esiste = true;
                try {
                    new FileInputStream(fullname);
                } catch (Exception ex) {
                    esiste = false;
                }

                if (esiste) {
                    // Declining the replacement returns before the file is opened for writing, so
                    // the existing file keeps its contents.
                    int confirm = JOptionPane.showConfirmDialog(this, save.getSelectedFile().getName() + " already exists. Do you want to replace it ?", "Confirm file replacement", JOptionPane.YES_NO_OPTION);
                    if (confirm != JOptionPane.YES_OPTION) {
                        return;
                    }
                }

                //Save current Execution Plan to disk
                FileOutputStream fileOut;
                // Opening the output empties an existing file, which is why this comes only after
                // the replacement was confirmed.
                try {
                    fileOut = new FileOutputStream(fullname);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, "Invalid File name", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // The title shows the name as typed, without an extension that was appended.
                setTitle("Logical Plan - " + save.getSelectedFile().getName());

                // The whole tree is written from its root, whichever node was selected.
                while (root.getTreeParent() != null) {
                    root = root.getTreeParent();
                }

                // The root carries the current database name and the expression environment, so
                // loadPlan can check the database and restore the expressions.
                root.dbName = BDConnect.dbName();
                root.env = exprEnv;

                // writeObject serialises the root together with the objects reachable from it, the
                // other nodes of the tree included.
                ObjectOutputStream objOut = new ObjectOutputStream(fileOut);
                objOut.writeObject(root);
                objOut.close();

                fileOut.close();
            }
        } catch (Exception ex) {
            Frame f = new Frame();
            f.setSize(200, 200);
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            ex.printStackTrace();
            new ExceptionMessageBox(f, sw.toString());

        }
    }

    //Load method
    protected void loadPlan(ActionEvent e) {
        // Opens a chosen .plan file, switches database if the plan asks for one and the user
        // agrees, and adds every node of the stored tree to the canvas.
        try {
            if ("load".equals(e.getActionCommand())) {

                File dir = new File(".");
                boolean found = false;

                //Look for Plan Directory
                dir.getCanonicalPath();
                File[] thisDir = dir.listFiles();

                for (int i = 0; i < thisDir.length; i++) {
                    if (thisDir[i].isDirectory() && thisDir[i].getName().equals("Plans")) {
                        found = true;
                        save = new JFileChooser(thisDir[i]);
                        break;
                    }
                }

                //Create directory if not yet existing
                if (found == false) {
                    dir = new File("Plans");
                    dir.mkdir();
                    save = new JFileChooser(dir);
                }

                //Show Dialog
                save.setDialogTitle("Load logic plan");
                save.addChoosableFileFilter(filter);
                save.setAcceptAllFileFilterUsed(false);

                int returnVal = save.showOpenDialog(save);
                if (returnVal != JFileChooser.APPROVE_OPTION) {
                    return;
                }

                //Get File Name
                String fullname = save.getCurrentDirectory().getCanonicalPath() + "/" + save.getSelectedFile().getName();

                //Load execution plan from disk
                FileInputStream fileIn;
                // Unlike savePlan, no extension is added to the chosen name here.
                try {
                    fileIn = new FileInputStream(fullname);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, "Invalid File name", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // The title changes before the contents are read, so it shows the name even when
                // the file is rejected below.
                setTitle("Logical Plan - " + save.getSelectedFile().getName());

                //Read Object from disk and add it to tree
                Object obj = null;

                ObjectInputStream objIn;
                try {
                    // Objects are read until one is a LogicTreeNode; a stream without one ends in
                    // an exception, reported as incompatible data, as is a file that cannot be
                    // deserialised at all.
                    objIn = new ObjectInputStream(fileIn);
                    //Read objects until a Logical Node is found
                    while (!(obj instanceof LogicTreeNode)) {
                        obj = objIn.readObject();
                    }
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, "Incompatible data", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                LinkedList<LogicTreeNode> nodes = null;

                if (obj instanceof LogicTreeNode) {
                    LogicTreeNode root = (LogicTreeNode) obj;

                    //Make sure we're referring to the plan's root node
                    while (root.getTreeParent() != null) {
                        root = root.getTreeParent();
                    }

                    // The expression environment saved with the plan replaces the current one.
                    exprEnv = root.env;

                    //Check if loaded plan is about same DB as current DB is
                    String dbName = root.dbName;
                    // A plan saved without a database name, or for the current database, loads
                    // directly. Otherwise the database must exist in the catalog, and if the user
                    // agrees a 'connect <name>;' command is run through the interpreter; declining
                    // still loads the plan against the current database.
                    if (dbName != null && !dbName.equals(BDConnect.dbName())) {
                        //If plan's DB differs from current DB, change current DB to plan's DB
                        //First make sure Database exists, then ask user to proceed with current
                        //If the user accepts, change the current database to the plan's database

                        boolean dbFind = GC_SYSDB.isIn(dbName);

                        if (!dbFind) {
                            JOptionPane.showMessageDialog(this, "Cannot find the database \"" + dbName + "\" associated with the plan.", "Error", JOptionPane.ERROR_MESSAGE);
                            return;
                        } else {
                            int confirm = JOptionPane.showConfirmDialog(this, "The loaded plan is from a different database. Do you want to switch to that Database ?", "Load plan", JOptionPane.YES_NO_OPTION);

                            if (confirm == JOptionPane.YES_OPTION) {
                                StrInStream in = new StrInStream("connect " + dbName + ";");
                                PrintStream PSout = new PrintStream(System.out);
                                MyPrintWriter outTris = new MyPrintWriter();
                                Main.go(in, PSout, false, null, outTris);
                            }
                        }
                    }

                    // Nodes are added in post-order, children before their parent, each
                    // unselected, rebuilt for this editor and its tree font, and repositioned; the
                    // canvas is not cleared first, so a loaded plan joins any plan already shown.
                    nodes = visit(root);
                    Iterator<LogicTreeNode> i = (nodes.iterator());
                    while (i.hasNext()) {
                        LogicTreeNode thisNode = i.next();
                        thisNode.setSelected(false);
                        tree.add(thisNode);

                        //Reload tooltip and icon
                        thisNode.loadDataAndRemake(jrsTreeFont, this);
                        thisNode.updatePosition();
                    }
                    // The root ends up as the only selected node.
                    setCurrentSelection(root);
                    //Hide the nodes again if the loaded plan was hidden
                    if (!root.isVisible()) {
                        ActionEvent hideEvent = new ActionEvent(
                                this, 0, "Hide");
                        showHideNodes(hideEvent);
                    }

                    //Redraw the tree
                    tree.repaint();
                }
            }
        } catch (Exception ex) {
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
     * Accepts folders and names whose extension, lower-cased by getExtension, is 'jpg', so 'P.JPG'
     * is accepted and a name without extension is not.
     */
    private class SnapshotFilter extends FileFilter {

        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }

            String extension = getExtension(f);
            if (extension != null) {
                if (extension.equals("jpg")) {
                    return true;
                } else {
                    return false;
                }
            }

            return false;
        }

        public String getDescription() {
            return "*.jpg (Jpeg Images)";
        }
    }

    /**
     * Works like savePlan but uses the 'Logical Plan Snapshots' folder and the '.jpg' extension,
     * and asks no question before replacing an existing file.
     */
    protected void savePlanAsSnapshot(ActionEvent e) {
        try {
            if ("snapshot".equals(e.getActionCommand())) {
                File dir;
                boolean found = false;

                //Check if Snapshot Directory already exists
                dir = new File(".");
                dir.getCanonicalPath();
                File[] thisDir = dir.listFiles();

                for (int i = 0; i < thisDir.length; i++) {
                    if (thisDir[i].isDirectory() && thisDir[i].getName().equals("Logical Plan Snapshots")) {
                        found = true;
                        save = new JFileChooser(thisDir[i]);
                        break;
                    }
                }

                //Create directory if not yet existing
                if (found == false) {
                    dir = new File("Logical Plan Snapshots");
                    dir.mkdir();
                    save = new JFileChooser(dir);
                }

                save.setDialogTitle("Save Plan Snapshot");
                save.addChoosableFileFilter(new SnapshotFilter());
                save.setAcceptAllFileFilterUsed(false);

                int returnVal = save.showSaveDialog(save);
                if (returnVal != JFileChooser.APPROVE_OPTION) {
                    return;
                }

                String fullname = save.getCurrentDirectory().getCanonicalPath() + "/" + save.getSelectedFile().getName();
                if (!fullname.endsWith(".jpg")) {
                    fullname += ".jpg";
                }

                //Check that the snapshot file can be created
                FileOutputStream fileOut;
                // The file is opened and closed at once only to check that the name can be
                // written; this also empties an existing file before the image is written.
                try {
                    fileOut = new FileOutputStream(fullname);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(this, "Invalid File name", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }

                fileOut.close();

                // Utility_2.saveImage draws the canvas into the checked file.
                Utility_2.saveImage(tree, fullname);

            }
        } catch (Exception ex) {
            Frame f = new Frame();
            f.setSize(200, 200);
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            ex.printStackTrace();
            new ExceptionMessageBox(f, sw.toString());

        }
    }

    //Visit the subtree in post-order (children before their parent)
    LinkedList<LogicTreeNode> visit(LogicTreeNode root) {
        // Returns a new list each call with each node of the subtree once, root last: for a
        // projection P over a join of relations A (left) and B (right) it gives A, B, join, P.
        LinkedList<LogicTreeNode> nodes = new LinkedList<LogicTreeNode>();
        if (root.getLeft() != null) {
            nodes.addAll(visit(root.getLeft()));
        }

        if (root.getRight() != null) {
            nodes.addAll(visit(root.getRight()));
        }

        nodes.add(root);
        return nodes;

    }
    //********************************************************************
    //INIZIO METODI UTILI PER I RINOMINAMENTI
    //********************************************************************   
    String aliasprefix = ""; 
  
    /**
     * Drops the first dot-separated part of the attribute and asks each projection, then grouping
     * node, in post-order for the alias of the rest: 'EMP.NAME' asks about 'NAME' and 'T.a.b'
     * about 'a.b'. The first non-empty answer wins, so the deepest such node decides, and '' means
     * none has one. An attribute without a dot throws NoSuchElementException.
     */
    String getAliasFromOld(String attribute, LogicTreeNode root)
    {
        LinkedList<LogicTreeNode> nodes = visit(root);
        Iterator<LogicTreeNode> i = (nodes.iterator());
        String alias="";
        while (i.hasNext()) {
            LogicTreeNode thisNode = i.next();
            if (thisNode instanceof LogicNodeProjection
            ) {
                LogicNodeProjection thisProjectionNode = (LogicNodeProjection) thisNode;
                StringTokenizer st = new StringTokenizer(attribute, ".");
                st.nextToken();                    
                String name = st.nextToken();
                while (st.hasMoreTokens()) // Rejoin the remaining tokens
                {
                    name += "." + st.nextToken();
                }
                alias =  thisProjectionNode.getAliasFromOldName(name);
                if (!alias.equals(""))
                {
                    return alias;
                }
            }
                        if (thisNode instanceof LogicNodeGroupBy) {
                LogicNodeGroupBy thisGroupByNode = (LogicNodeGroupBy) thisNode;
                StringTokenizer st = new StringTokenizer(attribute, ".");
                st.nextToken();                    
                String name = st.nextToken();
                while (st.hasMoreTokens()) // Rejoin the remaining tokens
                {
                    name += "." + st.nextToken();
                }
                alias =  thisGroupByNode.getAliasFromOldName(name);
                if (!alias.equals(""))
                {
                    return alias;
                }
            }
        }
        return alias;
    }
    /**
     * Walks the subtree in post-order and asks each distinct, projection and grouping node for an
     * alias of the attribute's suffix. For distinct and projection nodes the alias counts only
     * when the prefix stored with it equals the attribute's prefix; grouping nodes skip that
     * check. The first match returns the alias with its prefix left in aliasprefix. A node that
     * has an alias sets aliasprefix even when its prefix then fails to match, so a '' result can
     * still leave a new aliasprefix; refactorCondition relies on that.
     */
    String getAlias(String attribute, LogicTreeNode root)
    {
        LinkedList<LogicTreeNode> nodes = visit(root);
        Iterator<LogicTreeNode> i = (nodes.iterator());
        String alias="";
        String name="";
        String prefix = "";
        System.out.println("\nLogicPlanEditor getAlias INIZIO  alias: "+ alias+" aliasprefix "+
                        aliasprefix + " attribute " + attribute+"\n");
        while (i.hasNext()) {
            LogicTreeNode thisNode = i.next(); 
            if (thisNode instanceof LogicNodeDistinct) {
               LogicNodeDistinct thisDistinctNode = (LogicNodeDistinct) thisNode;
               // A node whose first parameter starts with 'LTV' has been replaced by a view in
               // generateViews, so its aliases are not consulted.
               if (thisNode.parameters.size() > 0
                                && (thisNode.parameters.getFirst().startsWith("LTV")))
               {
                         continue;
               }
               // Prefix and name are split by Utility_2; the name is what the node's alias table
               // is keyed by.
               prefix = Utility_2.prefix(attribute);
               name = Utility_2.suffix(attribute);
               alias =  thisDistinctNode.getAlias(name);
               if (!alias.equals(""))
               {
                   aliasprefix = thisDistinctNode.getAliasPrefix(name);
               }
               if(!aliasprefix.equals(prefix))
               {
                   alias="";
               }
               if (!alias.equals(""))
               {
                   System.out.println("\nLogicPlanEditor getAlias RETURN " +
                        "thisNode instanceof LogicNodeProjection return  alias: "+ alias+" aliasprefix "+
                        aliasprefix + "\n");
                    return alias;
               }
           }
           if (thisNode instanceof LogicNodeProjection) {
               LogicNodeProjection thisProjectionNode = (LogicNodeProjection) thisNode;
               if (thisNode.parameters.size() > 0
                                && (thisNode.parameters.getFirst().startsWith("LTV")))
               {
                         continue;
               }
               prefix = Utility_2.prefix(attribute);
               name = Utility_2.suffix(attribute);
               alias =  thisProjectionNode.getAlias(name);
               if (!alias.equals(""))
               {
                   aliasprefix = thisProjectionNode.getAliasPrefix(name);
               }
               if(!aliasprefix.equals(prefix))
               {
                   alias="";
               }
               if (!alias.equals(""))
               {
                   System.out.println("\nLogicPlanEditor getAlias RETURN " +
                        "thisNode instanceof LogicNodeProjection return  alias: "+ alias+" aliasprefix "+
                        aliasprefix + "\n");
                    return alias;
               }
           }
           // Grouping nodes return their alias without comparing prefixes, and that node's prefix
           // is left in aliasprefix.
           if (thisNode instanceof LogicNodeGroupBy) {
               LogicNodeGroupBy thisGroupByNode = (LogicNodeGroupBy) thisNode;
               if (thisNode.parameters.size() > 0
                                && (thisNode.parameters.getFirst().startsWith("LTV")))
               {
                         continue;
               }
               prefix = Utility_2.prefix(attribute);
               name = Utility_2.suffix(attribute);
               alias =  thisGroupByNode.getAlias(name);
               if (!alias.equals(""))
               {
                   aliasprefix = thisGroupByNode.getAliasPrefix(name);
               }
               if (!alias.equals(""))
               {
                   System.out.println("\nLogicPlanEditor getAlias RETURN " +
                        "thisGroupByNode.getAliasPrefix(name)   alias: "+ alias+" aliasprefix "+
                        aliasprefix + " attribute.prefix "+
                        prefix + " attribute.name "+ name + "\n");
                    return alias;
               }
           } 
               
        }
        System.out.println("\nLogicPlanEditor getAlias FINE  alias: "+ alias+" aliasprefix: "+
                        aliasprefix+ "\n");
        return alias;
    }
    /**
     * Follows a chain of aliases under the attribute's first prefix: the rest of the name is
     * looked up with getAlias, and each alias found is looked up in turn, until getAlias returns
     * '' or the same alias twice in a row. If getAlias maps T.X to Y and T.Y to Z, 'T.X' gives
     * 'Z'; an alias mapping to itself stops after one repeat. Only the name is returned, without
     * prefix, and an input without a dot throws.
     */
    String findOriginal(String attribute, LogicTreeNode root)
    {
       String tryalias = "alias";
       String alias=attribute;
       StringTokenizer st = new StringTokenizer(attribute, ".");
       String prefix = st.nextToken();
       alias = st.nextToken();
       String oldalias = "";
       while (st.hasMoreTokens()) // Rejoin the remaining tokens
        {
                alias += "." + st.nextToken();
        }
       while (!tryalias.equals("")) 
       {
           tryalias = getAlias(prefix+'.'+alias, root);
           if (!tryalias.equals(""))
           {
               alias=tryalias;
           }
           if(tryalias.equals(oldalias))
           {
               break;
           }
           oldalias = tryalias;

       }
       return alias;
    }
    LinkedList<LogicTreeNode> getAllOfSameType(LogicTreeNode root)
    {
        LinkedList<LogicTreeNode> result =new LinkedList<LogicTreeNode>();
        LinkedList<LogicTreeNode> nodes = visit(root);
        Iterator<LogicTreeNode> i = (nodes.iterator());
        while (i.hasNext()) {
            LogicTreeNode thisNode = i.next();
            if (thisNode.getClass() == root.getClass())
            {
                result.add(thisNode);
            }
            
        }
        return result;
    }
    /**
     * Post-order list of restriction nodes, the root included when it is one; a node whose only
     * parameter starts with 'LTV' has been turned into a view by generateViews and is skipped.
     */
    LinkedList<LogicNodeRestriction> getAllRestrictions(LogicTreeNode root)
    {
        LinkedList<LogicNodeRestriction> result =new LinkedList<LogicNodeRestriction>();
        LinkedList<LogicTreeNode> nodes = visit(root);
        Iterator<LogicTreeNode> i = (nodes.iterator());
        while (i.hasNext()) {
            LogicTreeNode thisNode = i.next();
            if (thisNode.parameters.size() == 1 
             && (thisNode.parameters.get(0).startsWith("LTV")))
               {
                         continue;
               }
            if( thisNode instanceof LogicNodeRestriction)
            {
                LogicNodeRestriction thisselectionnode = (LogicNodeRestriction) thisNode;
                result.add(thisselectionnode);
            }
            
        }
        return result;
    }
    /**
     * Same walk as getAllRestrictions for join nodes, with the same skipping of nodes already
     * turned into views.
     */
    LinkedList<LogicNodeJoin> getAllJoins(LogicTreeNode root)
    {
        LinkedList<LogicNodeJoin> result =new LinkedList<LogicNodeJoin>();
        LinkedList<LogicTreeNode> nodes = visit(root);
        Iterator<LogicTreeNode> i = (nodes.iterator());
        while (i.hasNext()) {
            LogicTreeNode thisNode = i.next();
            if (thisNode.parameters.size() == 1 
             && (thisNode.parameters.get(0).startsWith("LTV")))
               {
                         continue;
               }
            if( thisNode instanceof LogicNodeJoin)
            {
                LogicNodeJoin thisjoinnode = (LogicNodeJoin) thisNode;
                result.add(thisjoinnode);
            }
            
        }
        return result;
    }
    /**
     * Sort nodes are collected without the view check, so a sort inside a subtree already turned
     * into a view still contributes its parameters.
     */
    LinkedList<LogicNodeOrderBy> getAllOrderBys(LogicTreeNode root)
    {
        LinkedList<LogicNodeOrderBy> result =new LinkedList<LogicNodeOrderBy>();
        LinkedList<LogicTreeNode> nodes = visit(root);
        Iterator<LogicTreeNode> i = (nodes.iterator());
        while (i.hasNext()) {
            LogicTreeNode thisNode = i.next();
            if( thisNode instanceof LogicNodeOrderBy)
            {
                LogicNodeOrderBy thisorderbynode = (LogicNodeOrderBy) thisNode;
                result.add(thisorderbynode);
            }
            
        }
        return result;
    }

	/**
	 * Delimiters for splitting SQL text and conditions: arithmetic operators, parentheses,
	 * comparisons, comma, space and newline. The dot is not one of them, so 'EMP.NAME' stays one
	 * token, while '<=' splits into two one-character tokens.
	 */
	String tokens = "+-*/^()><=, \n";
  
    /**
     * Names searched for as 'NAME(' when subTreeToSQL decides whether a restriction goes to WHERE
     * or HAVING; refactorAggregate also looks for them in aggregate items.
     */
    String[] aggregationFunctions = Constants.aggregationFunctions;

    /**
     * Accepts folders and names whose extension, lower-cased by getExtension, is 'plan'; a name
     * without extension is rejected.
     */
    private class PlanFilter extends FileFilter {

        @Override
        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }

            String extension = getExtension(f);
            if (extension != null) {
                if (extension.equals("plan")) {
                    return true;
                } else {
                    return false;
                }
            }

            return false;
        }

        @Override
        public String getDescription() {
            return "*.plan (Logical Plans)";
        }
    }

	/**
	 * Rewrites a join or restriction condition so dotted attribute references use the alias given
	 * by a distinct, projection or grouping node below the given node. Only tokens containing a
	 * dot are looked up, and each rewrite replaces the first remaining occurrence with
	 * aliasprefix.alias. References to computed columns ('_Projection') left in the result are
	 * then expanded by instantiateExpressions.
	 */
	String refactorCondition(String condition,LogicTreeNode node)
	{
		
		String refactored = condition;
		
		System.out.println("\nLogicPlanEditor refactorCondition  INIZIO: "+ condition + "\n");
		if(node instanceof LogicNodeJoin)
		{
			System.out.println("\nLogicPlanEditor refactorCondition  LogicNodeJoin.left.getAttributes : "+ ((LogicNodeJoin) node).left.getAttributes() + "\n");
			System.out.println("\nLogicPlanEditor refactorCondition  LogicNodeJoin.right.getAttributes : "+ ((LogicNodeJoin) node).right.getAttributes() + "\n");
		}
		
		// Delimiters are not returned, so each token is a name, number or word of the condition.
		StringTokenizer st = new StringTokenizer(condition,tokens);
		while(st.hasMoreTokens())
		{
			String thisAttribute = st.nextToken();
			System.out.println("\nLogicPlanEditor refactorCondition  thisAttribute: "+ thisAttribute + "\n");
			if(thisAttribute.indexOf('.') != -1)
			{
				// Only a prefix that getAlias sets for this attribute counts.
				aliasprefix = "";
				String alias = getAlias(thisAttribute, node);
				System.out.println("\nLogicPlanEditor refactorCondition  alias: "+ thisAttribute + " alias "+ alias + "\n");
				// getAlias set no prefix, so no node knows this attribute and the token is left as
				// it is.
				if(aliasprefix.equals(""))
					continue;
				if(alias.equals(""))
				{
					if(!Utility_2.prefix(thisAttribute).contains(aliasprefix))
						continue;
				}
				System.out.println("\nLogicPlanEditor refactorCondition   refactored myReplaceFirst(thisAttribute : \n" + thisAttribute+ " aliaspref: "+ aliasprefix + " alias: "+ alias +" refactored "+ refactored + "\n");
				// Only the first occurrence is replaced; when the same attribute appears again
				// later in the token stream, that second pass replaces the next occurrence still
				// unchanged.
				refactored = Utility_2.myReplaceFirst(thisAttribute, aliasprefix+"."+alias,refactored);
				System.out.println("\nLogicPlanEditor refactorCondition  dopo refactored = Utility.myReplaceFirst( : "+ refactored + "\n");} 
		}
		
		
		// Computed columns are written by name in the condition; instantiateExpressions puts their
		// expressions in their place.
		if(refactored.contains("_Projection"))
		{
			System.out.println("\nLogicPlanEditor refactorCondition   if(refactored.contains(_Projection)) : "+ refactored + "\n");
			refactored = instantiateExpressions(refactored,node);
			System.out.println("\nLogicPlanEditor refactorCondition   _Projection refactored : "+ refactored + "\n");}
		System.out.println("\nLogicPlanEditor refactorCondition   return refactored : "+ refactored + "\n");
		return refactored;
	}

	/**
	 * Rebuilds the query token by token, keeping delimiters, and collapses any token containing
	 * both 'view.' and '.attribute' to 'view.attribute': for view LTV3 and attribute C,
	 * 'LTV3.EMP.C' becomes 'LTV3.C'. Delimiters and other tokens are copied unchanged.
	 */
	String cutPrefix(String viewName, String attribute, String query)
	{
		String refactored = "";
		
		StringTokenizer st = new StringTokenizer(query,tokens,true);
		while(st.hasMoreTokens())
		{
			String token = st.nextToken();
			if(token.indexOf(viewName+ ".") != -1 && token.indexOf("." + attribute) != -1)
				token = viewName + "." + attribute;
			refactored = refactored + token;
		}
		return refactored;
	}

	/**
	 * Joins the view text and the main query, collects each 'CREATE VIEW ... ;' statement, and for
	 * each view named in the main query's text from FROM onward strips the table prefixes from
	 * references to that view's columns that were not renamed. Views not named there are left as
	 * they are.
	 */
	String refactorSQLPass2(String views, String query, LogicTreeNode root) throws Exception
	{
		System.out.println("\nLogicPlanEditor INIZIO  refactorSQLPass2==========: \n views \n"+  views + "\n query \n"+query );
		String refactored = views + "\n" + query;
		LinkedList<String> allViews = new LinkedList<String>();
		
		int endIdx = refactored.indexOf("CREATE VIEW");
		int lastIdx = -1;
		
		// "CREATE VIEW" has 11 characters, so a failed search in the loop leaves endIdx at the old
		// value plus 10 (for example 0, then 10); a difference of 10 means no further view.
		while(endIdx != -1 && endIdx - lastIdx != 10)
		{	
			// Each statement runs from its 'CREATE VIEW' to the next ';', which is found relative
			// to the statement start.
			allViews.add(refactored.substring(endIdx,refactored.substring(endIdx).indexOf(";")+endIdx));
			lastIdx = endIdx;
			endIdx = endIdx + 11 + refactored.substring(endIdx+11).indexOf("CREATE VIEW");
			
		}
		
		String mainQuery = "";
		String vistaInFrom = "";
		
		if(lastIdx != -1)
		{
			int idx = refactored.substring(lastIdx).indexOf(";");
			idx = refactored.substring(idx).indexOf("SELECT");
			mainQuery = refactored.substring(idx);
			
			// parte della query a partire dal FROM
			int myidx = query.indexOf("FROM");
			System.out.println("\nLogicPlanEditor MIA PROVA  refactorSQLPass2 FROM myidx: \n" + myidx);
			if(myidx!=-1)
			{ 
				// Only the main query's text from its first FROM is searched for view names; a
				// query without FROM leaves it empty, so no view is processed.
				vistaInFrom = query.substring(myidx); 
			}
			System.out.println("\nLogicPlanEditor MIA PROVA  refactorSQLPass2 VISTA IN FROM myidx: \n" + myidx + "\n subquery FROM \n"+vistaInFrom);
		}
		
		Iterator<String> i = allViews.iterator();
		while(i.hasNext())
		{
			String thisView = i.next();
			// The view name is the first token after 'CREATE VIEW ' (12 characters); the tokens up
			// to the view's FROM are scanned with delimiters kept.
			StringTokenizer st = new StringTokenizer(thisView.substring(12,thisView.indexOf("FROM")),tokens,true);
			String thisViewName = st.nextToken();
			
			if(!vistaInFrom.contains(thisViewName)){
				
			}else{
			
			// salta i token fino all'inizio della lista della SELECT
			// (a rename's view first names its columns, up to the ")")
			if(thisView.startsWith(thisViewName+" (", 12))
				while(!st.nextToken().equals(")"));
			// Six tokens are skipped to reach the select list, matching the text generateViews
			// writes after the view name; a view containing DISTINCT anywhere skips one more.
			st.nextToken();
			st.nextToken();
			st.nextToken();
			st.nextToken();
			st.nextToken();
			st.nextToken();
			if(thisView.indexOf("DISTINCT") != -1)
				st.nextToken();
			LinkedList<String> nonRenamedAttributes = new LinkedList<String>();
			boolean aggRemoved = false;
			// Collects the bare column names of the select list. A name followed by 'AS' was
			// renamed and is dropped, with the three tokens after AS skipped; a name followed by
			// '(' is an aggregate call, dropped with its argument tokens up to ')', and aggRemoved
			// then keeps the AS after the call from dropping another name. A comma resets that
			// flag.
			while(st.hasMoreTokens())
			{
				String token = st.nextToken();
				if(token.equals(","))
					aggRemoved = false;
				if(token.equals("AS"))
				{
					if(!aggRemoved)
						nonRenamedAttributes.removeLast();
					else
						aggRemoved = false;
					st.nextToken();
					st.nextToken();
					st.nextToken();
					continue;
				}
				if(token.equals("("))
				{
					String fdaStart = nonRenamedAttributes.removeLast();
					aggRemoved = true;
					String lookForClose = st.nextToken();
					fdaStart = fdaStart + token;
					String fda = lookForClose;
					while(!lookForClose.equals(")"))
					{
						lookForClose = st.nextToken();
						fda = fda + lookForClose;
					}
					continue;	
				}
				// Delimiters, single spaces included, are not names.
				if(tokens.indexOf(token) == -1)
					nonRenamedAttributes.add(token);
			}
			
			Iterator<String> j = nonRenamedAttributes.iterator();
			while(j.hasNext())
			{
				String thisAttribute = j.next();
				// Columns that still carry a prefix are skipped; only bare names go to cutPrefix,
				// which rewrites the whole text each time.
				if(thisAttribute.indexOf('.') != -1)
					continue;
				refactored = cutPrefix(thisViewName,thisAttribute,refactored);
			}}
		}
		
		System.out.println("\nLogicPlanEditor FINE refactorSQLPass2 ====== refactored : \n"+  refactored );
		return refactored;
	}

	/**
	 * Post-processes a generated SELECT: each dotted token that does not start with a digit is
	 * examined, and its prefix is kept where it tells columns apart and cut to the bare name
	 * everywhere otherwise. A division at the root is returned unchanged, and a join at the root
	 * takes its own path and returns early.
	 */
	String refactorSQL(String query, LogicTreeNode root)
	{
		String refactored = query;
		String Myrefactored = query;
		
		// la divisione non viene rifattorizzata
		if(root instanceof LogicNodeDivision)
		{
			return refactored;
		}
		System.out.println("\nrefactorSQL INIZIO  QUERY : \n"+  query );
		StringTokenizer st = new StringTokenizer(refactored,tokens);
		LinkedList<String> attributes = new LinkedList<String>();
		while(st.hasMoreTokens())
		{
			String thisAttribute = st.nextToken();
			// A decimal number such as 27.5 has a dot too, but is no attribute.
			if(thisAttribute.indexOf('.') != -1 && !Character.isDigit(thisAttribute.charAt(0)))
				attributes.add(thisAttribute);
		}
		//ATTRIBUTI splittati per separare quelli da tavola base da quelli di vista
		if(root instanceof LogicNodeJoin)
		{
			// For a join root, each dotted reference without 'LTV' is paired with each view
			// reference that contains its prefix text; each pair replaces the first occurrence of
			// the plain reference with the view reference's prefix, the name and ' AS name'. The
			// general pass below does not run for a join root.
			LinkedList<String> attributesNonVista = new LinkedList<String>();
			StringTokenizer stNw = new StringTokenizer(refactored,tokens);
			while(stNw.hasMoreTokens())
			{
				String thisAttributeNonWiew = stNw.nextToken();
				if(thisAttributeNonWiew.indexOf('.') != -1 && ! thisAttributeNonWiew.contains("LTV"))
				attributesNonVista.add(thisAttributeNonWiew);
			}
			LinkedList<String> attributesDiVista = new LinkedList<String>();
			StringTokenizer stw = new StringTokenizer(refactored,tokens);
			while(stw.hasMoreTokens())
			{
				String thisAttributeWiew = stw.nextToken();
				if(thisAttributeWiew.indexOf('.') != -1 && thisAttributeWiew.contains("LTV"))
				attributesDiVista.add(thisAttributeWiew);
			}
			 System.out.println("\nLogicPlanEditor refactorSQL ATTRIBUTI CON PREFIX : \n"+  attributes + "\n attributi di VISTA "+  attributesDiVista+ "\n attributi NON di VISTA "+  attributesNonVista );
			 Iterator<String> iAnW = attributesNonVista.iterator();
			 LinkedList<String> attrSELECT = new LinkedList<String>();
			 String thisiAnW = "";
			 String thisiAW = "";
			 String prefixthisiAnW = "";
			 String suffixthisiAnW = "";
			 String NEWinSELECT = "";
			 while (iAnW.hasNext())
			 {
				thisiAnW = iAnW.next();
				prefixthisiAnW = Utility_2.prefix(thisiAnW);
				suffixthisiAnW = Utility_2.suffix(thisiAnW);
				
				Iterator<String> iAW = attributesDiVista.iterator();
				 while (iAW.hasNext())
				 {
					 thisiAW = iAW.next();
					 if(thisiAW.contains(prefixthisiAnW))
					 {
						attrSELECT.add(Utility_2.prefix(thisiAW)+"."+suffixthisiAnW+ " AS "+suffixthisiAnW);
						NEWinSELECT = Utility_2.prefix(thisiAW)+"."+suffixthisiAnW+ " AS "+suffixthisiAnW;
						Myrefactored = Utility_2.myReplaceFirst(thisiAnW,NEWinSELECT,Myrefactored);
						System.out.println("\nLogicPlanEditor refactorSQL NEW Myrefactored  : \n"+  Myrefactored);
					 }
				 }
				
			 }
			 System.out.println("\nLogicPlanEditor refactorSQL SOSITUIRE IN refactored attributi NON di VISTA CON  : \n"+  attrSELECT);
			 System.out.println("\nLogicPlanEditor refactorSQL refactored DA RETURN ======= : \n"+  Myrefactored);
			 
			 return Myrefactored;
		}
		
		
		Iterator<String> i = attributes.iterator();
		boolean isNeeded = false;
		
		while(i.hasNext())
		{
			String thisAttribute = i.next();
			// name is the last dot-separated part and prefix everything before it: 'LTV2.EMP.ID'
			// gives name 'ID' and prefix 'LTV2.EMP'.
			st = new StringTokenizer(thisAttribute,".");
			String name = st.nextToken();
			while(st.hasMoreTokens())
				name = st.nextToken();
			String prefix = thisAttribute.substring(0,thisAttribute.length() - name.length() - 1);
			// References to aggregate results keep their prefix here; refactorAggregate strips it
			// later in showSql.
			if(prefix.indexOf("_AGGREGATE") != -1)
				continue;
			LinkedList<LogicTreeNode> leafs = new LinkedList<LogicTreeNode>();
			// Leaves are gathered again for each attribute, and getLeafs also resets the levels
			// from this root.
			getLeafs(root,leafs,0);
			LinkedList<String> allLeafAttributes = new LinkedList<String>();
			Iterator<LogicTreeNode> j = leafs.iterator();
			LinkedList<String> allPrefixes = new LinkedList<String>();
			
			while(j.hasNext())
			{
				LogicTreeNode leaf = j.next();
				allLeafAttributes.addAll(leaf.attributes);
				// A leaf with two or more parameters is written in FROM as a table with a
				// correlation name; those correlation names are collected so references through
				// them keep their prefix.
				if(leaf.parameters.size() >= 2)
					allPrefixes.add(leaf.getCorrelation());
			}
			Iterator<String> k = allLeafAttributes.iterator();
			
			// lastPrefix is the last part of the prefix: 'EMP' for 'LTV2.EMP'.
			StringTokenizer a = new StringTokenizer(prefix,".");
			String lastPrefix = "";
			while(a.hasMoreTokens())
				lastPrefix = a.nextToken();
			
			// Each leaf attribute's last prefix is computed the same way but skipping parts that
			// start with '_AGGREGATE'.
			while(k.hasNext())
			{
				String thisAttributeInternal = k.next();
				st = new StringTokenizer(thisAttributeInternal,".");
				String nameInternal = st.nextToken();
				while(st.hasMoreTokens())
					nameInternal = st.nextToken();
				String prefixInternal = thisAttributeInternal.substring(0,thisAttributeInternal.length() - nameInternal.length() - 1);
				String lastPrefixInternal = "";
				a = new StringTokenizer(prefixInternal,".");
				while(a.hasMoreTokens())
				{
					String thisPrefix = a.nextToken();
					if(!thisPrefix.startsWith("_AGGREGATE"))
					{
						lastPrefixInternal = thisPrefix;
						if(a.hasMoreTokens())
							lastPrefixInternal = lastPrefixInternal + ".";
					}
				}
				// Trailing dots left when the last parts were skipped are trimmed.
				while(lastPrefixInternal.endsWith("."))
					lastPrefixInternal = lastPrefixInternal.substring(0,lastPrefixInternal.length()-1);
				// The prefix is needed when a leaf attribute has the same name under another last
				// prefix, such as ID from both EMP and DEPT, or when the reference's prefix is a
				// correlation name; && binds tighter than ||, so the correlation test alone is
				// enough.
				if(name.equals(nameInternal) && !lastPrefix.equals(lastPrefixInternal) || allPrefixes.contains(Utility_2.prefix(thisAttribute)))
				{
					isNeeded = true;
				}
			}
			
			// The prefix is also needed when more than one of the root's output columns has this
			// suffix.
			String lookFor = Utility_2.suffix(thisAttribute);
			int count = 0;
			for(int m = 0; m < root.getAttributes().size(); m++)
			{
				if(Utility_2.suffix(root.getAttributes().get(m)).equals(lookFor))
					count++;
			}
			if(count > 1)
			{
				isNeeded = true;
			}
				
			// Needed prefixes and every '_Projection' reference stay qualified; otherwise the else
			// branch cuts each occurrence to the bare name.
			if(isNeeded || thisAttribute.startsWith("_Projection"))
			{
				// same counts the root's output columns whose last suffix equals this one's; with
				// fewer than two, and outside computed columns and correlation names, the select
				// item gets an explicit 'AS name' so the output column keeps its bare name.
				int same = 0;
				Iterator<String> l = root.attributes.iterator();
				System.out.println("\nLogicPlanEditor refactorSQL ATTRIBUTI SELECT refactored : \n"+  refactored);
				while(l.hasNext())
				{
					if(Utility_2.lastSuffix(l.next()).equals(Utility_2.lastSuffix(thisAttribute)))
						same++;
					
				}
				
				if(same < 2 && !thisAttribute.startsWith("_Projection") && (!allPrefixes.contains(Utility_2.prefix(thisAttribute))))
				{
					int index = refactored.indexOf(thisAttribute);
					int from = refactored.indexOf("FROM");
					System.out.println("\nLogicPlanEditor  refactorSQL ATTRIBUTI SELECT refactored INDEX : \n"+  index + " from "+ from);
					// rinomina solo le occorrenze nella lista della SELECT
					while(index != -1 && index< from)
					{
						// The character after the match must end a select item, so neither a longer
						// name that starts with the same text nor an operand of an expression is
						// renamed.
						if(", \n".indexOf(refactored.charAt(index+thisAttribute.length())) != -1)
						{
						// An AS is added only when getAlias reports no alias for the name and the
						// match is neither followed by ' AS ' nor preceded by one, in which case
						// the match is itself an alias: 'EMP.ID, ...' becomes 'EMP.ID AS ID, ...'.
						if(getAlias(name, root) == "" && !(refactored.substring(index+thisAttribute.length()).startsWith(" AS ")) && !(refactored.substring(index-4).startsWith(" AS ")))
							refactored = refactored.substring(0,index) + Utility_2.myReplaceFirst(thisAttribute, thisAttribute + " AS " + name, refactored.substring(index));
						System.out.println("\nLogicPlanEditor  refactorSQL ATTRIBUTI SELECT refactored : \n"+  refactored);
						
						}
						
						// For a match at 40 of a 6-character name with no further occurrence,
						// indexOf gives -1 and the sum is -1 + 40 + 6 = 45, a position inside the
						// old match, which the test below turns into -1.
						index = refactored.substring(index + thisAttribute.length()).indexOf(thisAttribute)+index + thisAttribute.length();
						System.out.println("\nLogicPlanEditor  refactorSQL ATRIBUTI SELECT refactored INDEX : \n"+  index + "\nrefactorSQL VALORE IF FINALE "+  (refactored.substring(index + thisAttribute.length()).indexOf(thisAttribute)));
						// No further occurrence: index then lies inside the last one.
						if(!refactored.startsWith(thisAttribute, index))
						{
							index = -1;
						}
					}
					
				}
			}
			else
			{
				// With the prefix unneeded, every occurrence that Utility_2.myReplaceAllToken
				// finds is cut to the bare name.
				refactored = Utility_2.myReplaceAllToken(thisAttribute, name, refactored);
				System.out.println("\nLogicPlanEditor refactorSQL ATTRIBUTI SELECT prima di ELSE refactored : \n"+  refactored + " thisAttribute "+ thisAttribute +" name "+ name );
			}
			// Reset so the test for the next attribute starts from false.
			isNeeded = false;
		}
		System.out.println("\nLogicPlanEditor  refactorSQL FINE RETURN refactored : \n"+  refactored);
		return refactored;
	}
	
	/**
	 * Replaces, for each '_Projection' token, the expression's name by its expression text, found
	 * through the environment by the token's prefix; tokens without a stored expression are left
	 * as they are.
	 */
	private String subExpWithValues(String expression)
	{
		System.out.println("\nLogicPlanEditor  subExpWithValues INIZIO expression: \n"+   expression);
		String res = expression;
		StringTokenizer st = new StringTokenizer(expression,"+-*/^()><=, \n");
		while(st.hasMoreTokens())
		{
			String thisExpr = st.nextToken();
			if(thisExpr.startsWith("_Projection"))
			{
				System.out.println("\nLogicPlanEditor subExpWithValues _Projection Utility.prefix(thisExpr) : \n"+Utility_2.prefix(thisExpr) + "\n exprEnv.getExpressionFromPrefix(Utility.prefix(thisExpr)) "+exprEnv.getExpressionFromPrefix(Utility_2.prefix(thisExpr)));
				Expression e = exprEnv.getExpressionFromPrefix(Utility_2.prefix(thisExpr));
				if(e != null)
					res = Utility_2.myReplaceAllToken(e.getName(), e.getExpression(), res);}
		}
		System.out.println("\nLogicPlanEditor  subExpWithValues FINE return res: \n"+   res);
		return res;
	}
	
	/**
	 * Expands computed columns into their defining expressions. Each '_Projection' token is mapped
	 * to its last alias and that alias's expression, with nested computed columns expanded first;
	 * attributes that have an alias are then replaced by their original; and the whole call
	 * repeats while an attribute of the result still has an alias not built from itself.
	 */
	private String instantiateExpressions(String expression, LogicTreeNode root)
	{
		System.out.println("\nLogicPlanEditor  instantiateExpressions  INIZIO expression: "+ expression+ "\n");
		String res = expression;
		StringTokenizer st = new StringTokenizer(expression,"+-*/^()><=, \n");
		while(st.hasMoreTokens())
		{
			String thisExpr = st.nextToken();
			if(thisExpr.startsWith("_Projection"))
			{
				String lastAlias = exprEnv.getLastExprAlias(thisExpr);
				String exprValue = exprEnv.getExpression(lastAlias);
				
				System.out.println("\nLogicPlanEditor  instantiateExpressions ERRORE LogicTreeNode : "+ root.getClass().getName()+ "\n");
				// When the expression text contains '+', only the last suffix of the alias is
				// searched for in the result.
				int idx = exprValue.indexOf('+');
				if(idx != -1)
				{
					System.out.println("\nLogicPlanEditor  instantiateExpressions ERRORE LogicTreeNode : "+ Utility_2.lastSuffix(lastAlias)+ "\n");
					lastAlias = Utility_2.lastSuffix(lastAlias);
				}
						
				System.out.println("\nLogicPlanEditor  instantiateExpressions ERRORE lastAlias : "+ lastAlias +" exprValue "+ exprValue+ "\n");
				System.out.println("\nLogicPlanEditor  instantiateExpressions CORREZIONE lastAlias : "+ lastAlias +" exprValue "+ exprValue+ "\n");
				
				if(exprValue.contains("_Projection"))
				{	
					System.out.println("\nLogicPlanEditor  instantiateExpressions  if(exprValue.contains(_Projection)) : \n VECCHIO exprValue "+ exprValue+ "\n");
					// Recursion ends at an expression with no further '_Projection' token, so a
					// chain of computed columns unfolds from the innermost.
					exprValue = instantiateExpressions(exprValue,root);
					System.out.println("\nLogicPlanEditor  instantiateExpressions  if(exprValue.contains(_Projection)) : \n NUOVO exprValue "+ exprValue+ "\n");
				}
				res = Utility_2.myReplaceAllToken(lastAlias,exprValue,res);
				
			}
		}
		// Second pass over the expanded text: an attribute with an alias is replaced by the
		// original that Utility_2.findOriginal gives, expanded with subExpWithValues when that
		// original is itself computed.
		st = new StringTokenizer(res,"+-*/^()><=, \n");
		while(st.hasMoreTokens())
		{
			String thisAttr = st.nextToken();
			String alias = getAlias(thisAttr,root);
			if(!alias.equals(""))
			{
				String original = Utility_2.findOriginal(thisAttr,root);
				if(original.contains("_Projection"))
				{
					original = subExpWithValues(original);
				}	
				res = Utility_2.myReplaceAllToken(thisAttr,original,res);
				alias = getAlias(original,root);
			}
		}
		
		// ripete finche' restano attributi con alias da espandere
		LinkedList<String> exprAttr = Utility_2.getExpressionAttributes(res);
		Iterator<String> ea = exprAttr.iterator();
		boolean again = false;
		while(ea.hasNext())
		{
			String nextExprAttr = ea.next();
			// Repeats only for an attribute whose alias's attributes do not contain the attribute
			// itself, so an alias built from its own attribute does not trigger another round.
			if(!getAlias(nextExprAttr,root).equals("") && !Utility_2.getExpressionAttributes(getAlias(nextExprAttr,root)).contains(nextExprAttr))
					again = true;
		}
		
		if(again)
			return instantiateExpressions(res,root);
		else
			return res;
	}

    //Traduce l'albero in una query
    String subTreeToSQL(LogicTreeNode root)
    {
		// Builds one SELECT for a subtree that the caller treats as a single query block: the
		// select list comes from the root's attributes, FROM from each leaf, WHERE from each
		// restriction and join below, HAVING from restrictions that use an aggregate, and ORDER BY
		// from each sort node; DISTINCT is decided from the distinct and grouping nodes. The text
		// is aligned with Utility_2.alignTo and passed through refactorSQL; a root with no
		// attributes gives ''.
		System.out.println("\n========LogicPlanEditor subTreeToSQL INIZIO  "+"\nroot class = "+root.getClass().getName()); 
    	String select="";
    	String from="";
    	String where="";
		String orderBy = "";
		String having ="";

    	boolean distinct=false;

		//Attributi della radice da selezionare
		LinkedList<String> selectAttributes= new LinkedList<String>(root.getAttributes());
		Iterator<String> h=selectAttributes.iterator();

		System.out.println("\nLogicPlanEditor subTreeToSQL INIZIO selectAttributes "+selectAttributes); 

		//Elenco e tipi di foglie presenti nell'albero
    	LinkedList<LogicTreeNode> leafs=new LinkedList<LogicTreeNode>();
    	// Collecting the leaves also stamps each node's level from this root.
    	getLeafs(root, leafs, 0);

		//Tutti gli attributi necessari di TUTTE le foglie dell'albero
		LinkedList<String> leafsAttributes= new LinkedList<String>();
		Iterator<LogicTreeNode> it= leafs.listIterator();

		//Verifica se l'intestazione della tabella può essere conservata
		boolean isAsterisk=true;
    	while(it.hasNext())
    	{
    		LogicTreeNode thisLeaf=it.next();
    		leafsAttributes.addAll(thisLeaf.getAttributes());
    		
    		Iterator<String> g=thisLeaf.getAttributes().iterator();
    		while(g.hasNext())
        	{
    			String thisAttribute=g.next();
    			if(!selectAttributes.contains(thisAttribute))
    			{
    				isAsterisk=false;
    				break;
    			}
        	}
    		if(!isAsterisk) break;
    	}

		if(isAsterisk)
		{
			it= leafs.listIterator();
	    	while(it.hasNext())
	    	{
	    		LogicTreeNode thisLeaf=it.next();
	    		
	    		Iterator<String> k=selectAttributes.iterator();
	    		while(k.hasNext())
	        	{
	    			String thisAttribute=k.next();
	    			if(!leafsAttributes.contains(thisAttribute))
	    			{
	    				isAsterisk=false;
	    				break;
	    			}
	        	}
	    	}
		}

		isAsterisk=false;
		if(root.getTreeParent()!=null)
		{
			if (root.getTreeParent() instanceof LogicNodeDivision) 	// se il padre è una divisione disabilita Asterisk
			{
				isAsterisk=false;
			}
		}

		if(!isAsterisk)
		{
			// Each root attribute becomes one select item followed by ', '; the trailing separator
			// is cut when the query is assembled.
			while(h.hasNext())
			{
				String thisAlias="";
				String thisAttribute= h.next();
				StringTokenizer g=new StringTokenizer(thisAttribute,".");
		    
				String prefix=g.nextToken();
    		
				// An attribute with an alias is selected as aliasprefix.original AS name, where
				// findOriginal resolves the alias chain and its getAlias calls leave aliasprefix
				// set; when the two already match, the name is written alone.
				if(!getAlias(thisAttribute,root).equals(""))
				{
					thisAlias=findOriginal(thisAttribute,root);
					g=new StringTokenizer(thisAttribute,".");
					prefix=g.nextToken();
					String attribute=g.nextToken();
					while(g.hasMoreTokens())
					{
						attribute+="."+g.nextToken();
					}

					// A computed column ('_Projection' or '_AGGREGATE' prefix) with a stored
					// expression is written as its expanded expression followed by AS and its
					// name.
					if(prefix.startsWith("_Projection")|| prefix.startsWith("_AGGREGATE"))
					{
		      			//Verifica se l'attributo è in una Expression--> se c'è lo mette SELECT Expression  AS di nome attributo
		      			String expr=exprEnv.getExpression(thisAttribute);
		      			System.out.println("\nLogicPlanEditor subTreeToSQL _Projection 0 expr: "+"\n"+expr+" thisAttribute "+thisAttribute);
		      			if(!expr.equals(""))
						{
		          			//Calcola l'espressione
							String thisExpression=exprEnv.getExpression(thisAttribute);
		      				System.out.println("\nLogicPlanEditor  subTreeToSQL _Projection 0 thisExpression = exprEnv: "+"\n"+thisExpression+" thisAttribute "+thisAttribute);

		          			//Sostituisce gli alias al le espressioni
		          			thisExpression=instantiateExpressions(thisExpression, root);
		      				System.out.println("\nLogicPlanEditor subTreeToSQL _Projection 0 thisExpression = instantiateExpressions: "+"\n"+thisExpression+" thisAttribute "+thisAttribute);
		          			select+=thisExpression+" AS "+attribute+", ";
		      				System.out.println("\nLogicPlanEditor subTreeToSQL _Projection 1 : "+"\n"+select);
						} 
		      			else
						{
							if(!attribute.equals(aliasprefix+"."+thisAlias)) select+=aliasprefix+"."+thisAlias+" AS "+attribute+", ";
							else{select+=attribute+", ";}

		      				System.out.println("\nLogicPlanEditor subTreeToSQL _Projection 2 : "+"\n"+select);
		      			}

					}
					 else 
					{
						if(!attribute.equals(aliasprefix+"."+thisAlias)) select+=aliasprefix+"."+thisAlias+" AS "+attribute+", ";
						else{ select+=attribute+", ";}

		      			System.out.println("\nLogicPlanEditor subTreeToSQL _Projection 3 : "+"\n"+select);
					}

				}
				 else
				{
					// A computed column without alias is written as its expanded expression,
					// without AS.
					if (prefix.startsWith("_Projection"))
					{
		      			//Calcola l'espressione
						String thisExpression=exprEnv.getExpression(thisAttribute);
						
						//Sostituisce gli alias al le espressioni
						thisExpression=instantiateExpressions(thisExpression, root);
						
						select+=thisExpression+", ";
		      			System.out.println("\nLogicPlanEditor subTreeToSQL _Projection 4 : "+"\n"+select);

					}
					 else 
					{
						// A name that a rename in this subtree gave is selected under its old name.
						String old=Utility_2.nameBelowRenames(thisAttribute,root);
						// When old differs from the attribute, the item reads 'old AS suffix';
						// otherwise the attribute is written as it is.
						select+=thisAttribute.equals(old) ? thisAttribute+", " : old+" AS "+Utility_2.suffix(thisAttribute)+", ";
					}

				}
      			System.out.println("\nLogicPlanEditor subTreeToSQL _Projection 6: "+"\n"+select);
			}
		} 
		 else
		{
			select="*"+", ";
		}

    	//Costruisce FROM
		it=leafs.listIterator();
    	// Each leaf contributes one FROM entry: a leaf with several parameters writes its last
    	// parameter, a space and its first, and any other leaf its single parameter, which for a
    	// node turned into a view is the view name.
    	while(it.hasNext())
    	{
    		LogicTreeNode thisLeaf=it.next();
    		if(thisLeaf.parameters.size()>1)
    		{
    			from+=thisLeaf.parameters.getLast()+" "+thisLeaf.parameters.getFirst();
    			from+=", ";
				
    		}
			 else
			{
    			from+=thisLeaf.parameters.get(0)+", ";
				
			}
    	}

    	//Costruisce le where
		LinkedList<LogicNodeRestriction> restrictions=getAllRestrictions(root);
		// Each restriction condition is rewritten by refactorCondition and followed by a newline
		// and an aligned AND; the final AND is cut when the clause is assembled.
		Iterator<LogicNodeRestriction> t = restrictions.iterator();
		while(t.hasNext())
    	{
    		LogicNodeRestriction thisRestriction=t.next();
			System.out.println("\nLogicPlanEditor subTreeToSQL thisRestriction.condition: "+thisRestriction.condition+" thisRestriction "+thisRestriction);

			boolean movedToHaving=false;
			String refactored = refactorCondition(thisRestriction.condition, thisRestriction);
			// A condition that calls an aggregate, looked up as 'NAME(' for each name in
			// aggregationFunctions, goes to HAVING unless the backward scan below keeps it in
			// WHERE.
			outer:
			for(int i=0; i<aggregationFunctions.length; i++)
			{
				int pos = refactored.indexOf(aggregationFunctions[i]+"(");
				if(pos!=-1)
				{
					int search=pos-1;
					boolean dontmove=false;

					// Scanning back from the call, an 'LTV' sets dontmove, but a delimiter met
					// further left clears it again, so dontmove ends true only when the condition
					// itself starts with 'LTV'. 'LTV2.C > F(Y)' stays in WHERE while 'X > F(Y)'
					// moves, with F in the list; a call at position 0 or 1 skips the scan and
					// moves.
					while(search>=2)
					{
						if("+-*/^()><=, \n".indexOf(refactored.charAt(search))!=-1)
						{
							dontmove=false;
						}

						if(refactored.charAt(search)=='V') // search>=2
						{
							if(refactored.charAt(search-1)=='T' && refactored.charAt(search-2)=='L')
							{
								if(search==2)
								{
									dontmove=true;
								}
								else
								{
									//Se il PrevCarattere e' fra quelli accettati: dontmove
									if("+-*/^()><=, \n".indexOf(refactored.substring(search-3, search-2))!=-1)
									{
										dontmove=true;
									}
								}
							}
						}
						search--;
					}
					// Moving stops the search; when a name keeps the condition in WHERE, the
					// following names are still tried.
					if(!dontmove)
					{
						having+=refactored+"\n"+Utility_2.alignTo(16, "  AND");
						movedToHaving = true;
						break outer;
					}
				}
			}

			if(!movedToHaving)
			{
				where+=refactored+"\n"+Utility_2.alignTo(16, "  AND");
			}
    	}
		where+="\n";
		// WHERE always gets a trailing newline; text shorter than 5 characters therefore holds no
		// condition and is cleared below.
		System.out.println("\nLogicPlanEditor subTreeToSQL Where: "+where);

    	//In caso di albero senza restrizioni none
		if(where.length()<5) where="";

		// Join conditions go into the same WHERE text: its last character is dropped first, then
		// each rewritten condition is added with a newline and an AND aligned to 17.
		LinkedList<LogicNodeJoin> joins=getAllJoins(root);
		Iterator<LogicNodeJoin> h2=joins.iterator();
    	while(h2.hasNext())  //Clacola CONDIZ
    	{
    		LogicNodeJoin thisJoin=h2.next();

			System.out.println("\nLogicPlanEditor subTreeToSQL while(h.hasNext()) thisJoin.Condition per refactorCondition: "+thisJoin.condition);
			String refactored = refactorCondition(thisJoin.condition, thisJoin);

			System.out.println("\nLogicPlanEditor subTreeToSQL while(h.hasNext()) refactored conditiond: "+refactored);
			where=where.substring(0,Math.max(0, where.length()-1));
			where+=refactored+"\n"+Utility_2.alignTo(17, "  AND");
			System.out.println("\nLogicPlanEditor subTreeToSQL while(h.hasNext()) where: "+"\n"+where);
    	}

		//CALCOLA ORDERBY
		LinkedList<LogicNodeOrderBy> orderbys=getAllOrderBys(root);
		// Each sort node in the subtree contributes its parameters in order: an empty entry adds
		// ', ', 'DESC' adds ' DESC, ', and a name is written with a leading space.
		Iterator<LogicNodeOrderBy> hob = orderbys.iterator();
		orderBy ="";
		String orderByQuery=Utility_2.alignTo(16,"ORDER BY ");
		while(hob.hasNext())  //Costruisce  la stringa riferita a tutti gli ORDER BY presenti nell'albero
		{
			LogicNodeOrderBy thisOrderBy = hob.next();
			
			System.out.println("\nLogicPlanEditor subTreeToSQL ORDERBY MIEI ATTRIBUTI RISULTATO ORDER BY: "+thisOrderBy.getAttributesResult());
			
			LinkedList<String> par = thisOrderBy.parameters;
			Iterator<String> hpar=par.iterator();
			while(hpar.hasNext())		//Determina tipo  Parameters all interno LogicNodeOrderBy (compresi FirstClass)
			{
				String thisAttribute = hpar.next();

				System.out.println("\nLogicPlanEditor subTreeToSQL ORDERBY  thisAttribute: "+thisAttribute);
				if(thisAttribute.equals(""))
				{
					orderBy+=", ";
					continue;
				}				

				if(thisAttribute.equals("DESC"))
				{
					orderBy+=" DESC, ";
					continue;
				}  			//Attributo proveniente da tabella o FirstClass

				// A name matching the suffix of one of the node's 'LTV' attributes takes that
				// attribute's view prefix first; it is then written bare when Utility_2.getAlias
				// finds an alias or it is computed, and in full otherwise.
				String prefix=Utility_2.prefix(thisAttribute);
				getAlias(thisAttribute, root);

				//Aggiunge il prefisso del primo attributo LTV con lo stesso suffisso
				if(thisOrderBy.attributes.size()>0)
				{
					Iterator<String> h3=thisOrderBy.attributes.iterator();
					while(h3.hasNext())
					{
						String thisOBAttribute=h3.next();
						if(thisOBAttribute.startsWith("LTV"))
							if(Utility_2.suffix(thisOBAttribute).equals(thisAttribute))
							{
								thisAttribute=Utility_2.prefix(thisOBAttribute)+"."+thisAttribute;
								break;
							}
					}
				}

				System.out.println("\nLogicPlanEditor subTreeToSQL ORDERBY  prefix: "+prefix+" thisAttribute "+thisAttribute);
				if(!Utility_2.getAlias(thisAttribute, root).equals(""))
				{
					orderBy+=" "+Utility_2.suffix(thisAttribute);
					System.out.println("\nLogicPlanEditor subTreeToSQL ORDERBY  orderBy: "+orderBy);
		
				} 
					
				//Determina tipo _Projection
				else if(prefix.startsWith("_Projection") || prefix.startsWith("_AGGREGATE")) 
				{
					orderBy+=" "+Utility_2.suffix(thisAttribute);	

				} 
				else
				{
					orderBy+=" "+thisAttribute;
					System.out.println("\nLogicPlanEditor subTreeToSQL ORDERBY  orderBy+=thisAttribute: "+thisAttribute+" ORDERBY "+orderBy);

				}				

				System.out.println("\nLogicPlanEditor subTreeToSQL ORDERBY  orderBy+=Utility.suffix(thisAttribute): "+Utility_2.suffix(thisAttribute));
				System.out.println("\nLogicPlanEditor subTreeToSQL ORDERBY  orderBy: "+orderBy);
							
			}
		}//fine ORDER BY	
		
		// Unless more than one character was collected, no ORDER BY clause is written.
		if(orderBy.length()>1) orderByQuery+=orderBy.substring(0, orderBy.length())+"\n";
		else{orderByQuery="";}

		System.out.println("\nLogicPlanEditor subTreeToSQL ORDERBY  orderBy2: "+orderBy);			

		LinkedList<LogicTreeNode> nodes = visit(root);
		Iterator<LogicTreeNode> ht = nodes.iterator();
    	// pjDistinct turns true on a distinct node that is not a view. For a grouping node
    	// gbDistinct is computed as 'all its attributes are selected' and then inverted, so it
    	// ends true only when some grouping attribute is missing from the select list; false stops
    	// the scan, and nodes after that one in post-order are not examined. With no grouping node
    	// gbDistinct stays true and the distinct node alone decides.
    	boolean gbDistinct=true;
    	boolean pjDistinct=false;

		//Monitora la distinzione delle proiezioni  e i GroupBy
		//Determina se DISTINCT o no
    	while(ht.hasNext())
    	{
    		LogicTreeNode thisNode=ht.next();
			System.out.println("\nLogicPlanEditor subTreeToSQL Tratto DISTINCT: "+"\nthisNode = "+thisNode);

			System.out.println("\nLogicPlanEditor subTreeToSQL Tratto DISTINCT: "+"\nthisNode.parameters = "+thisNode.parameters);

			//"" si riferisce all asterisco
    		if(thisNode.parameters.isEmpty())thisNode.parameters.add("");

    		// A node with no parameters gets '' added, so getFirst here cannot fail; the node
    		// keeps that entry afterwards.
    		if( (thisNode instanceof LogicNodeDistinct) && !thisNode.parameters.getFirst().startsWith("LTV")) pjDistinct=true;
			 else if(thisNode instanceof LogicNodeGroupBy) 
			{
				Iterator<String> gbIt = thisNode.attributes.iterator();

				gbDistinct=true;

				while(gbIt.hasNext())
				{
					if(!selectAttributes.contains(gbIt.next()))
					{
						gbDistinct=false;
					}
				}
				gbDistinct=!gbDistinct;
				if(gbDistinct==false) break;
			}
    	}

		// DISTINCT is written only when both flags are true.
		distinct=gbDistinct & pjDistinct ;
		System.out.println("\nLogicPlanEditor subTreeToSQL Tratto DISTINC: "+"\ndistinct = "+distinct);

		String dist="";
    	if(distinct)dist="DISTINCT";

    	String query="";

		//Costruzione querey
    	if(!select.equals(""))
    	{
    		// The select list loses its trailing ', '.
    		query+=Utility_2.alignTo(15, "SELECT "+dist)+" "+select.substring(0, select.length()-2)+"\n";
    
			System.out.println("\nLogicPlanEditor subTreeToSQL FINALE SELECT : "+"\n"+query);

			if(!from.equals(""))
				{query+=Utility_2.alignTo(16, "FROM ")+from.substring(0, from.length()-2)+"\n";}
			System.out.println("\nLogicPlanEditor subTreeToSQL FINALE FROM : "+"\n"+query);

			// The last 16 characters of WHERE, the trailing aligned AND, are cut.
			if(!where.equals("")) query+=Utility_2.alignTo(16, "WHERE ")+where.substring(0, where.length()-16)+"\n";
			System.out.println("\nLogicPlanEditor subTreeToSQL FINALE  WHERE: "+"\n"+query);

			// HAVING that ends with the aligned AND, with or without a following newline, loses
			// its last 16 characters; otherwise it is written as it is.
			if( !having.equals("") && ( having.endsWith(Utility_2.alignTo(16, "  AND")) || having.endsWith(Utility_2.alignTo(16, "  AND")+"\n" ))) {query+=Utility_2.alignTo(16, "HAVING ")+having.substring(0,having.length()-16)+"\n";}
			else if(!having.equals("")) {query+=Utility_2.alignTo(16, "HAVING ")+having+"\n";}


			if(!orderByQuery.equals(""))
				{
					query+=orderByQuery+"\n";
				}

			System.out.println("\nLogicPlanEditor subTreeToSQL FINE prima refactorSQL1=================: "+"\n"+query+" lungquery "+query.length());

			if(!orderByQuery.equals("")) { query = query.substring(0, query.length()-4); }
			else { query = query.substring(0, query.length()); }

			System.out.println("\nLogicPlanEditor subTreeToSQL FINE prima refactorSQL2=================: "+"\n"+query+" lungquery "+query.length());

			// refactorSQL then trims the prefixes that are not needed to tell columns apart.
			query = refactorSQL(query,root);
			System.out.println("\nLogicPlanEditor subTreeToSQL FINE query =================: "+"\n"+query);

			return query;
    	}
		return "";

    }

    /**
     * Copies the tree node by node through each node's clone and links children and parents among
     * the copies, so generateViews can cut the copy into views and rewrite it while the plan on
     * the canvas keeps its structure.
     */
    LogicTreeNode cloneTree(LogicTreeNode root)
    {
        LogicTreeNode cloned= (LogicTreeNode) root.clone();

        if(root.getLeft()!=null) 
        {
            cloned.setLeft(cloneTree(root.getLeft()));
            cloned.getLeft().setTreeParent(cloned);
        }
        if(root.getRight()!=null) 
        {
			cloned.setRight(cloneTree(root.getRight()));
            cloned.getRight().setTreeParent(cloned);
        }
        return cloned;
    }

    /**
     * Puts 'prefix.' in front of each attribute of the node in place: for view LTV5, 'EMP.ID'
     * becomes 'LTV5.EMP.ID'. set through the index keeps the iterator valid because the list size
     * does not change.
     */
    void addPrefix(LogicTreeNode node,String prefix)
    {
    	int h=0;
    	Iterator<String> it=node.attributes.listIterator();
    	while(it.hasNext())
    	{
    		String thisAttribute=it.next();
    		thisAttribute=prefix+"."+thisAttribute;
    		node.attributes.set(h, thisAttribute);
    		h++;
    	}
    }
	
	/**
	 * After a subtree becomes view 'prefix', rewrites one ancestor so references to the view's
	 * attributes go through the view: the node's attribute list, its restriction or join
	 * condition, a projection's or grouping node's alias list, and a grouping node's expressions.
	 * Each view attribute is handled separately and must contain a dot, since its first two parts
	 * are read unconditionally.
	 */
	void addPrefixToSameOnly(LogicTreeNode node, String prefix, LinkedList<String> attr){
		
		Iterator<String> i= attr.iterator();
		String thisAttribute;
		int index = -1;
		System.out.println("\n=====LogicPlanEditor addPrefixToSameOnly INIZIO : \nprefix = "+prefix+"\nattr = "+attr);
		System.out.println("\n=====LogicPlanEditor addPrefixToSameOnly INIZIO : \nLogicTreeNode OPERANDO = "+node);
		while(i.hasNext()){
	         thisAttribute = i.next(); 
	         index=node.attributes.indexOf(thisAttribute); 
	         StringTokenizer st= new StringTokenizer(thisAttribute, ".");
	         
	        String oldprefix= st.nextToken();
			String oldname= st.nextToken();
	         
	         // A natural join rewrites only its condition, replacing every occurrence of the
	         // attribute, and leaves its attribute list as it is; the continue skips all later
	         // steps.
	         System.out.println("\nLogicPlanEditor addPrefixToSameOnly WHILE:\nthisAttribute OPERANDO = "+thisAttribute);
	         //sistemare per natural join
	         if(node instanceof LogicNodeJoin && ((LogicNodeJoin)node).natural.contains("Natural")){//attributi di un natural join
	        	 System.out.println("\nLogicPlanEditor addPrefixToSameOnly ((LogicNodeJoin)node).condition "+((LogicNodeJoin)node).condition+" natural "+((LogicNodeJoin)node).natural);
	        	 index= ((LogicNodeJoin)node).condition.indexOf(thisAttribute);
				 System.out.println("\nLogicPlanEditor addPrefixToSameOnly da GENERATEVIEWS JOIN CONDITION : "+((LogicNodeJoin)node).condition+" thisAttribute "+thisAttribute+" index "+index+" prefix "+prefix+" oldname "+oldname);
				
				 if(index!=-1){
					System.out.println("\nLogicPlanEditor addPrefixToSameOnly da GENERATEVIEWS JOIN CONDITION : \n tokens.indexOf  "+tokens.indexOf(((LogicNodeJoin)node).condition.charAt(index+thisAttribute.length()-1))+" tokens.indexOf((( "+tokens.indexOf(((LogicNodeJoin)node).condition.charAt(Math.max(0, index))));
					String replaced;
					// At this point oldname is only the second part of the attribute; an aliased
					// attribute becomes prefix.oldprefix.oldname, any other prefix.attribute.
					if(!(getAlias(thisAttribute,node).equals(""))){
						replaced = myReplaceAll(thisAttribute,prefix+"."+oldprefix+"."+oldname,((LogicNodeJoin)node).condition);
					}else{
						replaced = myReplaceAll(thisAttribute,prefix+"."+thisAttribute,((LogicNodeJoin)node).condition);
					}
					((LogicNodeJoin)node).condition=replaced;
					System.out.println("\nLogicPlanEditor addPrefixToSameOnly da GENERATEVIEWS NEW JOIN CONDITION : \n "+((LogicNodeJoin)node).condition);
					
				 }
				 continue;
	         }else{
	        	 System.out.println("\nLogicPlanEditor addPrefixToSameOnly node.attributes.indexOf(thisAttribute) procede if(index != -1) "+index+" thisAttribute "+thisAttribute+"\nnode.attributes "+node.attributes);		        	 
	         }
	         
	         // oldname gets the remaining parts, so for 'LTV1.EMP.ID' oldprefix is 'LTV1' and
	         // oldname 'EMP.ID'.
	         while( st.hasMoreTokens()){
	        	 oldname=oldname.concat("."+st.nextToken());
	         }
	         
	         //se è cosi basta aggiungere solamente l'alias
	         if (node instanceof LogicNodeProjection || node instanceof LogicNodeDistinct){
	        	 // A projection updates its alias list, replacing the prefix when the attribute
	        	 // already has an alias and adding it otherwise; a distinct node passes this test
	        	 // but neither call applies to it.
	        	 System.out.println("\nLogicPlanEditor addPrefixToSameOnly OPERANDO PROJECT O DISTINCT \n chiama getAlias(thisAttribute, node) "+getAlias(thisAttribute, node));
	        	 //controllo se ha alias cioe se è una riga come ad es. MODELCOD AS MOD. 
	        	 if(!(getAlias(thisAttribute, node).equals(""))){
	        		 if (node instanceof LogicNodeProjection) {
	        			 System.out.println("\nLogicPlanEditor addPrefixToSameOnly OPERANDO PROJECT O DISTINCT \nprima node.replacePrefixInAliasList "+(LogicNodeProjection) node);
	        		 ((LogicNodeProjection) node).replacePrefixInAliasList(prefix, oldname, oldprefix);
	        		 System.out.println("\nLogicPlanEditor addPrefixToSameOnly OPERANDO PROJECT O DISTINCT \ndopo node.replacePrefixInAliasList "+(LogicNodeProjection) node);
	                    }
	        	 }else{//se non ha alias aggiunge il prefisso all'alias.
	        		 if(node instanceof LogicNodeProjection)
	        		 ((LogicNodeProjection)node).addPrefixToAliasList(prefix, oldname, oldprefix);
	        	 }
	         }
	       //se è{SELECT AVG(Amount) AS  FROM orders} allora rimpiazza AVG(Amount) con AVG(ORDERS.Amount)
	         if(node instanceof LogicNodeGroupBy){
 	        	((LogicNodeGroupBy)node).addPrefixToAliasList(prefix,oldname,oldprefix);
 	        	// After the alias list, each expression tagged with this grouping node's id whose
 	        	// argument, between the first '(' and the last character, equals the attribute
 	        	// gets the view prefix inserted: with prefix LTV2, 'AVG(EMP.SAL)' becomes
 	        	// 'AVG(LTV2.EMP.SAL)'.
 	        	LogicNodeGroupBy nodeG = (LogicNodeGroupBy)node;
	        	int id = nodeG.getUniqueId();
		        Iterator<Expression> j = exprEnv.getExpressionList().iterator();
		         while(j.hasNext()) {
	                Expression thisExpression = j.next();
	                if(thisExpression.id == id) {
	                	String expr = thisExpression.getExpression();
	                	int replaceStart = expr.indexOf('(')+1;
	                	String fdaAttr = expr.substring(replaceStart, expr.length()-1);
	                	if(fdaAttr.equals(thisAttribute)){
	                		expr = expr.substring(0, replaceStart)+prefix+"."+expr.substring(replaceStart, expr.length());
	                		thisExpression.modifyExpression(expr);
	                	}
	                }
	             }
	        	
			}
	         
	         // An attribute present in the node's list is replaced in place; an aliased one
	         // becomes prefix.oldname, which leaves out its original first part.
	         if(index != -1){
	        	//attributes dei nodi di AinN
	        	 if(!(getAlias(thisAttribute,node).equals(""))){
	        		 node.attributes.set(index, prefix+"."+oldname);
	        	 }else{
	        		 node.attributes.set(index, prefix+"."+thisAttribute);
	        	 }
		        	 
	        	//conditions dei nodi di AinN
	        	if(node instanceof LogicNodeRestriction){
	        		 // A restriction's condition is rewritten only when the first occurrence is a
	        		 // whole token, ending the text or followed by a delimiter, and starting the
	        		 // text or following one. 'X.A>1' passes for 'X.A'; in 'XX.A>1' the first
	        		 // occurrence starts after an 'X', so the condition is not changed.
	        		 index=((LogicNodeRestriction)node).condition.indexOf(thisAttribute);
	        		 if(index!=-1 && (index+thisAttribute.length()==((LogicNodeRestriction)node).condition.length() || tokens.indexOf(((LogicNodeRestriction)node).condition.charAt(index+thisAttribute.length()))!=-1) && (index==0 || tokens.indexOf(((LogicNodeRestriction)node).condition.charAt(Math.max(0, index-1)))!=-1)){
	        			 String replaced;
	        			if(!(getAlias(thisAttribute,node).equals(""))){
	        				replaced = myReplaceAll(thisAttribute,prefix+"."+oldname,((LogicNodeRestriction)node).condition);
	        			}else{
	        				replaced = myReplaceAll(thisAttribute,prefix+"."+thisAttribute,((LogicNodeRestriction)node).condition);
	        			}
	        				((LogicNodeRestriction)node).condition=replaced;
	        		 }
	        	 }
	        	if(node instanceof LogicNodeJoin && !((LogicNodeJoin)node).natural.contains("Natural")){
	        		 // A non-natural join applies the same whole-token test to its condition
	        		 // before replacing every occurrence.
	        		 index=((LogicNodeJoin)node).condition.indexOf(thisAttribute);
					 System.out.println("\nLogicPlanEditor addPrefixToSameOnly da GENERATEVIEWS JOIN CONDITION : "+((LogicNodeJoin)node).condition+" thisAttribute "+thisAttribute+" index "+index+" prefix "+prefix);
	        		 if(index!=-1 && (index+thisAttribute.length()==((LogicNodeJoin)node).condition.length() || tokens.indexOf(((LogicNodeJoin)node).condition.charAt(index+thisAttribute.length()))!=-1) && (index==0 || tokens.indexOf(((LogicNodeJoin)node).condition.charAt(Math.max(0, index-1)))!=-1)){
	        			 String replaced;
	        			 if(!(getAlias(thisAttribute,node).equals(""))){
	        					replaced = myReplaceAll(thisAttribute,prefix+"."+oldname,((LogicNodeJoin)node).condition);
	        				}else{
	        					replaced = myReplaceAll(thisAttribute,prefix+"."+thisAttribute,((LogicNodeJoin)node).condition);
	        				}
	        				((LogicNodeJoin)node).condition=replaced;
							System.out.println("\nLogicPlanEditor addPrefixToSameOnly da GENERATEVIEWS NEW JOIN CONDITION : "+((LogicNodeJoin)node).condition);
	        		 }
	        	}
	         }
	         if(node instanceof LogicNodeRestriction){
		         index=((LogicNodeRestriction)node).condition.indexOf(thisAttribute);
	        	
	        }
	    }// end while

	}
	
	/**
	 * Set by generateViews when the root itself produced the final query, so showSql skips its own
	 * subTreeToSQL call; showSql clears it again.
	 */
	boolean queryComplete = false;
	boolean PrimaView = true;
	LinkedList<String> IdeDiASdiVIEW = new LinkedList<String>();
    
    /**
     * Cuts the cloned tree into views from the deepest level up. A node that needs its own query
     * block gets SQL through subTreeToSQL and refactorSQL; below the root it becomes 'CREATE VIEW
     * LTVn AS ...;', its only parameter becomes the view name, its ancestors are rewritten to
     * reference the view and its children are detached. When the root itself yields SQL, the views
     * so far plus that query are returned with queryComplete set; otherwise only the views are
     * returned.
     */
    String generateViews(LogicTreeNode root,LogicTreeNode originalRoot){
        System.out.println("\nLogicPlanEditor generateViews INIZIO: ====================");
        boolean dontCut = false;
        String result = "";
        String view = "";
        PrimaView=true;
        boolean subtreeWithProject = false;
        LinkedList<LogicTreeNode> nodes = visit(root);
        LinkedList<LogicTreeNode> leafs = new LinkedList<LogicTreeNode>();
        // getLeafs is called for its side effect of setting the levels that the sort reads.
        getLeafs(root, leafs, 0);
        Collections.sort(nodes, new SortNodesByLevel());
        LogicTreeNode thisNode, parent;
        int index = 0;
        thisNode = nodes.get(index);
        while (index < nodes.size()) {
            thisNode = nodes.get(index);
            System.out.println("\nLogicPlanEditor generateViews while(a < nodes.size()) thisNode: "+thisNode);
                view = "";
                // A projection with a grouping node among its ancestors becomes its own block.
                if (thisNode instanceof LogicNodeProjection && thisNode.parentsContainsGBY()) {
                    view = view+subTreeToSQL(thisNode);
                    System.out.println("\nLogicPlanEditor generateViews RISULTATO di subTreeToSQL di");
                    System.out.println("DOPO PROJECT CON ANCESTOR UN GROUPBY\n" + view);
                } else if (thisNode instanceof LogicNodeIntersection) {
                    // Set operations are written as left SELECT, keyword, right SELECT, each side
                    // one block from subTreeToSQL.
                    view = view+subTreeToSQL(thisNode.getLeft());
                    view =view+ "INTERSECT \n";
                    view = view+subTreeToSQL(thisNode.getRight());
                } else if (thisNode instanceof LogicNodeMinus) {
                    System.out.println("\nLogicPlanEditor generateViews thisNode instanceof LogicNodeMinus PRIMA DI subTreeToSQL left=====: views");
                    view = view+subTreeToSQL(thisNode.getLeft());
                    System.out.println("\nLogicPlanEditor generateViews thisNode instanceof LogicNodeMinus dopo subTreeToSQL1 left=====: views \n" + view);
                    view = view+ "EXCEPT \n";
                    System.out.println("\nLogicPlanEditor generateViews thisNode instanceof LogicNodeMinus dopo EXCEPT=====: views \n" + view);
                    view = view+subTreeToSQL(thisNode.getRight());
                    System.out.println("\nLogicPlanEditor generateViews thisNode instanceof LogicNodeMinus dopo subTreeToSQL2 right=====: views \n" + view);
                } else if (thisNode instanceof LogicNodeUnion) {
                    
                    view = view+subTreeToSQL(thisNode.getLeft());
                    view = view+"UNION \n";
                    view = view+subTreeToSQL(thisNode.getRight());
                } else if (thisNode instanceof LogicNodeDivision){
                    
                    ///// L'OPERANDO ESTERNO /////////
                    String leftQuery = subTreeToSQL(thisNode.getLeft());
                    // Division takes its operands from the text of the two SELECTs with the
                    // keywords removed, split by position: from the left, the text before the
                    // first comma is the outer attribute, the rest of the first line the divisor
                    // attribute and the later lines the FROM text; from the right, the first line
                    // is its attribute and the rest its FROM text. This relies on subTreeToSQL
                    // writing one line per clause.
                    leftQuery=Utility_2.myReplaceAll("SELECT", "", leftQuery);
                    leftQuery=Utility_2.myReplaceAll("DISTINCT", "", leftQuery);
                    leftQuery=Utility_2.myReplaceAll("FROM", "", leftQuery);
                    
                    String attributoNonInterno=leftQuery.substring(0,leftQuery.indexOf(','));
                    attributoNonInterno=attributoNonInterno.trim();
                    String attributoInterno=leftQuery.substring(leftQuery.indexOf(',')+1,leftQuery.indexOf("\n"));
                    attributoInterno=attributoInterno.trim();
                    String operandoEsterno=leftQuery.substring(leftQuery.indexOf("\n")+1,leftQuery.length());
                    operandoEsterno=operandoEsterno.trim();
                    
                    
                    ///// L'OPERANDO INTERNO ///////////
                    String rightQuery = subTreeToSQL(thisNode.getRight());
                    rightQuery=Utility_2.myReplaceAll("SELECT", "", rightQuery);
                    rightQuery=Utility_2.myReplaceAll("DISTINCT", "", rightQuery);
                    rightQuery=Utility_2.myReplaceAll("FROM", "", rightQuery);
                    
                    String attributo=rightQuery.substring(0,rightQuery.indexOf("\n"));
                    
                    attributo=attributo.trim();
                    
                    String operandoInterno=rightQuery.substring(rightQuery.indexOf("\n")+1,rightQuery.length());
                    operandoInterno=operandoInterno.trim();
                    // Correlation names OSn and OIn take new numbers from the canvas sequence and
                    // are dropped when the operand text contains a space, as a correlation or a
                    // table list does. A prefix ending in '.' is added to an operand's first
                    // attribute when its prefix is a correlation of the original plan and the
                    // attribute has no alias.
                    String correlationOuterSoloNonInterno = "OS"+tree.getNextSeqNumber();
                    if(operandoEsterno.contains(" "))
                        correlationOuterSoloNonInterno="";
                    String correlationOuterSoloNonInterno11="";
                    if(Utility_2.findCorrelations(originalRoot).contains(Utility_2.prefix(Utility_2.suffix(thisNode.getLeft().attributes.getFirst())))){
                        correlationOuterSoloNonInterno11=Utility_2.prefix(Utility_2.suffix(thisNode.getLeft().attributes.getFirst()))+".";
                    }
                    String attributeAlias="";
                    attributeAlias = this.getAlias(Utility_2.suffix(thisNode.getLeft().attributes.getFirst()), originalRoot);
                    if(!attributeAlias.equals(""))
                        correlationOuterSoloNonInterno11="";
                    
                    String correlationOuterSoloInterno = "OI"+tree.getNextSeqNumber();
                    if(operandoInterno.contains(" "))
                        correlationOuterSoloInterno="";
                    String correlationOuterSoloInterno11="";
                    if(Utility_2.findCorrelations(originalRoot).contains(Utility_2.prefix(Utility_2.suffix(thisNode.getRight().attributes.getFirst())))){
                        correlationOuterSoloInterno11=Utility_2.prefix(Utility_2.suffix(thisNode.getRight().attributes.getFirst()))+".";
                    }
                    attributeAlias="";
                    attributeAlias = this.getAlias(Utility_2.suffix(thisNode.getRight().attributes.getFirst()), originalRoot);
                    if(!attributeAlias.equals(""))
                        correlationOuterSoloInterno11="";
                    
                    String correlationOuterSoloNonInterno2 = "OS"+tree.getNextSeqNumber();
                    String correlationOuterSoloNonInterno22="";
                    if(Utility_2.findCorrelations(originalRoot).contains(Utility_2.prefix(Utility_2.suffix(thisNode.getLeft().attributes.get(1))))){
                        correlationOuterSoloNonInterno22=Utility_2.prefix(Utility_2.suffix(thisNode.getLeft().attributes.get(1)))+".";
                    }
                    attributeAlias="";
                    attributeAlias = this.getAlias(Utility_2.suffix(thisNode.getLeft().attributes.get(1)), originalRoot);
                    if(!attributeAlias.equals(""))
                        correlationOuterSoloNonInterno22="";
                    
                    // per metterle on
                    boolean divisioneConQuantificatore = false;
                    
                    if(divisioneConQuantificatore)
                    {
                        view=view+Utility_2.alignTo(16, "SELECT")+"DISTINCT"+" "+correlationOuterSoloNonInterno11+attributoNonInterno+"\n";
                        view=view+Utility_2.alignTo(16, "FROM ")+operandoEsterno+" "+correlationOuterSoloNonInterno+"\n";
                        view=view+Utility_2.alignTo(16,"WHERE ")+"NOT EXISTS \n";
                        view=view+Utility_2.alignTo(16,"")+Utility_2.alignTo(16,"(SELECT ")+"* "+"\n";
                        view=view+Utility_2.alignTo(16,"")+Utility_2.alignTo(16,"FROM ")+operandoInterno+" "+correlationOuterSoloInterno+"\n";
                        view=view+Utility_2.alignTo(16,"")+Utility_2.alignTo(16,"WHERE ")+"NOT EXISTS \n";
                        view=view+Utility_2.alignTo(16,"")+Utility_2.alignTo(16,"")+Utility_2.alignTo(16,"(SELECT ")+"* \n";
                        view=view+Utility_2.alignTo(16,"")+Utility_2.alignTo(16,"")+Utility_2.alignTo(16,"FROM ");
                        if(operandoEsterno.contains(" "))
                            view=view+operandoEsterno.substring(0,operandoEsterno.indexOf(" "));
                        else
                            view=view+operandoEsterno;
                        view=view+" "+correlationOuterSoloNonInterno2+"\n";
                        view=view+Utility_2.alignTo(16,"")+Utility_2.alignTo(16,"")+Utility_2.alignTo(16,"WHERE ")+correlationOuterSoloNonInterno2+"."+correlationOuterSoloNonInterno11+Utility_2.suffix(attributoNonInterno)+" = "+correlationOuterSoloNonInterno;
                        if(!correlationOuterSoloNonInterno.equals(""))
                            view=view+".";
                        view=view+correlationOuterSoloNonInterno11+attributoNonInterno+"\n";
                        view=view+Utility_2.alignTo(16,"")+Utility_2.alignTo(16,"")+Utility_2.alignTo(16,"  AND ")+correlationOuterSoloNonInterno2+"."+correlationOuterSoloNonInterno22+Utility_2.suffix(attributoInterno)+" = "+correlationOuterSoloInterno;
                        if(!correlationOuterSoloInterno.equals(""))
                            view=view+".";
                        view=  view+correlationOuterSoloInterno11+attributo+"))\n";
                    }// end if quantificatore
                    
                    else
                    { // se no quantificatore
                        
                        
                        // Division by counting: the outer attribute is grouped over the left rows
                        // whose divisor attribute appears in the right operand, keeping the groups
                        // whose row count equals the number of rows of the right operand. With
                        // right rows {A, B}, a supplier with A and B gives count 2 and is kept,
                        // one with only A gives 1 and is not.
                        view=view+Utility_2.alignTo(16,"SELECT ")+correlationOuterSoloNonInterno11+attributoNonInterno+"\n";
                        view=view+Utility_2.alignTo(16,"FROM ")+operandoEsterno+" "+"\n";
                        view=view+Utility_2.alignTo(16,"WHERE ")+attributoInterno+" IN"+"\n";
                        
                        view=view+"(SELECT "+attributo+"\n";
                        view=view+Utility_2.alignTo(16," ")+Utility_2.alignTo(16,"FROM ")+operandoInterno+")"+"\n";
                        view=view+Utility_2.alignTo(16,"GROUP BY")+attributoNonInterno+"\n";
                        view=view+Utility_2.alignTo(16,"HAVING ")+"COUNT(*) = "+"\n";
                        view=view+Utility_2.alignTo(16,"")+Utility_2.alignTo(16,"(SELECT ")+"COUNT(*) "+"\n";
                        view=view+Utility_2.alignTo(16,"")+Utility_2.alignTo(16,"FROM ")+operandoInterno+")"+"\n";
                        
                    } //end divisine con COUNT
                    
                    
                    
                    
                } else if (thisNode instanceof LogicNodeGroupBy) {
                    System.out.println("\nLogicPlanEditor generateViews INIZIO CASO di un LogicNodeGroupBy =====: views \n" + view);
                    // Unary ancestors above a grouping node are folded into the same block and
                    // removed from the work list; folding stops at the root, a binary node,
                    // another grouping node, or a restriction above a grouping node that has no
                    // grouping attributes.
                    parent = thisNode.getTreeParent();
                    LogicNodeGroupBy gb = (LogicNodeGroupBy)thisNode;
                    while (parent != null && !dontCut && thisNode != root && parent.arity == 1 && !(parent instanceof LogicNodeGroupBy) && (!gb.attributes.isEmpty() || !(parent instanceof LogicNodeRestriction))) {
                        nodes.remove(parent);
                        thisNode = parent;
                        parent = thisNode.getTreeParent();
                    }
                    System.out.println("\nLogicPlanEditor generateViews prima di subTreeToSQL di un LogicNodeGroupBy =====: views \n" + view);
                    // One SELECT covers the folded block, and a GROUP BY clause is appended from
                    // the grouping node's attributes.
                    view=view+subTreeToSQL(thisNode);
                    
                    LinkedList<String> groupByAttributes = new LinkedList<String>(gb.getAttributes());
                    Iterator<String> it = groupByAttributes.iterator();
                    String t = "";
                    view = view+ "\n"+Utility_2.alignTo(16,"GROUP BY ");
                    // An aggregate result that has an alias and is listed in the node is grouped
                    // as aliasprefix.original; other computed columns are left out. A plain
                    // attribute uses aliasprefix.original when aliased and its own name otherwise.
                    while (it.hasNext()) {
                        String thisAttribute = it.next();
                        StringTokenizer st = new StringTokenizer(thisAttribute,".");
                        String prefix = st.nextToken();
                        // caso in cui nel GB ho attr di aggregazione o proiezione innestate
                        if(prefix.startsWith("_Projection") || prefix.startsWith("_AGGREGATE")){
                            if(prefix.startsWith("_AGGREGATE") && !getAlias(thisAttribute, root).equals("") && gb.attributes.indexOf(thisAttribute)!=-1){
                                thisAttribute=findOriginal(thisAttribute, root);
                                thisAttribute=aliasprefix+"."+thisAttribute;
                                t = t + thisAttribute + ", ";
                            }// end group by _AGGREGATION
                        }// end if aggregations on top
                        // caso in cui nel GB NON ho attr di aggregazione o proiezione
                        else{
                            if(!getAlias(thisAttribute, root).equals("")){
                                String thisAlias = findOriginal(thisAttribute, root);
                                st = new StringTokenizer(thisAttribute,".");
                                prefix = st.nextToken();
                                t = t + aliasprefix+"."+thisAlias+ ", ";
                                
                            }// end if è alias
                            else
                                t = t + thisAttribute + ", ";}
                    }// end ciclo sul Groupby
                    
                    // Without any group attribute, the 16 characters appended for the GROUP BY
                    // header are cut off again.
                    if (t.length() > 1)
                        view = view+ t.substring(0, t.length()-2) + "\n";
                    else
                        view = view.substring(0, view.length()-16);
                    // GROUP BY must come before HAVING and ORDER BY, but it was appended at the
                    // end, so the text is rebuilt from the part before the earlier of those
                    // clauses, the GROUP BY line, and the part from that clause up to the appended
                    // GROUP BY.
                    int indexOfHaving = view.indexOf("HAVING");
                    int indexOfOrderBy = view.indexOf("ORDER BY");
                    
                    // if HAVING does not exist, use ORDER BY
                    if (indexOfHaving == -1)
                        indexOfHaving = indexOfOrderBy;
                    // if HAVING and ORDER BY exist
                    else if (indexOfHaving != -1 && indexOfOrderBy != -1)
                        indexOfHaving = Math.min(indexOfHaving, indexOfOrderBy);
                    
                    
                    // When GROUP BY stays at the end, or no group attribute was found, the node's
                    // aliases are reset through resetAliases.
                    if (indexOfHaving != -1 && t.length() > 1){
                        view = view.substring(0, indexOfHaving) + Utility_2.alignTo(16,"GROUP BY ") + t.substring(0, t.length()-2) + "\n" + view.substring(indexOfHaving, view.indexOf("GROUP BY"));
                    }
                    else if(!view.equals(""))
                        gb.resetAliases();
                    System.out.println("\nLogicPlanEditor generateViews per il LogicNodeGroupBy: views \n" + view);
                    
                }// end GROUPBY FINE CASO if (thisNode instanceof LogicNodeGroupBy) {
                
                else if (thisNode instanceof LogicNodeRename) {
                    // At the root no view names the columns, so the rename's own SELECT does.
                    view = view+subTreeToSQL(thisNode == root ? thisNode : thisNode.getLeft() != null ? thisNode.getLeft() : thisNode.getRight());
                }
                else if (thisNode.getTreeParent() != null && (thisNode.getLeft() != null || thisNode.getRight() != null) && thisNode.getTreeParent() instanceof LogicNodeDivision) {
                    // A child of a division that is not a leaf becomes a view, so the division
                    // reads it as one named operand.
                    view=view+subTreeToSQL(thisNode);
                    
                }
                
                
                System.out.println("\nLogicPlanEditor generateViews PRIMA di refactorSQL: views \n" + view);
                // Nodes with no SQL of their own, such as restrictions and joins, create no view
                // and are absorbed by the block above them.
                if (!view.equals("")) {
                    view = refactorSQL(view, thisNode);
                    System.out.println("\nLogicPlanEditor generateViews DOPO  refactorSQL mette CREATE VIEW: result \n" + result);
                    if (thisNode != root) { // se non è la radice
                        // Jrs supplies the view number; the name goes into viewsToDrop so the
                        // execute listener or window close removes it from the catalog.
                        String viewName = "LTV"+Jrs.seqNumber();
                        viewsToDrop.add(viewName);
                        // A rename names the columns of its view with the new names, unless a
                        // grouping took it off the work list: its SELECT already has them.
                        String columns = thisNode instanceof LogicNodeRename && nodes.contains(thisNode) ? " ("+String.join(", ", Utility_2.mapSuffix(thisNode.getAttributes()))+")" : "";
                        result = result+("CREATE VIEW "+viewName+columns+" AS\n"+view+";\n");
                        System.out.println("\nLogicPlanEditor generateViews DOPO  CREATE VIEW \n" + result);
                        // The node now stands for the view: its only parameter is the view name,
                        // which FROM writes and which getAlias and the restriction and join lists
                        // read as a node already turned into a view.
                        thisNode.parameters = new LinkedList<String>();
                        thisNode.parameters.add(viewName);
                        
                        /////// AGGIORNANDO TUTTI I NODI CHE COME ATTRIBUTI HANNO LO STESSO del nodo della vista
                        // metto il prefisso nei nodi sopra questa vista
                        System.out.println("\nLogicPlanEditor generateViews DOPO CREATE VIEW PASSA AL PADRE\n");
                        // Each ancestor up to the root is rewritten to see the view's attributes
                        // under the view name; the node's own attributes get the view prefix only
                        // after this loop, since addPrefixToSameOnly matches the unprefixed names.
                        LogicTreeNode n = thisNode;
                        while (n.getTreeParent() != null) {
                            n = n.getTreeParent();
                            System.out.println("\nLogicPlanEditor GENERATEVIEWS addPrefixToSameOnly viewName : "+viewName+"\n ATTRIBUTI VISTA OPERANDO "+thisNode.getAttributes());
                            addPrefixToSameOnly(n, viewName,thisNode.getAttributes());
                            if (n == root) {
                                break;
                            }
                        }
                        ////// AGGIORNANDO TUTTI I NODI CHE COME ATTRIBUTI HANNO IL PREFISO NOME_TABELLA.ATTRIBUTO NEL NODO CORRENTE
                        addPrefix(thisNode,viewName);
                        ///// MI SGANCIO DAL FIGLIO CORRENTE
                        thisNode.setLeft(null);
                        // Without children the node is a leaf, so later getLeafs and subTreeToSQL
                        // calls stop at the view.
                        thisNode.setRight(null);
                    }//end if non è la radice
                    else { // if view is the root
                        // The root's SQL is the final query; it is appended after the views and
                        // returned at once.
                        queryComplete = true;
                        System.out.println("\nLogicPlanEditor GENERATE VIEWS FINE LA QUERY ============: result \n" + view + "\nqueryComplete " + queryComplete);
                        result = result + view;
                        System.out.println("\nLogicPlanEditor GENERATE VIEWS FINE CON QUERY ============: result \n" + result + "\n thisNode.parameters "+thisNode.parameters+"\nqueryComplete " + queryComplete);
                        PrimaView = true;
                        return result;
                    }// end if è la radice
                }//end if view !=""
                // Folded ancestors were taken out of the work list, so advancing the index never
                // reaches them.
                index++;
        }// end ciclo while principale
        System.out.println("\nLogicPlanEditor GENERATE VIEWS FINE SENZA QUERY ============: result \n" + result + "\n thisNode.parameters "+thisNode.parameters+"\nqueryComplete " + queryComplete);
        PrimaView = true;
        return result;
    }//end generateViews
    
    
    /**
     * Literal, non-regex replacement of every occurrence, including occurrences inside longer
     * words.
     */
    String myReplaceAll(String search,String replaceWith,String toReplace){
        String res=toReplace;
        res=res.replace(search,replaceWith);
        return res;
    }
    /**
     * Replaces only the first match. For example, "cabde" with "ab" replaced by "X" gives "cXde".
     * With no match the input is returned unchanged.
     */
    String myReplaceFirst(String search,String replaceWith,String toReplace){
        String res=toReplace;
        int replacefrom,replaceto;
        replacefrom=res.indexOf(search);
        replaceto=replacefrom+search.length();
        if(replacefrom!=-1){
            res=res.substring(0,replacefrom);
            res=res+replaceWith;
            res=res+toReplace.substring(replaceto,toReplace.length());
        }
        return res;
    }

    /**
     * Removes the _AGGREGATEi prefixes from the attributes of the given query.
     * @param query the query to be parsed
     * @return      the query without the aggregation prefixes, followed by a new line
     */
    String refactorAggregate( String query){

        StringTokenizer st2 = null;

        //Risultato della funzione: query con rimossi gli alias delle aggregazioni

        String refactor = query;

        //indice della prossima occorrenza di _AGGREGATE
        int index = query.indexOf("_AGGREGATE");

        int lastselect = 0;
        int search = query.indexOf("SELECT");

        while (search != -1) {
            lastselect += search + 6;
            search = query.substring(lastselect).indexOf("CREATE VIEW");
        }

        if (query.contains("CREATE VIEW")) {
            search = query.substring(lastselect).indexOf("SELECT");
            lastselect += search + 6;
            search = query.substring(lastselect).indexOf("SELECT");
            lastselect += search + 6;
        }

        // Each pass handles the first remaining '_AGGREGATE' token: the text from its first dot up
        // to the next ')' is the item, and the characters between '_AGGREGATE' (10 characters) and
        // that dot are its number. For '_AGGREGATE2.SUM(X)' the item is 'SUM(X)' and the number
        // '2'.
        while (index != -1) 		{

            //Costruisco l'indice del punto e della fine dell'aggregazione (parentesi tonda)
            int indexPointA = refactor.substring(index).indexOf('.') + 1 + index;
            int indexRaggiungeEGraffaOTonda;
            int indexEstremoAGG;

            indexRaggiungeEGraffaOTonda = refactor.substring(indexPointA).indexOf(')') + indexPointA + 1;
            indexEstremoAGG = indexRaggiungeEGraffaOTonda;

            //Costruisco l'oggetto in esame
            String AGGREGATE;
            AGGREGATE = refactor.substring(indexPointA, indexEstremoAGG);

            //numero dell'aggregazione (la i di _AGGREGATEi)
            String numeroOggettoA = refactor.substring(index + 10, indexPointA - 1);

            //indice della funzione di aggregazione trovata nell'oggetto in esame
            int indexragF = -1;

            //senza parentesi: non è una funzione di aggregazione.

            if (AGGREGATE.indexOf('(') == -1) {

                    // An item without '(' is a plain column: its numbered prefix and dot are
                    // removed everywhere.
                    refactor = myReplaceAll("_AGGREGATE" + numeroOggettoA + ".", "",  refactor);
                    index = refactor.indexOf("_AGGREGATE");

            }
            else 	{

                for (int i = 0; i < Constants.aggregationFunctions.length; i++) {
                    indexragF = AGGREGATE.indexOf(Constants.aggregationFunctions[i]);
                    if (indexragF != -1)
                        break;
                }

                //nessuna funzione di aggregazione nota tra parentesi
                if (indexragF == -1) {

                        // An item with parentheses but no known aggregate name loses only
                        // '_AGGREGATEn', without its dot.
                        refactor = myReplaceAll("_AGGREGATE" + numeroOggettoA , "",  refactor);
                        index = refactor.indexOf("_AGGREGATE");
                }

                else {

                    // For a known aggregate, the numbered prefix and its dot are removed
                    // everywhere; each branch removes the current prefix, so the next pass finds
                    // the next one.
                    int idx1_min = refactor.indexOf(AGGREGATE);
                    int ultimoID = idx1_min + AGGREGATE.length();

                    if (refactor.substring(ultimoID, ultimoID + 4).equals(" AS ")) {
                        st2 = new StringTokenizer(refactor.substring(ultimoID + 4));
                        st2.nextToken();

                            refactor = myReplaceAll("_AGGREGATE" + numeroOggettoA + ".","",refactor);
                    }
                    refactor = myReplaceAll("_AGGREGATE" + numeroOggettoA + ".","",refactor);

                    index = refactor.indexOf("_AGGREGATE");
                }
            }
        }


        refactor += "\n";
        return refactor;
    }


    /**
     * Silently executes the SQL of the node of the original tree that has the
     * same position as the given node of the cloned tree.
     */
    private String execSilent(LogicTreeNode root, LogicTreeNode originalRoot){
        StrInStream in;
        StrOutStream out;

        BDConnect.execMode = "Execute";

        //evento simulato per chiamare showSql
        ActionEvent ee = new ActionEvent(this, 0, "showSQL");

        LogicTreeNode oldSelection = currentSelection;
        LogicTreeNode clonedRoot = root;
        String percorso = "";
        LogicTreeNode originalNode = null;

        while (clonedRoot.getTreeParent() != null) {
                if (clonedRoot == clonedRoot.getTreeParent().getLeft()) {
                    percorso += "L";
                } else
                    percorso += "R";
                clonedRoot = clonedRoot.getTreeParent();
            }

        percorso = Utility_2.reverseIt(percorso);
        originalNode = originalRoot;

        for (int i = 0; i < percorso.length(); i++) {
            if (percorso.charAt(i) == 'L') {
                originalNode = originalNode.getLeft();
            }
            else originalNode = originalNode.getRight();
        }
        currentSelection= originalNode;

        textArea.setText("");
        showSql(ee);
        currentSelection= oldSelection;
        String command = textArea.getText();

        in = new StrInStream(command);
        out = new StrOutStream();
        String output = "";
        PrintStream PSout = null;
        StrOutStream outBis = new StrOutStream();

        try {
            PrintStream outputStream = new PrintStream(outBis);



            output += outBis.getString();
            outputStream.flush();
            outBis.flush();
            outBis.close();
            outputStream.close();


            PSout = new PrintStream(out);
            MyPrintWriter outTris = new MyPrintWriter();
            Main.go(in, PSout, false, "silent",  outTris);
            output += outTris.getString();
            output += out.getString() ;
            textArea.setText("");
            return output;

        } catch (Exception ex) {
            System.out.println(ex.toString());

            return null;

        }
    }

    /**
     * Finds the root of the selected tree, or of the last canvas node when nothing is selected,
     * has showSql write the SQL into the text area, refreshes the execution options and runs that
     * text through the interpreter; the output replaces the SQL in the text area. Interpreter
     * exceptions are only printed to standard output.
     */
    protected void executePlan(ActionEvent e) {
        if (currentSelection == null) {

            for (int i = 0; i < tree.getComponentCount(); i++) {
                if (tree.getComponent(i) instanceof LogicTreeNode) {
                    currentSelection = (LogicTreeNode) tree.getComponent(i);
                }
            }
        }
        // showSql translates currentSelection itself, so with an inner node selected only its
        // subtree runs; an empty canvas returns here before anything runs.
        LogicTreeNode root = currentSelection;
        if (root == null) return;

        while (root.getTreeParent() != null) {
            root = root.getTreeParent();
        }



        StrInStream in;
        StrOutStream out;
        if ("Execute".equals(e.getActionCommand())) {

            //evento simulato per chiamare showSql
            ActionEvent ee = new ActionEvent(this,0,"showSQL");

            // A plan that showSql refuses leaves the text area empty, so nothing runs.
            textArea.setText("");
            showSql(ee);

            // Execution options are refreshed after generation and before the run.
            Jrs.updateExecOptions();
            String command = textArea.getText();

           in = new StrInStream(command);
                out = new StrOutStream();
            String output = "";
            PrintStream PSout = null;
            StrOutStream outBis = new StrOutStream();

            try {
                PrintStream outputStream = new PrintStream(outBis);



                output += outBis.getString();
                outputStream.flush();
                outBis.flush();
                outBis.close();
                outputStream.close();


                PSout = new PrintStream(out);
                MyPrintWriter outTris = new MyPrintWriter();
                // The text is read as commands from a string stream; output written to the
                // MyPrintWriter is shown before output written to the print stream.
                Main.go(in, PSout, false, null, outTris);
                output += outTris.getString();
                output += out.getString() ;
                textArea.setText(output);

            } catch (Exception ex) {
                System.out.println(ex.toString());

            }





        }
    }

    /**
     * 'Hide' puts a label with each node's text at the node's place, hides the nodes of the
     * selected tree and turns arrowheads off; any other command removes the recorded labels, shows
     * the nodes and turns arrowheads on. The button's command and text flip so the next click does
     * the opposite.
     */
    protected void showHideNodes(ActionEvent e) {
        if (currentSelection == null) {

            for (int i = 0; i < tree.getComponentCount(); i++) {
                if (tree.getComponent(i) instanceof LogicTreeNode) {
                    currentSelection = (LogicTreeNode) tree.getComponent(i);
                }
            }
        }

        LogicTreeNode root = currentSelection;
        if (root == null) return;

        while (root.getTreeParent() != null) {
            root = root.getTreeParent();
        }



        if ("Hide".equals(e.getActionCommand())) {



            // Nodes are taken from the root of the selected tree, so nodes of another tree on the
            // canvas stay as they are.
            LinkedList<LogicTreeNode> nodes = visit(root);
            Iterator<LogicTreeNode> i = nodes.iterator();
            tree.setArrowHead(false);
            while (i.hasNext()) {
                LogicTreeNode thisNode = i.next();
                thisNode.setVisible(false);
                JLabel thisLabel = new JLabel(thisNode.getText());
                tree.add(thisLabel);
                thisLabel.setHorizontalAlignment(SwingConstants.CENTER);
                thisLabel.setLocation(thisNode.getLocation());
                tree.setComponentZOrder(thisLabel, 0);
                thisLabel.setVisible(true);
                thisLabel.setPreferredSize(new Dimension(130, 25));
                thisLabel.setFont(jrsTreeFont.deriveFont(Font.PLAIN, 11f));
                // The HTML view gives the text's preferred width, and the label gets that plus 20
                // with at least 130: a 160-pixel text gets 180, a 90-pixel text gets 130. The
                // height matches the node.
                float span = BasicHTML.createHTMLView(thisLabel, thisLabel.getText()).
                        getPreferredSpan(View.X_AXIS);
                thisLabel.setSize(Math.max(130, (int) span + 20), thisNode.getHeight());
                showHideNodesButton.setActionCommand("Show");
                showHideNodesButton.setText("Show Nodes");
                labels.add(thisLabel);
            }
            tree.validate();
            tree.repaint();

        } else {

            // The labels recorded in the list are removed, and a new list replaces it.
            Iterator<JLabel> j = labels.iterator();
            tree.setArrowHead(true);
            while (j.hasNext()) {
                tree.remove(j.next());
            }
            labels = new LinkedList<JLabel>();
            showHideNodesButton.setActionCommand("Hide");
            showHideNodesButton.setText("Hide Nodes");

            LinkedList<LogicTreeNode> nodes = visit(root);
            Iterator<LogicTreeNode> i = nodes.iterator();

            while (i.hasNext()) {
                LogicTreeNode thisNode = i.next();
                thisNode.setVisible(true);
            }
            tree.validate();
            tree.repaint();
        }
    }

//toglie il primo prefisso dai token che iniziano con _AGGREGATE, _Projection o LTV.
	private String cutViewPrefixes(String query) {

        // LTV1._Projection1.C1 AS C1 , LTV2._Projection1.C2 AS C2 , LTV3._Projection1.C3

        StringTokenizer st = new StringTokenizer(query, "+-*/^()><=, \n", true);

        String noPrefix= "";

        while (st.hasMoreTokens()) {

            String thisToken = st.nextToken();

            if(thisToken.startsWith("_AGGREGATE")||thisToken.startsWith("_Projection")||thisToken.startsWith("LTV"))
            {

                thisToken = Utility_2.suffix(thisToken);

            }


            noPrefix += thisToken;
        }

        return noPrefix;
    }

    /**
     * Walks the text with delimiters kept. A token starting with '_AGGREGATE' or '_Projection' is
     * reduced with Utility_2.suffix; a token starting with 'LTV' that has a dot keeps its view
     * name and has the rest reduced with Utility_2.suffix until no dot is left. A bare 'LTVn' and
     * all other tokens pass through unchanged.
     */
    private String cutTablePrefixInViewPrefixes(String query) {

        StringTokenizer st = new StringTokenizer(query, "+-*/^()><=, \n", true);
        String AviewPrefix="";
        String noPrefix= "";
        String viewName="";

        System.out.println("\ncutTablePrefixInViewPrefixes INIZIO query========== : \n"+query);

        while (st.hasMoreTokens()) {

            String thisToken = st.nextToken();

            if(thisToken.startsWith("_AGGREGATE")||thisToken.startsWith("_Projection"))
            {
                thisToken = Utility_2.suffix(thisToken);
            }

            // The view check runs after the computed-column check, so a token reduced there is
            // tested again here.
            if(thisToken.startsWith("LTV"))
            {

                AviewPrefix=thisToken;
                int idxDot=AviewPrefix.indexOf(".");
                if(idxDot==-1)
                {
                    noPrefix+= thisToken;
                }
                else
                {
                    // The table prefixes between the view name and the column are dropped, then
                    // the column is named through the view.
                    viewName=AviewPrefix.substring(0, idxDot);

                    AviewPrefix=AviewPrefix.substring(idxDot+1, AviewPrefix.length());
                    thisToken=AviewPrefix;

                    System.out.println("\ncutTablePrefixInViewPrefixes AviewPrefix : "+AviewPrefix);
                    while(AviewPrefix.contains("."))		{
                        AviewPrefix=Utility_2.suffix(AviewPrefix);
                        thisToken=AviewPrefix;
                    }

                    System.out.println("\ncutTablePrefixInViewPrefixes thisToken e' una vista: "+thisToken+"\nAviewPrefix token senza vista = "+AviewPrefix+"\nviewName = "+viewName);
                    noPrefix+= viewName+"."+thisToken;
                }

            }
            else
            {
                noPrefix+= thisToken;
            }

        }

        System.out.println("\nLogicPlanEditor cutTablePrefixInViewPrefixes Nuova query: \n"+noPrefix);
        return noPrefix;
    }


    /**
     * Appends a comma-separated select list to textSELECT, giving each view-qualified item without
     * AS an 'AS column' so the output column keeps a bare name. Items are taken one at a time by
     * splitting at the first comma, and intermediate parts of 'LTVn.x.y' are dropped first. A list
     * without 'LTV' is appended after a space unchanged.
     */
    private String AddAStoViewPrefixInAttrSelect(String AttrSelect, String textSELECT) {

        System.out.println("\nLogicPlanEditor AddAStoViewPrefixInAttrSelect INIZIO ========== : \n");

        String NewtextSELECT=textSELECT;

        String inizio, fine="";
        inizio=AttrSelect;

        //se non ci sono view non faccio nulla
        if(AttrSelect.contains("LTV"))
        {

            // A list without a comma is one item, and fine stays empty, so the loop below runs
            // once.
            if(AttrSelect.contains(","))
            {
	            String[] inizioFine = AttrSelect.split(",", 2);
	            inizio=inizioFine[0];
	            fine =inizioFine[1];
            }

            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInAttrSelect INIZIO LTV========== : \n"+inizio);
            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInAttrSelect FINE ========== : \n"+fine);

            String AviewPrefix="";
            String attr="";
            String viewName="";
            boolean continua=true;
            int idxDot=-1;

            while(continua)
            {
            	boolean inizioPiuComma=false;
            	
            	if(inizio.contains("LTV"))	//controllo VISTA
            	{

    				//tolgo i prefissi intermedi, cioe' controllo LTV.LTV.Att
                	
                	System.out.println("\nLogicPlanEditor AddAStoViewPrefixInAttrSelect VISTA  controllo LTV.LTV.Att========== : \n"+inizio);
                
                                    	// The view name is kept and the parts between it and the
                                    	// column are dropped one at a time.
                                    	viewName=Utility_2.prefix(inizio);
                                    	String afterViewName= Utility_2.suffix(inizio);
                                    	String newAfterViewName="";
                            	 	
                               	 		while(afterViewName.contains("."))
                               	 		{
                               	 			newAfterViewName= Utility_2.suffix(afterViewName);
                               	 			inizio=viewName+"."+newAfterViewName;
                               	 			afterViewName=newAfterViewName;
                               	 		}
                   			   attr= Utility_2.suffix(inizio);

                        	    System.out.println("\nLogicPlanEditor AddAStoViewPrefixInAttrSelect VISTA  controllo AS========== : \n"+inizio+" attr "+attr);
                        
                           	 	// No AS is added when the item already has one or when the column
                           	 	// name already appears as ' name,' or after 'AS ' in the rest of
                           	 	// the list or in the text built so far, so output names are not
                           	 	// duplicated.
                           	 	if (!(inizio.contains(" AS "))&&					// caso AS
		                        	!(fine.contains(" "+attr+","))&& 				// caso ATTR AS ATTR2
		                        	!(fine.contains("AS "+attr))&&					// caso ATTR AS ATTR2, cioe vero dopo l'AS
		                        	!(NewtextSELECT.contains(" "+attr+","))&&
		                        	!(NewtextSELECT.contains("AS "+attr))) 
	                        {                   		
	                        	
	                        	//inserisci campo As
	                        	System.out.println("\nLogicPlanEditor AddAStoViewPrefixInAttrSelect VISTA  si mette AS========== : \n"+inizio);

			                    if(fine.length()==0)
			                    {
			                    	NewtextSELECT=NewtextSELECT+inizio+" AS "+attr;
			                    }
			                    else
			                    {
			                    	NewtextSELECT=NewtextSELECT+inizio+" AS "+attr+",";
			                    	inizioPiuComma=true;	//serve a non rimettere la virgola piu avanti 
			                     }


	                        	
	                        }
                        else
                        {
                        	NewtextSELECT=NewtextSELECT+inizio;		//se gia' contiene c'era gia la riscrittura
                        }

	            	System.out.println("\nLogicPlanEditor cutViewPrefixInAttrSelect NewtextSELECT  una riscrittura ========== : \n"+NewtextSELECT);
            	                   	
            	}	// fine controlli vista
                             	 
                // normale
                if(!inizio.contains("LTV"))
                {
                	// An item of a view was already written by the view branch above.
                	NewtextSELECT=NewtextSELECT+inizio;
                }
                
            	// The loop ends after the item that had no comma after it; otherwise a comma is
            	// added unless the AS branch already wrote one.
            	if(fine.length()==0)	//non ci sono altri campi
            	{
            		continua=false;
            	}
            	else
            	{
                   	if(!(inizioPiuComma))
                   	{
                   		NewtextSELECT=NewtextSELECT+",";
                   	}
                   	
                   	if(fine.contains(","))
                	{
	               	 	String[] inizioFine = fine.split(",", 2);
	               	 	inizio=inizioFine[0];
	               	 	fine =inizioFine[1];
	                       System.out.println("\nLogicPlanEditor AddAStoViewPrefixInAttrSelect INIZIO NEW ========== : \n"+inizio);
	                       System.out.println("\nLogicPlanEditor AddAStoViewPrefixInAttrSelect FINE NEW ========== : \n"+fine);
	                       System.out.println("\nLogicPlanEditor AddAStoViewPrefixInAttrSelect NewtextSELECT  riscritta ========== : \n"+NewtextSELECT);
	               	 	
                	} 
                	else
                	{
                		inizio=fine;
	               	 	fine ="";
		                System.out.println("\nLogicPlanEditor AddAStoViewPrefixInAttrSelect INIZIO NEW ========== : \n"+inizio);
		                System.out.println("\nLogicPlanEditor AddAStoViewPrefixInAttrSelect FINE NEW ========== : \n"+fine);
		                System.out.println("\nLogicPlanEditor AddAStoViewPrefixInAttrSelect NewtextSELECT  riscritta ========== : \n"+NewtextSELECT);
                	}
                	
                }
            }

            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInAttrSelect  FINE  NewtextSELECT ========== : \n"+NewtextSELECT);

            return NewtextSELECT;
            
        }
        
        System.out.println("\nLogicPlanEditor AddAStoViewPrefixInAttrSelect  FINE  senza LTV ========== : \n"+NewtextSELECT+" "+AttrSelect);
        
        return NewtextSELECT+" "+AttrSelect;
    }
    
    
//************************************************************************************************
//******************************     AddAStoViewPrefixInQuerySelect   *********************
//************************************************************************************************
// query con più select: cerca la prima SELECT in cui manca un  "AS" per una vista
    private String AddAStoViewPrefixInQuerySelect(String viewsAndquery){
        // Applies AddAStoViewPrefixInAttrSelect to the main query after the views, found at the
        // first ';\nSELECT', and to the first SELECT after that query's FROM, such as the second
        // half of a UNION. Text without 'LTV' is returned unchanged.
        String  inizioViews = "";
        String  restSelectquery= "";
        String  restQuery= "";
        String  NewtextSELECT= "";

        if (viewsAndquery.contains("LTV")) {               // se ci sono viste
            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO viewsAndquery ========== : \n"+viewsAndquery);
            // Everything up to and including the ';' that ends the last view stays as it is; the
            // main query starts two characters later, after the newline.
            int idxSELECTquery = viewsAndquery.indexOf(";\nSELECT"); //indice del separatore viste / query
            inizioViews = viewsAndquery.substring(0,idxSELECTquery+1); // viste
            restSelectquery = viewsAndquery.substring(idxSELECTquery+2,viewsAndquery.length()); // query finale
            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO restSelectquery ========== : \n"+restSelectquery);

            // cerca la SELECT dopo idxSELECTquery
            int idxFROM = restSelectquery.indexOf("FROM"); 
            System.out.println("\ncutViewPrefixInQuerySelect INIZIO idxFROM ========== : \n"+idxFROM);
            // The first 16 characters of the SELECT line are the aligned keyword; the rest up to
            // FROM is the select list, with its newlines removed.
            String textSELECT = restSelectquery.substring(0,idxFROM);
            String tokenSELECT = textSELECT.substring(0,16);
            String SELECTList = textSELECT.substring(16,textSELECT.length());
            SELECTList =   SELECTList.replace("\n",""); // CANCELLA EVENTUALI \n RIMASTI  !!!!!!
            restQuery = restSelectquery.substring(idxFROM,restSelectquery.length());
            restQuery =  "\n"+restQuery;
            
            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO textSELECT ========== : \n"+textSELECT);
            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO tokenSELECT ========== : \n"+tokenSELECT);
            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO SELECTList ========== : \n"+SELECTList);
            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO restQuery da idxFROM ========== : \n"+restQuery);

            // The rebuilt main query starts on a new line with the same aligned keyword.
            NewtextSELECT = "\n"+tokenSELECT;
            NewtextSELECT = AddAStoViewPrefixInAttrSelect(SELECTList,NewtextSELECT);
            viewsAndquery = inizioViews + NewtextSELECT;

            // viene trovare altra SELECT ??
            if(!restQuery.contains("SELECT")) {
                // A query with one SELECT after the views ends here.
                viewsAndquery = viewsAndquery + restQuery; // CONTROLLARE !!
                return viewsAndquery;
            }
                // The text before the second SELECT, a set operator for example, is kept and given
                // to AddAStoViewPrefixInAttrSelect as the start of the text it appends to.
                int idxSELECTrestQuery = restQuery.indexOf("SELECT");
                String  iniziorestQuery= restQuery.substring(0,idxSELECTrestQuery);
                String  restrestQuery = restQuery.substring(idxSELECTrestQuery,restQuery.length());
                
                int idxFROMrestQuery = restrestQuery.indexOf("FROM");
                String textSELECTrestQuery = restrestQuery.substring(0,idxFROMrestQuery);
                        System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO textSELECTrestQuery ========== : \n"+textSELECTrestQuery +
                                "\n idxFROMrestQuery"+idxFROMrestQuery);

                String tokenSELECTrestrestQuery = textSELECTrestQuery.substring(0,16);
                        System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO tokenSELECTrestrestQuery ========== : \n"+tokenSELECTrestrestQuery);

                String SELECTListrestQuery = textSELECTrestQuery.substring(16,textSELECTrestQuery.length());
                SELECTListrestQuery =   SELECTListrestQuery.replace("\n",""); // CANCELLA EVENTUALI \n RIMASTI  !!!
                String newrestQuery=restrestQuery.substring(idxFROMrestQuery,restrestQuery.length());
                newrestQuery =  "\n"+newrestQuery;

                // add AS con questa select
                iniziorestQuery = AddAStoViewPrefixInAttrSelect(SELECTListrestQuery,iniziorestQuery+tokenSELECTrestrestQuery);

                      viewsAndquery = inizioViews + NewtextSELECT+iniziorestQuery+newrestQuery;

                return viewsAndquery;
        }
        System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect DEF SENZA VISTE========== : \n"+viewsAndquery);
        return viewsAndquery;
    }

    
    private String AddAStoViewPrefixInQuerySelectOLD(String viewsAndquery){
        String  inizioViews = "";
        String  restSelectquery= "";
        String  restQuery= "";
        String  NewtextSELECT= "";

        if (viewsAndquery.contains("LTV")) {               // se ci sono viste
            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO viewsAndquery ========== : \n"+viewsAndquery);
            int idxSELECTquery = viewsAndquery.indexOf(";\nSELECT"); //indice del separatore viste / query
            inizioViews = viewsAndquery.substring(0,idxSELECTquery+1); // viste
            restSelectquery = viewsAndquery.substring(idxSELECTquery+2,viewsAndquery.length()); // query finale
            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO restSelectquery ========== : \n"+restSelectquery);

            // cerca la SELECT dopo idxSELECTquery
            int idxFROM = restSelectquery.indexOf("FROM"); 
            String textSELECT = restSelectquery.substring(0,idxFROM);
            String tokenSELECT = textSELECT.substring(0,16);
            String SELECTList = textSELECT.substring(16,textSELECT.length());
            SELECTList =   SELECTList.replace("\n",""); // CANCELLA EVENTUALI \n RIMASTI  !!!!!!
            restQuery = restSelectquery.substring(idxFROM,restSelectquery.length());
            restQuery =  "\n"+restQuery;
            
            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO textSELECT ========== : \n"+textSELECT);
            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO tokenSELECT ========== : \n"+tokenSELECT);
            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO SELECTList ========== : \n"+SELECTList);
            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO restQuery da idxFROM ========== : \n"+restQuery);

            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect PROVA AddAStoViewPrefixInAttrSelect(SELECTList,NewtextSELECT)========= : \n"+
                                AddAStoViewPrefixInAttrSelect(SELECTList,"\n"+tokenSELECT));
             if (SELECTList.contains("LTV")) {                // se c'e' una view

                String  inizio = "";
                String  fine = "";
                String[] inizioFine =                        // altrimenti divide in due stringhe: inizio e resto resto
                    SELECTList.split(",",2);

                inizio = inizioFine[0];
                fine = inizioFine[1];
                System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO LTV========== : \n"+inizio);
                System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect FINE ========== : \n"+fine);

                String AviewPrefix = "";
                NewtextSELECT = "\n"+tokenSELECT;
                String  attr= "";
                String viewName = "";
                boolean continua=true;
                int idxDot=-1;
                while(continua){
                    boolean inizioPiuComma = false;
                    if(inizio.contains("LTV")){
                      System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect VISTA  controllo LTV.LTV.Att========== : \n"+ inizio);
                      viewName=Utility_2.prefix(inizio);
                      String afterViewName=Utility_2.suffix(inizio); // elimina  LTV xxx
                      String newAfterViewName="";
                      while (afterViewName.contains(".")){    // elimina le altre View
                           newAfterViewName=Utility_2.suffix(afterViewName);
                           afterViewName=newAfterViewName;
                           inizio=viewName+"."+newAfterViewName;
                      }
                      attr=Utility_2.suffix(inizio);
                      System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect VISTA  controllo AS========== : \n"+inizio+" attr "+attr);
                      if(!inizio.contains(" AS ") && !fine.contains(" "+attr+",") && 
                         !fine.contains("AS "+attr) && !NewtextSELECT.contains(" "+attr+",") && 
                         !NewtextSELECT.contains("AS "+attr)){   
                         System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect VISTA  si mette AS========== : \n"+inizio);
                         // On the last item no comma follows; otherwise the comma is written here
                         // and inizioPiuComma stops the check below from adding a second one.
                         if(fine.length()==0){
                             NewtextSELECT+=inizio+" AS "+attr;
                            }
                         else { 
                            NewtextSELECT+=inizio+" AS "+attr+",";
                            inizioPiuComma=true;
                         }
                      }
                      else{
                         NewtextSELECT += inizio; 
                      }

                      System.out.println("\nLogicPlanEditor cutViewPrefixInQuerySelect NewtextSELECT  una riscrittura ========== : \n"+NewtextSELECT);

                     }
                    if (NewtextSELECT.contains(inizio)==false) 
                        NewtextSELECT +=inizio;
                    if(fine.length()==0){
                      continua=false;
                      continue;
                    }
                    if(!inizioPiuComma) 
                        NewtextSELECT+=",";

                    if(fine.contains(",")) {
                        inizioFine = 
                                  fine.split(",",2);
                        inizio = inizioFine[0];
                        fine = inizioFine[1];
                        System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO NEW ========== : \n"+inizio);
                        System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect FINE NEW ========== : \n"+fine);
                        System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect NewtextSELECT  riscritta ========== : \n"+NewtextSELECT);
                    }
                    else {
                        inizio = fine;
                        fine = "";
                        System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO NEW ========== : \n"+inizio);
                        System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect FINE NEW ========== : \n"+fine);
                        System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect NewtextSELECT  riscritta ========== : \n"+NewtextSELECT);
                    }
                   }

                viewsAndquery = inizioViews + NewtextSELECT+restQuery;
                System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect  FINE  NewtextSELECT ========== : \n"+NewtextSELECT);
                System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect  FINE  restQuery  ========== : \n"+restQuery);
                System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO e FINE query + vista ========== : \n"+viewsAndquery);
                return viewsAndquery;
            }
            System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect query  PRIMA SELECT senza LTVxx.Att  ========== : \n"+viewsAndquery);

            if (restQuery.contains("SELECT")) {
                System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect PROVA su  restQuery.contains(SELECT) ========== : \n"+restQuery);
                
                int idxSELECTrestQuery = restQuery.indexOf("SELECT");
                String  iniziorestQuery= restQuery.substring(0,idxSELECTrestQuery);
                String  restrestQuery = restQuery.substring(idxSELECTrestQuery,restQuery.length());
                        System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect INIZIO restrestQuery ========== : \n"+restrestQuery+"\nidxSELECTrestQuery "+idxSELECTrestQuery);
                
                int idxFROMrestQuery = restrestQuery.indexOf("FROM");
                String textSELECTrestQuery = restrestQuery.substring(0,idxFROMrestQuery);
                        System.out.println("\nAddAStoViewPrefixInQuerySelect INIZIO textSELECTrestQuery ========== : \n"+textSELECTrestQuery +
                                "\n idxFROMrestQuery"+idxFROMrestQuery);

                String tokenSELECTrestrestQuery = textSELECTrestQuery.substring(0,16);
                        System.out.println("\nAddAStoViewPrefixInQuerySelect INIZIO tokenSELECTrestrestQuery ========== : \n"+tokenSELECTrestrestQuery);

                String SELECTListrestQuery = textSELECTrestQuery.substring(16,textSELECTrestQuery.length());
                        System.out.println("\nAddAStoViewPrefixInQuerySelect INIZIO SELECTListrestQuery ========== : \n"+SELECTListrestQuery);
                SELECTListrestQuery =   SELECTListrestQuery.replace("\n",""); // CANCELLA EVENTUALI \n RIMASTI  !!!!!!
                String newrestQuery=restrestQuery.substring(idxFROMrestQuery,restrestQuery.length());
                 System.out.println("\nAddAStoViewPrefixInQuerySelect INIZIO newrestQuery ========== : \n"+newrestQuery);
                 newrestQuery =  "\n"+newrestQuery;


                System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect PARAMETRI AddAStoViewPrefixInAttrSelect: SELECTListrestQuery ========== : \n"+SELECTListrestQuery+
                         "\niniziorestQuery \n" +iniziorestQuery +"\nnewrestQuery \n" +newrestQuery );

                // add AS con questa select
                iniziorestQuery=AddAStoViewPrefixInAttrSelect(SELECTListrestQuery,iniziorestQuery+tokenSELECTrestrestQuery);

                System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect RISULTATO dopo AddAStoViewPrefixInAttrSelect: iniziorestQuery ========== : \n"
                        + iniziorestQuery+"\n restrestQuery \n"+ newrestQuery);

                      NewtextSELECT = "\n"+tokenSELECT+SELECTList;
                      viewsAndquery = inizioViews +  NewtextSELECT+iniziorestQuery+newrestQuery;
                      System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect FINALE MODIFICATO  ========== : \n"+viewsAndquery);

                return viewsAndquery;
            }
            return viewsAndquery;
        }
        System.out.println("\nLogicPlanEditor AddAStoViewPrefixInQuerySelect DEF SENZA VISTE========== : \n"+viewsAndquery);
        return viewsAndquery;
    }

	/**
	 * Generates SQL for the selected node's subtree, or for the whole tree of the last canvas node
	 * when nothing is selected, and shows it in the text area as one statement with the views in a
	 * WITH clause.
	 */
	protected void showSql(ActionEvent e) {
		try {
			if ("showSQL".equals(e.getActionCommand())) {

				// backup degli attributi correnti della restrizione
				Iterator<Expression> backup = exprEnv.getExpressionList().iterator();
				// Expressions are cloned before generation, which can rewrite them, for example
				// when addPrefixToSameOnly changes a grouping node's expression; they are put back
				// at the end.
				LinkedList<Expression> backupExpressions = new LinkedList<Expression>();
				while (backup.hasNext())
					backupExpressions.add((Expression) backup.next().clone());

				// find root to print
				LogicTreeNode root;
				// With a selection, that node is the root even when it has a parent, so only its
				// subtree is translated.
				if (currentSelection == null) {
					for (int i = 0; i < tree.getComponentCount(); i++)
						if (tree.getComponent(i) instanceof LogicTreeNode)
							currentSelection = (LogicTreeNode) tree.getComponent(i);
					root = currentSelection;
					if (root == null)
						return;
					while (root.getTreeParent() != null)
						root = root.getTreeParent();
				}
				else
					root = currentSelection;

				// Each node is checked in post-order before anything is changed; the first node
				// lacking a required input shows an error and generation stops.
				LinkedList<LogicTreeNode> nodes = visit(root);
				while (!nodes.isEmpty()) {
					LogicTreeNode currentNode = nodes.getFirst();
					if (currentNode instanceof LogicNodeOrderBy && ((LogicNodeOrderBy) currentNode).parameters.isEmpty()) {
						String ORDERRBY = "<html><font face=\"Times New Roman\"><font size=+1>\u03C4 </font></font>";
						JOptionPane.showMessageDialog(this, "<html>The node " + ORDERRBY + " requires the sorting attributes.",
								"Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
					// A grouping node needs grouping attributes or aggregates, and any node needs
					// a non-empty result list.
					if (currentNode instanceof LogicNodeGroupBy && currentNode.getAttributesResult().isEmpty()) {
						JOptionPane.showMessageDialog(this, "<html>The node " + currentNode.typeToString() + " requires "
								+ " grouping attributes or aggregation functions.", "Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
					if (currentNode instanceof LogicNodeJoin)
						if (((LogicNodeJoin) currentNode).condition.equals("")) {
							String JOIN = "<html><font face=\"Symbol\"><font size=+1> " + "\u22C8 </font></font>";
							JOptionPane.showMessageDialog(this, "<html>The node " + JOIN + " requires the join condition.",
									"Error", JOptionPane.ERROR_MESSAGE);
							return;
						}
					if (currentNode instanceof LogicNodeRestriction)
						if (((LogicNodeRestriction) currentNode).condition.equals("")) {
							String SELECTION = "<html><font face=\"Symbol\"><font size=+1>" + "\u03C3 </font></font>";
							JOptionPane.showMessageDialog(this, "<html>The node " + SELECTION + " requires a selection condition.",
									"Error", JOptionPane.ERROR_MESSAGE);
							return;
						}
					if (currentNode.getAttributesResult().isEmpty()) {
						JOptionPane.showMessageDialog(this, "<html>The node " + currentNode.typeToString() + "</sub>" + " requires a list of attributes.",
								"Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
					nodes.remove(currentNode);
				}
				// Generation works on a copy, since generateViews detaches children and rewrites
				// attributes and conditions.
				LogicTreeNode cloned = cloneTree(root);

				System.out.println("\nLogicPlanEditor showSql START================================: generateViews \n");
				// The original root is passed along for lookups that need the uncut plan, such as
				// the correlations and aliases used for division.
				String views = generateViews(cloned, root);
				System.out.println("\nLogicPlanEditor showSql DOPO generateViews================================:\nviews = \n"
						+ views);
				String query = "";
				System.out.println("\nLogicPlanEditor showSql PRIMA subTreeToSQL " + "\nqueryComplete = " + queryComplete);

				// When generateViews already returned the root's query, it is not built again; the
				// flag is then cleared for the next call.
				if (!queryComplete)
					query = subTreeToSQL(cloned);
				queryComplete = false;

				// Double dots left by empty prefixes are collapsed: 'LTV1..ID' becomes 'LTV1.ID'.
				query = Utility_2.myReplaceAll("..", ".", query);
				query = refactorSQL(query, cloned);
				System.out.println("\nLogicPlanEditor showSql DOPO refactorSQL: \nquery = " + query);
				// Pass 2 runs on the joined views and query and returns the whole text.
				String finalquery = refactorSQLPass2(views, query, root);
				System.out.println("\nLogicPlanEditor showSql DOPO refactorSQLPass2: \nfinalquery = \n" + finalquery);
				
				
				// refactorAggregate strips the '_AGGREGATEn.' prefixes from the whole text and
				// appends a newline.
				finalquery = refactorAggregate(finalquery);
				System.out.println("\nLogicPlanEditor showSql DOPO refactorAggregate: \n" + finalquery);

				// Keeps the last non-empty ';'-separated segment, the main query after the views.
				// The text is then rebuilt below as everything up to the last ';' plus that
				// segment refactored and a closing ';'.
				StringTokenizer q = new StringTokenizer(finalquery, ";");
				while (q.hasMoreTokens())
					query = q.nextToken();
	
				// refactorSQL runs again on the main query alone, after the aggregate prefixes are
				// gone.
				query = refactorSQL(query, cloned);
				finalquery = finalquery.substring(0, finalquery.lastIndexOf(";") + 1) + query + ";";

				System.out.println("\nLogicPlanEditor showSql DOPO refactorAggregate bis \nfinalquery = \n" + finalquery);

				// PULIZIA finalquery
				finalquery = Utility_2.myReplaceAll("\n\n", "\n", finalquery);
				finalquery = Utility_2.myReplaceAll("\n\n", "\n", finalquery);
				finalquery = Utility_2.myReplaceAll("\n \n", "\n", finalquery);
				finalquery = Utility_2.myReplaceAll("..", ".", finalquery);

				// elimina i pezzi di prefisso del nome della table prima della colonna nei
				// prefissi delle view
				finalquery = cutTablePrefixInViewPrefixes(finalquery);

				// Bare names are given back to view columns in the main SELECT and the first
				// following SELECT.
				finalquery= AddAStoViewPrefixInQuerySelect(finalquery); 
				textArea.setText(finalquery);

				System.out.println("\nLogicPlanEditor showSql FINE finalquery: \n" + finalquery);

				String command = textArea.getText();
				// The view script becomes one WITH statement: the first 'CREATE VIEW' becomes
				// 'WITH ', later ones ', ', each view's SELECT is opened with '(' after its AS,
				// and the ';' before the next CREATE or the main SELECT becomes ')'. 'CREATE VIEW
				// LTV1 AS\nSELECT ...;\nSELECT ...;' becomes 'WITH LTV1 AS\n(\nSELECT ...)\nSELECT
				// ...;'.
				command = myReplaceFirst("CREATE VIEW", "WITH ", command);
				command = myReplaceAll(";\nCREATE", ")\nCREATE", command);
				command = myReplaceAll("CREATE VIEW ", ", ", command);
				command = myReplaceAll("AS\nSELECT", "AS\n(\nSELECT", command);
				command = myReplaceAll(";\nSELECT", ")\nSELECT", command);
				System.out.println("\nLogicPlanEditor showSql FINE finalquery WITH: \n" + command);
				textArea.setText(command);

				// Restored only when generation completes; the validation returns happen before
				// anything has changed.
				exprEnv.setExpressionList(backupExpressions);
			}
		} catch (Exception ex) {
			Frame f = new Frame();
			f.setSize(200, 200);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			// // Passo al printstacktrace il printwriter
			ex.printStackTrace(pw);
			ex.printStackTrace();
			new ExceptionMessageBox(f, sw.toString());
			return;
		}
	}

	// preorder visit of the tree
	// return all leafs of the tree
	private void getLeafs(LogicTreeNode node, LinkedList<LogicTreeNode> leafs, int level) {
		// Also stamps each node's level with its depth from the given node, which is 0, as the
		// view sorting and the layout read it; a missing child is skipped, so one side of a unary
		// node adds nothing.
		if (node == null)
			return;
		node.setLevel(level);
		if (node.getLeft() == null && node.getRight() == null)
			leafs.add(node);
		else {
			getLeafs(node.getLeft(), leafs, level + 1);
			getLeafs(node.getRight(), leafs, level + 1);
		}
	}

	// pretty print the tree
	private void prettyPrint(LogicTreeNode root) {
		// Lays the tree out: leaves go left to right from x = 140 in leaf order, 10 pixels apart,
		// one row per level; inner nodes are then centred over their two children or put over
		// their single child, working up from the leaves. Sibling overlaps are then split, the
		// tree is shifted right if a node went left of 0, overlapping nodes on one level push the
		// right node's parent subtree right, and the scroll area is sized to fit.
		LinkedList<LogicTreeNode> leafs = new LinkedList<LogicTreeNode>();
		LinkedList<LogicTreeNode> nodes = new LinkedList<LogicTreeNode>();

		int x = 140, y = 10, maxLevel = 0;
		int maxHeight = 0, width = 0, height = 30;

		getLeafs(root, leafs, 0);
		while (!leafs.isEmpty()) {
			LogicTreeNode currentNode = leafs.getFirst();
			width = currentNode.getWidth();
			maxHeight = Math.max(maxHeight, currentNode.getHeight());
			// With height 30, a level-2 leaf is placed at y = 10 + 2 * 30 * 2 + 10 = 140.
			currentNode.setLocationC(x, y + currentNode.getLevel() * height * 2 + 10);
			currentNode.updatePosition();
			x += width + 10;
			// A parent is queued once per child; remove drops one occurrence per call, which is
			// why the node is removed twice below.
			if (currentNode.getTreeParent() != null)
				nodes.add(currentNode.getTreeParent());
			leafs.remove(currentNode);
			if (currentNode.getLevel() > maxLevel)
				maxLevel = currentNode.getLevel();
		}
		while (!nodes.isEmpty()) {
			LogicTreeNode currentNode = nodes.getFirst();
			width = currentNode.getWidth();
			if (currentNode.getLeft() != null && currentNode.getRight() != null)
				currentNode.setLocationC((currentNode.getLeft().getXC() + currentNode.getRight().getXC()) / 2,
						y + currentNode.getLevel() * height * 2 + 10);
			else if (currentNode.getLeft() != null)
				currentNode.setLocationC(currentNode.getLeft().getXC(), y + currentNode.getLevel() * height * 2 + 10);
			else
				currentNode.setLocationC(currentNode.getRight().getXC(), y + currentNode.getLevel() * height * 2 + 10);
			currentNode.updatePosition();
			if (currentNode.getTreeParent() != null)
				nodes.add(currentNode.getTreeParent());
			nodes.remove(currentNode);
			nodes.remove(currentNode);
		}

		nodes = visit(root);
		Iterator<LogicTreeNode> i = nodes.iterator();
		int minx = 0;
		while (i.hasNext()) {
			LogicTreeNode currentNode = i.next();
			if (currentNode.getTreeParent() != null) {
				LogicTreeNode brother = null;
				if (currentNode.getTreeParent().getLeft() == currentNode)
					brother = currentNode.getTreeParent().getRight();
				if (brother != null) {
					// sbordato is how far the left child's right edge passes its sibling's left
					// edge: at x 100 with width 130 and the sibling at 200 it is 30, so each moves
					// 15 away from the other, subtree included.
					int sbordato = currentNode.getX() + currentNode.getWidth() - brother.getX();
					if (sbordato > 0) {
						currentNode.setLocation(currentNode.getX() - sbordato / 2, currentNode.getY());
						brother.setLocation(brother.getX() + sbordato / 2, brother.getY());
						currentNode.updatePosition();
						brother.updatePosition();
						currentNode.movechilds(-sbordato / 2, 0);
						brother.movechilds(sbordato / 2, 0);
					}
				}
			}
			if (currentNode.getX() < minx)
				minx = currentNode.getX();
		}
		// The whole tree is shifted so the leftmost node sits at x = 20: with minx = -35 every
		// node moves right by 55.
		if (minx < 0) {
			root.setLocation(root.getX() + -minx + 20, root.getY());
			root.movechilds(-minx + 20, 0);
		}
		i = nodes.iterator();
		while (i.hasNext()) {
			LogicTreeNode currentNode = i.next();
			Iterator<LogicTreeNode> j = nodes.iterator();
			while (j.hasNext()) {
				LogicTreeNode nodeIntern = j.next();
				// Overlap with a node further right on the same level pushes that node's parent
				// and its subtree right by the full overlap.
				int sbordato = currentNode.getX() + currentNode.getWidth() - nodeIntern.getX();
				if (sbordato > 0)
					if (currentNode != nodeIntern && currentNode.getX() < nodeIntern.getX()
							&& currentNode.getLevel() == nodeIntern.getLevel()) {
						if (nodeIntern.getTreeParent()!= null){
							nodeIntern.getTreeParent().setLocation(nodeIntern.getTreeParent().getX() + sbordato,
								nodeIntern.getTreeParent().getY());
							nodeIntern.getTreeParent().movechilds(sbordato, 0);
						}
					}
			}
		}
		i = nodes.iterator();
		x = 0;
		while (i.hasNext()) {
			LogicTreeNode currentNode = i.next();
			currentNode.updatePosition();
			// The scroll width is the rightmost node edge plus 50; the height is the tallest leaf
			// times two per level plus 10.
			x = Math.max(x, currentNode.getX() + currentNode.getWidth() + 50);
		}
		tree.updateScrollSize(x, maxHeight * 2 * maxLevel + 10);
		root.updatePosition();

		for (int k = 0; k < tree.getComponentCount(); k++)
			if (tree.getComponent(k) instanceof LogicTreeNode)
				((LogicTreeNode) tree.getComponent(k)).updatePosition();
		tree.invalidate();
		tree.repaint();
	}

	/**
	 * Lays out the tree of the selected node, or of the last canvas node when nothing is selected.
	 */
	protected void organizePlan(ActionEvent e) {
		try {
			boolean didShow = false;
			if (!"organizePlan".equals(e.getActionCommand()))
				return;

			if (currentSelection == null) {
				for (int i = 0; i < tree.getComponentCount(); i++)
					if (tree.getComponent(i) instanceof LogicTreeNode)
						currentSelection = (LogicTreeNode) tree.getComponent(i);
			}
			LogicTreeNode root = currentSelection;

			if (root == null)
				return;

			// The layout moves node components, not labels, so hidden nodes are shown first and
			// hidden again afterwards, which makes new labels at the new positions.
			if (showHideNodesButton.getActionCommand().equals("Show")) {
				ActionEvent ee = new ActionEvent(this, 0, "Show");
				showHideNodes(ee);
				didShow = true;
			}

			while (root.getTreeParent() != null)
				root = root.getTreeParent();

			tree.reset();
			prettyPrint(root);

			if (didShow) {
				ActionEvent ee = new ActionEvent(this, 0, "Hide");
				showHideNodes(ee);
			}
		} catch (Exception ex) {
			Frame f = new Frame();
			f.setSize(200, 200);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			// // Passo al printstacktrace il printwriter
			ex.printStackTrace(pw);
			ex.printStackTrace();
			new ExceptionMessageBox(f, sw.toString());
			return;
		}

	}

	/**
	 * Deselects the previous node only when it differs, then selects the new one; a null argument
	 * throws, since setSelected is called on it.
	 */
	public void setCurrentSelection(LogicTreeNode current) {
		if (currentSelection != current)
			if (currentSelection != null)
				currentSelection.setSelected(false);
		currentSelection = current;
		current.setSelected(true);
	}

	protected void scrollPane_mouseMoved(MouseEvent e) {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Grows the scroll area to the position of the node addNode made last, once, and clears toAdd,
	 * so later calls do nothing until another node is made.
	 */
	public void addedNotification() {
		if (toAdd == null)
			return;
		tree.updateScrollSize(toAdd.getX(), toAdd.getY());
		toAdd = null;
	}

	/**
	 * Lets nodes resize the canvas scroll area.
	 */
	public void updateScrollSize(int x, int y) {
		tree.updateScrollSize(x, y);
	}

	/**
	 * Gives nodes access to the canvas they are placed on.
	 */
	public MivaLiaTree getScrollPanel() {
		return tree;
	}
}
