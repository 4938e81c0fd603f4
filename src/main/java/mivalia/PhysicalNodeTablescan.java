package mivalia;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSTABLE;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import sqlUtility.StringPair;

import value.physicalOperators.PhyOp_TableScan;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Nodo fisico foglia: scansione di una tabella nell'ordine di memorizzazione.
 * La tabella e la variabile di tupla si scelgono dal menu del nodo; SortScan, IndexScan e
 * IndexFilter ne riprendono la scelta.
 */
public class PhysicalNodeTablescan extends PhysicalTreeNode {

    private static final long serialVersionUID = 3263871806478110154L;
    private transient PhysicalOperator physop;
    /** The "Tuple Variable" item, enabled once a table is chosen. */
    protected JMenuItem AS;

    public PhysicalNodeTablescan(Font treeFont, PhysicalTreeEditor _dialog) {
        super(treeFont, _dialog);
        arity = 0;
        JMenu rel = new JMenu();
        rel.setText("Relation");
        try {
            // Views have no heap file to scan, so only base tables are offered.
            String[] names = GC_SYSTABLE.getTableAndViewNames();
            for (int i = 0; i < names.length; i++)
                if (GC_SYSTABLE.isTable(names[i])) {
                    JMenuItem j = new JMenuItem();
                    j.setText(names[i]);
                    j.setActionCommand(names[i]);
                    j.addActionListener(this);
                    rel.add(j);
                }
        } catch (Exception ex) {
            showException(ex);
        }
        popupMenu_1.add(rel);
        AS = new JMenuItem();
        AS.setText("Tuple Variable");
        AS.setActionCommand("_AS");
        AS.addActionListener(this);
        AS.setEnabled(false);
        popupMenu_1.add(AS);
    }

    /** parameters holds the table last and, after a rename, the tuple variable first. */
    @Override
    public String getTableName() {
        if (parameters.isEmpty()) return null;
        return parameters.getLast();
    }

    @Override
    public String getCorrelation() {
        if (parameters.size() > 1) return parameters.getFirst();
        return null;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            String upCmd = e.getActionCommand();
            if (upCmd.equals("_AS")) {
                String name = JOptionPane.showInputDialog(this, "Enter name for " + getTableName(),
                        "Enter Name", JOptionPane.QUESTION_MESSAGE);
                if (name == null || name.trim().length() == 0) return;
                setCorrelation(name.trim());
            } else
                setTable(upCmd);
            tableChanged();
            if (parent != null) parent.updateMenu(this);
        } catch (Exception ex) {
            showException(ex);
        }
    }

    /** Chooses the table: its attributes become "table.column", any tuple variable is dropped. */
    void setTable(String table) throws Exception {
        parameters = new LinkedList<String>();
        parameters.add(table);
        attributes = new LinkedList<String>();
        Vector cols = GC_SYSCOLS.getAttrRel(table);
        for (int i = 0; i < cols.size(); i++)
            attributes.add(table + "." + cols.elementAt(i));
        dbName = BDConnect.dbName();
        AS.setEnabled(true);
        updateLabel();
    }

    /** Renames the table: the attributes get the tuple variable as prefix. */
    void setCorrelation(String name) {
        for (int k = 0; k < attributes.size(); k++)
            attributes.set(k, name + "." + Utility_2.suffix(attributes.get(k)));
        if (parameters.size() > 1) parameters.removeFirst();
        parameters.addFirst(name);
        updateLabel();
    }

    /** Hook for the subclasses, which rebuild what depends on the table. */
    protected void tableChanged() {
    }

    protected void updateLabel() {
        String html = Utility_2.myReplaceAll(">", "&gt;", Utility_2.myReplaceAll("<", "&lt;", labelText()));
        setText("<html><center><b>" + typeToStringSimple() + "</b><br>" + html);
        setToolTipText(typeToStringSimple() + labelText());
    }

    protected String labelText() {
        if (getTableName() == null) return "";
        return getTableName() + (getCorrelation() == null ? "" : " " + getCorrelation());
    }

    /** A leaf has no operands: its menu and order belong to it alone. */
    @Override
    public void updateMenu(PhysicalTreeNode child) {
    }

    protected StringPair tableAndCorrelation() throws Exception {
        if (getTableName() == null)
            throw new Exception("The node " + typeToStringSimple() + "has no table: choose one in its menu");
        return new StringPair(getTableName(), getCorrelation());
    }

    @Override
    public void createPhysicalOp() throws Exception {
        physop = new PhyOp_TableScan(tableAndCorrelation(), "f", new MyPrintWriter());
    }

    @Override
    public PhysicalOperator getPhysicalOp() {
        return physop;
    }

    @Override
    public String typeToString() {
        return "<html><b>TableScan</b>";
    }

    @Override
    public String typeToStringSimple() {
        return "TableScan ";
    }

    /** With a tuple variable the names stay qualified, otherwise only the column names remain. */
    @Override
    public LinkedList<String> getResultAttributes() {
        if (getCorrelation() != null) return getAttributes();
        return Utility_2.mapSuffix(attributes);
    }

    @Override
    public double Erec() {
        try {
            return GC_SYSTABLE.getEreg(getTableName());
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public double ErecIINL() {
        return Erec();
    }

    @Override
    public int NPag() {
        try {
            return GC_SYSTABLE.getNPag(getTableName());
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public double AccessCost() {
        return NPag();
    }

    @Override
    public String ErecEstimateFormula() {
        return "Nreg(R) = ";
    }

    @Override
    public String AccessCostEstimateFormula() {
        return "Npag(R) = ";
    }

    static void showException(Exception ex) {
        Frame f = new Frame();
        f.setSize(200, 200);
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        ex.printStackTrace();
        new ExceptionMessageBox(f, sw.toString());
    }
}
