package value.physicalOperators;

import GestConc.DeadlockException;

import GestoreHeapFile.GenericHeapFile;
import GestoreHeapFile.GestoreRecord.Record;
import GestoreHeapFile.Rid;

import GestoreIteratori.IteratoriHeapFile.BackScanHeapFile;
import GestoreIteratori.IteratoriHeapFile.IteratoreHeapFile;
import GestoreIteratori.IteratoriHeapFile.ScanHeapFile;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;

import environment.TyEnvVal;

import java.util.Vector;

import phrase.Expression;

import sqlUtility.KSQL;
import sqlUtility.Misc;
import sqlUtility.StringPair;

import windows.MyPrintWriter;

/**
 * Heap file scan that can also deliver the table one page at a time. A page is the run of
 * consecutive records, in scan order, that share the page number of firstRidInCurrentPage.
 */
public class PhyOp_PageTableScan extends PhysicalOperator {
    private StringPair argTab;//contiene il nome della tabella e dell'eventuale nome del alias 
    IteratoreHeapFile scanHF=null;//iteratore di uno heap file  
    GenericHeapFile hf=null;     //heap file relativo alla tabella tableName
    String correlationName;//alias della tabella
    String tableName;  

    String mod; //se mod="f" restituisce la tabella nell'ordine di registrazione
                //altrimenti la legge al contrario
   
    Record recWithinPage=new Record(""); //record nel buffer
    Rid firstRidInCurrentPage=null;
    Rid firstRidInNextPage=null; 
    /**
     * Start of the first page, kept so reset can return to it.
     */
    Rid firstRidOnOpen=null;
    boolean doneGetCurrentInPage=false;

  
    //Costruttore nameTablCorrIde   idTabella
    public PhyOp_PageTableScan(StringPair nameTablCorrIde, String mod,MyPrintWriter output) throws DeadlockException {
	// Preconditions:  DB is open
	argTab = nameTablCorrIde;
        this.mod = mod;
	tableName = argTab.first();//elemento nel primo campo di una coppia
	attributes = GC_SYSCOLS.getAttrRel(tableName); //prende gli attributi di tableName
	type = GC_SYSCOLS.getTypeRel(tableName);       //prende il tipo attributo di tableName
	correlationName = argTab.second();             //prende eventuale alias
	this.output = output;
	attrTab = Misc.prefissa(attributes, tableName);//prefissa gli attributi con tableName
	if (correlationName != null)	
	  attrCor = Misc.prefissa(attributes, correlationName);
	System.out.println("\nPhyOp_PageTableScan Costruttore1 FINE  "+
		"\nnameTablCorrIde = "+nameTablCorrIde+
		"\ntableName = "+tableName+
		"\ncorrelationName = "+correlationName+
		"\nattrTab = "+attrTab+
		"\nattrCor = "+attrCor);
  	} //PhyOp_PageTableScan(...)

//Costruttore2 nameTablCorrIde  attributes  type 
    public PhyOp_PageTableScan(StringPair nameTablCorrIde,Vector attributes, Vector type, String mod, MyPrintWriter output) throws DeadlockException {
	// Preconditions:  DB is open
	argTab = nameTablCorrIde;
        this.mod=mod;	
	tableName = argTab.first();	
	this.attributes = attributes;
	this.type = type;	
	correlationName = argTab.second();
	this.output = output;	
	attrTab = Misc.prefissa(attributes, tableName);
	if (correlationName != null)
		attrCor = Misc.prefissa(attributes, correlationName);
	System.out.println("\nPhyOp_PageTableScan Costruttore2 FINE  "+
		"\nnameTablCorrIde = "+nameTablCorrIde+
		"\ntableName = "+tableName+
		"\ncorrelationName = "+correlationName+
		"\nattrTab = "+attrTab+
		"\nattrCor = "+attrCor);
  	} //PhyOp_PageTableScan(...)

//apre la tabella
    public void open(Expression conditionOpen, TyEnvVal venv) throws Exception {
	// Preconditions:  DB is open
	System.out.println("\nPhyOp_PageTableScan INIZIO OPEN \n"+
		"conditionOpen \n"+conditionOpen+
		"\ntableName = "+tableName);
	condOpen = conditionOpen;
		
	hf=GenericHeapFile.newHeapFile(BDConnect.dbPath(),BDConnect.dbName(),tableName,  KSQL.transId);
	if(mod.equals("f"))
		scanHF = new ScanHeapFile(hf);
	else
		scanHF = new BackScanHeapFile(hf);
	if (scanHF.HFS_isDone()){
	 nextRecord = new Record("");
  	 recWithinPage = new Record("");
	}
	else{
	 firstRidInCurrentPage = scanHF.HFS_getCurrent();
         firstRidOnOpen = scanHF.HFS_getCurrent();
	 recWithinPage = getNextWithinPage(venv);
	 nextRecord = new Record(recWithinPage.toString()); 
	}
	System.out.println("\nPhyOp_PageTableScan FINE OPEN ");
    
    }//open


//estrae un record
    private Record getNextRecord(TyEnvVal venv) throws Exception {
	// Preconditions:  DB is open
	// scanHF is initialized
	 System.out.println("\nPhyOp_PageTableScan getNextRecord INIZIO  ");
	 boolean trovato = false;
		 Record theRecord = new Record ("");
	 while (!scanHF.HFS_isDone()) {
		rid = scanHF.HFS_getCurrent();
		// rid keeps the Rid of the last record read, even a rejected one; getNextWithinPage
		// compares its page number.
		theRecord = hf.HF_getRecord(rid);
                // The iterator advances before the test, so the returned record is already
                // consumed.
                scanHF.HFS_next();  
		 if (this.testCondition(theRecord, condOpen, venv) ) {
				trovato = true; break; //esce se trovato	  
		 }//if 
	 } //while 
	
	 if (trovato)
	  	return theRecord;
	 else
             return new Record("");
      }//getNextRecord()


public void nextPage(TyEnvVal venv) throws Exception{
 	boolean trovata=false; //false se non ci sono record nella prossima pagina 
        if(mod.equals("f"))
        	scanHF = new ScanHeapFile(hf,firstRidInCurrentPage);
        else
                scanHF = new BackScanHeapFile(hf,firstRidInCurrentPage);
	// Looks for the first record whose page number differs from the current page. Its Rid becomes
	// the new page start and the iterator is rebuilt there. This relies on a page's records being
	// contiguous in scan order.
	while (!scanHF.HFS_isDone()) {
   		rid = scanHF.HFS_getCurrent();
  		nextRecord = hf.HF_getRecord(rid);
  		if (firstRidInCurrentPage.getPageNumber() != rid.getPageNumber()){
    			firstRidInCurrentPage=rid; 
   			trovata=true; break;
  		} //if
  		scanHF.HFS_next(); 
  	} //while
	// With no later page, both lookaheads are emptied so that isDoneWithPage reports exhaustion.
	if(!trovata){
  		nextRecord = new Record("");
    		recWithinPage = new Record(""); 
  	} //if
	else{
	        if(mod.equals("f"))
        		scanHF = new ScanHeapFile(hf,firstRidInCurrentPage);
        	else
			scanHF = new BackScanHeapFile(hf,firstRidInCurrentPage);
		recWithinPage = getNextWithinPage(venv);
 	} //else
}//nextPage()



private Record getNextWithinPage(TyEnvVal venv)throws Exception{
	System.out.println("\nPhyOp_PageTableScan getNextWithinPage INIZIO  ");
 	Record theRecord = getNextRecord(venv);
	// An empty record here means the scan reached the end of the table.
	if(theRecord.isNull())
		return theRecord;
 	// A record from a later page ends the current page. It is not lost, because nextPage and
 	// resetPage rebuild the iterator from firstRidInCurrentPage and read it again.
 	if (firstRidInCurrentPage.getPageNumber() != rid.getPageNumber())
   		return new Record(""); //nessun record trovato in questa pagina
 	else
   		return new Record(theRecord.toString());
}//getNextWithinPage()




public Record nextWithinPage(TyEnvVal venv) throws Exception {
 System.out.println("\nPhyOp_PageTableScan nextWithinPage INIZIO  ");	
 // One-record lookahead within the page. Only non-empty records are put into venv.
 currentRecord = recWithinPage;
 recWithinPage = getNextWithinPage(venv); 
 if (!currentRecord.isNull())
  	insertInEnv(venv, currentRecord);
	return currentRecord;    
}//nextWithinPage()


boolean reading=false;

public Record next(TyEnvVal venv) throws Exception {
 System.out.println("\nPhyOp_PageTableScan next INIZIO  ");
 reading = true;
// An empty page lookahead means the page is used up, so the scan first moves to the next page.
if (recWithinPage.isNull())
	nextPage(venv);
return nextWithinPage(venv);
}//next()



//reset
public void reset(Expression conditionOpen, TyEnvVal venv) throws Exception {
 	// Preconditions:  DB is open
 	// scanHF is initialized
 	condOpen = conditionOpen;
 	// Returns to the first page under the new condition and refills the page lookahead.
 	firstRidInCurrentPage = firstRidOnOpen;
 	scanHF.HFS_reset();
 	recWithinPage = getNextWithinPage(venv);
}//reset()




public void resetPage(Expression conditionOpen, TyEnvVal venv) throws Exception {
 System.out.println("\nPhyOp_PageTableScan resetPage INIZIO  "+
		    "\nconditionOpen = "+conditionOpen);
 condOpen = conditionOpen;
 // Rewinds to the start of the current page, staying on that page, under the new condition.
 if(mod.equals("f"))
  scanHF = new ScanHeapFile(hf,firstRidInCurrentPage);
 else
  scanHF = new BackScanHeapFile(hf,firstRidInCurrentPage);
 recWithinPage = getNextWithinPage(venv); 
 	System.out.println("\nPhyOp_PageTableScan resetPage FINE  ");
}//resetPage(.)


