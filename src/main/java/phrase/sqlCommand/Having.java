package phrase.sqlCommand;

import GestConc.DeadlockException;

import environment.TyEnvType;

import java.util.Hashtable;
import java.util.Vector;

import opt.OptimizerOptions;
import opt.QueryInfo;

import phrase.AndExp;
import phrase.BinOpExp;
import phrase.EqExp;
import phrase.Expression;
import phrase.NullConst;

import sqlUtility.Errors;
import sqlUtility.Misc;

import type.BoolType;
import type.NullType;
import type.Type;

import windows.MyPrintWriter;

/**
 * Having e' una classe che specifica il comando HAVING del comando SELECT.
 * Questa classe e' una specializzazione della classe Select.
 */
public class Having extends Select {


    //********************* ATTRIBUTES **********************//


    GroupBy group = null;
    Select select = null;

    /**
     * Ambiente di tipi.
     */
    TyEnvType newEnv = new TyEnvType();


    //********************* METHODS **********************//


    /**
     * Costruttore della classe Having.
     * Eredita dal group by gli attributi proiettati, la tabella e gli attributi di raggruppamento.
     *
     * @param  group  insieme di tuple ottenute dal comando group by.
     * @param  cond   condizione e insieme di predicati del comando having.
     * @param  output MyPrintWriter su cui verra' stampato il risultato.
     */
    public Having(GroupBy group, Expression cond, MyPrintWriter output) throws Exception {
        // The group-by branch of translateToQuery never sets query.condHaving itself, so this call
        // is the only way the HAVING condition reaches that query.
        this.group = group;
        havingCond = cond;
        this.output = output;
        prjAttrs = group.prjAttrs;
        table = group.table;
        attrGroup = group.attrGroup;
        this.group.changeHavingCond(this.havingCond);
        isWithHaving = true;

        System.out.println("\n************COSTRUTTORE HAVING \nhavingCond = " + this.havingCond + "\nisWithHaving  = " + this.isWithHaving);

    }


    /**
     * Costruttore della classe Having senza group by.
     * Eredita dalla select gli attributi proiettati e la tabella; gli attributi di raggruppamento sono vuoti.
     *
     * @param  select       insieme di tuple ottenute dal comando select.
     * @param  soloHaving   non utilizzato.
     * @param  cond         condizione e insieme di predicati del comando having.
     * @param  output       MyPrintWriter su cui verra' stampato il risultato.
     */
    public Having(Select select,boolean soloHaving, Expression cond, MyPrintWriter output) throws Exception {
        System.out.println("\n************COSTRUTTORE HAVING SENZA GBY");
        this.select = select;
        havingCond = cond;
        this.output = output;
        this.prjAttrs = select.prjAttrs;
        this.table = select.table;
        // With no grouping attributes, check rejects every attribute in a HAVING predicate that is
        // not inside an aggregate function.
        this.attrGroup = new Vector();

        System.out.println("\n************COSTRUTTORE HAVING SENZA GBY");

    }

    /**
     * Ritorna la concatenazione in un'unica stringa della Select, del GroupBy e della condizione espressa nel comando Having.
     */
    public String toString() {
        StringBuffer SB = new StringBuffer();
        // Exactly one of group and select is set, depending on the constructor used; the other
        // stays null.
        if (group != null) {
            SB.append(group.toString());
        } else {
            SB.append(select.toString());
        }
        SB.append(" HAVING ");
        SB.append(havingCond.toString());
        return SB.toString();
    }

    public String toStringWithoutSelect() {
        StringBuffer SB = new StringBuffer();
        if (group != null) {
            SB.append(group.toStringWithoutSelect());
        } else {
            SB.append(select.toStringWithoutSelect());
        }
        SB.append(" HAVING ");
        SB.append(havingCond.toString());
        return SB.toString();
    }


