package phrase.sqlCommand;

import GestConc.DeadlockException;

import GestoreOrdinamento.ProprietaAttributo;

import algoritmi.Algorithm;
import algoritmi.OrderBySetAlgo;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSTABLE;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import opt.Greedy;
import opt.IDP;
import opt.OptimizerOptions;
import opt.QueryInfo;
import opt.SearchStrategy;
import opt.UniformCost;

import phrase.AsIdeExp;
import phrase.Expression;

import sqlUtility.Errors;
import sqlUtility.Misc;
import sqlUtility.PrintUtility;
import sqlUtility.StringPair;
import sqlUtility.VectorUtility;

import type.IntType;
import type.RelType;
import type.Type;

import value.Value;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * ORDER BY wrapped around a query body. It extends Select so it can stand where a Select is
 * expected, and copies the body's projection, table map, grouping and having condition at
 * construction.
 */
public class OrderBy extends Select {

  /** Corpo della query */
  Select select;
  /** Attributi di ordinamento della query */
  private Vector attrOrd;

  private boolean uselessOrderBy = false;

  /* Ogni elemento di questo vettore e` una ProprietaAttributo che indica la chiave nel risultato e`
     in ordine ascendente o discendente. Questa informazione sara` usata dall'algoritmo di ordinamento
     per stabilire l'ordine dei record.
     Ogni elem. è una istanza di ProprietaAttributo :
     ( int posizione, char tipo, char criterio ) */
  private Vector StrutturaChiave = new Vector();

  /** Costruisce la struttura order by
   * @param select query aperta in costruzione
   * @param attrOrd vettore di stringPair contenente <nome attributo, asc/desc>
   */
  public OrderBy(Select select, Vector attrOrd, MyPrintWriter output) throws Exception {
    // attrOrd holds StringPair <attribute, "asc"/"desc">. The vector is kept by reference and
    // later handed to the QueryInfo as is.
    this.attrOrd = attrOrd;
    this.select = select;
    this.prjAttrs = select.prjAttrs;
    this.table = select.table;

    this.attrGroup = select.attrGroup;
    this.havingCond = select.havingCond;
    this.output = output;
  }

  /**
   * Costruisce la stringa rappresentante il comando OrderBy
   * @return restituisce una serie di caratteri che rappresenta

     presenza di una order by
   */
  public String toString() {
    StringBuffer SB = new StringBuffer();
    SB.append(select.toString());
    SB.append(" ORDER BY ");

    String attrOrdStr = attrOrd.toString();
    // Strips the brackets from Vector.toString: "[x, y]" becomes "x, y", and an empty list gives
    // "".
    SB.append(attrOrdStr.substring(1, attrOrdStr.length() - 1));

    return SB.toString();
  }

  /**
   * Stampa la struttura sullo schermo
   * @param dist numero di spazi di rientro
   */
  public void toPrint(int dist, MyPrintWriter output) {
    StringBuffer SB = new StringBuffer();
    for (int x = 0; x < dist; x++)
      SB.append(" ");
    String spazi = SB.toString();

    select.toPrint(dist, output);
    output.append("\n");
    output.append(spazi + "ORDER BY ");

    // attrOrd must hold at least one element, or elementAt(0) throws. Pairs (a,asc),(b,desc) print
    // as "a asc,b desc", with no space after the comma.
    String attrOrdNuovo = (((StringPair)attrOrd.elementAt(0)).first()+" " + ((StringPair)attrOrd.elementAt(0)).second());

    for (int x = 1; x < attrOrd.size(); x++)
      attrOrdNuovo += ("," + ((StringPair)attrOrd.elementAt(x)).first()+" " + ((StringPair)attrOrd.elementAt(x)).second());

    output.append(attrOrdNuovo);
  }

  public void toPrintWithoutSelect(int dist, MyPrintWriter output) {
    StringBuffer SB = new StringBuffer();
    for (int x = 0; x < dist; x++)
      SB.append(" ");
    String spazi = SB.toString();

    select.toPrintWithoutSelect(dist, output);
    output.append("\n");
    output.append(spazi + "ORDER BY ");

    String attrOrdNuovo = (((StringPair)attrOrd.elementAt(0)).first()+" " + ((StringPair)attrOrd.elementAt(0)).second());

    for (int x = 1; x < attrOrd.size(); x++)
      attrOrdNuovo += ("," + ((StringPair)attrOrd.elementAt(x)).first()+" " + ((StringPair)attrOrd.elementAt(x)).second());

    output.append(attrOrdNuovo);
  }

  /**
   * Restituisce i nomi delle tabelle dei vari attributi
   * @param table hashtable da riempire
   * @return il vettore calcolato dalla select
   */
  public Vector conditionTable(Hashtable table) {
    return select.conditionTable(table);
  }

