package phrase.sqlCommand;

import InterpreteSQL.Main;

import Utility.Debug;

import algoritmi.Algorithm;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSTABLE;
import catalog.GC_SYSVIEW;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.io.StringBufferInputStream;
import java.util.Hashtable;
import java.util.Vector;

import lexer.Tokenizer;

import opt.Greedy;
import opt.IDP;
import opt.OptimizerOptions;
import opt.QueryInfo;
import opt.SearchStrategy;
import opt.UniformCost;

import parser.ParseQueryExpr;

import phrase.AsIdeExp;
import phrase.Expression;
import phrase.IdeExp;
import phrase.NullConst;

import sqlUtility.Errors;
import sqlUtility.Misc;
import sqlUtility.PrintUtility;
import sqlUtility.StringPair;

import type.RelType;
import type.Type;

import windows.MyPrintWriter;

/** Select that contains the Instance FROM */

public class SelectFrom extends Select {
	/**atributes*/
	private Vector<StringPair> seqTab = new Vector<StringPair>();
	private Vector seqTabDoppie = new Vector();
	boolean star = false;
    
	/**
	 * An empty projection list means SELECT *. Building fails through Errors.execError when no
	 * database is selected.
	 */
	public SelectFrom(Vector seqA, Vector seqT, MyPrintWriter output) throws Exception{
		if (BDConnect.dbName()==null) Errors.execError();
		this.prjAttrs = seqA;
		this.seqTab = seqT;
		this.output = output;
		if (prjAttrs.size() ==0) star = true;
		System.out.println("\n>>>>>>>>>>>>SelectFrom FINE  COSTRUTTORE \nseqTab  = "+seqTab+"\nprjAttrs  = "+prjAttrs+"\nattrGroup  = "+attrGroup+"\nhavingCond  = "+havingCond);
	}//costruttore
    
	/** @return a string with all the tables in the from query's clause */
	public String toString() {
		StringBuffer SB = new StringBuffer();
		SB.append("SELECT ");
		if (!star){
			for (int i = 0; i< prjAttrs.size(); i++) {
				SB.append(((IdeExp)prjAttrs.elementAt(i)).toString());
				if (i !=prjAttrs.size()-1) SB.append(", ");
			}
		}else{
			SB.append("* ");
		}
		SB.append(" FROM ");
		for (int i = 0; i< seqTab.size(); i++) {
			SB.append(seqTab.elementAt(i).toString());
			if (i !=seqTab.size()-1) SB.append(", ");
		}
		return SB.toString();
	}//toString
    
	public String toStringWithoutSelect() {
		StringBuffer SB = new StringBuffer();
		if (!star){
			for (int i = 0; i< prjAttrs.size(); i++) {
				SB.append(((IdeExp)prjAttrs.elementAt(i)).toString());
				if (i !=prjAttrs.size()-1) SB.append(", ");
			}
		}else{
			SB.append("* ");
		}
		SB.append(" FROM ");
		for (int i = 0; i< seqTab.size(); i++) {
			SB.append(seqTab.elementAt(i).toString());
			if (i !=seqTab.size()-1) SB.append(", ");
		}
		return SB.toString();
	}//toStringWithoutSelect
    
	/**
     ** take in input a number that indicates how many spaces to put before print.
     ** print the string
     */
	public void toPrint(int dist, MyPrintWriter output) {
		int i,x;
		StringBuffer SB = new StringBuffer();
		for (x = 0; x<dist; x++) SB.append(" ");
		String spazi = SB.toString();
		output.append(spazi +"SELECT   ");
		if (!star){
			for (i = 0; i< prjAttrs.size(); i++) {
				((IdeExp)prjAttrs.elementAt(i)).toPrint(0,output);
				if (i !=prjAttrs.size()-1) output.append(", ");
			}
		}else{
			output.append("*");
		}
		output.append("\n");
		output.append(spazi +"FROM     ");
		for (i = 0; i< seqTab.size(); i++) {
			StringPair SP = seqTab.elementAt(i) ;
			output.append(SP.toString());
			if (i !=seqTab.size()-1) {
		
		   		output.append(", ");
			    
			}
		}
	    
	}//end toPrint  
	
