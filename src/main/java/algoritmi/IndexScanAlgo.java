package algoritmi;

import GestConc.DeadlockException;

import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;
import catalog.GC_SYSTABLE;

import java.util.Vector;

import operatori.Operator;

import opt.QueryInfo;
import opt.SearchStrategy;

import phrase.AndExp;
import phrase.BinOpExp;
import phrase.BoolConst;
import phrase.EqExp;
import phrase.Expression;
import phrase.IdeExp;
import phrase.NullConst;

import sqlUtility.LTree;
import sqlUtility.Misc;
import sqlUtility.StringPair;

import value.physicalOperators.PhyOp_Filter;
import value.physicalOperators.PhyOp_SortScan;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Lettura di una tabella attraverso un suo indice, costruita come nell'editor dei piani fisici:
 * uno scorrimento ordinato sulla chiave dell'indice (SortScan), con un filtro sopra. Il campo
 * <i>tipo</i> dice quale accesso e' ed e' il suo nome nel piano:
 * <ul>
 *   <li><b>IndexScan</b> tutta la tabella nell'ordine della chiave;
 *   <li><b>IndexFilter</b> i record con le uguaglianze sulla prima colonna della chiave;
 *   <li><b>IndexFilterScan</b> lo stesso per i confronti d'ordine (&lt; &lt;= &gt; &gt;=);
 *   <li><b>IndexOnlyFilter</b> uguaglianze o confronti, quando la query non usa colonne della
 *   tabella fuori dalla chiave.
 * </ul>
 * Un filtro applica tutta la condizione della foglia. Con <i>join</i> e' l'IndexFilter interno
 * di un IndexNestedLoop: il valore della chiave viene da ogni record esterno.
 */
public class IndexScanAlgo extends SortScanAlgo {

    public String tipo;
    public String indice;
    /** I congiunti risolti dall'indice; per un join l'attributo cercato, per una scansione nessuno. */
    public Expression condIndice = new NullConst();
    public boolean join = false;
    /** Record letti attraverso l'indice, calcolati con le proprieta' fisiche. */
    public double erec;

    public IndexScanAlgo(SearchStrategy opt, String tipo) {
        super(opt);
        this.tipo = tipo;
    }

    /**
     * Un candidato per ogni indice della tabella della foglia; un filtro solo se selectConditionIndex
     * da' per l'indice congiunti del suo genere.
     */
    public Vector applyAlg(Operator logic, Algorithm[] inputs) throws Exception {
        Vector algos = new Vector(0,1);
        Vector<StringPair> tables = new Vector<StringPair>(0,1);
        tables.addElement(logic.relation());
        Vector<String> indici = GC_SYSINDEXS.getAllIndexs(logic.relation().first());
        for (int i = 0; i < indici.size(); i++) {
            Expression cond = new NullConst();
            Vector congiunti = Misc.selectConditionIndex(tables, optimizer.query.condition, indici.elementAt(i),
                    optimizer.query.rifTable).getConditionVector();
            for (int j = 0; j < congiunti.size(); j++) {
                Expression c = (Expression) congiunti.elementAt(j);
                if (delGenere(c)) cond = (cond instanceof NullConst) ? c : new AndExp(cond, c);
            }
            if (!tipo.equals("IndexScan") && cond instanceof NullConst) continue;
            if (tipo.equals("IndexOnlyFilter") && !soloChiave(logic.relation(), indici.elementAt(i))) continue;
            algos.addElement(conIndice(logic.relation(), indici.elementAt(i), cond));
        }
        return algos;
    }

    /** Vero se il congiunto c, dato da selectConditionIndex, e' del genere che il tipo risolve. */
    private boolean delGenere(Expression c) {
        if (tipo.equals("IndexFilter")) return c instanceof EqExp;
        if (tipo.equals("IndexFilterScan")) return c instanceof BinOpExp;
        return tipo.equals("IndexOnlyFilter") && !(c instanceof NullConst);
    }

    /** Vero se la query non usa alcuna colonna della relazione fuori dalla chiave dell'indice. */
    private boolean soloChiave(StringPair rel, String idx) throws Exception {
        QueryInfo q = optimizer.query;
        if (q.star) return false;
        Vector usati = new Vector(q.condition.getAttribute());
        usati.addAll(q.condHaving.getAttribute());
        for (int i = 0; i < q.prjAttrs.size(); i++) usati.addAll(((Expression) q.prjAttrs.elementAt(i)).getAttribute());
        for (int i = 0; i < q.attrGroup.size(); i++) usati.addElement(((StringPair) q.attrGroup.elementAt(i)).first());
        for (int i = 0; i < q.attrOrd.size(); i++) usati.addElement(((StringPair) q.attrOrd.elementAt(i)).first());
        Vector tables = new Vector(0,1);
        tables.addElement(rel);
        Vector dellaTabella = Misc.findJoinAttr(usati, tables, q.rifTable);
        return GC_SYSKEYS.getColName(idx).containsAll(Misc.vectorSuffixFromStringWithDot(dellaTabella));
    }

