package mivalia;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import javax.swing.JDialog;

public class LogicPlanEditor extends JDialog{
	private Environment exprEnv = new Environment();
	
	//separators for token massage
	String tokens = "+-*/^()><=, \n";
	
	/**
	 * Adds prefix to every name in attr wherever node uses it: attribute list, alias list, join or
	 * restriction condition, or aggregate expression. Each entry in attr must contain at least one
	 * dot, because two tokens are read unconditionally.
	 */
	void addPrefixToSameOnly(LogicTreeNode node, String prefix, LinkedList<String> attr){
		
		Iterator<String> i= attr.iterator();
		String thisAttribute;
		int index = -1;
		System.out.println("\n=====LogicPlanEditor addPrefixToSameOnly INIZIO : \nprefix = "+prefix+"\nattr = "+attr);
		System.out.println("\n=====LogicPlanEditor addPrefixToSameOnly INIZIO : \nLogicTreeNode OPERANDO = "+node);
		while(i.hasNext()){
	         thisAttribute = i.next(); 
	         index=node.attributes.indexOf(thisAttribute); 
	         StringTokenizer st= new StringTokenizer(thisAttribute, ".");
	         
	        // For "T.col", oldprefix is "T" and oldname is "col". Any further parts are appended
	        // to oldname below.
	        String oldprefix= st.nextToken();
			String oldname= st.nextToken();
	         
	         System.out.println("\nLogicPlanEditor addPrefixToSameOnly WHILE:\nthisAttribute OPERANDO = "+thisAttribute);
	         //sistemare per natural join
	         if(node instanceof LogicNodeJoin && ((LogicNodeJoin)node).natural.contains("Natural")){//attributi di un natural join
	        	 System.out.println("\nLogicPlanEditor addPrefixToSameOnly ((LogicNodeJoin)node).condition "+((LogicNodeJoin)node).condition+" natural "+((LogicNodeJoin)node).natural);
	        	 index= ((LogicNodeJoin)node).condition.indexOf(thisAttribute);
				 System.out.println("\nLogicPlanEditor addPrefixToSameOnly da GENERATEVIEWS JOIN CONDITION : "+((LogicNodeJoin)node).condition+" thisAttribute "+thisAttribute+" index "+index+" prefix "+prefix+" oldname "+oldname);
				 System.out.println("\nLogicPlanEditor addPrefixToSameOnly da GENERATEVIEWS JOIN CONDITION : \n tokens.indexOf  "+tokens.indexOf(((LogicNodeJoin)node).condition.charAt(index+thisAttribute.length()-1))+" tokens.indexOf((( "+tokens.indexOf(((LogicNodeJoin)node).condition.charAt(Math.max(0, index))));
				
				 if(index!=-1){
					String replaced;
					if(!(getAlias(thisAttribute,node).equals(""))){
						// Unlike the other branches, an aliased attribute here keeps its old
						// prefix between the new prefix and the name.
						replaced = myReplaceAll(thisAttribute,prefix+"."+oldprefix+"."+oldname,((LogicNodeJoin)node).condition);
					}else{
						replaced = myReplaceAll(thisAttribute,prefix+"."+thisAttribute,((LogicNodeJoin)node).condition);
					}
					((LogicNodeJoin)node).condition=replaced;
					System.out.println("\nLogicPlanEditor addPrefixToSameOnly da GENERATEVIEWS NEW JOIN CONDITION : \n "+((LogicNodeJoin)node).condition);
					
				 }
				 // For natural joins only the condition is rewritten. The attribute list and alias
				 // lists are left as they are.
				 continue;
	         }else{
	        	 System.out.println("\nLogicPlanEditor addPrefixToSameOnly node.attributes.indexOf(thisAttribute) procede if(index != -1) "+index+" thisAttribute "+thisAttribute+"\nnode.attributes "+node.attributes);		        	 
	         }
	         
	         // With "T.a.b", oldname becomes "a.b". The natural join branch above runs before this
	         // loop, so it sees only "a".
	         while( st.hasMoreTokens()){
	        	 oldname=oldname.concat("."+st.nextToken());
	         }
	         
	         //se è cosi basta aggiungere solamente l'alias
	         if (node instanceof LogicNodeProjection || node instanceof LogicNodeDistinct){
	        	 System.out.println("\nLogicPlanEditor addPrefixToSameOnly OPERANDO PROJECT O DISTINCT \n chiama getAlias(thisAttribute, node) "+getAlias(thisAttribute, node));
	        	 //controllo se ha alias cioe se è una riga come ad es. MODELCOD AS MOD. 
	        	 if(!(getAlias(thisAttribute, node).equals(""))){
	        		 if (node instanceof LogicNodeProjection) {
	        			 System.out.println("\nLogicPlanEditor addPrefixToSameOnly OPERANDO PROJECT O DISTINCT \nprima node.replacePrefixInAliasList "+(LogicNodeProjection) node);
	        		 ((LogicNodeProjection) node).replacePrefixInAliasList(prefix, oldname, oldprefix);
	        		 System.out.println("\nLogicPlanEditor addPrefixToSameOnly OPERANDO PROJECT O DISTINCT \ndopo node.replacePrefixInAliasList "+(LogicNodeProjection) node);
	                    }
	        	 }else{//se non ha alias aggiunge il prefisso all'alias.
	        		 if(node instanceof LogicNodeProjection)
	        		 ((LogicNodeProjection)node).addPrefixToAliasList(prefix, oldname, oldprefix);
	        	 }
	         }
	       //se è{SELECT AVG(Amount) AS  FROM orders} allora rimpiazza AVG(Amount) con AVG(ORDERS.Amount)
	         if(node instanceof LogicNodeGroupBy){
 	        	((LogicNodeGroupBy)node).addPrefixToAliasList(prefix,oldname,oldprefix);
 	        	LogicNodeGroupBy nodeG = (LogicNodeGroupBy)node;
	        	int id = nodeG.getUniqueId();
		        Iterator<Expression> j = exprEnv.getExpressionList().iterator();
		         while(j.hasNext()) {
	                Expression thisExpression = j.next();
	                // Only expressions registered under this group-by node's unique id are
	                // changed.
	                if(thisExpression.id == id) {
	                	String expr = thisExpression.getExpression();
	                	// The argument runs from just after the first '(' to before the last
	                	// character. For example, "AVG(Amount)" gives "Amount", and with prefix
	                	// "P" a match becomes "AVG(P.Amount)".
	                	int replaceStart = expr.indexOf('(')+1;
	                	String fdaAttr = expr.substring(replaceStart, expr.length()-1);
	                	if(fdaAttr.equals(thisAttribute)){
	                		expr = expr.substring(0, replaceStart)+prefix+"."+expr.substring(replaceStart, expr.length());
	                		thisExpression.modifyExpression(expr);
	                	}
	                }
	             }
	        	
			}
	         
	         // Conditions are rewritten only when the attribute appears in the node's own
	         // attribute list.
	         if(index != -1){
	        	//attributes dei nodi di AinN
	        	 if(!(getAlias(thisAttribute,node).equals(""))){
	        		 // With an alias the old prefix is dropped, so "T.col" becomes prefix +
	        		 // ".col". Without one it is kept, giving prefix + ".T.col".
	        		 node.attributes.set(index, prefix+"."+oldname);
	        	 }else{
	        		 node.attributes.set(index, prefix+"."+thisAttribute);
	        	 }
		        	 
	        	//conditions dei nodi di AinN
	        	if(node instanceof LogicNodeRestriction){
	        		 index=((LogicNodeRestriction)node).condition.indexOf(thisAttribute);
	        		 // Only the first occurrence of the attribute is checked. It must be bounded
	        		 // by a separator from tokens, or by the start or end of the string, so "col"
	        		 // inside "col2" triggers no replacement.
	        		 if(index!=-1 && (index+thisAttribute.length()==((LogicNodeRestriction)node).condition.length() || tokens.indexOf(((LogicNodeRestriction)node).condition.charAt(index+thisAttribute.length()))!=-1) && (index==0 || tokens.indexOf(((LogicNodeRestriction)node).condition.charAt(Math.max(0, index-1)))!=-1)){
	        			 String replaced;
	        			if(!(getAlias(thisAttribute,node).equals(""))){
	        				replaced = myReplaceAll(thisAttribute,prefix+"."+oldname,((LogicNodeRestriction)node).condition);
	        			}else{
	        				replaced = myReplaceAll(thisAttribute,prefix+"."+thisAttribute,((LogicNodeRestriction)node).condition);
	        			}
	        				((LogicNodeRestriction)node).condition=replaced;
	        		 }
	        	 }
	        	if(node instanceof LogicNodeJoin && !((LogicNodeJoin)node).natural.contains("Natural")){
	        		 index=((LogicNodeJoin)node).condition.indexOf(thisAttribute);
					 System.out.println("\nLogicPlanEditor addPrefixToSameOnly da GENERATEVIEWS JOIN CONDITION : "+((LogicNodeJoin)node).condition+" thisAttribute "+thisAttribute+" index "+index+" prefix "+prefix);
	        		 if(index!=-1 && (index+thisAttribute.length()==((LogicNodeJoin)node).condition.length() || tokens.indexOf(((LogicNodeJoin)node).condition.charAt(index+thisAttribute.length()))!=-1) && (index==0 || tokens.indexOf(((LogicNodeJoin)node).condition.charAt(Math.max(0, index-1)))!=-1)){
	        			 String replaced;
	        			 if(!(getAlias(thisAttribute,node).equals(""))){
	        					replaced = myReplaceAll(thisAttribute,prefix+"."+oldname,((LogicNodeJoin)node).condition);
	        				}else{
	        					replaced = myReplaceAll(thisAttribute,prefix+"."+thisAttribute,((LogicNodeJoin)node).condition);
	        				}
	        				((LogicNodeJoin)node).condition=replaced;
							System.out.println("\nLogicPlanEditor addPrefixToSameOnly da GENERATEVIEWS NEW JOIN CONDITION : "+((LogicNodeJoin)node).condition);
	        		 }
	        	}
	         }
	         if(node instanceof LogicNodeRestriction){
		         index=((LogicNodeRestriction)node).condition.indexOf(thisAttribute);
	        	
	        }
	    }// end while

	}
	
	boolean queryComplete = false;
	boolean PrimaView = true;
	LinkedList<String> viewsToDrop = new LinkedList<String>();
	LinkedList<String> IdeDiASdiVIEW = new LinkedList<String>();
};
