package phrase.sqlCommand;

import catalog.BDConnect;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import opt.QueryInfo;

import phrase.AsIdeExp;
import phrase.Expression;
import phrase.IdeExp;
import phrase.NullConst;

import sqlUtility.Errors;

import type.RelType;
import type.Type;

import value.Value;
import value.physicalOperators.PhyOp_ProjectOnly;

import windows.MyPrintWriter;

/**
 * questo rappresenta un select senza from 
 *
 */

public class SelectOnly extends Select {

    /**
     * costruttore
     */
    public SelectOnly(Vector seqA,MyPrintWriter output) throws Exception {
	// Construction fails through Errors.execError() when no database is open, before any field is
	// set.
	if ( BDConnect.dbName() == null)	{ Errors.execError();}
	this.prjAttrs=seqA;
	this.output=output;
	// GROUP BY and HAVING are never null: an empty list and a NullConst stand for "none" in
	// inherited code.
	this.attrGroup = new Vector();
	this.havingCond = new NullConst();
    }
    
    /**
     *  trasforma il select only in stringa
     */
    public String toString() {
	StringBuffer SB=new StringBuffer();
	SB.append("SELECT ");
	for (int i=0; i < this.prjAttrs.size(); i++) {
	    SB.append(((IdeExp)this.prjAttrs.elementAt(i)).toString());
	    if (i != this.prjAttrs.size() -1)  {SB.append(", ");}
	}
	return SB.toString() ;
    }
    
    /**
     *  trasforma il select only in stringa
     */
    public String toStringWithoutSelect() {
	StringBuffer SB=new StringBuffer();
	return SB.toString() ;}
    
    
    /**
     *  stampa il select only
     */
    public void toPrint(int dist,MyPrintWriter output) {
	StringBuffer SB=new StringBuffer ();
	// Indent by dist spaces; dist 4 prints "    SELECT   " before the first expression.
	for (int x=0; x<dist;x++) SB.append(" ");
	String spazi = SB.toString();
	output.append (spazi +  "SELECT   ") ;
	for (int i=0; i < this.prjAttrs.size(); i++) {
	    ((IdeExp)this.prjAttrs.elementAt(i)).toPrint(0,output);
	    if (i != this.prjAttrs.size() -1)  output.append(", ");
	}
    }
    
    /**
     *  stampa il select only
     */
    public void toPrintWithoutSelect(int dist,MyPrintWriter output) {
	StringBuffer SB=new StringBuffer ();
	for (int x=0; x<dist;x++) SB.append(" ");
	String spazi = SB.toString();
	for (int i=0; i < this.prjAttrs.size(); i++) {
	    ((IdeExp)this.prjAttrs.elementAt(i)).toPrint(0,output);
	    if (i != this.prjAttrs.size() -1)  output.append(", ");
	}
    }
    
    
    /**
     * come al solito restituisce un vettore vuoto perche' e' ridondante
     */
    public Vector buildTypeEnv(TyEnvType tenv) throws Exception {
	// Nothing is added to the environment; check() takes this result but never reads it.
	return new Vector();
    }
    
    /**
     * crea anche l'ambiente dei tipi mentre costuisce il tipo della
     * tabella virtuale risultante
     */
    
    public Type check(TyEnvType tenv) throws  Exception  {
	// attr and type1 grow in step, so name j in the RelType pairs with type j.
	Vector attr=new Vector();
	Vector amb=new Vector();
	Vector type1 =new Vector();
	amb=buildTypeEnv(tenv);
	if (this.prjAttrs.size()!=0) {  
	    for(int j=0; j<this.prjAttrs.size(); j++){
		IdeExp identificatore=(IdeExp)this.prjAttrs.elementAt(j);
		// Names are compared as given; a second expression with an equal name is a semantic error.
		if (attr.contains(identificatore.name)) 
		    Errors.semanticError("There are attributes"," with same name in the select clause");
		else{attr.addElement(identificatore.name);}
		//si raccolgono i tipi
		Type tipoCA=identificatore.check(tenv);
		type1.addElement(tipoCA);
	    }
	}
	boolean trovato=false;
	//controlla se la select phrase contiene
	//funzioni di aggregazione
	//che in questo caso non possono comparire
	for(int s=0; s<this.prjAttrs.size(); s++) {
	    IdeExp identificatore= (IdeExp)this.prjAttrs.elementAt(s);
	    trovato=identificatore.isAggregFunction();
	    if (trovato) 
		Errors.semanticError("the expression "+(IdeExp)this.prjAttrs.elementAt(s)+" is not allowed");
	}
	
	//ogni espressione selezionata deve essere costante
	for(int s=0;s<this.prjAttrs.size();s++){
	    // For an aliased expression the constancy test applies to its body, not to the alias.
	    Expression ide=this.prjAttrs.elementAt(s) instanceof AsIdeExp?
		((AsIdeExp)this.prjAttrs.elementAt(s)).getCorpo():
		(IdeExp)this.prjAttrs.elementAt(s);
	    
	    if (!ide.isConst()) 
		Errors.semanticError("the expression "+ide+" isn't constant");
	}
	// An empty projection list yields a RelType with no attributes.
	return new RelType(attr,type1);
    }
    
    /**
     * crea l'operatore fisico che proietta le espressioni costanti
     */
    
    public Value eval(TyEnvVal venv) throws Exception  {
	this.toWindow(0);
	long timeStart;
	timeStart = System.currentTimeMillis();
	// No optimizer runs here: the plan is a single project-only operator over the projected
	// expressions.
	return new PhyOp_ProjectOnly(this.prjAttrs,this.output);
    }
    
    //********************INIZIO FUNZIONI INDICI****************************+
    
    /**
     * fa parte dei metodi per la funzione indici <br>
     */
    
    public Expression selectConditionIndex(Vector tab, 
					   String indice,Vector attributi,
					   Hashtable table) {
	// With no FROM there is no condition for indexes to use.
	return new NullConst();
    }
    
    
    /**
     * fa parte dei metodi per la funzione indici <br>
     * ritorna una condizione vuota
     */
    
    public Expression giveConditionSelect(){
	return new NullConst();
    }
    
    /**
     * fa parte dei metodi per la funzione indici <br>
     */
    
    public Expression giveConditionHaving() {
	return new NullConst();
    }
    
    /**
     * non fa niente
     */
    
    public void normalizeCondition() throws Exception {
    }
    
    /**
     *fa parte della fase di ottimizzazione,crea la query da passare all'optimizer
     */
    public QueryInfo translateToQuery( ) {
	return super.translateToQuery();
    }
    /**
     * la rappresentazione all'interno della tabella
     */
    public String toWindow(int dist) {
	String output="";
	StringBuffer SB = new StringBuffer();
	for (int x=0; x<dist; x++) SB.append(" ");
	String spazi = SB.toString();
	output+=spazi +  "SELECT   ";
	for (int i=0; i < this.prjAttrs.size(); i++) {
	    output += ((IdeExp)this.prjAttrs.elementAt(i)).toWindow(0);
	    if (i != this.prjAttrs.size() -1)
		output +=", ";
	}
	return output;
    }
    
    
    /**
     * la rappresentazione all'interno della tabella
     */
    public String toWindowWithoutSelect(int dist) {
	String output="";
	StringBuffer SB = new StringBuffer();
	for (int x=0; x < dist; x++) SB.append(" ");
	String spazi = SB.toString();
	for (int i=0; i < this.prjAttrs.size(); i++) {
	    output += ((IdeExp)this.prjAttrs.elementAt(i)).toWindow(0);
	    if (i != this.prjAttrs.size() -1)
		output +=", ";
	}
	return output;
    }
}
