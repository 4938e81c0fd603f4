package value.physicalOperators;

import GestConc.DeadlockException;

import GestoreHeapFile.GestoreRecord.Record;

import catalog.GC_SYSCOLS;

import environment.TyEnvVal;

import java.util.Vector;

import phrase.BoolConst;
import phrase.Expression;
import phrase.NullConst;

import sqlUtility.Errors;
import sqlUtility.UpdateUtility;

import type.Type;

import windows.MyPrintWriter;

/**
 * Each call to next updates at most one qualifying row and returns an empty record. countResult
 * counts only rows that actually changed.
 */
public class PhyOp_Update extends PhysicalOperator{
	
	private PhysicalOperator operand; 

	//nome della tabella da aggiornare
	String tabName;

//L'update può aggiornare più attributi: tutti vengono messi nel vector attrNames e per ogni attrNames.elementAt(i) c'è valExp.elementAt(i)

Vector attrNames=new Vector();
Vector valExp=new Vector(); //valori che verranno scritti al posto di attrNames
  Expression condition;
 public  PhyOp_Update(PhysicalOperator operand, String tabName, Vector attrNames, Vector valExp ,  Expression cond, MyPrintWriter output) throws DeadlockException{
	 this.operand = operand;
	 this.tabName = tabName;
	 condition = cond;
	 // A missing condition becomes true, so every operand row is updated.
	 if ( condition instanceof NullConst)
		 condition = new  BoolConst(true); 
	 this.output = output;
	 this.attrNames=attrNames;
	 this.valExp=valExp;

 }
	
	
	public   void open( Expression condOpen, TyEnvVal venv) throws Exception {

		// The operand is filtered by the update's own condition; condOpen is not used.
		operand.open( condition, venv);                             
		if ( ! operand.isDone() ) {
			// The rid must be read before next advances the operand, so that it identifies the row
			// held in nextRecord.
			rid = operand.getRid();	
			nextRecord = operand.next(venv);
		}
	}

	/** Aggiorna il record corrente, passa al successivo e restituisce sempre un record vuoto. */
	public Record next(TyEnvVal venv)throws Exception {
		Record    newRecord = new Record("");
		// posAtts[i] receives the value of valExp[i], so attrNames and valExp must have the same
		// order and length. Every value is evaluated against venv before the row is copied.
		int[] posAtts=GC_SYSCOLS.getAttrsPosition(tabName,attrNames);
		Vector stringValAttrs=new Vector(); // Vector che contiene i valori scritti al posto di quelli di attrNames 
	
		for (int i=0; i< valExp.size(); i++)
				stringValAttrs.addElement(((Expression)valExp.elementAt(i)).eval(venv).toString());
		
		//faccio una copia del record e poi cambio i campi specificati nella lista attrNames
		newRecord=new Record(nextRecord.toString());
	    for ( int i=0;i<posAtts.length; i++)
	    newRecord.updField(posAtts[i],(String)stringValAttrs.elementAt(i));
	    
	    	    
		// An unchanged row is neither checked nor counted. The primary, unique and foreign key
		// checks run in that order, and the first failure reports an error and skips doUpdate.
		if ( ! nextRecord.equalsTo(newRecord) ) {
			// faccio le verifiche delle chiavi  			
			if ( ! UpdateUtility.testPkeyOnUpdate(tabName, nextRecord, newRecord) )
				Errors.semanticError("UPDATE Failure: The new record breaks primary key integrity", newRecord.toPrint());
			else   
			// verifico che il nuovo record non crei conflitti con altri record della tabella 
			if ( ! UpdateUtility.testUkeyOnUpdate(tabName, nextRecord, newRecord)  )
				Errors.semanticError("UPDATE Failure: The new record breaks an unique key integrity", newRecord.toPrint());
			else
			if ( ! UpdateUtility.testFkeyOnUpdate(tabName, nextRecord, newRecord) )
				Errors.semanticError("UPDATE Failure: The new record breaks the referential integrity", newRecord.toPrint());
			else {
				UpdateUtility.doUpdate(tabName, rid, nextRecord, newRecord);
				countResult++;
			}
		}		
		nextRecord = new Record("");
		if ( ! operand.isDone() ) {
			rid = operand.getRid();	
			nextRecord = operand.next(venv);
		}
		// The caller gets no data back; printVal ignores records for an update.
		return new Record("");
	}

	public  boolean isDone() {
		return nextRecord.isNull(); 
	}

	public  void close() throws DeadlockException {
		operand.close();
	}
	public int[] printHeader (Type tipo, MyPrintWriter output) {
		output.append(lineSeparator);
		return null; //l'update non restituisce record
    }

    public void printVal(int[] dimFrames, Record rec, MyPrintWriter output) {
    } //l'update non restituisce record

    public int printFooter(int[] dimFrames, MyPrintWriter output) {
    	// The count shows only rows whose contents changed, not every row that matched.
    	output.append("\t" + countResult + (countResult > 1 ? " records have" : " record has ") + " been updated");
    	return countResult;
    }
	
}
