package phrase.sqlCommand;

import algoritmi.Algorithm;

import catalog.GC_SYSCOLS;
import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;

import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import opt.Greedy;
import opt.IDP;
import opt.OptimizerOptions;
import opt.QueryInfo;
import opt.SearchStrategy;
import opt.UniformCost;

import phrase.AggregFunction;
import phrase.AndExp;
import phrase.AsIdeExp;
import phrase.EqExp;
import phrase.Expression;
import phrase.IdeExp;
import phrase.NullConst;

import sqlUtility.Misc;
import sqlUtility.PrintUtility;
import sqlUtility.StringPair;

import value.Value;

import windows.MyPrintWriter;

/**
 * Classe astratta che rappresenta un istruzione SQL di SELECT.
 * @see SQLCommand.
 * @see SFWhere.
 * @see SFWhereGroup.
 * @see SFWhereGroupHaving.
 */
public abstract class Select extends SQLCommand {

	/** Tabella delle corrispondenze. */
    Hashtable table = new Hashtable();    

	/** Riferimento all'oggetto MyPrintWriter. */
	MyPrintWriter output;

	/** true se la clause WHere è false oppure si sa false per a normalizzazione. */
	public boolean whereFalse = false;

	/** Lista degli attributi da proiettare. */
	public Vector prjAttrs = new Vector();

	/** Lista degli attributi da utilizzare nei GroupBy . */
	public Vector attrGroup = new Vector();
	
        /** Lista degli attributi da utilizzare nei OrderBy. */
	public Vector attrOrderBy = new Vector();
	
	/** Condizione dell'eventuale clausola Having. */
	public Expression havingCond = new NullConst();

	/** true se la select è una subselect. */
	public boolean isSubSelect = false;

	/** true se la select ha la clausola Having. */
	public boolean isWithHaving = false;

	/**
	 * Metodo astratto che, a seconda della petizione, modifica e fornisce la
	 * condizione da utilizzare nel molde.
	 *
	 */
	public abstract Expression giveConditionSelect();

	/**
	 * Metodo astratto che fornisce la condizione da valutare nell'eventuale Having.
	 *
	 */
	public abstract Expression giveConditionHaving();

	/**
	 * Metodo astratto che, a seconda della petizione, modifica e normalizza la
	 * condizione in CNF.
	 *
	 */
	public abstract void normalizeCondition() throws Exception;
	
	
	/**
	 * This returns true only if every column of Key appears among L's names. An AS entry is
	 * matched by its body, not its alias. L's names are quoted with Misc.quotedString before
	 * matching. An empty Key gives true.
	 */
	public boolean controllaKeyInL(Vector<IdeExp> L,Vector<String>Key)throws Exception {
    boolean esiste = true;
	Vector<String> attrL = new Vector(0,1);
	
	int i;
        
        for (i=0; i<L.size(); i++){
			if (L.elementAt(i) instanceof AsIdeExp)
				attrL.addElement(Misc.quotedString(((AsIdeExp)L.elementAt(i)).corpo.toString()));
			else attrL.addElement(Misc.quotedString(L.elementAt(i).toString()));
		}
		for (i=0; i<Key.size(); i++){
			if (!(Misc.contains(attrL, Key.elementAt(i)))) {
				esiste = false;
				break;
				}
		}
		return esiste;
	}

	/**
	 * This counts the FROM tables whose unique key was found wholly in L. It is reset at the start
	 * of each computeL call.
	 */
	public int chiaveRelInL = 0;
	
