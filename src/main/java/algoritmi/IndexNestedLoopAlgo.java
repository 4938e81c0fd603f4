package algoritmi;

import GestConc.DeadlockException;

import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;

import java.util.Vector;

import operatori.LeafOp;
import operatori.Operator;

import opt.SearchStrategy;

import phrase.EqExp;
import phrase.Expression;

import sqlUtility.Misc;
import sqlUtility.StringPair;

import value.physicalOperators.PhyOp_IndexNestedLoop;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Nested loop con l'interno letto attraverso un indice: per ogni record esterno una ricerca del suo
 * valore di join nell'indice della tabella interna, la cui chiave comincia con la colonna di join.
 * L'interno e' un IndexFilter di join (IndexScanAlgo.interno), come nell'editor dei piani fisici.
 * Genera l'operatore fisico <b>IndexNestedLoop</b>.
 */
public class IndexNestedLoopAlgo extends NestedLoopAlgo {

    /** L'indice della tabella interna. */
    public String indice;

    public IndexNestedLoopAlgo(SearchStrategy opt) {
        super(opt);
    }

    protected String nome() {
        return "IndexNestedLoop";
    }

    /**
     * Un candidato per ogni indice dell'interno la cui chiave comincia con la colonna di join. Serve
     * un interno che sia una tabella di base e una condizione di join che sia una sola uguaglianza
     * fra un attributo dell'interno e uno dell'esterno, la sola che PhyOp_IndexNestedLoop applica.
     * L'interno e' letto attraverso l'indice qualunque sia il suo piano: basta il primo.
     */
    public Vector applyAlg(Operator logic, Algorithm leftInput, Algorithm rightInput) throws Exception {
        Vector algos = new Vector(0,1);
        Expression cond = logic.logicProps().condition;
        if (!(rightInput.logicNode() instanceof LeafOp) || logic.input(1).plans().indexOf(rightInput) > 0
                || !(cond instanceof EqExp) || cond.getTabellaLegami().size() != 1
                || cond.getTabellaLegami().elementAt(0).second().equals(""))
            return algos;
        Vector attr = Misc.findJoinAttr(cond.getAttribute(), rightInput.logicProps().tables, optimizer.query.rifTable);
        if (attr.size() != 1) return algos;
        StringPair rel = rightInput.logicNode().relation();
        Vector<String> indici = GC_SYSINDEXS.getAllIndexs(rel.first());
        for (int i = 0; i < indici.size(); i++) {
            if (!GC_SYSKEYS.getColName(indici.elementAt(i)).elementAt(0).equals(Misc.suffix((String) attr.elementAt(0))))
                continue;
            IndexNestedLoopAlgo algo = (IndexNestedLoopAlgo) clone();
            algo.indice = indici.elementAt(i);
            algos.addElement(algo);
        }
        return algos;
    }

    /** L'esterno resta com'e'; al posto del piano dell'interno c'e' l'IndexFilter di join sull'indice. */
    public Vector getEnforced(Operator logic, Algorithm[] inputs, int index) throws Exception {
        if (index == 0) return super.getEnforced(logic, inputs, index);
        Vector interni = new Vector(0,1);
        interni.addElement(IndexScanAlgo.interno(inputs[1].logicNode(), indice, optimizer));
        return interni;
    }

    public Object clone() {
        IndexNestedLoopAlgo algo = new IndexNestedLoopAlgo(optimizer);
        algo.indice = indice;
        return algo;
    }

    public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException {
        return new PhyOp_IndexNestedLoop(leftInput().generatePhysicalOperatorTree(param),
                rightInput().generatePhysicalOperatorTree(param),
                logicProps().condition, (MyPrintWriter) param.elementAt(0));
    }
}
