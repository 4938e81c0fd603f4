/*
 * Implements the physical projection step of the query optimizer. applyAlg compares the query's
 * projected attributes with the attribute list of the input plan. It stores the verdict in
 * projectSuperfluo on a fresh clone. That flag then decides whether generatePhysicalOperatorTree
 * and toWindow emit a projection or just pass the input through. ResultType looks up the output
 * type in the global Main.TipoRisultato list, falling back to Main.tipoParseTree. toDisplay builds
 * an LTree node whose order line comes from the static attributiPhyPropsOrder, which applyAlg
 * resets and toDisplay rebuilds.
 */
package algoritmi;

import GestConc.DeadlockException;

import InterpreteSQL.Main;

import java.util.Vector;

import operatori.Operator;
import operatori.ProjectionOp;

import opt.SearchStrategy;

import phrase.AsIdeExp;
import phrase.Expression;
import phrase.IdeExp;

import sqlUtility.LTree;
import sqlUtility.Misc;
import sqlUtility.StringPair;
import sqlUtility.StringTris;

import type.RelType;
import type.Type;

import value.physicalOperators.PhyOp_Project;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class PrjAlgo extends UnaryAlgorithm {

	/**
	 * True when applyAlg found that the input already yields exactly the projected attributes in
	 * the same positions; the operator tree and the text output then skip the projection.
	 */
	public  boolean projectSuperfluo = false;
    /**
     * Static, so every instance shares it; toDisplay refills it with (name, criterion) pairs for
     * the input's order keys that survive the projection, using the AS alias when there is one.
     */
    public  static Vector <StringPair> attributiPhyPropsOrder=new Vector<>(0,1);

	public PrjAlgo(SearchStrategy opt) {
		optimizer = opt;
	}

	@Override
	public PhysicProp makePhysicProp() throws Exception {
		return new PhysicProp(this);
	}

	@Override
	public Vector applyAlg(Operator logic, Algorithm physic) throws Exception {
		
		System.out.println("\n++++++++++++++++++++INIZIO applyAlg PrjAlgo  >>>>>>>>>>>>>>>   ");

		Vector algos = new Vector(0,1);
		// The verdict is written on a clone, so this instance's flag is never changed by the
		// check.
		PrjAlgo newPrj = (PrjAlgo)this.clone();
		boolean inutile = true;

// Posizione degli attributi nei prjAttrs
		Vector  prjAttrs = optimizer.query.prjAttrs;
		attributiPhyPropsOrder=new Vector<>(0,1);

		// con un attributo AS la proiezione serve sempre
		for ( int i =0; i < prjAttrs.size(); i++) {
			if ( prjAttrs.elementAt(i) instanceof AsIdeExp )  {
				newPrj.projectSuperfluo = false;
				algos.addElement(newPrj);
				System.out.println("\n>>>>>>>>>>>>>>>FINE applyAlg PrjAlgo NEW Caso particolare con AS "+
					"\nopt.query.toString() = "+optimizer.query.toString());

				return algos;
			}
		}

		// Attributes are compared position by position, so a mere reordering keeps the projection:
		// projecting [a,b] over input [b,a] fails at index 0 and sets inutile to false.
		if ( prjAttrs.size() == physic.phyProps().attributi.size() ) {
			for ( int i =0; i < prjAttrs.size(); i++) {
				String attributo = "";
				String attrInput = "";
				// AS entries have already returned, so every remaining entry is handled as an
				// IdeExp.
				IdeExp attr = (IdeExp) prjAttrs.elementAt(i);

				// With GROUP BY the full text, qualifier included, must equal the first field of
				// the input's StringTris.
				if ( optimizer.query.attrGroup.size() > 0 ) {

					attributo= attr.toString();

					attrInput = ((StringTris)physic.phyProps().attributi.elementAt(i)).first() ;
					if ( !attributo.equals(attrInput) ) {
						inutile = false;
						break;
					}
				}
				else {
//	PerRidondanzaVar Controlliamo il nome degli attributi e delle variabili
					attributo= attr.toString();
					// Example: "R.a" gives theAttr "a" and varCorr "R"; for an unqualified "a",
					// indexOf returns -1, so substring(0) keeps "a" and varCorr stays null.
					String theAttr =  attributo.substring( attributo.indexOf(".")+1 , attributo.length() );

					String varCorr = null;
					if (attributo.indexOf(".") > 0) {
						varCorr = attributo.substring( 0 , attributo.indexOf(".") );
					}

					attrInput = ((StringTris)physic.phyProps().attributi.elementAt(i)).first() ;
					if ( !(theAttr.equals(attrInput) ) ) {
						inutile = false;
						break;
					}
					else { // attributi equali, ma variabili?
						// A qualifier must match the second or third field of the input triple;
						// unqualified names skip this check.
						if ( varCorr != null ) {
							if ( !( varCorr.equals(   ( (StringTris)physic.phyProps().attributi.elementAt(i)  ).second() ))
								 &&
									!( varCorr.equals(   ( (StringTris)physic.phyProps().attributi.elementAt(i)  ).third() ))
								)
							{

								System.out.println("\nPJPJPJPJPJ applyAlg project \nvarCorr "+varCorr+
									" != "+( (StringTris)physic.phyProps().attributi.elementAt(i)  ).second()+
									" "+ varCorr+
									" != "+( (StringTris)physic.phyProps().attributi.elementAt(i)  ).third()  );

								inutile = false;
								break;
							}
						}
					}

				}
			}
		}
		else
			inutile = false;

		// inutile stays true only if every position matched; an empty projection over an input
		// with no attributes counts as superfluous.
		newPrj.projectSuperfluo = inutile;

		algos.addElement(newPrj);

		System.out.println("\n>>>>>>>>>>>>>>>FINE applyAlg PrjAlgo   ");

		return algos;
	}

	@Override
	public Object clone() {
		PrjAlgo newPrj;
		// Only optimizer and the flag are copied into the new instance.
		newPrj = new PrjAlgo(this.optimizer);
		newPrj.projectSuperfluo = this.projectSuperfluo;
		return newPrj;
	}

	@Override
	public String toString() {
		return "PrjAlgo " + phyProps().costo + " {" + input() + "}";
	}

	@Override
	public PhysicalOperator generatePhysicalOperatorTree(Vector param)
			throws DeadlockException {


		// Element 0 of param must be a MyPrintWriter; the whole vector is passed on unchanged to
		// the input's own tree generation.
		MyPrintWriter output = (MyPrintWriter) param.elementAt(0);

		PhysicalOperator PhyOp;

		// When superfluous, the input's operator is returned directly and no project node is
		// added.
		if (projectSuperfluo)
			PhyOp = input().generatePhysicalOperatorTree( param );
		else
			PhyOp = new PhyOp_Project(input().generatePhysicalOperatorTree( param ),
						((ProjectionOp) logicNode()).prjAttrs, output);

		System.out.println("\nPJPJPJPJPJ PrjAlgo FINE generatePhysicalOperatorTree "+
			"\n"+((ProjectionOp) logicNode()).prjAttrs);
		  return PhyOp;
	}

	@Override
	public String toWindow(int dist) {

		System.out.println("\nPJPJPJPJ toWindow ");

		String testoOut = "";
		StringBuffer SB = new StringBuffer();
		// dist spaces of indentation; the child is printed 8 columns deeper, and the attribute
		// list below it uses the same prefix.
		for (int x = 0; x < dist; x++)
			SB.append(" ");
		String spazi = SB.toString();

		if ( ! projectSuperfluo ) {
			testoOut += "\n" + spazi + "Project(";
			testoOut += input().toWindow(dist + 8);
			String attributo = "";
			// Reads element 0 before the loop, so this branch expects at least one projected
			// attribute.
			attributo = ((IdeExp) ((ProjectionOp) logicNode()).prjAttrs
					.elementAt(0)).toString();
			String stringa = attributo ;
			for (int x = 1; x < ((ProjectionOp) logicNode()).prjAttrs.size(); x++) {
				attributo = ((IdeExp) ((ProjectionOp) logicNode()).prjAttrs
						.elementAt(x)).toString();
				stringa = stringa + "," + attributo;
			}

			testoOut += "\n" + spazi + "        {" 
			+ stringa
											+ "}";

			testoOut += "\n" + spazi + "       )";

		}
		else {
			testoOut += input().toWindow(dist);
		}
		return testoOut;
	}

	@Override
	public String ResultType() {

	System.out.println("\n+++++++PJPJPJPJPJ ProjectAlgo  ResultType()   ");

	String tipoParseTree = Main.tipoParseTree.toString();
	Vector <String>AttrRel = new Vector<> (0,1);
	Vector <IdeExp>AttrRelIde = new Vector<> (0,1);
	Vector <String>attrResultStr = new Vector<> (0,1);
	Vector <String>attrResultStrConAS = new Vector<> (0,1);
	RelType eleRelTypDaMainTipRis=null;

	// attrResultStrConAS keeps each projected expression's full text, while attrResultStr keeps
	// the alias for AS entries and the plain name otherwise.
	for (int k=0; k< optimizer.query.prjAttrs.size(); k++) {
		String attSelectConAS= optimizer.query.prjAttrs.elementAt(k).toString() ;
		Expression attSelectExp =  (Expression) optimizer.query.prjAttrs.elementAt(k) ;
		String ideAS=null;
		if ( attSelectExp instanceof AsIdeExp ) {
			ideAS=((AsIdeExp)attSelectExp).getIdeAS();
		}
		else {
			ideAS=((IdeExp)attSelectExp).toString();
		}
		attrResultStrConAS.addElement(attSelectConAS);
		attrResultStr.addElement(ideAS);
	}

	int  elementoTipoQuery = -1;

	// cerca in Main.TipoRisultato una relazione con gli stessi attributi (confronto nei due sensi)
	for (int j=0; j< Main.TipoRisultato.size()  ; j++) {
		AttrRel = new Vector<> (0,1);
		// attrRel may hold IdeExp objects or strings, judged by its first element; IdeExp entries
		// are turned into strings before comparison.
		if (  Main.TipoRisultato.elementAt(j).attrRel.elementAt(0) instanceof IdeExp ) {
			AttrRelIde = Main.TipoRisultato.elementAt(j).attrRel;
			for (int i=0; i<AttrRelIde.size(); i++) {
				AttrRel.addElement( AttrRelIde.elementAt(i).toString() );
			}
		}
		else
			AttrRel = Main.TipoRisultato.elementAt(j).attrRel;

		eleRelTypDaMainTipRis = Main.TipoRisultato.elementAt(j);

		// Misc.confronto is called in both directions, and a match needs both results true.
		boolean testEqual1 = sqlUtility.Misc.confronto(attrResultStr,AttrRel);
		boolean testEqual2 = sqlUtility.Misc.confronto(AttrRel,attrResultStr);

		if (testEqual1 && testEqual2 ) {
			elementoTipoQuery = j;
			break;
		}
	}


	if ( elementoTipoQuery >= 0 ) {
		RelType TipoRel = Main.TipoRisultato.elementAt(elementoTipoQuery);
		Vector<Type> TipiAtt = TipoRel.tipoattr;
		// The result type pairs the full AS texts with the attribute types of the matching entry.
		RelType TipoRisultatoFinale = new RelType(attrResultStrConAS,TipiAtt);
			String TipoRisultatoFinaleStr = TipoRisultatoFinale.toString();
		Main.TipoRisultato.elementAt(elementoTipoQuery).toString();
		int idxUltimoNew = TipoRisultatoFinaleStr.length()-1;
		// Drops the first and last characters of the RelType text, the outer delimiters around the
		// attribute list.
		TipoRisultatoFinaleStr = TipoRisultatoFinaleStr.substring(1,idxUltimoNew);
		return TipoRisultatoFinaleStr;
	}

	boolean testEqual=false;
	int elemOfMain=-1;

	// Fallback: stops at the first entry whose attribute texts all equal the logic node's
	// projected texts in order. elemOfMain is set for each entry of equal size that it checks.
	for (int i=0; i< Main.TipoRisultato.size() && !testEqual  ; i++) {
		RelType eleRelTyp = Main.TipoRisultato.elementAt(i);
		int lengthRelType = eleRelTyp.attrRel.size();
		int lengthPrjAttrs = ((ProjectionOp) logicNode()).prjAttrs.size();
		if (lengthRelType == lengthPrjAttrs ) {
			testEqual = true;
			elemOfMain = i;
			for (int j=0; j< lengthRelType; j++) {
				String o1 = eleRelTyp.attrRel.elementAt(j).toString();
				String o2 = ((ProjectionOp) logicNode()).prjAttrs.elementAt(j).toString();
				if ( ! ( o1.equals( o2 ) ) ) {
					testEqual = false;
					break;
				}
			}
		}
	}
	// No entry of the same size was found, so the parse-tree type is used, again without its first
	// and last characters.
	if (elemOfMain < 0 ) {
		int idxUltimo = tipoParseTree.length()-1;
		tipoParseTree = tipoParseTree.substring(1,idxUltimo);
System.out.println("\n+++++++PJPJPJPJPJ ProjectAlgo prova ResultType con Main.tipoParseTree "+
		"\nelemOfMain < 0  = "+elemOfMain+
		"\nResultType=tipoParseTree = "+tipoParseTree);

		return tipoParseTree;
	}

	String Risultato = Main.TipoRisultato.elementAt(elemOfMain).toString();

	// Same trimming of the outer delimiters as above.
	int idxUltimo = Risultato.length()-1;
	Risultato = Risultato.substring(1,idxUltimo);

			return Risultato;
	}

// disegna il LTree
	@Override
	public LTree toDisplay() {
System.out.println("\n+++++++PDPDPD INIZIO DISPLAY PrjAlgo ");

String testoOut = "";
LTree nodo = null;
LTree figlio = null;



			// Collects non-aggregate projected expressions, using the body of AS entries; the list
			// is only printed for debugging.
			Vector<String> AttrProj=new Vector<> (0,1);

			for ( int k=0; k < ((ProjectionOp) logicNode()).prjAttrs.size(); k++ ) {

				Expression attSelectExp =  (Expression) ((ProjectionOp) logicNode()).prjAttrs.elementAt(k) ;

				if ( !attSelectExp.isAggregFunction() ) {
					if ( attSelectExp instanceof AsIdeExp )  {
						AttrProj.addElement( ((AsIdeExp)attSelectExp).getCorpo().toString() ) ;
					}
					else
						AttrProj.addElement( ((IdeExp) attSelectExp).toString() );
				}
			}

System.out.println("\n++++PDPDPD DISPLAY ProjectAlgo Attributi senza AS  "+AttrProj );



		testoOut = "Operator    : Project";
		testoOut += "\nResult Type : " + "{{("+ResultType()+")}}" ;
		testoOut += "\nOrder       : ";

// ---------------------------------------------  ordine


					Vector  prjAttrs = optimizer.query.prjAttrs;
			// Reset before rebuilding, so results from an earlier display do not carry over.
			attributiPhyPropsOrder= new Vector<> (0,1);

			boolean usatoAttrOrdInput=false;

			// mantiene l'ordine dell'input finche' gli attributi compaiono nella proiezione
			if ( input().phyProps().order.size() >0 ) {
				for (int g= 0; g< input().phyProps().order.size(); g++)   {

					String attrOrdInput = Misc.prefix( ((StringTris)input().phyProps().order.elementAt(g)).first() );
					String criterio = ((StringTris)input().phyProps().order.elementAt(g)).second();
System.out.println("\n+++PDPDPD DISPLAY CON GBY    \nattrOrdInput = "+attrOrdInput+
	"\nattrOrdInput criterio  = "+criterio+"\nAttrProj = "+prjAttrs );

					for ( int h=0;  h< prjAttrs.size(); h++) {

						String attributoPrj=null;
						String attrOrdPrj=null;
						if ( prjAttrs.elementAt(h) instanceof AsIdeExp )  {
							attributoPrj = ((AsIdeExp)prjAttrs.elementAt(h)).getCorpo().toString();
							attrOrdPrj =  ((AsIdeExp)prjAttrs.elementAt(h)).getIdeAS();
						}
						else
							attributoPrj = prjAttrs.elementAt(h).toString() ;

						if ( attrOrdInput.equals(attributoPrj) ) {
							usatoAttrOrdInput=true;
							if ( prjAttrs.elementAt(h) instanceof AsIdeExp )  {
								// An aliased column is reported under its alias, paired with the
								// input's criterion.
								attributiPhyPropsOrder.addElement( new StringPair(attrOrdPrj, criterio) );
							}
							else
								attributiPhyPropsOrder.addElement( new StringPair(attrOrdInput , criterio) );
							break;
						}
					}
					// The size equals g only when the current key added nothing, so the walk keeps
					// only a leading run of keys. Example: input order (a,b,c) under projection
					// a,c gives [a], because b is missing at g=1.
					if ( attributiPhyPropsOrder.size() == g )
							break;
				}

System.out.println("\n>>>>>>>>>>>>>>>+++PDPDPD DISPLAY  CON GBY   \nthis.attributiPhyPropsOrder  = "+attributiPhyPropsOrder );
			}

		if ( optimizer.query.attrGroup.size() > 0 )   {

System.out.println("\n+++++PDPDPD DISPLAY ProjectAlgo CON GBY \ntestoOut = "+ phyProps().order+
		 "\norder input = "+input().phyProps().order );

			// "none" when the input is unordered or its first order key is not projected.
			if ( input().phyProps().order.size() !=0 && usatoAttrOrdInput  ) {

				for ( int i =0; i<attributiPhyPropsOrder.size(); i++ )
					testoOut += ( (i == 0) ?
						 attributiPhyPropsOrder.elementAt(i).first() +" "+ attributiPhyPropsOrder.elementAt(i).second()
						:
						 ", "+attributiPhyPropsOrder.elementAt(i).first() +" "+ attributiPhyPropsOrder.elementAt(i).second() );
			}
			else
				testoOut += "none";


System.out.println("\n++++PDPDPD DISPLAY ProjectAlgo CON GBY \ntestoOut = "+ testoOut );

		}
		else
		{
System.out.println("\n++++PDPDPD DISPLAY ProjectAlgo Senza GBY per Order si usa  "+
	"\ninput().phyProps().order = "+ input().phyProps().order  );

			// Uses the same rule as the grouped branch: without an input order, or with no
			// surviving first key, the line reads "none".
			if ( input().phyProps().order.size() !=0 && usatoAttrOrdInput )  {



				for ( int i =0; i<attributiPhyPropsOrder.size(); i++ )
					testoOut += ( (i == 0) ?
						 attributiPhyPropsOrder.elementAt(i).first() +" "+ attributiPhyPropsOrder.elementAt(i).second()
						:
						 ", "+attributiPhyPropsOrder.elementAt(i).first() +" "+ attributiPhyPropsOrder.elementAt(i).second() );
			}
			else
				testoOut += "none";

		}
// ----------------------------------------------  fine ordine
		

		testoOut += "\nCardinality : " + (int) logicProps().numTuples()
				+ " Records";
		testoOut += "\nCost        : " + (int) phyProps().costo
				+ " Logical Reads";

		// The node is labelled Project, and the input's display tree is attached as its only
		// child.
		nodo = new LTree("Project", testoOut);

		figlio = input().toDisplay();
		figlio.makeChildOf(nodo);

		System.out.println("\n++++++++PDPDPD DISPLAY FINE ProjectAlgo ");


		return nodo;

	}






}