	/**
	 * This builds L, the set of attributes fixed by the projection. It adds attributes linked to L
	 * through the condition, and all columns of any FROM table that has a unique key wholly in L.
	 * The result and chiaveRelInL depend on the catalog.
	 */
	public Vector<IdeExp> computeL(QueryInfo query,Vector prjAttrs) {
		/*
		 * ALGORITMO:
		 * ==========
		 * L vuoto
		 * per ogni attributo, aggiungi a L (prjAttrs)
		 * condition è normalizzata in CNF
		 * A= lista delle copppie di attributi che hanno un legame (dentro query.condition)
		 * Fare un ciclo che si ripete finchè L cambia:
		 *   per ogni coppia di attributi  (attr1, attr2) di A
		 *             se uno dei due è dentro L, aggiungi l'altro
		 *   
		 *   
		 *    per ogni Relazione con chiave primaria sopra L, 
		 *         aggiungi gli arrtibuti della relazione su L
		 */
		boolean distinctInutile = false;
		boolean LIsChanged = true;
		Vector<IdeExp> L = new Vector(0,1);
		Expression cond = query.condition;
		
		Vector<StringPair> seqTable = query.seqTab;
		Vector attributiChiavePkEUnique = new Vector(0,1);
		Vector<StringPair> tabellaLegami = new Vector(0,1);
		Vector<StringPair> tabellaLegamiNew = new Vector(0,1);
        Vector<StringPair> TogliereDaTabellaLegami = new Vector(0,1);
		Vector<String> attrRelazione = new Vector(0,1);
		Integer a,i,j,t;
		StringPair elemento = null;
		Vector<String> nomeTabelleConKeyInL = new Vector(0,1);
		Vector<StringPair> seqTableOld = new Vector(0,1);
        int numTabelleOld = seqTable.size();
		boolean controllataUnaChiaveRelazione = false;
		String nomeRelazioneControllata=null;
		// CHIAVE VALIDA SOLO IN UNO QUERY
		chiaveRelInL=0;
		
		System.out.println("\n**************ComputeL in SELECT INIZIO **************");
		// Aggregates are skipped. An AS entry contributes its body's text, not its alias.
		for(int k = 0;k<prjAttrs.size();k++){
		  if (prjAttrs.elementAt(k) instanceof AsIdeExp){
			Expression corpoAS = ((AsIdeExp)prjAttrs.elementAt(k)).corpo;
			if(!(corpoAS instanceof AggregFunction)) {
						IdeExp attributo = new IdeExp(corpoAS.toString());
						L.addElement(attributo);
			}
		  }
		  else{
		      if(!(prjAttrs.elementAt(k) instanceof AggregFunction)){
			 IdeExp attributo = (IdeExp)prjAttrs.elementAt(k);
			 L.addElement(attributo);
		      }
		  }        
		}	

		// Only an equality or an AND condition yields links. Otherwise tabellaLegami stays empty,
		// and only the key step can grow L.
		if(cond instanceof EqExp || cond instanceof AndExp) {
	  {
			tabellaLegami = cond.getTabellaLegami();

	  // With no link table, L holds only the projected attributes.
	  if (tabellaLegami == null) {return L;}
	  else{
			// Ora per ogni legame faccio controllare se ci sono
			// ATTRIBUTI, di una tabella della FROM, senza un legame con altri attributi
	  for(i = 0;i<tabellaLegami.size();i++){
							elemento = tabellaLegami.elementAt(i);
							if (elemento.second() == "") {
								L.addElement(new IdeExp(elemento.first()));
							
							}
					}
		}
	}
		}

		// Passes repeat until one adds nothing to L. Each link used in a pass is removed at its
		// end, and each table whose key was found is dropped from seqTable on the next pass, so
		// the loop ends.
		do{
					LIsChanged = false;
					IdeExp newElementsForL = null;
					// For each link, if several L entries match, the last match decides which end
					// is added. At most one attribute is added per link per pass.
					for( i = 0;i<tabellaLegami.size();i++){
							elemento = tabellaLegami.elementAt(i);
							for ( j=0; j< L.size(); j++){
									if (L.elementAt(j).toString().equals(elemento.first()))
									{ 
										newElementsForL = new IdeExp(elemento.second());
									}
									else if (L.elementAt( j).toString().equals(elemento.second()))
									{
											newElementsForL = new IdeExp(elemento.first());
										}
							}
							if (newElementsForL != null) {
								L.addElement(newElementsForL);
								TogliereDaTabellaLegami.addElement(elemento);
								LIsChanged = true;
								newElementsForL = null;
					}
			
	  	}
		
					// gli errori nella lettura del catalogo vengono ignorati
					try {
		      // Controlliamo che l'indice esiste solo per i campi unique
		      // seqTable viene ricostruita escludendo le tabelle che hanno gia' una chiave in L
		      seqTableOld = (Vector)seqTable.clone();
		      // Tables whose key was found in an earlier pass are left out, so each table adds to
		      // chiaveRelInL at most once.
		      if(nomeTabelleConKeyInL.size() >0) {
                         seqTable = new Vector<StringPair>(0,1);
			  for(int tt = 0;tt<seqTableOld.size();tt++) {
			    if(!(Misc.contains(nomeTabelleConKeyInL, seqTableOld.elementAt(tt).first())))
                                seqTable.addElement(seqTableOld.elementAt(tt));
			  }
		      }
	              seqTableOld = new Vector<StringPair>(0,1);
		      controllataUnaChiaveRelazione = false;
	              for(t = 0;t<seqTable.size();t++) {
			 String nomeTabella = seqTable.elementAt(t).first();
			 String nomeAliasTabella = seqTable.elementAt(t).second();
		         controllataUnaChiaveRelazione = false;
			 Vector<String> ukNames = GC_SYSINDEXS.getUniqueIndexs(nomeTabella);
			 if(ukNames.size() >0) {
			   // Per table, the scan stops at the first unique index whose columns are all in L.
			   for (int idx=0;(idx < ukNames.size() && !(controllataUnaChiaveRelazione));idx++) {
			     // attributiChiavePkEUnique contiene gli attributi della chiave unica
			     attributiChiavePkEUnique=GC_SYSKEYS.getColName(ukNames.elementAt(idx));
			     if (controllaKeyInL(L,attributiChiavePkEUnique)){
			       // add attributes to L
			       // ATTENZIONE: LA CHIAVE VA CERCATA SULLA TABELLA DICHIARATA NEL FROM 
			       // NON SULLA TABELLA DI PROVENIENZA
			       attrRelazione = GC_SYSCOLS.getAttrRel(nomeTabella);
			       chiaveRelInL ++;
			       controllataUnaChiaveRelazione = true;
			       // salvo quelle che hanno una chiave in L per poi ricostruire seqTable 
			       nomeTabelleConKeyInL.addElement(nomeTabella);
			       nomeRelazioneControllata=nomeTabella;
			       for(a = 0;a<attrRelazione.size();a++){
				 if (!Misc.Lcontains(L, attrRelazione.elementAt(a))) {
				   L.addElement(new IdeExp(attrRelazione.elementAt(a)));
				   LIsChanged = true;
			         }
			       }
			     }
			   }
		         }
	              }
		    }
		    catch(Exception e) {  }
		  tabellaLegamiNew = new Vector(0,1);
                  // Links consumed in this pass are dropped, so none is used twice.
                  for(i = 0;i<tabellaLegami.size();i++) { 
		   elemento = tabellaLegami.elementAt(i);
                   if(!(Misc.containsStringPair(TogliereDaTabellaLegami, elemento)))
                     tabellaLegamiNew.addElement(elemento);
	          }
		  tabellaLegami = (Vector<StringPair>)tabellaLegamiNew.clone();
		}while (LIsChanged );  
		System.out.println("\n*****computeL   FINE  \nL = "+L+"\nchiaveRelInL = "+chiaveRelInL);
		return L;
	}
		