	public void toPrintWithoutSelect(int dist, MyPrintWriter output) {
		int i,x;
		StringBuffer SB = new StringBuffer();
		for (x = 0; x<dist; x++) SB.append(" ");
		String spazi = SB.toString();
		if (!star){
			for (i = 0; i< prjAttrs.size(); i++) {
				((IdeExp)prjAttrs.elementAt(i)).toPrint(0,output);
				if (i !=prjAttrs.size()-1) output.append(", ");
			}
		}else{
			output.append("*");
		}
		output.append("\n");
		output.append(spazi +"FROM     ");
		for (i = 0; i< seqTab.size(); i++) {
			StringPair SP = seqTab.elementAt(i) ;
			output.append(SP.toString());
			if (i !=seqTab.size()-1) {
		
		   		output.append(", ");
			    
			}
		}
	    
	}//end toPrintWithoutSelect  
	/**
	 * Fills table for each FROM item. On a table's first appearance, plain, table-prefixed and
	 * correlation-prefixed names are all keyed to the table name. Duplicated tables get only
	 * correlation-prefixed names, keyed to the correlation name.
	 */
	private void buildTable(TyEnvType tenv) throws Exception{
			for (int i=0; i< seqTab.size(); i++) {
			    String tabName = seqTab.elementAt(i).first();
			    String corrName = seqTab.elementAt(i).second();	
				RelType tiporel=(RelType)tenv.fetchIde(tabName);
				Vector attr=tiporel.attrRel;
				if (!seqTabDoppie.contains(tabName)) { 
					Misc.inserisci(table,attr,tabName);
				    Vector newattr=Misc.prefissa(attr,tabName);
				    Misc.inserisci(table,newattr,tabName);
				    if (corrName != null){
						newattr=Misc.prefissa(attr,corrName);
						Misc.inserisci(table,newattr,tabName);
						}
				} 
				else {
					Vector newattr=Misc.prefissa(attr,corrName);
					Misc.inserisci(table,newattr,corrName);
				} 
			} //end for
	}//end metodo buildTable	
	
