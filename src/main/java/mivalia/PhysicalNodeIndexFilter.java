/*
 * Extends the index scan with an "Enter Condition" item and a "Join" checkbox. Without join,
 * createPhysicalOp wraps a PhyOp_SortScan in a PhyOp_Filter on the parsed condition. With join, it
 * returns a PhyOp_SortScan subclass whose getCondIndexFilterNL reports the first index attribute.
 * The condition is cleared whenever the table, the index or the join flag changes, and it must be
 * set again afterwards. Erec uses the condition's selectivity, or the table's records divided by
 * the index key count when in join mode.
 */
package mivalia;

import catalog.GC_SYSINDEXS;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import lexer.Tokenizer;

import parser.ParseExpression;

import phrase.BoolConst;
import phrase.IdeExp;

import value.physicalOperators.PhyOp_Filter;
import value.physicalOperators.PhyOp_SortScan;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Nodo fisico foglia: i record di una tabella che soddisfano una condizione sugli attributi di
 * un suo indice, nell'ordine dell'indice. Con l'opzione "Join" e' l'operando interno di un
 * IndexNestedLoop, che ne imposta la condizione di join (updateJoinCondition).
 */
public class PhysicalNodeIndexFilter extends PhysicalNodeIndexScan {

    private static final long serialVersionUID = 6207150914658813391L;
    /**
     * Transient, so it is not serialized; it is null until createPhysicalOp runs.
     */
    private transient PhysicalOperator physop;
    private boolean join = false;
    /**
     * joinOp and joinAttr are set only through updateJoinCondition; when both are non-empty in
     * join mode, isJoinLinked is true.
     */
    private String joinOp = "";
    private String joinAttr = "";
    private JCheckBoxMenuItem joinItem;

    public PhysicalNodeIndexFilter(Font treeFont, PhysicalTreeEditor _dialog) {
        super(treeFont, _dialog);
        JMenuItem cond = new JMenuItem("Enter Condition");
        cond.setActionCommand("_COND");
        cond.addActionListener(this);
        popupMenu_1.add(cond);
        joinItem = new JCheckBoxMenuItem("Join");
        joinItem.addItemListener(this);
        popupMenu_1.add(joinItem);
    }

    /** Another table, tuple variable or index makes the condition meaningless, so it is cleared. */
    @Override
    void chooseIndex(String idx) {
        super.chooseIndex(idx);
        updateJoinCondition("", "");
    }

