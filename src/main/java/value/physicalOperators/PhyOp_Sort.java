/*
 * Sorts the operand's rows. open copies every operand record into a temporary heap file and builds
 * a key of ProprietaAttributo entries, each holding a 1-based column position, a type char and a
 * direction char. It passes that key to MergeSort.sortInto, then scans the sorted file it gets
 * back through a PhyOp_TableScan. The next record to return is always read one step ahead into
 * nextRecord. Calls must run in this order: a constructor, then open, then next while isDone is
 * false; reset restarts the scan without sorting again, and close drops both temporary files.
 */
package value.physicalOperators;

import GestConc.DeadlockException;

import GestoreHeapFile.GenericHeapFile;
import GestoreHeapFile.GestoreRecord.Record;

import GestoreOrdinamento.MergeSort;
import GestoreOrdinamento.ProprietaAttributo;

import Utility.K;

import catalog.BDConnect;

import environment.TyEnvVal;

import java.util.Vector;

import phrase.AsIdeExp;
import phrase.Expression;
import phrase.IdeExp;

import sqlUtility.KSQL;
import sqlUtility.StringPair;
import sqlUtility.StringTris;

import windows.MyPrintWriter;

public class PhyOp_Sort extends PhysicalOperator{

	/**
	 * Projected columns of the operand; index j here lines up with attrTab, attributes and type
	 * when buildKeyIndexSort matches columns.
	 */
	Vector attrOperando=new Vector(0,1); 
	private PhysicalOperator operand;
	Vector attrSort=new Vector(0,1); 
	GenericHeapFile hf; //riferimento al file temporaneo 
	Record rec; //variabile temporanea che contiene la proiezione del record
	
	PhyOp_TableScan tempIteratore; //riferimento all'iteratore del file ordinato
	String nomeTempOrdinata;
	String nomeTempNonOrdinata;
	/**
	 * Holds one of three things: nothing, so open builds the key from attrSort; StringPair names,
	 * which open converts; or ProprietaAttributo entries, which are used as they are.
	 */
	Vector StrutturaChiave=new Vector(0,1); 

	
	/**
	 * With no key given, StrutturaChiave stays empty, so open derives the key from
	 * attributiOrdinamento.
	 */
	public PhyOp_Sort(PhysicalOperator operand, Vector attributiOrdinamento, MyPrintWriter output) {
		System.out.println("\n=====PhyOp_Sort INIZIO costruttore 1 con  \n"+
				" attributiOrdinamento "+attributiOrdinamento);
		
		attrOperando = operand.getProjAttributes();
		attrSort=attributiOrdinamento;
		this.operand = operand; 
		
		attributes = operand.getAttributes();
		type = operand.getType(); 
		
		attrTab = operand.getAttributesTab(); 
		
		attrCor= operand.getAttributesCor();
		// When the operand has no correlation-prefixed names, the table-prefixed ones take their
		// place for matching and for the scan of the sorted file.
		if (attrCor.size()==0){
			 attrCor=attrTab;
		}
		
		this.output = output;
		
		System.out.println("\n=====PhyOp_Sort costruttore 1 senza chiave  \n"+
				" tableDotOperandAttrs "+attrTab+
				"\n operandAttrs "+attrOperando+
				" \n IdeDotOperandAttrs "+attrCor+
				" \n operandAttrs "+attributes+
				"\n operandAttrsType "+type+
				"\n attrSort "+attrSort);
		
	}

	
	/**
	 * chiave may hold attribute names as StringPair entries, which open converts, or entries that
	 * are already ProprietaAttributo.
	 */
	public PhyOp_Sort(PhysicalOperator operand, Vector attributiOrdinamento,
			Vector chiave, MyPrintWriter output) {
		System.out.println("\n=====PhyOp_Sort INIZIO costruttore 2 con chiave: \n"+
				" attributiOrdinamento "+attributiOrdinamento+
				"\n chiave "+chiave);
		
		attrOperando = operand.getProjAttributes();
		attrSort=attributiOrdinamento;
		this.operand = operand; 
		
		attributes = operand.getAttributes();
		type = operand.getType(); 
		
		attrTab = operand.getAttributesTab(); 
		
		attrCor= operand.getAttributesCor();
		if (attrCor.size()==0){
			 attrCor=attrTab;
		}
		
		this.output = output;
		StrutturaChiave=chiave;
		System.out.println("\n=====PhyOp_Sort costruttore 2 con chiave:  \n"+
				" tableDotOperandAttrs  "+attrTab+
				" \n IdeDotOperandAttrs"+attrCor+
				" \n operandAttrs "+attributes+
				"\n attrSort "+attrSort+
				"\n StrutturaChiaveOrd "+StrutturaChiave+
				"\n operandAttrsType "+type);
		
	}
	