	/**
    check the tables of the FROM clause and insert their attributes in the type environment.
    A table that appears more than once must have a correlation name every time;
    such tables are collected in seqTabDoppie.
	*/
	public Vector buildTypeEnv(TyEnvType tenv) throws Exception {
	    // construction of the environment and control of the FROM tables
	    boolean isCorr=false;
	    int contTab=0;
		Hashtable checkAttr=new Hashtable(); //hash table that contains the name of attributes to check attribute's name contained more times
		Vector seqCorr=new Vector(); // check duplicate correlation name 
	 	Vector seqTabName=new Vector(); //check duplicate correlation name with duplicate table name
		Vector newseqAttributes=new Vector(); //conterrà i nomi attributi se prefissati dai nomi delle tabelle e gli  attributi della seqAttr
		Vector type1=new Vector(); 
		Vector v=new Vector(); //indices of the tables already seen with the same name
		seqTabDoppie=new Vector();		
		for (int j=0; j< seqTab.size(); j++) { //cycle until attr of the tables are inserted in the typeenvironment
		    String tabName=seqTab.elementAt(j).first();        
		    if (!GC_SYSTABLE.isIn(tabName)) 
				Errors.semanticError("the table "+tabName+" does not exist",
									 " in the current database");	
			Vector attr=GC_SYSCOLS.getAttrRel(tabName);
			type1=GC_SYSCOLS.getTypeRel(tabName);
		    String corrName=seqTab.elementAt(j).second();
		    isCorr=corrName!=null; //isCorr check if correlation name exists
			// The returned indices are strings parsed back to ints and used on seqTab. This works
			// because seqTabName gains exactly one entry per FROM item, in seqTab order.
			v=Misc.controlladoppi(seqTabName, tabName);
			//seqTabDoppie is a vector where i insert the names of the tables that appear more than once
			if (v.size()>0) { 
				//duplicate Table Name or duplicate correlation name 
				//but duplicate table name does not matter if every one has correlation name
				if (!isCorr) Errors.semanticError("Correlation name is requested for "+tabName);
				// Every earlier occurrence of the same table must also have a correlation name,
				// not only the current one.
				for (int i=0; i<v.size(); i++) {
					//cycle to control that the other equal tables has the corrName as every one, otherwise error 
					contTab=Integer.parseInt((String)v.elementAt(i));				
					boolean isCorrj=seqTab.elementAt(contTab).second()!=null;
					//more tables with the same name are allowed but every one must have correlation name
					if (!isCorrj) Errors.semanticError("Correlation name is requested for "+tabName);			
				}				
				
				// Only on the second occurrence of a table name are its plain and table-prefixed
				// attributes removed, since they would be ambiguous. The name is added to
				// seqTabDoppie once. Later occurrences only add their correlation-prefixed names.
				// For FROM EMP E1, EMP E2: the first pass adds x, EMP.x and E1.x; the second
				// removes x and EMP.x and adds E2.x.
				if (v.size()==1) {
						tenv.seqElimina(attr); //remove the attr of the same table
						newseqAttributes=Misc.prefissa(attr, tabName); //inserisce il prefisso al nome della tabella
						tenv.seqElimina(newseqAttributes);//remove the attr with the prefix of the table with the same name 
						seqTabDoppie.addElement(tabName);
						String corrName2=seqTab.elementAt(contTab).second();
				}
			} //condizione doppie	
			else {
				for (int i=0; i< attr.size(); i++) { //insert attr and type in the typeEnvironment
					String attrName=(String)attr.elementAt(i);
				 	// An attribute name already seen from another table is removed from the
				 	// environment, so an unqualified reference to it no longer resolves. checkAttr
				 	// keeps it, so it is never added again.
				 	if (checkAttr.containsKey(attrName)) {
				 	   tenv.elimina(attrName);
				 	}
					else {
				 		tenv.add(attrName, (Type)type1.elementAt(i));
				 		checkAttr.put(attrName, attrName);
					}//end else
				} //end for
				newseqAttributes=Misc.prefissa(attr, tabName);
				tenv.extend(newseqAttributes, type1);
			}// end else for v.size()>0			
			// A table name may not equal any correlation name declared earlier in the FROM list.
			if (seqCorr.contains(tabName)) Errors.semanticError("Tables and correlation names", " can't have the same name");
			seqTabName.addElement(tabName);
			RelType tiporel = new RelType(attr,type1);				
			tenv.add(tabName,tiporel);		
		//if it's a correlation we add the correlation name in the TypeEnvironment
			if (isCorr) { 
				if (seqCorr.contains(corrName)) Errors.semanticError("Correlation names", " can't have the same name");
				// seqTabName already holds the current table, so a correlation name equal to its
				// own table is rejected.
				if (seqTabName.contains(corrName)) Errors.semanticError("Tables and correlation names", " can't have the same name");
				seqCorr.addElement(corrName);
				newseqAttributes=Misc.prefissa(attr, corrName);
				tenv.extend(newseqAttributes,type1);			   		
			}//endif for correlation name		 		    
	    }// end for from table controlling and inserting in tenv
	
//		TABLE ALIAS
	 	if (Debug.level>3)  Debug.stampa("DEBUG SELECT FROM buildTypeEnv Select.check(): ok controllo tabelle from e costruzione ambiente");
		// buildTable must run after the loop, because it reads the completed seqTabDoppie.
		buildTable(tenv);
		// The duplicate list is also published in a static field of BDConnect.
		BDConnect.seqTabDoppie=seqTabDoppie;
		// One name per FROM item in FROM order, duplicates included. check() relies on this to
		// index seqTab in parallel.
		return seqTabName;
	}//metodo buildTypeEnv
	
	
	/**
    check consistency of the select clause and the attributes of the tables
  	* @return RelType
    */
	public Type check(TyEnvType tenv) throws Exception {
		Vector attr=new Vector();
		Vector type1=new Vector();
		Vector newseqAttributes=new Vector();
		RelType tiporel;
		System.out.println("\n>>>>>>>>>>>>SelectFrom check  INIZIO \nseqTab  = "+seqTab+"\nprjAttrs  = "+prjAttrs);
		// select * is expanded into all the attributes of the FROM tables
		Vector seqTabName=buildTypeEnv(tenv); //insert in the type enviroment and control duplicated names
		if (prjAttrs.size()!=0) { //ok query select attr from....
			for (int j=0; j< prjAttrs.size(); j++) { // check type and compatibility attr
				IdeExp identificatore=(IdeExp)prjAttrs.elementAt(j);
				if (attr.contains(identificatore.name)) Errors.semanticError("There are attributes"," with same name in the select clause");
				else attr.addElement(identificatore.name);
				Type tipoCA=identificatore.check(tenv);
				type1.addElement(tipoCA);
			}//for select elements
			tiporel = new RelType(attr,type1);
		}// end if select star
		else {//query select STAR, also with more tables FROM with same name if with correlation
			for (int j=0; j< seqTabName.size(); j++) {
		    	String tabName=(String)seqTabName.elementAt(j);
				RelType tiporel1 = (RelType)tenv.fetchIde(tabName);
				newseqAttributes=new Vector();
		   		if (seqTabDoppie.contains(tabName)){
			 			String corrName = seqTab.elementAt(j).second();
			 			newseqAttributes=Misc.prefissa(tiporel1.attrRel, corrName);
						for (int i=0; i< newseqAttributes.size(); i++) {
						    String attrName=(String)newseqAttributes.elementAt(i);
			  				attr.addElement(attrName);
			  				Type tipoCA=tenv.fetchIde(attrName);
			 				// A name that resolves to a relation type (an attribute named like a
			 				// table) is qualified with the table name to reach the column type.
			 				if (tipoCA instanceof RelType) { //if I select star from table table...
				 				attrName=tabName+"."+attrName;
								tipoCA=tenv.fetchIde(attrName);
			 				}
				 				type1.addElement(tipoCA);
						}//end for
			 		}//end duplicate
		   		else {
		   				newseqAttributes=tiporel1.attrRel;
						for (int i=0; i< newseqAttributes.size(); i++) {
						    String attrName=(String)newseqAttributes.elementAt(i);
						    // For a table whose plain attribute names were removed as ambiguous,
						    // the table-prefixed form is used instead.
						    if (!tenv.exist(attrName)) attrName=tabName+"."+attrName;
			  				attr.addElement(attrName);
			  				Type tipoCA=tenv.fetchIde(attrName);
			 				if (tipoCA instanceof RelType) { //if I select star from table table...
				 				attrName=tabName+"."+attrName;
								tipoCA=tenv.fetchIde(attrName);
			 				}
				 				type1.addElement(tipoCA);
						}//end for
		   		}
					}//end for tables
			 		// The star expansion is written back into prjAttrs, so the list is no longer
			 		// empty after check(). star stays true, and the printers still show "*".
			 		for (int h=0; h< attr.size(); h++){
				 	prjAttrs.addElement(new IdeExp((String)attr.elementAt(h)));
				 	}				
				tiporel = new RelType(attr,type1);
		}// else query select STAR
		
		//TABLE FROM
		boolean trovato =false;
		//each attr of the select clause should be an aggregate function if
		//didnt' find a aggregate function is constant
		if (attrGroup.size()==0) {
			for (int s=0; s<prjAttrs.size(); s++){
		    	IdeExp identificatore=(IdeExp)prjAttrs.elementAt(s);
		    	trovato= identificatore.isAggregFunction();
		    	if (trovato) s=prjAttrs.size(); //finish to check
		    	}
		    	if (trovato) {
		    		for (int s=0; s<prjAttrs.size(); s++){
						IdeExp identificatore=(IdeExp)prjAttrs.elementAt(s);
						trovato= !identificatore.isConst();
						if (trovato) Errors.semanticError("the expression "+((IdeExp)prjAttrs.elementAt(s))+" isn't constant");
						}
		    	}//end if trovato aggreg func
			}//end if attrGroup==0
		else {
		      for (int s=0 ; s< prjAttrs.size() ; s++) {
				// An aliased item is checked through its body. It passes if it is constant with
				// respect to the grouping attributes, or if its text equals a grouping entry.
				Expression ide = (prjAttrs.elementAt(s) instanceof AsIdeExp) ? ((AsIdeExp) prjAttrs.elementAt(s)).getCorpo() : (IdeExp) prjAttrs.elementAt(s);
				if (! ((ide.isConstWithGby(attrGroup))||(attrGroup.contains(ide.toString())))) {//caso non costante ma nel groupby e' corretto quindi non errore
					Errors.semanticError("SELECT FROM the expression "+ide+" isn't constant");
				}//if
			}//for select item
		}//else attrGroup >0
		// With Main.TableFROM set, the result type is also appended to Main.TipoRisultato.
		if (Main.TableFROM) {
			Main.TipoRisultato.addElement(tiporel);
			System.out.println("\n>>>>>>>>>>>>SelectFrom check FINE \ntiporel = "+tiporel+"\ntipoParseTree = "+Main.tipoParseTree+"\nMain.TipoRisultato \n");
		}
		return tiporel;
	}//metodo check

