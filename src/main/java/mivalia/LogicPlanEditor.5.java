package mivalia;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import javax.swing.JDialog;

/**
 * Dialog that rewrites the SQL and conditions of a logic plan tree by token and text substitution.
 */
public class LogicPlanEditor extends JDialog{
	
	private Environment exprEnv = new Environment();

	String aliasprefix = "";

	/**
	 * Delimiters shared by the tokenizers; each character is one delimiter.
	 */
	String tokens = "+-*/^()><=, \n";

	String refactorCondition(String condition,LogicTreeNode node)
	{
		
		String refactored = condition;
		
		System.out.println("\nLogicPlanEditor refactorCondition  INIZIO: "+ condition + "\n");
		if(node instanceof LogicNodeJoin)
		{
			System.out.println("\nLogicPlanEditor refactorCondition  LogicNodeJoin.left.getAttributes : "+ ((LogicNodeJoin) node).left.getAttributes() + "\n");
			System.out.println("\nLogicPlanEditor refactorCondition  LogicNodeJoin.right.getAttributes : "+ ((LogicNodeJoin) node).right.getAttributes() + "\n");
		}
		
		StringTokenizer st = new StringTokenizer(condition,tokens);
		while(st.hasMoreTokens())
		{
			String thisAttribute = st.nextToken();
			System.out.println("\nLogicPlanEditor refactorCondition  thisAttribute: "+ thisAttribute + "\n");
			if(thisAttribute.indexOf('.') != -1)
			{
				String alias = getAlias(thisAttribute, node);
				System.out.println("\nLogicPlanEditor refactorCondition  alias: "+ thisAttribute + " alias "+ alias + "\n");
				// With an empty aliasprefix no attribute is rewritten.
				if(aliasprefix.equals(""))
					continue;
				if(alias.equals(""))
				{
					// Without an alias, the attribute is rewritten only if its prefix contains
					// aliasprefix.
					if(!Utility_2.prefix(thisAttribute).contains(aliasprefix))
						continue;
				}
				System.out.println("\nLogicPlanEditor refactorCondition   refactored myReplaceFirst(thisAttribute : \n" + thisAttribute+ " aliaspref: "+ aliasprefix + " alias: "+ alias +" refactored "+ refactored + "\n");
				refactored = Utility_2.myReplaceFirst(thisAttribute, aliasprefix+"."+alias,refactored);
				System.out.println("\nLogicPlanEditor refactorCondition  dopo refactored = Utility.myReplaceFirst( : "+ refactored + "\n");} 
		}
		
		
		// Projection names are expanded into their expressions only after the renaming above.
		if(refactored.contains("_Projection"))
		{
			System.out.println("\nLogicPlanEditor refactorCondition   if(refactored.contains(_Projection)) : "+ refactored + "\n");
			refactored = instantiateExpressions(refactored,node);
			System.out.println("\nLogicPlanEditor refactorCondition   _Projection refactored : "+ refactored + "\n");}
		System.out.println("\nLogicPlanEditor refactorCondition   return refactored : "+ refactored + "\n");
		return refactored;
	}

	/**
	 * Rebuilds the query token by token with delimiters kept. A token containing both "viewName."
	 * and ".attribute" becomes exactly viewName.attribute; for example, V.T.A with V and A gives
	 * V.A. Matching is by substring, not by whole segment.
	 */
	String cutPrefix(String viewName, String attribute, String query)
	{
		String refactored = "";
		
		StringTokenizer st = new StringTokenizer(query,tokens,true);
		while(st.hasMoreTokens())
		{
			String token = st.nextToken();
			if(token.indexOf(viewName+ ".") != -1 && token.indexOf("." + attribute) != -1)
				token = viewName + "." + attribute;
			refactored = refactored + token;
		}
		return refactored;
	}