  /**
   * Effettua il controllo statico sull'ordinamento della tabella.
   * @param tenv ambiente dei tipi
   * @return restituisce una relType
   */
  public Type check(TyEnvType tenv) throws Exception {
    System.out.println("\n==========ORDER BY check inizio tiporel " + select);
    System.out.println("\nTRACCIA>>>>>>>>>>>>ORDER BY check INIZIO:  USA check di SFWhere  \nselect = " + select +"\nselect class = "+select.getClass().getName());

    // The body is checked first: it refreshes prjAttrs and yields the RelType whose attrRel and
    // tipoattr the key is built from.
    Type tiporel = select.check(tenv); // Usa check di SFWhere
    this.prjAttrs = select.prjAttrs;

    Vector attrOrdOnly = new Vector(0, 1);
    Vector attrOrdCritOnly = new Vector(0, 1);
    for (int i = 0; i < attrOrd.size(); i++) {
      StringPair eleOrderBy = (StringPair) attrOrd.elementAt(i);
      attrOrdOnly.addElement(eleOrderBy.first());
      // Only the exact string "asc" maps to 'c'; any other value, including "ASC", maps to 'd'.
      attrOrdCritOnly.addElement(eleOrderBy.second().equals("asc")?new Character('c'):new Character('d'));
    }

    //  Controllo di semantica : non duplicati
    if (!VectorUtility.isSetOf(attrOrdOnly))
      Errors.semanticError("Duplicated attributes in ORDER BY ");

    //  Controllo di semantica : tutti compresi
    if (!VectorUtility.isSubsetOf(attrOrdOnly, ( (RelType) tiporel).attrRel))
      Errors.semanticError("An attribute in ORDER BY ", "is not in SELECT");

    Vector attributiTipoRel = ((RelType) tiporel).attrRel;

    Vector tipiAttributiTipoRel = ((RelType) tiporel).tipoattr;
    // One key entry per match, in ORDER BY order, with 1-based column positions. With attrRel
    // [a,b,c] and ORDER BY c desc, a asc, the entries are (3,type,'d') then (1,type,'c'). Type is
    // 'i' for IntType and 's' for every other type.
    for (int i = 0; i < attrOrdOnly.size(); i++) {
      for (int j = 0; j < attributiTipoRel.size(); j++) {
        if (attrOrdOnly.elementAt(i).equals(attributiTipoRel.elementAt(j))) {

          StrutturaChiave.addElement(new ProprietaAttributo(j + 1,
               (tipiAttributiTipoRel.elementAt(j) instanceof IntType) ? 'i' : 's',
               (Character)attrOrdCritOnly.elementAt(i)));

        }
      }
    }
    return tiporel;
  }

  /** Valuta la query
   * @param venv ambiente dei valori
   * @return ritorna il valore, sottoforma di albero di operatori fisici, di questa query
   * @exception  Exception lancia eccezioni
   */
  public Value eval(TyEnvVal venv) throws Exception {
    if ( select instanceof SetOperator) {
      // The query text is captured before timeStart, so the reported time covers only plan
      // building and the optional sort.
      String theQuery = this.toWindow(0);
      long timeStart = System.currentTimeMillis();
      ((SetOperator)select).eliminaDuplicati();
      ((SetOperator) select).evalPlanDescriptor(venv);
      Algorithm piano;
      // A sort is added only when the set operator's plan does not already deliver the requested
      // order; otherwise its plan is used unchanged.
      if (! Misc.isOrdered(attrOrd, ((SetOperator) select).piano.phyProps().order, table))
      {
        String ottim = "";
        if(OptimizerOptions.GreedySearch) ottim = "GREEDY";
         else if (OptimizerOptions.IDPSearch) ottim = "IDP";
        // lunghezza complessiva della chiave di ordinamento
        double lenght = 0.0;
        for (int x=0; x< attrOrd.size();x++)
        {
          String attributo = ((StringPair)attrOrd.elementAt(x)).first();
          String tab = (String)table.get(attributo);
          if(GC_SYSTABLE.isIn(tab))
          {
            Type tipo = GC_SYSCOLS.getType(Misc.quotedString(attributo),tab);
            lenght += (double) tipo.size();
          }
          else
            lenght+= 5.0; // bisognera mettere una misura

        }
        piano = new OrderBySetAlgo( ((SetOperator) select).piano, attrOrd, ottim,lenght,StrutturaChiave);
        piano.bindPhysicProp();
      }
      else
        piano = ((SetOperator) select).piano;
      long timeFinish = System.currentTimeMillis();

      PhysicalOperator alberoIteratori = null;
      // A missing plan is only reported, and null is returned as the operator tree.
      if (piano == null) System.out.println("OPT non ha generato un piano");
        else {
          // The plan text is written out in every mode except "Execute".
          if(!BDConnect.execMode.equals("Execute")) {
            String pianoDaStampare = piano.toWindowLeo(timeFinish-timeStart, theQuery,"");
            output.append("\n" + pianoDaStampare + "\n");
          }

          // The output writer is passed to the physical operators through this parameter vector.
          Vector param = new Vector(0, 1);
          param.addElement(output);
          alberoIteratori = piano.generatePhysicalOperatorTree(param);
        }
        return alberoIteratori;
    } else {

      // Subselects are evaluated before normalizing to CNF, and the having condition is processed
      // after that.
      Expression cond = giveConditionSelect();
      cond.evalSottoselect(venv);         // Elimina eventuali sottoselect
      normalizeCondition();
      Expression condH = giveConditionHaving();
      condH.evalSottoselect(venv);

      SearchStrategy optimizer = null;
      // One of the three search options must be set, or optimizer stays null and the next line
      // fails. UniformCost takes priority, then Greedy, then IDP.
      if (OptimizerOptions.UniformCostSearch) optimizer = new UniformCost("");
      else	if (OptimizerOptions.GreedySearch) optimizer = new Greedy("");
       else if (OptimizerOptions.IDPSearch) optimizer = new IDP("");

      optimizer.query = translateToQuery();
      // rifTable must be set before init().
      optimizer.query.rifTable = table;
      if (OptimizerOptions.DEBUG)
        System.out.println("\n query Info " +  optimizer.query);
      optimizer.query.init();
      Algorithm planeDescriptor = optimizer.optimize();
      if(OptimizerOptions.DEBUG) System.out.println("\n piano " + planeDescriptor);
       /** Show The Plan side effect on windows variable*/
      PrintUtility.showPlan(optimizer, output, this.toWindow(0));

      Vector param = new Vector(0, 1);
      param.addElement(output);

      return planeDescriptor.generatePhysicalOperatorTree(param);
    }
  }

