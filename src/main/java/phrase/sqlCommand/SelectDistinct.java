package phrase.sqlCommand;

import GestoreOrdinamento.ProprietaAttributo;

import environment.TyEnvType;

import java.util.Hashtable;
import java.util.Vector;

import opt.OptimizerOptions;
import opt.QueryInfo;

import phrase.AsIdeExp;
import phrase.Expression;
import phrase.IdeExp;
import phrase.IntConst;
import phrase.NullConst;

import sqlUtility.Misc;
import sqlUtility.StringPair;

import type.IntType;
import type.RelType;
import type.Type;

import windows.MyPrintWriter;

/**
 * DISTINCT wrapper around a Select. FROM, WHERE, GROUP BY and ORDER BY all come from selectFrom,
 * which shares its projection and grouping vectors with this object.
 */
public class SelectDistinct extends Select {

    Select selectFrom;
    boolean star = false;
    boolean containsAKey = false;
    boolean withSetOperators = false;
    public Vector StrutturaChiave = new Vector(0,1); // Vector di ProprietaAttributo
	public QueryInfo query=null;

    public SelectDistinct(Select s, boolean value, MyPrintWriter o) throws Exception {
        withSetOperators = value;
        output = o;
        selectFrom = s;
        table = selectFrom.table;
        prjAttrs = selectFrom.prjAttrs;
        attrGroup = selectFrom.attrGroup;
        havingCond = selectFrom.havingCond;
        // A NullConst having condition means there is no HAVING.
        if (havingCond instanceof NullConst)
            isWithHaving = false; // registra che non c'e' having nel distinct
        // An empty projection is recorded as SELECT *.
        if (prjAttrs.size() == 0)
            star = true;
    }

    public void setAttrOrderBy(Vector attrC) {
		attrOrderBy = attrC;
		// Forwarded so that the wrapped select prints and translates the same ordering.
		selectFrom.setAttrOrderBy(attrC);
        }

    public String toString() {
        StringBuffer SB = new StringBuffer();
        SB.append("SELECT DISTINCT ");
        SB.append(" " + selectFrom.toStringWithoutSelect());
        return SB.toString();
    }

    public void toPrint(int dist, MyPrintWriter output) {
        StringBuffer SB = new StringBuffer();
        for (int x = 0; x < dist; x++) {
            SB.append(" ");
        }
        String spazi = SB.toString();
        output.append(spazi + "SELECT   DISTINCT ");
        selectFrom.toPrintWithoutSelect(dist, output);
    }

    public boolean controllaKeyInProiezione(Vector<String> Key) throws Exception {
        // ricevo gli attributi chiave da controllare relativi alla table
				
		// controllo se c'e' sicuramente la chiave in proiezione 
        //          controllare se DISTINCT superfluo
        
       	boolean esiste = true;
        Vector<String> attrPro = new Vector(0,1);
		for ( int i=0;i<prjAttrs.size(); i++){
       		
			// Aliased columns are compared by their body, not their alias, and every name is
			// quoted the same way as the key names.
			if(prjAttrs.elementAt(i) instanceof AsIdeExp)
				attrPro.addElement(Misc.quotedString((((AsIdeExp)prjAttrs.elementAt(i)).corpo.toString())));
			else
				attrPro.addElement(Misc.quotedString(prjAttrs.elementAt(i).toString()));

		}
		
        //per controllare  chiave in proiezione
        System.out.println("\n************SELECT-DISTINCT test se DISTINCT superfluo caso 1 "+
            "  \n attrPro "+attrPro+
			"\n attributiChiave "+Key);

        // True only if every key attribute is projected; an empty key returns true.
        for (int i = 0; i < Key.size(); i++) {
            if (!Misc.contains(attrPro, Key.elementAt(i)) ) { 
				esiste = false;
				System.out.println("\n************SELECT-DISTINCT test se DISTINCT superfluo\n"+
    						"Attributi Project non contengono la chiave attr = "+Key.elementAt(i) );
                 break;
            }
        }
		return esiste;
    }

