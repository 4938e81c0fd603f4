/*
 * Joins two physical operators with a tuple nested loop. For each row of the external operand, the
 * internal operand is reset with the join condition ANDed with condOpen, and each row it returns
 * is concatenated after the external row. open and reset prefetch the first joined row into
 * nextRecord. next returns the prefetched row and computes the following one, so one joined row of
 * lookahead is held. externalRecord is shared between nextJoinRecord and next, so that further
 * internal matches are paired with the same external row.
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

public class PhyOp_NestedLoop extends PhysicalOperator {
protected PhysicalOperator externalOperand;
protected PhysicalOperator internalOperand; 
protected Expression joinCond;
protected Expression joinCondSenzaASAtt = null; //parametro utilizzato in corrispondeza del costruttore che accetta i nodi join in verticale dell'albero per tenere traccia della condizione di join senza ASx.att che si può utilizzare all'apertura della tabella interna

/**
 * Current external row, set by nextJoinRecord; next concatenates it with each further internal row
 * until the internal operand reports done.
 */
protected Record externalRecord;
//Costruttore
public PhyOp_NestedLoop(PhysicalOperator opEsterno, PhysicalOperator opInterno, Expression joinCond, MyPrintWriter output) {
 externalOperand = opEsterno;
 internalOperand = opInterno;
 this.joinCond = joinCond;
 joinCondSenzaASAtt = null;
 this.output = output;

 attributes = Misc.vectorUnion(externalOperand.getAttributes(), internalOperand.getAttributes());
 attrTab 	= Misc.vectorUnion(externalOperand.getAttributesTab(), internalOperand.getAttributesTab());
 
 // Each side contributes its correlation-qualified names when it has any, otherwise its
 // table-qualified names; e.g. an aliased external operand joined with an unaliased internal one
 // gives the external cor names plus the internal tab names.
 if (externalOperand.getAttributesCor().size()>0)
	if (internalOperand.getAttributesCor().size()>0)
		attrCor 	= Misc.vectorUnion(externalOperand.getAttributesCor(), internalOperand.getAttributesCor());
	else
		attrCor 	= Misc.vectorUnion(externalOperand.getAttributesCor(), internalOperand.getAttributesTab());
 else
	if (internalOperand.getAttributesCor().size()>0)
		attrCor 	= Misc.vectorUnion(externalOperand.getAttributesTab(), internalOperand.getAttributesCor());
	else
		attrCor 	= Misc.vectorUnion(externalOperand.getAttributesTab(), internalOperand.getAttributesTab());
 type = Misc.vectorUnion(externalOperand.getType(), internalOperand.getType());
}//PhyOp_NestedLoop()



//Costruttore
public PhyOp_NestedLoop(PhysicalOperator opEsterno, PhysicalOperator opInterno, Expression joinCond, Expression joinCondSenzaASAtt, MyPrintWriter output) {
 externalOperand = opEsterno;
 internalOperand = opInterno;
 this.joinCond = joinCond;
 // When given, this condition replaces joinCond in the per-row reset of the internal operand
 // inside nextJoinRecord.
 this.joinCondSenzaASAtt = joinCondSenzaASAtt;
 this.output = output;

 attributes = Misc.vectorUnion(externalOperand.getAttributes(), internalOperand.getAttributes());
 attrTab 	= Misc.vectorUnion(externalOperand.getAttributesTab(), internalOperand.getAttributesTab());
 
 if (externalOperand.getAttributesCor().size()>0)
	if (internalOperand.getAttributesCor().size()>0)
		attrCor 	= Misc.vectorUnion(externalOperand.getAttributesCor(), internalOperand.getAttributesCor());
	else
		attrCor 	= Misc.vectorUnion(externalOperand.getAttributesCor(), internalOperand.getAttributesTab());
 else
	if (internalOperand.getAttributesCor().size()>0)
		attrCor 	= Misc.vectorUnion(externalOperand.getAttributesTab(), internalOperand.getAttributesCor());
	else
		attrCor 	= Misc.vectorUnion(externalOperand.getAttributesTab(), internalOperand.getAttributesTab());

 type = Misc.vectorUnion(externalOperand.getType(), internalOperand.getType());

}//PhyOp_NestedLoop()