    /**
     * Procedura che specifica come le informazioni del comando Having vanno tradotte per poter essere stampate.
     *
     * @param  dist spazio della stampa a partire da 0.
     * @param  output MyPrintWriter su cui verra' stampato il risultato
     */
    public void toPrint(int dist, MyPrintWriter output) {
        // Builds dist spaces of indentation for the HAVING line, e.g. dist 3 puts three spaces
        // before HAVING.
        StringBuffer SB = new StringBuffer();
        for (int x = 0; x < dist; x++) {
            SB.append(" ");
        }
        String spazi = SB.toString();
        if (group != null) {
            group.toPrint(dist, output);
        } else {
            select.toPrint(dist, output);
        }
        output.append("\n");
        output.append(spazi+"HAVING   ");
        havingCond.toPrint(dist, output);
    }

    /**
     * Same layout as toPrint, but the underlying command is printed without its SELECT part.
     */
    public void toPrintWithoutSelect(int dist, MyPrintWriter output) {
        StringBuffer SB = new StringBuffer();
        for (int x = 0; x < dist; x++) {
            SB.append(" ");
        }
        String spazi = SB.toString();

        if (group != null) {
            group.toPrintWithoutSelect(dist, output);
        } else {
            select.toPrintWithoutSelect(dist, output);
        }

        output.append("\n");
        output.append(spazi+"HAVING   ");
        havingCond.toPrint(dist, output);
    }

    /**
     * Only the HAVING condition is consulted; the WHERE condition of the underlying command is
     * not.
     */
    public Vector conditionTable(java.util.Hashtable table) {
        return havingCond.conditionTable(table);
    }


    public Type check(TyEnvType tenv) throws Exception {

        Type tiporel = null;
        if (group != null) {
            tiporel = group.check(tenv);
        } else {
            tiporel = select.check(tenv);
        }

        // The returned type is the underlying relation type, not the condition type; the condition
        // only has to be boolean.
        Type tipoCA = havingCond.check(tenv);
        if (!(tipoCA instanceof BoolType)) {
            // A NullType condition is accepted like a boolean one, with no error.
            if (tipoCA instanceof NullType) {
            } else {
                Errors.typeError(havingCond.toString(), "boolean", tipoCA.toString());
            }
        }
        //Controllo che ogni attributo specificato nella condizione di having sia un attributo dell'operatore group by
        //oppure che appartenga a una aggregfunc.
        if (havingCond instanceof BinOpExp || havingCond instanceof EqExp || havingCond instanceof AndExp) {
            // Only BinOpExp, EqExp and AndExp conditions get the grouping check; any other
            // condition form passes without it.
            Vector condHavPredicates = new Vector(0,1);
            condHavPredicates = havingCond.getConditionVector();

            //per ogni predicato della condizione having controllo che gli attributi specificati siano o attributi
            // della group by o siano attributi aggregatfunc
            for (int i = 0; i < condHavPredicates.size(); i++) {
                //singolo predicato
                Expression onePredicate= (Expression)condHavPredicates.elementAt(i);

                //Prendo tutti gli attributi di ogni predicato
                Vector allAttrsInonePredicate = onePredicate.getAttribute();
                // An aggregate predicate lets all its attributes through; otherwise each must be a
                // grouping attribute, e.g. with GROUP BY a the predicate b > 3 fails.
                for(int j =0; j<allAttrsInonePredicate.size(); j++){
                    String theAttribute = (String)allAttrsInonePredicate.elementAt(j);

                    //se il predicato in considerazione non e' un attributo aggregfunc e se l'attributo non e' un attributo della clausola group by
                    //errore
                    if(!onePredicate.isAggregFunction() && !attrGroup.contains(theAttribute)){
                        Errors.semanticError("the attribute "+ theAttribute + " isn't a group by attribute");
                    }
                }
            }

        }

        return tiporel;

    }


    public void setAttrOrderBy(Vector attrCriterio) {
        attrOrderBy = attrCriterio;
        if (group != null) {
            group.setAttrOrderBy(attrCriterio);
        }
    }


