/*
 * Wraps an already built SELECT FROM node and adds a WHERE condition to it. Printing, string
 * building and query translation delegate to selectFrom first and then append or attach the
 * condition. check validates the wrapped select and then the condition against the same type
 * environment. Select.eval calls giveConditionSelect, evalSottoselect and normalizeCondition
 * before translateToQuery, so the QueryInfo receives the normalized condition. Grouping and HAVING
 * changes are written both to the wrapped select and to this node.
 */
package phrase.sqlCommand;

import GestConc.DeadlockException;

import environment.TyEnvType;

import java.util.Hashtable;
import java.util.Vector;

import opt.QueryInfo;

import phrase.BoolConst;
import phrase.Expression;
import phrase.IdeExp;

import sqlUtility.Errors;
import sqlUtility.Misc;
import sqlUtility.StringPair;

import type.BoolType;
import type.NullType;
import type.Type;

import windows.MyPrintWriter;

/**
 * Classe che rappresenta un istruzione SQL SELECT FROM WHERE.
 * @see SQLCommand.
 * @see Select.
 * @see SFHaving.
 */
public class SFWhere extends Select {

	/**
	 * Select che rappresenta lo statemant SELECT FROM.
	 */
	Select selectFrom;
	/**
	 * Condizione della WHERE.
	 */
	private Expression condition;

	// per il toPrint()
	boolean star = false;

	/**
	 * Variabile ambiente.
	 */
	TyEnvType newEnv = new TyEnvType();

	/**
	 * Costruttore della classe.
	 *
	 */
	public SFWhere(Select selectFrom, Expression cond,MyPrintWriter output) throws Exception {
		/** Select selectFrom. */
		this.selectFrom = selectFrom;

		/** Condizione della WHERE. */
		this.condition = cond;

        /** Riferimento all'oggetto MyPrintWriter. */
		this.output = output;

		/** Lista degli attributi da proiettare. */
		this.prjAttrs = selectFrom.prjAttrs;

	        // Plain reference assignment, so this node and selectFrom share the same
	        // correspondence Hashtable and the same projection Vector; changes through either one
	        // show in both.
	        this.table = selectFrom.table;
		
		// An empty projection list stands for SELECT *. Only toStringWithoutSelect reads the
		// resulting flag.
		if (prjAttrs.size() == 0)
			star = true;
	}

	public String toString() {
		StringBuffer SB = new StringBuffer();
		SB.append(selectFrom.toString());
		SB.append(" WHERE ");
		SB.append(condition.toString());
		return SB.toString();
	}

        public String toStringWithoutSelect() {
		StringBuffer SB = new StringBuffer();
		Vector seqTab = tablesInFrom();
		// Each projection element is cast to IdeExp, so every element must be an IdeExp or a
		// subclass of it. A comma goes between items but not after the last one.
		if (!star) {
		  for (int i=0; i<prjAttrs.size(); i++){
			SB.append(((IdeExp)prjAttrs.elementAt(i)).toString());
			if (i != prjAttrs.size() - 1)
				SB.append(", ");
		  }
		}
		else SB.append("* ");
		
		SB.append(" FROM ");
		for (int i=0; i<seqTab.size(); i++){
			SB.append(((StringPair)seqTab.elementAt(i)).toString());
			if (i != seqTab.size() - 1)
				SB.append(", ");
		}
		
		SB.append(" WHERE ");
		SB.append(condition.toString());
		return SB.toString();
	}
	
	/**
	 * Builds an indent of dist spaces, so the WHERE keyword lines up under the clauses that
	 * selectFrom prints at the same distance.
	 */
	public void toPrint(int dist,MyPrintWriter output) {
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++) {
			SB.append(" ");
		}
		String spazi = SB.toString();