    /**
     * Una copia che legge rel attraverso idx, ordinata sulla sua chiave; le colonne sono qualificate
     * come nell'editor, con la variabile di correlazione o con la tabella.
     */
    private IndexScanAlgo conIndice(StringPair rel, String idx, Expression cond) throws Exception {
        IndexScanAlgo a = new IndexScanAlgo(optimizer, tipo);
        a.indice = idx;
        a.condIndice = cond;
        a.orderAttr = new Vector(0,1);
        Vector<String> chiave = GC_SYSKEYS.getColName(idx);
        for (int i = 0; i < chiave.size(); i++)
            a.orderAttr.addElement(new StringPair((rel.second() == null ? rel.first() : rel.second()) + "."
                    + chiave.elementAt(i), "asc"));
        return a;
    }

    /**
     * L'IndexFilter interno di un IndexNestedLoop sulla foglia data: cerca con la prima colonna
     * della chiave il valore del record esterno. Non e' un piano della foglia.
     */
    static IndexScanAlgo interno(Operator foglia, String idx, SearchStrategy opt) throws Exception {
        IndexScanAlgo a = new IndexScanAlgo(opt, "IndexFilter").conIndice(foglia.relation(), idx, new NullConst());
        a.join = true;
        a.condIndice = new IdeExp(((StringPair) a.orderAttr.elementAt(0)).first());
        a.bindToTree(foglia);
        a.bindPhysicProp();
        return a;
    }

    public boolean isEnforcer() {
        return join;
    }

    /** Vero se il piano applica da se' la condizione della foglia (i filtri). */
    public boolean filtra() {
        return !tipo.equals("IndexScan") && !join;
    }

    /**
     * Prima delle proprieta' fisiche, i record letti attraverso l'indice: tutti, fs(congiunti) *
     * Nreg, o per un join Nreg / Nkey (i valori delle stime dell'editor).
     */
    public PhysicProp makePhysicProp() throws Exception {
        String t = logicProps().tables.elementAt(0).first();
        if (join) erec = Math.ceil(GC_SYSTABLE.getEreg(t) / (double) Math.max(1, GC_SYSINDEXS.getNKey(indice)));
        else erec = Math.ceil(condIndice.selectivity(optimizer.query.rifTable) * GC_SYSTABLE.getEreg(t));
        return new PhysicProp(this);
    }

    public Object clone() {
        IndexScanAlgo a = new IndexScanAlgo(optimizer, tipo);
        a.indice = indice;
        a.condIndice = condIndice;
        a.join = join;
        a.orderAttr = orderAttr;
        return a;
    }

    public String toString() {
        return tipo + " " + indice + " " + phyProps().costo;
    }

    /** La condizione che il nodo applica ai record letti: nessuna per una scansione. */
    private Expression condizione() {
        Expression c = logicProps().condition;
        if (tipo.equals("IndexScan") || (c instanceof BoolConst && c.toString().equals("true"))) return null;
        return c;
    }

    public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException {
        MyPrintWriter output = (MyPrintWriter) param.elementAt(0);
        final Expression attrIndice = condIndice;
        PhysicalOperator scan = !join ? super.generatePhysicalOperatorTree(param)
                : new PhyOp_SortScan(logicProps().tables.elementAt(0), phyProps().order, output) {
                    public Expression getCondIndexFilterNL() {
                        return attrIndice;
                    }
                };
        return condizione() == null ? scan : new PhyOp_Filter(scan, condizione(), output);
    }

    public String toWindow(int dist) {
        StringBuffer SB = new StringBuffer();
        for (int x = 0; x < dist; x++)
            SB.append(" ");
        String spazi = SB.toString();
        String rientro = "\n" + spazi + tipo.replaceAll(".", " ");
        String testoOut = "\n" + spazi + tipo + "(";
        testoOut += rientro + " " + logicProps().tables.elementAt(0);
        testoOut += rientro + " " + indice;
        if (condizione() != null) testoOut += rientro + " " + condizione();
        testoOut += rientro + ")";
        return testoOut;
    }

    public LTree toDisplay() {
        String testoOut = "Operator    : " + tipo;
        testoOut += "\nResult Type : {{(" + ResultType() + ")}}";
        testoOut += "\nTable       : " + logicProps().tables.elementAt(0);
        testoOut += "\nIndex       : " + indice;
        if (condizione() != null) testoOut += "\nCondition   : " + condizione().toWindow(14);
        testoOut += "\nOrder       : " + phyProps().ordine();
        testoOut += "\nCardinality : " + (int) (join ? erec : logicProps().numTuples()) + " Records";
        testoOut += "\nCost        : " + (int) phyProps().costo + " Logical Reads";
        return new LTree(tipo, testoOut);
    }
}