	/** 
     * there is no condition suitable for evaluation by an index: 
     * returns a NullConst */
	public Expression selectConditionIndex(Vector tab, String indice, Vector attributi, Hashtable table ) {
		return new NullConst();
	}//end seletConditionIndex
    
	public Expression giveConditionSelect() {
		return new NullConst();
	}
	public Expression giveConditionHaving() {
		System.out.println("\n>>>>>>>>>>>>SelectFrom giveConditionHaving \nisSubSelect = "+isSubSelect+"\nisWithHaving = "+isWithHaving+"\nhavingCond = "+havingCond);
		// The HAVING condition is returned only when isWithHaving is set. Otherwise NullConst is
		// returned.
		if (isWithHaving)
		    	return havingCond;
		else return new NullConst();

	}
		
    
	public void normalizeCondition() throws Exception{}//metodo normalizeCondition
    
    
	/** 
  	Creates a queryInfo; which represented the query.  Inserts the plan
  	obtained by means of the optimizers of each view present in the from 
  	clause in query.pianiAccessoViste vector
  */
    
	public QueryInfo translateToQuery() {
		System.out.println("\n************ INIZIO SelectFrom translateToQuery  \nhavingCond  = "+havingCond+"\nisWithHaving  = "+isWithHaving);
		QueryInfo query=super.translateToQuery();
		System.out.println("\n*********  SelectFrom translateToQuery dopo super.translateToQuery \nquery.toString() = \n"+query.toString()+"\nisWithHaving =  "+isWithHaving+"\nhavingCond  = "+havingCond);
		
		query.star=star;
		for (int i=0; i<seqTab.size(); i++) query.seqTab.addElement(seqTab.elementAt(i));
		for (int i=0; i<prjAttrs.size(); i++) query.prjAttrs.addElement(prjAttrs.elementAt(i));
		//prjAttrs can have more identical aggregate functions, i don't want have the same function many times in the query.aggregFun so i check to exclude it
		for (int s=0; s<prjAttrs.size(); s++){
			IdeExp identificatore=(IdeExp)prjAttrs.elementAt(s);
			Vector fun=identificatore.getAggregFunc();
			for (int i=0; i< fun.size(); i++) {
				boolean giaPresente=false;
				for (int j=0; j<query.aggregFun.size(); j++) {
					if (((query.aggregFun).elementAt(j)).toString().equals((fun.elementAt(i)).toString())) {
						giaPresente=true;
						break;
					}//if
				} //for j
				if (!giaPresente) (query.aggregFun).addElement((IdeExp)fun.elementAt(i));
			} //for i
		}	//for prjAttrs		
		// Any aggregate sets withGroupBy, even when the query has no GROUP BY clause.
		if ((query.aggregFun).size() >0) query.withGroupBy=true;
		//INSERIRE i piani delle view
		String tabName="";
		// One empty value environment is shared by all views in this loop.
		TyEnvVal venv=new TyEnvVal(); //viene usata solo per le sottoselect correlate
		// Each FROM item adds one element to pianiAccessoViste: a plan for a view, an empty string
		// for a base table. This keeps positions aligned with seqTab.
		for (int i=0; i< seqTab.size(); i++) {
			tabName=seqTab.elementAt(i).first();
			try {
				// Anything that is not a base table is treated as a view. Its stored definition is
				// parsed again and checked in a new type environment, separate from the outer
				// query's.
				if (!GC_SYSTABLE.isTable(tabName)) {//e` una view
					String definition = GC_SYSVIEW.getViewDefinition(tabName);
					StringBufferInputStream in = new StringBufferInputStream(definition);
					Tokenizer tokens = new Tokenizer(in);
					Select parseTree= ParseQueryExpr.parse(tokens, output);
					//make check
					TyEnvType tenv = new TyEnvType();
					parseTree.check(tenv);					
					// The rows of a view have no order: an ORDER BY over a set operator is left out of its plan.
					if ((parseTree instanceof OrderBy) && (((OrderBy) parseTree).select instanceof SetOperator)) parseTree = ((OrderBy) parseTree).select;
					//build the access plan of the view
					Algorithm planeDescriptor=null;
					// Views built with a set operator are planned by the operator itself, and the
					// elapsed time is shown with the plan.
					if ((parseTree instanceof Except) || (parseTree instanceof Intersect) || (parseTree instanceof Union) || (parseTree instanceof UnionAll)  ) {
						//Select with set operator: (parseTree instance of setOperator)
						//Costruisco l'algoritmo utilizzato negli operetaori insiemistici
						long timeStart=System.currentTimeMillis();
						((SetOperator)parseTree).eliminaDuplicati();
						((SetOperator)parseTree).normalizeCondition();
						((SetOperator)parseTree).startHavingCond(venv);
						((SetOperator)parseTree).evalPlanDescriptor(venv);
						long timeFinish=System.currentTimeMillis();
						planeDescriptor=((SetOperator)parseTree).piano;
						if (OptimizerOptions.DEBUG)  System.out.println("\nDEBUG SelectFrom translateToQuery() piano VISTA "+planeDescriptor);
						// The plan is printed unless BDConnect.execMode equals "Execute".
						if (! BDConnect.execMode.equals("Execute")){	
							String pianoDaStampare= ((SetOperator) parseTree).piano.toWindowLeo(timeFinish-timeStart, parseTree.toWindow(0),"View"); 
							output.append("\n"+pianoDaStampare+"\n");
						}
					}
					else{
						/*make a normal select search plan*/
						Expression cond = parseTree.giveConditionSelect();
						cond.evalSottoselect(venv);
						parseTree.normalizeCondition();
						Expression condH = parseTree.giveConditionHaving();
						condH.evalSottoselect(venv);
						//creates optimizer of the type specified
						SearchStrategy optimizer=null;
						// The optimizer kind follows the first option set, in the order uniform
						// cost, greedy, IDP.
						if (OptimizerOptions.UniformCostSearch) optimizer=new UniformCost("View");
						else if (OptimizerOptions.GreedySearch) optimizer=new Greedy("View");
						else if (OptimizerOptions.IDPSearch) optimizer=new IDP("View");
						//translate tree in query
						optimizer.query=parseTree.translateToQuery();
						// The view's query takes its table of names from the checked view tree.
						optimizer.query.rifTable=parseTree.table;
						
						if (OptimizerOptions.DEBUG) System.out.println("\nDEBUG translateToQuery queryInfo VISTA "+optimizer.query);
						optimizer.query.init();
						//search plan
						planeDescriptor=optimizer.optimize();
						if (OptimizerOptions.DEBUG) System.out.println("\nDEBUG piano VISTA "+planeDescriptor);

						// stampa piano al momento della visualizzazione
						PrintUtility.showPlan(optimizer, output, parseTree.toWindow(0),"View");
					}						
					query.pianiAccessoViste.addElement(planeDescriptor); 
				}//if "è una view"
				else query.pianiAccessoViste.addElement("");//the planDescriptor is an empty string
			}//try
			// A view that cannot be planned stops the query with its error, so no FROM item is left without its entry.
			catch(Exception e) {System.out.println("SelectFrom.translateToQuery exception : "+e); throw new RuntimeException(e.getMessage(), e);}		
		}//for		
		return query;
	}//end translateToQuery
					
