package opt;

import algoritmi.Algorithm;
import algoritmi.DistinctAlgo;
import algoritmi.FilterAlgo;
import algoritmi.GroupAlgo;
import algoritmi.IndexNestedLoopAlgo;
import algoritmi.IndexScanAlgo;
import algoritmi.NestedLoopAlgo;
import algoritmi.PageNestedLoopAlgo;
import algoritmi.PhysicProp;
import algoritmi.PrjAlgo;
import algoritmi.SortAlgo;
import algoritmi.SortMergeAlgo;
import algoritmi.SortScanAlgo;
import algoritmi.TableScanAlgo;
import algoritmi.ViewAlgo;

import java.util.Vector;

import operatori.JoinOp;
import operatori.LeafOp;
import operatori.Operator;
import operatori.ProjectionOp;
import operatori.ViewOp;

import phrase.BoolConst;
import phrase.Expression;

import sqlUtility.Misc;
import sqlUtility.StringPair;
import sqlUtility.StringTris;

/**
 * Ricerca a costo uniforme: la frontiera tiene i nodi logici (alberi parziali) in ordine di costo
 * del loro piano migliore, e si espande sempre il piu' economico. Le foglie sono le tabelle e le
 * viste della FROM; un nodo si espande unendolo con una foglia che non copre ancora, e quando
 * copre tutte le tabelle si completa con raggruppamento, proiezione, DISTINCT e ordinamento. La
 * ricerca finisce quando il nodo piu' economico della frontiera e' completo, che quindi e' il
 * migliore. Greedy e IDP restringono la frontiera.
 */
public class UniformCost extends SearchStrategy {

   /** Vettore di nodi logici in ordine di costo crescente. */
   public static class CostOrderedVectorLogicNode extends Vector {

      /** Inserisce il nodo dopo quelli che costano meno o uguale. */
      public synchronized void addElement(Object node) {
         int i = 0;
         while (i < size() && ((Operator) elementAt(i)).cost() <= ((Operator) node).cost()) i++;
         insertElementAt(node, i);
      }

      /** Il nodo piu' economico, lasciato nella frontiera; null se la frontiera e' vuota. */
      public Operator getNode() {
         return isEmpty() ? null : (Operator) elementAt(0);
      }
   }

   public CostOrderedVectorLogicNode nodesToExpand = new CostOrderedVectorLogicNode();
   public Vector nodesExpanded = new Vector(0,1);
   public boolean ottimizzazioneConclusa = false;
   public String tipoOttimizzazione;

   /** Foglie della query: una per tabella o vista della FROM. */
   private Vector leaves = new Vector(0,1);
   /** Algoritmi di join disponibili secondo OptimizerOptions. */
   private Vector joinAlgos = new Vector(0,1);

   public UniformCost(String tipo) {
      tipoOttimizzazione = tipo;
   }

   /**
    * Crea i primi algoritmi e le foglie, con gli algoritmi che OptimizerOptions rende disponibili,
    * costruisce i piani delle foglie e le mette nella frontiera.
    */
   protected void initializeTree() throws Exception {
      Vector leafAlgos = new Vector(0,1);
      leafAlgos.addElement(new TableScanAlgo(this));
      if (OptimizerOptions.SortScanAvailable) leafAlgos.addElement(new SortScanAlgo(this));
      // i filtri prima della scansione: a parita' di costo e di ordine resta il piano che legge meno
      if (OptimizerOptions.IndexOnlyFilterAvailable) leafAlgos.addElement(new IndexScanAlgo(this, "IndexOnlyFilter"));
      if (OptimizerOptions.IndexFilterAvailable) leafAlgos.addElement(new IndexScanAlgo(this, "IndexFilter"));
      if (OptimizerOptions.IndexFilterScanAvailable) leafAlgos.addElement(new IndexScanAlgo(this, "IndexFilterScan"));
      if (OptimizerOptions.IndexScanAvailable) leafAlgos.addElement(new IndexScanAlgo(this, "IndexScan"));
      Vector viewAlgos = new Vector(0,1);
      viewAlgos.addElement(new ViewAlgo(this));

      if (OptimizerOptions.PageNestedLoopAvailable) joinAlgos.addElement(new PageNestedLoopAlgo(this));
      if (OptimizerOptions.SortMergeAvailable)
         joinAlgos.addElement(new SortMergeAlgo(new Vector[] { new Vector(0,1), sort() }, this));
      joinAlgos.addElement(new NestedLoopAlgo(this));
      if (OptimizerOptions.IndexNestedLoopAvailable) joinAlgos.addElement(new IndexNestedLoopAlgo(this));

      leaves = new LeafOp(this, leafAlgos).compose();
      leaves.addAll(new ViewOp(this, viewAlgos).compose());
      for (int i = 0; i < leaves.size(); i++) {
         Operator leaf = (Operator) leaves.elementAt(i);
         leaf.makePlans();
         nodesToExpand.addElement(leaf);
      }
   }

   /** Un vettore con un solo SortAlgo, il rafforzatore degli ordinamenti richiesti. */
   private Vector sort() {
      Vector v = new Vector(0,1);
      v.addElement(new SortAlgo(this));
      return v;
   }

