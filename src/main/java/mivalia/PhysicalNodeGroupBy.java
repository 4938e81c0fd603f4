/*
 * Lets the user tick grouping attributes and aggregate functions in popup menus built from the
 * child's attributes. itemStateChanged sorts each ticked item into parameters (grouping) or
 * extParameters (aggregates), and generateTexts merges both into attributes and the label.
 * createPhysicalOp parses and type-checks each aggregate against the operand's type environment,
 * then builds a PhyOp_Group. Erec estimates the group count from catalog key counts of
 * single-column indexes. Every change calls parent.updateMenu, so the nodes above rebuild from the
 * new attributes.
 */
package mivalia;

import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import environment.TyEnvType;

import value.physicalOperators.PhyOp_Group;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Nodo fisico per il raggruppamento: l'operando, ordinato sugli attributi di raggruppamento,
 * da' un record per gruppo con gli attributi di raggruppamento e le funzioni di aggregazione
 * scelte nel menu. Le funzioni sono attributi "_AGGREGATE<n>.FUN(attributo)".
 */
public class PhysicalNodeGroupBy extends PhysicalTreeNode {

    private static final long serialVersionUID = 7431096434541734452L;
    /**
     * Transient, so it is not serialized; it stays null until createPhysicalOp runs.
     */
    private transient PhyOp_Group physop;

    public PhysicalNodeGroupBy(Font treeFont, PhysicalTreeEditor _dialog) {
        super(treeFont, _dialog);
        arity = 1;
    }

    /** The grouping renames nothing: its results are renamed by a projection above it. */
    public String getAlias(String attribute) {
        return "";
    }

    public String getAliasPrefix(String attribute) {
        return "";
    }

    /** parameters holds the grouping attributes, extParameters the aggregate functions. */
    @Override
    public void updateMenu(PhysicalTreeNode child) {
        super.updateMenu(child);
        // extParameters is cleared even with no child, but parameters only when a child exists, so
        // rebuilding for a child drops every earlier choice.
        extParameters = new LinkedList<String>();
        if (child == null)
            return;
        parameters = new LinkedList<String>();
        // A fresh popup replaces the old one, so items for a former child's attributes disappear.
        popupMenu_1 = new JPopupMenu();
        addPopup(this, popupMenu_1);
        JMenu group = new JMenu("Group by");
        JMenu aggregates = new JMenu("Aggregate");
        // Submenu f is built for function f, so getMenuComponent(f) below finds the submenu of
        // Constants.aggregationFunctions[f].
        for (int f = 0; f < Constants.aggregationFunctions.length; f++)
            aggregates.add(new JMenu(Constants.aggregationFunctions[f]));
        LinkedList<String> menuAttributes = child.getAttributes();
        ((JMenu) aggregates.getMenuComponent(0)).add(item("*", Constants.aggregationFunctions[0] + "(*)"));
        for (Iterator<String> i = menuAttributes.iterator(); i.hasNext();) {
            String attr = i.next();
            group.add(item(menuText(attr, menuAttributes), attr));
            // Each attribute is offered under every function, with the command FUN(attr) where
            // attr passes through refactorText.
            for (int f = 0; f < Constants.aggregationFunctions.length; f++)
                ((JMenu) aggregates.getMenuComponent(f)).add(item(menuText(attr, menuAttributes),
                        Constants.aggregationFunctions[f] + "(" + refactorText(attr) + ")"));
        }
        popupMenu_1.add(group);
        popupMenu_1.add(aggregates);
        generateTexts();
        if (parent != null)
            parent.updateMenu(this);
    }

    private JCheckBoxMenuItem item(String text, String cmd) {
        JCheckBoxMenuItem j = new JCheckBoxMenuItem(text);
        j.setActionCommand(cmd);
        j.addItemListener(this);
        return j;
    }

    /** A grouping attribute is an operand attribute, anything else an aggregate function. */
    @Override
    public void itemStateChanged(ItemEvent e) {
        JCheckBoxMenuItem c = (JCheckBoxMenuItem) e.getItem();
        String cmd = c.getActionCommand();
        boolean selected = e.getStateChange() == ItemEvent.SELECTED;
        // A command that is not one of the operand's attributes, such as an aggregate text or a
        // numbered _AGGREGATE name, goes to the aggregate list.
        LinkedList<String> list = operand().getAttributes().contains(cmd) ? parameters : extParameters;
        if (list == extParameters) {
            // The aggregate keeps the number it got when chosen, so that the names are unique.
            if (selected) c.setActionCommand("_AGGREGATE" + expressionSeqNumber() + "." + cmd);
            else c.setActionCommand(Utility_2.suffix(cmd));
        }
        // On deselection cmd still holds the numbered name read before the reset above, so the
        // same string that was added is the one removed.
        if (selected) list.add(c.getActionCommand());
        else list.remove(cmd);
        generateTexts();
        if (parent != null)
            parent.updateMenu(this);
    }