    @Override
    protected void tableChanged() {
        super.tableChanged();
        updateJoinCondition("", "");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (!e.getActionCommand().equals("_COND")) {
            super.actionPerformed(e);
            return;
        }
        // A typed condition is refused both without an index and in join mode.
        if (index.equals("") || join) {
            JOptionPane.showMessageDialog(this, "The condition needs an index and is set by the IndexNestedLoop in a join.",
                    "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        String text = JOptionPane.showInputDialog(this, "Enter condition on " + getIndexAttributes(),
                "Enter Condition", JOptionPane.QUESTION_MESSAGE);
        if (text == null) return;
        // Only the index attributes can be looked up through the index.
        LinkedList<String> idxAttrs = Utility_2.mapSuffix(getIndexAttributes());
        for (Iterator<String> i = Utility_2.getExpressionAttributes(text).iterator(); i.hasNext();) {
            String a = i.next();
            // Each word of the condition must match an index column by its unqualified name, and
            // "and" and "between" are exempt, ignoring case. With an index on (a, b), "a > 3 and b
            // = 2" passes and "c = 1" is refused.
            if (!idxAttrs.contains(Utility_2.suffix(a)) && !a.equalsIgnoreCase("and") && !a.equalsIgnoreCase("between")) {
                JOptionPane.showMessageDialog(this, "The condition uses " + a + ", which is not an attribute of the index "
                        + index, "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        // The text is stored as typed, without trimming.
        condition = text;
        updateLabel();
    }

    /** The "Join" item. */
    @Override
    public void itemStateChanged(ItemEvent e) {
        join = e.getStateChange() == ItemEvent.SELECTED;
        // Toggling either way clears the condition, so an IndexNestedLoop above must call
        // updateJoinCondition again.
        updateJoinCondition("", "");
        if (parent != null) parent.updateMenu(this);
    }

    public boolean isJoin() {
        return join;
    }

    public boolean isJoinLinked() {
        return join && !joinOp.equals("") && !joinAttr.equals("");
    }

    /** The join condition compares the first index attribute with attr of the outer operand. */
    public void updateJoinCondition(String op, String attr) {
        joinOp = op;
        joinAttr = attr;
        // Example: index attributes [R.a, R.b], op "=" and attr "S.c" give "R.a = S.c". Non-empty
        // values need a chosen index, since getFirst on an empty list throws.
        if (op.equals("") || attr.equals("")) condition = "";
        else condition = getIndexAttributes().getFirst() + " " + op + " " + attr;
        updateLabel();
    }

    @Override
    protected String labelText() {
        return super.labelText() + (condition.equals("") ? "" : " (" + condition + ")");
    }

    private phrase.Expression parseCondition() {
        try {
            phrase.Expression c = ParseExpression.parse(new Tokenizer(new ByteArrayInputStream(condition.getBytes())),
                    false, false, new MyPrintWriter());
            // A parse exception or a lone identifier falls back to BoolConst(true), which passes
            // every record.
            if (!(c instanceof IdeExp)) return c;
        } catch (Exception ex) {
        }
        return new BoolConst(true);
    }

    /**
     * In a join the outer records supply the values: the iterator reports the index attribute
     * through getCondIndexFilterNL and the IndexNestedLoop resets it with index attribute = value.
     */
    @Override
    public void createPhysicalOp() throws Exception {
        if (index.equals(""))
            throw new Exception("The node " + typeToStringSimple() + "has no index: choose one in its menu");
        MyPrintWriter output = new MyPrintWriter();
        if (join) {
            // Final, so the anonymous subclass below can capture it.
            final phrase.Expression indexAttr = new IdeExp(getIndexAttributes().getFirst());
            physop = new PhyOp_SortScan(tableAndCorrelation(), sortKey(), output) {
                public phrase.Expression getCondIndexFilterNL() {
                    return indexAttr;
                }
            };
        } else
            physop = new PhyOp_Filter(new PhyOp_SortScan(tableAndCorrelation(), sortKey(), output), parseCondition(), output);
    }

    @Override
    public PhysicalOperator getPhysicalOp() {
        return physop;
    }

    @Override
    public String typeToString() {
        return "<html><b>IndexFilter</b>";
    }

    @Override
    public String typeToStringSimple() {
        return "IndexFilter ";
    }

    /** In a join: the records with one value of the index key. */
    @Override
    public double ErecIINL() {
        try {
            // max(1, ...) avoids division by zero; for example, 1000 records and 50 keys give 20.
            // A catalog failure falls back to the whole table.
            return Math.ceil(super.Erec() / Math.max(1, GC_SYSINDEXS.getNKey(index)));
        } catch (Exception ex) {
            return super.Erec();
        }
    }

    @Override
    public double Erec() {
        if (join) return ErecIINL();
        Hashtable<String, String> tables = new Hashtable<String, String>();
        // Each attribute is mapped to the table both qualified and unqualified, so the condition
        // finds the table however it names a column.
        for (Iterator<String> i = attributes.iterator(); i.hasNext();) {
            String a = i.next();
            tables.put(a, getTableName());
            tables.put(Utility_2.suffix(a), getTableName());
        }
        double sel = 1;
        try {
            // A blank condition or a failed selectivity leaves sel at 1; sel 0.1 on 1000 records
            // gives 100.
            if (!condition.trim().equals("")) sel = parseCondition().selectivity(tables);
        } catch (Exception ex) {
        }
        return Math.ceil(sel * super.Erec());
    }

    @Override
    public String ErecEstimateFormula() {
        return join ? "Nreg(R) / Nkey(I) = " : "fs(Cond) * Nreg(R) = ";
    }

    @Override
    public String AccessCostEstimateFormula() {
        return "min(Erec, Npag(R)) = ";
    }
}