	public boolean isDone(){ 
		return nextRecord.isNull(); 
	}
	
	/** Costruisce la struttura della chiave (necessaria per chiamare la sortInto)
	 * a partire dagli attributi di ordinamento in attrSort. */
	public static Vector buildKeyIndexSort( Vector attrOperando,Vector attrSort,Vector attrCor ,Vector attributes,Vector type,Vector attrTab )throws Exception {
		Vector StrutturaChiaveMS = new Vector();
		boolean test=false;
		boolean testAttrCor=false;
		
		System.out.println("\n=====PhyOp_Sort buildKeyIndexSort inizio \n" +
				" corIdeDotOperandAttrs.size() = "+attrCor.size()+
				"\n attrSort ="+attrSort+
				"\n attrSort.getClass().getName()  ="+attrSort.elementAt(0).getClass().getName()+
				"\n operandAttrs ="+attrOperando+
				"\n attributes (operandAttrs) ="+attributes+
		    	"\n tableDotOperandAttrs ="+attrTab+
		    	"\n operandAttrsType ="+type);		
		
		// Each sort entry is matched against the operand columns in order, and matching stops at
		// the first hit. A sort attribute adds at most one key entry, and one that matches no
		// column adds none.
		for (int i=0;i<attrSort.size();i++){
			String AttributoSort=String.valueOf(((StringPair)attrSort.elementAt(i)).first());
			
			String Attr="";
			String AttributoSortDotTab="";
			// For a StringTris, a dotted name is given third() as its table prefix: first "c.name"
			// with third "Cust" becomes "Cust.name". Without a dot, AttributoSortDotTab stays
			// empty; a plain StringPair keeps its name.
			if(  attrSort.elementAt(i) instanceof StringTris) {
				if (AttributoSort.indexOf(".")!=-1){
					Attr=AttributoSort.substring(AttributoSort.indexOf(".")+1, AttributoSort.length());
					AttributoSortDotTab += ((StringTris)attrSort.elementAt(i)).third()+"."+Attr;
				}
				
			}
			else AttributoSortDotTab=AttributoSort;
			
			
			/** in test viene verificato se uno degli attributi dell'operando, senza alias o
			 * con variabile di correlazione, coincide con l'attributo di ordinamento
			 * */
			for (int j=0;j<attrOperando.size();j++){
				// Each of the three column lists has its AS alias removed here. attrTab and
				// attributes must be at least as long as attrOperando, or elementAt(j) throws.
				String attrOperandoSenzaAS=""; 
				if(attrOperando.elementAt(j) instanceof AsIdeExp) attrOperandoSenzaAS=((AsIdeExp) attrOperando.elementAt(j)).getCorpo().toString() ; 
				else
					if(attrOperando.elementAt(j) instanceof IdeExp) attrOperandoSenzaAS=attrOperando.elementAt(j).toString() ; 
					else  attrOperandoSenzaAS=(String) attrOperando.elementAt(j);
				
				String attrTabSenzaAS=""; 
				if(attrTab.elementAt(j) instanceof AsIdeExp) attrTabSenzaAS=((AsIdeExp) attrTab.elementAt(j)).getCorpo().toString() ;
				else if(attrTab.elementAt(j) instanceof IdeExp) attrTabSenzaAS=attrTab.elementAt(j).toString() ; 
				else attrTabSenzaAS=(String) attrTab.elementAt(j);
				
				String attributesSenzaAS=""; 
				if(attributes.elementAt(j) instanceof AsIdeExp) attributesSenzaAS=((AsIdeExp) attributes.elementAt(j)).getCorpo().toString() ; 
				else if(attributes.elementAt(j) instanceof IdeExp) attributesSenzaAS=attributes.elementAt(j).toString() ; 
				else attributesSenzaAS=(String) attributes.elementAt(j);
			
				
				
				// A match is any of these: the bare name equals the projected or plain column, the
				// table-qualified name equals the table column, or, when correlation names exist,
				// the name equals the correlation-prefixed column.
				if (attrCor.size()==0) 
					test=(AttributoSort.equals(attrOperandoSenzaAS) || 
							AttributoSortDotTab.equals(attrTabSenzaAS) || 
							AttributoSort.equals( attributesSenzaAS ));
			else 
							test=(AttributoSort.equals(attrOperandoSenzaAS) || 
									AttributoSortDotTab.equals(attrTabSenzaAS)  || 
										AttributoSort.equals(attributesSenzaAS) 
										|| AttributoSort.equals(String.valueOf(attrCor.elementAt(j))));
				// A result column is also found under its AS name.
				if (attrOperando.elementAt(j) instanceof AsIdeExp && AttributoSort.equals(((AsIdeExp) attrOperando.elementAt(j)).getIdeAS())) test=true;
			
				
				// The key entry is built as position j+1, type 'i' when the type string starts
				// with 'i' and 's' otherwise, and direction 'c' only for exactly "asc", else 'd'.
				// For example, "desc" on the second column of an integer type gives
				// ProprietaAttributo(2,'i','d').
				if (test){ 
					char[] vettTipi=type.elementAt(j).toString().toCharArray();
					/** tipo 'i' intero o 's' stringa; verso 'c' per 'asc' o 'd' per 'desc'. */
					if(vettTipi[0]=='i'){
						if (String.valueOf(((StringPair)attrSort.elementAt(i)).second()).equals("asc"))
							StrutturaChiaveMS.addElement(
									new ProprietaAttributo(j+1,'i','c')); //KEY per ottenere l'ordinamento
						else 
							StrutturaChiaveMS.addElement(
									new ProprietaAttributo(j+1,'i','d')); //KEY per ottenere l'ordinamento			
					}
					else 
						if (String.valueOf(((StringPair)attrSort.elementAt(i)).second()).equals("asc"))
							StrutturaChiaveMS.addElement(
									new ProprietaAttributo(j+1,'s','c')); //KEY per ottenere l'ordinamento
						else StrutturaChiaveMS.addElement(
								new ProprietaAttributo(j+1,'s','d')); //KEY per ottenere l'ordinamento			
			
					break;
				}
			}
		}
		return  StrutturaChiaveMS ;
	}

	
	