	String refactorSQLPass2(String views, String query, LogicTreeNode root) throws Exception
	{
		System.out.println("\nLogicPlanEditor INIZIO  refactorSQLPass2==========: \n views \n"+  views + "\n query \n"+query );
		String refactored = views + "\n" + query;
		LinkedList<String> allViews = new LinkedList<String>();
		
		int endIdx = refactored.indexOf("CREATE VIEW");
		int lastIdx = -1;
		
		// "CREATE VIEW" has 11 characters, so a failed search on line 88 leaves endIdx at the old
		// value plus 10 (for example 0, then 10); a difference of 10 means no further view.
		while(endIdx != -1 && endIdx - lastIdx != 10)
		{	
			// Each view text runs up to its first semicolon but does not include it, so every
			// CREATE VIEW must end with ';'.
			allViews.add(refactored.substring(endIdx,refactored.substring(endIdx).indexOf(";")+endIdx));
			lastIdx = endIdx;
			// Searching from endIdx + 11 skips the current keyword, so the same view is not found
			// again.
			endIdx = endIdx + 11 + refactored.substring(endIdx+11).indexOf("CREATE VIEW");
			
		}
		
		String mainQuery = "";
		String vistaInFrom = "";
		String subqueryFrom = "";
		
		// lastIdx stays -1 when there are no views; then no FROM part is taken and the loop below
		// processes nothing.
		if(lastIdx != -1)
		{
			int idx = refactored.substring(lastIdx).indexOf(";");
			idx = refactored.substring(idx).indexOf("SELECT");
			mainQuery = refactored.substring(idx);
			
			// parte della query a partire dal FROM
			int myidx = query.indexOf("FROM");
			System.out.println("\nLogicPlanEditor MIA PROVA  refactorSQLPass2 FROM myidx: \n" + myidx);
			if(myidx!=-1)
			{ 
				vistaInFrom = query.substring(myidx); 
			}
			System.out.println("\nLogicPlanEditor MIA PROVA  refactorSQLPass2 VISTA IN FROM myidx: \n" + myidx + "\n subquery FROM \n"+vistaInFrom);
		}
		
		Iterator<String> i = allViews.iterator();
		while(i.hasNext())
		{
			String thisView = i.next();
			// Offset 12 skips "CREATE VIEW " so the first token is the view name; delimiters come
			// back as tokens here.
			StringTokenizer st = new StringTokenizer(thisView.substring(12,thisView.indexOf("FROM")),tokens,true);
			String thisViewName = st.nextToken();
			
			// Only views named in the FROM part of the query are processed.
			if(!vistaInFrom.contains(thisViewName)){
				
			}else{
			
			// salta i token fino all'inizio della lista della SELECT
			st.nextToken();
			st.nextToken();
			st.nextToken();
			st.nextToken();
			st.nextToken();
			st.nextToken();
			if(thisView.indexOf("DISTINCT") != -1)
				st.nextToken();
			LinkedList<String> nonRenamedAttributes = new LinkedList<String>();
			boolean aggRemoved = false;
			while(st.hasMoreTokens())
			{
				String token = st.nextToken();
				if(token.equals(","))
					aggRemoved = false;
				// An AS renames the token before it, so that token leaves the list, unless it was
				// a function name already removed at "(". The next three tokens are skipped, and
				// the new name is among them.
				if(token.equals("AS"))
				{
					if(!aggRemoved)
						nonRenamedAttributes.removeLast();
					else
						aggRemoved = false;
					st.nextToken();
					st.nextToken();
					st.nextToken();
					continue;
				}
				// A "(" marks a function call: the name before it is dropped and every token up to
				// the first ")" is consumed, so the arguments are not listed.
				if(token.equals("("))
				{
					String fdaStart = nonRenamedAttributes.removeLast();
					aggRemoved = true;
					String lookForClose = st.nextToken();
					fdaStart = fdaStart + token;
					String fda = lookForClose;
					while(!lookForClose.equals(")"))
					{
						lookForClose = st.nextToken();
						fda = fda + lookForClose;
					}
					continue;	
				}
				// Single-character delimiters are dropped; any other token counts as a plain
				// attribute.
				if(tokens.indexOf(token) == -1)
					nonRenamedAttributes.add(token);
			}
			
			Iterator<String> j = nonRenamedAttributes.iterator();
			while(j.hasNext())
			{
				String thisAttribute = j.next();
				// Only unqualified names go on to cutPrefix.
				if(thisAttribute.indexOf('.') != -1)
					continue;
				refactored = cutPrefix(vistaInFrom,thisAttribute,refactored);
			}}
		}
		
		System.out.println("\nLogicPlanEditor FINE refactorSQLPass2 ====== refactored : \n"+  refactored );
		return refactored;
	}

