package value.physicalOperators;

import GestConc.DeadlockException;

import GestoreHeapFile.GenericHeapFile;
import GestoreHeapFile.GestoreRecord.Record;

import Utility.K;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;

import environment.TyEnvVal;

import java.util.Vector;

import phrase.BoolConst;
import phrase.Expression;

import sqlUtility.KSQL;
import sqlUtility.Misc;
import sqlUtility.StringPair;

import windows.MyPrintWriter;

/**
 * Evaluates the view's defining operand into a temporary heap file. It then scans that file using
 * the view's own column names from the catalog.
 */
public class PhyOp_View extends PhysicalOperator{
	private PhysicalOperator operand; 
	
	String correlationName; 
	String viewName;
	
	String nomeTemp; //nome del file temporaneo
	GenericHeapFile hf; //riferimento al file temporaneo 
	Record rec; //variabile temporanea che contiene la proiezione del record
	
	PhyOp_TableScan tempIteratore; //riferimento all'iteratore del file temporaneo
	
	Vector seqAttributes;
	Vector  tipi;
	public PhyOp_View (  PhysicalOperator operand, StringPair vName, MyPrintWriter output) throws DeadlockException{
		
		System.out.println("\nPhyOp_View  INIZIO creazione "+
				 "\nvName "+vName+
				 "\noperand "+operand);
	this.operand=operand;
	
		this.output=output;
		System.out.println("\nPhyOp_View  \nvName  "+vName);
		// Columns and types come from the catalog under the view name, so they must line up with
		// the layout of the rows the operand produces.
		attributes = GC_SYSCOLS.getAttrRel(vName.first());
	System.out.println("\nPhyOp_View  \nattributes "+attributes);
		type = GC_SYSCOLS.getTypeRel(vName.first());
		System.out.println("\nPhyOp_View  \ntype "+type);
		
	    
	    viewName= vName.first(); 
	    correlationName = vName.second(); 
	    System.out.println("\nPhyOp_View  \ncorrelationName "+correlationName);
	    
	    attrTab = Misc.prefissa(attributes, viewName);
	    System.out.println("\nPhyOp_View  \nattrTab "+attrTab);
	  // Without a correlation name, columns are qualified by the view name, so attrCor is never
	  // left empty.
	  if (correlationName != null) //prefisso con la variabile di correlazione, se presente
	    attrCor = Misc.prefissa(attributes, correlationName);
	   else attrCor = Misc.prefissa(attributes,viewName);
	   System.out.println("\nPhyOp_View  attributes "+attributes+"\n type "+type);
	   
	}
	
	
	
	public boolean isDone(){ 
	   
    	return nextRecord.isNull(); 
	   
	}

	
	
	int lReg=0;
	GenericHeapFile rel;
	
	public void open ( Expression condOpen,  TyEnvVal venv)	throws Exception {

		System.out.println("\nPhyOp_View OPEN operand = "+operand.getClass().getName());
		boolean trovato =false;
			
		nextRecord = new Record("");
		currentRecord = new Record("");
	
	this.condOpen = condOpen;
	//	Creo un nome univoco per il file temporaneo
	nomeTemp = "STMP" + K.nameRnd();
	System.out.println("\nPhyOp_View prima di GenericHeapFile.HF_create ");
	GenericHeapFile.HF_create(BDConnect.dbPath(), BDConnect.dbName(), nomeTemp,KSQL.transId );
	System.out.println("\nPhyOp_View prima di GenericHeapFile.newHeapFile ");
	hf = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), nomeTemp, KSQL.transId );		

	
//l'operando viene aperto senza condizioni, non si applica la condizione eventualmente passata
	 System.out.println("\nPhyOp_View prima di operand.open ");
	// The operand is always read in full. condOpen is stored but is not applied during open,
	// neither here nor in the scan below.
	operand.open( new BoolConst(true) , venv );
	
	System.out.println("\nPhyOp_View  operand condOpen  "+condOpen);
	 while ( !operand.isDone() ) {
				
				rec=operand.next(venv);
				System.out.println("\nPhyOp_View  !operand.isDone()  "+rec);
				
				
				hf.HF_insertRecord(rec);//inserisce il record nel file temporaneo
				
			}
			// The file must be closed before the scan reads it back.
			hf.HF_close();
			
			
			operand.close();
			
			String varCorrelazione = null;
			String mod ="f";
			 
			StringPair nomeRel = new StringPair (nomeTemp, varCorrelazione); //nome della relazione con la variabile di correlazione
			System.out.println("\nPhyOp_View new PhyOp_TableScan attrCor.size() ="+attrCor.size());
			tempIteratore = new PhyOp_TableScan( nomeRel, attributes, attrCor, type, mod , output);
			
			tempIteratore.open( new BoolConst(true), venv ); 
			if ( ! tempIteratore.isDone() ) {
	   			nextRecord = tempIteratore.next(venv);		//	questo è il primo record da restituire
	   		}	
			
			System.out.println("\nPhyOp_View OPEN nextRecord"+nextRecord.toPrint());
}//open


	/**
	 * Returns the pre-read row, fetches the next one, and binds the current row into venv for
	 * expression evaluation.
	 */
	public Record next(TyEnvVal venv) throws Exception {
	
		currentRecord = nextRecord; //copio il nextrecord in current
		nextRecord = new Record("");
	
		if ( !tempIteratore.isDone() )						//	calcola il record successivo
			nextRecord = tempIteratore.next(venv);		//	e lo memorizza in nextRecord
		
		insertInEnv (venv, currentRecord);					// va nel env..
		countResult++;										
		return currentRecord;								// restituisce il currentRecord
	}

/*
	 *	non serve modificare le caratteristiche dell'operatore .
	 */
	public void reset(  Expression condOpen,TyEnvVal venv) throws Exception {
    
		nextRecord = new Record("");
		currentRecord = new Record("");
	this.condOpen = condOpen;
	// Unlike open, reset passes condOpen on to the scan of the temporary file. The operand is not
	// evaluated again.
	tempIteratore.reset(condOpen,venv); 
	if ( ! tempIteratore.isDone() ) {
			nextRecord = tempIteratore.next(venv);		//	questo è il primo record da restituire
		}
	}

	/**
	 * Valid only after open; the temporary file is dropped here.
	 */
	public void close() throws DeadlockException {
		tempIteratore.close();
		GenericHeapFile.HF_drop(BDConnect.dbPath(), BDConnect.dbName(), nomeTemp, KSQL.transId);
	}

}
