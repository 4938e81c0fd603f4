package mivalia;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import javax.swing.JDialog;

/**
 * Dialog that turns a logic plan tree into SQL text.
 */
public class LogicPlanEditor extends javax.swing.JDialog 
{

	private Environment exprEnv = new Environment();
    
    String aliasprefix="";

	String aggregationFunctions[]=Constants.aggregationFunctions;

    //Traduce l'albero in una query
    String subTreeToSQL(LogicTreeNode root)
    {
		System.out.println("\n========LogicPlanEditor subTreeToSQL INIZIO  "+"\nroot class = "+root.getClass().getName()); 
    	String select="";
    	String from="";
    	String where="";
		String orderBy = "";
		String having ="";

    	boolean distinct=false;

		//Attributi della radice da selezionare
		LinkedList<String> selectAttributes= new LinkedList<String>(root.getAttributes());
		Iterator<String> h=selectAttributes.iterator();

		System.out.println("\nLogicPlanEditor subTreeToSQL INIZIO selectAttributes "+selectAttributes); 

		//Elenco e tipi di foglie presenti nell'albero
    	LinkedList<LogicTreeNode> leafs=new LinkedList<LogicTreeNode>();
    	getLeafs(root, leafs, 0);

		//Tutti gli attributi necessari di TUTTE le foglie dell'albero
		LinkedList<String> leafsAttributes= new LinkedList<String>();
		Iterator<LogicTreeNode> it= leafs.listIterator();

		//Verifica se l'intestazione della tabella può essere conservata
		boolean isAsterisk=true;
    	while(it.hasNext())
    	{
    		LogicTreeNode thisLeaf=it.next();
    		leafsAttributes.addAll(thisLeaf.getAttributes());
    		
    		Iterator<String> g=thisLeaf.getAttributes().iterator();
    		while(g.hasNext())
        	{
    			String thisAttribute=g.next();
    			if(!selectAttributes.contains(thisAttribute))
    			{
    				isAsterisk=false;
    				break;
    			}
        	}
    		if(!isAsterisk) break;
    	}

		if(isAsterisk)
		{
			it= leafs.listIterator();
	    	while(it.hasNext())
	    	{
	    		LogicTreeNode thisLeaf=it.next();
	    		
	    		Iterator<String> k=selectAttributes.iterator();
	    		while(k.hasNext())
	        	{
	    			String thisAttribute=k.next();
	    			if(!leafsAttributes.contains(thisAttribute))
	    			{
	    				isAsterisk=false;
	    				break;
	    			}
	        	}
	    	}
		}

		isAsterisk=false;
		if(root.getTreeParent()!=null)
		{
			if (root.getTreeParent() instanceof LogicNodeDivision) 	// se il padre è una divisione disabilita Asterisk
			{
				isAsterisk=false;
			}
		}

		if(!isAsterisk)
		{
			while(h.hasNext())
			{
				String thisAlias="";
				String thisAttribute= h.next();
				StringTokenizer g=new StringTokenizer(thisAttribute,".");
		    
				// Throws NoSuchElementException for an empty attribute or one made only of dots.
				String prefix=g.nextToken();
    		
				if(!getAlias(thisAttribute,root).equals(""))
				{
					thisAlias=findOriginal(thisAttribute,root);
					g=new StringTokenizer(thisAttribute,".");
					prefix=g.nextToken();
					// Needs at least two dot-separated tokens. Further tokens are joined back, so
					// "T.a.b" gives attribute "a.b".
					String attribute=g.nextToken();
					while(g.hasMoreTokens())
					{
						attribute+="."+g.nextToken();
					}

					if(prefix.startsWith("_Projection")|| prefix.startsWith("_AGGREGATE"))
					{
		      			//Verifica se l'attributo è in una Expression--> se c'è lo mette SELECT Expression  AS di nome attributo
		      			String expr=exprEnv.getExpression(thisAttribute);
		      			System.out.println("\nLogicPlanEditor subTreeToSQL _Projection 0 expr: "+"\n"+expr+" thisAttribute "+thisAttribute);
		      			if(!expr.equals(""))
						{
		          			//Calcola l'espressione
							String thisExpression=exprEnv.getExpression(thisAttribute);
		      				System.out.println("\nLogicPlanEditor  subTreeToSQL _Projection 0 thisExpression = exprEnv: "+"\n"+thisExpression+" thisAttribute "+thisAttribute);

		          			//Sostituisce gli alias al le espressioni
		          			thisExpression=instantiateExpressions(thisExpression, root);
		      				System.out.println("\nLogicPlanEditor subTreeToSQL _Projection 0 thisExpression = instantiateExpressions: "+"\n"+thisExpression+" thisAttribute "+thisAttribute);
		          			select+=thisExpression+" AS "+attribute+", ";
		      				System.out.println("\nLogicPlanEditor subTreeToSQL _Projection 1 : "+"\n"+select);
						} 
		      			else
						{
							if(!attribute.equals(aliasprefix+"."+thisAlias)) select+=aliasprefix+"."+thisAlias+" AS "+attribute+", ";
							else{select+=attribute+", ";}

		      				System.out.println("\nLogicPlanEditor subTreeToSQL _Projection 2 : "+"\n"+select);
		      			}

					}
					 else 
					{
						if(!attribute.equals(aliasprefix+"."+thisAlias)) select+=aliasprefix+"."+thisAlias+" AS "+attribute+", ";
						else{ select+=attribute+", ";}

		      			System.out.println("\nLogicPlanEditor subTreeToSQL _Projection 3 : "+"\n"+select);
					}

				}
				 else
				{
					if (prefix.startsWith("_Projection"))
					{
		      			//Calcola l'espressione
						String thisExpression=exprEnv.getExpression(thisAttribute);
						
						//Sostituisce gli alias al le espressioni
						thisExpression=instantiateExpressions(thisExpression, root);
						
						select+=thisExpression+", ";
		      			System.out.println("\nLogicPlanEditor subTreeToSQL _Projection 4 : "+"\n"+select);

					}
					 else if (prefix.startsWith("_AGGREGATE")) 
					{
						select+=thisAttribute+", ";
		      			System.out.println("\nLogicPlanEditor subTreeToSQL _Projection 5 : "+"\n"+select);

					}
					 else 
					{
						select+=thisAttribute+", ";
					}

				}
      			System.out.println("\nLogicPlanEditor subTreeToSQL _Projection 6: "+"\n"+select);
			}
		} 
		 else
		{
			select="*"+", ";
		}

    	//Costruisce FROM
		it=leafs.listIterator();
    	// Every leaf adds one FROM item, and repeated leaves are not merged.
    	while(it.hasNext())
    	{
    		LogicTreeNode thisLeaf=it.next();
    		if(thisLeaf.parameters.size()>1)
    		{
    			// A leaf with several parameters emits its last one, then its first. For [a, b]
    			// this gives "b a, ".
    			from+=thisLeaf.parameters.getLast()+" "+thisLeaf.parameters.getFirst();
    			from+=", ";
				
    		}
			 else
			{
    			from+=thisLeaf.parameters.get(0)+", ";
				
			}
    	}

    	//Costruisce le where
		LinkedList<LogicNodeRestriction> restrictions=getAllRestrictions(root);
		Iterator<LogicNodeRestriction> t = restrictions.iterator();
		while(t.hasNext())
    	{
    		LogicNodeRestriction thisRestriction=t.next();
			System.out.println("\nLogicPlanEditor subTreeToSQL thisRestriction.condition: "+thisRestriction.condition+" thisRestriction "+thisRestriction);

			boolean movedToHaving=false;
			String refactored = refactorCondition(thisRestriction.condition, thisRestriction);
			outer:
			for(int i=0; i<aggregationFunctions.length; i++)
			{
				// The first aggregate call that is not kept in WHERE moves the whole condition to
				// HAVING. A call kept in WHERE lets the scan go on to the next function name.
				int pos = refactored.indexOf(aggregationFunctions[i]+"(");
				if(pos!=-1)
				{
					int search=pos-1;
					boolean dontmove=false;

					// Walking leftwards, an operator character clears the flag and a standalone
					// LTV sets it. The walk stops at index 2, so any operator before an LTV
					// starting at index 3 or later is visited and clears the flag again. The flag
					// ends true only for an LTV starting at index 0, 1 or 2.
					while(search>=2)
					{
						if("+-*/^()><=, \n".indexOf(refactored.charAt(search))!=-1)
						{
							dontmove=false;
						}

						if(refactored.charAt(search)=='V') // search>=2
						{
							if(refactored.charAt(search-1)=='T' && refactored.charAt(search-2)=='L')
							{
								if(search==2)
								{
									dontmove=true;
								}
								else
								{
									//Se il PrevCarattere e' fra quelli accettati: dontmove
									if("+-*/^()><=, \n".indexOf(refactored.substring(search-3, search-2))!=-1)
									{
										dontmove=true;
									}
								}
							}
						}
						search--;
					}
					if(!dontmove)
					{
						having+=refactored+"\n"+Utility_2.alignTo(16, "  AND");
						movedToHaving = true;
						break outer;
					}
				}
			}

			if(!movedToHaving)
			{
				where+=refactored+"\n"+Utility_2.alignTo(16, "  AND");
			}
    	}
		where+="\n";
		System.out.println("\nLogicPlanEditor subTreeToSQL Where: "+where);

    	//In caso di albero senza restrizioni none
		if(where.length()<5) where="";

		LinkedList<LogicNodeJoin> joins=getAllJoins(root);
		Iterator<LogicNodeJoin> h2=joins.iterator();
    	// Join conditions are added after all restrictions and always go to WHERE.
    	while(h2.hasNext())  //Clacola CONDIZ
    	{
    		LogicNodeJoin thisJoin=h2.next();

			System.out.println("\nLogicPlanEditor subTreeToSQL while(h.hasNext()) thisJoin.Condition per refactorCondition: "+thisJoin.condition);
			String refactored = refactorCondition(thisJoin.condition, thisJoin);

			System.out.println("\nLogicPlanEditor subTreeToSQL while(h.hasNext()) refactored conditiond: "+refactored);
			where=where.substring(0,Math.max(0, where.length()-1));
			where+=refactored+"\n"+Utility_2.alignTo(17, "  AND");
			System.out.println("\nLogicPlanEditor subTreeToSQL while(h.hasNext()) where: "+"\n"+where);
    	}

		//CALCOLA ORDERBY
		LinkedList<LogicNodeOrderBy> orderbys=getAllOrderBys(root);
		Iterator<LogicNodeOrderBy> hob = orderbys.iterator();
		orderBy ="";
		String orderByQuery=Utility_2.alignTo(16,"ORDER BY ");
		while(hob.hasNext())  //Costruisce  la stringa riferita a tutti gli ORDER BY presenti nell'albero
		{
			LogicNodeOrderBy thisOrderBy = hob.next();
			
			System.out.println("\nLogicPlanEditor subTreeToSQL ORDERBY MIEI ATTRIBUTI RISULTATO ORDER BY: "+thisOrderBy.getAttributesResult());
			
			LinkedList<String> par = thisOrderBy.parameters;
			Iterator<String> hpar=par.iterator();
			while(hpar.hasNext())		//Determina tipo  Parameters all interno LogicNodeOrderBy (compresi FirstClass)
			{
				String thisAttribute = hpar.next();

				System.out.println("\nLogicPlanEditor subTreeToSQL ORDERBY  thisAttribute: "+thisAttribute);
				// An empty parameter only adds a separator.
				if(thisAttribute.equals(""))
				{
					orderBy+=", ";
					continue;
				}				

				if(thisAttribute == "DESC")
				{
					orderBy+=" DESC, ";
					continue;
				}  			//Attributo proveniente da tabella o FirstClass

				String prefix=Utility_2.prefix(thisAttribute);
				getAlias(thisAttribute, root);

				//Aggiunge il prefisso del primo attributo LTV con lo stesso suffisso
				if(thisOrderBy.attributes.size()>0)
				{
					Iterator<String> h3=thisOrderBy.attributes.iterator();
					while(h3.hasNext())
					{
						String thisOBAttribute=h3.next();
						if(thisOBAttribute.startsWith("LTV"))
							if(Utility_2.suffix(thisOBAttribute).equals(thisAttribute))
							{
								thisAttribute=Utility_2.prefix(thisOBAttribute)+"."+thisAttribute;
								break;
							}
					}
				}

				System.out.println("\nLogicPlanEditor subTreeToSQL ORDERBY  prefix: "+prefix+" thisAttribute "+thisAttribute);
				if(!Utility_2.getAlias(thisAttribute, root).equals(""))
				{
					orderBy+=" "+Utility_2.suffix(thisAttribute);
					System.out.println("\nLogicPlanEditor subTreeToSQL ORDERBY  orderBy: "+orderBy);
		
				} 
					
				//Determina tipo _Projection
				else if(prefix.startsWith("_Projection") || prefix.startsWith("_AGGREGATE")) 
				{
					orderBy+=" "+Utility_2.suffix(thisAttribute);	

				} 
				else
				{
					orderBy+=" "+thisAttribute;
					System.out.println("\nLogicPlanEditor subTreeToSQL ORDERBY  orderBy+=thisAttribute: "+thisAttribute+" ORDERBY "+orderBy);

				}				

				System.out.println("\nLogicPlanEditor subTreeToSQL ORDERBY  orderBy+=Utility.suffix(thisAttribute): "+Utility_2.suffix(thisAttribute));
				System.out.println("\nLogicPlanEditor subTreeToSQL ORDERBY  orderBy: "+orderBy);
							
			}
		}//fine ORDER BY	
		
		if(orderBy.length()>1) orderByQuery+=orderBy.substring(0, orderBy.length())+"\n";
		else{orderByQuery="";}

		System.out.println("\nLogicPlanEditor subTreeToSQL ORDERBY  orderBy2: "+orderBy);			

		LinkedList<LogicTreeNode> nodes = visit(root);
		Iterator<LogicTreeNode> ht = nodes.iterator();
    	boolean gbDistinct=true;
    	boolean pjDistinct=false;

		//Monitora la distinzione delle proiezioni  e i GroupBy
		//Determina se DISTINCT o no
    	while(ht.hasNext())
    	{
    		LogicTreeNode thisNode=ht.next();
			System.out.println("\nLogicPlanEditor subTreeToSQL Tratto DISTINCT: "+"\nthisNode = "+thisNode);

			System.out.println("\nLogicPlanEditor subTreeToSQL Tratto DISTINCT: "+"\nthisNode.parameters = "+thisNode.parameters);

			//"" si riferisce all asterisco
    		if(thisNode.parameters.isEmpty())thisNode.parameters.add("");

    		if( (thisNode instanceof LogicNodeDistinct) && !thisNode.parameters.getFirst().startsWith("LTV")) pjDistinct=true;
			 else if(thisNode instanceof LogicNodeGroupBy) 
			{
				Iterator<String> gbIt = thisNode.attributes.iterator();

				// Reset for each GroupBy node, so only the last one visited decides.
				gbDistinct=true;

				while(gbIt.hasNext())
				{
					if(!selectAttributes.contains(gbIt.next()))
					{
						gbDistinct=false;
					}
				}
				// Before negation the flag is true when every grouping attribute is in the select
				// list. After it, the flag is true only when one is missing. A false value stops
				// the scan.
				gbDistinct=!gbDistinct;
				if(gbDistinct==false) break;
			}
    	}

		distinct=gbDistinct & pjDistinct ;
		System.out.println("\nLogicPlanEditor subTreeToSQL Tratto DISTINC: "+"\ndistinct = "+distinct);

		String dist="";
    	if(distinct)dist="DISTINCT";

    	String query="";

		//Costruzione querey
    	if(!select.equals(""))
    	{
    		// Removes the trailing ", " left by the select loop. The FROM line below does the
    		// same.
    		query+=Utility_2.alignTo(15, "SELECT "+dist)+" "+select.substring(0, select.length()-2)+"\n";
    
			System.out.println("\nLogicPlanEditor subTreeToSQL FINALE SELECT : "+"\n"+query);

			if(!from.equals(""))
				{query+=Utility_2.alignTo(16, "FROM ")+from.substring(0, from.length()-2)+"\n";}
			System.out.println("\nLogicPlanEditor subTreeToSQL FINALE FROM : "+"\n"+query);

			// Cuts the trailing 16 characters, which expects the text to end with the connector
			// added by the loops.
			if(!where.equals("")) query+=Utility_2.alignTo(16, "WHERE ")+where.substring(0, where.length()-16)+"\n";
			System.out.println("\nLogicPlanEditor subTreeToSQL FINALE  WHERE: "+"\n"+query);

			// The trailing connector is cut only when having ends with it, with or without a
			// newline. Otherwise having is used as it stands.
			if( !having.equals("") && ( having.endsWith(Utility_2.alignTo(16, "  AND")) || having.endsWith(Utility_2.alignTo(16, "  AND")+"\n" ))) {query+=Utility_2.alignTo(16, "HAVING ")+having.substring(0,having.length()-16)+"\n";}
			else if(!having.equals("")) {query+=Utility_2.alignTo(16, "HAVING ")+having+"\n";}


			if(!orderByQuery.equals(""))
				{
					query+=orderByQuery+"\n";
				}

			System.out.println("\nLogicPlanEditor subTreeToSQL FINE prima refactorSQL1=================: "+"\n"+query+" lungquery "+query.length());

			// Drops the final four characters: the two newlines added above and the two before
			// them.
			if(!orderByQuery.equals("")) { query = query.substring(0, query.length()-4); }
			else { query = query.substring(0, query.length()); }

			System.out.println("\nLogicPlanEditor subTreeToSQL FINE prima refactorSQL2=================: "+"\n"+query+" lungquery "+query.length());

			query = refactorSQL(query,root);
			System.out.println("\nLogicPlanEditor subTreeToSQL FINE query =================: "+"\n"+query);

			return query;
    	}
		return "";

    }

    /**
     * Deep copy: each child is cloned recursively and its tree parent is set to the cloned node.
     */
    LogicTreeNode cloneTree(LogicTreeNode root)
    {
        LogicTreeNode cloned= (LogicTreeNode) root.clone();

        if(root.getLeft()!=null) 
        {
            cloned.setLeft(cloneTree(root.getLeft()));
            cloned.getLeft().setTreeParent(cloned);
        }
        if(root.getRight()!=null) 
        {
			cloned.setRight(cloneTree(root.getRight()));
            cloned.getRight().setTreeParent(cloned);
        }
        return cloned;
    }

    /**
     * Prefixes every attribute in place, for example "NAME" with prefix "T" becomes "T.NAME".
     * Setting by index does not change the list's structure, so the iterator stays valid.
     */
    void addPrefix(LogicTreeNode node,String prefix)
    {
    	int h=0;
    	Iterator<String> it=node.attributes.listIterator();
    	while(it.hasNext())
    	{
    		String thisAttribute=it.next();
    		thisAttribute=prefix+"."+thisAttribute;
    		node.attributes.set(h, thisAttribute);
    		h++;
    	}
    }
}
