/*
 * A single-input plan node that removes duplicate rows. During optimisation, propsRequired asks
 * its input to be sorted on the query's distinct attributes. It asks nothing when the input is
 * already in that order, or when sortInutile finds every projected attribute bound by the WHERE
 * condition. Once a plan is chosen, generatePhysicalOperatorTree wraps the child's physical
 * operator in a PhyOp_Distinct. toWindow renders the plan as indented text, and toDisplay renders
 * it as a tree node. Both read state from the shared optimizer's query.
 */
package algoritmi;

import GestConc.DeadlockException;

import java.util.Vector;

import operatori.Operator;

import opt.OptUtility;
import opt.QueryInfo;
import opt.SearchStrategy;

import phrase.AndExp;
import phrase.AsIdeExp;
import phrase.EqExp;
import phrase.Expression;
import phrase.IdeExp;
import phrase.NotExp;
import phrase.OrExp;

import sqlUtility.LTree;
import sqlUtility.Misc;
import sqlUtility.StringPair;
import sqlUtility.StringTris;

import value.physicalOperators.PhyOp_Distinct;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class DistinctAlgo extends UnaryAlgorithm
{
  
  /**
   * Stores the enforcer array by reference. Any sharing between copies is broken only by clone.
   */
  public DistinctAlgo(Vector rafforzatori[], SearchStrategy opt)
  {
    this.optimizer=opt;
    this.enforcers=rafforzatori;
    
  }
  
  public PhysicProp makePhysicProp () throws Exception
  {
    return new PhysicProp (this);
  }
  
  
  /**
   * Gives each enforcer list new clones of its algorithms, so the copy shares no enforcer objects
   * with the original. The copy has no children and no physical properties until bindToTree and
   * bindPhysicProp run, as makePhysicNode does.
   */
  public Object clone()
  {
    
    Vector raff [] = new Vector[enforcers.length];
    for (int i=0; i< enforcers.length;i++)
    {
      raff[i]=new Vector(0,1);
      for (int j=0; j < enforcers[i].size();j++)
      {
        Algorithm alg=(Algorithm)enforcers[i].elementAt(j);
        raff[i].addElement(alg.clone());
      }
    }
    return new DistinctAlgo(raff,optimizer);
    
  }
  
  
  public String toString()
  {
    return ("DistinctAlgo "+phyProps().costo+" {" + input()+"}");
  }
  
  public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException
  {
    System.out.println("\nINIZIO DistinctAlgo generatePhysicalOperatorTree" );
    // Element 0 of param must be the output writer. The whole param vector is passed down to the
    // child.
    MyPrintWriter out = (MyPrintWriter) param.elementAt(0);
   
    PhysicalOperator PhyOp;
    // With or without GROUP BY, the result depends only on whether the input is a SortAlgo. A
    // SortAlgo input is built through myGeneratePhysicalOperatorTree instead of the usual method.
    if (optimizer.query.attrGroup.size()>0)    
    {
      if ((input() instanceof SortAlgo) ==false)        
      {
        
        //Non c'è ordine
        PhyOp =  new PhyOp_Distinct(input().generatePhysicalOperatorTree(param),out);
      }
      else
      {
        //Questo è l' Algoritmo apposta
        PhysicalOperator PhyOpFiglio =((SortAlgo)input()).myGeneratePhysicalOperatorTree(param);
        PhyOp =  new PhyOp_Distinct(PhyOpFiglio,out);
      }
    }
    else
    {
      //Non avendo aggregati Guardo solo il Sort senza vedere anche gli ordini.
      if (input() instanceof SortAlgo ==false)        
      {
        
        
        //Non c'è ordine
        PhyOp =  new PhyOp_Distinct(input().generatePhysicalOperatorTree(param),out);
      }
      else
      {
        //Questo è l' Algoritmo apposta
        PhysicalOperator PhyOpFiglio =((SortAlgo)input()).myGeneratePhysicalOperatorTree(param);
        PhyOp =  new PhyOp_Distinct(PhyOpFiglio,out);
      }
    }
    return PhyOp;
  }
  
  
  //Necessito solo che sia ordinato
  
  
  public  PhysicProp propsRequired(Operator nodoLogico,Algorithm[] inputs,int index)
  { 
    //L'ho messa sull'ordine di attributi con cui è presente la chiave distinct
    //Se tutti ordinati dal più significativo al meno significativo, allora uno
    //Scan in quell'ordine, va bene. Qualsiasi altro ordine no.
    System.out.println("\n+++++++INIZIO   DistinctAlgo  "+
                       "\nopt.query.StrutturaChiaveDistinct = "+      optimizer.query.StrutturaChiaveDistinct
                      +"\nopt.query.StrutturaChiaveOrd = "+           optimizer.query.StrutturaChiaveOrd);
    // A null result means no physical property is required. getEnforced then keeps the input plan
    // as it is and applies no enforcer.
    if (!(Misc.isOrdered(optimizer.query.attrOrdDistinct,inputs[0].phyProps().order,optimizer.query.rifTable)))
    { 
      // A sort whose key is fully fixed by the WHERE condition would add cost and nothing else, so
      // no order is requested.
      if(sortInutile(nodoLogico))  return null;
      
      
      PhysicProp prop=new PhysicProp();
      
      // Builds one order entry per distinct attribute, finding its table through rifTable. For
      // example, attrOrdDistinct [(A, ASC)] with rifTable mapping A to T gives an order of [(A,
      // ASC, T)].
      for(int y=0;(y<optimizer.query.attrOrdDistinct.size());y++)
      {
        String attr = ((StringPair)(optimizer.query.attrOrdDistinct.elementAt(y))).first();
        String crit = ((StringPair)(optimizer.query.attrOrdDistinct.elementAt(y))).second();
        String tab = (String)inputs[0].optimizer.query.rifTable.get(attr);
        prop.order.addElement(new StringTris(attr,crit,tab));
      }
      // The key structure is copied as well, so the enforcer can sort on the same composite key.
      prop.StrutturaChiave=optimizer.query.StrutturaChiaveDistinct;  
      return prop;
    }  
    else  return null;
  }
  
  /**
   * Returns true only in one case. The condition must be an AND, OR or NOT, or an equality on a
   * query without star. Its link table must be non-null. Every projection attribute must also be
   * bound according to OptUtility.legato.
   */
  private boolean sortInutile(Operator nodoLogico)
  {
     boolean esito=false;
    QueryInfo query= nodoLogico.optimizer.query;
     Expression condizione = query.condition ;
     //Elaboro la condizione per aggregarla. Mi serve solo di indovinare la Chiave
     //del sort Tutte le altre condizioni mi sono inutili
     if (
        (condizione instanceof AndExp) ||
        (condizione instanceof OrExp) ||
        (condizione instanceof NotExp) ||
        (condizione instanceof EqExp && !query.star))
     {
       Vector tabella= condizione.getTabellaLegami();
       if (tabella!=null)
       {
         Vector tabellaLegami = new Vector(0,1);
         
         for (int i=0; (i<tabella.size());i++)
         {
           StringPair elemento =  (StringPair)tabella.elementAt(i);
           
           // Pairs whose second element is empty are moved to tabellaLegami and removed from
           // tabella. legato then receives the two groups separately.
           if ("".equals(elemento.second()))  tabellaLegami.addElement(elemento);
         }
         for (int i=0; i<tabellaLegami.size();i++)  tabella.removeElement(tabellaLegami.elementAt(i));
         
         boolean  tuttiLegati= true;
         //Controllo gli attributi di proiezione
         for( int i=0; i<query.prjAttrs.size(); i++)
         {
           // Each projection is compared by its textual form. The loop stops at the first unbound
           // attribute.
           String attributo =  ((IdeExp)query.prjAttrs.elementAt(i)).toString();
           if (!OptUtility.legato(attributo,tabellaLegami ,tabella))
           {      
             tuttiLegati=false;
             break;
           }   
         }
         if (tuttiLegati)   esito=true;     
       } 
     }
    return(esito);
  }
  
  
 /**
  * dist is the indentation in spaces. The child is indented by 9 more, the length of "Distinct(",
  * so it lines up inside the parenthesis.
  */
 public String toWindow(int dist)
 {
   String testoOut="";
   StringBuffer SB = new StringBuffer();
   
   for (int x = 0; x < dist; x++) {
     SB.append(" ");
   }
   String spazi = SB.toString();
   if (optimizer.query.attrGroup.size()>0)
   {
     if ((input() instanceof SortAlgo) ==false)
     {
       //Non devo ordinare l'input: viene ordinato da solo per il fatto che
       //devo fare il Group By
       testoOut +=input().toWindow(dist);
     }
     else
     {
       testoOut += "\n" + spazi + "Distinct(";        
       testoOut += input().toWindow(dist + 9);
       testoOut += "\n" + spazi + "        )";
     }
     
   }
   else
   {
     testoOut += "\n" + spazi + "Distinct(";        
     testoOut += input().toWindow(dist + 9);
     testoOut += "\n" + spazi + "        )";
   }
   return testoOut;
 }
 
  
  
  
  /**
   * Distinct does not change the row shape, so the input's result type is reported unchanged.
   */
  public String ResultType(){
    return input().ResultType();
  }
  
  
  /**
   * Builds a tree node with operator, result type, order, cardinality and cost, and attaches the
   * input's own display tree as its child. The order line comes from one of three sources,
   * depending on the distinct attributes and GROUP BY.
   */
  public LTree toDisplay()
  {
    LTree nodo=null;
    LTree  figlio=null;
    String testoOut="";
      
    System.out.println( "\n+++++DDDDDD INIZIO DistinctAlgo toDisplay() " +    
                        "\norder = " + phyProps().order+
                        "\ninput order = " + input().phyProps().order +
                        "\ninput attrs = "+ input().phyProps().attributi+
                        "\nopt.query.attrOrdDistinct = "+   optimizer.query.attrOrdDistinct+
                        "\nopt.query.StrutturaChiaveDistinct ="+ optimizer.query.StrutturaChiaveDistinct + 
                        "\nopt.query.	StrutturaChiaveOrd ="+	   optimizer.query.StrutturaChiaveOrd +
                        "\nopt.query.toString() ="+   optimizer.query.toString());
  
   
    System.out.println( "\n+++++DDDDDD INIZIO DistinctAlgo Informazione nodo display: basta?  " +
                        "\nOrder = opt.query.attrOrdDistinct = "+optimizer.query.attrOrdDistinct);
    
    
 
    testoOut = "Operator    : Distinct";
    testoOut += "\nResult Type : {{(" + ResultType() +")}}";
    testoOut += "\nOrder       : ";
    
    // Matches each distinct attribute with the projection at the same index, so prjAttrs must have
    // at least as many elements as attrOrdDistinct. For example, (T.A, ASC) matched with "T.A AS
    // X" becomes (X, ASC), so the user sees the alias.
    Vector<StringPair> newattrOrdDistinct = new Vector<StringPair>(0,1);
    for (int j=0; j< optimizer.query.attrOrdDistinct.size();j++)
    {String attrOrdDist =    ((StringPair)(optimizer.query.attrOrdDistinct.elementAt(j))).first();
      String OrdAttrOrdDist =    ((StringPair)(optimizer.query.attrOrdDistinct.elementAt(j))).second();
      String attrPrj = null;
      String attrPrjAs = null;
      if (optimizer.query.prjAttrs.elementAt(j) instanceof AsIdeExp ){
        attrPrj =  ((AsIdeExp)optimizer.query.prjAttrs.elementAt(j)).getCorpo().toString();
        attrPrjAs = ((AsIdeExp)optimizer.query.prjAttrs.elementAt(j)).getIdeAS();
      }
      else {
        attrPrj =  optimizer.query.prjAttrs.elementAt(j).toString();
        attrPrjAs = null;
      }
      if (attrPrjAs!=null && !attrOrdDist.equals(attrPrjAs))
      {
        newattrOrdDistinct.addElement(new StringPair(attrPrjAs,OrdAttrOrdDist));
      }
      else 
      {
        newattrOrdDistinct.addElement(new StringPair(attrOrdDist,OrdAttrOrdDist));
      }
    }
    System.out.println( "\n+++++DDDDDD+++++DDDDDD  DistinctAlgo attr nel nodo display  " +
                        "\nOrder =  NEW opt.query.attrOrdDistinct = "+newattrOrdDistinct);
    
    if (optimizer.query.attrOrdDistinct.size() > 0)
    {
      for (int i=0;i<newattrOrdDistinct.size();i++)
      {
        // The first item is written without a leading comma, giving for example "X ASC, B DESC".
        testoOut += i==0?newattrOrdDistinct.elementAt(i).first()+" "+newattrOrdDistinct.elementAt(i).second():", "+newattrOrdDistinct.elementAt(i).first()+" "+newattrOrdDistinct.elementAt(i).second();
      }    
      testoOut += "\nCardinality : " + (int)logicProps().numTuples() + " Records";
      testoOut += "\nCost        : " + (int)phyProps().costo + " Logical Reads";  
      nodo=new LTree("Distinct",testoOut);
      figlio=input().toDisplay();
      figlio.makeChildOf(nodo);
      
      System.out.println( "\n+++++DDDDDD FINE DistinctAlgo toDisplay() BREVE " +
                          "\ntestoOut = "+
                          testoOut );
      return(nodo);
    }
    else  //nessun attributo di ordinamento per il distinct
    {
      // Under GROUP BY, each name comes from phyProps().attributi and each direction from
      // phyProps().order at the same index. An empty order prints "none".
      if (optimizer.query.attrGroup.size()>0)
      {
        System.out.println( "\n+++++DDDDDD INIZIO DistinctAlgo toDisplay() CON GBY " +    
                            "\nphyProps().attributi"+
                            phyProps().attributi);
        if (phyProps().order.size()!=0)
        for (int i=0;i<phyProps().order.size();i++)
        {
          testoOut += i==0?((StringPair)phyProps().attributi.elementAt(i)).first()+" "+((StringTris)phyProps().order.elementAt(i)).second():", "+((StringPair)phyProps().attributi.elementAt(i)).first()+" "+((StringTris)phyProps().order.elementAt(i)).second();
        }
        else testoOut += "none";
        
        testoOut += "\nCardinality : " + (int)logicProps().numTuples() + " Records";
        testoOut += "\nCost        : " + (int)phyProps().costo + " Logical Reads";  
        nodo=new LTree("Distinct",testoOut);
        figlio=input().toDisplay();
        figlio.makeChildOf(nodo);
        
      }
      else
      {
        
        // With no distinct attributes and no GROUP BY, both the attribute and its direction are
        // taken from the input's order entries.
        if (input().phyProps().order.size()!=0)
          for (int i=0; i<input().phyProps().order.size();i++)        
          {
            testoOut += i==0?((StringTris)input().phyProps().order.elementAt(i)).first()+" "+((StringTris)input().phyProps().order.elementAt(i)).second():", "+((StringTris)input().phyProps().order.elementAt(i)).first()+" "+((StringTris)input().phyProps().order.elementAt(i)).second();
          }
        
        else testoOut += "none";
        testoOut += "\nCardinality : " + (int)logicProps().numTuples() + " Records";
        testoOut += "\nCost        : " + (int)phyProps().costo + " Logical Reads";  
        nodo=new LTree("Distinct",testoOut);
        figlio=input().toDisplay();
        figlio.makeChildOf(nodo);
      }    
    }
    
    System.out.println( "\n+++++DDDDDD FINE DistinctAlgo toDisplay() NON BREVE " +    
                        "\nopt.query.attrOrdDistinct = "+   optimizer.query.attrOrdDistinct+                      
                        "\nopt.query.StrutturaChiaveDistinct ="+ optimizer.query.StrutturaChiaveDistinct +                       
                        "\nopt.query.toString() ="+   optimizer.query.toString());
    // Both non-short branches set nodo and its child, so the returned node is never null here.
    return(nodo);
  }
  
}
