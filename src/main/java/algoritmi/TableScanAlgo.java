package algoritmi;

import GestConc.DeadlockException;

import catalog.GC_SYSCOLS;

import java.util.Vector;

import operatori.Operator;

import opt.SearchStrategy;

import sqlUtility.LTree;
import sqlUtility.StringPair;
import sqlUtility.StringTris;

import value.physicalOperators.PhyOp_TableScan;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Un oggetto TableScanAlgo rappresenta lo scorrimento di una tabella nelle
 * due direzioni possibili <b>forward</b> ('f') e <b>backwards</b> ('b').
 * Questo algoritmo genera il physical operator <b>TableScan</b>.<p>
 * La modalità di scorrimento della tabella è specificata dal campo
 * <i>mod</i>.
 */
public class TableScanAlgo extends Algorithm {

    /** Modo di scorrimento esaminato */
    public String mod;

    /**
     * Costruttore dell'algoritmo.
     */
    public TableScanAlgo(SearchStrategy opt) {optimizer = opt;}

    /**
     * Imposta il <i>mod</i> dell'algoritmo con il parametro specificato.
     * Più in particolare:
     * <ul>
     *   <li><b>f</b> Scorrimento in avanti (forward)
     *   <li><b>b</b> Scorrimento all'indietro (backward)
     * </ul>
     * @param mod modo di scorrimento della tabella di un TableScanAlgo.
     */
    public void setMod(String mod) {this.mod = mod;}

    public PhysicProp makePhysicProp() throws Exception {
        return new PhysicProp(this);
    }

    /**
     * Restituisce un TableScanAlgo per ogni modo di scorrimento della
     * tabella, <b>forward</b> e <b>backwards</b>.
     * @param logic il nodo logico su cui valutare l'algoritmo
     * @param inputs vettore vuoto di algoritmi applicati in input
     * @return un vettore di TableScanAlgo, uno per ogni modo possibile
     * di scorrimento della tabella.
     */
    public Vector applyAlg(Operator logic, Algorithm[] inputs) throws Exception {

        Vector algos = new Vector(0,1);

        // There are always exactly two candidates, "f" then "b", whatever logic and inputs hold.
        // Each is a separate clone, so setting mod on one leaves the other unchanged.
        TableScanAlgo newFileScan = (TableScanAlgo) clone();
        newFileScan.setMod("f");
        algos.addElement(newFileScan);

        newFileScan = (TableScanAlgo) clone();
        newFileScan.setMod("b");
        algos.addElement(newFileScan);

        return algos;
    }

    public Object clone() {
        // Only optimizer and mod are copied; properties bound to the tree are not carried over.
        TableScanAlgo newFileScan = new TableScanAlgo(optimizer);
        newFileScan.setMod(mod);
        return newFileScan;
    }

    public String toString() {
        return "TableScan " + mod + " " + phyProps().costo;
    }

    public PhysicalOperator generatePhysicalOperatorTree(Vector param)
            throws DeadlockException {
        // param must hold a MyPrintWriter at index 0. Only the first table in logicProps() is
        // scanned.
        MyPrintWriter output = (MyPrintWriter) param.elementAt(0);
        StringPair SP = logicProps().tables.elementAt(0);
        System.out.println("\n===TableScanAlgo Fine  generatePhysicalOperatorTree  " + SP
                            + "\n mod " + mod);
        return new PhyOp_TableScan(SP, mod, output);
    }

    /**
     *  Restituisce il testo per la visualizzazione in window del nodo fisico
     *  <b>TableScan</b>
     * @param dist numero di spazi di rientro
     */

    public String toWindow (int dist) {
      String testoOut = "";
      StringBuffer SB = new StringBuffer();
      for (int x =0; x < dist; x++)
              SB.append(" ");
      String spazi = SB.toString();
      StringPair SP = logicProps().tables.elementAt(0); // tavola in scan dell'operatore
      testoOut = testoOut + "\n" +spazi + "TableScan(";
      testoOut = testoOut + "\n" +spazi + "          " + SP;
      // Any mod other than "f" prints as backwards. mod must be non-null here, so the algorithm
      // must come from applyAlg or have had setMod called.
      if (!mod.equals("f")) testoOut = testoOut + "\n" +spazi + "          " + "backwards";
      testoOut = testoOut + "\n"+spazi + "         )";
      return testoOut;
   }

