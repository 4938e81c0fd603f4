/*
 * Optimizer node that puts a filter over a single input plan, using the condition stored in its
 * logical properties. generatePhysicalOperatorTree wraps the input's physical tree in a
 * PhyOp_Filter with that condition. The text rendering and the LTree rendering both show the same
 * condition next to the input.
 */
package algoritmi;

import GestConc.DeadlockException;

import java.util.Vector;

import opt.SearchStrategy;

import sqlUtility.LTree;

import value.physicalOperators.PhyOp_Filter;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Filtro sul piano di una foglia (tabella o vista): applica i predicati della WHERE che usano
 * soltanto quella relazione, cioe' la condizione delle proprieta' logiche della foglia. Genera
 * l'operatore fisico <b>Filter</b>.
 */
public class FilterAlgo extends UnaryAlgorithm {

    public FilterAlgo(SearchStrategy opt) {
        optimizer = opt;
    }

    public PhysicProp makePhysicProp() throws Exception {
        return new PhysicProp(this);
    }

    public Object clone() {
        // The copy carries only the optimizer reference, not the input or its properties.
        return new FilterAlgo(optimizer);
    }

    public String toString() {
        return "Filter " + phyProps().costo + " {" + input() + "}";
    }

    public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException {
        // The input's tree is built first from the same param, and element 0 of param is cast to
        // MyPrintWriter as the filter's output.
        return new PhyOp_Filter(input().generatePhysicalOperatorTree(param),
                logicProps().condition, (MyPrintWriter) param.elementAt(0));
    }

    public String toWindow(int dist) {
        String testoOut = "";
        StringBuffer SB = new StringBuffer();
        for (int x = 0; x < dist; x++)
            SB.append(" ");
        String spazi = SB.toString();
        testoOut += "\n" + spazi + "Filter(";
        // The input and the condition are both indented 7 past dist, the width of "Filter(", and
        // the closing parenthesis is indented 6.
        testoOut += input().toWindow(dist + 7);
        testoOut += "\n" + spazi + "       " + logicProps().condition;
        testoOut += "\n" + spazi + "      )";
        return testoOut;
    }

    public String ResultType() {
        return input().ResultType();
    }

    public LTree toDisplay() {
        String testoOut = "Operator    : Filter";
        testoOut += "\nResult Type : {{(" + ResultType() + ")}}";
        testoOut += "\nCondition   : " + logicProps().condition.toWindow(14);
        testoOut += "\nOrder       : " + phyProps().ordine();
        testoOut += "\nCardinality : " + (int) logicProps().numTuples() + " Records";
        testoOut += "\nCost        : " + (int) phyProps().costo + " Logical Reads";
        LTree nodo = new LTree("Filter", testoOut);
        input().toDisplay().makeChildOf(nodo);
        return nodo;
    }
}