    private void generateTexts() {
        // Grouping attributes come first, then aggregates, in the order they were ticked.
        attributes = new LinkedList<String>(parameters);
        attributes.addAll(extParameters);
        String text = "";
        for (Iterator<String> i = attributes.iterator(); i.hasNext();)
            text += refactorText(i.next()) + ", ";
        // The substring drops the trailing ", ", so "a, b, " becomes "(a, b)"; with nothing chosen
        // the label is only the type name.
        if (text.length() > 0) text = "(" + text.substring(0, text.length() - 2) + ")";
        setText(typeToString() + text);
        setToolTipText(typeToStringSimple() + text);
    }

    @Override
    public void createPhysicalOp() throws Exception {
        // Either a grouping attribute or an aggregate is enough.
        if (operand() == null || attributes.isEmpty())
            throw new Exception("The node GroupBy needs an operand and the grouping attributes or aggregates");
        PhysicalOperator op = operand().getPhysicalOp();
        TyEnvType tenv = PhysicalNodeProjection.typeEnvironment(op);
        Vector<phrase.Expression> aggregFunc = new Vector<phrase.Expression>();
        for (Iterator<String> i = extParameters.iterator(); i.hasNext();) {
            // The numbered prefix is removed so that only the function text is parsed.
            phrase.Expression f = PhysicalNodeProjection.parse(Utility_2.suffix(i.next()));
            // check gives the aggregate its result type.
            f.check(tenv);
            aggregFunc.add(f);
        }
        // The grouping attributes are handed over as a new Vector, in the order they were chosen.
        physop = new PhyOp_Group(op, aggregFunc, new Vector<String>(parameters), new MyPrintWriter());
    }

    @Override
    public PhysicalOperator getPhysicalOp() {
        return physop;
    }

    @Override
    public String typeToString() {
        return "<html><b>GroupBy</b>";
    }

    @Override
    public String typeToStringSimple() {
        return "GroupBy ";
    }

    @Override
    public LinkedList<String> getResultAttributes() {
        return Utility_2.mapSuffix(attributes);
    }

    /**
     * One record per group: the product of the key counts of the indexes on single grouping
     * attributes (an attribute without one counts the operand's records), at most Erec(O).
     */
    @Override
    public double Erec() {
        if (operand() == null) return 0;
        double erecO = operand().Erec();
        // With no grouping attributes the product stays 1, giving one record for the whole
        // operand.
        double groups = 1;
        for (Iterator<String> i = parameters.iterator(); i.hasNext();) {
            String attr = i.next();
            String table = Utility_2.getTableFromCorrelation(Utility_2.prefix(attr), this);
            double nkey = erecO;
            try {
                // A catalog failure is swallowed, leaving nkey at Erec(O). If several
                // single-column indexes match, the last one read wins.
                Vector<String> indexs = GC_SYSINDEXS.getAllIndexs(table);
                for (int x = 0; x < indexs.size(); x++) {
                    Vector<String> cols = GC_SYSKEYS.getColName(indexs.elementAt(x));
                    if (cols.size() == 1 && cols.elementAt(0).equals(Utility_2.suffix(attr)))
                        nkey = GC_SYSINDEXS.getNKey(indexs.elementAt(x));
                }
            } catch (Exception ex) {
            }
            // max(1, nkey) keeps a zero key count from zeroing the product. Example: Erec(O) =
            // 1000, a with 50 keys and b with no index gives 50 * 1000, capped at 1000.
            groups *= Math.max(1, nkey);
        }
        return Math.ceil(Math.min(erecO, groups));
    }

    @Override
    public double AccessCost() {
        // The cost is only the operand's; nothing is added for the grouping itself.
        return operand() == null ? 0 : operand().AccessCost();
    }

    @Override
    public String ErecEstimateFormula() {
        return "min(Erec(O), Nkey(A1) * ... * Nkey(An)) = ";
    }

    @Override
    public String AccessCostEstimateFormula() {
        return "C(O) = ";
    }
}
