/*
 * Builds the intersection step of a physical plan as a subclass of PhysicalNodeUnion, overriding
 * newOperator so that the two operators it receives become a PhyOp_Intersect. It also overrides
 * the labels and the record estimate.
 */
package mivalia;

import java.awt.Font;

import value.physicalOperators.PhyOp_Intersect;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Physical node for the records that are in both operands.
 */
public class PhysicalNodeIntersect extends PhysicalNodeUnion {

    private static final long serialVersionUID = -2345014683117750611L;

    public PhysicalNodeIntersect(Font treeFont, PhysicalTreeEditor _dialog) {
        super(treeFont, _dialog);
    }

    @Override
    protected PhysicalOperator newOperator(PhysicalOperator l, PhysicalOperator r, MyPrintWriter output) throws Exception {
        return new PhyOp_Intersect(l, r, output);
    }

    @Override
    public String typeToString() {
        return "<html><b>Intersect</b>";
    }

    @Override
    public String typeToStringSimple() {
        return "Intersect ";
    }

    @Override
    public double Erec() {
        // A record in both operands is in each of them, so the smaller count bounds the result;
        // for example, 100 and 40 give 40.
        return Math.min(left.Erec(), right.Erec());
    }

    @Override
    public String ErecEstimateFormula() {
        return "min(Erec(Oe), Erec(Oi)) = ";
    }
}
