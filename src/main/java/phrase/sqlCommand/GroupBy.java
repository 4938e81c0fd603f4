/*
 * Wraps an inner Select and adds a GROUP BY list and a HAVING condition, rendering both as query
 * text and as the QueryInfo the optimizer works on. Printing, type checking and the query-shape
 * accessors handle the inner select first and then append or delegate, so the grouped query
 * reports the same tables and WHERE as the select it wraps. translateToQuery is the core: it
 * translates the inner select, attaches the ascending grouping list and the HAVING, and then, only
 * when OptimizerOptions.QueryTransformation is on, runs a fixed sequence of rewrites. These move
 * HAVING predicates into the WHERE, detect a single group or one-row groups, and may drop the
 * grouping. The helpers edit the same QueryInfo in place and keep the inherited isWithHaving in
 * step with query.withHaving, and the result type in the shared Main.TipoRisultato is replaced
 * whenever the projection is rebuilt.
 */
package phrase.sqlCommand;

import GestConc.DeadlockException;

import InterpreteSQL.Main;

import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;

import environment.TyEnvType;

import java.util.Hashtable;
import java.util.Vector;

import opt.OptimizerOptions;
import opt.QueryInfo;

import phrase.AggregFunction;
import phrase.AndExp;
import phrase.AsIdeExp;
import phrase.AvgFunction;
import phrase.BinOpExp;
import phrase.CountDistinctFunction;
import phrase.CountFunction;
import phrase.CountStarFunction;
import phrase.EqExp;
import phrase.Expression;
import phrase.GeOp;
import phrase.GtOp;
import phrase.IdeExp;
import phrase.IntConst;
import phrase.IntValOp;
import phrase.LeOp;
import phrase.LtOp;
import phrase.MaxFunction;
import phrase.MinFunction;
import phrase.NullConst;
import phrase.OrExp;
import phrase.Phrase;
import phrase.PiuExp;
import phrase.StrConst;
import phrase.SumDistinctFunction;
import phrase.SumFunction;

import sqlUtility.Misc;
import sqlUtility.StringPair;

import type.IntType;
import type.RelType;
import type.Type;

import windows.MyPrintWriter;

/**
 * attrGroup, havingCond, isWithHaving, prjAttrs, table, output and chiaveRelInL are not declared
 * here, so they come from Select; the constructor and changeHavingCond keep them aligned with the
 * wrapped select.
 */
public class GroupBy extends Select {

   /**
    * The query without its grouping; rendering, checking and translation all start from it, and
    * its table and prjAttrs objects are shared with this instance by reference, so an edit made
    * through either is seen by both.
    */
   Select select;
   
   /**
   * costruttore
   **/
   public GroupBy(Select select,Vector attrsGroup,MyPrintWriter output)throws Exception{
   // The grouping list is stored here and also handed to the inner select through changeAttrGroup,
   // so both objects agree on it; havingCond is not set by the constructor and is printed with
   // whatever value the inherited field holds until changeHavingCond is called.
   this.attrGroup=attrsGroup;
   this.select=select;
   this.table=select.table;
   this.output=output;
   this.prjAttrs=select.prjAttrs;
   this.select.changeAttrGroup(attrsGroup);
   System.out.println("\n>>>>>>>>>>>>GroupBy FINE COSTRUTTORE "+    
                              "\nseqTab  = "+select.table+ 
                              "\nattrGroup  = "+attrsGroup+ 
                              "\nhavingCond  = "+havingCond+ 
                              "\nisWithHaving  = "+isWithHaving);   
   }
   
   /**
    * Sets the HAVING on the inner select and on this object; translateToQuery reads
    * this.havingCond, so a caller that only changed the inner select would leave the grouped query
    * without its HAVING.
    */
   public void changeHavingCond(Expression cond){
   	this.select.changeHavingCond(cond);
   	this.havingCond=cond;
   	}
   	
       /**
   		 * genera la struttura per il parsing tree
   		 **/
   	public String toString(){
   	 StringBuffer SB = new StringBuffer();
   	 SB.append(select.toString());
   	 SB.append(" GROUP BY ");
   	 // Vector.toString gives the bracketed list, so for attrGroup [A, B] this is "[A, B]" and the
   	 // substring below strips the brackets, giving "... GROUP BY A, B"; an empty list gives "[]"
   	 // and thus nothing after GROUP BY.
   	 String attrGroupStr = attrGroup.toString();
   	 SB.append((attrGroupStr).substring(1,(attrGroupStr).length()-1));
   	 return SB.toString();
   	 	}
   	 	
   	  /**
   		 * genera la struttura per il parsing tree
   		 **/
   	public String toStringWithoutSelect(){
   	 // Same as toString but starts from the inner select's text without its SELECT part, so both
   	 // renderings share the same GROUP BY suffix.
   	 StringBuffer SB = new StringBuffer();
   	 SB.append(select.toStringWithoutSelect());
   	 SB.append(" GROUP BY ");
   	 String attrGroupStr = attrGroup.toString();
   	 SB.append((attrGroupStr).substring(1,(attrGroupStr).length()-1));
   	 return SB.toString();
   	 	}
   	  
   	 /**
   	 *ispezione del vettore
   	 **/
   	public void toPrint(int dist,MyPrintWriter output){
   	 // Builds an indentation of dist spaces, prints the inner select at that depth and then the
   	 // GROUP BY list on its own line, joined by commas without spaces.
   	 StringBuffer SB=new StringBuffer();
   	 for(int x=0;x<dist;x++)SB.append(" ");
   	 String spazi=SB.toString();	
   	 this.select.toPrint(dist,output);
   	 output.append("\n");
   	 output.append(spazi+"GROUP BY ");
   	 // elementAt(0) requires at least one grouping attribute; for [A, B] the loop below extends
   	 // "A" to "A,B".
   	 String attrGroupNuovo=((attrGroup.elementAt(0)).toString());
   	 for(int x=1;x<attrGroup.size();x++)attrGroupNuovo+=("," +(attrGroup.elementAt(x)));
   	 output.append(attrGroupNuovo);
   	 	}
   	 	
   	 	 /**
   	 *ispezione del vettore della select senza distinct e all
   	 **/
   	public void toPrintWithoutSelect(int dist,MyPrintWriter output){
   	 // Same layout as toPrint, but the inner select is printed without its distinct and all
   	 // markers, as its WithoutSelect variant does.
   	 StringBuffer SB=new StringBuffer();
   	 for(int x=0;x<dist;x++)SB.append(" ");
   	 String spazi=SB.toString();	
   	 this.select.toPrintWithoutSelect(dist,output);
   	 output.append("\n");
   	 output.append(spazi+"GROUP BY ");
   	 String attrGroupNuovo=((attrGroup.elementAt(0)).toString());
   	 for(int x=1;x<attrGroup.size();x++)attrGroupNuovo+=("," +(attrGroup.elementAt(x)));
   	 output.append(attrGroupNuovo);
   	 	}
   	 	
   	 /**
   	 * Controlla se le tabelle appartengono alla lista  
   	 **/
   	 public Vector conditionTable(Hashtable table){
   	 // Grouping adds no tables, so the list of matching tables is exactly the inner select's.
   	 return select.conditionTable(table);
   	 }
   	
   /**
   * controllo dei tipi
   **/
   public Type check(TyEnvType tenv) throws Exception{   
   // The relation type of the grouped query is taken unchanged from the inner select; checking the
   // select first also makes its FROM names available in tenv before the grouping attributes are
   // resolved.
   Type tiporel=select.check(tenv);
   boolean ok=true;
   for(int j=0;j<this.attrGroup.size();j++)
   {
   	// Each grouping attribute is resolved in the environment only for the effect of the lookup:
   	// its result is discarded and any exception from fetchIde propagates out of check.
   	tenv.fetchIde((String)attrGroup.elementAt(j));
   }
   return tiporel;
   }
   
   /**
   * restituisce la condizione di select
   **/
   public Expression selectConditionIndex(Vector tab,String indice, Vector attributi,Hashtable table) throws DeadlockException{
   // The index-based selection condition depends only on the FROM and WHERE, so the inner select
   // answers it.
   return select.selectConditionIndex(tab,indice,attributi,table);   
   }
   
/**
   *restituisce la condizione di select
   **/
    public Expression giveConditionSelect(){
   // Returns the WHERE of the inner select; the HAVING is reported separately by
   // giveConditionHaving.
   return select.giveConditionSelect();   
   }
   
   /**
   *restituisce la condizione di having
   **/
   public Expression giveConditionHaving(){
   	// Reads this object's havingCond, which changeHavingCond keeps equal to the one given to the
   	// inner select.
   	return havingCond;
   	}
   	/***************************************************************************
	* NORMALIZATION
	***************************************************************************/
	public void normalizeCondition() throws Exception {
		// Only the inner select's condition is normalized; the HAVING held here is not touched by
		// this call.
		select.normalizeCondition();
	}
   
   /**
   *restituisce il vettore dei seqTab
   **/
   public Vector tablesInFrom(){
   	// The FROM list is the inner select's, as grouping does not add relations.
   	return select.tablesInFrom();
   	}
   	
   	/** controlla se la "Key" è in prjAttrs */
    public boolean controllaKeyInProiezione(Vector<String> Key) throws Exception {
      // Starts at true, so an empty Key returns true; the loop stops at the first key attribute
      // that no projection matches.
      boolean esiste = true;
      Vector<String> attrPro = new Vector<String>(0,1);
      /**trasformo il vettore delle proiezioni in vettore di stringhe**/
      for (int i = 0; i < prjAttrs.size(); i++) {
          // An aliased projection is compared by the text of its body, not by its alias: for
          // SELECT T.K AS x the list holds "T.K", so Key [T.K] is found.
          if (prjAttrs.elementAt(i) instanceof AsIdeExp) {
              attrPro.addElement(((AsIdeExp)prjAttrs.elementAt(i)).corpo.toString());
          } else
              attrPro.addElement(prjAttrs.elementAt(i).toString());
      }
      for (int i = 0; i < Key.size(); i++) {
         if(!Misc.contains(attrPro,Key.elementAt(i))){
            esiste = false;
            break;
         }
     }
     return esiste;
 }
 
    /**
     * Linear search that stops at the first pair whose first and second both equal el's, compared
     * with equals; entries whose second is null never match.
     */
    public boolean containsStringPair(Vector<StringPair> vector, StringPair el){
    	int i=0;
        boolean trovato = false;
        while(i<vector.size() && !trovato){
           StringPair vectStr = vector.elementAt(i);
           if(vectStr.second() != null && vectStr.first().equals(el.first()) && vectStr.second().equals(el.second()))
               trovato=true;
           else
               i++;
       }
       return trovato; 
      } 
 