   /**
     *  Restituisce la stringa con il tipo degli attributi del risultato
     *  per la visualizzazione nell'albero grafico
     */
    public String ResultType () {
      String testoOut = "";
      String Attributo = "" ;
      String AttributoVar = "" ;
      String TipoAttributo = "" ;
      StringPair SP = logicProps().tables.elementAt(0); // tavola in scan dell'operatore

      for (int i = 0; i < phyProps().attributi.size(); i++){
        Attributo = ((StringTris)phyProps().attributi.elementAt(i)).first();
        try {
          // If getType throws, the attribute is shown with an empty type.
          TipoAttributo = GC_SYSCOLS.getType(Attributo,SP.first()).toString();
        } catch (Exception e) {
            TipoAttributo = "";
            System.out.println("\n+++++++++TableScanAlgo ResultType() exception : " + e);
        }
        if (SP.second() != null) {
           AttributoVar = SP.second() + "." + Attributo;
        } else {
           AttributoVar = Attributo;
        }
        if (i == 0) {
          testoOut = testoOut + AttributoVar +" "+TipoAttributo;
        } else {
          testoOut = testoOut + ", "+AttributoVar +" "+TipoAttributo;
        }
      }
      return testoOut;
    }

    /**
     *  Restituisce la stringa con il tipo degli attributi del risultato
     *  per la visualizzazione nell'albero grafico
     */
    public String ResultType (StringPair tabella){
      String testoOut = "";
      String Attributo = "";
      String AttributoVar = "" ;
      String TipoAttributo = "";
      // This gives the same output as ResultType() but for the given table pair. The attribute
      // list still comes from this plan's phyProps().
      StringPair SP = tabella; // tavola in scan dell'operatore

      for (int i = 0; i < phyProps().attributi.size(); i++){
        Attributo = ((StringTris)phyProps().attributi.elementAt(i)).first();
        if (SP.second() != null) {
           AttributoVar = SP.second() + "." + Attributo;
        } else {
           AttributoVar = Attributo;
        }
        // A failed type lookup is ignored silently, and the attribute is shown with an empty type.
        try {
          TipoAttributo = GC_SYSCOLS.getType(Attributo,SP.first()).toString();
        } catch (Exception e) { TipoAttributo = ""; }
        if (i == 0) {
          testoOut = testoOut + AttributoVar +" "+TipoAttributo;
        } else {
          testoOut = testoOut + ", "+AttributoVar +" "+TipoAttributo;
        }
      }
      return testoOut;
    }

    /**
     *  Restituisce l'LTree con le informazioni per la visualizzazione
     *  nell'albero grafico
     */
    public LTree toDisplay() {
      String testoOut = "";
      StringPair SP = logicProps().tables.elementAt(0); // tavola in scan dell'operatore
      testoOut = "Operator    : TableScan";
      testoOut = testoOut + "\nTable       : "+SP ;

      System.out.println("\n+++++++TableScanAlgo  Display  INIZIO  ");

      testoOut = testoOut + "\nResult Type : {{("+ResultType()+")}}";
      // Only a mod other than "f" adds a Scan mode line; a forward scan shows none.
      if (!mod.equals("f")) testoOut = testoOut + "\nScan mode   : backwards";
      testoOut = testoOut + "\nOrder       : ";
      if (phyProps().order.size() != 0){
        for (int i=0; i<phyProps().order.size();i++){
          testoOut = testoOut + (i==0?(((StringTris)phyProps().order.elementAt(i)).first()+" "+((StringTris)phyProps().order.elementAt(i)).second())
                                     :(", " + ((StringTris)phyProps().order.elementAt(i)).first()+" "+((StringTris)phyProps().order.elementAt(i)).second()));
        }
      } else {testoOut = testoOut + "none";}
      // Cardinality and cost are truncated to int for display.
      testoOut = testoOut + "\nCardinality : "+(int)logicProps().numTuples() + " Records";
      testoOut = testoOut + "\nCost        : "+(int)phyProps().costo + " Logical Reads";
      return new LTree("TableScan", testoOut);
    }
}