	// controllo dei tipi
    public Type check(TyEnvType tenv) throws Exception {
        // The wrapped select must be checked first, because a GROUP BY can rewrite its projection,
        // which is copied again afterwards.
        Type tiporel = selectFrom.check(tenv);
	// trasferisco attributi di proiezione da from a qui
        // perche' potrebbero aver subito una modifica se c'era group by
        prjAttrs = selectFrom.prjAttrs;

        Vector attrOrdOnly = new Vector(0, 1);
        String attributo;
        
        // dalla proiezione ottengo tutti gli attributi
        for (int i = 0; i < prjAttrs.size(); i++) {
			// Projection elements must be AsIdeExp or IdeExp; anything else fails on the cast.
			if(prjAttrs.elementAt(i) instanceof AsIdeExp )
                        attributo =((AsIdeExp)prjAttrs.elementAt(i)).name;
		    else
                         attributo =((IdeExp)prjAttrs.elementAt(i)).toString();
			
			attrOrdOnly.addElement(attributo); 
        }

	// variabili per poter fare il test sotto
        Vector attributiTipoRel = ((RelType) tiporel).attrRel;
        Vector tipiAttributiTipoRel = ((RelType) tiporel).tipoattr;


        // controllo che l'attributo esiste all'interno della tabella
        // il secondo for per vedere la posizione dell'attributo nella relazione
        for (int i = 0; i < attrOrdOnly.size(); i++) {
            // Each projected name that matches a relation attribute adds one entry with a 1-based
            // position, e.g. b in (a, b) gives 2, and type 'i' for integers, otherwise 's'.
            // Entries are appended, so a second check adds them again.
            for (int j = 0; j < attributiTipoRel.size(); j++) {
                // controllo l'esistenza di attributo in attributiRel 
				// con attrOrdOnly prelevati dalla proiezione
                if (attrOrdOnly.elementAt(i).equals(attributiTipoRel.elementAt(j)))
                    // riempio la struttura dati in funzione del tipo di attributo
                    StrutturaChiave.addElement(new ProprietaAttributo(j + 1, (
						tipiAttributiTipoRel.elementAt(j) instanceof IntType ? 
							'i' : 's'), new Character('c')));
		}
	}
	// fine test esistenza attributo in table relazione

        return tiporel;
    }

    public Expression selectConditionIndex(Vector tab, String indice,
            Vector attributi,Hashtable table) {
        // Always NullConst, so DISTINCT never supplies an index condition.
        return new NullConst();
    }

    public Expression giveConditionSelect() {
        return selectFrom.giveConditionSelect();
    }

    public Expression giveConditionHaving() {
        // Returns the condition captured in the constructor, not the current one of selectFrom.
        return havingCond;
    }

	// VEDERE COSA FARE NEL CASO DI WHERE 1 =0
    public void normalizeCondition() throws Exception {
        selectFrom.normalizeCondition();
    }

    public Vector tablesInFrom() {
        return selectFrom.tablesInFrom();
    }