  /**
   * Cerca la condizione di valore under con l'attributo indice
   * @param tab vettore di nomi di tabella
   * @param indice nome attributo (cerca l'indice)
   * @param attributi attributi della tabella
   * @param table hashtable
   * @return ritorna la condizione trovata
   * @exception  DeadlockException solleva il deadlock
   */
  public Expression selectConditionIndex(Vector tab, String indice, Vector attributi, Hashtable table) throws
      DeadlockException {
    return select.selectConditionIndex(tab, indice, attributi, table);
  }
  /**
   * Restituisce la condizione di select
   * @return ritorna la condizione di select
   */
  public Expression giveConditionSelect(

      ) {
    return select.giveConditionSelect();
  }

  /**
   * Restituisce la condizione di having
   * @return ritorna la condizione di having
   */
  public Expression giveConditionHaving() {
    // Returns the having condition copied from the body at construction rather than asking the
    // body again.
    return havingCond;
  }

  /**
   * Normalizza la condizione in forma CNF
   * @exception Exception lancia eccezioni
   */
  public void normalizeCondition() throws Exception {
    select.normalizeCondition();
  }

  /**
   * Restituisce le tabelle nella from della select
   * @return le tabelle nella from della select
   */
  public Vector tablesInFrom(){
    return select.tablesInFrom();
  }

