package mivalia;

import java.awt.Font;

import value.physicalOperators.PhyOp_SortMerge;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Nodo fisico per la giunzione per fusione (merge join): gli operandi devono essere ordinati
 * sugli attributi di giunzione e quelli dell'operando esterno devono esserne la chiave.
 * Menu e condizione sono quelli del NestedLoop.
 */
public class PhysicalNodeMergeJoin extends PhysicalNodeNestedLoop {

    private static final long serialVersionUID = -8317315590364618316L;
    private transient PhyOp_SortMerge physop;

    public PhysicalNodeMergeJoin(Font treeFont, PhysicalTreeEditor _dialog) {
        super(treeFont, _dialog);
    }

    /** The NestedLoop builds the join condition in cond, which the merge then takes. */
    @Override
    public void createPhysicalOp() throws Exception {
        super.createPhysicalOp();
        if (left == null || right == null)
            throw new Exception("The node MergeJoin needs two operands");
        physop = new PhyOp_SortMerge(left.getPhysicalOp(), right.getPhysicalOp(), cond, new MyPrintWriter());
    }

    @Override
    public PhysicalOperator getPhysicalOp() {
        return physop;
    }

    @Override
    public String typeToString() {
        return "<html><b><center>MergeJoin</b>";
    }

    @Override
    public String typeToStringSimple() {
        return "MergeJoin \n";
    }

    /** Each operand is read once. */
    @Override
    public double AccessCost() {
        return Math.ceil(left.AccessCost() + right.AccessCost());
    }

    @Override
    public String AccessCostEstimateFormula() {
        return "C(Oe) + C(Oi) = ";
    }
}
