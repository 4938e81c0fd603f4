package algoritmi;

import GestConc.DeadlockException;

import catalog.GC_SYSCOLS;

import java.util.Vector;

import operatori.LeafOp;
import operatori.Operator;

import opt.SearchStrategy;

import phrase.Expression;
import phrase.NullConst;

import sqlUtility.LTree;
import sqlUtility.Misc;
import sqlUtility.StringPair;
import sqlUtility.StringTris;

import value.physicalOperators.PhyOp_SortScan;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 *
 * Un SortScanAlgo rappresenta lo scorrimento di una tabella secondo
 * l'ordinamento specificato dal campo <i>orderAttr</i>. Il nome
 * di un SortScanAlgo è: <b>SortScan</b>.
 */
public class SortScanAlgo extends Algorithm {

    /**
     * Each element is a StringPair of attribute and direction. It stays null until applyAlg gives
     * a clone its own vector.
     */
    public Vector orderAttr; //Elenco degli attributi di ordinamento 

    /**
     * Costruttore.
     */
    public SortScanAlgo(SearchStrategy opt) {
        // orderAttr stays null here; only the candidates built by applyAlg carry an order list.
        optimizer = opt;
    }

    /**
     * @return zero in quanto un SortScanAlgo è una foglia dell'albero fisico.
     */
    public int arity() {
        return 0;
    }

    public PhysicProp makePhysicProp() throws Exception {
        return new PhysicProp(this);
    }