  /**
   * @return returns the QueryInfo corresponding to the orderby
   */
  public QueryInfo translateToQuery() {
    System.out.println("\n************  ORDERBY PRIMA translateToQuery ");
    QueryInfo query =  select.translateToQuery();
    System.out.println("\n************  ORDERBY DOPO translateToQuery ");
    System.out.println("\n************  ORDER BY DOPO translateToQuery "+query.toString()
      +"\nquery.StrutturaChiaveDistinct = "+ query.StrutturaChiaveDistinct
      +"\nquery.StrutturaChiaveOrd = "+query.StrutturaChiaveOrd);

    Vector varCorr = new Vector(0,1);
    for(int i=0; i< this.prjAttrs.size(); i++)
    {
      if ((prjAttrs.elementAt(i) instanceof phrase.AsIdeExp))
        varCorr.addElement( ((AsIdeExp)prjAttrs.elementAt(i)).name);
      else
        varCorr.addElement("");
    }
    System.out.println("\n************  ORDER BY DOPO translateToQuery costruisco l'ordinamento "
      +"\nattrOrd = "+this.attrOrd
      +"\nvarCorr = "+varCorr);
    // The same vector object is shared, so changes made through query.attrOrd also affect
    // this.attrOrd.
    query.attrOrd = this.attrOrd;
    System.out.println("\n************  ORDER BY translateToQuery "
      +"\nquery.attrOrd = "+query.attrOrd);

  // Allinea i criteri di un eventuale group by a quelli dell'order by
    if(query.withGroupBy && (query.attrGroup.size()>0))
    {
      String val = ((StringPair)query.attrGroup.elementAt(0)).first();
      String cri = ((StringPair)query.attrGroup.elementAt(0)).second();
      StringPair eleGB = new StringPair("","");
      for (int i= 0; i< query.attrOrd.size(); i++)
      {
           val = ((StringPair)query.attrOrd.elementAt(i)).first();
           cri = ((StringPair)query.attrOrd.elementAt(i)).second();
           for (int j= 0; j< query.attrGroup.size(); j++)
           {
              eleGB = (StringPair)query.attrGroup.elementAt(j);
              if(val.equals(eleGB.first()) && !cri.equals(eleGB.second()))
              {
                ((StringPair)query.attrGroup.elementAt(j)).updSecond(cri);
                break;
              }
           }
      }
    }

// Allinea i criteri di un eventuale distinct a quelli dell'order by
    if(query.attrOrdDistinct.size()>0)
    {
      String val = "";
      String cri = "";
      StringPair eleDI = new StringPair("","");
      for (int i= 0; i< query.attrOrd.size(); i++)
      {
           val = ((StringPair)query.attrOrd.elementAt(i)).first();
           cri = ((StringPair)query.attrOrd.elementAt(i)).second();
           for (int j= 0; j< query.attrOrdDistinct.size(); j++)
           {
              eleDI = (StringPair)query.attrOrdDistinct.elementAt(j);
              if(val.equals(eleDI.first()) && ! cri.equals(eleDI.second()) )
              {
                // This local shadows the field. query.attrOrd, not this variable, is the list
                // being scanned.
                StringPair attrOrd = new StringPair(val,cri);
                query.attrOrdDistinct.removeElement(query.attrOrdDistinct.elementAt(j));
                query.attrOrdDistinct.insertElementAt(attrOrd,j);
                ProprietaAttributo oldProp = (ProprietaAttributo) query.StrutturaChiaveDistinct.elementAt(j);
                ProprietaAttributo newProp = new ProprietaAttributo(oldProp.getPosizione(), oldProp.getTipo(), 'd');
                query.StrutturaChiaveDistinct.removeElement(query.StrutturaChiaveDistinct.elementAt(j));
                query.StrutturaChiaveDistinct.insertElementAt(newProp,j);
                break;
              }
           }
      }
      for ( int i=0; i< query.StrutturaChiaveDistinct.size();i++)
        System.out.println("\n************  ORDER BY translateToQuery SCD["+i+"] "+query.StrutturaChiaveDistinct.elementAt(i));
      for ( int i=0; i< this.StrutturaChiave.size();i++)
        System.out.println("\n************  ORDER BY translateToQuery "+" SC["+i+"] "+this.StrutturaChiave.elementAt(i));
    }
    // StrutturaChiaveOrd is the same StringPair vector as attrOrd, not a list of
    // ProprietaAttributo.
    query.StrutturaChiaveOrd = query.attrOrd;
    System.out.println("\n************  FINE ORDER BY translateToQuery "+query.toString()
      +"\nquery.StrutturaChiaveDistinct = "+ query.StrutturaChiaveDistinct
      +"\nquery.StrutturaChiaveOrd = "+query.StrutturaChiaveOrd);

    return  query;
  }

  /**
   * Restituisce la struttura come stringa
   * @param dist caratteri da cui partire
   * @return la struttura come stringa
   */
  public String toWindow(int dist){
    String output = "";
    StringBuffer SB = new StringBuffer();

    for (int x = 0; x < dist; x++)
      SB.append(" ");
    String spazi = SB.toString();

    output += select.toWindow(dist);
    output += "\n" + spazi + "ORDER BY ";

    // As in toPrint, attrOrd must be non-empty, and entries are joined with "," and no space.
    String attrOrdNuovo = (((StringPair)attrOrd.elementAt(0)).first()+" " + ((StringPair)attrOrd.elementAt(0)).second());

    for (int x = 1; x < attrOrd.size(); x++)
      attrOrdNuovo += ("," + ((StringPair)attrOrd.elementAt(x)).first()+" " + ((StringPair)attrOrd.elementAt(x)).second());

    output+=attrOrdNuovo;

    return output;
  }

  public String toWindowWithoutSelect(int dist){
    String output = "";
    StringBuffer SB = new StringBuffer();

    for (int x = 0; x < dist; x++)
      SB.append(" ");
    String spazi = SB.toString();

    output += select.toWindowWithoutSelect(dist);
    output += "\n" + spazi + "ORDER BY ";

    String attrOrdNuovo = (((StringPair)attrOrd.elementAt(0)).first()+" " + ((StringPair)attrOrd.elementAt(0)).second());

    for (int x = 1; x < attrOrd.size(); x++)
      attrOrdNuovo += ("," + ((StringPair)attrOrd.elementAt(x)).first()+" " + ((StringPair)attrOrd.elementAt(x)).second());

    output+=attrOrdNuovo;

    return output;
  }
}
