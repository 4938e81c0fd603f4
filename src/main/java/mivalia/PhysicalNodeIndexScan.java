package mivalia;

import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Nodo fisico foglia: scansione di una tabella attraverso un suo indice, che la restituisce
 * ordinata sugli attributi dell'indice. L'indice si sceglie dal menu "Index".
 */
public class PhysicalNodeIndexScan extends PhysicalNodeSortScan {

    private static final long serialVersionUID = -1939451347786281796L;
    /** The chosen index, "" while none is chosen. */
    public String index = "";
    protected JMenu indexMenu;

    public PhysicalNodeIndexScan(Font treeFont, PhysicalTreeEditor _dialog) {
        super(treeFont, _dialog);
    }

    /** A new table lists its indexes; a new tuple variable keeps the index and renames its attributes. */
    @Override
    protected void tableChanged() {
        if (indexMenu != null && indexMenu.getActionCommand().equals(getTableName())) {
            if (!index.equals("")) chooseIndex(index);
            return;
        }
        index = "";
        sortAttributes = new LinkedList<String>();
        ordered = new LinkedList<String>();
        if (indexMenu != null) popupMenu_1.remove(indexMenu);
        indexMenu = new JMenu("Index");
        indexMenu.setActionCommand(getTableName());
        try {
            Vector<String> indexs = GC_SYSINDEXS.getAllIndexs(getTableName());
            for (int i = 0; i < indexs.size(); i++) {
                JMenuItem j = new JMenuItem(indexs.elementAt(i));
                j.setActionCommand("_INDEX " + indexs.elementAt(i));
                j.addActionListener(this);
                indexMenu.add(j);
            }
        } catch (Exception ex) {
            showException(ex);
        }
        popupMenu_1.add(indexMenu);
        updateLabel();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().startsWith("_INDEX ")) {
            chooseIndex(e.getActionCommand().substring(7));
            if (parent != null) parent.updateMenu(this);
        } else
            super.actionPerformed(e);
    }

    void chooseIndex(String idx) {
        index = idx;
        sortAttributes = getIndexAttributes();
        setOrder();
    }

    /** The index columns, qualified like the node's attributes. */
    public LinkedList<String> getIndexAttributes() {
        LinkedList<String> res = new LinkedList<String>();
        if (index.equals("")) return res;
        String prefix = getCorrelation() == null ? getTableName() : getCorrelation();
        try {
            for (Iterator<String> i = GC_SYSKEYS.getColName(index).iterator(); i.hasNext();)
                res.add(prefix + "." + i.next());
        } catch (Exception ex) {
            showException(ex);
        }
        return res;
    }

    @Override
    protected String labelText() {
        return index.equals("") ? super.labelText() : super.labelText() + " " + index;
    }

    @Override
    public void createPhysicalOp() throws Exception {
        if (index.equals(""))
            throw new Exception("The node " + typeToStringSimple() + "has no index: choose one in its menu");
        super.createPhysicalOp();
    }

    @Override
    public String typeToString() {
        return "<html><b>IndexScan</b>";
    }

    @Override
    public String typeToStringSimple() {
        return "IndexScan ";
    }

    /**
     * Through an unclustered index every record costs one page read, but no page is read twice,
     * so never more than the pages of the table.
     */
    @Override
    public double AccessCost() {
        return Math.min(Erec(), NPag());
    }

    @Override
    public String AccessCostEstimateFormula() {
        return "min(Nreg(R), Npag(R)) = ";
    }
}