	/**
	 * The steps run in this order: evaluate subselects in WHERE, normalize WHERE, evaluate
	 * subselects in HAVING, then translate, attach the reference table, init, optimize, show the
	 * plan and build the iterator tree.
	 */
	public Value eval(TyEnvVal venv) throws Exception {

		Expression cond = giveConditionSelect()  ;
		
		System.out.println("\nEEEEE Select eval INIZIO prima di eval cond.evalSottoselect \nQuery  = \n"+this+"\nConditionSelect in WHERE = \n"+cond.toString()+"\n");
		if (OptimizerOptions.DEBUG) System.out.println("\nDEBUG Select prima di eval cond.evalSottoselect \nConditionSelect = "+cond.toString()+"\n");
	
		
		cond.evalSottoselect(venv);

		normalizeCondition();
		
		Expression condH = giveConditionHaving()  ;
		System.out.println("\nEEEEE Select eval prima di eval cond in HAVING \nCondHaving  = "+condH.toString()+"\n");
		if (OptimizerOptions.DEBUG) System.out.println("\nDEBUG Select eval \nConditionHaving = "+condH.toString());
		condH.evalSottoselect(venv);
		
		System.out.println("\nEEEEE Select eval attiva optimizer e esegue optimizer.query=translateToQuery(); ");
		SearchStrategy optimizer = null;
		// UniformCost takes precedence over Greedy, and Greedy over IDP. One of the three flags
		// must be set, because optimizer is used right after.
		if(OptimizerOptions.UniformCostSearch) optimizer = new UniformCost("");
		else if(OptimizerOptions.GreedySearch) optimizer = new Greedy("");
		else if(OptimizerOptions.IDPSearch) optimizer = new IDP("");
		
		if (OptimizerOptions.DEBUG) System.out.println("\nDEBUG Select.java eval PRIMA  optimizer.query=translateToQuery() = "+optimizer.query);
		optimizer.query=this.translateToQuery();
		
		if (OptimizerOptions.DEBUG) System.out.println("\nDEBUG Select.java eval PRIMA optimizer.query.rifTable=table = \n"+table);
		// ADESSO ASSOCIO LA TABELLA DEI RIFREMIENTI
		optimizer.query.rifTable = table;
		System.out.println("\nEEEEE Select.java eval DOPO optimizer.query.rifTable=table Info \nprima di generatePhysicalOperatorTree \nQuery  = \n"+this+"\noptimizer.query = "+ optimizer.query);
		if (OptimizerOptions.DEBUG) System.out.println("\nDEBUG Select.java eval DOPO optimizer.query.rifTable=table Info "+ optimizer.query);
		
		optimizer.query.init();
		
	        Algorithm planeDescriptor = optimizer.optimize();
		
		
		// A subselect's plan is shown with the "Subselect" label.
		if (isSubSelect == false) PrintUtility.showPlan(optimizer, output,this.toWindow(0));
		else PrintUtility.showPlan(optimizer,output,this.toWindow(0),"Subselect");
		
		if (OptimizerOptions.DEBUG) {
			System.out.println("\nDEBUG Select.java eval piano "+planeDescriptor);
		}
		

		Vector param = new Vector(0, 1);
		param.addElement(output);
		
		if (OptimizerOptions.DEBUG) 
			System.out.println("\nDEBUG Select.java eval prima di planeDescriptor.generatePhysicalOperatorTree");	
		// The output writer is the only parameter handed to the physical operator tree.
		return planeDescriptor.generatePhysicalOperatorTree(param);
	}


	public void toPrint(int dist,MyPrintWriter output) {
	}

        public void toPrintWithoutSelect(int dist,MyPrintWriter output) {
	}

	public void changeAttrGroup(Vector attr) {
		attrGroup = attr;
	}

	public void changeHavingCond(Expression cond) {
		havingCond = cond;
	}

        public void setAttrOrderBy(Vector attrCriterio) {
          attrOrderBy = attrCriterio;
	}

	/**
	 * The base returns an empty list. A subclass with a FROM clause supplies the real tables.
	 */
	public Vector tablesInFrom() {
		return (new Vector());
    }

	/**
	 * The base gives an empty QueryInfo. Subclasses fill in tables and conditions.
	 */
	public QueryInfo translateToQuery() {
		QueryInfo query = new QueryInfo();
		System.out.println("\n************ SELECT translateToQuery Inizio-FINE \nhavingCond  = "+havingCond+"\nisWithHaving =  "+isWithHaving);

		return query;
	}

	/**
	 * This delegates, so it follows any subclass override of translateToQuery.
	 */
	public QueryInfo myTranslateToQuery() {
		return translateToQuery();
	}

	public String toWindowWithoutSelect(int dist)
	{
	return "";
	}
	
}
