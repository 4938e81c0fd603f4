/*
 * Represents a sort step in a physical query plan that the optimizer uses as an enforcer
 * (isEnforcer returns true) to give its single input a required order. generatePlanToPlan fills
 * the order list, and optionally StrutturaChiave, from a required PhysicProp and binds this sort
 * over an existing plan, while applyAlg offers a fresh clone. The order list then drives the
 * PhyOp_Sort built by the two physical-tree methods, the indented text from toWindow and the LTree
 * node from toDisplay. Each of these recurses into input() for the child part.
 */
package algoritmi;

import GestConc.DeadlockException;

import java.util.Vector;

import operatori.Operator;

import opt.SearchStrategy;

import phrase.Expression;

import sqlUtility.LTree;
import sqlUtility.StringPair;
import sqlUtility.StringTris;

import value.physicalOperators.PhyOp_Sort;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class SortAlgo extends UnaryAlgorithm {
	/**
	 * Set from the logical operator's condition each time generatePlanToPlan builds a sort over a
	 * plan.
	 */
	public Expression joinCond;
	/**
	 * Empty by default; when it holds entries, myGeneratePhysicalOperatorTree passes it to the
	 * PhyOp_Sort constructor that accepts it.
	 */
	public Vector StrutturaChiave = new Vector(0,1);
	
	public SortAlgo(SearchStrategy opt){
		optimizer=opt;
		// A new sort starts with no order; generatePlanToPlan or clone fills it.
		order=new Vector(0,1);
	}
	
	public PhysicProp makePhysicProp() throws Exception {return new PhysicProp(this);}
	//We build a new Sort algorithm that inherits the current order.
	 public Object clone()
		    {
		        // The clone gets its own order vector holding the same StringTris entries, so
		        // adding to one vector does not change the other; joinCond and StrutturaChiave are
		        // not carried over.
		        SortAlgo newAlgo = new SortAlgo(optimizer);
		        for(int i=0;i<order.size();i++)
		        	newAlgo.order.addElement((StringTris)(order.elementAt(i)));
		        return newAlgo;
		    }
	
	 public Vector generatePlanToPlan(Operator logic, Algorithm physic, PhysicProp physicProp) throws Exception
		    {
			 
		 System.out.println("\n+++++++SORT-SORT SortAlgo generatePlanToPlan INIZIO");
		     Vector ops = new Vector(0,1);
		     // build an algoritm with the given order
			 
		     if(physicProp.order.size()>0)
		     {
		         // Any previous order is discarded and replaced entry by entry with the required
		         // one.
		         order = new Vector(0,1);
		         joinCond = logic.logicProps().condition;
		         for(int i=0;i<physicProp.order.size();i++)
		             order.addElement((StringTris)(physicProp.order.elementAt(i)));
		         if (physicProp.StrutturaChiave.size() > 0 )
		        	 StrutturaChiave = physicProp.StrutturaChiave;
		         // Binds this sort over the incoming plan and its logical node, then binds its
		         // physical properties; the returned plan is this same object, not a copy.
		         bindToTree(physic.logicNode(), physic);
		         bindPhysicProp();
		         ops.addElement(this);
		     }
		     else
		     	ops.addElement(physic);
		     System.out.println("\n+++++++SORT-SORT SortAlgo generatePlanToPlan FINE  ");
		     return ops;
		 }
	 
	 public Vector applyAlg(Operator logic,Algorithm physic) throws Exception
	    {
	        Vector algos = new Vector(0,1);
	        // The logical operator and input plan are not consulted; exactly one fresh clone is
	        // offered.
	        algos.addElement(clone());
	        return algos;
	    }
	 public String toString()
	 {
		return "Sort"+phyProps().costo+" {"+input()+"}";
	 }
	 public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException{
		    
		 System.out.println("\n+++++++SORT-SORT SortAlgo   generatePhysicalOperatorTree ");
		    // param must hold a MyPrintWriter at index 0; an empty param makes elementAt throw
		    // ArrayIndexOutOfBoundsException.
		    return new PhyOp_Sort(input().generatePhysicalOperatorTree(param),order, (MyPrintWriter)param.elementAt(0));
		    }
	 
	 public String toWindow(int dist) 
		{
			String testoOut="";
			StringBuffer SB = new StringBuffer();
			for (int x = 0; x < dist; x++)
				SB.append(" ");
			String spazi = SB.toString();
			
			testoOut=testoOut+"\n"+spazi+"Sort(";
			// The child plan is indented five spaces deeper than this node.
			testoOut=testoOut+input().toWindow(dist+5);
			
			String string="";
			
			// Each order entry prints as its first and second parts, comma-separated, e.g. entries
			// (a, x) and (b, y) give "{a x,b y}".
			if(order.size()!=0)
				string=string+((StringTris)(phyProps().order.elementAt(0))).first()+" "+((StringTris)(phyProps().order.elementAt(0))).second();
			
			for(int x=1;x<order.size();x++)
				string=string+","+((StringTris)(phyProps().order.elementAt(x))).first()+" "+((StringTris)(phyProps().order.elementAt(x))).second();
			
			testoOut=testoOut+"\n"+spazi+"     {"+string+"}";
			testoOut=testoOut+"\n"+spazi+"    )";
			
			return testoOut;
		
		}
	 public String ResultType()
	 {	
		return input().ResultType();
	 }
	 
	 public LTree toDisplay() 
	 {
		 
			LTree nodo = null;
			LTree figlio = null;
			String testoOut="";
			
			System.out.println("\n+++++SDSDSD INIZIO SortAlgo toDisplay() ");

			testoOut="Operator    : Sort";
			testoOut=testoOut+"\nResult Type : {{("+ResultType()+")}}";
			testoOut=testoOut+"\nOrder       : ";

			// When the query carries its own ordering attributes, they are shown instead of this
			// node's order, and the method returns from this branch.
			if(optimizer.query.attrOrd.size()>0)
			{
				for (int i=0;i<optimizer.query.attrOrd.size();i++)
					testoOut=testoOut+(i==0?((StringPair)(optimizer.query.attrOrd.elementAt(i))).first()+" "+((StringPair)(optimizer.query.attrOrd.elementAt(i))).second():", "+((StringPair)(optimizer.query.attrOrd.elementAt(i))).first()+" "+((StringPair)(optimizer.query.attrOrd.elementAt(i))).second());
				testoOut=testoOut+"\nCardinality : "+(int)logicProps().numTuples()+" Records";
				testoOut=testoOut+"\nCost        : "+(int)phyProps().costo+" Logical Reads";
				nodo = new LTree("Sort",testoOut);
				
				figlio=input().toDisplay();
				figlio.makeChildOf(nodo);
				 System.out.println("\n+++++SDSDSD FINE SortAlgo toDisplay() BREVE con opt.query.attrOrd \n" +
				 		"testoOut = "+testoOut);
				return nodo;
			}
			System.out.println("\n+++++++SDSDSD SortAlgo toDisplay con phyProps().order \n "+phyProps().order);
			// An empty order prints "none" on the Order line.
			if(phyProps().order.size()!=0)
			{
				for (int i=0;i<phyProps().order.size();i++)
					testoOut=testoOut+(i==0?((StringTris)(phyProps().order.elementAt(i))).first()+" "+((StringTris)(phyProps().order.elementAt(i))).second():", "+((StringTris)(phyProps().order.elementAt(i))).first()+" "+((StringTris)(phyProps().order.elementAt(i))).second());
			}
			else
				testoOut=testoOut+"none";
			testoOut=testoOut+"\nCardinality : "+(int)logicProps().numTuples()+" Records";
			testoOut=testoOut+"\nCost        : "+(int)phyProps().costo+" Logical Reads";
			nodo = new LTree("Sort",testoOut);
			System.out.println("\n+++++++SDSDSD SortAlgo  FINE  toDisplay() \n "+testoOut);
			
			figlio=input().toDisplay();
			figlio.makeChildOf(nodo);
			return nodo;
		}
    
	 public PhysicalOperator myGeneratePhysicalOperatorTree(Vector param) throws DeadlockException{
		    
		 System.out.println("\n+++++++SORT-SORT SortAlgo   myGeneratePhysicalOperatorTree " +
		 		"\nStrutturaChiave = "+StrutturaChiave+
		 		"\nStrutturaChiaveOrd = opt.query.StrutturaChiaveOrd = "+optimizer.query.StrutturaChiaveOrd);
		 System.out.println("\n+++++++SORT-SORT SortAlgo   myGeneratePhysicalOperatorTree " +
			 		"\norder = "+order);
		 System.out.println("\n+++++++SORT-SORT SortAlgo   myGeneratePhysicalOperatorTree " +
			 		"\norder = "+phyProps().order+
			 		"\norder input = "+input().phyProps().order+
			 		"\nStrutturaChiave = "+StrutturaChiave);
		 // With key structure entries the four-argument PhyOp_Sort constructor is used; otherwise
		 // this matches generatePhysicalOperatorTree.
		 if(StrutturaChiave.size()>0)
		    	return new PhyOp_Sort(input().generatePhysicalOperatorTree(param),order, StrutturaChiave, (MyPrintWriter)param.elementAt(0));
		    else
		    	return new PhyOp_Sort(input().generatePhysicalOperatorTree(param),order, (MyPrintWriter)param.elementAt(0));
		    }
	 public boolean isEnforcer()
	 {
	 return true;
	 }
}
