package mivalia;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import javax.swing.JDialog;

import windows.GUIJRS;

/**
 *
 * @note transient is used in order to avoid serialisation
 */
public class LogicPlanEditor extends JDialog {
    
    /**
     * Nodes with a greater getLevel() sort first, so the work list is handled from the highest
     * level down.
     */
    private class SortNodesByLevel implements Comparator<LogicTreeNode> 
        {
            public int compare(LogicTreeNode n1, LogicTreeNode n2)
            {
                return n2.getLevel() - n1.getLevel() ;
            }
    }
    
    private transient MivaLiaTree tree = new MivaLiaTree();   //DA RIVEDERE
    private transient GUIJRS.LogicTree Jrs;
    String aliasprefix="";
    boolean queryComplete=false;
    boolean PrimaView=true;
    LinkedList<String> viewsToDrop = new LinkedList<String>();
    
    String generateViews(LogicTreeNode root,LogicTreeNode originalRoot){
        System.out.println("\nLogicPlanEditor generateViews INIZIO: ====================");
        boolean dontCut = false;
        String result = "";
        String view = "";
        // PrimaView is set to true on entry and on every return.
        PrimaView=true;
        boolean subtreeWithProject = false;
        LinkedList<LogicTreeNode> nodes = visit(root);
        LinkedList<LogicTreeNode> leafs = new LinkedList<LogicTreeNode>();
        getLeafs(root, leafs, 0);
        Collections.sort(nodes, new SortNodesByLevel());
        LogicTreeNode thisNode, parent;
        int index = 0;
        // LinkedList.get(0) throws on an empty list. This assignment also keeps thisNode set for
        // the final print.
        thisNode = nodes.get(index);
        while (index < nodes.size()) {
            thisNode = nodes.get(index);
            System.out.println("\nLogicPlanEditor generateViews while(a < nodes.size()) thisNode: "+thisNode);
                view = "";
                // A projection with a group-by ancestor becomes its own view.
                if (thisNode instanceof LogicNodeProjection && thisNode.parentsContainsGBY()) {
                    view = view+subTreeToSQL(thisNode);
                    System.out.println("\nLogicPlanEditor generateViews RISULTATO di subTreeToSQL di");
                    System.out.println("DOPO PROJECT CON ANCESTOR UN GROUPBY\n" + view);
                } else if (thisNode instanceof LogicNodeIntersection) {
                    view = view+subTreeToSQL(thisNode.getLeft());
                    view =view+ "INTERSECT \n";
                    view = view+subTreeToSQL(thisNode.getRight());
                } else if (thisNode instanceof LogicNodeMinus) {
                    System.out.println("\nLogicPlanEditor generateViews thisNode instanceof LogicNodeMinus PRIMA DI subTreeToSQL left=====: views");
                    view = view+subTreeToSQL(thisNode.getLeft());
                    System.out.println("\nLogicPlanEditor generateViews thisNode instanceof LogicNodeMinus dopo subTreeToSQL1 left=====: views \n" + view);
                    view = view+ "EXCEPT \n";
                    System.out.println("\nLogicPlanEditor generateViews thisNode instanceof LogicNodeMinus dopo EXCEPT=====: views \n" + view);
                    view = view+subTreeToSQL(thisNode.getRight());
                    System.out.println("\nLogicPlanEditor generateViews thisNode instanceof LogicNodeMinus dopo subTreeToSQL2 right=====: views \n" + view);
                } else if (thisNode instanceof LogicNodeUnion) {
                    
                    view = view+subTreeToSQL(thisNode.getLeft());
                    view = view+"UNION \n";
                    view = view+subTreeToSQL(thisNode.getRight());
                } else if (thisNode instanceof LogicNodeDivision){
                    
                    ///// L'OPERANDO ESTERNO /////////
                    String leftQuery = subTreeToSQL(thisNode.getLeft());
                    leftQuery=Utility_2.myReplaceAll("SELECT", "", leftQuery);
                    leftQuery=Utility_2.myReplaceAll("DISTINCT", "", leftQuery);
                    leftQuery=Utility_2.myReplaceAll("FROM", "", leftQuery);
                    
                    // After the keywords are stripped, the left operand is expected as "x, y\n
                    // table". For example, "SELECT DISTINCT R.a, R.b\nFROM R" yields R.a, R.b and
                    // R. Without a comma or a newline, substring gets -1 and throws.
                    String attributoNonInterno=leftQuery.substring(0,leftQuery.indexOf(','));
                    attributoNonInterno=attributoNonInterno.trim();
                    String attributoInterno=leftQuery.substring(leftQuery.indexOf(',')+1,leftQuery.indexOf("\n"));
                    attributoInterno=attributoInterno.trim();
                    String operandoEsterno=leftQuery.substring(leftQuery.indexOf("\n")+1,leftQuery.length());
                    operandoEsterno=operandoEsterno.trim();
                    
                    
                    ///// L'OPERANDO INTERNO ///////////
                    String rightQuery = subTreeToSQL(thisNode.getRight());
                    rightQuery=Utility_2.myReplaceAll("SELECT", "", rightQuery);
                    rightQuery=Utility_2.myReplaceAll("DISTINCT", "", rightQuery);
                    rightQuery=Utility_2.myReplaceAll("FROM", "", rightQuery);
                    
                    // The right operand must hold a newline, with its single attribute before it
                    // and the operand after it.
                    String attributo=rightQuery.substring(0,rightQuery.indexOf("\n"));
                    
                    attributo=attributo.trim();
                    
                    String operandoInterno=rightQuery.substring(rightQuery.indexOf("\n")+1,rightQuery.length());
                    operandoInterno=operandoInterno.trim();
                    // Correlation names take a fresh sequence number from tree. They are left
                    // empty when the operand already contains a space, so a second alias is never
                    // appended.
                    String correlationOuterSoloNonInterno = "OS"+tree.getNextSeqNumber();
                    if(operandoEsterno.contains(" "))
                        correlationOuterSoloNonInterno="";
                    String correlationOuterSoloNonInterno11="";
                    // The attribute is qualified with its prefix only when that prefix is a
                    // correlation of the original tree. The qualification is dropped again when
                    // getAlias finds an alias.
                    if(Utility_2.findCorrelations(originalRoot).contains(Utility_2.prefix(Utility_2.suffix(thisNode.getLeft().attributes.getFirst())))){
                        correlationOuterSoloNonInterno11=Utility_2.prefix(Utility_2.suffix(thisNode.getLeft().attributes.getFirst()))+".";
                    }
                    String corrLE1m="";
                    corrLE1m = this.getAlias(Utility_2.suffix(thisNode.getLeft().attributes.getFirst()), originalRoot);
                    if(!corrLE1m.equals(""))
                        correlationOuterSoloNonInterno11="";
                    
                    String correlationOuterSoloInterno = "OI"+tree.getNextSeqNumber();
                    if(operandoInterno.contains(" "))
                        correlationOuterSoloInterno="";
                    String correlationOuterSoloInterno11="";
                    if(Utility_2.findCorrelations(originalRoot).contains(Utility_2.prefix(Utility_2.suffix(thisNode.getRight().attributes.getFirst())))){
                        correlationOuterSoloInterno11=Utility_2.prefix(Utility_2.suffix(thisNode.getRight().attributes.getFirst()))+".";
                    }
                    corrLE1m="";
                    corrLE1m = this.getAlias(Utility_2.suffix(thisNode.getRight().attributes.getFirst()), originalRoot);
                    if(!corrLE1m.equals(""))
                        correlationOuterSoloInterno11="";
                    
                    String correlationOuterSoloNonInterno2 = "OS"+tree.getNextSeqNumber();
                    String correlationOuterSoloNonInterno22="";
                    // The left child must have at least two attributes, or get(1) throws.
                    if(Utility_2.findCorrelations(originalRoot).contains(Utility_2.prefix(Utility_2.suffix(thisNode.getLeft().attributes.get(1))))){
                        correlationOuterSoloNonInterno22=Utility_2.prefix(Utility_2.suffix(thisNode.getLeft().attributes.get(1)))+".";
                    }
                    corrLE1m="";
                    corrLE1m = this.getAlias(Utility_2.suffix(thisNode.getLeft().attributes.get(1)), originalRoot);
                    if(!corrLE1m.equals(""))
                        correlationOuterSoloNonInterno22="";
                    
                    // per metterle on
                    boolean divisioneConQuantificatore = false;
                    
                    if(divisioneConQuantificatore)
                    {
                        view=view+Utility_2.alignTo(16, "SELECT")+"DISTINCT"+" "+correlationOuterSoloNonInterno11+attributoNonInterno+"\n";
                        view=view+Utility_2.alignTo(16, "FROM ")+operandoEsterno+" "+correlationOuterSoloNonInterno+"\n";
                        view=view+Utility_2.alignTo(16,"WHERE ")+"NOT EXISTS \n";
                        view=view+Utility_2.alignTo(16,"")+Utility_2.alignTo(16,"(SELECT ")+"* "+"\n";
                        view=view+Utility_2.alignTo(16,"")+Utility_2.alignTo(16,"FROM ")+operandoInterno+" "+correlationOuterSoloInterno+"\n";
                        view=view+Utility_2.alignTo(16,"")+Utility_2.alignTo(16,"WHERE ")+"NOT EXISTS \n";
                        view=view+Utility_2.alignTo(16,"")+Utility_2.alignTo(16,"")+Utility_2.alignTo(16,"(SELECT ")+"* \n";
                        view=view+Utility_2.alignTo(16,"")+Utility_2.alignTo(16,"")+Utility_2.alignTo(16,"FROM ");
                        if(operandoEsterno.contains(" "))
                            view=view+operandoEsterno.substring(0,operandoEsterno.indexOf(" "));
                        else
                            view=view+operandoEsterno;
                        view=view+" "+correlationOuterSoloNonInterno2+"\n";
                        view=view+Utility_2.alignTo(16,"")+Utility_2.alignTo(16,"")+Utility_2.alignTo(16,"WHERE ")+correlationOuterSoloNonInterno2+"."+correlationOuterSoloNonInterno11+Utility_2.suffix(attributoNonInterno)+" = "+correlationOuterSoloNonInterno;
                        if(!correlationOuterSoloNonInterno.equals(""))
                            view=view+".";
                        view=view+correlationOuterSoloNonInterno11+attributoNonInterno+"\n";
                        view=view+Utility_2.alignTo(16,"")+Utility_2.alignTo(16,"")+Utility_2.alignTo(16,"  AND ")+correlationOuterSoloNonInterno2+"."+correlationOuterSoloNonInterno22+Utility_2.suffix(attributoInterno)+" = "+correlationOuterSoloInterno;
                        if(!correlationOuterSoloInterno.equals(""))
                            view=view+".";
                        view=  view+correlationOuterSoloInterno11+attributo+"))\n";
                    }// end if quantificatore
                    
                    else
                    { // se no quantificatore
                        
                        
                        // An outer value is kept when its count of rows matching the inner set
                        // equals the size of the inner set.
                        view=view+Utility_2.alignTo(16,"SELECT ")+correlationOuterSoloNonInterno11+attributoNonInterno+"\n";
                        view=view+Utility_2.alignTo(16,"FROM ")+operandoEsterno+" "+"\n";
                        view=view+Utility_2.alignTo(16,"WHERE ")+attributoInterno+" IN"+"\n";
                        
                        view=view+"(SELECT "+attributoInterno+"\n";
                        view=view+Utility_2.alignTo(16," ")+Utility_2.alignTo(16,"FROM ")+operandoInterno+")"+"\n";
                        view=view+Utility_2.alignTo(16,"GROUP BY")+attributoNonInterno+"\n";
                        view=view+Utility_2.alignTo(16,"HAVING ")+"COUNT(*) = "+"\n";
                        view=view+Utility_2.alignTo(16,"")+Utility_2.alignTo(16,"(SELECT ")+"COUNT(*) "+"\n";
                        view=view+Utility_2.alignTo(16,"")+Utility_2.alignTo(16,"FROM ")+operandoInterno+")"+"\n";
                        
                    } //end divisine con COUNT
                    
                    
                    
                    
                } else if (thisNode instanceof LogicNodeGroupBy) {
                    System.out.println("\nLogicPlanEditor generateViews INIZIO CASO di un LogicNodeGroupBy =====: views \n" + view);
                    parent = thisNode.getTreeParent();
                    LogicNodeGroupBy gb = (LogicNodeGroupBy)thisNode;
                    // Absorbs the chain of unary parents above the group-by into this one view,
                    // and removes them from the work list so they get no view of their own. The
                    // walk stops at the root, at a non-unary parent, at another group-by, and at a
                    // restriction when the group-by has no attributes.
                    while (parent != null && !dontCut && thisNode != root && parent.arity == 1 && !(parent instanceof LogicNodeGroupBy) && (!gb.attributes.isEmpty() || !(parent instanceof LogicNodeRestriction))) {
                        nodes.remove(parent);
                        thisNode = parent;
                        parent = thisNode.getTreeParent();
                    }
                    System.out.println("\nLogicPlanEditor generateViews prima di subTreeToSQL di un LogicNodeGroupBy =====: views \n" + view);
                    view=view+subTreeToSQL(thisNode);
                    
                    // The loop iterates a copy of the group-by attributes.
                    LinkedList<String> groupByAttributes = new LinkedList<String>(gb.getAttributes());
                    Iterator<String> it = groupByAttributes.iterator();
                    String t = "";
                    view = view+ "\n"+Utility_2.alignTo(16,"GROUP BY ");
                    while (it.hasNext()) {
                        String thisAttribute = it.next();
                        StringTokenizer st = new StringTokenizer(thisAttribute,".");
                        // Throws when the attribute is empty or made only of dots.
                        String prefix = st.nextToken();
                        // caso in cui nel GB ho attr di aggregazione o proiezione innestate
                        if(prefix.startsWith("_Projection") || prefix.startsWith("_AGGREGATE")){
                            // Only _AGGREGATE attributes that have an alias and appear in
                            // gb.attributes are grouped, rewritten to aliasprefix plus their
                            // original name. _Projection attributes are never added.
                            if(prefix.startsWith("_AGGREGATE") && !getAlias(thisAttribute, root).equals("") && gb.attributes.indexOf(thisAttribute)!=-1){
                                thisAttribute=findOriginal(thisAttribute, root);
                                thisAttribute=aliasprefix+"."+thisAttribute;
                                t = t + thisAttribute + ", ";
                            }// end group by _AGGREGATION
                        }// end if aggregations on top
                        // caso in cui nel GB NON ho attr di aggregazione o proiezione
                        else{
                            if(!getAlias(thisAttribute, root).equals("")){
                                String thisAlias = findOriginal(thisAttribute, root);
                                st = new StringTokenizer(thisAttribute,".");
                                prefix = st.nextToken();
                                t = t + aliasprefix+"."+thisAlias+ ", ";
                                
                            }// end if è alias
                            else
                                t = t + thisAttribute + ", ";}
                    }// end ciclo sul Groupby
                    
                    // Each attribute was appended with ", ", so the last two characters are
                    // trimmed. With no attribute, the 16 characters of the aligned "GROUP BY "
                    // header are cut off instead.
                    if (t.length() > 1)
                        view = view+ t.substring(0, t.length()-2) + "\n";
                    else
                        view = view.substring(0, view.length()-16);
                    int indexOfHaving = view.indexOf("HAVING");
                    int indexOfOrderBy = view.indexOf("ORDER BY");
                    
                    // if HAVING does not exist, use ORDER BY
                    if (indexOfHaving == -1)
                        indexOfHaving = indexOfOrderBy;
                    // if HAVING and ORDER BY exist
                    else if (indexOfHaving != -1 && indexOfOrderBy != -1)
                        indexOfHaving = Math.min(indexOfHaving, indexOfOrderBy);
                    
                    
                    if (indexOfHaving != -1 && t.length() > 1){
                        // Moves the GROUP BY clause in front of the earlier of HAVING and ORDER
                        // BY. The tail is cut at the first "GROUP BY" in the old text, which is
                        // the clause appended above when the subtree SQL has none of its own.
                        view = view.substring(0, indexOfHaving) + Utility_2.alignTo(16,"GROUP BY ") + t.substring(0, t.length()-2) + "\n" + view.substring(indexOfHaving, view.indexOf("GROUP BY"));
                    }
                    else if(!view.equals(""))
                        gb.resetAliases();
                    System.out.println("\nLogicPlanEditor generateViews per il LogicNodeGroupBy: views \n" + view);
                    
                }// end GROUPBY FINE CASO if (thisNode instanceof LogicNodeGroupBy) {
                
                else if (thisNode.getTreeParent() != null && (thisNode.getLeft() != null || thisNode.getRight() != null) && thisNode.getTreeParent() instanceof LogicNodeDivision) {
                    view=view+subTreeToSQL(thisNode);
                    
                }
                
                
                System.out.println("\nLogicPlanEditor generateViews PRIMA di refactorSQL: views \n" + view);
                if (!view.equals("")) {
                    view = refactorSQL(view, thisNode);
                    System.out.println("\nLogicPlanEditor generateViews DOPO  refactorSQL mette CREATE VIEW: result \n" + result);
                    // A non-root result becomes a named view and the node is reduced to a leaf
                    // that refers to it. Ancestors and the node itself get the view prefix before
                    // the children are detached.
                    if (thisNode != root) { // se non è la radice
                        String viewName = "LTV"+Jrs.seqNumber();
                        // Each created view name is appended here, and this method never clears
                        // the list.
                        viewsToDrop.add(viewName);
                        result = result+("CREATE VIEW "+viewName+" AS\n"+view+";\n");
                        System.out.println("\nLogicPlanEditor generateViews DOPO  CREATE VIEW \n" + result);
                        thisNode.parameters = new LinkedList<String>();
                        thisNode.parameters.add(viewName);
                        
                        /////// AGGIORNANDO TUTTI I NODI CHE COME ATTRIBUTI HANNO LO STESSO del nodo della vista
                        // metto il prefisso nei nodi sopra questa vista
                        System.out.println("\nLogicPlanEditor generateViews DOPO CREATE VIEW PASSA AL PADRE\n");
                        LogicTreeNode n = thisNode;
                        while (n.getTreeParent() != null) {
                            n = n.getTreeParent();
                            System.out.println("\nLogicPlanEditor GENERATEVIEWS addPrefixToSameOnly viewName : "+viewName+"\n ATTRIBUTI VISTA OPERANDO "+thisNode.getAttributes());
                            addPrefixToSameOnly(n, viewName,thisNode.getAttributes());
                            // The walk stops at root even when root has parents of its own.
                            if (n == root) {
                                break;
                            }
                        }
                        ////// AGGIORNANDO TUTTI I NODI CHE COME ATTRIBUTI HANNO IL PREFISO NOME_TABELLA.ATTRIBUTO NEL NODO CORRENTE
                        addPrefix(thisNode,viewName);
                        ///// MI SGANCIO DAL FIGLIO CORRENTE
                        thisNode.setLeft(null);
                        thisNode.setRight(null);
                    }//end if non è la radice
                    else { // if view is the root
                        // The root ends the work: its SQL is appended without CREATE VIEW and any
                        // remaining nodes are not processed.
                        queryComplete = true;
                        System.out.println("\nLogicPlanEditor GENERATE VIEWS FINE LA QUERY ============: result \n" + view + "\nqueryComplete " + queryComplete);
                        result = result + view;
                        System.out.println("\nLogicPlanEditor GENERATE VIEWS FINE CON QUERY ============: result \n" + result + "\n thisNode.parameters "+thisNode.parameters+"\nqueryComplete " + queryComplete);
                        PrimaView = true;
                        return result;
                    }// end if è la radice
                }//end if view !=""
                index++;
        }// end ciclo while principale
        System.out.println("\nLogicPlanEditor GENERATE VIEWS FINE SENZA QUERY ============: result \n" + result + "\n thisNode.parameters "+thisNode.parameters+"\nqueryComplete " + queryComplete);
        PrimaView = true;
        return result;
    }//end generateViews
    
    
    /**
     * The search text is matched literally, not as a regular expression.
     */
    String myReplaceAll(String search,String replaceWith,String toReplace){
        String res=toReplace;
        res=res.replace(search,replaceWith);
        return res;
    }
    /**
     * Replaces only the first match, and one extra character after it is also dropped. For
     * example, "cabde" with "ab" replaced by "X" gives "cXe". With no match the input is returned
     * unchanged.
     */
    String myReplaceFirst(String search,String replaceWith,String toReplace){
        String res=toReplace;
        int replacefrom,replaceto;
        replacefrom=res.indexOf(search);
        replaceto=replacefrom+search.length();
        if(replacefrom!=-1){
            res=res.substring(0,replacefrom);
            res=res+replaceWith;
            res=res+toReplace.substring(replaceto+1,toReplace.length());
        }
        return res;
    }
}