    /** controlla se la "Key" è in L */
    public boolean controllaKeyInL(Vector<IdeExp> L, Vector<String> Key)throws Exception{
     // Like controllaKeyInProiezione, but every entry of L, or the body of an aliased entry, is
     // passed through Misc.quotedString before the comparison, so Key entries match only if they
     // are in that same quoted form; an empty Key returns true.
     boolean esiste = true;
     Vector<String> attrL = new Vector<String>(0,1);
     /**trasformo il vettore delle proiezioni in vettore di stringhe**/
      for(int i=0;i<L.size();i++){
          if (L.elementAt(i) instanceof AsIdeExp) {
               attrL.addElement(sqlUtility.Misc.quotedString(((AsIdeExp)L.elementAt(i)).corpo.toString()));
    	} else 
           attrL.addElement(sqlUtility.Misc.quotedString(L.elementAt(i).toString()));
      }
      System.out.println("\n************GroupBy controllaKeyInL "+  
                              "\n attrL "+attrL+ 
                              "\n attributiChiave "+Key); 
     // Stops at the first key attribute missing from attrL and returns false.
     for(int i=0;i<Key.size();i++)      
         if(!sqlUtility.Misc.contains(attrL,Key.elementAt(i))) {
             esiste = false;
    		 System.out.println("\n************GroupBy controllaKeyInL "+
                                "\nattrL non contengono la chiave = "+Key); 
             break;
         }
     return esiste;
    }
 
   
   /** restituisce (min, max) dell'attributo letti da un indice unico della sua tabella, null se non trovati */
   public StringPair getMinAndMaxAttrValue(QueryInfo query, String Attribute){//Attributo con prefisso anche     
     // The attribute may carry a table prefix; the prefix is used to find the table through
     // query.seqTab, and the suffix is the column name looked up in the index keys.
     String attrPrefix = Misc.prefix(Attribute);	
     String attrSuffix = Misc.suffix(Attribute);	
     StringPair risultato = null;
     // The inherited table map is tried first with the bare column name; when it has no entry, the
     // FROM list is searched below.
     String tabella = (String)table.get(attrSuffix);
     String Max = null;
     Vector<String> POrUIdx = new Vector<String>(0,1);
     Vector<String> AttrIdx = new Vector<String>(0,1);
     
     
     // Fallback: the first seqTab pair whose second equals the attribute's prefix gives the table
     // name through its first.
     if(tabella==null){
       for(int z=0;z<query.seqTab.size();z++){
         if(query.seqTab.elementAt(z).second().equals(attrPrefix)){
           tabella = query.seqTab.elementAt(z).first(); 
           break;
         }
       }
     }
     
     // A failing lookup of unique indexes is swallowed and leaves the vector empty, so the method
     // then returns null.
     try{
       POrUIdx = GC_SYSINDEXS.getUniqueIndexs(tabella);
     }
     catch (Exception e ){ 
     }
      /* scorre le Primary o Unique Indexs*/
      for(int i = 0; i < POrUIdx.size(); i++){
        try{
          AttrIdx = GC_SYSKEYS.getColName(POrUIdx.elementAt(i));
          GC_SYSINDEXS.getTypeAttr(POrUIdx.elementAt(i),tabella);
         } 
        catch (Exception e) {
        }
        // Only an index whose key columns include the bare column name is used for the bounds.
        if (Misc.contains(AttrIdx,attrSuffix)) {
         System.out.println("\n****testGroupByInutile getMinAndMaxAttrValue "+   
                                "\nIndice con attributo = "+POrUIdx.elementAt(i)); 
             // If reading the bounds fails, the exception is swallowed and risultato keeps its
             // previous value, null or the pair from an earlier index.
             try {
                 String Min = GC_SYSKEYS.getMin(POrUIdx.elementAt(i),attrSuffix);
                 Max = GC_SYSKEYS.getMax(POrUIdx.elementAt(i),attrSuffix);
                 risultato = new StringPair(Min,Max);
                }
             catch(Exception e){
            }
         }
     }
    // null means no table was found, no unique index has the column, or every read of the bounds
    // failed; getPredicateMaxMinEq treats null as no rewrite.
    return risultato;   
  }    
    
