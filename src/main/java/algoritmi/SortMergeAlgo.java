/*
 * Models a merge join between two ordered inputs as a candidate for the optimizer. applyAlg checks
 * whether the join qualifies and, if so, offers a clone. The join must not have a SortMergeAlgo as
 * left input and must use an equality condition. The left join attributes must match the first
 * left table's primary key, and the left input must be ordered on them. When each side is a single
 * table, both sides must be ordered alike. propsRequired states the order a non-zero-index input
 * must carry, built from the outer input's order. generatePhysicalOperatorTree turns the plan into
 * a PhyOp_SortMerge; toWindow, ResultType and toDisplay render it as text.
 */
package algoritmi;

import GestConc.DeadlockException;

import catalog.GC_SYSCOLS;
import catalog.GC_SYSKEYS;

import java.util.Hashtable;
import java.util.Vector;

import operatori.JoinOp;
import operatori.Operator;

import opt.SearchStrategy;

import phrase.BoolConst;
import phrase.EqExp;

import sqlUtility.LTree;
import sqlUtility.Misc;
import sqlUtility.StringPair;
import sqlUtility.StringTris;

import value.physicalOperators.PhyOp_SortMerge;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class SortMergeAlgo extends BinaryAlgorithm {


    /**
     * The enforcer array is stored as given; clone is what builds independent copies.
     */
    public SortMergeAlgo(Vector[] rafforzatori, SearchStrategy opt)
    {
        enforcers = rafforzatori;
        optimizer=opt;
    }

    //costruisco il PhysicProp della sort
	public PhysicProp propsRequired(Operator logic, Algorithm[] inputs, int index) throws Exception
	{  
		int otherIndex;
		PhysicProp phyProp; 
		Hashtable rifTable;

		// rifTable comes from the JoinOp and is used to look up the third part of each required
		// order entry.
		rifTable=((JoinOp)logic).rifTable();
		Algorithm input = inputs[index];
		Vector attr;

		// no order is required for the outer input
		if(index==0)
			return null;

		Vector orderSrc; //(vector of stringtris) 
		boolean OrdineConsistente;

		otherIndex = 0;
		//determine wether the given input is already ordered or not
		orderSrc = input.phyProps().order;
		attr = logic.logicProps().condition.selectAttributes();
		// Checks whether this input's current order already covers the join condition's
		// attributes.
		OrdineConsistente=Misc.containsVectorInVector(attr,orderSrc, input.logicProps().tables, rifTable);
		if(OrdineConsistente)
		{
			// If it does and matches the outer input's order per Misc.compare, no extra order is
			// demanded (null).
			if(Misc.compare(input.phyProps().order, inputs[otherIndex].phyProps().order))
				return null;
		}
		// require the join attributes in the same order as the outer input
		phyProp = new PhysicProp();
		// Narrows the condition's attributes to those Misc.findJoinAttr picks for this input's
		// tables.
		attr = Misc.findJoinAttr(attr, input.logicProps().tables, rifTable);
		Vector otherOrder = inputs[otherIndex].phyProps().order;
		for(int i=0;i<attr.size();i++)
		{
			String attrJoinAttr=(String)attr.elementAt(i);
			// The i-th required entry pairs the i-th join attribute with the second part of the
			// outer order's i-th entry. E.g. attribute "R.b" with outer entry second "s1" gives
			// (R.b, s1, rifTable.get("R.b")). The outer order must have at least attr.size()
			// entries, or elementAt throws.
			StringTris ST = (StringTris)otherOrder.elementAt(i);
			phyProp.order.addElement(new StringTris(attrJoinAttr,ST.second(),(String)rifTable.get(attrJoinAttr)));
		}	
		return phyProp;
	}


	//calcolare se questo algoritmo è applicabile ad un certo operatore
	public Vector applyAlg(Operator logic, Algorithm leftInput, Algorithm rightInput) throws Exception
	{
		// An empty result means the merge join is not applicable to these inputs.
		Vector algos = new Vector(1,1);
	
		PhysicProp leftProps, rightProps;
		Vector attributes;
		Vector<StringPair> leftTables;
		Vector rightTables;

		//1. NON posso fare il mergeJoin quando il leftInput è un SortMergeJoin. 
		if(leftInput instanceof SortMergeAlgo)
			return algos;
		
		//mergeJoin applicabile solo per columns in equality
		if(! (logic.logicProps().condition instanceof EqExp))
			return algos;
		
		if(logic.logicProps().condition instanceof BoolConst)
			return algos;

		leftProps = leftInput.phyProps();
		rightProps = rightInput.phyProps();
		leftTables = leftInput.logicProps().tables;
		rightTables = rightInput.logicProps().tables;
		attributes = logic.logicProps().condition.selectAttributes();

		//controllo che gli attributi di join della tabella esterna siano la sua chiave primaria
		
		Vector<String> AttrJoinTabEsterna = Misc.findJoinAttr(attributes, leftTables, ((JoinOp)logic).rifTable() ) ;
		// The left join attributes are reduced by vectorSuffixFromStringWithDot so they can be
		// compared with the key columns fetched for the first left table.
		Vector<String> SuffixAttrJoinTabEsterna = Misc.vectorSuffixFromStringWithDot(AttrJoinTabEsterna) ;
		Vector AttrPKKey = GC_SYSKEYS.getAttrPrimaryKey(Misc.suffix(leftTables.elementAt(0).first())) ;
		
		// If Misc.confronto reports a mismatch with the primary key attributes, the join is
		// rejected.
		if(!Misc.confronto(SuffixAttrJoinTabEsterna, AttrPKKey) ) 
			return algos;
				
		boolean leftOrdered = Misc.containsVectorInVector( attributes, leftProps.order, leftTables, ((JoinOp)logic).rifTable()) ;
		boolean rightOrdered = Misc.containsVectorInVector(attributes, rightProps.order, rightTables, ((JoinOp)logic).rifTable()) ;

        // An unordered left input always rejects the merge join; the right side is checked only in
        // the next case.
        if (!leftOrdered)
            return algos;
			
		// For one table per side, both inputs must already be ordered on the join attributes and
		// have equal orders per Misc.compare.
		if (leftTables.size() == 1 && rightTables.size() == 1) 
		{
			if (!(leftOrdered && rightOrdered))
				return algos;
			else
				if(!Misc.compare(leftProps.order, rightProps.order))
					return algos;
		}

		// The offered algorithm is a clone, so this instance stays a reusable template.
		algos.addElement((BinaryAlgorithm) this.clone());

		return algos;

	}

	public boolean appliable(Operator logic, Algorithm left, Algorithm right) throws Exception
	{
		// Always true; the real applicability checks live in applyAlg.
		return true;
	}




	public PhysicProp makePhysicProp() throws Exception {return new PhysicProp(this);}

	public Object clone()
	{
		// Each enforcer list is rebuilt with clones of its algorithms, so the clone's enforcers
		// are separate objects; the optimizer is shared.
		Vector[] raff = new Vector[enforcers.length];
		for(int i =0;i<enforcers.length;i++){
			raff[i] = new Vector(0,1);
			for (int j = 0; j<enforcers[i].size();j++)
				raff[i].addElement(((Algorithm)enforcers[i].elementAt(j)).clone());
		}
		return new SortMergeAlgo(raff,optimizer);
	}

	public String toString()
	{return "MergeJoin "+phyProps().costo+" {"+leftInput()+","+rightInput()+"}";}

	//generate a merge-join operator
	public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException
	{
		// The left physical tree is generated before the right one, both with the same param,
		// whose element 0 must be a MyPrintWriter.
		return new PhyOp_SortMerge(leftInput().generatePhysicalOperatorTree(param),
				rightInput().generatePhysicalOperatorTree(param),logicProps().condition, (MyPrintWriter)param.elementAt(0));
	}

	public String toWindow(int dist) 
	{
		String testoOut="";
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++)
			SB.append(" ");
		String spazi = SB.toString();
		testoOut=testoOut+"\n"+spazi+"MergeJoin(";
		testoOut=testoOut+leftInput().toWindow(dist+10);
		testoOut=testoOut+rightInput().toWindow(dist+10);
		// A BoolConst condition is left out of the text; otherwise it is printed between the
		// children and the closing parenthesis.
		if(logicProps().condition instanceof BoolConst)
			testoOut=testoOut+"\n"+spazi+"         )";
		else
			{
			testoOut=testoOut+"\n"+spazi+"          "+logicProps().condition;
			testoOut=testoOut+"\n"+spazi+"         )";
			}
		return testoOut;
	}

	public String ResultType()
 {
		String Risultato;
		// The returned type is just the two inputs' types joined by ", ".
		Risultato =leftInput().ResultType()+", "+rightInput().ResultType();
		System.out.println("\nTRACER===========MERGE JOIN ResultType  "+Risultato);
		
		//calcolo tipo per NestedLoop
		String testoOutMio="",TipoAttr="";
		
		// Builds a per-attribute type string from phyProps().attributi that is only printed, never
		// returned.
		for ( int i = 0; i < phyProps().attributi.size() ; i++)
		{
			
		String AttributoFirst = ((StringTris)(phyProps().attributi.elementAt(i))).first();
		String CorrVarSecond  = ((StringTris)(phyProps().attributi.elementAt(i))).second();
		String RelThird       = ((StringTris)(phyProps().attributi.elementAt(i))).third();
		
		String AttributoResult = RelThird + "." + AttributoFirst  ;
		
		try
		{
			// If the type lookup throws, TipoAttr keeps the previous attribute's type, or "" for
			// the first.
			TipoAttr = GC_SYSCOLS.getType(AttributoFirst, RelThird).toString() ;								
		} 
		catch (Exception e)
		{
		
		}    
		
		// A non-null second part replaces the table name as the prefix, e.g. (b, r, R) prints as
		// "r.b".
		if (CorrVarSecond != null){
			AttributoResult = CorrVarSecond  + "." + AttributoFirst ;
		}
				
		if (i==0)
			testoOutMio = testoOutMio  + AttributoResult + " " + TipoAttr ;
		else
			testoOutMio = testoOutMio + ", " + AttributoResult + " " + TipoAttr;
		
		}
	
		System.out.println("\nTRACER===========MERGE JOIN ResultType come NestedLoop" +
										"\nTipoRisultato  = "+testoOutMio);
		
		return Risultato;
	}

	
	
	public LTree toDisplay()
	{
		String testoOut="";
		LTree nodo = null;
		System.out.println("\n+++++++++++MergeJoinAlgo toDisplay() SortMergeAlgo INIZIO ");
    	
    	testoOut="Operator    : MergeJoin";
    	testoOut=testoOut+"\nResult Type : {{("+ResultType()+")}}";
    	
    	if (logicProps().condition instanceof BoolConst)
    		testoOut=testoOut+"";
    	else
    		testoOut=testoOut+"\nCondition   : "+logicProps().condition.toWindow(14);
    	
    	testoOut=testoOut+"\nOrder       : ";
    	
    	// Order entries are listed as first and second parts, or "none" when empty.
    	if(phyProps().order.size()!=0)
    	{
    		for (int i=0;i<phyProps().order.size();i++)
    			testoOut=testoOut+(i==0?((StringTris)(phyProps().order.elementAt(i))).first()+" "+((StringTris)(phyProps().order.elementAt(i))).second():", "+((StringTris)(phyProps().order.elementAt(i))).first()+" "+((StringTris)(phyProps().order.elementAt(i))).second());
    	}
    	else
    		testoOut=testoOut+"none";
    	
    	testoOut=testoOut+"\nCardinality : "+(int)logicProps().numTuples()+" Records";
    	testoOut=testoOut+"\nCost        : "+(int)phyProps().costo+" Logical Reads";
    	nodo = new LTree("MergeJoin",testoOut);
    	
    	// The left child's display tree is attached before the right one.
    	LTree figlioSx=leftInput().toDisplay();
		LTree figlioDx=rightInput().toDisplay();
		
		figlioSx.makeChildOf(nodo);
		figlioDx.makeChildOf(nodo);
		
		return nodo;
	}

}
