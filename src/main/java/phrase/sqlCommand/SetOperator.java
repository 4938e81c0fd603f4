/*
 * Combines two selects, an outer operand expEsterna and an inner operand expInterna, under a set
 * operator. Either operand may itself be a SetOperator, so the query forms a binary tree that most
 * methods here walk recursively. check types each operand and requires equivalent relation types.
 * eval runs a fixed sequence: eliminaDuplicati rewrites the operands, then conditions are
 * normalized, having subselects are evaluated, and the subclass's evalPlanDescriptor fills piano.
 * That plan is then printed and turned into a physical operator tree.
 */
package phrase.sqlCommand;

import GestConc.DeadlockException;

import InterpreteSQL.Main;

import algoritmi.Algorithm;

import catalog.BDConnect;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import mivalia.Utility_2;

import opt.Greedy;
import opt.IDP;
import opt.OptimizerOptions;
import opt.SearchStrategy;
import opt.UniformCost;

import phrase.AsIdeExp;
import phrase.Expression;
import phrase.IdeExp;
import phrase.NullConst;

import sqlUtility.Errors;
import sqlUtility.StringPair;

import type.RelType;
import type.Type;

import value.Value;

/**
 * E' la classe base degli operatori insiemistici <br>
 */

public abstract class SetOperator extends Select {  
    /**
     * eliminaDuplicati reassigns both operand fields, wrapping plain selects in SelectDistinct and
     * OrderBy, so after eval they no longer hold the objects given to the constructor.
     */
    Select expEsterna;
    Select expInterna;
		
    /**
     * Set by check; tipoEsterno is also what check returns as the type of the whole operator.
     */
    Type tipoEsterno,tipoInterno;
    /**
     * pianoEsterno and pianoInterno are filled by evalOperandPlanDescriptors; piano is filled only
     * by a subclass's evalPlanDescriptor, and eval returns null while it is still null.
     */
    Algorithm pianoEsterno,pianoInterno,piano;
    
    /**
     * Ritorna una condizione vuota
     */
    public Expression giveConditionSelect() {
	// A set operator has no WHERE or HAVING of its own; the recursive walkers below test for
	// SetOperator and descend into the operands instead of asking this node for its conditions.
	return new NullConst();
    }
    /**
     * Ritorna una condizione vuota
     */
    public Expression giveConditionHaving() {
	return new NullConst();
    }
    /**
     * ritorna una condizione vuota: <br>
     * il caso della union non e' considerato
     */
    public Expression selectConditionIndex(Vector tab, String indice,
						Vector attributi, Hashtable rifTable) 
		throws DeadlockException{
	return new NullConst();
    }
    /**
     * set the attributes to sort.
     */
    public void setAttrOrderBy (Vector attrCriterio) {
	//l'ordinamento viene passato all'esterna e all'interna
	//solo se il criterio e' ascendente per tutti gli attributi
	boolean criterioOrdAsc=true;
	// The ordering reaches the operands only if every pair's second element equals "asc". For
	// [(a,asc),(b,desc)] the loop breaks at b and neither operand is given any ordering; an empty
	// vector passes as all-ascending.
	String criterioAsc="asc";
	for (int h=0;h<attrCriterio.size();h++){
	    StringPair ele=(StringPair) attrCriterio.elementAt(h);
			if (!criterioAsc.equals(ele.second())) {
	    criterioOrdAsc=false;break;
		}
	}
	if (criterioOrdAsc) {
	    expEsterna.setAttrOrderBy(attrCriterio);
	    expInterna.setAttrOrderBy(attrCriterio);
		}
	}
    /**
     *  controllo uguaglianza tra le relazioni 
     *  che hanno le tabelle con nomi simili,
     *  solo attributi,
     *  controllo sui tipi
     */
    public Type check(TyEnvType tenv) throws Exception {
	// Each operand is checked against its own clone of tenv rather than tenv itself.
	TyEnvType envExpEsterna=(TyEnvType)tenv.clone();
	TyEnvType envExpInterna=(TyEnvType)tenv.clone();
	this.tipoEsterno=expEsterna.check(envExpEsterna);
	System.out.println("\nTRACE>>>>>>>>>>>>sqlCommand-SetOperator dopo expEsterna.check  Main.TipoRisultato \n "+Main.TipoRisultato);
	this.tipoInterno=expInterna.check(envExpInterna);
	System.out.println("\nTRACE>>>>>>>>>>>>sqlCommand-SetOperator dopo expInterna.check  Main.TipoRisultato \n "+Main.TipoRisultato);
	
	// Fails when either side is not a RelType or the two relation types are not equivalent; before
	// reporting, both type strings are rewritten by myReplaceFirst and have their final character
	// replaced with ")}".
	if (!(this.tipoEsterno instanceof RelType)||!(this.tipoInterno instanceof RelType)||
	    !(tipoInterno.isEquivTo(tipoEsterno ))){
	    String tipoInt = Utility_2.myReplaceFirst("(","{(",tipoInterno.toString());
			tipoInt=tipoInt.substring(0,tipoInt.length()-1)+")}";
	    String tipoEst = Utility_2.myReplaceFirst("(","{(",tipoEsterno.toString());
			tipoEst=tipoEst.substring(0,tipoEst.length()-1)+")}";
	    Errors.typeError("Set operator types",tipoInt,tipoEst); 
		}
	    // The outer operand's type stands for the result. It is appended to the shared
	    // Main.TipoRisultato, so a nested set operator appends its entry before the enclosing one
	    // does.
	    Main.TipoRisultato.addElement((RelType) this.tipoEsterno);
	    System.out.println("\nTRACE>>>>>>>>>>>>Set Operation  tiporel   " + this.tipoEsterno);
		System.out.println("\nTRACE>>>>>>>>>>>>sqlCommand-SetOperator check FINE  Main.TipoRisultato \n "+Main.TipoRisultato);
		return this.tipoEsterno;
	}
	