		selectFrom.toPrint(dist,output);
		output.append("\n");
		output.append(spazi + "WHERE    ");
		condition.toPrint(dist,output);
	}

        public void toPrintWithoutSelect(int dist,MyPrintWriter output) {
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++) {
			SB.append(" ");
		}
		String spazi = SB.toString();

		selectFrom.toPrintWithoutSelect(dist,output);
		output.append("\n");
		output.append(spazi + "WHERE    ");
		condition.toPrint(dist,output);
	}

	public Vector conditionTable(Hashtable table){
		return condition.conditionTable(table);
	}	

	/**
	 * The condition is checked in tenv after selectFrom.check(tenv) has run on it.
	 */
	public Type check(TyEnvType tenv) throws Exception {

		System.out.println("\nBERTOLDI>>>>>>>>>>>>check SFWhere INIZIO:  \nselectFrom = "+selectFrom);
		/** Controlla la select from. */
		Type tiporel = selectFrom.check(tenv);

		/** Controlla la condizione. */
		Type tipoCA = condition.check(tenv);

		// la condizione della WHERE deve essere booleana
		if (!(tipoCA instanceof BoolType) && !(tipoCA instanceof NullType))
			Errors.typeError(condition.toString(), "boolean", tipoCA.toString());

		// This runs after the type check, so a boolean condition containing an aggregate is still
		// rejected.
		if (condition.isAggregFunction())
			Errors.semanticError("There is un aggregation function ", "in the WHERE clause");

		System.out.println("\nBERTOLDI>>>>>>>>>>>> check SFWhere FINE, return: \ntiporel = " + tiporel);
		// Returns the relation type of the wrapped select, because a WHERE filters rows without
		// changing their type.
		return tiporel;

	}

	public Expression selectConditionIndex(Vector tab,String indice,Vector attributi,Hashtable table) throws DeadlockException {
         // Passes this node's condition, not the attributi argument, to the index-selection
         // helper.
         return Misc.selectConditionIndex(tab,condition,indice,table);
	}

	public Expression giveConditionSelect() {
		return condition;
	}

        public Vector selectAttributes(){
		return condition.selectAttributes();
	}

	public Expression giveConditionHaving() {
		// Returns the inherited havingCond, which stays a NullConst until changeHavingCond sets
		// it.
		return havingCond;
	}

	public void normalizeCondition() throws Exception {
		// The steps run in order: simplify, remove NOTs, normalize, then simplify again to fold
		// the constants that normalizing exposes.
		condition = condition.simplify();
		condition = condition.EliminaNot();
		condition = condition.normalizeExp();
		condition = condition.simplify();
		// whereFalse is set only when the result is the constant false. It is never reset here, so
		// a true or non-constant result leaves it as it was.
		if (condition instanceof BoolConst)
			if(((BoolConst)condition).toString().equals("false"))
				whereFalse = true;
	}

	public void changeAttrGroup(Vector attr) {
		selectFrom.changeAttrGroup(attr);
		attrGroup = attr;
	}

	public void changeHavingCond(Expression cond) {
		selectFrom.changeHavingCond(cond);
		havingCond = cond;
	}

	public Vector tablesInFrom() {
		return selectFrom.tablesInFrom();
	}

	public QueryInfo translateToQuery() {
		System.out.println("\n************ INIZIO SELECT FROM WHERE translateToQuery \nisWithHaving =  "+isWithHaving+"\nhavingCond  = "+havingCond);

		QueryInfo query = selectFrom.translateToQuery();
		// Replaces whatever condition the FROM-level translation set with this node's current
		// condition.
		query.condition = condition;
		
		System.out.println("\n************ FINE SELECT FROM WHERE DOPO  selectFrom.translateToQuery \ncondition =  "+condition+"\nhavingCond  = "+havingCond+"\nquery.toString() = \n"+ query.toString());
		return query;
	}

	/**
	 * Builds as a String the same layout that toPrint writes to the output.
	 */
	public String toWindow(int dist) {
		String output = "", spazi;
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++) {
			SB.append(" ");
		}
		spazi = SB.toString();

		output += selectFrom.toWindow(dist);
		output += "\n" + spazi + "WHERE    ";
		output += condition.toWindow(dist);

		return output;
	}

        public String toWindowWithoutSelect(int dist) {
		String output = "", spazi;
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++) {
			SB.append(" ");
		}
		spazi = SB.toString();

		output += selectFrom.toWindowWithoutSelect(dist);
		output += "\n" + spazi + "WHERE    ";
		output += condition.toWindow(dist);

		return output;
	}

}