    /** Sposta nella WHERE i predicati dell'HAVING senza funzioni di aggregazione;
     *  quelli con funzioni di aggregazione restano in condHaving. */
    public void eliminateHavingWithAttrGroupby(QueryInfo query, Expression condHav){
    	// Splits the HAVING into predicates with aggregates, which must stay after grouping, and
    	// predicates without them, which are moved into the WHERE; query and isWithHaving are
    	// updated in place.
    	System.out.println("\n************ GROUP BY INIZIO eliminateHavingWithAttrGroupby  "
               +	"\nisWithHaving = "+isWithHaving
               + "\nquery.withHaving = "+query.withHaving
               + "\ncondHav = "+condHav
               + "\nquery.condHaving = "+query.condHaving);
    	// NullConst marks an empty accumulator, so the first predicate of each kind is taken as it
    	// is and later ones are joined to it with AndExp.
    	Expression onePredicate = new NullConst();
        Vector condHavPredicates = new Vector(0,1);
        Expression condHavWithAggFunPredOnly =  new NullConst();
        Expression condHavWithRaggrAttrPredOnly = new NullConst();
            // The predicates are those listed by condHav.getConditionVector; each is routed by
            // isAggregFunction alone.
            condHavPredicates = condHav.getConditionVector();          
            for(int i=0;i<condHavPredicates.size();i++){
              onePredicate = (Expression)condHavPredicates.elementAt(i);
          // For HAVING A > 3 AND MAX(B) < 10 AND A < 9 the aggregate part becomes MAX(B) < 10 and
          // the other part becomes (A > 3) AND (A < 9), built left to right in input order.
          if(onePredicate.isAggregFunction()){
              if(condHavWithAggFunPredOnly instanceof NullConst)
                    condHavWithAggFunPredOnly = onePredicate;
              else
                condHavWithAggFunPredOnly = new AndExp(condHavWithAggFunPredOnly,onePredicate); // Condizione di HAVING con Funzioni di Aggr(min,max.....)
          }   
                  else
                    if(condHavWithRaggrAttrPredOnly instanceof NullConst)
                      condHavWithRaggrAttrPredOnly = onePredicate;
                    else
                      condHavWithRaggrAttrPredOnly = new AndExp(condHavWithRaggrAttrPredOnly,onePredicate);
            }
            System.out.println("\n************ eliminateHavingWithAttrGroupby nuove condizioni "
               +	"\nnewAndRaggrAttrPred = "+condHavWithRaggrAttrPredOnly
               + "\nnewAndWithAggFunPred = "+condHavWithAggFunPredOnly);           
            // No aggregates and some plain predicates: the whole HAVING moves to the WHERE, both
            // HAVING flags become false and condHaving is cleared, so the later HAVING rewrites in
            // translateToQuery are skipped.
            if(condHavWithAggFunPredOnly instanceof NullConst  && !(condHavWithRaggrAttrPredOnly instanceof NullConst)){
            	/* tutto l'HAVING passa nella WHERE */
            	query.withHaving = false;
            	isWithHaving = false;
                if(query.condition instanceof NullConst)
                  query.condition = condHavWithRaggrAttrPredOnly;
                else
                  query.condition = new AndExp(query.condition,condHavWithRaggrAttrPredOnly);
                query.condHaving = new NullConst();
             }  
           else if(!(condHavWithRaggrAttrPredOnly instanceof NullConst)){
             query.withHaving = true;
             isWithHaving = true;
             if(query.condition instanceof NullConst)
                  query.condition = condHavWithRaggrAttrPredOnly;
                else
                  query.condition = new AndExp(query.condition,condHavWithRaggrAttrPredOnly);              
             
             query.condHaving = condHavWithAggFunPredOnly;
         }
         System.out.println("\n+++++++++++ FINE eliminateHavingWithAttrGroupby "
            + "\nquery.condition = "+query.condition
            + "\nquery.condHaving = "+query.condHaving);            
    }

	
	/* riscrive un predicato MAX(A) >/>= c o MIN(A) </<= c come predicato su A; altrimenti NullConst */
public Expression getPredicateMaxGtMinLt(QueryInfo query, Expression condHav){
        // Returns NullConst unless condHav can be rewritten as the same comparison on the bare
        // attribute.
        Expression newcondDaHav = new NullConst();
        Phrase costante=null;
        // Only a comparison with exactly one aggregate, and that aggregate a MAX or a MIN, is
        // considered.
        if((condHav instanceof BinOpExp)	
                && condHav.isAggregFunction()
                && (((BinOpExp)condHav).getAggregFunc().size()==1) 
                && ((((BinOpExp)condHav).getAggregFunc().elementAt(0) instanceof MaxFunction)
                    ||(((BinOpExp)condHav).getAggregFunc().elementAt(0) instanceof MinFunction)))
        {
                    String attrFunAggHaving = (String)((BinOpExp)condHav).getAttribute().elementAt(0);
                    String attrFunAggSelect = null;
                // The direction matters: a group meets MAX(A) > c exactly when one of its rows has
                // A > c, so MAX(A) >= 10 becomes A >= 10 and MIN(A) < 3 becomes A < 3; MAX(A) < 10
                // needs every row below 10, is not a per-row test, and stays NullConst.
                if((((((BinOpExp)condHav).op instanceof GtOp) || (((BinOpExp)condHav).op instanceof GeOp))&&
                          (((BinOpExp)condHav).getAggregFunc().elementAt(0) instanceof MaxFunction))   ||
                        ((((((BinOpExp)condHav).op instanceof LtOp) || (((BinOpExp)condHav).op instanceof LeOp))&&
                          (((BinOpExp)condHav).getAggregFunc().elementAt(0) instanceof MinFunction))))  
                {
                    // The constant is copied into a fresh IntConst or StrConst; any other right
                    // operand, such as a column, leaves the result NullConst.
                    if (((BinOpExp)condHav).b instanceof IntConst)
                       newcondDaHav = new BinOpExp(((BinOpExp)condHav).op,new IdeExp((String)((BinOpExp)condHav).getAttribute().elementAt(0)),new IntConst(((IntConst)((BinOpExp)condHav).b).val));                    
                    else if (((BinOpExp)condHav).b instanceof StrConst)
                      newcondDaHav = new BinOpExp(((BinOpExp)condHav).op,new IdeExp((String)((BinOpExp)condHav).getAttribute().elementAt(0)),new StrConst(((StrConst)((BinOpExp)condHav).b).toStringSC()));                    
                  }
        } 
       System.out.println("\n+++++++++ FINE getPredicateMaxGtMinLt  " 
          +	" \n condDaHav = "+condHav+"\n newcondDaHav = "+newcondDaHav);   
      return newcondDaHav;             
}
/***
 * Se l'HAVING e' un unico predicato MAX(A) >/>= c o MIN(A) </<= c lo sposta nella WHERE come predicato su A
 ***/
public Expression eliminateHavingMaxGtMinLt(QueryInfo query){
    // Moves a HAVING that is a single MAX or MIN comparison into the WHERE, using
    // getPredicateMaxGtMinLt, when the SELECT's aggregates cannot be changed by dropping rows that
    // fail the test.
    System.out.println("\n+++++++++ INIZIO eliminateHavingMaxGtMinLt  "+
                "\nquery.condHaving = "+query.condHaving);  
    Expression condHav = query.condHaving;
    Expression onePredicateRewritten;   
    Expression onePredicate;
    Vector condHavPredicates;
    boolean someFunAggInSelect = false;
    Expression newcondDaHav = new NullConst();
    Expression newAndExp = new NullConst();
    onePredicateRewritten = new NullConst();
    onePredicate =  new NullConst();
    condHavPredicates = new Vector(0,1);
    Vector<StringPair> attrValues = new Vector<StringPair>(0,1); 

    for(int i=0;i<query.prjAttrs.size();i++){
        if(query.prjAttrs.elementAt(i) instanceof AsIdeExp
            && ((AsIdeExp)query.prjAttrs.elementAt(i)).getCorpo() instanceof AggregFunction){
            someFunAggInSelect = true;
            break;
        }
        if(query.prjAttrs.elementAt(i) instanceof AggregFunction){
            someFunAggInSelect = true;
            break;
        }
    }
    System.out.println("\n+++++++++ Primo Test si procede con eliminateHavingMaxGtMinLt  "+
                "\nquery.withHaving = "+query.withHaving+
                "\nsomeFunAggInSelect = "+someFunAggInSelect);
	
    // Gate on the top-level HAVING: a BinOpExp that holds exactly one aggregate, and that
    // aggregate a MAX or a MIN.
    if(!(query.condHaving instanceof NullConst)         // Per tutti i CASI In cui c'e' Having
		&& condHav instanceof BinOpExp 
		&& ((BinOpExp)condHav).isAggregFunction()
        && ((BinOpExp)condHav).getAggregFunc().size()==1 
        && (((BinOpExp)condHav).getAggregFunc().elementAt(0) instanceof MaxFunction ||
            ((BinOpExp)condHav).getAggregFunc().elementAt(0) instanceof MinFunction)){
                    String attrFunAggHaving = (String)((BinOpExp)condHav).getAttribute().elementAt(0);
                    String attrFunAggSelect = null;
                    // query.aggregFun must be empty or hold a single MAX or MIN; any other
                    // aggregate, such as a count, would be computed over fewer rows once the WHERE
                    // filters them.
                    if (query.aggregFun.size()==0 || ((query.aggregFun.size()==1)  &&   // Se non ci sono funzioni nella SELECT o ce n'e' solo una MAX o MIN
                        ((query.aggregFun.elementAt(0) instanceof MaxFunction) || (query.aggregFun.elementAt(0) instanceof MinFunction)))){
                                if(query.aggregFun.size()==1)
                                    attrFunAggSelect = (String)((IdeExp)query.aggregFun.elementAt(0)).getAttribute().elementAt(0);
                            // With one SELECT aggregate, it must be the same function on the same
                            // attribute. For a group with A values 2, 7 and 12, HAVING MAX(A) > 5
                            // passes with 12, and after WHERE A > 5 the rows 7 and 12 remain, so
                            // MAX(A) is still 12.
                            if(((query.aggregFun.size()==1) && attrFunAggSelect.equals(attrFunAggHaving) && 
                            (((((BinOpExp)condHav).getAggregFunc().elementAt(0) instanceof MaxFunction) && (query.aggregFun.elementAt(0) instanceof MaxFunction)) ||
                              ((((BinOpExp)condHav).getAggregFunc().elementAt(0) instanceof MinFunction) && (query.aggregFun.elementAt(0) instanceof MinFunction)))) || 
                            (query.aggregFun.size()==0)){
                                Expression newMaxGtMinLt =  new NullConst();
                                condHavPredicates = condHav.getConditionVector();          
                                // The rewrite is applied only when getConditionVector lists
                                // exactly one predicate.
                                if(condHavPredicates.size()==1){// Se un unico predicato con funzione di aggregazione 
                                    onePredicate = (Expression)condHavPredicates.elementAt(0);
                                    if(onePredicate.isAggregFunction()){
                                        onePredicateRewritten = getPredicateMaxGtMinLt(query,onePredicate);
                                    }
                                    if(!(onePredicateRewritten instanceof NullConst)){
                                        newMaxGtMinLt= onePredicateRewritten;
                                    }
                                }
                                // The rewritten predicate is ANDed onto the WHERE, or becomes the
                                // WHERE if it was empty, and the HAVING is cleared together with
                                // both HAVING flags.
                                if(!(newMaxGtMinLt instanceof NullConst)){ //Se il predicato puo' essere riscritto
                                        if(query.condition instanceof NullConst)/* WHERE  e' vuota */
                                                newAndExp= newMaxGtMinLt;
                                        else
                                                newAndExp= new AndExp(query.condition,newMaxGtMinLt);
                                        query.condition = newAndExp;
                                        query.withHaving = false;
                                        isWithHaving = false;
                                        query.condHaving = new NullConst();		
                                }
                            }                              
       }        
    }
         System.out.println("\n+++++++++ FINE eliminateHavingMaxGtMinLt   "								
           +"\n HAVING con cond AggrFunct isWithHaving = "+isWithHaving
           +	   "\nquery.condition "+query.condition
           +	   "\nquery.condHaving "+query.condHaving);   
    // NullConst after a rewrite, otherwise the HAVING as it was; translateToQuery stores this
    // value but relies on query and isWithHaving.
    return query.condHaving;
            
} 


/*questo metodo prende in input un predicato dell'HAVING su MAX o MIN e, se la costante
 coincide con il massimo o minimo dell'attributo, restituisce l'uguaglianza da mettere nella WHERE*/
public Expression getPredicateMaxMinEq(QueryInfo query, Expression condHav){
        // Returns NullConst unless the constant equals the bound of the attribute read from a
        // unique index, in which case the result is the equality A = c.
        Expression newcondDaHav = new NullConst();
        StringPair MinMax = null;
        Phrase costante=null;
        // Accepts an equality or a comparison holding exactly one aggregate, and that aggregate a
        // MAX or a MIN.
        if((condHav instanceof EqExp 
                || condHav instanceof BinOpExp)		
               && condHav.isAggregFunction()
                && (condHav.getAggregFunc().size()==1) 
                && ((condHav.getAggregFunc().elementAt(0) instanceof MaxFunction)
                    ||(condHav.getAggregFunc().elementAt(0) instanceof MinFunction)))
        {
                AggregFunction aggFunMinOrMax = (AggregFunction)condHav.getAggregFunc().elementAt(0);
                String attrFunAggHaving = aggFunMinOrMax.getAttribute().elementAt(0).toString();
                // A null result, meaning no unique index gave bounds for the attribute, leaves the
                // result NullConst.
                MinMax = getMinAndMaxAttrValue(query, attrFunAggHaving);
                // For an equality, MIN(A) = c becomes A = c when c equals the minimum read from
                // the index, and MAX(A) = c likewise with the maximum; both use exact
                // String.equals on the constant's toStringSC text, so any difference in form
                // prevents the rewrite.
                if(MinMax!= null && condHav instanceof EqExp){
                     if ((((EqExp)condHav).b instanceof IntConst)||
                        (((EqExp)condHav).b instanceof StrConst)){
			costante = ((EqExp)condHav).b;
                        if((aggFunMinOrMax instanceof MinFunction) && costante.toStringSC().equals((MinMax.first()))){
                             newcondDaHav = new EqExp(new IdeExp(attrFunAggHaving),costante);
                        }
                            else if((aggFunMinOrMax instanceof MaxFunction) && costante.toStringSC().equals((MinMax.second()))){
                                 newcondDaHav = new EqExp(new IdeExp(attrFunAggHaving),costante);
                             }
                        }                    
            }
                else if(MinMax!= null && condHav instanceof BinOpExp){
                     if ((((BinOpExp)condHav).b instanceof IntConst)||
                        (((BinOpExp)condHav).b instanceof StrConst)){
                        costante = ((BinOpExp)condHav).b;
                        if((aggFunMinOrMax instanceof MinFunction) && costante.toStringSC().equals((MinMax.first())) 
                                && (((BinOpExp)condHav).op instanceof LeOp)){
                             newcondDaHav = new EqExp(new IdeExp(attrFunAggHaving),costante);
                        }
                            else if((aggFunMinOrMax instanceof MaxFunction) && costante.toStringSC().equals((MinMax.second()))
                            && (((BinOpExp)condHav).op instanceof GeOp)){
                                 newcondDaHav = new EqExp(new IdeExp(attrFunAggHaving),costante);
                             }
                        }                    
               }
        } 
        return newcondDaHav;             
}
 /* Se l'HAVING e' un unico predicato MAX(A) = c o MIN(A) = c con c uguale al massimo o minimo
    di A, lo sostituisce con A = c nella WHERE */
 public void eliminateHavingMaxMinEq(QueryInfo query){
    // Same gates as eliminateHavingMaxGtMinLt, but the top-level HAVING must be an EqExp and the
    // rewrite comes from getPredicateMaxMinEq; on success the equality joins the WHERE and the
    // HAVING is cleared.
    System.out.println("\n+++++++++ INIZIO eliminateHavingMaxMinEq  "+
                "\nquery.condHaving = "+query.condHaving);  
    Expression condHav = query.condHaving;
    Expression onePredicateRewritten;   
    Expression onePredicate;
    Vector condHavPredicates;
    boolean someFunAggInSelect = false;
    Expression newcondDaHav = new NullConst();
    Expression newAndExp = new NullConst();
    Expression newAndMaxMinEq = new NullConst();
    Phrase costante=null;
    StringPair MinMax = null;
    onePredicateRewritten = new NullConst();
    onePredicate =  new NullConst();
    condHavPredicates = new Vector(0,1);
    Vector<StringPair> attrValues = new Vector<StringPair>(0,1); 

    for(int i=0;i<query.prjAttrs.size();i++){
        if(query.prjAttrs.elementAt(i) instanceof AsIdeExp
            && ((AsIdeExp)query.prjAttrs.elementAt(i)).getCorpo() instanceof AggregFunction){
            someFunAggInSelect = true;
            break;
        }
        if(query.prjAttrs.elementAt(i) instanceof AggregFunction){
            someFunAggInSelect = true;
            break;
        }
    }

   // The HAVING must be present, be an equality, and hold exactly one aggregate that is a MAX or a
   // MIN.
   if(!(query.condHaving instanceof NullConst)         // Per tutti i CASI In cui c'e' Having
		&& (condHav instanceof EqExp)
		&& (((EqExp)condHav).isAggregFunction())
                && (((EqExp)condHav).getAggregFunc().size()==1) 
                && ((((EqExp)condHav).getAggregFunc().elementAt(0) instanceof MaxFunction) ||
                    (((EqExp)condHav).getAggregFunc().elementAt(0) instanceof MinFunction))){
                    String attrFunAggHaving = (String)((EqExp)condHav).getAttribute().elementAt(0);
                    String attrFunAggSelect = null;
                    // As in the other MAX and MIN rewrite, SELECT aggregates are limited to none
                    // or one MAX or MIN, which must then match the HAVING's function and
                    // attribute.
                    if (query.aggregFun.size()==0 || ((query.aggregFun.size()==1)  &&   // Se non ci sono funzioni nella SELECT o ce n'e' solo una MAX o MIN
                        ((query.aggregFun.elementAt(0) instanceof MaxFunction) || (query.aggregFun.elementAt(0) instanceof MinFunction)))){
                                if(query.aggregFun.size()==1)
                                    attrFunAggSelect = (String)((IdeExp)query.aggregFun.elementAt(0)).getAttribute().elementAt(0);
                            if(((query.aggregFun.size()==1) && attrFunAggSelect.equals(attrFunAggHaving) && 
                            (((((EqExp)condHav).getAggregFunc().elementAt(0) instanceof MaxFunction) && (query.aggregFun.elementAt(0) instanceof MaxFunction)) ||
                              ((((EqExp)condHav).getAggregFunc().elementAt(0) instanceof MinFunction) && (query.aggregFun.elementAt(0) instanceof MinFunction)))) || 
                            (query.aggregFun.size()==0)){
  System.out.println("\n+++++++++Terzo Test si procede con eliminateHavingMaxGtMinLt  " 
          +	"\ncondHavPredicates = "+condHav.getConditionVector());                                
                                condHavPredicates = condHav.getConditionVector();          
                                // Only a HAVING listed as a single predicate by getConditionVector
                                // is rewritten; a conjunction leaves the query unchanged.
                                if(condHavPredicates.size()==1){// Se un unico predicato con funzione di aggregazione 
                                    onePredicate = (Expression)condHavPredicates.elementAt(0);
                                    if(onePredicate.isAggregFunction()){
                                        onePredicateRewritten = getPredicateMaxMinEq(query,onePredicate);
                                    }
                                    if(!(onePredicateRewritten instanceof NullConst)){
                                        newAndMaxMinEq= onePredicateRewritten;
                                    }
                                }
                                // On success the WHERE gets A = c appended and both HAVING flags
                                // become false, so the MaxGtMinLt step in translateToQuery is
                                // skipped.
                                if(!(newAndMaxMinEq instanceof NullConst)){ //Se il predicato puo' essere riscritto
                                        if(query.condition instanceof NullConst)/* WHERE  e' vuota */
                                                newAndExp= newAndMaxMinEq;
                                        else
                                                newAndExp= new AndExp(query.condition,newAndMaxMinEq);
                                        query.condition = newAndExp;
                                        query.withHaving = false;
                                        isWithHaving = false;
                                        query.condHaving = new NullConst();		
                                }
                            }                              
       }        
   }
         System.out.println("\n+++++++++ FINE eliminateHavingMaxMinEq   "								
           +"\n HAVING con cond AggrFunct isWithHaving = "+isWithHaving
           +	   "\nquery.condition "+query.condition
           +	   "\nquery.condHaving "+query.condHaving);   
} 


/**
 * Stops at the first projection found with an aggregate: a bare aggregate, or an alias whose body
 * is an aggregate, a PiuExp that reports one, or a BinOpExp with an aggregate as a direct operand.
 */
public boolean ifselectConAggregationExp(Vector<Expression> prjAttrs){
    boolean result = false;
   	for (int i = 0; i < prjAttrs.size(); i++) {
   	    if (prjAttrs.elementAt(i) instanceof AsIdeExp) {
            Expression corpo = ((AsIdeExp)prjAttrs.elementAt(i)).corpo;
            // Only the direct operands of a BinOpExp are inspected here; deeper nesting counts
            // only through the PiuExp test.
            if (corpo instanceof BinOpExp && (((BinOpExp)corpo).a  instanceof AggregFunction || ((BinOpExp)corpo).b instanceof AggregFunction)){
    		result = true;
                break;
            }
            else if(corpo instanceof PiuExp && (((PiuExp)corpo)).isAggregFunction()){
            	result = true;
            	break;
            }
            else if (corpo instanceof AggregFunction){
                    result = true;
                    break;
            }
   	    }
   	    else {if (prjAttrs.elementAt(i) instanceof AggregFunction){
                    result = true;
                    break;
            }
         }
   }
    return result;     
}

 	
/** Il valore di una funzione di aggregazione su un gruppo di un solo record: un conteggio vale 1. */
private static Expression suUnaRiga(AggregFunction f){
	// For a non-count aggregate the one-row value is its argument, so MAX(B), MIN(B), SUM(B) and
	// AVG(B) each become B.
	if (f instanceof CountFunction || f instanceof CountDistinctFunction || f instanceof CountStarFunction) return new IntConst(1);
	return f.getExpression();
}

//************************************************************************
//Sostituisce nella select le funzioni di aggregazione con le espressioni su cui sono calcolate
//************************************************************************
public Vector<Expression> rewriteSelectConAggregationExp(Vector<Expression> prjAttrs){
        // Each aggregate is replaced by the expression it is computed on, a count by 1. A bare aggregate is
        // aliased with its own text so the column keeps its name, and an aliased body keeps its
        // alias. Anything else is copied as it is.
        Vector<Expression> result = new Vector<Expression>(0,1);
        System.out.println("\n************ INIZIO GROUPBY rewriteSelectConAggregationExp "
            +   "\nprjAttrs = "+prjAttrs);
        for (int i=0;i<prjAttrs.size();i++){
            System.out.println("\n************ GROUPBY rewriteSelectConAggregationExp "
            +   "\nprjAttrs.elementAt(i) class = "+prjAttrs.elementAt(i).getClass().getName());
   		// A bare aggregate becomes its one-row value named by the aggregate's own text, so the
   		// result column keeps the header the aggregate had.
   		if (prjAttrs.elementAt(i) instanceof AggregFunction){
   		    System.out.println("\n************ GROUPBY Piu rewriteSelectConAggregationExp "
            +   "\nelemento class = AggregFunction ");
                    result.addElement(new AsIdeExp(((AggregFunction)prjAttrs.elementAt(i)).toString(),suUnaRiga((AggregFunction)prjAttrs.elementAt(i))));
   		}
   		else {
   		    if (prjAttrs.elementAt(i) instanceof AsIdeExp){
   		    	Expression corpo = ((AsIdeExp)prjAttrs.elementAt(i)).corpo;
                    	System.out.println("\n************ GROUPBY rewriteSelectConAggregationExp "
                    	+   " elementi prjAttrs  "
                    	+   "\ncorpo class = "+corpo.getClass().getName());
                        // An aliased body that is a BinOpExp with an aggregate operand is replaced
                        // by what that BinOpExp's getExpression returns, under the same alias.
                        if (corpo instanceof BinOpExp && (((BinOpExp)corpo).a  instanceof AggregFunction || ((BinOpExp)corpo).b instanceof AggregFunction)){
                            System.out.println("\n************  GROUPBY rewriteSelectConAggregationExp Piu "
                            +   "\ncorpo class = BinOpExp ");
                            result.addElement(new AsIdeExp(((AsIdeExp)prjAttrs.elementAt(i)).name ,((BinOpExp)corpo).getExpression()));
                        }
                        else if(corpo instanceof PiuExp && (((PiuExp)corpo)).isAggregFunction()){
                            System.out.println("\n************ GROUPBY rewriteSelectConAggregationExp Piu "
                            +   "\ncorpo class = PiuExp ");
                            result.addElement(new AsIdeExp(((AsIdeExp)prjAttrs.elementAt(i)).name ,((PiuExp)corpo).getExpression()));
                        }
                        else if (corpo instanceof AggregFunction){
                            System.out.println("\n************ GROUPBY rewriteSelectConAggregationExp Piu "
                            +   "\ncorpo class = AggregFunction ");
                            // An aliased aggregate keeps its alias and takes its one-row value
                            // through suUnaRiga, so a count becomes 1 and MAX(B) becomes B.
                            result.addElement(new AsIdeExp(((AsIdeExp)prjAttrs.elementAt(i)).name ,suUnaRiga((AggregFunction)corpo)));
                        }    
                        else result.addElement(corpo);
   		    }
   		    else result.addElement(prjAttrs.elementAt(i));
   		}
   	}
        System.out.println("\n************ FINE GROUPBY rewriteSelectConAggregationExp Piu "
   	+   "\nrisultato ="+result);
   	return result;
   }
   	