    public Expression selectConditionIndex(Vector tab, String indice, Vector attributi, Hashtable Tabella)throws DeadlockException {
        return (sqlUtility.Misc.selectConditionIndex(tab, havingCond, indice, Tabella));
    }


    /**
     * Ritorna la condizione di selezione del comando sottostante (group by o select).
     *
     * @return condizione relativa al comando.
     */
    public Expression giveConditionSelect() {
        // This is the WHERE condition of the underlying command; the HAVING condition comes from
        // giveConditionHaving.
        if (group != null) {
            return group.giveConditionSelect();
        } else {
            return select.giveConditionSelect();
        }
    }


    public Expression giveConditionHaving() {
        return havingCond;
    }


    /**
     * Only the underlying condition is normalized; the HAVING condition is left as it is.
     */
    public void normalizeCondition()throws Exception {
        if (group != null) {
            group.normalizeCondition();
        } else {
            select.normalizeCondition();
        }
    }


    public Vector tablesInFrom() {
        if (group != null) {
            return group.tablesInFrom();
        } else {
            return select.tablesInFrom();
        }
    }


    /**
     * Procedura che si occupa di gestire algoritmicamente operazione necessaria per ottenere il
     * corretto output da stampare.
     */
    public QueryInfo translateToQuery() {

        isWithHaving=true;

        System.out.println("\n************* INIZIO HAVING translateToQuery prima di  \ngroup.translateToQuery()" +
                "\nhavingCond = "+havingCond+
                "\ngroup = "+group);

        // The select branch has to set condHaving and withHaving itself, because the HAVING
        // condition was never handed to the select.
        QueryInfo query =null;
        if (group != null) {
            System.out.println("\n*************  HAVING translateToQuery prima di group.translateToQuery() ");
            query = group.translateToQuery();
        } else {
            query = select.translateToQuery();
            query.condHaving=havingCond;
            query.withHaving=true;
        }


        System.out.println("\n*********  HAVING dopo translateToQuery \nisWithHaving =  "+isWithHaving + "\nquery.condHaving =  "+query.condHaving);


        // Without query transformation, aggregate functions used only in the HAVING condition are
        // appended to the projected ones so their values get computed.
        if(!(opt.OptimizerOptions.QueryTransformation)){
            query.withHaving=true;
            System.out.println("\n*************  HAVING translateToQuery SENZA QueryTransformation  \ngroup.translateToQuery() " +
                    "\nisWithHaving = "+isWithHaving +
                    "\nquery.condHaving = "+query.condHaving+
                    "\nhavingCond = "+havingCond+
                    "\nquery.aggregFun = "+query.aggregFun +
                    "\nquery.condHaving.getAggregFunc() = "+query.condHaving.getAggregFunc());



            //Aggiungo le aggregfunc della condizione having non gia' presenti nella projection
            Vector aggregFunc = havingCond.getAggregFunc();
            Vector aggregFuncToAdd = new Vector(0,1);
            for(int i = 0; i<aggregFunc.size();i++){
                // Duplicates are detected by string form, e.g. with SUM(x) projected and HAVING
                // SUM(x) > 5 AND COUNT(y) > 1, only COUNT(y) is added; an empty projection list
                // takes all of them.
                if(query.aggregFun.size() !=0){
                    boolean toAdd = true;
                    for(int j = 0; j < query.aggregFun.size();j++){
                        if(query.aggregFun.elementAt(j).toString().equals(aggregFunc.elementAt(i).toString())){
                            toAdd = false;
                            break;
                        }
                    }
                    if(toAdd){
                        aggregFuncToAdd.addElement(aggregFunc.elementAt(i));
                    }

                }else{
                    aggregFuncToAdd.addElement(aggregFunc.elementAt(i));
                }
            }
            query.aggregFun = Misc.vectorUnion(query.aggregFun,aggregFuncToAdd);

            // withGroupBy turns on whenever any aggregate function is present, even when there is
            // no GROUP BY clause.
            if(query.aggregFun.size() > 0)query.withGroupBy = true;
            isWithHaving=false;
        }else{


            System.out.println("\n*******  HAVING translateToQuery condhaving dopo di\ngroup.translateToQuery()" +
                    "\nhavingCond = "+havingCond+
                    "\nquery.condHaving = "+query.condHaving);



                // A NullConst HAVING condition on the query counts as no HAVING, and the branch
                // below then only logs.
                if(query.condHaving instanceof NullConst){
                    isWithHaving=false;
                }else{
                    isWithHaving=true;
                }




            if(opt.OptimizerOptions.QueryTransformation){


                if(isWithHaving){

                    System.out.println("\n*******  HAVING translateToQuery CON having  dopo di \ngroup.translateToQuery()" +
                            "\nopt.OptimizerOptions.QueryTransformation = "+opt.OptimizerOptions.QueryTransformation +
                            "\nCASO isWithHaving = "+isWithHaving +
                            "\nquery.condHaving = "+query.condHaving+
                            "\nhavingCond = "+havingCond);

                    //Mi aggiungo la funzione nel caso la funzione aggregfunc (count/avg...) sia specificata nel predicato condhaving
                    //e non nella projection
                    Vector aggregFunc = query.condHaving.getAggregFunc();
                    Vector aggregFuncToAdd = new Vector(0,1);
                    for(int i = 0; i<aggregFunc.size();i++){
                        if(query.aggregFun.size() !=0){
                            boolean toAdd = true;
                            for(int j = 0; j < query.aggregFun.size();j++){
                                if(query.aggregFun.elementAt(j).toString().equals(aggregFunc.elementAt(i).toString())){
                                    toAdd = false;
                                    break;
                                }
                            }
                            if(toAdd){
                                aggregFuncToAdd.addElement(aggregFunc.elementAt(i));
                            }

                        }else{
                            aggregFuncToAdd.addElement(aggregFunc.elementAt(i));
                        }
                    }
                    query.aggregFun = Misc.vectorUnion(query.aggregFun,aggregFuncToAdd);

                    // withHaving is set in this branch only when at least one aggregate function
                    // exists.
                    if(query.aggregFun.size() > 0){
                        query.withGroupBy = true;
                        isWithHaving=true;
                        query.withHaving=true;
                    }


                }else{

                    System.out.println("\n*******  HAVING translateToQuery SENZA having non fa altro dopo di\ngroup.translateToQuery()" +
                            "\nopt.OptimizerOptions.QueryTransformation " +
                            "\ncaso NOT isWithHaving = "+isWithHaving+
                            "\nquery.condHaving = "+query.condHaving+
                            "\nhavingCond = "+havingCond
                    );

                }

            }

        }


        // Every branch ends with the flag reset, so it is never left true after a translation.
        isWithHaving=false;
        return query;

    }


    /**
     * Same layout as toPrint, returned as a string instead of being written to a MyPrintWriter.
     */
    public String toWindow(int dist) {

        String output ="";

        StringBuffer SB = new StringBuffer();
        for (int x = 0; x < dist; x++) {
            SB.append(" ");
        }
        String spazi = SB.toString();
        if (group != null) {
            output += group.toWindow(dist);
        } else {
            output += select.toWindow(dist);
        }
        output += "\n";
        output += spazi+"HAVING   ";

        output += havingCond.toWindow(dist);

        return output;
    }
    public String toWindowWithoutSelect(int dist) {

        String output = "";

        StringBuffer SB = new StringBuffer();
        for (int x = 0; x < dist; x++) {
            SB.append(" ");
        }
        String spazi = SB.toString();
        if (group != null) {
            output += group.toWindowWithoutSelect(dist);
        } else {
            output += select.toWindowWithoutSelect(dist);
        }
        output += "\n";
        output += spazi+"HAVING   ";

        output += havingCond.toWindow(dist);

        return output;
    }



}