    /**
     * elimina i duplicati, normalizza le condizioni, crea il piano <br>
     * e ne genera l'albero degli operatori fisici
     */
    public Value eval(TyEnvVal venv) throws Exception  {
	// The query text is captured before eliminaDuplicati wraps the operands.
	String theQuery=this.toWindow(0);
	long timeStart,timeFinish;
	timeStart = System.currentTimeMillis();
	// Order matters: the distinct and sort wrappers must be in place before conditions are
	// normalized and before the plan is built from the operands.
	this.eliminaDuplicati();//only for the union
	this.normalizeCondition(); 
	this.startHavingCond(venv);//crea la pianta delle subselect
	// The measured time covers duplicate elimination, normalization, having subselects and
	// planning.
	this.evalPlanDescriptor(venv);
	timeFinish = System.currentTimeMillis();
	// With no plan, a message goes to standard output and null is returned instead of a Value.
	if (piano==null) {System.out.println("OPT non ha generato un piano");return null;}
				
	// The plan text is written only when BDConnect.execMode is not "Execute".
	if(!BDConnect.execMode.equals("Execute")){
		String pianoDaStampare="";
		 pianoDaStampare = piano.toWindowLeo(timeFinish - timeStart,theQuery,isSubSelect?"Subselect":"");
		this.output.append("\n" + pianoDaStampare+"\n");
	}
	// The plan's physical tree generator receives the output writer as the only element of this
	// vector.
	Vector param=new Vector(0,1);
	param.addElement(output);
	return piano.generatePhysicalOperatorTree(param);
    }
    /**
     * normalizza le condizioni delle due select
     */
    public void normalizeCondition() throws Exception {
	// Also invoked from evalOperandPlanDescriptors once per plain operand, so both operands may be
	// normalized several times during one eval.
	expEsterna.normalizeCondition();
	expInterna.normalizeCondition(); 
    }
    /**
     * valuta le sottoselect nelle condizioni delle due select
     */
    public void evalSottoselect(TyEnvVal venv) throws Exception {
	// Descends through nested set operators until it reaches plain selects, then evaluates the
	// subselects in their WHERE conditions.
	if (expEsterna instanceof SetOperator) 
	    ((SetOperator)expEsterna).evalSottoselect(venv);
	else { 
	    Expression cond=expEsterna.giveConditionSelect();
	    cond.evalSottoselect(venv);
		}
	if (expInterna instanceof SetOperator) 
		((SetOperator)expInterna).evalSottoselect(venv);
	else {
	  Expression cond=expInterna.giveConditionSelect();
	    cond.evalSottoselect(venv);
		}
    }
	/**
	 * valuta le sottoselect nelle condizioni having delle due select
     */
    public void startHavingCond(TyEnvVal venv) throws Exception {
	// Same walk as evalSottoselect, but on HAVING conditions; eval calls this one before planning.
	if (expEsterna instanceof SetOperator) 
	    ((SetOperator)expEsterna).startHavingCond(venv);
	else { Expression condH=expEsterna.giveConditionHaving();
	    condH.evalSottoselect(venv);
}
	if (expInterna instanceof SetOperator) 
	    ((SetOperator)expInterna).startHavingCond(venv);
	else { Expression condH=expInterna.giveConditionHaving();
	    condH.evalSottoselect(venv);
	 } 
    }
    /**
     * Empty by default; Union and UnionAll override it to build piano.
     */
    public void evalPlanDescriptor(TyEnvVal venv) throws Exception { }
    
