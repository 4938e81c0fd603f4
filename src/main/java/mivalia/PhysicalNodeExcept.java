/*
 * Builds the set-difference step of a physical plan as a subclass of PhysicalNodeUnion, overriding
 * newOperator so that the two operators it receives become a PhyOp_Except. It also overrides the
 * labels and the record estimate.
 */
package mivalia;

import java.awt.Font;

import value.physicalOperators.PhyOp_Except;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Physical node for the records of the left operand that are not in the right one.
 */
public class PhysicalNodeExcept extends PhysicalNodeUnion {

    private static final long serialVersionUID = 4181240675651920187L;

    public PhysicalNodeExcept(Font treeFont, PhysicalTreeEditor _dialog) {
        super(treeFont, _dialog);
    }

    @Override
    protected PhysicalOperator newOperator(PhysicalOperator l, PhysicalOperator r, MyPrintWriter output) throws Exception {
        return new PhyOp_Except(l, r, output);
    }

    @Override
    public String typeToString() {
        return "<html><b>Except</b>";
    }

    @Override
    public String typeToStringSimple() {
        return "Except ";
    }

    @Override
    public double Erec() {
        // The estimate takes the left operand's count unchanged and subtracts nothing for the
        // right one. For example, Erec(left) = 100 gives 100 whatever the right holds.
        return left.Erec();
    }

    @Override
    public String ErecEstimateFormula() {
        return "Erec(Oe) = ";
    }
}