 /**
  * Two aggregates count as the same when their toString texts are equal; the search stops at the
  * first match.
  */
 public boolean testIfQueryAggFunContains(Vector<AggregFunction> queryfun, Expression aggfun){
 	boolean test= false;
 	for (int aa=0;aa<queryfun.size();aa++){
		String eleAggFun = ((queryfun.elementAt(aa)).toString());
		if(eleAggFun.equals(aggfun.toString())){
			System.out.println("\n************ testIfQueryAggregFunctionContains "
            		+   "\nquery.aggregFun contiene ="+aggfun.toString());
			test=true;
			break;
			}
		}
	return test;
 }   
   	
   /**
    * Within a group every grouping attribute has one value, so an aggregate whose argument's first
    * attribute is a grouping attribute can be computed without it; the rewritten aggregates are
    * then removed from query.aggregFun, and query.prjAttrs is replaced by the result.
    */
   public Vector<Expression> rewriteSelectConAggAttrGby(QueryInfo query, Vector<Expression> prjAttrs, Vector<String> attrGroup){
        Vector<Expression> result = new Vector<Expression>(0,1);
        Expression elementSelect = null;
        Expression corpo = null;
        String Ide = null;
        Vector<String> aggrFunDaEliminare = new Vector<String>(0,1);
        System.out.println("\n************ INIZIO GROUPBY rewriteSelectConAggAttrGby "
            +   "\nprjAttrs = "+prjAttrs
            +   "\nattrGroup = "+attrGroup);
        for (int i=0;i<prjAttrs.size();i++){
            elementSelect = prjAttrs.elementAt(i);							
            System.out.println("\n************ GROUPBY rewriteSelectConAggAttrGby "
            +   "\nelementSelect class = "+elementSelect.getClass().getName());
   		// COUNT(*) is excluded because it has no attribute; other aggregates qualify only when
   		// their first attribute appears in attrGroup.
   		if (elementSelect instanceof AggregFunction && (!(elementSelect instanceof CountStarFunction)) &&
                        Misc.contains(attrGroup,((AggregFunction) elementSelect).getAttribute().elementAt(0))){
	    			System.out.println("\n************ GROUPBY rewriteSelectConAggAttrGby "
					+   "\nelemento class = AggregFunction = "+elementSelect);
    			// MAX, MIN and AVG of an attribute that is constant in the group equal that value:
    			// with A = 4 on every row each gives 4, so the aggregate is replaced by A.
    			if(elementSelect instanceof MaxFunction || elementSelect instanceof MinFunction 
                                                                || elementSelect instanceof AvgFunction){
    			     System.out.println("\n************ GROUPBY rewriteSelectConAggAttrGby MIN MAX AVG "
				+   "\nelemento class = AggregFunction = "+((AggregFunction)elementSelect).getExpression());
    			result.addElement(((AggregFunction)elementSelect).getExpression());
    			// The aggregate's text is recorded so the matching entry of query.aggregFun is
    			// removed after the loop and no longer computed.
    			aggrFunDaEliminare.addElement(elementSelect.toString());
    			}
                else if (elementSelect instanceof SumFunction && Misc.contains(attrGroup,((AggregFunction) elementSelect).getAttribute().elementAt(0)))
                        {
    			    System.out.println("\n************ GROUPBY rewriteSelectConAggAttrGby SUM "
							+   "\nelemento class = AggregFunction = "+((AggregFunction)elementSelect).getExpression());
    			    // As for an aliased SUM, the COUNT of the product is typed and computed with the other aggregates.
    			    AggregFunction aggCOUNT = new CountFunction(((AggregFunction)elementSelect).getExpression());
    			    aggCOUNT.tipo = new IntType();
    			    result.addElement(new BinOpExp(IntValOp.mkIntValOp('*'),((AggregFunction)elementSelect).getExpression(),aggCOUNT));
    			    if(!testIfQueryAggFunContains(query.aggregFun,aggCOUNT))
    			        query.aggregFun.addElement(aggCOUNT);
    			    aggrFunDaEliminare.addElement(elementSelect.toString());
    			    }
    			else if (elementSelect instanceof CountDistinctFunction && Misc.contains(attrGroup,((AggregFunction) elementSelect).getAttribute().elementAt(0))){
    			    System.out.println("\n************ GROUPBY rewriteSelectConAggAttrGby CountDistinctFunction ");
    			    // COUNT(DISTINCT A) is 1 in a group where A has a single value; other
    			    // aggregates on grouping attributes, such as COUNT(A), are copied unchanged.
    			    result.addElement(new IntConst(1));
    			    aggrFunDaEliminare.addElement(elementSelect.toString());
   			    } 
   			else result.addElement(elementSelect);
   		}
   		else {
   		    // Aliased aggregates follow the same rules as bare ones, and each result keeps the
   		    // original alias.
   		    if (elementSelect instanceof  AsIdeExp){
	    			corpo = ((AsIdeExp)elementSelect).getCorpo();
	    			Ide = ((AsIdeExp)elementSelect).getIdeAS();
   			System.out.println("\n************ GROUPBY rewriteSelectConAggAttrGby AsIdeExp "
                    + "\ncorpo = "+corpo.toString()
                    + "\nIde = "+Ide);
                        if ((corpo instanceof MaxFunction || corpo instanceof MinFunction || corpo instanceof AvgFunction) 
                                && Misc.contains(attrGroup,((AggregFunction)corpo).getAttribute().elementAt(0))){
                            result.addElement(new AsIdeExp(Ide,((AggregFunction)corpo).getExpression()));
                            aggrFunDaEliminare.addElement(corpo.toString());
                        }
                        else if (corpo instanceof SumFunction &&  Misc.contains(attrGroup,((AggregFunction)corpo).getAttribute().elementAt(0))){
                            AggregFunction aggCOUNT = new CountFunction(((AggregFunction)corpo).getExpression());
                            aggCOUNT.tipo =  new IntType();
                            System.out.println("\n****** rewriteSelectConAggAttrGby test COUNT in aggFun "
                            +   "\naggCOUNT = "+aggCOUNT
                            +   "\naggCOUNT class = "+aggCOUNT.getClass().getName());
                            result.addElement(new AsIdeExp(Ide,new BinOpExp(IntValOp.mkIntValOp('*'),((AggregFunction)corpo).getExpression(),aggCOUNT)));
                            System.out.println("\n***** rewriteSelectConAggAttrGby test COUNT in aggFun "
                            +   testIfQueryAggFunContains(query.aggregFun,aggCOUNT));
                            if(!testIfQueryAggFunContains(query.aggregFun,aggCOUNT))
                                query.aggregFun.addElement(aggCOUNT);
                            aggrFunDaEliminare.addElement(corpo.toString());
                        }
						else if (corpo instanceof CountDistinctFunction && Misc.contains(attrGroup,((AggregFunction) corpo).getAttribute().elementAt(0))){
	    				result.addElement(new AsIdeExp(Ide,new IntConst(1)));
	    				aggrFunDaEliminare.addElement(corpo.toString());
                        }
	    			else result.addElement(elementSelect);
				}
    			else {
    			// Projections without an aggregate are copied as they are.
    			System.out.println("\n******ultima del FOR  rewriteSelectConAggAttrGby "
    			+elementSelect);
    			result.addElement(elementSelect);
    			}
   		}	
   	}
	// For each recorded text, the entries of query.aggregFun with equal text are looked up and
	// removed, so only aggregates still needed are evaluated.
	for (int a=0;a<aggrFunDaEliminare.size();a++){
		String eleAggFunDaElim = aggrFunDaEliminare.elementAt(a);
		System.out.println("\n************ FINE GROUPBY rewriteSelectConAggAttrGby "
            	+   "\neleAggFunDaElim ="+eleAggFunDaElim);
		for (int aa=0;aa<query.aggregFun.size();aa++){
			String eleAggFun = ((query.aggregFun.elementAt(aa)).toString());
			if(eleAggFun.equals(eleAggFunDaElim)){
				System.out.println("\n************ FINE GROUPBY rewriteSelectConAggAttrGby "
            				+   "\nquery.aggregFun ="+query.aggregFun);
				query.aggregFun.removeElementAt(aa);
				System.out.println("\n************ FINE GROUPBY rewriteSelectConAggAttrGby "
            				+   "\nquery.aggregFun ="+query.aggregFun
						+   "\naa ="+aa);	
				if(aa>0) aa=aa-1;	
				}
			}
		}
	// The query's projection and the returned vector are the same object.
	query.prjAttrs = result;			
        System.out.println("\n************ FINE GROUPBY rewriteSelectConAggAttrGby "
   	+   "\nrisultato ="+result
   	+   "\nquery.aggregFun ="+query.aggregFun);
   	return result;
   }
   
   
   
    
 /**
 * riscrive la condizione di having sostituendo le funzioni di aggregazione con le loro espressioni
 * */  
 public Expression rewriteHavingConAggregationExp(Expression havingCond){
        // Returns the HAVING with each aggregate replaced by its value over a one-row group, or
        // NullConst when the shape cannot be rewritten; callers take NullConst as keep the
        // grouping.
        Expression left,rigth;
   	Expression result =new NullConst();
	System.out.println("\n************ INIZIO rewriteHavingConAggregationExp "
    	+   "\nhavingCond = "+havingCond
    	+   "\nhavingCond class = "+havingCond.getClass().getName()
	+   "\n test aggregazioni in havingCond  = "+havingCond.getAggregFunc());
   	// A single comparison is rewritten by its own getExpressionH.
   	if (havingCond instanceof BinOpExp) {
	    System.out.println("\n************GROUPBY  rewriteHavingConAggregationExp "
    	+   "\nBinOpExp Expr = "+((BinOpExp)havingCond).getExpressionH());
	    result = ((BinOpExp)havingCond).getExpressionH(); 
   	}
   	else if (havingCond instanceof AndExp){
   		// A conjunction whose left operand is itself a conjunction is not rewritten, so only two
   		// predicates joined by one AND are handled.
   		if(((AndExp)havingCond).getLeftOperand() instanceof AndExp) {result = new NullConst();	}
   		else{
   			// Each side must be a BinOpExp or an EqExp; any other kind cannot be rewritten.
   			if(((AndExp)havingCond).getLeftOperand() instanceof BinOpExp) 
   				left = ((BinOpExp)((AndExp)havingCond).getLeftOperand()).getExpressionH();
   			else if(((AndExp)havingCond).getLeftOperand() instanceof EqExp)
   				left = ((EqExp)((AndExp)havingCond).getLeftOperand()).getExpressionH();
   			else left = new NullConst();
   			if(((AndExp)havingCond).getRightOperand() instanceof BinOpExp)
   				rigth = ((BinOpExp)((AndExp)havingCond).getRightOperand()).getExpressionH();
   			else if(((AndExp)havingCond).getRightOperand() instanceof EqExp)
   				rigth = ((EqExp)((AndExp)havingCond).getRightOperand()).getExpressionH();
   			else rigth = new NullConst();
   	
   		// A side that cannot be rewritten leaves the whole condition to the HAVING: the result is
   		// NullConst, since the HAVING is cleared when a rewrite is returned.
   		if (left instanceof NullConst  || rigth instanceof NullConst)
   			result =new NullConst();
		else result =  new AndExp(left,rigth);
		}
	}
	else if (havingCond instanceof OrExp){
			// A disjunction is handled like a two-predicate conjunction, rebuilt as OrExp from the
			// rewritten sides.
			System.out.println("\n************GROUPBY  rewriteHavingConAggregationExp OrExp "
    			+   "\nleft   = "+((OrExp)havingCond).getLeftOperand()
    			+   "\nleft class = "+((OrExp)havingCond).getLeftOperand().getClass().getName()
    			+   "\nright   = "+((OrExp)havingCond).getRightOperand()
    			+   "\nrigth class = "+((OrExp)havingCond).getRightOperand().getClass().getName());
   				if(((OrExp)havingCond).getLeftOperand() instanceof EqExp) 
   					left = ((EqExp)((OrExp)havingCond).getLeftOperand()).getExpressionH();
   				else if(((OrExp)havingCond).getLeftOperand() instanceof BinOpExp)
   					left = ((BinOpExp)((OrExp)havingCond).getLeftOperand()).getExpressionH();
   				else left = new NullConst();
   				if(((OrExp)havingCond).getRightOperand() instanceof EqExp)
   					rigth = ((EqExp)((OrExp)havingCond).getRightOperand()).getExpressionH();
   				else if(((OrExp)havingCond).getRightOperand() instanceof BinOpExp)
   					rigth = ((BinOpExp)((OrExp)havingCond).getRightOperand()).getExpressionH();
   				else rigth = new NullConst();
   	
		// As for AND, one side that cannot be rewritten leaves the whole disjunction to the HAVING.
		if (left instanceof NullConst  || rigth instanceof NullConst)
   			result =new NullConst();
		else result =  new OrExp(left,rigth);
	}
	else if (havingCond instanceof EqExp){
   			// On an equality, each aggregate operand is replaced by its argument, so MAX(A) = 5
   			// becomes A = 5, and a count by 1.
   			left = ((EqExp)havingCond).a;
   			// For HAVING COUNT(B) = 1 the left side becomes IntConst 1 and the result is 1 = 1.
   			rigth = (Expression)((EqExp)havingCond).b;
   			
   			if (left instanceof AggregFunction) left = suUnaRiga((AggregFunction)left);
   			if (rigth instanceof AggregFunction) rigth = suUnaRiga((AggregFunction)rigth);
   				result =  new EqExp(left,rigth);
		}
	// Any other kind of condition leaves result NullConst.
	System.out.println("\n************ FINE GROUPBY rewriteHavingConAggregationExp "
    	+   "\nresult = "+result
    	+   "\n************");
   	return result;     
 }
  
 
   /**
   *traduce nella struttura parse tree
   **/
   public QueryInfo translateToQuery(){
   	// chiaveRelInL is reset before any computeL call, because the singleton-groups test compares
   	// it with the number of FROM relations.
   	this.chiaveRelInL=0;
   	boolean groupByInutile=false;
    boolean isWithHavingDaHaving=isWithHaving; /// stato originario dell'HAVING
    Expression condFromHaving=havingCond;
   	QueryInfo query = null;	
   	System.out.println("\n************ INIZIO GROUP translateToQuery prima select.translateToQuery(); "+   
                                "\nattrGroup  = "+attrGroup+ 
                                "\nhavingCond  = "+havingCond+ 
                                "\nisWithHaving  = "+isWithHaving); 
    String tipoParseTree;
    // The inner select is translated first; every later step edits this same QueryInfo.
    query = select.translateToQuery();
    System.out.println("\n************ INIZIO GROUP translateToQuery dopo select.translateToQuery(); "+  
                                "\nquery.toString() = \n"+query.toString()+ 
                                "\nhavingCond  = "+havingCond+ 
                                "\nisWithHaving  = "+isWithHaving+
                                "\ncondFromHaving  = "+condFromHaving+
                                "\nisWithHavingDaHaving  = "+isWithHavingDaHaving);
   	// Each grouping attribute becomes an (attribute, "asc") pair: GROUP BY A, B gives [(A, asc),
   	// (B, asc)].
   	Vector attrGroupOrd=new Vector();
   	String criterioAsc="asc";
   	for(int i=0;i<attrGroup.size();i++){
   		String valore=(String)attrGroup.elementAt(i);
   		StringPair ele=new StringPair(valore,criterioAsc);
   		attrGroupOrd.addElement(ele);
   		}
   	query.attrGroup=attrGroupOrd;
   	query.withGroupBy=true;
        // isWithHaving is derived here from havingCond, and the HAVING is stored on the query only
        // when there is one.
        if (havingCond instanceof NullConst) 
            isWithHaving = false; 
        else isWithHaving = true;
        if(isWithHaving) query.condHaving = havingCond;
   	System.out.println("\n************ INIZIO GROUP translateToQuery "
    + "\nattrGroupOrd = "+attrGroupOrd 
    + "\nisWithHaving   = "+isWithHaving
    + "\ncondFromHaving  = "+havingCond
    + "\nquery.toString() = \n"+query.toString());

    Expression newcondizioneHaving = new NullConst();
    Expression newAndExp = new NullConst();
    Vector<String> attrResult=new Vector<String>(0,1);///nomi degli attributi del risultato
         ////Scorrono la select per raccogliere i nomi degli attributi proiettati
  for(int k=0;k<select.prjAttrs.size();k++) {
   	Expression attSelect=(Expression)select.prjAttrs.elementAt(k); 
   	String ideAS=null;
     if (attSelect instanceof AsIdeExp)
   	 	ideAS=((AsIdeExp)attSelect).getIdeAS();
	else 
		ideAS=((IdeExp)attSelect).toString();
   	attrResult.addElement(ideAS);
   	}
   	System.out.println("\n************  GROUP translateToQuery  dopo attrResult = "+attrResult);
   	int elementoTipoQuery=0;
   	// Finds the Main.TipoRisultato entry whose column names match attrResult, checked with
   	// Misc.confronto in both directions; with no match elementoTipoQuery stays 0 and the first
   	// entry is used.
   	for(int j=0;j<Main.TipoRisultato.size();j++){
   		Vector<String> AttrRel=Main.TipoRisultato.elementAt(j).attrRel;
   		System.out.println("\n************ INIZIO GROUP translateToQuery test Main.TipoRisultato "
   		+   "\nAttrRel = "+AttrRel
   		+   "\nattrResult = "+attrResult);
   		if((Misc.confronto(attrResult, AttrRel)) && (Misc.confronto(AttrRel, attrResult))){
   			elementoTipoQuery=j;
                        System.out.println("\n************ INIZIO GROUP translateToQuery test Main.TipoRisultato "
                        +   "\nAttrRel = "+AttrRel
                        +   "\nattrResult = "+attrResult
                        +   "\nelementoTipoQuery = "+elementoTipoQuery);
   			break;
		}
   	}
   	tipoParseTree=Main.tipoParseTree.toString();
        System.out.println("\n************ INIZIO GROUP translateToQuery test TipoRisultato con Main.tipoParseTree "+
        "\ntipoParseTree = "+tipoParseTree); 
   	// tipoattr from this entry gives the column types for every RelType built below.
   	Vector<String> attrRel=Main.TipoRisultato.elementAt(elementoTipoQuery).attrRel;
        Vector<Type> tipoattr=Main.TipoRisultato.elementAt(elementoTipoQuery).tipoattr;
   	Vector<String> AttrJoin=new Vector<String>(0,1);
   	Vector<String> newProjAttrs=new Vector<String>(0,1);
   	Vector<IdeExp> newprjAttrs=new Vector<IdeExp>(0,1);
	boolean selectConAggregationExp=false;///indica se nella select ci sono espressioni di aggregazione
	Vector<Expression> nuovoProjAttrs=select.prjAttrs;
	Vector prjAttrsControlloL=new Vector(0,1);
   	System.out.println("\n************ INIZIO GROUP operazioni per translateToQuery "+ 
   				"\nquery.toString() = \n"+query.toString()+
   				"\nMain.tempViewNames = "+Main.tempViewNames+
   				"\nquery.prjAttrs = "+query.prjAttrs+
				"\nattrResult = "+attrResult+
				"\nelementoTipoQuery = "+elementoTipoQuery+
				"\nnuovoProjAttrs = "+nuovoProjAttrs);
   	System.out.println("\n************ INIZIO GROUP translateToQuery "+ 
   				"\nisWithHaving =  "+isWithHaving+
   				"\nMain.TipoRisultato = "+Main.TipoRisultato.elementAt(elementoTipoQuery));
   	// With transformation off, the query keeps its grouping and HAVING as translated.
   	if(!OptimizerOptions.QueryTransformation) return query;
	// The three HAVING rewrites run in this order, each guarded by isWithHaving because an earlier
	// one may already have emptied the HAVING.
	if(OptimizerOptions.QueryTransformation && isWithHaving){
		query.condHaving=havingCond;
		eliminateHavingWithAttrGroupby(query,havingCond);
                System.out.println("\n************ GROUP translateToQuery DOPO eliminateHavingWithAttrGroupby "+ 
                                        "\nquery.toString() = \n"+query.toString()+
                                        "\n controllare isWithHaving =  "+isWithHaving);
	}
	if(OptimizerOptions.QueryTransformation && isWithHaving){
		eliminateHavingMaxMinEq(query);// il metodo interno fa le verifiche
                System.out.println("\n************ GROUP translateToQuery DOPO eliminateHavingMaxMinEq"+ 
                                        "\nquery.toString() = \n"+query.toString()+
                                        "\n controllare isWithHaving =  "+isWithHaving);
	}
	if(OptimizerOptions.QueryTransformation && isWithHaving){
		newcondizioneHaving=eliminateHavingMaxGtMinLt(query);// il metodo interno fa le verifiche
                System.out.println("\n************  GROUP translateToQuery DOPO eliminateHavingMaxGtMinLt"+ 
                        "\nquery.toString() = \n"+query.toString()+
                        "\n controllare isWithHaving =  "+isWithHaving);
	}
     /*
	Test SINGLE GROUP: la WHERE lega a costanti tutti gli attributi del group by,
	quindi c'e' al piu' un gruppo.
 */
   	if(OptimizerOptions.QueryTransformation ){
   		System.out.println("\n************ TEST GROUP BY INUTILE SINGLE GROUP ************ ");   
   		// Computes LC with prjAttrsControlloL, which is still empty at this point, and this call
   		// may change chiaveRelInL.
   		Vector<IdeExp> LC=computeL(query,prjAttrsControlloL);
   		Expression cond=query.condition;
                Vector<Phrase> LegamiConstanti=new Vector<Phrase>(0,1);
                Vector<StringPair> LegamiConstantiConEqAtt=new Vector<StringPair>(0,1);
                Vector<StringPair> LegamiConstantiConAtt=new Vector<StringPair>(0,1);
                Vector<StringPair> NEWLegamiConstantiConAtt=new Vector<StringPair>(0,1);
                Phrase elemento=null;
                boolean singlegroup=true;
                // Constant bindings are read only when the WHERE is an equality or a conjunction;
                // otherwise the list stays empty and the single-group test fails.
                if(cond instanceof EqExp || cond instanceof AndExp){
                    LegamiConstanti=(cond.getLegamiConstanti());
                    System.out.println("\n************** TEST GROUP BY INUTILE SINGLE GROUP "+ 
                        "\nLegamiConstanti() = "+LegamiConstanti); 
                }
                if(LegamiConstanti.size()==0){
                    singlegroup=false;
                    }
                // Each binding is taken as an EqExp: attribute = attribute pairs and attribute =
                // constant pairs go into separate lists, as text.
                for(int i=0;i<LegamiConstanti.size();i++){
                    elemento= LegamiConstanti.elementAt(i);
                    Expression elementoFirst = ((EqExp)elemento).a;
                    Phrase elementoSecond =((EqExp)elemento).b;
                    if(elementoFirst instanceof IdeExp && elementoSecond instanceof IdeExp){
                        LegamiConstantiConEqAtt.addElement(new StringPair(elementoFirst.toString(),elementoSecond.toString()));  
                        }
                        else{
                            LegamiConstantiConAtt.addElement(new StringPair(elementoFirst.toString(),elementoSecond.toString()));
                    }
                }                
                System.out.println("\n************** TEST GROUP BY INUTILE SINGLE GROUP  "+ 
                    "\nLegamiConstantiConEqAtt() = "+LegamiConstantiConEqAtt+
                    "\nLegamiConstantiConAtt() = "+LegamiConstantiConAtt); 
                // Without an attribute = constant binding no group attribute can be fixed, so the
                // query is not a single group.
                if(LegamiConstantiConAtt.size()==0){
                    singlegroup=false;
                    }
                else if(LegamiConstantiConEqAtt.size()!=0){
                    for(int j=0;j<LegamiConstantiConEqAtt.size();j++){
                        StringPair ele = LegamiConstantiConEqAtt.elementAt(j);
                        System.out.println("\n************** TEST GROUP BY INUTILE SINGLE GROUP  "+
                        "\nele LegamiConstantiConEqAtt ="+ele); 
                        for(int z=0;z<LegamiConstantiConAtt.size();z++){
                            System.out.println("\n************** TEST GROUP BY INUTILE SINGLE GROUP  "+
                                "\nNEWLegamiConstantiConAtt() = "+NEWLegamiConstantiConAtt);
                            StringPair eleAttConst = LegamiConstantiConAtt.elementAt(z);
                            System.out.println("\n************** TEST GROUP BY INUTILE SINGLE GROUP  "+
                                "\neleAttConst LegamiConstantiConAtt = "+eleAttConst+ 
                                "\neleAttConst LegamiConstantiConAtt first = "+eleAttConst.first()+
                                "\neleAttConst   LegamiConstantiConAtt second = "
                                +eleAttConst.second() +
                                "\nele   LegamiConstantiConAtt first = "+ele.first()+
                                "\nele   LegamiConstantiConAtt second = "+ele.second()); 
                            if((eleAttConst.first()).equals(ele.first()))
                                NEWLegamiConstantiConAtt.addElement(new StringPair(ele.second(),eleAttConst.second()));
                            if((eleAttConst.first()).equals(ele.second()))
                                NEWLegamiConstantiConAtt.addElement(new StringPair(ele.first(),eleAttConst.second()));
                            else 
                                NEWLegamiConstantiConAtt.addElement(eleAttConst);
                        }
                    }
		}	 
		System.out.println("\n************** TEST GROUP BY INUTILE SINGLE GROUP  "+ 
			"\nLegamiConstantiConEqAtt() = "+LegamiConstantiConEqAtt+
			"\nLegamiConstantiConAtt() = "+LegamiConstantiConAtt+
			"\nNEWLegamiConstantiConAtt() = "+NEWLegamiConstantiConAtt); 	
                
	// Every grouping attribute must be contained in LC for a single group; one missing attribute
	// ends the test.
	for(int g=0;g<attrGroup.size();g++){
	   if(!Misc.Lcontains(LC,attrGroup.elementAt(g).toString())){
	   	singlegroup=false;	
                break;
        	}
	   }
	System.out.println("\n************ TEST GROUP BY INUTILE SINGLE GROUP ******* "+ 
                "\nLC = "+LC+
		"\nGBY singleGroup = "+singlegroup);
        Vector<Expression> newprjAttrsSelect = new Vector<Expression>(0,1);
        Vector<Expression> SoloAttrsSelect = new Vector<Expression>(0,1);
        Vector<Expression> SoloAggregationSelect = new Vector<Expression>(0,1);
        // Plain and aggregate projections are split; an aliased projection is classed by its body.
        for(int k=0;k<select.prjAttrs.size();k++) {
            Expression attSelect=(Expression)select.prjAttrs.elementAt(k);
           if (attSelect instanceof AsIdeExp){
                Expression corpoAS = ((AsIdeExp)attSelect).getCorpo();
				if(!corpoAS.isAggregFunction())
                    SoloAttrsSelect.addElement(attSelect);
          
		else SoloAggregationSelect.addElement(attSelect);
                }   
            else if(!attSelect.isAggregFunction())
                SoloAttrsSelect.addElement(attSelect);
            else SoloAggregationSelect.addElement(attSelect);
                         
        }
        System.out.println("\n************ FINALE SoloAttrsSelect ******* "+ 
                "\n SoloAttrsSelect = "+SoloAttrsSelect+
                "\n SoloAggregationSelect = "+SoloAggregationSelect);
        // Stays true unless some plain SELECT column finds no constant; checked only when
        // singlegroup holds.
        boolean attrCostConValore=true;
        if(singlegroup){
        for(int k=0;k<SoloAttrsSelect.size();k++) {
        boolean trovato=false;
        Expression attSelect=SoloAttrsSelect.elementAt(k);
		System.out.println("\n************ 1 TEST GROUP BY INUTILE SINGLE GROUP ******* "+ 
                "\n select.prjAttrs = "+SoloAttrsSelect.elementAt(k)+
				"\n select.prjAttrs class = "+SoloAttrsSelect.elementAt(k).getClass().getName());
                    // Searches the propagated bindings for the column's text, or the alias body's
                    // text. "5" parses to IntConst 5; a value that Integer.valueOf rejects, such
                    // as a quoted string, becomes a StrConst with that text, and the column keeps
                    // its alias or its own text as name.
                    for(int h=0;h< NEWLegamiConstantiConAtt.size() && !trovato;h++){
                    StringPair eleAttConst = NEWLegamiConstantiConAtt.elementAt(h);
                        if(attSelect instanceof AsIdeExp){
                            Expression corpoAS = ((AsIdeExp)attSelect).getCorpo();
                            if(corpoAS.toString().equals(eleAttConst.first())){
                                int testIdeInt = 0;
                                String testIdeString=null;
                                try{
                                    testIdeInt=Integer.valueOf(eleAttConst.second()).intValue();
                                    }
                                catch (NumberFormatException e){
                                    testIdeString = eleAttConst.second();
                                    }
                                if(testIdeString == null)
                                    newprjAttrsSelect.addElement(new AsIdeExp(((AsIdeExp)attSelect).getIdeAS(),new IntConst(testIdeInt)));
                                else{
                                    newprjAttrsSelect.addElement(new AsIdeExp(((AsIdeExp)attSelect).getIdeAS(),new StrConst(testIdeString)));
                                	}
                                	trovato=true;
                                	break;
                             	}
                         	}
                        if(attSelect instanceof IdeExp){
                            if(attSelect.toString().equals(eleAttConst.first())){
                                int testIdeInt = 0;
                                String testIdeString=null;
                                try{
                                    testIdeInt=Integer.valueOf(eleAttConst.second()).intValue();
                                    }
                                catch (NumberFormatException e){
                                    testIdeString = eleAttConst.second();
                                    }
                                if(testIdeString == null)
                                    newprjAttrsSelect.addElement(new AsIdeExp(attSelect.toString(),new IntConst(Integer.valueOf(eleAttConst.second()).intValue()))); 
                                else{
                                    newprjAttrsSelect.addElement(new AsIdeExp(attSelect.toString(),new StrConst(testIdeString)));
                                	}
                                trovato=true;
                                break;
                               } 
                            }                       
                    }
                // One plain column without a constant means the constants cannot replace the
                // projection.
                if(!trovato){                	
                attrCostConValore=false;
                System.out.println("\n************ FALLISCE 1 TEST GROUP BY INUTILE SINGLE GROUP ******* " 
                +	"\n************ SELECT con ATTR COST SENZA Att = c ******* "
                + 	"\n************ RISCRITTURA SOLO CON DISTINCT SENZA HAVING ******* ");     
                }
           }
        }
        System.out.println("\n************ 1 TEST GROUP BY INUTILE SINGLE GROUP  ******* " 
		+	"\nattrCostConValore = "+attrCostConValore
		+	"\nsinglegroup = "+singlegroup
		+ 	"\ngroupByInutile = "+ groupByInutile
		+ 	"\nHaving = "+ isWithHaving);
        if(singlegroup){///SINGLE GROUP
        System.out.println("\n************ CASO SINGLE GROUP  ******* ");
        // In each single-group case the grouping list is emptied, and the cases differ in the
        // projection and whether grouping runs.
        query.attrGroup= new Vector(0,1);
        // Case one: HAVING or aggregates are present and every plain column has a known constant.
        // The projection becomes those constants, each in its column's place, and the aggregates,
        // evaluated over all qualifying rows as one group.
        if((isWithHaving && attrCostConValore) || (SoloAggregationSelect.size()>0 && attrCostConValore)){
        System.out.println("\n************ CASO SINGLE GROUP CON Aggregations******* " 
		+	"\nattrCostConValore = "+attrCostConValore
		+	"\nsinglegroup = "+singlegroup
		+ 	"\ngroupByInutile = "+ groupByInutile
		+ 	"\nHaving = "+ isWithHaving);
            // The copy keeps column order; each plain column is replaced at its indexOf position
            // by its constant, and newprjAttrsSelect lines up with SoloAttrsSelect because each
            // column found exactly one constant. With withGroupBy true and an empty attrGroup, all
            // qualifying rows form one group.
            query.prjAttrs = new Vector(select.prjAttrs);
            for(int k=0;k<SoloAttrsSelect.size();k++)
                query.prjAttrs.setElementAt(newprjAttrsSelect.elementAt(k),query.prjAttrs.indexOf(SoloAttrsSelect.elementAt(k)));
            query.withGroupBy=true;
        }
        else if(!attrCostConValore && (isWithHaving || SoloAggregationSelect.size()>0)){
        System.out.println("\n************ CASO SINGLE GROUP NOT H o Aggr e  NOT attrCostConValore ******* " 
		+	"\nattrCostConValore = "+attrCostConValore
		+	"\nsinglegroup = "+singlegroup
		+ 	"\ngroupByInutile = "+ groupByInutile
		+ 	"\nquery.attrGroup = "+attrGroupOrd
		+ 	"\nHaving = "+ isWithHaving);
            query.prjAttrs = select.prjAttrs;
            query.withGroupBy=true;
            query.attrGroup = attrGroupOrd;
            query.sortForGby = false;
        }
        else{
        System.out.println("\n************ CASO SINGLE GROUP NOT H o Aggr e  attrCostConValore******* " 
		+	"\nattrCostConValore = "+attrCostConValore
		+	"\nsinglegroup = "+singlegroup
		+ 	"\ngroupByInutile = "+ groupByInutile
		+ 	"\nHaving = "+ isWithHaving);
            query.withGroupBy = false;
            query.prjAttrs = select.prjAttrs;
            query.distinct = true;
        }
     // The shared result type is replaced by one RelType built from the new projection and the
     // column types found above.
     RelType tiporel = new RelType(query.prjAttrs,tipoattr);  
         Main.TipoRisultato = new Vector<RelType>(0,1);
     Main.TipoRisultato.addElement(tiporel);
         System.out.println("\n************ FINE SINGLE GROUP BY INUTILE SENZA HAVING NEW SELECT ************ " 
                        +   "\nquery.toString() = \n"+query.toString()
                        + 	"\ngroupByInutile = "+ groupByInutile
                        + 	"\nHaving = "+ isWithHaving
                        + 	"\nMain.TipoRisultato = "+Main.TipoRisultato);  
     return query;
     
     }
        groupByInutile = false;   
        System.out.println("\n************ FINE TEST SINGLE GROUP BY INUTILE INIZIA TEST SINGLETON GROUPS ************ " 
		+	"\ngroupByInutile = "+ groupByInutile
		+ 	"\nquery.distinct = "+ query.distinct 
		+ 	"\nHaving = "+ isWithHaving);            
   }
   
   /* SINGLETON GROUPS: il group by e' inutile se L contiene una chiave per ogni relazione della FROM */
   if(OptimizerOptions.QueryTransformation && !groupByInutile){
       // The candidate set for L is the projection plus each grouping attribute not already in it,
       // added as an IdeExp.
       for(int k=0;k<select.prjAttrs.size();k++) {
           prjAttrsControlloL.addElement(select.prjAttrs.elementAt(k));
           System.out.println("\n************  SINGLETON GROUPBY translateToQuery ************ "+   
                                "\n select.prjAttrs = "+select.prjAttrs.elementAt(k)+ 
                                "\n select.prjAttrs class = "+select.prjAttrs.elementAt(k).getClass().getName());
       }
       for(int g=0;g<attrGroup.size();g++){
           if(!Misc.Lcontains(prjAttrsControlloL,attrGroup.elementAt(g).toString())){
               IdeExp attributo = new IdeExp(attrGroup.elementAt(g).toString());
               prjAttrsControlloL.addElement(attributo);
           }
       }
       // Reset again because the single-group test above ran computeL with the same counter.
       this.chiaveRelInL=0;
       Vector<IdeExp> L=computeL(query,prjAttrsControlloL);
       // A count of a column is 0 on a row where it is NULL, which no expression over the row
       // gives: with such a count in the SELECT or the HAVING, grouping stays.
       Vector conteggi = havingCond.getAggregFunc();
       // The list returned for the HAVING collects the aggregates found in the projections as
       // well, so one scan covers SELECT and HAVING.
       for(int k=0;k<select.prjAttrs.size();k++) conteggi.addAll(((Expression)select.prjAttrs.elementAt(k)).getAggregFunc());
       boolean contaColonna = false;
       for(int k=0;k<conteggi.size();k++) contaColonna = contaColonna || conteggi.elementAt(k) instanceof CountFunction || conteggi.elementAt(k) instanceof CountDistinctFunction;
       // Groups are one row each when chiaveRelInL, as left by computeL, equals the number of FROM
       // relations, and no column count is present.
       if(this.chiaveRelInL==query.seqTab.size() && !contaColonna){
           groupByInutile=true;
           System.out.println("\n***** TEST  GROUP  "+
                                "\nL = "+L+
                                "\ngroupByInutile = "+groupByInutile+
                                "\nchiaveRelInL = "+chiaveRelInL);
       }
       System.out.println("\n************ GROUP translateToQuery DOPO TEST GRBY INUTILE SINGLETON GROUPS "+
                                "\nquery.toString() = \n"+query.toString()+
                                "\ngroupByInutile = "+groupByInutile);
   }

   // A removable grouping with a HAVING can be dropped only if the HAVING rewrites into a
   // condition without aggregates.
   if(OptimizerOptions.QueryTransformation && isWithHaving && groupByInutile){
       newcondizioneHaving=rewriteHavingConAggregationExp(query.condHaving);
       System.out.println("\n************  GROUP translateToQuery DOPO rewriteHavingConAggregationExp  "+
                                "\nCASO isWithHaving && groupByInutile \n"+
                                "\nquery.toString() = \n"+query.toString()+
                                "\nisWithHaving = "+isWithHaving+
                                "\ngroupByInutile = "+groupByInutile+
                                "\nnewcondizioneHaving = "+newcondizioneHaving);
       // The HAVING cannot be rewritten, so the grouping and the HAVING are kept.
       if(newcondizioneHaving instanceof NullConst){
           groupByInutile=false;
           query.withHaving=true;
           isWithHaving=true;
           System.out.println("\n************  dopo la riscrittura HAVING E GBY  NON SI ELIMINANO ************ "+
                                "\ngroupByInutile = "+groupByInutile+
                                "\nnewcondizioneHaving = "+newcondizioneHaving);
       }
       else if(newcondizioneHaving.getAggregFunc().size()==0){
           System.out.println("\n******  dopo la riscrittura "+
                                "\nNON CI SONO aggregazioni in HAVING E SI ELIMINA HAV e GBY "+
                                "\nnewcondizioneHaving = "+newcondizioneHaving);
           if(query.condition instanceof NullConst)
               newAndExp=newcondizioneHaving;
           else
               newAndExp=new AndExp(query.condition,newcondizioneHaving);
           query.withHaving=false;
           query.condHaving = new NullConst();
           isWithHaving=false;
           query.condition=newAndExp;
           selectConAggregationExp=ifselectConAggregationExp(select.prjAttrs);
           if(selectConAggregationExp) nuovoProjAttrs=rewriteSelectConAggregationExp(select.prjAttrs);
           query.attrGroup= new Vector(0,1);
           query.withGroupBy=false;
           query.prjAttrs=nuovoProjAttrs;
           query.aggregFun= new Vector(0,1);
           RelType tiporel = new RelType(nuovoProjAttrs,tipoattr);
           Main.TipoRisultato= new Vector<RelType>(0,1);
           Main.TipoRisultato.addElement(tiporel);
           System.out.println("\n************ GROUP translateToQuery DOPO rewriteHavingConAggregationExp  "+
                                "\nquery.toString() = \n"+query.toString()+
                                "\nselectConAggregationExp = "+selectConAggregationExp+
                                "\nMain.TipoRisultato = "+Main.TipoRisultato);
           return query;
       }
   }
             
   	// Without a HAVING a removable grouping is simply dropped: aggregates in the projection are
   	// replaced by their one-row values and the result type is rebuilt.
   	if(OptimizerOptions.QueryTransformation && !isWithHaving && groupByInutile){
   			System.out.println("\n************  GROUP translateToQuery  "+
   			"\nCASO !isWithHaving && groupByInutile \n"+
   			"\nquery.toString() = \n"+query.toString());   
			selectConAggregationExp=ifselectConAggregationExp(select.prjAttrs);//stabilisce se nella select c'e' un'espressione di aggregazione
			if(selectConAggregationExp) nuovoProjAttrs=rewriteSelectConAggregationExp(select.prjAttrs);
			query.withHaving=false;
			isWithHaving=false;
			query.attrGroup= new Vector(0,1);
			query.withGroupBy=false;
			query.prjAttrs=nuovoProjAttrs;
			query.aggregFun= new Vector(0,1);
			RelType tiporel = new RelType(nuovoProjAttrs,tipoattr);
			Main.TipoRisultato= new Vector<RelType>(0,1);
			Main.TipoRisultato.addElement(tiporel);
            System.out.println("\n************ FINE GROUP BY INUTILE SENZA HAVING NEW SELECT ************ "
            + 	"\nselectConAggregationExp = "+selectConAggregationExp
            + 	"\nnuovoProjAttrs = "+nuovoProjAttrs
            + 	"\nselect.prjAttrs = "+select.prjAttrs
            + 	"\nquery.toString() = \n"+query.toString()
            + 	"\nisWithHaving = "+isWithHaving
            + 	"\nquery.condHaving = "+query.condHaving
            + 	"\nMain.TipoRisultato = "+Main.TipoRisultato);
            return query;}        
        
if(OptimizerOptions.QueryTransformation && !groupByInutile){
    System.out.println("\n************  GROUP translateToQuery RISCRITTURA SELECT PERCHE? "+
        "\nCASO NOT groupByInutile "+groupByInutile+
        "\nquery.toString() = \n"+query.toString()+
        "\nisWithHaving = "+isWithHaving+
        "\nquery.condHaving = "+query.condHaving);    
    // selectConAggregationExp is computed for the grouped case; the grouping and HAVING stay as
    // they are.
    selectConAggregationExp=ifselectConAggregationExp(select.prjAttrs);//stabilisce se nella select c'e' un'espressione di aggregazione
    }

System.out.println("\n************ GROUP BY  SENZA HAVING SELECT DA RISCRIVERE? ************ "+ 
	"\nselectConAggregationExp = "+selectConAggregationExp+
	"\nisWithHaving = "+isWithHaving+
	"\nquery.condHaving = "+query.condHaving+
	"\ngroupByInutile = "+ groupByInutile);
// Builds a projection without grouping: MAX, MIN, SUM and SUM DISTINCT become their argument named
// by its text, counts become 1, aliased aggregates keep their alias, and plain IdeExp columns are
// copied.
if(OptimizerOptions.QueryTransformation && !isWithHaving && !selectConAggregationExp && groupByInutile){///Riscrivo la select sostituendo le funzioni di aggregazione
	System.out.println("\n************  Riscrittura SELECT CON GROUP BY INUTILE SERVE? ************ "+
		"\n A COSA SERVE QUESTO CASO? "+ 
		"\n senza Having = "+isWithHaving+
		"\nquery.condHaving = "+query.condHaving+
		"\n senza selectConAggregationExp = "+selectConAggregationExp +
		"\n select.prjAttrs = "+select.prjAttrs);		
    System.out.println("\n************ SELECT ATTR GROUP BY translateToQuery INUTILE ************ "+											
		"\n Main.TipoRisultato = "+Main.TipoRisultato+
		"\n Main.TipoRisultato size = "+Main.TipoRisultato.size()+
		"\n Main.TipoRisultato tipo ele = "+Main.TipoRisultato.elementAt(0).getClass().getName()+
		"\nRelType.attrRel = "+Main.TipoRisultato.elementAt(0).attrRel+
		"\nRelType.tipoattr = "+Main.TipoRisultato.elementAt(0).tipoattr);
    for (int i=0;i<select.prjAttrs.size();i++) {
        System.out.println("\n************ SELECT ATTR GROUP BY translateToQuery INUTILE ************ "+											
        "\n Attributo ="+select.prjAttrs.elementAt(i)+
	"\n tipo = "+select.prjAttrs.elementAt(i).getClass().getName()+
	"\n instance of AggregFunction = "+(select.prjAttrs.elementAt(i) instanceof AggregFunction));
    	 if (select.prjAttrs.elementAt(i) instanceof MaxFunction){
    		 	    Expression elementExp = ((AggregFunction)(select.prjAttrs.elementAt(i))).getExpression();
		    String element = ((AggregFunction)(select.prjAttrs.elementAt(i))).getExpression().toString();
		    System.out.println("\n************  GROUP BY INUTILE MIN, MAX SUM ************ "+   
		                        "\n casoAggregazione vale 1 = "+elementExp);
		    // newProjAttrs holds the text of each column added, so a second aggregate over the
		    // same argument text is not added again.
		    if(!Misc.contains(newProjAttrs,element)){	// Costruire vettore newProjAttrs
                    newProjAttrs.addElement(element);
                    newprjAttrs.addElement(new AsIdeExp(element,elementExp));
            }
         }
    	else if (select.prjAttrs.elementAt(i) instanceof MinFunction){
    	    Expression elementExp = ((AggregFunction)(select.prjAttrs.elementAt(i))).getExpression();
    	    String element = ((AggregFunction)(select.prjAttrs.elementAt(i))).getExpression().toString();
    	    System.out.println("\n************  GROUP BY INUTILE MIN, MAX SUM ************ "+
    	                        "\n casoAggregazione vale 1 = "+elementExp);
    	    if(!Misc.contains(newProjAttrs,element)){	// Costruire vettore newProjAttrs
                newProjAttrs.addElement(element);
                newprjAttrs.addElement(new AsIdeExp(element,elementExp));
            }    
        }
    	else if (select.prjAttrs.elementAt(i) instanceof SumFunction){
    	    Expression elementExp = ((AggregFunction)(select.prjAttrs.elementAt(i))).getExpression();
    	    String element = ((AggregFunction)(select.prjAttrs.elementAt(i))).getExpression().toString();
    	    System.out.println("\n************  GROUP BY INUTILE MIN, MAX SUM ************ "+
    	                        "\n casoAggregazione vale 1 = "+elementExp);
                if(!Misc.contains(newProjAttrs,element)){	// Costruire vettore newProjAttrs
                    newProjAttrs.addElement(element);
                    newprjAttrs.addElement(new AsIdeExp(element,elementExp));
		}                                   
        }
    	else if (select.prjAttrs.elementAt(i) instanceof SumDistinctFunction){
    	    Expression elementExp = ((AggregFunction)(select.prjAttrs.elementAt(i))).getExpression();
    	    String element = ((AggregFunction)(select.prjAttrs.elementAt(i))).getExpression().toString();
    	    System.out.println("\n************  GROUP BY INUTILE MIN, MAX SUM ************ "+
    	                        "\n casoAggregazione vale 1 = "+elementExp);
                if(!Misc.contains(newProjAttrs,element)){	// Costruire vettore newProjAttrs
                    newProjAttrs.addElement(element);
                    newprjAttrs.addElement(new AsIdeExp(element,elementExp));
		}                                   
        }
    	else if ((select.prjAttrs.elementAt(i) instanceof CountFunction) || 
    			 (select.prjAttrs.elementAt(i) instanceof CountStarFunction) ||
    			 (select.prjAttrs.elementAt(i) instanceof CountDistinctFunction)){// in un gruppo singolo il conteggio vale 1
    	Expression elementExp = ((AggregFunction)(select.prjAttrs.elementAt(i))).getExpression();
    	String element1 = ((AggregFunction)(select.prjAttrs.elementAt(i))).getExpression().toString();
    	System.out.println("\n************  GROUP BY INUTILE COUNT  ************ "+   
                            "\n casoAggregazione vale 1 = "+elementExp);
                if(!Misc.contains(newProjAttrs,element1)){	// Costruire vettore newProjAttrs
                    String elemento1AS1 = new AsIdeExp(element1,new IntConst(1)).toString();
                    newProjAttrs.addElement(elemento1AS1);
                    newprjAttrs.addElement(new AsIdeExp(element1,new IntConst(1)));                       
                }
		}
		else if ((select.prjAttrs.elementAt(i) instanceof AsIdeExp) &&
			((AsIdeExp)select.prjAttrs.elementAt(i)).corpo instanceof AggregFunction){
			String name = ((AsIdeExp)select.prjAttrs.elementAt(i)).getIdeAS();
    			AggregFunction corpo = (AggregFunction)((AsIdeExp)select.prjAttrs.elementAt(i)).corpo;
            		System.out.println("\n************  GROUP BY INUTILE AsIdeExp ************ "
            		+	"\n corpo = "+corpo
              		+	"\n corpo class = "+corpo.getClass().getName());   
    			Expression corpoExp = corpo.getExpression();
            		System.out.println("\n************  GROUP BY INUTILE AsIdeExp ************ "
            		+	"\n corpoExp = "+corpoExp
              		+	"\n corpoExp class = "+corpoExp.getClass().getName()); 
    			String elemento = new AsIdeExp(name,corpoExp).toString();
    			newProjAttrs.addElement(elemento);
    			newprjAttrs.addElement(new AsIdeExp(name,corpoExp));
			}
    	else if (select.prjAttrs.elementAt(i) instanceof IdeExp){
    		String element0 = ((IdeExp)select.prjAttrs.elementAt(i)).toString();
                newProjAttrs.addElement(element0);    
                newprjAttrs.addElement((IdeExp)select.prjAttrs.elementAt(i));
        } 
   }
   // As in the other removals, grouping and aggregates are cleared and the result type is rebuilt
   // from the new projection text and tipoattr.
   query.attrGroup= new Vector(0,1);
   query.withGroupBy=false;
   query.prjAttrs=newprjAttrs;
   query.aggregFun= new Vector(0,1);
   RelType tiporel = new RelType(newProjAttrs,tipoattr);
   Main.TipoRisultato= new Vector<RelType>(0,1);
   Main.TipoRisultato.addElement(tiporel);
   System.out.println("\n************ FINE GROUP BY translateToQuery GROUP BY INUTILE ************ "+ 
            		"\nquery.toString() = \n"+query.toString()
            		+ 	"\ngroupByInutile = "+ groupByInutile
            		+ 	"\nMain.TipoRisultato = "+Main.TipoRisultato);  
   return query;
   }
   System.out.println("\n************ FINALE  GROUP BY translateToQuery CON GBY E HAVING  ************ "+ 
                        "\nquery.toString() = \n"+query.toString()
   			+ 	"\ngroupByInutile = "+ groupByInutile
   			+       "\n  attrGroup  = "+attrGroup
   			+       "\n isWithHaving   = "+isWithHaving
   			+       "\nquery.condHaving = "+ query.condHaving
   			+ 	"\n elementoTipoQuery   = "+ elementoTipoQuery
   			+ 	"\nMain.TipoRisultato = "+Main.TipoRisultato+
   			"\nMain.TipoRisultato-(elementoTipoQuery)  = "+Main.TipoRisultato.elementAt(elementoTipoQuery)); 
   // The grouping is kept; Main.TipoRisultato is left as it was, unless an earlier step here
   // rebuilt it.
   return query;
   }
   

