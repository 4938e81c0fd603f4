package operatori;

import java.util.Hashtable;
import java.util.Vector;

import opt.SearchStrategy;

/**
 * Join di due nodi logici: input(0) e' l'esterno, input(1) l'interno. La condizione di join e'
 * in logicProps().condition.
 */
public class JoinOp extends Operator {

  public JoinOp(SearchStrategy opt, Vector algoritmi) {
    algorithms = algoritmi;
    optimizer = opt;
  }

  /** Tabella nome di attributo -> tabella della query. */
  public Hashtable rifTable() {
    return optimizer.query.rifTable;
  }

  public String toString() {
    return "Join(" + input(0) + ", " + input(1) + ")";
  }
}
