/*
 * Builds the Sort step of a physical plan over the single operand node below it. updateMenu
 * rebuilds an "Ascending" and a "Descending" menu from the operand's attributes and clears the
 * key. itemStateChanged keeps two parallel lists in step: parameters for the attribute names and
 * extParameters for their direction. createPhysicalOp zips those lists into the key of a
 * PhyOp_Sort built over the operand's own operator. The estimates pass the operand's record count
 * through and add two passes over its pages to its cost.
 */
package mivalia;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import sqlUtility.StringPair;

import value.physicalOperators.PhyOp_Sort;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Nodo fisico per l'ordinamento dell'operando sugli attributi scelti nei menu "Ascending" e
 * "Descending", nell'ordine in cui sono stati scelti.
 */
public class PhysicalNodeSort extends PhysicalTreeNode {

    private static final long serialVersionUID = 2286516817150283734L;
    /**
     * Null until createPhysicalOp runs, and replaced on every run, so getPhysicalOp gives the
     * operator of the last build.
     */
    private transient PhyOp_Sort physop;

    public PhysicalNodeSort(Font treeFont, PhysicalTreeEditor _dialog) {
        super(treeFont, _dialog);
        // A Sort node accepts exactly one child, read back through operand().
        arity = 1;
    }

    /** parameters holds the sort attributes, extParameters their "asc" or "desc", in step. */
    @Override
    public void updateMenu(PhysicalTreeNode child) {
        super.updateMenu(child);
        // These lists are emptied before the null check, so even a detached node starts with an
        // empty order.
        extParameters = new LinkedList<String>();
        ordered = new LinkedList<String>();
        if (child == null)
            return;
        parameters = new LinkedList<String>();
        // A new child replaces the old menus, and parameters is emptied above, so earlier choices
        // do not survive a change of operand.
        attributes = child.getAttributes();
        popupMenu_1 = new JPopupMenu();
        addPopup(this, popupMenu_1);
        JMenu asc = new JMenu("Ascending");
        JMenu desc = new JMenu("Descending");
        for (Iterator<String> i = attributes.iterator(); i.hasNext();) {
            String attr = i.next();
            // Each attribute needs two items because a Swing menu item sits in one menu only; the
            // action command carries both direction and attribute.
            JCheckBoxMenuItem j = new JCheckBoxMenuItem(menuText(attr, attributes));
            j.setActionCommand("asc:" + attr);
            j.addItemListener(this);
            asc.add(j);
            j = new JCheckBoxMenuItem(menuText(attr, attributes));
            j.setActionCommand("desc:" + attr);
            j.addItemListener(this);
            desc.add(j);
        }
        popupMenu_1.add(asc);
        popupMenu_1.add(desc);
        generateTexts();
        // The change is passed upward so the parent can rebuild its own menus from this node's
        // attributes.
        if (parent != null)
            parent.updateMenu(this);
    }

    /** A chosen attribute goes to the end of the key; choosing it again changes its direction. */
    @Override
    public void itemStateChanged(ItemEvent e) {
        String cmd = ((JCheckBoxMenuItem) e.getItem()).getActionCommand();
        // The command splits at its first colon, so "desc:R.a" gives dir "desc" and attr "R.a".
        String dir = cmd.substring(0, cmd.indexOf(':'));
        String attr = cmd.substring(cmd.indexOf(':') + 1);
        // The same index k addresses both lists, which always grow and shrink together.
        int k = parameters.indexOf(attr);
        if (e.getStateChange() == ItemEvent.SELECTED) {
            // If the attribute is chosen again, its old entry is removed and it moves to the end.
            // For example, [a asc, b asc] followed by choosing desc:a gives [b asc, a desc].
            if (k != -1) {
                parameters.remove(k);
                extParameters.remove(k);
            }
            parameters.add(attr);
            extParameters.add(dir);
        } else if (k != -1 && extParameters.get(k).equals(dir)) {
            parameters.remove(k);
            extParameters.remove(k);
        }
        // ordered is rebuilt from the whole key after every change, so it keeps the order of
        // parameters.
        ordered = Utility_2.mapSuffix(parameters);
        generateTexts();
    }

    private void generateTexts() {
        String text = "";
        for (int k = 0; k < parameters.size(); k++)
            text += refactorText(parameters.get(k)) + (extParameters.get(k).equals("desc") ? " DESC" : "") + ", ";
        // The trailing ", " is cut off, so [a asc, b desc] gives "(a, b DESC)"; an empty key adds
        // no parentheses.
        if (text.length() > 0) text = "(" + text.substring(0, text.length() - 2) + ")";
        setText(typeToString() + text);
        setToolTipText(typeToStringSimple() + text);
    }

    @Override
    public void createPhysicalOp() throws Exception {
        // An empty key is rejected even when there is an operand.
        if (operand() == null || parameters.isEmpty())
            throw new Exception("The node Sort needs an operand and the sort attributes");
        Vector<StringPair> key = new Vector<StringPair>();
        for (int k = 0; k < parameters.size(); k++)
            key.add(new StringPair(parameters.get(k), extParameters.get(k)));
        // operand().getPhysicalOp() must already be built; executePlan creates nodes in
        // post-order, so the child is built before its parent.
        physop = new PhyOp_Sort(operand().getPhysicalOp(), key, new MyPrintWriter());
    }

    @Override
    public PhysicalOperator getPhysicalOp() {
        return physop;
    }

    @Override
    public String typeToString() {
        return "<html><b>Sort</b>";
    }

    @Override
    public String typeToStringSimple() {
        return "Sort ";
    }

    @Override
    public LinkedList<String> getResultAttributes() {
        if (operand() == null) return new LinkedList<String>();
        return operand().getResultAttributes();
    }

    @Override
    public double Erec() {
        // Sorting neither adds nor removes records.
        return operand() == null ? 0 : operand().Erec();
    }

    /** The operand is read once, then its pages are written in sorted runs and read back. */
    @Override
    public double AccessCost() {
        if (operand() == null) return 0;
        operand().setResultAttributes();
        // For example, an operand costing 100 with 40 pages gives 100 + 2 * 40 = 180.
        return operand().AccessCost() + 2 * operand().NPag();
    }

    @Override
    public String ErecEstimateFormula() {
        return "Erec(O) = ";
    }

    @Override
    public String AccessCostEstimateFormula() {
        return "C(O) + 2 * Npag(O) = ";
    }
}