	String refactorSQL(String query, LogicTreeNode root)
	{
		String refactored = query;
		String Myrefactored = query;
		
		// la divisione non viene rifattorizzata
		if(root instanceof LogicNodeDivision)
		{
			return refactored;
		}
		System.out.println("\nrefactorSQL INIZIO  QUERY : \n"+  query );
		StringTokenizer st = new StringTokenizer(refactored,tokens);
		LinkedList<String> attributes = new LinkedList<String>();
		while(st.hasMoreTokens())
		{
			String thisAttribute = st.nextToken();
			if(thisAttribute.indexOf('.') != -1)
				attributes.add(thisAttribute);
		}
		//ATTRIBUTI splittati per separare quelli da tavola base da quelli di vista
		if(root instanceof LogicNodeJoin)
		{
			LinkedList<String> attributesNonVista = new LinkedList<String>();
			StringTokenizer stNw = new StringTokenizer(refactored,tokens);
			while(stNw.hasMoreTokens())
			{
				String thisAttributeNonWiew = stNw.nextToken();
				// A dotted token containing "LTV" counts as a view attribute; every other dotted
				// token counts as a base-table attribute.
				if(thisAttributeNonWiew.indexOf('.') != -1 && ! thisAttributeNonWiew.contains("LTV"))
				attributesNonVista.add(thisAttributeNonWiew);
			}
			LinkedList<String> attributesDiVista = new LinkedList<String>();
			StringTokenizer stw = new StringTokenizer(refactored,tokens);
			while(stw.hasMoreTokens())
			{
				String thisAttributeWiew = stw.nextToken();
				if(thisAttributeWiew.indexOf('.') != -1 && thisAttributeWiew.contains("LTV"))
				attributesDiVista.add(thisAttributeWiew);
			}
			 System.out.println("\nLogicPlanEditor refactorSQL ATTRIBUTI CON PREFIX : \n"+  attributes + "\n attributi di VISTA "+  attributesDiVista+ "\n attributi NON di VISTA "+  attributesNonVista );
			 Iterator<String> iAnW = attributesNonVista.iterator();
			 LinkedList<String> attrSELECT = new LinkedList<String>();
			 String thisiAnW = "";
			 String thisiAW = "";
			 String prefixthisiAnW = "";
			 String suffixthisiAnW = "";
			 String NEWinSELECT = "";
			 while (iAnW.hasNext())
			 {
				thisiAnW = iAnW.next();
				prefixthisiAnW = Utility_2.prefix(thisiAnW);
				suffixthisiAnW = Utility_2.suffix(thisiAnW);
				
				Iterator<String> iAW = attributesDiVista.iterator();
				 while (iAW.hasNext())
				 {
					 thisiAW = iAW.next();
					 // Pairing is by containment of the base prefix in the view attribute; each
					 // match rewrites one occurrence into "viewPrefix.name AS name".
					 if(thisiAW.contains(prefixthisiAnW))
					 {
						attrSELECT.add(Utility_2.prefix(thisiAW)+"."+suffixthisiAnW+ " AS "+suffixthisiAnW);
						NEWinSELECT = Utility_2.prefix(thisiAW)+"."+suffixthisiAnW+ " AS "+suffixthisiAnW;
						Myrefactored = Utility_2.myReplaceFirst(thisiAnW,NEWinSELECT,Myrefactored);
						System.out.println("\nLogicPlanEditor refactorSQL NEW Myrefactored  : \n"+  Myrefactored);
					 }
				 }
				
			 }
			 System.out.println("\nLogicPlanEditor refactorSQL SOSITUIRE IN refactored attributi NON di VISTA CON  : \n"+  attrSELECT);
			 System.out.println("\nLogicPlanEditor refactorSQL refactored DA RETURN ======= : \n"+  Myrefactored);
			 
			 // Joins return here, so the ambiguity handling below applies only to other nodes.
			 return Myrefactored;
		}
		
		
		Iterator<String> i = attributes.iterator();
		boolean isNeeded = false;
		
		while(i.hasNext())
		{
			String thisAttribute = i.next();
			st = new StringTokenizer(thisAttribute,".");
			String name = st.nextToken();
			while(st.hasMoreTokens())
				name = st.nextToken();
			// The prefix is everything before the last dot: for a.b.c the name is c and the prefix
			// is a.b (5 - 1 - 1 = 3 characters).
			String prefix = thisAttribute.substring(0,thisAttribute.length() - name.length() - 1);
			if(prefix.indexOf("_AGGREGATE") != -1)
				continue;
			LinkedList<LogicTreeNode> leafs = new LinkedList<LogicTreeNode>();
			getLeafs(root,leafs,0);
			LinkedList<String> allLeafAttributes = new LinkedList<String>();
			Iterator<LogicTreeNode> j = leafs.iterator();
			LinkedList<String> allPrefixes = new LinkedList<String>();
			
			while(j.hasNext())
			{
				LogicTreeNode leaf = j.next();
				allLeafAttributes.addAll(leaf.attributes);
				if(leaf.parameters.size() >= 2)
					allPrefixes.add(leaf.getCorrelation());
			}
			Iterator<String> k = allLeafAttributes.iterator();
			
			StringTokenizer a = new StringTokenizer(prefix,".");
			String lastPrefix = "";
			while(a.hasMoreTokens())
				lastPrefix = a.nextToken();
			
			while(k.hasNext())
			{
				String thisAttributeInternal = k.next();
				st = new StringTokenizer(thisAttributeInternal,".");
				String nameInternal = st.nextToken();
				while(st.hasMoreTokens())
					nameInternal = st.nextToken();
				String prefixInternal = thisAttributeInternal.substring(0,thisAttributeInternal.length() - nameInternal.length() - 1);
				String lastPrefixInternal = "";
				a = new StringTokenizer(prefixInternal,".");
				// Keeps the last prefix segment that does not start with _AGGREGATE; X._AGGREGATE1
				// gives "X.", and the loop below trims the trailing dot.
				while(a.hasMoreTokens())
				{
					String thisPrefix = a.nextToken();
					if(!thisPrefix.startsWith("_AGGREGATE"))
					{
						lastPrefixInternal = thisPrefix;
						if(a.hasMoreTokens())
							lastPrefixInternal = lastPrefixInternal + ".";
					}
				}
				while(lastPrefixInternal.endsWith("."))
					lastPrefixInternal = lastPrefixInternal.substring(0,lastPrefixInternal.length()-1);
				// && binds tighter than ||, so the qualified name is kept if a leaf has the same
				// name under a different last prefix, or if this prefix is a correlation name.
				if(name.equals(nameInternal) && !lastPrefix.equals(lastPrefixInternal) || allPrefixes.contains(Utility_2.prefix(thisAttribute)))
				{
					isNeeded = true;
				}
			}
			
			String lookFor = Utility_2.suffix(thisAttribute);
			int count = 0;
			// The attribute is also needed when two root attributes share this suffix, since the
			// bare name would be ambiguous.
			for(int m = 0; m < root.getAttributes().size(); m++)
			{
				if(Utility_2.suffix((String) root.getAttributes().get(m)).equals(lookFor))
					count++;
			}
			if(count > 1)
			{
				isNeeded = true;
			}
				
			if(isNeeded || thisAttribute.startsWith("_Projection"))
			{
				int same = 0;
				Iterator<String> l = root.attributes.iterator();
				System.out.println("\nLogicPlanEditor refactorSQL ATTRIBUTI SELECT refactored : \n"+  refactored);
				while(l.hasNext())
				{
					if(Utility_2.lastSuffix(l.next()).equals(Utility_2.lastSuffix(thisAttribute)))
						same++;
					
				}
				
				// " AS name" is added only when the last suffix is unique among root attributes
				// and the attribute is neither a projection nor correlated.
				if(same < 2 && !thisAttribute.startsWith("_Projection") && (!allPrefixes.contains(Utility_2.prefix(thisAttribute))))
				{
					int index = refactored.indexOf(thisAttribute);
					int from = refactored.indexOf("FROM");
					System.out.println("\nLogicPlanEditor  refactorSQL ATTRIBUTI SELECT refactored INDEX : \n"+  index + " from "+ from);
					// rinomina solo le occorrenze nella lista della SELECT
					while(index != -1 && index< from)
					{
						// The character after the match must be a delimiter, so a longer name that
						// starts with the same text is not renamed.
						if(tokens.indexOf(refactored.charAt(index+thisAttribute.length())) != -1)
						{
						// The rename is skipped when an alias exists, or when the occurrence
						// already stands just before or just after " AS ".
						if(getAlias(name, root) == "" && !(refactored.substring(index+thisAttribute.length()).startsWith(" AS ")) && !(refactored.substring(index-4).startsWith(" AS ")))
							refactored = refactored.substring(0,index) + Utility_2.myReplaceFirst(thisAttribute, thisAttribute + " AS " + name, refactored.substring(index));
						System.out.println("\nLogicPlanEditor  refactorSQL ATTRIBUTI SELECT refactored : \n"+  refactored);
						
						}
						
						// indexOf on the remainder is relative, so index and the attribute length
						// are added back.
						index = refactored.substring(index + thisAttribute.length()).indexOf(thisAttribute)+index + thisAttribute.length();
						System.out.println("\nLogicPlanEditor  refactorSQL ATRIBUTI SELECT refactored INDEX : \n"+  index + "\nrefactorSQL VALORE IF FINALE "+  (refactored.substring(index + thisAttribute.length()).indexOf(thisAttribute)));
						if(refactored.substring(index + thisAttribute.length()).indexOf(thisAttribute)== -1)
						{
							index = -1;
						}
					}
					
				}
			}
			else
			{
				// When the attribute is not needed, its qualification is replaced by the bare
				// name.
				refactored = Utility_2.myReplaceAllToken(thisAttribute, name, refactored);
				System.out.println("\nLogicPlanEditor refactorSQL ATTRIBUTI SELECT prima di ELSE refactored : \n"+  refactored + " thisAttribute "+ thisAttribute +" name "+ name );
			}
			// Reset so each attribute is judged on its own.
			isNeeded = false;
		}
		System.out.println("\nLogicPlanEditor  refactorSQL FINE RETURN refactored : \n"+  refactored);
		return refactored;
	}
	
