/*
 * Holds the editing dialog for physical plans. The palette's radio buttons create nodes through
 * newNode, which maps each operator name to its node class. addNode places the new node on a free
 * cell of the tree panel and selects it. currentSelection is shared by removeNode and executePlan.
 * executePlan climbs from the selection to the root, builds every node's operator children-first,
 * then opens and iterates the root and prints its records into textArea.
 */
package mivalia;

import catalog.BDConnect;

import environment.TyEnvVal;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import phrase.BoolConst;

import type.RelType;

import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Editor dei piani fisici: la tavolozza degli operatori fisici, l'area in cui i loro nodi si
 * collegano in un albero, e l'esecuzione del piano, che costruisce gli iteratori dalle foglie
 * alla radice e mostra i record della radice.
 */
public class PhysicalTreeEditor extends JDialog {

    private static final long serialVersionUID = -5049920472470925125L;
    /** The operators of the palette, named as their nodes. */
    static final String[] OPERATORS = {"TableScan", "SortScan", "IndexScan", "IndexFilter", "Filter", "Projection",
        "Sort", "Distinct", "GroupBy", "NestedLoop", "IndexNestedLoop", "MergeJoin", "Union", "UnionAll", "Except",
        "Intersect"};
    private final Font jrsTreeFont = new Font("SansSerif", Font.PLAIN, 11);
    private transient MivaLiaTree tree = new MivaLiaTree();
    final JTextArea textArea = new JTextArea();
    private final JButton addButton = new JButton("Operator");
    /**
     * The last palette choice, which the Operator button repeats; it is null until a button is
     * chosen.
     */
    private String addWhich;
    /** May be null; a new node or a click on a node sets it. */
    private PhysicalTreeNode currentSelection;
    /**
     * The node being added, kept until addedNotification has grown the scroll area for it.
     */
    private PhysicalTreeNode toAdd;