    /**
     * Determina tutti i SortScanAlgo applicabili su un nodo logico.
     * @param logic operatore logico scan
     * @param inputs vettore vuoto di algoritmi applicati in input
     * @return un elenco di SortScanAlgo applicabili sulla foglia.
     */
    public Vector applyAlg(Operator logic, Algorithm[] inputs)
            throws Exception {

        Vector algos = new Vector(0,1);

        /*
         * Determina il nome della tabella
         * withVarCor indica se la relazione ha anche una correlation-name
         */
        String relationName;
        boolean withVarCor = false;
        // relation() gives the table name as first() and the correlation name, or null, as
        // second(). With a correlation name, relationName holds that name, not the table name.
        if (((LeafOp) logic).relation().second() == null) {
            relationName = ((LeafOp) logic).relation().first();
        } else {
            relationName = ((LeafOp) logic).relation().second();
            withVarCor = true;
        }
        /*
         * analizza la condizione del comando e determina quei predicati
         * che possono sfruttare un ordinamento della tabella
         */
        if (!(optimizer.query.condition instanceof NullConst)) {
            // Elenco contenente la sola relazione in uso
            Vector tables = new Vector(1,1);
            tables.addElement(((LeafOp) logic).relation());
            Expression condition =
                    optimizer.query.condition.selectCondition(optimizer.query.seqTab, optimizer.query.rifTable);
            Expression auxCondition =
                    optimizer.query.condition.selectCondition(optimizer.query.seqTab, optimizer.query.rifTable);
            // attrCondition comes from the condition after eliminateCondition on this table, and
            // attrSelection from the part selected for this table. A candidate needs an attribute
            // of this relation that is in the first list and absent from the second.
            Expression complCondition = auxCondition.eliminateCondition(tables, optimizer.query.rifTable);
            Vector attrCondition = complCondition.selectAttributes();
            Expression selectCond = condition.selectCondition(tables, optimizer.query.rifTable);
            Vector attrSelection = selectCond.selectAttributes();
            for (int i = 0; i < attrCondition.size(); i++) {
                String attr = (String) attrCondition.elementAt(i);
                // controllo se l'attributo della condizione appartiene alla relazione in uso
                if (withVarCor) {
                    // A dot at position 0 counts as no qualifier. A qualified name is accepted on
                    // its prefix alone, matched against the correlation name; its column is not
                    // looked up in GC_SYSCOLS.
                    if (attr.indexOf('.') > 0) {
                        // recupero la correlation . attributo
                        String theAttr = attr.substring(0, attr.indexOf('.'));
                        // controllo se la correlation è la stessa della tabella
                        if (!theAttr.equals(relationName)) {
                            continue;
                        }
                    } else {
                        // nel caso in cui non c'è punteggiatura controllo il 
                        // nome della tabella
                        if (!GC_SYSCOLS.isIn(attr, ((LeafOp) logic).relation().first())) {
                            continue;
                        }
                    }
                } else {
                    // Without a correlation name, the attribute string goes to isIn as it stands,
                    // qualified or not.
                    if (!GC_SYSCOLS.isIn(attr, relationName)) {
                        continue;
                    }
                }

                /*
                 * La proprietà di ordinamento si ha solo se l'attributo non
                 * è selezionato nella sottoespressione della relazione
                 */
                if (!Misc.containsAttributes(attrSelection, attr,
                        ((LeafOp) logic).relation(), optimizer.query.rifTable)) {
                    // Each accepted attribute yields its own SortScan ordered on that attribute
                    // alone, always ascending. A repeated attribute in attrCondition yields a
                    // repeated candidate.
                    Vector order = new Vector(0,1);
                    order.addElement(new StringPair(attr, "asc"));
                    // The clone shares this orderAttr, so it is replaced by a new vector rather
                    // than modified.
                    SortScanAlgo newSortScan =(SortScanAlgo) clone();
                    newSortScan.orderAttr = order;
                    algos.addElement(newSortScan);
                }

            }
        }

        /*
         * analizza anche l'attributo di ordinamento dell'operatore logico
         * e costruisce un nuovo vettore orderAttr con gli attributi di
         * ordinamento compatibili con il contenuto della tabella in uso e 
         * relativi al Correlation-Name nel caso sia presente.
         * il controllo sugli attributi presenti nella tabella avviene anche
         * in assenza di Correlation-Name
         */
        if (logic.optimizer.query.attrOrd.size() > 0) {
            SortScanAlgo newSortScan = (SortScanAlgo) clone();
            newSortScan.orderAttr = new Vector(0,1);
            // Columns are looked up by the table name even when a correlation name is in use.
            Vector attrTabella = GC_SYSCOLS.getAttrRel(
                    ((LeafOp) logic).relation().first());
            for (int i = 0; i < logic.optimizer.query.attrOrd.size(); i++) {
                StringPair attr = (StringPair) logic.optimizer.query.attrOrd.elementAt(i);
                // An unqualified name (no dot, or a dot at position 0) is checked against the
                // table's columns whether or not a correlation name is present.
                String attrName = attr.first(); // estraggo solo il nome
                // controllo la presenza del punto che indica un Correlation-Name
                if (attrName.indexOf(".") <= 0) {
                    // controllo che l'attributo faccia parte della tabella
                    boolean trovato = false;
                    for (int j = 0; j < attrTabella.size(); j++) {
                        if (((String) attrTabella.elementAt(j)).equals(attrName)) {
                            trovato = true;
                            break;
                        }
                    }
                    if (!trovato) {
                        continue;
                    } else {
                        // attributo confermato
                        newSortScan.orderAttr.addElement(attr);
                    }
                } else {
                    // nel caso in cui sia presente il Correlation-Name
                    // estraggo separatamente Correlation-Name e nome attributo
                    String attrVarCor = attrName.substring(0, attrName.indexOf("."));
                    // A qualified name is kept only when its prefix is the relation's correlation
                    // name, or the table name when it has none. The original pair, prefix
                    // included, is what gets added.
                    attrName = attrName.substring(attrName.indexOf(".") + 1, attrName.length());
                    if (attrVarCor.equals(relationName)) {
                        boolean trovato = false;
                        for (int j = 0; j < attrTabella.size(); j++) {
                            if (((String) attrTabella.elementAt(j)).equals(attrName)) {
                                trovato = true;
                                break;
                            }
                        }
                        if (!trovato) {
                            continue;
                        } else {
                            // attributo confermato
                            newSortScan.orderAttr.addElement(attr);
                        }
                    }
                }
            }
            // If no ORDER BY attribute matches, no candidate is added; both branches return the
            // same list.
            if (newSortScan.orderAttr.size() > 0) {
                algos.addElement(newSortScan);
            }
            return algos;
        } else {
            return algos;
        }
    }