   /**
   * produce una stringa ben formattata
   **/
   public String toWindow(int dist){
   // Same layout as toPrint, but returned as a string: the inner select at dist spaces of
   // indentation, then the GROUP BY list joined by commas; it needs at least one grouping
   // attribute.
   String output = "";
   StringBuffer SB=new StringBuffer();

   for(int x=0;x<dist;x++)SB.append(" ");
   String spazi=SB.toString();	
   output=output+select.toWindow(dist);
   output=output+"\n";
   output=output+spazi+"GROUP BY ";
   String attrGroupNuovo=((attrGroup.elementAt(0)).toString());
   for(int x=1;x<attrGroup.size();x++){attrGroupNuovo+=("," +(attrGroup.elementAt(x)));}
   output=output+attrGroupNuovo;
   return output;
   }
   
    /**
   * produce una stringa ben formattata
   **/
   public String toWindowWithoutSelect(int dist){
   // As toWindow, but starting from the inner select's text without its SELECT part.
   String output = "";
   StringBuffer SB=new StringBuffer();

   for(int x=0;x<dist;x++)SB.append(" ");
   String spazi=SB.toString();	
   output=output+select.toWindowWithoutSelect(dist);
   output=output+"\n";
   output=output+spazi+"GROUP BY ";
   String attrGroupNuovo=((attrGroup.elementAt(0)).toString());
   for(int x=1;x<attrGroup.size();x++){attrGroupNuovo+=("," +(attrGroup.elementAt(x)));}
   output=output+attrGroupNuovo;
   return output;
   }
   
   
  }