   /**
    * Mette un filtro sopra ogni piano delle foglie che hanno predicati propri nella WHERE: il
    * filtro prende il posto del piano, che resta suo input. I filtri attraverso un indice applicano
    * gia' la condizione della foglia e restano come sono, davanti ai piani filtrati.
    */
   protected void applyFilter() throws Exception {
      for (int i = 0; i < leaves.size(); i++) {
         Operator leaf = (Operator) leaves.elementAt(i);
         Expression cond = leaf.logicProps().condition;
         if (cond instanceof BoolConst && cond.toString().equals("true")) continue;
         Vector piani = (Vector) leaf.plans().clone();
         for (int j = 0; j < piani.size(); j++) {
            Algorithm piano = (Algorithm) piani.elementAt(j);
            if (piano instanceof IndexScanAlgo && ((IndexScanAlgo) piano).filtra()) continue;
            FilterAlgo filtro = new FilterAlgo(this);
            filtro.bindToTree(leaf, piano);
            filtro.bindPhysicProp();
            Algorithm.deleteNode(piano);
         }
      }
   }

   /**
    * Un nodo completo diventa l'ottimo e chiude la ricerca. Un nodo che non copre ancora tutte le
    * tabelle si unisce con ogni foglia mancante (a destra; anche a sinistra se rightDeep); un nodo
    * che le copre tutte si completa e torna nella frontiera.
    */
   protected void expandNode(Operator node) throws Exception {
      if (node.isCompleteQuery) {
         optimum = node;
         ottimizzazioneConclusa = true;
         return;
      }
      if (node.numTabelle < leaves.size()) {
         for (int i = 0; i < leaves.size(); i++) {
            Operator leaf = (Operator) leaves.elementAt(i);
            if (node.logicProps().tables.contains(leaf.relation())) continue;
            if (OptimizerOptions.leftDeep || !OptimizerOptions.rightDeep) join(node, leaf);
            if (OptimizerOptions.rightDeep) join(leaf, node);
         }
      } else {
         Operator top = node;
         if (query.withGroupBy && (query.attrGroup.size() > 0 || query.aggregFun.size() > 0))
            top = step(top, new GroupAlgo(new Vector[] { sort() }, this));
         top = step(top, new PrjAlgo(this));
         if (query.distinct)
            top = step(top, new DistinctAlgo(new Vector[] { sort() }, this));
         if (query.attrOrd.size() > 0) orderBy(top);
         top.isCompleteQuery = true;
         if (top.plans().size() > 0) nodesToExpand.addElement(top);
      }
   }

   private void join(Operator left, Operator right) throws Exception {
      JoinOp join = new JoinOp(this, joinAlgos);
      join.bindToTree(new Operator[] { left, right });
      join.makePlans();
      if (join.plans().size() > 0) nodesToExpand.addElement(join);
   }

   /** Un nodo unario sopra input, realizzato dal solo algoritmo dato. */
   private Operator step(Operator input, Algorithm algo) throws Exception {
      Vector algos = new Vector(0,1);
      algos.addElement(algo);
      ProjectionOp op = new ProjectionOp(this, algos);
      op.bindToTree(new Operator[] { input });
      op.makePlans();
      return op;
   }

   /** Ordina con un Sort i piani del nodo che non hanno gia' l'ordinamento di ORDER BY. */
   private void orderBy(Operator top) throws Exception {
      PhysicProp richieste = new PhysicProp();
      for (int i = 0; i < query.attrOrd.size(); i++) {
         StringPair sp = (StringPair) query.attrOrd.elementAt(i);
         richieste.order.addElement(new StringTris(sp.first(), sp.second(), (String) query.rifTable.get(sp.first())));
      }
      Vector piani = (Vector) top.plans().clone();
      for (int i = 0; i < piani.size(); i++) {
         Algorithm piano = (Algorithm) piani.elementAt(i);
         if (Misc.isOrdered(query.attrOrd, piano.phyProps().order, query.rifTable)) continue;
         Vector ordinati = new SortAlgo(this).generatePlanToPlan(top, piano, richieste);
         top.addPlan((Algorithm) ordinati.elementAt(0));
         Algorithm.deleteNode(piano);
      }
   }

   public Algorithm optimize() throws Exception {
      long timeStart = System.currentTimeMillis();
      initializeTree();
      applyFilter();
      while (!ottimizzazioneConclusa) {
         Operator node = nodesToExpand.getNode();
         if (OptimizerOptions.DEBUG) System.out.println("\nUniformCost espando -> " + node);
         if (node == null) break;
         expandNode(node);
         nodesToExpand.removeElement(node);
         nodesExpanded.addElement(node);
      }
      time = System.currentTimeMillis() - timeStart;
      return (optimum == null) ? null : optimum.plans(0);
   }

   public String toWindow() {
      String testoOut = "";
      if (!OptimizerOptions.QueryToWindow || optimum == null) return testoOut;
      testoOut += "\n__ UNIFORM COST SEARCH __________ " + tipoOttimizzazione + "\n\n";
      testoOut += "   Time               = " + time + " ms " + OptUtility.showTime(time) + "\n";
      testoOut += "   Result cardinality = " + optimum.logicProps().numTuples() + " Records\n";
      testoOut += "   Cost               = " + optimum.plans(0).phyProps().costo + " Logical Reads\n";
      testoOut += optimum.plans(0).toWindow(3);
      testoOut += "\n____________________\n";
      return testoOut;
   }
}
