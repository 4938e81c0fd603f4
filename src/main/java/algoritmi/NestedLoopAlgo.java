/*
 * Plans a record-by-record nested loop join in which the left plan is the outer input and the
 * right plan the inner. Both are built into a PhyOp_NestedLoop together with the node's join
 * condition. PhysicProp charges the outer cost plus one inner cost per outer record. Every label
 * in the text and tree displays comes from nome(), so IndexNestedLoopAlgo, which overrides it,
 * prints under its own name.
 */
package algoritmi;

import GestConc.DeadlockException;

import java.util.Vector;

import opt.SearchStrategy;

import phrase.BoolConst;

import sqlUtility.LTree;

import value.physicalOperators.PhyOp_NestedLoop;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Nested loop record per record: per ogni record dell'input esterno (sinistro) l'input interno
 * viene riaperto con la condizione di join. Genera l'operatore fisico <b>NestedLoop</b>.
 */
public class NestedLoopAlgo extends BinaryAlgorithm {

    public NestedLoopAlgo(SearchStrategy opt) {
        optimizer = opt;
    }

    /**
     * For example, an outer plan of cost 10 with 100 estimated records and an inner plan of cost 5
     * give 10 + 100 * 5 = 510 logical reads.
     */
    public PhysicProp makePhysicProp() throws Exception {
        return new PhysicProp(this);
    }

    /**
     * Returns a plain NestedLoopAlgo with no children; IndexNestedLoopAlgo overrides this to keep
     * its index.
     */
    public Object clone() {
        return new NestedLoopAlgo(optimizer);
    }

    /** Il nome dell'operatore nel piano. */
    protected String nome() {
        return "NestedLoop";
    }

    public String toString() {
        return nome() + " " + phyProps().costo + " {" + leftInput() + "," + rightInput() + "}";
    }

    public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException {
        return new PhyOp_NestedLoop(leftInput().generatePhysicalOperatorTree(param),
                rightInput().generatePhysicalOperatorTree(param),
                logicProps().condition, (MyPrintWriter) param.elementAt(0));
    }

    public String toWindow(int dist) {
        String testoOut = "";
        StringBuffer SB = new StringBuffer();
        for (int x = 0; x < dist; x++)
            SB.append(" ");
        String spazi = SB.toString();
        String rientro = spazi + nome().replaceAll(".", " ");
        testoOut += "\n" + spazi + nome() + "(";
        // Children are indented by the name's length plus one so they start after the opening
        // parenthesis, and rientro pads the condition to that same column and the closing
        // parenthesis to the column of the opening one.
        testoOut += leftInput().toWindow(dist + nome().length() + 1);
        testoOut += rightInput().toWindow(dist + nome().length() + 1);
        // A constant condition is not printed.
        if (!(logicProps().condition instanceof BoolConst))
            testoOut += "\n" + rientro + " " + logicProps().condition;
        testoOut += "\n" + rientro + ")";
        return testoOut;
    }

    public String ResultType() {
        return leftInput().ResultType() + ", " + rightInput().ResultType();
    }

    public LTree toDisplay() {
        String testoOut = "Operator    : " + nome();
        testoOut += "\nResult Type : {{(" + ResultType() + ")}}";
        if (!(logicProps().condition instanceof BoolConst))
            testoOut += "\nCondition   : " + logicProps().condition.toWindow(14);
        testoOut += "\nOrder       : " + phyProps().ordine();
        testoOut += "\nCardinality : " + (int) logicProps().numTuples() + " Records";
        testoOut += "\nCost        : " + (int) phyProps().costo + " Logical Reads";
        LTree nodo = new LTree(nome(), testoOut);
        leftInput().toDisplay().makeChildOf(nodo);
        rightInput().toDisplay().makeChildOf(nodo);
        return nodo;
    }
}