    public PhysicalTreeEditor() {
        setTitle("Physical Plan");
        setBounds(100, 100, 900, 650);
        getContentPane().setLayout(new BorderLayout());

        JScrollPane scrollPane = new JScrollPane(tree, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(), "Physical Plan"));
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        // The nodes set the dialog's cursor over their handles; off the nodes it is the default.
        tree.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
                setCursor(Cursor.getDefaultCursor());
            }
        });

        JPanel controlPanel = new JPanel(new BorderLayout());
        controlPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(), "Control Panel"));
        addButton.setPreferredSize(new Dimension(130, 45));
        // Once a choice exists, the button adds more nodes of the same type, since clicking an
        // already selected radio button fires no new SELECTED event.
        addButton.addActionListener(e -> {
            if (addWhich != null) addNode(addWhich);
        });
        controlPanel.add(addButton, BorderLayout.NORTH);
        JPanel palette = new JPanel(new GridLayout(0, 2));
        palette.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Select Operator"));
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < OPERATORS.length; i++) {
            final String op = OPERATORS[i];
            JRadioButton b = new JRadioButton(op);
            group.add(b);
            b.addItemListener(e -> {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    addWhich = op;
                    addButton.setText("<html><b>Operator</b><br>" + op);
                    // Choosing an operator in the palette also adds one node at once.
                    addNode(op);
                }
            });
            palette.add(b);
        }
        controlPanel.add(palette, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new GridLayout(0, 1));
        JButton removeButton = new JButton("Remove Node");
        removeButton.addActionListener(e -> removeNode());
        buttons.add(removeButton);
        JButton clearButton = new JButton("Clear Plan");
        clearButton.addActionListener(e -> {
            if (JOptionPane.showConfirmDialog(this, "Are you sure ? This will remove all nodes.", "Clear plan",
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                clearPlan();
        });
        buttons.add(clearButton);
        controlPanel.add(buttons, BorderLayout.SOUTH);
        getContentPane().add(controlPanel, BorderLayout.EAST);

        JPanel queryPanel = new JPanel(new BorderLayout());
        JButton executeButton = new JButton("Execute Plan");
        executeButton.addActionListener(e -> executePlan());
        queryPanel.add(executeButton, BorderLayout.NORTH);
        textArea.setEditable(false);
        textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
        JScrollPane resultPane = new JScrollPane(textArea);
        resultPane.setPreferredSize(new Dimension(0, 180));
        queryPanel.add(resultPane, BorderLayout.CENTER);
        getContentPane().add(queryPanel, BorderLayout.SOUTH);
    }

    private PhysicalTreeNode newNode(String type) {
        switch (type) {
            case "TableScan": return new PhysicalNodeTablescan(jrsTreeFont, this);
            case "SortScan": return new PhysicalNodeSortScan(jrsTreeFont, this);
            case "IndexScan": return new PhysicalNodeIndexScan(jrsTreeFont, this);
            case "IndexFilter": return new PhysicalNodeIndexFilter(jrsTreeFont, this);
            case "Filter": return new PhysicalNodeFilter(jrsTreeFont, this);
            case "Projection": return new PhysicalNodeProjection(jrsTreeFont, this);
            case "Sort": return new PhysicalNodeSort(jrsTreeFont, this);
            case "Distinct": return new PhysicalNodeDistinct(jrsTreeFont, this);
            case "GroupBy": return new PhysicalNodeGroupBy(jrsTreeFont, this);
            case "NestedLoop": return new PhysicalNodeNestedLoop(jrsTreeFont, this);
            case "IndexNestedLoop": return new PhysicalNodeIndexNestedLoop(jrsTreeFont, this);
            case "MergeJoin": return new PhysicalNodeMergeJoin(jrsTreeFont, this);
            case "Union": return new PhysicalNodeUnion(jrsTreeFont, this);
            case "UnionAll": return new PhysicalNodeUnionAll(jrsTreeFont, this);
            case "Except": return new PhysicalNodeExcept(jrsTreeFont, this);
            // Any unmatched name, including "Intersect", yields an Intersect node.
            default: return new PhysicalNodeIntersect(jrsTreeFont, this);
        }
    }

    /**
     * Adds a node of the given type at the first free cell of a 140x50 grid and selects it. The
     * leaves list the tables of the current database, so a database must be loaded.
     */
    PhysicalTreeNode addNode(String type) {
        // Without a loaded database no node is created, and null is returned.
        if (BDConnect.dbName() == null) {
            JOptionPane.showMessageDialog(this, "No database loaded. Please load a database first.", "Error",
                    JOptionPane.ERROR_MESSAGE);
            return null;
        }
        toAdd = newNode(type);
        int x = 30;
        int y = 30;
        // The four corners and the centre of a 130x50 box are probed for an existing node.
        while (tree.getComponentAt(x, y) instanceof PhysicalTreeNode
                || tree.getComponentAt(x + 129, y) instanceof PhysicalTreeNode
                || tree.getComponentAt(x, y + 49) instanceof PhysicalTreeNode
                || tree.getComponentAt(x + 129, y + 49) instanceof PhysicalTreeNode
                || tree.getComponentAt(x + 65, y + 25) instanceof PhysicalTreeNode) {
            // Cells step by 140 across x = 30, 170, 310, 450 and 590; x = 730 exceeds 600, so the
            // next row starts at x = 30, y + 50.
            x = x + 140;
            if (x > 600) {
                x = 30;
                y = y + 50;
            }
            // The search stops at y = 430, and the node is placed there whether or not that cell
            // is free.
            if (y > 400)
                break;
        }
        PhysicalTreeNode added = toAdd;
        added.setLocation(x, y);
        tree.add(added);
        // Z-order 0 puts the new node above the other components, so it paints on top.
        tree.setComponentZOrder(added, 0);
        setCurrentSelection(added);
        // This must run while toAdd still refers to the new node, since addedNotification reads
        // its position and then clears it.
        addedNotification();
        tree.invalidate();
        tree.repaint();
        return added;
    }

    void removeNode() {
        if (currentSelection != null) {
            currentSelection.remove();
            currentSelection = null;
        }
    }

    void clearPlan() {
        // The array is a snapshot, so nodes removing themselves do not disturb the loop.
        Component[] nodes = tree.getComponents();
        for (int i = 0; i < nodes.length; i++)
            if (nodes[i] instanceof PhysicalTreeNode)
                ((PhysicalTreeNode) nodes[i]).remove();
        currentSelection = null;
        tree.validate();
        tree.repaint();
    }

    /**
     * Builds the iterators of the tree holding the selected node (or any node) from the leaves up,
     * in the post-order of Utility_2.visit, then runs the root and shows its records.
     */
    void executePlan() {
        PhysicalTreeNode root = currentSelection;
        Component[] nodes = tree.getComponents();
        // With no selection, the first node found among the components serves as the starting
        // point.
        for (int i = 0; root == null && i < nodes.length; i++)
            if (nodes[i] instanceof PhysicalTreeNode)
                root = (PhysicalTreeNode) nodes[i];
        if (root == null)
            return;
        // Climbing to the top means that selecting any node of a tree executes the whole tree.
        while (root.getTreeParent() != null)
            root = root.getTreeParent();
        MyPrintWriter out = new MyPrintWriter();
        try {
            // Post-order builds every child before its parent, whose createPhysicalOp reads the
            // children's operators.
            for (Iterator<PhysicalTreeNode> i = Utility_2.visit(root).iterator(); i.hasNext();) {
                PhysicalTreeNode node = i.next();
                node.createPhysicalOp();
                if (node.getPhysicalOp() == null)
                    throw new Exception("The node " + node.typeToStringSimple().trim() + " is not complete");
            }
            PhysicalOperator op = root.getPhysicalOp();
            TyEnvVal venv = new TyEnvVal();
            // The root is opened with a true condition and an empty value environment.
            op.open(new BoolConst(true), venv);
            // The column widths returned by the header are reused for every row and for the
            // footer.
            int[] w = op.printHeader(new RelType(op.getAttributes(), op.getType()), out);
            while (!op.isDone())
                op.printVal(w, op.next(venv), out);
            op.printFooter(w, out);
            op.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Rows already printed stay in the output, and the error message follows them.
            out.append("\n" + (ex.getMessage() == null ? ex.toString() : ex.getMessage()));
        }
        textArea.setText(out.getString());
    }

    public void setCurrentSelection(PhysicalTreeNode current) {
        // The previous node is deselected only if it differs; current must not be null, since it
        // is marked selected unconditionally.
        if (currentSelection != current && currentSelection != null)
            currentSelection.setSelected(false);
        currentSelection = current;
        current.setSelected(true);
    }

    public void addedNotification() {
        // The scroll area grows once for the node just added.
        if (toAdd == null)
            return;
        // The scroll area is grown to include the new node's position.
        tree.updateScrollSize(toAdd.getX(), toAdd.getY());
        toAdd = null;
    }

    public void updateScrollSize(int x, int y) {
        // Lets nodes grow the scroll area when they move beyond it.
        tree.updateScrollSize(x, y);
    }

    public MivaLiaTree getScrollPanel() {
        return tree;
    }
}
