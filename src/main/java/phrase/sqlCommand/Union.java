/*
 * Implements UNION of two selects. The constructor adopts the outer operand's table and prjAttrs
 * as its own. The inherited eliminaDuplicati is not overridden, so during eval each plain operand
 * becomes distinct and sorted ascending on all projected columns before planning.
 * evalPlanDescriptor then combines the two operand plans in a UnionAlgo. The printing methods
 * place the word UNION between the operands' own renderings.
 */
package phrase.sqlCommand;

import algoritmi.UnionAlgo;

import catalog.BDConnect;

import environment.TyEnvVal;

import opt.OptimizerOptions;

import sqlUtility.Errors;

import windows.MyPrintWriter;

/**
 * Classe che implementa l'operatore union
 *
 */

public class Union extends SetOperator  {

    /**
     * costruttore standard
     */
    public Union(SQLCommand expEsterna,SQLCommand expInterna,MyPrintWriter output)  throws Exception {
	// Without a connected database, execError is raised before any field is set.
	if ( BDConnect.dbName() == null)	{ Errors.execError();}
	this.expInterna = (Select)expInterna;
	this.expEsterna = (Select)expEsterna;
	// The result columns are those of the outer operand: the same table and prjAttrs references
	// are shared, not rebuilt.
	this.table= ((Select )expEsterna).table;
	this.prjAttrs = ((Select )expEsterna).prjAttrs ;
	this.output=output;
    }
    
    /**
     *  trasforma la union in stringa
     */
    public String toString(){
	StringBuffer SB=new StringBuffer();
	SB.append (expEsterna.toString()); 
	SB.append(" UNION "); 
	SB.append (expInterna.toString());
	return SB.toString();
    }
    
    /**
     *  stampa l' union 
     */
    public void toPrint(int dist,MyPrintWriter output){
	StringBuffer SB=new StringBuffer ();
	for (int x=0; x<dist;x++) SB.append(" ");
	String spazi = SB.toString();
	expEsterna.toPrint(dist,output); 
	output.append("\n");
	output.append(spazi + "UNION ");   
	output.append("\n"); 
	expInterna.toPrint(dist,output); 
    }
    
    /**
     *  stampa l' union 
     */
    public void toPrintWithoutSelect(int dist,MyPrintWriter output){
	StringBuffer SB=new StringBuffer ();
	for (int x=0; x<dist;x++) SB.append(" ");
	String spazi = SB.toString();
	expEsterna.toPrintWithoutSelect(dist,output); 
	output.append("\n");
	output.append(spazi + "UNION ");  
	output.append("\n");  
	expInterna.toPrintWithoutSelect(dist,output); 
    }
    //************************INIZIO FASE EVAL************************/
    
    /**
     * crea il piano che riguarda l'union
     */

    public void evalPlanDescriptor(TyEnvVal venv) throws Exception {
	this.evalOperandPlanDescriptors(venv); 
	// The label is "GREEDY" or "IDP", checked in that order, and is the empty string under
	// uniform-cost search.
	String ottim="";
	if (OptimizerOptions.GreedySearch) ottim="GREEDY";
	else if (OptimizerOptions.IDPSearch) ottim="IDP";
	// The operand plans must already exist, which is why evalOperandPlanDescriptors runs first;
	// physical properties are bound once the union plan is built.
	this.piano=new UnionAlgo(pianoEsterno,pianoInterno,ottim);
	this.piano.bindPhysicProp();
    }
    /**
     * la rappresentazione all'interno della tabella
     */
    public String toWindow(int dist){ 
	String output="";
	StringBuffer SB = new StringBuffer ();
	for (int x=0; x<dist; x++) SB.append (" ");
	String spazi = SB.toString();
	// Both operands are rendered at the same indent; with dist=2, the text between them is a
	// newline, two spaces, "UNION " and a newline.
	output+=this.expEsterna.toWindow(dist);
	output+="\n" + spazi +"UNION \n";
	output+=this.expInterna.toWindow(dist);
	return output;
    }
    /**
     * la rappresentazione all'interno della tabella
     */
    public String toWindowWithoutSelect(int dist){
	String output="";
	StringBuffer SB = new StringBuffer ();
	for (int x=0; x<dist; x++) SB.append (" ");
	String spazi = SB.toString();
	output+=this.expEsterna.toWindowWithoutSelect(dist);
	output+="\n" + spazi +"UNION \n";
	output+=this.expInterna.toWindowWithoutSelect(dist);
	return output;
    }
}
