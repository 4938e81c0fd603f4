/*
 * Builds a binary set-operation node and checks that its two operands are compatible. On each
 * change of operand, updateMenu compares the type lists of the left and right attributes. It
 * adopts the left attributes only when the two lists are equal, and leaves the attribute list
 * empty otherwise. createPhysicalOp treats an empty attribute list as incompatible. It then builds
 * the operator through the overridable newOperator, passing in both children's operators.
 */
package mivalia;

import java.awt.Font;
import java.util.LinkedList;

import javax.swing.JOptionPane;

import value.physicalOperators.PhyOp_Union;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Nodo fisico per l'unione senza duplicati di due operandi con gli stessi tipi; il risultato
 * ha gli attributi dell'operando sinistro. UnionAll, Except e Intersect cambiano solo
 * l'operatore e le stime.
 */
public class PhysicalNodeUnion extends PhysicalTreeNode {

    private static final long serialVersionUID = -3570893587451590262L;
    private transient PhysicalOperator physop;

    public PhysicalNodeUnion(Font treeFont, PhysicalTreeEditor _dialog) {
        super(treeFont, _dialog);
        // Two operands, held in left and right.
        arity = 2;
    }

    /** The operands must have the same number of attributes with the same types. */
    @Override
    public void updateMenu(PhysicalTreeNode child) {
        super.updateMenu(child);
        if (child == null)
            return;
        // The list is cleared first, so a missing operand, a type mismatch or a failed lookup all
        // leave it empty.
        attributes = new LinkedList<String>();
        if (left != null && right != null) {
            try {
                // The type lists are compared in order, so they must have the same length and
                // types in the same positions; attribute names may differ.
                if (!Utility_2.getAttributeTypes(left.getAttributes(), this)
                        .equals(Utility_2.getAttributeTypes(right.getAttributes(), this)))
                    JOptionPane.showMessageDialog(this, "The operands of " + typeToStringSimple()
                            + "must have the same types.", "Error", JOptionPane.ERROR_MESSAGE);
                else
                    attributes = left.getAttributes();
            } catch (Exception ex) {
                PhysicalNodeTablescan.showException(ex);
            }
        }
        if (parent != null)
            parent.updateMenu(this);
    }

    @Override
    public void createPhysicalOp() throws Exception {
        if (left == null || right == null || attributes.isEmpty())
            throw new Exception("The node " + typeToStringSimple() + "needs two operands with the same types");
        physop = newOperator(left.getPhysicalOp(), right.getPhysicalOp(), new MyPrintWriter());
    }

    /**
     * This is the only step subclasses replace; the checks in createPhysicalOp stay shared.
     */
    protected PhysicalOperator newOperator(PhysicalOperator l, PhysicalOperator r, MyPrintWriter output) throws Exception {
        return new PhyOp_Union(l, r, output);
    }

    @Override
    public PhysicalOperator getPhysicalOp() {
        return physop;
    }

    @Override
    public String typeToString() {
        return "<html><b>Union</b>";
    }

    @Override
    public String typeToStringSimple() {
        return "Union ";
    }

    @Override
    public LinkedList<String> getResultAttributes() {
        if (left == null) return new LinkedList<String>();
        return left.getResultAttributes();
    }

    @Override
    public double Erec() {
        // The estimate is the sum of both inputs, with no duplicates subtracted; for example, 100
        // and 50 give 150.
        return left.Erec() + right.Erec();
    }

    @Override
    public double AccessCost() {
        // Both inputs are read once, and the sum is rounded up to a whole number of page accesses.
        return Math.ceil(left.AccessCost() + right.AccessCost());
    }

    @Override
    public String ErecEstimateFormula() {
        return "Erec(Oe) + Erec(Oi) = ";
    }

    @Override
    public String AccessCostEstimateFormula() {
        return "C(Oe) + C(Oi) = ";
    }
}