	public String toWindow(int dist) {
		String output = "";
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x<dist; x++) SB.append(" ");
		String spazi = SB.toString();
		output += spazi +"SELECT   ";
		if (!star){
			for (int i = 0; i< prjAttrs.size(); i++) {
				output += ((IdeExp)prjAttrs.elementAt(i)).toWindow(0);
				if (i !=prjAttrs.size()-1) output += ", ";
			}
		}else{
			output += "*";
		}
		output += "\n"+spazi +"FROM     ";
		for (int i = 0; i< seqTab.size(); i++) {
			StringPair SP = seqTab.elementAt(i) ;
			output += SP.toString();
			if (i !=seqTab.size()-1) {
		   		output += ", ";
			}
		}
		return output;
	    
	}//end toWindow  
	
	public String toWindowWithoutSelect(int dist) {
		String output = "";
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x<dist; x++) SB.append(" ");
		String spazi = SB.toString();
		if (!star){
			for (int i = 0; i< prjAttrs.size(); i++) {
				output += ((IdeExp)prjAttrs.elementAt(i)).toWindow(0);
				if (i !=prjAttrs.size()-1) output += ", ";
			}
		}else{
			output += "*";
		}
		output += "\n"+spazi +"FROM     ";
		for (int i = 0; i< seqTab.size(); i++) {
			StringPair SP = seqTab.elementAt(i) ;
			output += SP.toString();
			if (i !=seqTab.size()-1) {
		   		output += ", ";
			}
		}
		return output;
	    
	}//end toWindowWithoutSelect
	
	/** return the table of the from clause */
	public Vector tablesInFrom() {
		// Returns the field itself, so changes made by the caller affect this query.
		return seqTab;
	}//end tablesInFrom
}//end select