//METODO OPEN
public void open(Expression condOpen, TyEnvVal venv) throws Exception {
// condOpen must be stored before the prefetch below, because nextJoinRecord ANDs it into the
// internal operand's reset condition; the external operand itself is opened with a constant true
// condition.
this.condOpen = condOpen;
nextRecord = new Record("");
currentRecord = new Record("");


	externalOperand.open(new BoolConst(true), venv);
internalOperand.open(new BoolConst(true), venv);

// The prefetch runs only if the external operand has rows; otherwise nextRecord stays the empty
// record.
if (!externalOperand.isDone()) {
	nextRecord = nextJoinRecord(venv);
};
}//open()


//METODO nextJoinRecord
protected Record nextJoinRecord(TyEnvVal venv) throws Exception {
 //estrae il record congiunto
 //utilizzato sia dal metodo open,
 //sia dal metodo next

Record theRecord = new Record("");

 // Advances the external operand to the first record with at least one internal match and returns
 // that pair. Once the external operand is exhausted it returns an empty Record.
 esterni: while (theRecord.isNull() && !externalOperand.isDone()) {

externalRecord = externalOperand.next(venv);

 // A constant condition has no join columns to check; otherwise a NULL in any external column
 // found for joinCond cannot satisfy the join, so continue esterni skips that row and rechecks the
 // loop condition.
 if (!(joinCond instanceof BoolConst)){
		Vector posizioni = findPosition(joinCond, externalOperand);
		for (int i=0;i<posizioni.size();i++){	

			int pos = ((Integer)posizioni.elementAt(i)).intValue();
			String val = externalRecord.getField(pos);
			if (val.equals(K.NULL_FLD)) 
					continue esterni;
			} //for
	} //if

		// The internal operand is rescanned for every external row, so only internal rows matching
		// this external row (and condOpen) come back.
		if (joinCondSenzaASAtt==null)
			internalOperand.reset(new AndExp(joinCond,condOpen), venv);
	else
			internalOperand.reset(new AndExp(joinCondSenzaASAtt,condOpen), venv);

Record internalRecord = new Record("");
	// Only the first internal match is taken here and next fetches the rest; if none matches,
	// theRecord stays empty and the loop moves to the next external row.
	if (!internalOperand.isDone()) {
	  internalRecord = internalOperand.next(venv);
	  }
if (!internalRecord.isNull()) {
theRecord = new Record(externalRecord.toString() + internalRecord.toString());
}

 }//while
 // An empty record here means the external operand ran out without another match.
 return theRecord;

}//nextJoinRecord



//METODO NEXT
public Record next(TyEnvVal venv) throws Exception {
//dà un record restituito dell'operatore e lo mette nell'environment di venv

	currentRecord = nextRecord;
		// Example: external row a matching internal x and y gives a+x from nextJoinRecord, then
		// a+y from the else branch; once the internal operand is done, nextJoinRecord advances to
		// the next external row.
		if (internalOperand.isDone()){
			nextRecord = nextJoinRecord(venv);}  
	else
		{
	insertInEnv(venv, currentRecord);
  nextRecord = new Record(externalRecord.toString() + internalOperand.next(venv).toString());
		}
	insertInEnv(venv, currentRecord);
	countResult++;
	return currentRecord;
}//next()



//reset
public void reset(Expression condOpen, TyEnvVal venv) throws Exception {
// Unlike the per-row internal reset, this reopens both operands from the start and recomputes the
// first joined row under the new condOpen.
nextRecord = new Record("");
currentRecord = new Record("");
this.condOpen = condOpen;
externalOperand.open(new BoolConst(true), venv);
internalOperand.open(new BoolConst(true), venv);
	nextRecord = nextJoinRecord(venv);
}//reset()




public void close() throws DeadlockException {
 externalOperand.close();
 internalOperand.close();
}//close()


/**
 * Correlation-qualified names are preferred; table-qualified names are returned only when attrCor
 * is empty.
 */
public Vector getProjAttributes() {
if (attrCor.size() == 0)
	return attrTab;
return attrCor;
}//getProjAttributes()


} //Classe PhyOp_NestedLoop
