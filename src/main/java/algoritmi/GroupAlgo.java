/*
 * Optimizer node for grouping that keeps enforcer lists and asks its input, through propsRequired,
 * to be ordered on the GROUP BY attributes. At execution it builds a PhyOp_Group over the input's
 * physical tree, and adds a PhyOp_Filter with the HAVING condition when that condition is not a
 * NullConst. The grouping attributes, aggregate functions and HAVING condition all come from
 * optimizer.query, which is shared with the rest of the optimizer. The display methods read the
 * output attributes from the physical properties.
 */
package algoritmi;

import GestConc.DeadlockException;

import catalog.GC_SYSCOLS;

import java.util.Vector;

import operatori.Operator;

import opt.SearchStrategy;

import phrase.AggregFunction;
import phrase.NullConst;

import sqlUtility.LTree;
import sqlUtility.Misc;
import sqlUtility.StringPair;
import sqlUtility.StringTris;

import value.physicalOperators.PhyOp_Filter;
import value.physicalOperators.PhyOp_Group;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Raggruppamento: calcola le funzioni di aggregazione della query sui gruppi di record consecutivi
 * con gli stessi valori degli attributi di GROUP BY, per cui chiede all'input l'ordinamento su
 * quegli attributi. Un'eventuale condizione HAVING filtra i gruppi. Genera l'operatore fisico
 * <b>Group</b>, seguito da <b>Filter</b> se c'e' la HAVING.
 */
public class GroupAlgo extends UnaryAlgorithm {

    public GroupAlgo(Vector rafforzatori[], SearchStrategy opt) {
        optimizer = opt;
        enforcers = rafforzatori;
    }

    public PhysicProp makePhysicProp() throws Exception {
        return new PhysicProp(this);
    }

    public Object clone() {
        // Each enforcer is cloned into a fresh list, so the copy does not reuse this node's Vector
        // objects.
        Vector raff[] = new Vector[enforcers.length];
        for (int i = 0; i < enforcers.length; i++) {
            raff[i] = new Vector(0,1);
            for (int j = 0; j < enforcers[i].size(); j++)
                raff[i].addElement(((Algorithm) enforcers[i].elementAt(j)).clone());
        }
        return new GroupAlgo(raff, optimizer);
    }

    /** L'input va ordinato sugli attributi di raggruppamento, se non lo e' gia'. */
    public PhysicProp propsRequired(Operator logic, Algorithm[] inputs, int index) {
        // No order is required (null) when there is no GROUP BY, when query.sortForGby is off, or
        // when Misc.isOrdered finds the input's order already covers the grouping attributes.
        Vector attrGroup = optimizer.query.attrGroup;
        if (attrGroup.size() == 0 || !optimizer.query.sortForGby
                || Misc.isOrdered(attrGroup, inputs[index].phyProps().order, optimizer.query.rifTable))
            return null;
        PhysicProp prop = new PhysicProp();
        // The requested order lists each GROUP BY attribute in query order as (first, second,
        // table taken from rifTable by first). For example, grouping on a then b yields an order
        // on a, then b.
        for (int i = 0; i < attrGroup.size(); i++) {
            StringPair sp = (StringPair) attrGroup.elementAt(i);
            prop.order.addElement(new StringTris(sp.first(), sp.second(), (String) optimizer.query.rifTable.get(sp.first())));
        }
        return prop;
    }

    public String toString() {
        return "Group " + phyProps().costo + " {" + input() + "}";
    }

    public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException {
        MyPrintWriter output = (MyPrintWriter) param.elementAt(0);
        Vector attrGroup = new Vector(0,1);
        // PhyOp_Group receives only the first element of each attrGroup pair, along with the
        // query's aggregate functions.
        for (int i = 0; i < optimizer.query.attrGroup.size(); i++)
            attrGroup.addElement(((StringPair) optimizer.query.attrGroup.elementAt(i)).first());
        PhysicalOperator PhyOp = new PhyOp_Group(input().generatePhysicalOperatorTree(param),
                optimizer.query.aggregFun, attrGroup, output);
        // HAVING applies to whole groups, so the filter sits above the group operator, and it is
        // left out when condHaving is a NullConst.
        if (!(optimizer.query.condHaving instanceof NullConst))
            PhyOp = new PhyOp_Filter(PhyOp, optimizer.query.condHaving, output);
        return PhyOp;
    }

    public String toWindow(int dist) {
        String testoOut = "";
        StringBuffer SB = new StringBuffer();
        for (int x = 0; x < dist; x++)
            SB.append(" ");
        String spazi = SB.toString();
        testoOut += "\n" + spazi + "Group(";
        // The input is indented by 6, the width of "Group(", and the grouping list lines up with
        // it.
        testoOut += input().toWindow(dist + 6);
        testoOut += "\n" + spazi + "      {" + raggruppamento() + "}";
        if (!(optimizer.query.condHaving instanceof NullConst))
            testoOut += "\n" + spazi + "      " + optimizer.query.condHaving;
        testoOut += "\n" + spazi + "     )";
        return testoOut;
    }

    /** Attributi di raggruppamento e funzioni di aggregazione, separati da virgole. */
    private String raggruppamento() {
        String testo = "";
        // Only the first element of each output attribute triple is printed, joined with ", ".
        for (int i = 0; i < phyProps().attributi.size(); i++)
            testo += (i == 0 ? "" : ", ") + ((StringTris) phyProps().attributi.elementAt(i)).first();
        return testo;
    }

    public String ResultType() {
        String testoOut = "";
        int nGroup = optimizer.query.attrGroup.size();
        // The first nGroup output attributes take their type from the catalog column, and the rest
        // take it from aggregFun at index i - nGroup. For example, with 2 grouping attributes, the
        // attribute at i = 2 uses aggregFun element 0.
        for (int i = 0; i < phyProps().attributi.size(); i++) {
            StringTris st = (StringTris) phyProps().attributi.elementAt(i);
            String tipo = "";
            // If a lookup fails, the type stays empty and the attribute is printed with its name
            // alone.
            try {
                if (i < nGroup) tipo = GC_SYSCOLS.getType(Misc.suffix(st.first()), st.third()).toString();
                else tipo = ((AggregFunction) optimizer.query.aggregFun.elementAt(i - nGroup)).tipo.toString();
            } catch (Exception e) {}
            testoOut += (i == 0 ? "" : ", ") + st.first() + " " + tipo;
        }
        return testoOut;
    }

    public LTree toDisplay() {
        String testoOut = "Operator    : Group";
        testoOut += "\nResult Type : {{(" + ResultType() + ")}}";
        if (!(optimizer.query.condHaving instanceof NullConst))
            testoOut += "\nCondition   : " + optimizer.query.condHaving.toWindow(14);
        testoOut += "\nOrder       : " + phyProps().ordine();
        testoOut += "\nCardinality : " + (int) logicProps().numTuples() + " Records";
        testoOut += "\nCost        : " + (int) phyProps().costo + " Logical Reads";
        LTree nodo = new LTree("Group", testoOut);
        input().toDisplay().makeChildOf(nodo);
        return nodo;
    }
}