	//close
	public void close() throws DeadlockException{	
		scanHF.HFS_close();
		// After close, hf and scanHF are null, so the scan must be opened again before any other
		// call.
		scanHF=null;
		hf.HF_close();
    		hf=null;
	}  //close

  
   //restituisce true se il record corrente della pagina è null
    public boolean isDoneWithPage() {
  	return recWithinPage.isNull();
    } //isDoneWithPage
   
    public boolean isDone() throws DeadlockException{
	// Uses its own iterator so the scan position is untouched, but it still overwrites the
	// nextRecord and rid fields. Returns true when no record on a different page follows the
	// current page, that is, when the current page is the last.
	IteratoreHeapFile scanHF = null;
	boolean trovata = false;	
	 if(mod.equals("f"))
         	scanHF = new ScanHeapFile(hf,firstRidInCurrentPage);
         else
                scanHF = new BackScanHeapFile(hf,firstRidInCurrentPage);
	 while (!scanHF.HFS_isDone()) {
      		rid = scanHF.HFS_getCurrent();
      		nextRecord = hf.HF_getRecord(rid);
      		if (firstRidInCurrentPage.getPageNumber() != rid.getPageNumber()){
		trovata=true; break;}
      		scanHF.HFS_next();
    	}//while
	
	scanHF.HFS_close();
	if(trovata)
		return false;
	else
		return true;
  }//isDone
} //Classe PhyOp_PageTableScan....