    /**
     * esegue l'eval delle due select operators
     */
    public void evalOperandPlanDescriptors(TyEnvVal venv)throws Exception {
	// A plain operand is planned here. A label is pushed on BDConnect.stack, its WHERE and HAVING
	// subselects are evaluated, and conditions are renormalized. The strategy is the first of
	// UniformCostSearch, GreedySearch and IDPSearch whose flag is set.
	if (!(expEsterna instanceof SetOperator)) {
	    BDConnect.stack.push("   EXTERNAL SUBQUERY PLAN _________________");
	    Expression cond=expEsterna.giveConditionSelect();
	    cond.evalSottoselect(venv);
	    // Normalizes both operands, not only the outer one.
	    this.normalizeCondition(); 
	    Expression condH=expEsterna.giveConditionHaving();
	    condH.evalSottoselect(venv);
	    SearchStrategy opt=null;
	    if (OptimizerOptions.UniformCostSearch) opt=new UniformCost("PIANO ESTERNO");
	    else if (OptimizerOptions.GreedySearch) opt=new Greedy("PIANO ESTERNO");
	    else if (OptimizerOptions.IDPSearch) opt=new IDP("PIANO ESTERNO");
	    // The optimizer's query is built from the operand and bound to the operand's own table
	    // before init runs.
	    opt.query=expEsterna.myTranslateToQuery(); 
	    opt.query.rifTable=expEsterna.table; opt.query.init(); 
	    pianoEsterno=opt.optimize();
	}
	else{
	    ((SetOperator)expEsterna).evalPlanDescriptor(venv);
	    // A nested set operator is planned recursively, and its piano becomes this operand's plan.
	    pianoEsterno=((SetOperator)expEsterna).piano;}
	if (!(expInterna instanceof SetOperator)) {
	    BDConnect.stack.push("   INTERNAL SUBQUERY PLAN _________________");
	    Expression cond=expInterna.giveConditionSelect();
	    cond.evalSottoselect(venv);
	    this.normalizeCondition(); 
	    Expression condH=expInterna.giveConditionHaving();  
	    condH.evalSottoselect(venv);
	    SearchStrategy opt=null;
	    if (OptimizerOptions.UniformCostSearch) opt=new UniformCost("PIANO INTERNO");
	    else if (OptimizerOptions.GreedySearch) opt=new Greedy("PIANO INTERNO");
	    else if (OptimizerOptions.IDPSearch) opt=new IDP("PIANO INTERNO");
	    opt.query=expInterna.myTranslateToQuery(); opt.query.rifTable=expInterna.table; opt.query.init(); 
	    pianoInterno=opt.optimize();
	}
	else{ ((SetOperator)expInterna).evalPlanDescriptor(venv);
	    pianoInterno=((SetOperator)expInterna).piano;
	}
    }

	
	/**
	 * viene chiamata durante l'eval, <br>
	 * corrisponde all'applicazione della 
	 * semantica dell'unione
	 */
    public void eliminaDuplicati() throws Exception {
	// A plain outer operand is wrapped in SelectDistinct, and an existing SelectDistinct is
	// rebuilt around its selectFrom rather than nested twice. The result is then wrapped in an
	// OrderBy that sorts every projected column ascending. For SELECT a, b AS c the order is
	// [(a,asc),(c,asc)]: an aliased column is sorted by its alias, any other column by its
	// toString. A nested set operator recurses instead.
	if (!(expEsterna instanceof SetOperator)){
	    if (!(expEsterna instanceof SelectDistinct)) 
		expEsterna= new SelectDistinct(expEsterna,true,this.output);
	    else expEsterna= new SelectDistinct(((SelectDistinct)expEsterna).selectFrom,true,this.output);
	    //tutti ascendenti
	    Vector ordine=new Vector(0,1);
	    String criterio="asc";
	    for (int i=0;i<expEsterna.prjAttrs.size();i++){
		StringPair elemento;
		if (expEsterna.prjAttrs.elementAt(i) instanceof AsIdeExp)
		    elemento=new StringPair(((AsIdeExp)expEsterna.prjAttrs.elementAt(i)).name,criterio);
		else elemento=new StringPair(((IdeExp)expEsterna.prjAttrs.elementAt(i)).toString(),criterio);
		ordine.addElement(elemento);
	    }
	    expEsterna=new OrderBy(expEsterna,ordine,this.output);
	}
	else ((SetOperator)expEsterna).eliminaDuplicati();
	// The same rewrite is applied to the inner operand.
	if (!(expInterna instanceof SetOperator)){ 
	    if (!(expInterna instanceof SelectDistinct)) 
		expInterna= new SelectDistinct(expInterna,true,this.output);
	    else expInterna= new SelectDistinct(((SelectDistinct)expInterna).selectFrom,true,this.output);
	    //tutti ascendenti
	    Vector ordine=new Vector(0,1);
	    String criterio="asc";
	    for (int i=0;i<expInterna.prjAttrs.size();i++){
		StringPair elemento;
		if (expInterna.prjAttrs.elementAt(i) instanceof AsIdeExp)
		    elemento=new StringPair(((AsIdeExp)expInterna.prjAttrs.elementAt(i)).name,criterio);
		else elemento=new StringPair(((IdeExp)expInterna.prjAttrs.elementAt(i)).toString(),criterio);
		ordine.addElement(elemento);
	    }
	    expInterna=new OrderBy(expInterna,ordine,this.output);

	}
	else ((SetOperator)expInterna).eliminaDuplicati();
    }
}