	private String subExpWithValues(String expression)
	{
		System.out.println("\nLogicPlanEditor  subExpWithValues INIZIO expression: \n"+   expression);
		String res = expression;
		StringTokenizer st = new StringTokenizer(expression,"+-*/^()><=, \n");
		while(st.hasMoreTokens())
		{
			String thisExpr = st.nextToken();
			if(thisExpr.startsWith("_Projection"))
			{
				System.out.println("\nLogicPlanEditor subExpWithValues _Projection Utility.prefix(thisExpr) : \n"+Utility_2.prefix(thisExpr) + "\n exprEnv.getExpressionFromPrefix(Utility.prefix(thisExpr)) "+exprEnv.getExpressionFromPrefix(Utility_2.prefix(thisExpr)));
				Expression e = exprEnv.getExpressionFromPrefix(Utility_2.prefix(thisExpr));
				// A prefix with no stored expression is left as it is.
				if(e != null)
					res = Utility_2.myReplaceAllToken(e.getName(), e.getExpression(), res);}
		}
		System.out.println("\nLogicPlanEditor  subExpWithValues FINE return res: \n"+   res);
		return res;
	}
	
	private String instantiateExpressions(String expression, LogicTreeNode root)
	{
		System.out.println("\nLogicPlanEditor  instantiateExpressions  INIZIO expression: "+ expression+ "\n");
		String res = expression;
		StringTokenizer st = new StringTokenizer(expression,"+-*/^()><=, \n");
		while(st.hasMoreTokens())
		{
			String thisExpr = st.nextToken();
			if(thisExpr.startsWith("_Projection"))
			{
				String lastAlias = exprEnv.getLastExprAlias(thisExpr);
				String exprValue = exprEnv.getExpression(lastAlias);
				
				System.out.println("\nLogicPlanEditor  instantiateExpressions ERRORE LogicTreeNode : "+ root.getClass().getName()+ "\n");
				// When the expression contains '+', only the last suffix of the alias is replaced.
				int idx = exprValue.indexOf('+');
				if(idx != -1)
				{
					System.out.println("\nLogicPlanEditor  instantiateExpressions ERRORE LogicTreeNode : "+ Utility_2.lastSuffix(lastAlias)+ "\n");
					lastAlias = Utility_2.lastSuffix(lastAlias);
				}
						
				System.out.println("\nLogicPlanEditor  instantiateExpressions ERRORE lastAlias : "+ lastAlias +" exprValue "+ exprValue+ "\n");
				System.out.println("\nLogicPlanEditor  instantiateExpressions CORREZIONE lastAlias : "+ lastAlias +" exprValue "+ exprValue+ "\n");
				
				// Nested projections are expanded first; a definition that refers back to itself
				// would make this recursion endless.
				if(exprValue.contains("_Projection"))
				{	
					System.out.println("\nLogicPlanEditor  instantiateExpressions  if(exprValue.contains(_Projection)) : \n VECCHIO exprValue "+ exprValue+ "\n");
					exprValue = instantiateExpressions(exprValue,root);
					System.out.println("\nLogicPlanEditor  instantiateExpressions  if(exprValue.contains(_Projection)) : \n NUOVO exprValue "+ exprValue+ "\n");
				}
				res = Utility_2.myReplaceAllToken(lastAlias,exprValue,res);
				
			}
		}
		// Second pass: each aliased attribute is replaced by what findOriginal returns, with any
		// projections inside it substituted.
		st = new StringTokenizer(res,"+-*/^()><=, \n");
		while(st.hasMoreTokens())
		{
			String thisAttr = st.nextToken();
			String alias = getAlias(thisAttr,root);
			if(!alias.equals(""))
			{
				String original = Utility_2.findOriginal(thisAttr,root);
				if(original.contains("_Projection"))
				{
					original = subExpWithValues(original);
				}	
				res = Utility_2.myReplaceAllToken(thisAttr,original,res);
				alias = getAlias(original,root);
			}
		}
		
		// ripete finche' restano attributi con alias da espandere
		LinkedList<String> exprAttr = Utility_2.getExpressionAttributes(res);
		Iterator<String> ea = exprAttr.iterator();
		boolean again = false;
		while(ea.hasNext())
		{
			String nextExprAttr = ea.next();
			// Another pass runs only when an aliased attribute's alias does not contain that
			// attribute, so a self-referencing alias does not loop.
			if(!getAlias(nextExprAttr,root).equals("") && !Utility_2.getExpressionAttributes(getAlias(nextExprAttr,root)).contains(nextExprAttr))
					again = true;
		}
		
		if(again)
			return instantiateExpressions(res,root);
		else
			return res;
	}

}
