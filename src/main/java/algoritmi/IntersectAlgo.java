/*
 * Plans the intersection of two input plans. The constructor attaches both as children and fixes
 * the estimated cardinality, PhysicProp adds up their costs, and generatePhysicalOperatorTree
 * builds both child operators and combines them in a PhyOp_Intersect. The same children feed the
 * text layout and the tree display, which shows the stored estimate instead of the logical
 * properties' count.
 */
package algoritmi;

import GestConc.DeadlockException;

import java.util.Vector;

import sqlUtility.LTree;
import sqlUtility.LTreeWindow;

import value.physicalOperators.PhyOp_Intersect;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Intersezione: i record presenti in entrambi i piani. Gli operandi arrivano senza duplicati e
 * ordinati su tutte le colonne; la stima e' la minore delle due cardinalita'.
 */
public class IntersectAlgo extends BinaryAlgorithm {
    String ottim = "";
    public double numTuples;

    public IntersectAlgo(Algorithm left, Algorithm right, String ottim) {
        initFigli(2);
        setLeftFiglio(left);
        setRightFiglio(right);
        this.ottim = ottim;
        // An intersection cannot return more records than its smaller operand; for example,
        // operands estimated at 120 and 80 records give 80.
        numTuples = Math.min(BinaryAlgorithm.card(left), BinaryAlgorithm.card(right));
    }

    /**
     * PhysicProp treats this as a set operation: cost is left plus right, attributes come from the
     * left, and order is the left one unless that is empty.
     */
    public PhysicProp makePhysicProp() throws Exception {
        return new PhysicProp(this);
    }

    public String toString() {
        return "Intersect  {" + leftInput() + "," + rightInput() + "}";
    }

    public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException {
        PhysicalOperator pianoEst = leftInput().generatePhysicalOperatorTree(param);
        PhysicalOperator pianoInt = rightInput().generatePhysicalOperatorTree(param);
        return new PhyOp_Intersect(pianoEst, pianoInt, (MyPrintWriter) param.elementAt(0));
    }

    public Object clone() {
        // The copy reuses the same child plans and recomputes the estimate from them.
        return new IntersectAlgo(leftInput(), rightInput(), ottim);
    }

    public String toWindowLeo(long time, String query, String tipo) {
        LTree t = toDisplay();
        if (tipo.equals("")) new LTreeWindow(t, query);
        else new LTreeWindow(t, query, tipo);
        return "";
    }

    public String toWindow(int dist) {
        StringBuffer SB = new StringBuffer();
        for (int x = 0; x < dist; x++)
            SB.append(" ");
        String spazi = SB.toString();
        String testoOut = "\n" + spazi + "Intersect(";
        testoOut += leftInput().toWindow(dist + 10);
        testoOut += rightInput().toWindow(dist + 10);
        // Nine spaces put the closing parenthesis in the same column as the opening one that
        // follows the word Intersect.
        testoOut += "\n" + spazi + "         )";
        return testoOut;
    }

    public String ResultType() {
        return leftInput().ResultType();
    }

    public LTree toDisplay() {
        String testoOut = "Operator    : Intersect";
        testoOut += "\nResult Type : {{(" + ResultType() + ")}}";
        testoOut += "\nOrder       : " + phyProps().ordine();
        testoOut += "\nCardinality : " + (int) numTuples + " Records";
        testoOut += "\nCost        : " + (int) phyProps().costo + " Logical Reads";
        LTree nodo = new LTree("Intersect", testoOut);
        leftInput().toDisplay().makeChildOf(nodo);
        rightInput().toDisplay().makeChildOf(nodo);
        return nodo;
    }
}
