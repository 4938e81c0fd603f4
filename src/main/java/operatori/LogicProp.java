package operatori;

import algoritmi.BinaryAlgorithm;

import catalog.GC_SYSTABLE;

import java.util.Hashtable;
import java.util.Vector;

import opt.QueryInfo;

import phrase.BoolConst;
import phrase.Expression;
import phrase.NullConst;

import sqlUtility.StringPair;

/**
 * Proprieta' logiche di un nodo: le tabelle che copre, la parte della condizione WHERE che il
 * nodo applica (BoolConst true se nessuna) e la cardinalita' stimata del suo risultato.
 * Una foglia applica i predicati sulla sola sua tabella; un join quelli che legano le tabelle
 * dei suoi due input; un nodo unario non applica nulla e ha le tabelle e la cardinalita' del suo
 * input.
 */
public class LogicProp {

  public Vector<StringPair> tables = new Vector<StringPair>(0,1);
  public Expression condition = new BoolConst(true);
  private double numTuples;

  public LogicProp(Operator op) throws Exception {
    QueryInfo query = op.optimizer.query;
    Hashtable rif = query.rifTable;
    if (op.inputs.length == 0) {
      tables.addElement(op.relation());
      if (!(query.condition instanceof NullConst))
        condition = nessunaSeNull(query.condition.selectCondition(tables, rif));
      if (op instanceof ViewOp)
        numTuples = BinaryAlgorithm.card(((ViewOp) op).getAccessPlan());
      else
        numTuples = GC_SYSTABLE.getEreg(op.relation().first());
      numTuples = numTuples * condition.selectivity(rif);
    } else if (op.inputs.length == 2) {
      LogicProp left = op.input(0).logicProps();
      LogicProp right = op.input(1).logicProps();
      tables.addAll(left.tables);
      tables.addAll(right.tables);
      if (!(query.condition instanceof NullConst))
        condition = nessunaSeNull(query.condition.selectCondition(tables, rif)
            .eliminateCondition(left.tables, rif).eliminateCondition(right.tables, rif));
      numTuples = left.numTuples * right.numTuples * condition.selectivity(rif);
    } else {
      tables = op.input().logicProps().tables;
      numTuples = op.input().logicProps().numTuples;
    }
  }

  private static Expression nessunaSeNull(Expression e) {
    return (e instanceof NullConst) ? new BoolConst(true) : e;
  }

  public double numTuples() {
    return numTuples;
  }
}
