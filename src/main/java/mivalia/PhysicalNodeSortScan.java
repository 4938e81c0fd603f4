package mivalia;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

import sqlUtility.StringTris;

import value.physicalOperators.PhyOp_SortScan;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Nodo fisico foglia: scansione di una tabella ordinata sugli attributi scelti nel menu
 * "Order by", nell'ordine in cui sono stati scelti.
 */
public class PhysicalNodeSortScan extends PhysicalNodeTablescan {

    private static final long serialVersionUID = -4484297786707536411L;
    private transient PhysicalOperator physop;
    /** The sort attributes, qualified, in the order they were chosen. */
    protected LinkedList<String> sortAttributes = new LinkedList<String>();
    protected JMenu orderMenu;

    public PhysicalNodeSortScan(Font treeFont, PhysicalTreeEditor _dialog) {
        super(treeFont, _dialog);
    }

    /** A new table or tuple variable empties the order and lists the new attributes. */
    @Override
    protected void tableChanged() {
        sortAttributes = new LinkedList<String>();
        ordered = new LinkedList<String>();
        if (orderMenu != null) popupMenu_1.remove(orderMenu);
        orderMenu = new JMenu("Order by");
        for (Iterator<String> i = attributes.iterator(); i.hasNext();) {
            final String attr = i.next();
            JCheckBoxMenuItem j = new JCheckBoxMenuItem(Utility_2.suffix(attr));
            j.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) sortAttributes.add(attr);
                    else sortAttributes.remove(attr);
                    setOrder();
                }
            });
            orderMenu.add(j);
        }
        popupMenu_1.add(orderMenu);
        updateLabel();
    }

    /** The order a parent sees is made of the column names, as the key checks compare them. */
    protected void setOrder() {
        ordered = Utility_2.mapSuffix(sortAttributes);
        updateLabel();
    }

    @Override
    protected String labelText() {
        if (sortAttributes.isEmpty()) return super.labelText();
        return super.labelText() + " (" + ordered.toString().replaceAll("[\\[\\]]", "") + ")";
    }

    /** The order as PhyOp_Sort takes it: StringTris(attribute, "asc", table). */
    protected Vector<StringTris> sortKey() {
        Vector<StringTris> key = new Vector<StringTris>();
        for (Iterator<String> i = sortAttributes.iterator(); i.hasNext();)
            key.add(new StringTris(i.next(), "asc", getTableName()));
        return key;
    }

    @Override
    public void createPhysicalOp() throws Exception {
        if (sortAttributes.isEmpty())
            throw new Exception("The node " + typeToStringSimple() + "has no order: choose it in its menu");
        physop = new PhyOp_SortScan(tableAndCorrelation(), sortKey(), new MyPrintWriter());
    }

    @Override
    public PhysicalOperator getPhysicalOp() {
        return physop;
    }

    @Override
    public String typeToString() {
        return "<html><b>SortScan</b>";
    }

    @Override
    public String typeToStringSimple() {
        return "SortScan ";
    }

    /** An external sort reads the table, writes the sorted runs and reads them back. */
    @Override
    public double AccessCost() {
        return 3 * NPag();
    }

    @Override
    public String AccessCostEstimateFormula() {
        return "3 * Npag(R) = ";
    }
}
