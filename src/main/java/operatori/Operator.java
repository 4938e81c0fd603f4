package operatori;

import algoritmi.Algorithm;

import java.util.Vector;

import opt.SearchStrategy;

import sqlUtility.StringPair;

/**
 * Nodo logico dell'albero di ricerca: tiene gli algoritmi che lo realizzano (algorithms), i piani
 * fisici costruiti con essi (plans) e i nodi logici di input. E' anche il nodo della frontiera
 * della ricerca, dove conta il costo del suo piano migliore.
 */
public abstract class Operator {

  /** Strategia che ha costruito il nodo. */
  public SearchStrategy optimizer;
  /** Algoritmi prototipo con cui costruire i piani del nodo. */
  public Vector algorithms = new Vector(0,1);
  /** Tabelle (o viste) coperte dal nodo. */
  public int numTabelle = 0;
  public boolean isCompleteQuery = false;

  Operator inputs[] = new Operator[0];
  private LogicProp logicProp;
  private Vector plans = new Vector(0,1);
  private Vector subOptPlans = new Vector(0,1);
  private Vector enforcedNodes = new Vector(0,1);

  public Vector algoritmi() { return algorithms; }

  /** Collega il nodo ai suoi input; un nodo con input copre le tabelle di tutti gli input. */
  public void bindToTree(Operator[] in) throws Exception {
    inputs = in;
    if (in.length > 0) {
      numTabelle = 0;
      for (int i = 0; i < in.length; i++) numTabelle += in[i].numTabelle;
    }
  }

  public LogicProp bindLogicProp() throws Exception {
    return new LogicProp(this);
  }

  /** Le proprieta' logiche, calcolate alla prima richiesta. */
  public LogicProp logicProps() {
    if (logicProp == null) {
      try {
        logicProp = bindLogicProp();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    return logicProp;
  }

  /** La relazione letta da una foglia; null per i nodi con input. */
  public StringPair relation() { return null; }

  public Operator input() { return inputs[0]; }
  public Operator input(int i) { return inputs[i]; }

  public Vector plans() { return plans; }

  /** Il piano i-esimo in ordine di costo crescente: plans(0) e' il piu' economico. */
  public Algorithm plans(int i) {
    for (int j = 1; j < plans.size(); j++) {
      Algorithm a = (Algorithm) plans.elementAt(j);
      int k = j;
      while (k > 0 && ((Algorithm) plans.elementAt(k - 1)).phyProps().costo > a.phyProps().costo) k--;
      plans.removeElementAt(j);
      plans.insertElementAt(a, k);
    }
    return (Algorithm) plans.elementAt(i);
  }

  /** Costo del piano migliore; un nodo senza piani costa infinito. */
  public double cost() {
    return plans.isEmpty() ? Double.MAX_VALUE : plans(0).phyProps().costo;
  }

  public void addPlan(Algorithm a) {
    if (!plans.contains(a)) plans.addElement(a);
  }

  /** Toglie un piano dalla lista; un piano sottoottimo resta tra i sottoottimi finche' e' usato. */
  public void deletePhysicNode(Algorithm a) {
    plans.removeElement(a);
    if (a.isSubOptimal()) subOptPlans.addElement(a);
  }

  public void deleteSubOptPhysicNode(Algorithm a) {
    subOptPlans.removeElement(a);
  }

  public void addEnforcedNode(Algorithm a) {
    if (!enforcedNodes.contains(a)) enforcedNodes.addElement(a);
  }

  /**
   * Costruisce i piani del nodo con ogni algoritmo, poi tiene il piu' economico e, tra gli altri,
   * il piu' economico di ogni ordinamento interessante; gli altri sono cancellati.
   */
  public void makePlans() throws Exception {
    for (int i = 0; i < algorithms.size(); i++) {
      ((Algorithm) algorithms.elementAt(i)).makePhysicNode(this);
    }
    if (plans.isEmpty()) return;
    plans(0);
    Vector candidati = (Vector) plans.clone();
    Vector ordini = new Vector(0,1);
    for (int i = 0; i < candidati.size(); i++) {
      Algorithm a = (Algorithm) candidati.elementAt(i);
      String ordine = a.phyProps().order.toString();
      if (i == 0 || (a.isInteresting() && !ordini.contains(ordine))) ordini.addElement(ordine);
      else Algorithm.deleteNode(a);
    }
  }
}