	public void open( Expression condOpen, TyEnvVal venv) throws Exception {

		// Both records are set to empty before anything can fail, so isDone has a value to test.
		nextRecord = new Record("");
		currentRecord = new Record("");
		System.out.println("PhyOp_Sort  open inizio condOpen = "+condOpen);
		this.condOpen = condOpen;
		
		
		//	Creo un nome univoco per il file temporaneo
		nomeTempNonOrdinata = "STMP" + K.nameRnd();
		 
		// The unsorted copy is created and opened under the current transaction; its name is kept
		// so close can drop it.
		GenericHeapFile.HF_create(BDConnect.dbPath(), BDConnect.dbName(), nomeTempNonOrdinata, KSQL.transId);
		hf = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), nomeTempNonOrdinata, KSQL.transId);

		operand.open( condOpen, venv );
		// type is read again after the operand is opened, and buildKeyIndexSort uses this value to
		// choose each key entry's type char.
		type = operand.getType();
		
		
		// If copying fails, the unsorted file is dropped before the exception is rethrown. The
		// finally block closes the heap file and the operand in every case.
		try {
		while ( !operand.isDone() ) {
			
			rec = operand.next(venv);
			
			
			hf.HF_insertRecord(rec);//inserisce il record nel file temporaneo
			
		}
		} catch (Exception e) {
			GenericHeapFile.HF_drop(BDConnect.dbPath(), BDConnect.dbName(), nomeTempNonOrdinata, KSQL.transId);
			throw e;
		} finally {
		hf.HF_close();
		operand.close();
		}
		

		System.out.println("\n PhyOp_Sort open prima di buildKeyIndexSort"+
			"\nStrutturaChiave "+StrutturaChiave+
			"\nattrOperando "+attrOperando+
			"\nattrSort "+attrSort+
			"\nattrCor "+attrCor+
			"\nattributes "+attributes+
			"\ntype "+type+
			"\nattrTab "+attrTab);
		// The key is built only when none was given, or converted when it holds attribute names.
		// An existing ProprietaAttributo key is passed through unchanged.
		if 	(StrutturaChiave.size()==0)
			StrutturaChiave =	buildKeyIndexSort(attrOperando,attrSort,attrCor ,attributes,type,attrTab);
		else	if (StrutturaChiave.elementAt(0) instanceof StringPair ){ 
				//	la chiave contiene nomi di attributi: va convertita
				StrutturaChiave =	buildKeyIndexSort(attrOperando, StrutturaChiave,attrCor ,attributes,type,attrTab);
				}
		
		System.out.println("\n PhyOp_Sort open prima di sortinto "+
				"\nStrutturaChiave "+StrutturaChiave 

				);
		 
		// sortInto returns the name of a new sorted file; the unsorted file stays until close
		// drops it.
		nomeTempOrdinata =MergeSort.sortInto(BDConnect.dbPath(), BDConnect.dbName(), //restituisce il nome della temporanea ORDINATA
				nomeTempNonOrdinata,
				StrutturaChiave, 
				KSQL.transId);

		// The sorted relation is scanned with no correlation variable, in mode "f".
		String varCorrelazione = null; 
		String mod ="f";
		
		// The scan gets plain column names with their AS aliases removed, since the sorted file
		// holds raw records.
		Vector attrOnly = new Vector(0,1);
		for (int i=0; i<attributes.size();i++)
		{
			if(  attributes.elementAt(i) instanceof AsIdeExp) attrOnly.addElement( ((AsIdeExp) attributes.elementAt(i)).getCorpo().toString()) ; 
			else if(  attributes.elementAt(i) instanceof IdeExp) attrOnly.addElement( attributes.elementAt(i).toString()) ; 
			else  attrOnly.addElement((String) attributes.elementAt(i)) ; 
		}
		StringPair nomeRel = new StringPair (nomeTempOrdinata, varCorrelazione);
		if (attrCor.size()!=0)
			tempIteratore = new  PhyOp_TableScan( nomeRel, attrOnly,attrCor , type ,mod , output); 
			else tempIteratore = new  PhyOp_TableScan( nomeRel, attrOnly, type ,mod, output);
		
		tempIteratore.open(condOpen, venv); 
		
		// The look-ahead is primed, so an empty input leaves nextRecord empty and isDone true.
		if ( ! tempIteratore.isDone() ) {
			nextRecord = tempIteratore.next(venv);		//	questo è il primo record da restituire
		}
	}//open
	
	
	
	/**
	 * Returns the record read ahead and pre-reads the one after it. It binds the returned record
	 * into venv through insertInEnv and counts it in countResult. Callers should test isDone
	 * first.
	 */
	public Record next(TyEnvVal venv) throws Exception {
		
		
		currentRecord = nextRecord; //copio il nextrecord in current
		nextRecord = new Record("");
		
		if ( !tempIteratore.isDone() )						//	calcola il record successivo
			nextRecord = tempIteratore.next(venv);		//	e lo memorizza in nextRecord
		insertInEnv(venv, currentRecord);					// va nel env..
		
		countResult++;
	
		return currentRecord;								// restituisce il currentRecord
	}

	/*
   	 *	non serve modificare le caratteristiche dell'operatore .
   	 */
	public void reset(Expression condOpen, TyEnvVal venv) throws Exception {
		
		nextRecord = new Record("");
		currentRecord = new Record("");
		this.condOpen = condOpen;
		
		// Only the scan of the sorted file restarts; the new condOpen reaches it, but the data is
		// not sorted again.
		tempIteratore.reset(condOpen, venv); 
		if ( ! tempIteratore.isDone() ) {
			nextRecord = tempIteratore.next(venv);		//	questo è il primo record da restituire
		}
	}

	/**
	 * The scan is closed before the files are dropped, and both file names must have been set by a
	 * completed open.
	 */
	public void close() throws DeadlockException {
		tempIteratore.close();
		GenericHeapFile.HF_drop(BDConnect.dbPath(), BDConnect.dbName(), nomeTempOrdinata, KSQL.transId);
		GenericHeapFile.HF_drop(BDConnect.dbPath(), BDConnect.dbName(), nomeTempNonOrdinata, KSQL.transId);
	}

}
