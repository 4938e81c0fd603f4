/*
 * Joins two page-based table scans with a page nested loop. Each page of the external operand is
 * paired with every page of the internal operand. Within a pair of pages, each external row is
 * matched against the internal page, which is rescanned with the join condition ANDed with
 * condOpen. Both operands are cast to PhyOp_PageTableScan, so they must be of that type. open and
 * reset prefetch one joined row into nextRecord, and next returns it while computing the following
 * one. externalRecord holds the external row that nextJoinRecord and next share.
 */
package value.physicalOperators;

import GestConc.DeadlockException;

import GestoreHeapFile.GestoreRecord.Record;

import Utility.K;

import environment.TyEnvVal;

import java.util.Vector;

import phrase.AndExp;
import phrase.BoolConst;
import phrase.Expression;

import sqlUtility.Misc;

import windows.MyPrintWriter;


public class PhyOp_PageNestedLoop extends PhysicalOperator{

private PhysicalOperator externalOperand;
private PhysicalOperator internalOperand; 
private Expression joinCond;
/**
 * Starts empty; nextJoinRecord replaces it with the external row currently being matched.
 */
private Record externalRecord = new Record(""); 



//Costruttore
public PhyOp_PageNestedLoop(PhysicalOperator opEsterno, 
			    PhysicalOperator opInterno, 
			    Expression joinCondition,
			    MyPrintWriter output) {
 externalOperand = opEsterno;
 internalOperand = opInterno;
 joinCond = joinCondition;
 this.output = output;

 attributes = Misc.vectorUnion(externalOperand.getAttributes(), internalOperand.getAttributes());
 attrTab 	= Misc.vectorUnion(externalOperand.getAttributesTab(), internalOperand.getAttributesTab());
 
 // Each side contributes correlation-qualified names when it has them, otherwise its
 // table-qualified names.
 if (externalOperand.getAttributesCor().size()>0)
	if (internalOperand.getAttributesCor().size()>0)
		attrCor 	= Misc.vectorUnion(externalOperand.getAttributesCor(), internalOperand.getAttributesCor());
	else
		attrCor 	= Misc.vectorUnion(externalOperand.getAttributesCor(), internalOperand.getAttributesTab());
 else
	if (internalOperand.getAttributesCor().size()>0)
		attrCor 	= Misc.vectorUnion(externalOperand.getAttributesTab(), internalOperand.getAttributesCor());

 type = Misc.vectorUnion(externalOperand.getType(), internalOperand.getType());
}//PhyOp_PageNestedLoop()



//METODO OPEN
public void open(Expression condOpen, TyEnvVal venv) throws Exception {
System.out.println("\nPhyOp_PageNestedLoop INIZIO OPEN "+
                   "cond = "+condOpen);
this.condOpen = condOpen;
	externalOperand.open(new BoolConst(true), venv);
nextRecord = new Record("");
	internalOperand.open(new BoolConst(true), venv);
// A joined row is prefetched only when both operands start with a non-empty page; otherwise
// nextRecord stays empty and isDone is true at once.
if (!((PhyOp_PageTableScan)externalOperand).isDoneWithPage() &&
    !((PhyOp_PageTableScan)internalOperand).isDoneWithPage()) {
	nextRecord = nextJoinRecord(venv);
    };
}//open()


//METODO nextJoinRecord
private Record nextJoinRecord(TyEnvVal venv) throws Exception {
System.out.println("\nPhyOp_PageNestedLoop nextJoinRecord INIZIO  ");
Record internalRecord = new Record("");
Record nextJRecord = new Record("");

 passi: while (true) {
 // When the external page is used up and the internal scan has another page, the external page is
 // rewound and the internal scan advances a page. When the internal scan has no page left, the
 // external scan moves to its next page and the internal scan restarts from its first page. When
 // both are exhausted, the empty record ends the join. Example with external pages P1, P2 and
 // internal pages Q1, Q2: P1-Q1, P1-Q2, P2-Q1, P2-Q2.
 if (((PhyOp_PageTableScan)externalOperand).isDoneWithPage()) 
   if (((PhyOp_PageTableScan)internalOperand).isDone())
	  if (((PhyOp_PageTableScan)externalOperand).isDone())
          return nextJRecord;
      else {((PhyOp_PageTableScan)externalOperand).nextPage(venv);
			((PhyOp_PageTableScan)internalOperand).reset(new AndExp(joinCond,condOpen), venv);
		  continue;
		}
   else {((PhyOp_PageTableScan)externalOperand).resetPage(new BoolConst(true), venv);
	   ((PhyOp_PageTableScan)internalOperand).nextPage(venv);
	 continue;
	}
	externalRecord = ((PhyOp_PageTableScan)externalOperand).nextWithinPage(venv);
	// A NULL in any external column found for joinCond cannot satisfy the join, so continue passi
	// skips that external row.
	if (!(joinCond instanceof BoolConst)){
		Vector posizioni = findPosition(joinCond, externalOperand);
		for (int i=0;i<posizioni.size();i++){	

			int pos = ((Integer)posizioni.elementAt(i)).intValue();
			String val = externalRecord.getField(pos);
			if (val.equals(K.NULL_FLD)) 	
					continue passi;
			} //for
	} //if
	(((PhyOp_PageTableScan)internalOperand)).resetPage(new AndExp(joinCond,condOpen), venv);
			
      // The internal page is rescanned from its first row for each external row; if no row on it
      // satisfies the condition, the loop takes the next external row.
      if (((PhyOp_PageTableScan)internalOperand).isDoneWithPage()) {
         continue;
        }
  else internalRecord = ((PhyOp_PageTableScan)internalOperand).nextWithinPage(venv);
        // Only the first internal match is returned; next pairs externalRecord with the remaining
        // matches on the same internal page.
        if (!internalRecord.isNull()){
        nextJRecord = new Record(externalRecord.toString()+internalRecord.toString());
        return nextJRecord;
        }
 }//while
}//nextJoinRecord





//METODO NEXT
public Record next(TyEnvVal venv) throws Exception {
System.out.println("\nPhyOp_PageNestedLoop next INIZIO  ");
	currentRecord = nextRecord;
   // When the current internal page has no more matches, nextJoinRecord finds the next pair,
   // possibly switching pages.
   if (((PhyOp_PageTableScan)internalOperand).isDoneWithPage())
	nextRecord = nextJoinRecord(venv);
   else {
	insertInEnv(venv, currentRecord);
	nextRecord = new Record(externalRecord.toString()+
			   ((PhyOp_PageTableScan)internalOperand).nextWithinPage(venv).toString()
			  );
   }
	insertInEnv(venv, currentRecord);
	countResult++;
	return currentRecord;
}//next()



//reset
public void reset(Expression condOpen, TyEnvVal venv) throws Exception {
nextRecord = new Record("");
currentRecord = new Record("");
this.condOpen = condOpen;
// externalRecord is cleared and both scans restart from their first page; condOpen is stored first
// because nextJoinRecord ANDs it into the internal page rescans.
externalRecord = new Record("");
((PhyOp_PageTableScan)internalOperand).reset(new BoolConst(true),  venv);
((PhyOp_PageTableScan)externalOperand).reset(new BoolConst(true),  venv);
// As in open, a join result is prefetched only when both operands start with a non-empty page.
if (!((PhyOp_PageTableScan)externalOperand).isDoneWithPage() &&
    !((PhyOp_PageTableScan)internalOperand).isDoneWithPage())
nextRecord = nextJoinRecord(venv);
}




public void close() throws DeadlockException {
 ((PhyOp_PageTableScan)externalOperand).close();
 ((PhyOp_PageTableScan)internalOperand).close();
}


/**
 * Correlation-qualified names are preferred, falling back to table-qualified names when attrCor is
 * empty.
 */
public Vector getProjAttributes() {
if (attrCor.size()==0)
     return attrTab;
 else return attrCor;
}


 /**
  * True once no joined row is prefetched, either because nextJoinRecord reached the end or because
  * open or reset skipped the prefetch.
  */
 public boolean isDone(){
	return nextRecord.isNull();
  }

} //Classe PhyOp_PageNestedLoop
