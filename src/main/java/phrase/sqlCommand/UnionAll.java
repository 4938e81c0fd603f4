/*
 * Implements UNION ALL, built like Union but keeping duplicate rows across its own two operands.
 * Its eliminaDuplicati only recurses into nested set operators, so in (A UNION B) UNION ALL C, A
 * and B become distinct and sorted while C is planned as written. evalPlanDescriptor plans both
 * operands through the inherited evalOperandPlanDescriptors and joins them in a UnionAllAlgo. The
 * string and window renderings put "UNION ALL" between the operands.
 */
package phrase.sqlCommand;

import algoritmi.UnionAllAlgo;

import catalog.BDConnect;

import environment.TyEnvVal;

import opt.OptimizerOptions;

import sqlUtility.Errors;

import windows.MyPrintWriter;

/**
 * Classe che implementa l'operatore congiuntivo e uguale di union con
 * in piu la mancata eliminazione del duplicati  <br>
 */

public class UnionAll extends SetOperator  {

    
    /**
     * Costruttore 
     */
    
    public UnionAll(SQLCommand expEsterna,SQLCommand expInterna,MyPrintWriter output) throws Exception {
	// The database check comes first; the result then takes the outer operand's table and
	// prjAttrs, as in Union.
	if ( BDConnect.dbName() == null)	{ Errors.execError();}
	this.expInterna = (Select)expInterna;
	this.expEsterna = (Select)expEsterna;
	this.table= ((Select )expEsterna).table;
	this.prjAttrs = ((Select )expEsterna).prjAttrs ;
	this.output=output;
    }
    
    /**
     *  trasforma in stringa
     */
    public String toString() {
	StringBuffer SB=new StringBuffer();
	SB.append (expEsterna.toString()); 
	SB.append(" UNION ALL "); 
	SB.append (expInterna.toString());
	return SB.toString();
    }
    
    /**
     *  stampa l' union all
     */
    public void toPrint(int dist,MyPrintWriter output){
	StringBuffer SB=new StringBuffer ();
	for (int x=0; x<dist;x++) SB.append(" ");
	String spazi = SB.toString();
	expEsterna.toPrint(dist,output); 
	output.append("\n");
	output.append(spazi + "UNION ALL ");   
	output.append("\n"); 
	expInterna.toPrint(dist,output); 
    }

    /**
     *  stampa l' union all 
     */
    public void toPrintWithoutSelect(int dist,MyPrintWriter output){
	StringBuffer SB=new StringBuffer ();
	for (int x=0; x<dist;x++) SB.append(" ");
	String spazi = SB.toString();
	expEsterna.toPrintWithoutSelect(dist,output); 
	output.append("\n");
	output.append(spazi + "UNION ALL ");  
	output.append("\n");  
	expInterna.toPrintWithoutSelect(dist,output); 
    }
    
    
    
    /**
     * non elimina i duplicati di questo operatore: <br>
     * li elimina solo negli operatori set annidati
     */
    public void eliminaDuplicati() throws Exception {
	// Plain operands are left unwrapped: no SelectDistinct or OrderBy is added at this level. Only
	// set operators nested below apply their own duplicate rule.
	if (expEsterna instanceof SetOperator)
	    ((SetOperator)expEsterna).eliminaDuplicati();
	if (expInterna instanceof SetOperator)
	    ((SetOperator)expInterna).eliminaDuplicati();
    }
    
    /**
     * crea il piano di union all
     */
    public void evalPlanDescriptor(TyEnvVal venv)  throws Exception {
	// The operand plans are built first, since UnionAllAlgo is constructed from pianoEsterno and
	// pianoInterno.
	this.evalOperandPlanDescriptors(venv);
	String ottim="";
	// GreedySearch is tested before IDPSearch; under uniform-cost search the label stays empty.
	if (OptimizerOptions.GreedySearch) ottim="GREEDY";
	else if (OptimizerOptions.IDPSearch) ottim="IDP";
	this.piano=new UnionAllAlgo(pianoEsterno,pianoInterno,ottim);
	this.piano.bindPhysicProp();
    }

    /**
     * la rappresentazione all'interno della tabella
     */
    
    public String toWindow(int dist) {
	String output="";
	StringBuffer SB = new StringBuffer ();
	for(int x=0;x<dist;x++) SB.append (" "); 
	String spazi = SB.toString();
	output+=this.expEsterna.toWindow(dist);
	// The keyword line carries the same indent as the operands, so nested operators line up when
	// rendered.
	output+="\n" + spazi +"UNION ALL \n";
	output+=this.expInterna.toWindow(dist);
	return output;
    }
    /**
     * la rappresentazione all'interno della tabella
     */
    public String toWindowWithoutSelect(int dist) {
	String output="";
	StringBuffer SB = new StringBuffer ();
	for(int x=0;x<dist;x++) SB.append (" "); 
	String spazi = SB.toString();
	output+=this.expEsterna.toWindowWithoutSelect(dist);
	output+="\n" + spazi +"UNION ALL \n";
	output+=this.expInterna.toWindowWithoutSelect(dist);
	return output;
    }
	
}