	// modificare la query di select facendo il test se la chiave c'e' oppure no
    public QueryInfo translateToQuery() {
		System.out.println("\n************ INIZIO SELECT_DISTINCT translateToQuery ");
        query = selectFrom.translateToQuery();
		// Reset before computeL so that the count compared with query.seqTab.size() below reflects
		// only this translation and not an earlier call.
		chiaveRelInL=0;
        String criterio;
		// Start from DISTINCT on; the branches below turn it off only when it is shown to be
		// redundant.
		query.distinct=true;

		// se non c'e' Query Transformation allora return
		if (!OptimizerOptions.QueryTransformation){
			criterio = "asc";
			Vector prjDaOrd = new Vector();
			// riempio l'ordinamento con i dati della query prjAttrs
			for(int k=0; k<query.prjAttrs.size();k++){
				String attributo;
				// An aliased column is sorted by its alias, the name the result relation knows it by.
				if ( query.prjAttrs.elementAt(k) instanceof AsIdeExp)
					attributo =( (AsIdeExp)query.prjAttrs.elementAt(k)).name;
				else
					attributo = ((IdeExp)query.prjAttrs.elementAt(k)).toString();
						
				 StringPair Coppia = new StringPair(attributo,criterio);
			     query.attrOrdDistinct.addElement(Coppia);
			     }

    	     // ******* PUO ESSERE CHE distinct INUTILE ???
			query.StrutturaChiaveDistinct=StrutturaChiave;
			System.out.println("\n************  FINE SELECT_DISTINCT translateToQuery noQTransform " + query.toString() +
	                           "\nquery.StrutturaChiaveDistinct = " + query.StrutturaChiaveDistinct +
	                           "\nquery.StrutturaChiaveOrd = " + query.StrutturaChiaveOrd);
	        return query;
		}

		// altrimenti possibile trasformare
		System.out.println("\n*********  DISTINCT da trasformare selectFrom.translateToQuery \n" +
					  "query.toString() = \n" + query.toString() +
					  "\nisWithHaving =  " + isWithHaving +
                      "\nselectFrom class =  " + selectFrom.getClass().getName() +
					  "\nquery.StrutturaChiaveDistinct = " + query.StrutturaChiaveDistinct +
	                  "\nquery.StrutturaChiaveOrd = " + query.StrutturaChiaveOrd);

		// Always true here, because the other case has already returned.
		if (OptimizerOptions.QueryTransformation) { 
			 // verifico se posso eliminare il distinct
			System.out.println("\n************  SELECT_DISTINCT translateToQuery chiama computeL ");
    		Vector<IdeExp> L = computeL(query,query.prjAttrs);
			System.out.println("\n************  SELECT_DISTINCT translateToQuery dopo computeL \n" +
						  "Attr di L = " + L +
						  "\nAttr groupby = " + query.attrGroup +
					 	  "\nchiaveRelInL = " + chiaveRelInL);
	
        	Vector<StringPair> attrGroupBy = query.attrGroup;

			boolean distinctInutile = false;
        // controllo se attributi su cui si fa raggruppamento 
        // sono contenuti in L 
			if (attrGroupBy.size() > 0 ){
				distinctInutile = true;

            for(int g=0; g<attrGroupBy.size();g++){
                String AttrGBY = attrGroupBy.elementAt(g).first();
				if (!Misc.Lcontains(L,AttrGBY)){
					
					System.out.println("\n*****Test se L contiene Attributo \n" +
                          		"attrGroupBy = " + AttrGBY +
                          		"\nattrGroupBy = " + AttrGBY.getClass().getName() );

                    distinctInutile= false;
                    break;
                }
            }
				System.out.println("\n*****Test se DISTINCT INUTILE CON GBY translateToQuery " +
                          		L + "\n distinctInutile = " + distinctInutile);
            if (distinctInutile){
                query.distinct = false;
                // This early return leaves attrOrdDistinct and StrutturaChiaveDistinct unset, so
                // nothing is sorted for the distinct.
                return query;
            }
			}
			else {
				// caso L contiene tutte le copie chiavi delle tabelle in fromClause
				if ( chiaveRelInL == query.seqTab.size() ) { 
				query.distinct = false;
				System.out.println("\n************ FINE SELECT_DISTINCT translateToQuery DISTINCT INUTILE " +
                				"\n \n query.distinct = " + query.distinct);
				return query;
				}
			}
		}
				
	// dopo tutto questo si DEVE per forza fare reale DISTINCT
		System.out.println("\n************  SELECT_DISTINCT FINALE translateToQuery con DISTINCT UTILE " +
				  "\n query.distinct = " + query.distinct );
	
		criterio = "asc";
		for(int k=0; k<query.prjAttrs.size();k++){
				System.out.println("\n************  SELECT_DISTINCT translateToQuery FINALE nel FOR \n" +
					   "query.prjAttrs class elementi = " + query.prjAttrs.elementAt(k).getClass().getName()  );
			
				String attributo;
				// Here too every aliased column is sorted by its alias. Each projected column gets
				// one ascending pair, in projection order.
				if ( query.prjAttrs.elementAt(k) instanceof AsIdeExp)
					attributo =( (AsIdeExp)query.prjAttrs.elementAt(k)).name;
				else if (query.prjAttrs.elementAt(k) instanceof IntConst)
						attributo =( (IntConst)query.prjAttrs.elementAt(k)).toString();
				else
						attributo = ((IdeExp)query.prjAttrs.elementAt(k)).toString();

				 
				 StringPair Coppia = new StringPair(attributo,criterio);
			     query.attrOrdDistinct.addElement(Coppia); 
		   }
		// ******* PUO ESSERE CHE distinct INUTILE ???
		query.StrutturaChiaveDistinct=StrutturaChiave;
		System.out.println("\n************  SELECT_DISTINCT translateToQuery FINALE  \n" +
					   "query.toString() = \n" + query.toString() +
                      "\nquery.attrOrdDistinct = " + query.attrOrdDistinct +
                      "\nquery.StrutturaChiaveDistinct = " + query.StrutturaChiaveDistinct );
        return query;
    }

    public String toWindow(int dist) {
        String output = "";
        StringBuffer SB = new StringBuffer();
        for (int x = 0; x < dist; x++) {
            SB.append(" ");
        }
        String spazi = SB.toString();
        output += spazi + "SELECT   DISTINCT ";
        output += selectFrom.toWindowWithoutSelect(dist);
        return output;
    }
}
