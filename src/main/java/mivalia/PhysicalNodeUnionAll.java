/*
 * Reuses every check, attribute rule and estimate of the Union node, and builds PhyOp_UnionAll in
 * newOperator instead, so only the operator and its labels differ.
 */
package mivalia;

import java.awt.Font;

import value.physicalOperators.PhyOp_UnionAll;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Physical node for the union that keeps the duplicates.
 */
public class PhysicalNodeUnionAll extends PhysicalNodeUnion {

    private static final long serialVersionUID = -7712029931406585470L;

    public PhysicalNodeUnionAll(Font treeFont, PhysicalTreeEditor _dialog) {
        super(treeFont, _dialog);
    }

    @Override
    protected PhysicalOperator newOperator(PhysicalOperator l, PhysicalOperator r, MyPrintWriter output) throws Exception {
        // Called by the inherited createPhysicalOp after both operands are checked.
        return new PhyOp_UnionAll(l, r, output);
    }

    @Override
    public String typeToString() {
        return "<html><b>UnionAll</b>";
    }

    @Override
    public String typeToStringSimple() {
        return "UnionAll ";
    }
}