    /**
     * Only optimizer and the orderAttr reference are carried over; properties bound to the tree are not.
     */
    public Object clone() {
        SortScanAlgo newSortScan = new SortScanAlgo(optimizer);
        newSortScan.orderAttr = this.orderAttr;
        return newSortScan;
    }
    
    public String toString() {
        return "SortScan " + phyProps().costo;
    }

    public PhysicalOperator generatePhysicalOperatorTree(Vector printers)
            throws DeadlockException {
        // The physical operator takes its order from phyProps().order, not from orderAttr.
        // printers must hold a MyPrintWriter at index 0, and only the first table in logicProps()
        // is scanned.
        return new PhyOp_SortScan(logicProps().tables.elementAt(0),
                phyProps().order,
                ((MyPrintWriter) printers.elementAt(0)));
    }

    /**
     *  Restituisce il testo per la visualizzazione in window del nodo fisico
     *  <b>SortScan</b>
     * @param dist numero di spazi di rientro
     */    
    public String toWindow (int dist) {
      String testoOut = "";
      StringBuffer SB = new StringBuffer();
      for (int x =0; x < dist; x++)
              SB.append(" ");
      String spazi = SB.toString();
      StringPair SP = logicProps().tables.elementAt(0); // tavola in scan dell'operatore
      testoOut = testoOut + "\n" +spazi + "SortScan(";
      testoOut = testoOut + "\n" +spazi + "         " + SP;
      String stringa = "";
      if (phyProps().order.size() != 0){
        // Order entries are read as StringTris. Entries (a, asc) and (b, desc) print as "{a asc,b
        // desc}"; an empty order prints as "{}".
        stringa = stringa + ((StringTris)phyProps().order.elementAt(0)).first() + " " + ((StringTris)phyProps().order.elementAt(0)).second();
      }
      for (int x=1; x<phyProps().order.size(); x++){
        stringa = stringa + ","+ ((StringTris)phyProps().order.elementAt(x)).first() + " " + ((StringTris)phyProps().order.elementAt(x)).second();
      }
      testoOut = testoOut + "\n" +spazi + "         {"+stringa+"}";
      testoOut = testoOut + "\n" + spazi + "        )";
      return testoOut;
   }

   /**
     *  Restituisce la stringa con il tipo degli attributi del risultato
     *  per la visualizzazione nell'albero grafico
     */
    public String ResultType (){
      String testoOut = "";
      String Attributo = "";
      String AttributoVar = "" ;
      String TipoAttributo = "";
      StringPair SP = logicProps().tables.elementAt(0); // tavola in scan dell'operatore

      System.out.println("\n===SortScan Algo ResultType() phyProps().attributi  " + phyProps().attributi);
      for (int i = 0; i < phyProps().attributi.size(); i++){
        Attributo = ((StringTris)phyProps().attributi.elementAt(i)).first();
        // The displayed name carries the correlation prefix, while the type is looked up by the
        // bare attribute in the base table.
        if (SP.second() != null) {
           AttributoVar = SP.second() + "." + Attributo;
        } else {
           AttributoVar = Attributo;
        }
        try {
          // If getType throws, the attribute is shown with an empty type.
          TipoAttributo = GC_SYSCOLS.getType(Attributo,SP.first()).toString();
        } catch (Exception e) {
            TipoAttributo = "";
            System.out.println("\n+++++++++SortScanAlgo ResultType() exception : " + e);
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
     *  Restituisce l'LTree con le informazioni per la visualizzazione
     *  nell'albero grafico
     */    
    public LTree toDisplay() {
      String testoOut = "";
      LTree nodo = null;
      StringPair SP = logicProps().tables.elementAt(0); // tavola in scan dell'operatore
      testoOut = "Operator    : SortScan";
      testoOut = testoOut + "\nResult Type : {{("+ResultType()+")}}";
      testoOut = testoOut + "\nTable       : "+SP ;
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
      nodo = new LTree("SortScan", testoOut);
      return nodo;
    }
}
