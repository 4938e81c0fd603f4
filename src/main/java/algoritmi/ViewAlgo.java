/*
 * Plans the reading of a view. applyAlg copies this node and gives the copy a single child, the
 * access plan held by the ViewOp logical node. generatePhysicalOperatorTree wraps that child's
 * physical tree in a PhyOp_View together with the view. Several methods cast logicNode() or the
 * logic argument to ViewOp, so this node must sit over a ViewOp. ResultType builds an
 * "alias.attribute type" list from the physical attributes, with column types looked up in
 * GC_SYSCOLS. toDisplay shows a single leaf without the access plan below it.
 */
package algoritmi;

import GestConc.DeadlockException;

import catalog.GC_SYSCOLS;

import java.util.Vector;

import operatori.Operator;
import operatori.ViewOp;

import opt.SearchStrategy;

import sqlUtility.LTree;
import sqlUtility.StringPair;
import sqlUtility.StringTris;

import value.physicalOperators.PhyOp_View;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class ViewAlgo extends Algorithm {

    /**
     * Only the search strategy is kept; children and properties are set later.
     */
    public ViewAlgo(SearchStrategy opt) {
        optimizer=opt;
    }

    /**
     * calcola le physicProp
     */
    public PhysicProp makePhysicProp() throws Exception
    {
        return new PhysicProp(this);
    }


    /**
     *applica algoritmi
     * @param logic Operator
     * @return Vector
     */
    public Vector applyAlg(Operator logic,Algorithm[] inputs) throws Exception {
		// Capacity 0 growing by 1; exactly one alternative is returned.
		Vector algos = new Vector(0,1);
		// The child is attached to a fresh copy, so this object itself is not modified.
		ViewAlgo newViewAlgo = (ViewAlgo)clone();
        newViewAlgo.initFigli(1);
        // A logic node that is not a ViewOp makes this cast throw ClassCastException.
        newViewAlgo.setLeftFiglio(((ViewOp)logic).getAccessPlan());
        algos.addElement(newViewAlgo);

        return algos;
		
    }

    /**
     * @return Object una nuova ViewAlgo con la stessa strategia
     */
    public Object clone()
    {
		return new ViewAlgo(optimizer);
     }

    /**
     *solo di utilità

     * @return String
     */
    public String toString()
    {
		// Requires physical properties and an input to exist, otherwise the calls fail.
		return "ViewAlgo "+this.phyProps().costo+"=="+this.input().toString();
    }

    /**
     *PhysicalOperator corrispondente
     * @param param Vector il cui primo elemento è il MyPrintWriter di output
     * @return PhysicalOperator
     * @throws DeadlockException
     */
    public PhysicalOperator
            generatePhysicalOperatorTree(Vector param) throws DeadlockException {

		// Element 0 of param must be a MyPrintWriter; the child's physical tree is built first.
		return new PhyOp_View(input().generatePhysicalOperatorTree(param),((ViewOp)this.logicNode()).getView(),(MyPrintWriter)param.elementAt(0));
		
    }

   /**
      * Stringa che viene messa come contenuto del nodo in Print
      * @return String la stringa che contiene il nome dell'operatore
      */
       public String toWindow(int dist)
        {
           String testoOut = "";
           StringBuffer SB = new StringBuffer();
           for (int x=0;x<dist;x++)
            {
                SB.append(" ");
            }
            //stampo una stringa che è una serie di spazi
            //tante quanti dist: posizione del nodo(non dall'inizio)
            String spazi = SB.toString();

            // "ViewScan(" is 9 characters, so the view line is indented 9 spaces and the closing
            // ")" at 8 spaces lands under the "(".
            testoOut += "\n" + spazi+ "ViewScan(";
            testoOut += "\n" + spazi + "         " + ((ViewOp)logicNode()).getView();
            testoOut += "\n" + spazi + "        )";

            return testoOut;
    }


        public String ResultType()
         {
         String testoOut ="";
         String Attributo = "";
         String AttributoVar ="";
         String TipoAttributo ="";
         // Only the first table in the logical properties is consulted: first() is the table name
         // passed to GC_SYSCOLS and second() the alias.
         StringPair SP=logicProps().tables.elementAt(0);
         
             System.out.println("\n++++++++++++++++ ViewAlgo INIZIO ResultType SP = "+SP);
             for(int i=0;i<phyProps().attributi.size();i++)
             {
                  Attributo = ((StringTris)phyProps().attributi.elementAt(i)).first();
                  try
                 {
                 // Any lookup failure leaves the type empty and the attribute still listed, e.g.
                 // attribute "nome" with alias "v" gives "v.nome ".
                 TipoAttributo = GC_SYSCOLS.getType(Attributo,SP.first()).toString();
                 }
                 catch(Exception e){ TipoAttributo = ""; }
               // A null alias leaves the bare attribute name.
               if(SP.second()!=null)
               AttributoVar=SP.second()+"."+Attributo;
              else AttributoVar=Attributo;
                              
                     // Entries after the first are separated by ", ".
                     if(i==0)testoOut+=AttributoVar+" "+TipoAttributo;
                     else testoOut+=", "+AttributoVar+" "+TipoAttributo;
           }
         System.out.println("\n+++++++++ViewAlgo FINE  ResultType() = "+testoOut);
         return testoOut;
         }

    /**
     * Same listing, but the table and alias come from the caller instead of the logical
     * properties.
     */
    public String ResultType(StringPair tabella)
        {
        String testoOut ="";
        String Attributo = "";
        String AttributoVar ="";
        String TipoAttributo ="";
        StringPair SP=tabella;
        System.out.println("\n++++++++++++++++ ViewAlgo INIZIO ResultType(StringPair tabella) = "+tabella);

            for(int i=0;i<phyProps().attributi.size();i++)
            {
               Attributo = ((StringTris)phyProps().attributi.elementAt(i)).first();
               if(SP.second()!=null)
               AttributoVar=SP.second()+"."+Attributo;
               else AttributoVar=Attributo;
               try
                {
                 TipoAttributo = GC_SYSCOLS.getType(Attributo,SP.first()).toString();
                 }
                 catch(Exception e){ TipoAttributo = ""; }
              if(i==0)testoOut+=AttributoVar+" "+TipoAttributo;
              else testoOut+=", "+AttributoVar+" "+TipoAttributo;
           }
        System.out.println("\n++++++++++++++++ ViewAlgo FINE ResultType(tabella) = "+testoOut);
        return testoOut;
        }

    public String viewInf()
    {
        String testoOut = "";

        // The view's string form is used as the description.
        testoOut += ((ViewOp)logicNode()).getView();

       return testoOut;
     }

        

    public LTree toDisplay()
    {
        String testoOut = "";
        LTree nodo = null;

        testoOut = "Operator    : ViewScan";
        testoOut += "\nView        : "+viewInf();
        testoOut += "\nResult Type : {{(" + ResultType() + ")}}";
        testoOut += "\nOrder       : ";

        // Each order entry prints first and second joined by a space, comma-separated: entries
        // (x,y) and (z,w) give "x y, z w".
        if (phyProps().order.size()!=0)
        {
            for (int i=0;i<phyProps().order.size();i++)
               {
                   testoOut += (i==0?""+ ((StringTris)phyProps().order.elementAt(i)).first() + " " +((StringTris)phyProps().order.elementAt(i)).second():", "+((StringTris)phyProps().order.elementAt(i)).first()+" " +((StringTris)phyProps().order.elementAt(i)).second());
               }
        }
        else
        {
            testoOut += "none";
        }

        // Cardinality and cost are printed as they are, without the int truncation used by the
        // union nodes.
        testoOut += "\nCardinality : " + logicProps().numTuples() +" Records";
        testoOut += "\nCost        : "+ phyProps().costo+" Logical Reads";

        // No children are attached, so the view's access plan does not appear in the displayed
        // tree.
        nodo = new LTree("ViewScan",testoOut);

        return nodo;
   }
}
