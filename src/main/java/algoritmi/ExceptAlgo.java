/*
 * Optimizer plan node for set difference that holds a left and a right child plan and estimates
 * its result size as the left child's estimate. At execution it becomes a PhyOp_Except over the
 * physical trees of the two children. It also renders itself as indented text and as an LTree for
 * display, and both renderings recurse into the children.
 */
package algoritmi;

import GestConc.DeadlockException;

import java.util.Vector;

import sqlUtility.LTree;
import sqlUtility.LTreeWindow;

import value.physicalOperators.PhyOp_Except;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Differenza: i record del piano sinistro che non compaiono nel destro. Gli operandi arrivano
 * senza duplicati e ordinati su tutte le colonne; la stima e' la cardinalita' del sinistro.
 */
public class ExceptAlgo extends BinaryAlgorithm {
    String ottim = "";
    public double numTuples;

    public ExceptAlgo(Algorithm left, Algorithm right, String ottim) {
        initFigli(2);
        setLeftFiglio(left);
        setRightFiglio(right);
        this.ottim = ottim;
        // card reads numTuples when the left child is itself a set-operator node, and otherwise
        // reads its logical properties.
        numTuples = BinaryAlgorithm.card(left);
    }

    public PhysicProp makePhysicProp() throws Exception {
        return new PhysicProp(this);
    }

    public String toString() {
        return "Except  {" + leftInput() + "," + rightInput() + "}";
    }

    public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException {
        // Both children are built first from the same param. Element 0 of param must be the
        // MyPrintWriter, or the cast below fails.
        PhysicalOperator pianoEst = leftInput().generatePhysicalOperatorTree(param);
        PhysicalOperator pianoInt = rightInput().generatePhysicalOperatorTree(param);
        return new PhyOp_Except(pianoEst, pianoInt, (MyPrintWriter) param.elementAt(0));
    }

    public Object clone() {
        // The copy shares the same child plans and ottim, and the constructor recomputes numTuples
        // from the left child.
        return new ExceptAlgo(leftInput(), rightInput(), ottim);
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
        String testoOut = "\n" + spazi + "Except(";
        // Children are indented by 7, the width of "Except(", so their text lines up under the
        // opening parenthesis.
        testoOut += leftInput().toWindow(dist + 7);
        testoOut += rightInput().toWindow(dist + 7);
        testoOut += "\n" + spazi + "      )";
        return testoOut;
    }

    public String ResultType() {
        return leftInput().ResultType();
    }

    public LTree toDisplay() {
        String testoOut = "Operator    : Except";
        testoOut += "\nResult Type : {{(" + ResultType() + ")}}";
        testoOut += "\nOrder       : " + phyProps().ordine();
        testoOut += "\nCardinality : " + (int) numTuples + " Records";
        testoOut += "\nCost        : " + (int) phyProps().costo + " Logical Reads";
        LTree nodo = new LTree("Except", testoOut);
        leftInput().toDisplay().makeChildOf(nodo);
        rightInput().toDisplay().makeChildOf(nodo);
        return nodo;
    }
}
