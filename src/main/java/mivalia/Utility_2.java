/*
 * Collects, renames and types the attributes of query plan trees, in twin versions for
 * LogicTreeNode and PhysicalTreeNode trees that share the same logic. visit lists a tree in
 * post-order, and getLeafs lists its leaves while writing each node's depth into it; most other
 * methods walk one of these two lists. Attributes are "prefix.name" strings split at the first
 * dot. getAlias, findOriginal, getAliasFromOld, findAlias and nameBelowRenames follow the names
 * set by projection, distinct, group-by and rename nodes, and getAttributeTypes then looks the
 * resolved columns up in GC_SYSCOLS. The generateEquiJoinCondition methods pair primary key
 * columns of one operand with matching foreign key columns of the other, using GC_SYSKEYS,
 * GC_SYSREF and GC_SYSFOREIGNKEYS, and store the operand positions of each pair in the join node's
 * corr field.
 */
package mivalia;

import catalog.GC_SYSCOLS;
import catalog.GC_SYSFOREIGNKEYS;
import catalog.GC_SYSKEYS;
import catalog.GC_SYSREF;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

//this class contains only utility methods from the visitor pattern and others
public class Utility_2 {
    //sorting nodes by level
    private class SortNodesByLevel implements Comparator<LogicTreeNode> {
        
            /**
             * Orders nodes by descending level. For levels 3 and 1, compare(level 3 node, level 1
             * node) gives 1 - 3 = -2, so the deeper node sorts first. Levels are whatever setLevel
             * last stored, as getLeafs writes them.
             */
            public int compare (LogicTreeNode n1, LogicTreeNode n2) {
                return n2.getLevel() - n1.getLevel(); //reversed
            }
        }
    
     //a visitor utility method that gets all the nodes
    public static LinkedList<LogicTreeNode> visit(LogicTreeNode root) {
        // Post-order: the left subtree's nodes, then the right subtree's, then root last, so
        // descendingIterator yields each node before its descendants. Each level builds a fresh
        // list and copies its children's lists into it, so the tree itself is not changed. root
        // must not be null; only the children are checked.
        LinkedList<LogicTreeNode> nodes = new LinkedList<LogicTreeNode>();
        if (root.getLeft()!=null) nodes.addAll(visit(root.getLeft()));
        if (root.getRight()!=null) nodes.addAll(visit(root.getRight()));
        nodes.add(root);
        return nodes;
    }
    
    //a visitor utility method that gets all the nodes
    public static LinkedList<PhysicalTreeNode> visit (PhysicalTreeNode root) {
        // Same post-order listing as the logical version: left subtree, then right subtree, then
        // root last. Only the children are null-checked.
        LinkedList<PhysicalTreeNode> nodes = new LinkedList<PhysicalTreeNode>();
        if (root.getLeft()!=null) nodes.addAll(visit(root.getLeft()));
        if (root.getRight()!=null) nodes.addAll(visit(root.getRight()));
        nodes.add(root);
        return nodes;
    }
    
    /**
     * Rewrites node.attributes in place, turning each entry "x" into "prefix.x". An entry that
     * already has a prefix gains a second one, so "t.a" with prefix "v" becomes "v.t.a". set
     * replaces an element without changing the list's structure, so the running iterator stays
     * valid while index tracks its position.
     */
    public static void addPrefix(LogicTreeNode node, String prefix) {
        Iterator<String> i = node.attributes.iterator();
        int index = 0;
        while(i.hasNext()) {String thisAttribute = i.next();
        thisAttribute = prefix+"."+thisAttribute;
        node.attributes.set(index, thisAttribute);
        index++;
        }
    }
    
    /**
     * Same in-place rewrite for a physical node: every attribute gets "prefix." in front, with
     * index kept in step with the iterator.
     */
    public static void addPrefix(PhysicalTreeNode node, String prefix) {
        Iterator<String> i = node.attributes.iterator();
        int index = 0;
        while(i.hasNext()) {
            String thisAttribute = i.next();
            thisAttribute = prefix+"."+thisAttribute;
            node.attributes.set(index, thisAttribute);
            index++;
        }
    }
    
    //in toReplace, substitute substring "search" with "replaceWith" only if
    //it is preceded and followed by a separator character (or by the string boundary).
    public static String myReplaceAllToken(String search, String replaceWith, String toReplace) {
        // Scans occurrence by occurrence and resumes after each replacement, so text inserted by
        // replaceWith is not searched again. Example: search "a", replaceWith "t.a", toReplace
        // "a+ab". The match at 0 sits at the string start and before '+', so the result becomes
        // "t.a+ab". The next match, at 4, is followed by 'b', so it is kept, and the scan then
        // ends.
        String res=toReplace; int index=res.indexOf(search);
        boolean precede = false, segue = false;
        while(index!=-1) {
            precede = false; segue = false;
            //test segue
            if( index+search.length()<res.length() ) {
                // The character right after the match must be one of the operators, brackets,
                // comma, space or newline in this set. A match that ends at the end of res passes
                // through the else branch.
                if( "+-*/^()><=, \n".indexOf(res.charAt(index+search.length())) != -1 ) {
                    segue = true;
                }
            } else {
                segue = true;
            }
            //test precede
            if( index>0 ) {
                // Same test on the character before the match; a match at index 0 passes through
                // the else branch.
                if( "+-*/^()><=, \n".indexOf(res.charAt(index-1)) != -1 ) {
                    precede = true;
                }
            } else {
                precede = true;
            }
            // oldindex keeps the match position so the sentinel checks below can tell a real next
            // match from a failed search.
            int oldindex = index;
            if( segue && precede ) {
                // Splices replaceWith over the match: the text before index, then replaceWith,
                // then the text after the old match.
                res = res.substring(0,index)+replaceWith+res.substring(index+search.length(),res.length());
                // Searches only the text after the inserted replaceWith, then converts the
                // relative hit back to an absolute index by adding the offset
                // index+replaceWith.length().
                index = res.substring(index+replaceWith.length()).indexOf(search)+index+replaceWith.length();
                // A failed search returns -1, which the offset turns into exactly
                // oldindex+replaceWith.length()-1, and that value ends the scan. Example: oldindex
                // 0 with replaceWith "t.a" gives 2. A real hit cannot produce this value because
                // the search starts at oldindex+replaceWith.length().
                if( index == oldindex+replaceWith.length()-1 )  index = -1;
            } else {
                // A match without separators on both sides is left in place, and the search
                // resumes right after it using the same offset arithmetic. Example: a skipped
                // match at 4 with search "a" continues from 5.
                index = res.substring(index+search.length()).indexOf(search)+index+search.length();
                // As above, -1 from the search maps to oldindex+search.length()-1 and ends the
                // loop. In the "a+ab" example the value is 4+1-1 = 4.
                if( index == oldindex+search.length()-1 )  index = -1;
            }
        }
        return res;
    }
    
    public static String myReplaceAll(String search, String replaceWith, String toReplace) {
        // String.replace swaps every literal occurrence, with no token-boundary check and no
        // regular-expression handling, unlike myReplaceAllToken.
        return toReplace.replace(search, replaceWith);
    }
    
    /**
     * Replaces only the first literal occurrence; replaceto is used only when search was found.
     * Example: search "e", replaceWith "emp", toReplace "e.sal" gives "emp.sal". A missing search
     * returns toReplace unchanged.
     */
    public static String myReplaceFirst(String search, String replaceWith, String toReplace) {
        String res=toReplace;
        int replacefrom = res.indexOf(search), replaceto = replacefrom + search.length();
        if( replacefrom != -1 ) res = res.substring(0,replacefrom)+replaceWith+res.substring(replaceto,res.length());
        return res;
    }
    
    /**
     * Produces one type string per input attribute, in the same order, so callers can index the
     * result alongside attributes. Each name is first traced below renames, then through aliases.
     * A plain column gets its type from GC_SYSCOLS via its table. A _Projection expression takes
     * the type of its first attribute, or "varchar"/"integer" for a constant. An _AGGREGATE entry
     * is "integer" for COUNT, AVG and SUM, and otherwise the type of its argument. Catalog
     * exceptions from the final branch and errors from recursion propagate to the caller.
     */
    public static LinkedList<String> getAttributeTypes (LinkedList<String> attributes, LogicTreeNode root) throws Exception {
        LinkedList<String> res = new LinkedList<String>();
        String prefix, name;
        System.out.println("\ngetAttributeTypes : attributes "+attributes);
        Iterator<String> i = attributes.iterator();
        while (i.hasNext()) {
            // Renames are undone first, so the alias and leaf searches below work with the name
            // the attribute had under every rename node of root.
            String thisAttr = nameBelowRenames(i.next(), root);
            int puntoIdx = thisAttr.indexOf('.');
            if(puntoIdx!=-1){
                // A dotted name is followed through the alias chain. findOriginal returns its
                // input when no alias applies, so thisAttr changes only when one does, and its
                // prefix and bare name then come from the result.
                String alias = findOriginal(thisAttr, root);
                if ( !alias.equals("") ) thisAttr = alias;
                prefix = prefix(thisAttr);  
                name = suffix(thisAttr);
            }else{
                prefix = "";
                // For a dotless name, a result from findOriginal that differs from the input means
                // the name is an alias of another attribute or expression. The type is then the
                // first type computed for that target, by recursion.
                name = findOriginal(thisAttr, root);
                if ( !name.equals(thisAttr) ) {
                    //this attribute belongs to an expression, its TYPE is the TYPE
                    //of its sub Columns
                    LinkedList<String> exprAttrs = new LinkedList<String>();
                    exprAttrs.add(name);
                    res.add(getAttributeTypes(exprAttrs, root).getFirst());
                    continue;
                }
                // At this point name equals thisAttr, which has no dot, so both branches leave
                // name as thisAttr; the empty check matters only for an empty attribute.
                if ( name.equals("") ) {
                    name = thisAttr;
                } else {
                    name = suffix(name);
                }
                // Searches the leaves, left to right, for a column with this bare name whose
                // prefix is neither the bare name itself nor starts with _Projection or
                // _AGGREGATE. The first candidate that GC_SYSCOLS accepts supplies the type. A
                // rejected lookup is ignored and the search goes on.
                boolean found = false;
                LinkedList<LogicTreeNode> leafs = new LinkedList<LogicTreeNode>();
                // getLeafs also rewrites every node's level as it walks, counting from root at 0.
                getLeafs(root, leafs, 0);
                Iterator<LogicTreeNode> z = leafs.iterator();
                while ( z.hasNext() && !found ) {
                    LogicTreeNode thisLeaf = z.next();
                    Iterator<String> k = thisLeaf.getAttributes().iterator();
                    while(k.hasNext()&&!found) {
                        String thisChildAttr = findOriginal(k.next(), root);
                        if( suffix(thisChildAttr).equals(name) &&
                        !prefix(thisChildAttr).equals(suffix(thisChildAttr))&&
                        !prefix(thisChildAttr).startsWith("_Projection")&&
                        !prefix(thisChildAttr).startsWith("_AGGREGATE")) {    
                            prefix = prefix(thisChildAttr);
                            try {
                                res.add(GC_SYSCOLS.getType(name, prefix).toString());
                                found = true;
                            } catch (Exception e) {/* this is ok*/}
                        }
                    }
                }
                // With no leaf match, the dotless name falls through to the checks below with an
                // empty prefix.
                if(found) continue;
            }
            //this attribute belongs to an expression, its TYPE is the TYPE
            //of its sub Columns
            if(thisAttr.startsWith("_Projection")){
                // A _Projection attribute stands for an expression, whose attribute tokens come
                // from getExpressionAttributes on the bare name. No tokens means a constant, typed
                // "varchar" when the attribute contains a quote and "integer" otherwise, so
                // "_Projection.5" gives "integer". Otherwise the expression takes the type of its
                // first attribute.
                LinkedList<String> exprAttrs = getExpressionAttributes(name);
                if ( exprAttrs.isEmpty() ) {
                    //we assume this is a constant
                    if(thisAttr.contains("'"))res.add("varchar");
                    else res.add("integer");
                } else {
                    res.add(getAttributeTypes(exprAttrs, root).getFirst());
                }
                //this node is an aggregate function
            }else if(thisAttr.startsWith("_AGGREGATE")) {
                // COUNT, AVG and SUM are typed "integer" outright. Other aggregates are typed by
                // their argument: the first token is the function name and the second is its first
                // argument, so "MAX(emp.sal)" yields the type of "emp.sal". A name with fewer than
                // two tokens makes nextToken throw. An argument carrying a _Projection or
                // _AGGREGATE prefix loses it through suffix before the recursion.
                if ( name.startsWith("COUNT") || name.startsWith("AVG") || name.startsWith("SUM")) {
                    res.add("integer");
                } else {
                    StringTokenizer st = new StringTokenizer(name, "+-*/^()><=, \n");
                    st.nextToken(); LinkedList<String> one = new LinkedList<String>();
                    String firstAttr = st.nextToken();
                    if( firstAttr.startsWith("_Projection")||
                    firstAttr.startsWith("_AGGREGATE")) firstAttr =
                    suffix(firstAttr);
                    one.add(firstAttr);
                    res.add(getAttributeTypes(one, root).getFirst());
                }
            }else{
                // Any other name is a plain column. Its prefix is turned from a correlation into a
                // table name; an empty prefix gives "unknown", and otherwise GC_SYSCOLS is asked
                // for the type, with any exception passed to the caller.
                prefix = getTableFromCorrelation(prefix, root);
                if ( prefix.equals("") ) {
                    res.add("unknown");
                } else {
                    res.add(GC_SYSCOLS.getType(name, prefix).toString());
                }
            }
        }
        return res;
    }
    
    /**
     * Follows attribute down through the renames under root, from the top, to the name it had
     * below them; attribute itself when no rename gave it. A rename already cut into a view has
     * no operand and is passed over.
     */
    public static String nameBelowRenames(String attribute, LogicTreeNode root) {
        // The reversed post-order list starts at root and reaches each node before its
        // descendants. Renames are therefore undone top-down, each one applied to the name
        // produced by the renames above it.
        Iterator<LogicTreeNode> i = visit(root).descendingIterator();
        while (i.hasNext()) {
            LogicTreeNode n = i.next();
            // A rename with no operand is skipped. Otherwise the attribute's position among the
            // node's new names selects the old name at the same position in oldattributes, which
            // must be index-aligned with attributes.
            if (n instanceof LogicNodeRename && (n.getLeft() != null || n.getRight() != null)
                    && n.attributes.indexOf(attribute) != -1)
                attribute = n.oldattributes.get(n.attributes.indexOf(attribute));
        }
        return attribute;
    }
    
    /**
     * Returns the table name of the first leaf, left to right, whose correlation equals corr. If
     * none matches, corr comes back unchanged, so a name that is already a table passes through.
     * Example: a leaf for table "emp" with correlation "e" maps "e" to "emp". Node levels are
     * rewritten as a side effect of getLeafs.
     */
    public static String getTableFromCorrelation(String corr, LogicTreeNode root) {
        LinkedList<LogicTreeNode> leafs = new LinkedList<LogicTreeNode>();
        getLeafs(root, leafs, 0);
        Iterator<LogicTreeNode> i = leafs.iterator();
        while (i.hasNext()) {
            LogicTreeNode thisLeaf = i.next();
            if ( thisLeaf.getCorrelation()!=null && thisLeaf.getCorrelation().equals(corr) ) {
                return thisLeaf.getTableName();
            }
        }
        return corr;
    }
    
    /**
     * Physical twin: maps a correlation to a table name through the leaves, or returns corr itself
     * when no leaf carries it.
     */
    public static String getTableFromCorrelation(String corr, PhysicalTreeNode root) {
        LinkedList<PhysicalTreeNode> leafs = new LinkedList<PhysicalTreeNode>();
        getLeafs(root, leafs, 0);
        Iterator<PhysicalTreeNode> i = leafs.iterator();
        while (i.hasNext()) {
            PhysicalTreeNode thisLeaf = i.next();
            if ( thisLeaf.getCorrelation()!=null && thisLeaf.getCorrelation().equals(corr) ) {
                return thisLeaf.getTableName();
            }
        }
        return corr;
    }
    
    /**
     * Physical twin of the logical getAttributeTypes, with the same branches and one type per
     * input attribute. The differences are that names are not first traced below renames and
     * nothing is printed.
     */
    public static LinkedList<String> getAttributeTypes (LinkedList<String> attributes, PhysicalTreeNode root) throws Exception {
        LinkedList<String> res = new LinkedList<String>();
        String prefix, name;
        Iterator<String> i = attributes.iterator();
        while (i.hasNext()) {
            String thisAttr = i.next();
            int puntoIdx = thisAttr.indexOf('.');
            if(puntoIdx!=-1){
                String alias = findOriginal(thisAttr, root);
                if ( !alias.equals("") ) thisAttr = alias;
                prefix = prefix(thisAttr);  
                name = suffix(thisAttr);
            }else{
                prefix = "";
                name = findOriginal(thisAttr, root);
                if ( !name.equals(thisAttr) ) {
                    //this attribute belongs to an expression, its TYPE is the TYPE
                    //of its sub Columns
                    LinkedList<String> exprAttrs = new LinkedList<String>();
                    exprAttrs.add(name);
                    res.add(getAttributeTypes(exprAttrs, root).getFirst());
                    continue;
                }
                if ( name.equals("") ) {
                    name = thisAttr;
                } else {
                    name = suffix(name);
                }
                boolean found = false;
                LinkedList<PhysicalTreeNode> leafs = new LinkedList<PhysicalTreeNode>();
                getLeafs(root, leafs, 0);
                Iterator<PhysicalTreeNode> z = leafs.iterator();
                while ( z.hasNext() && !found ) {
                    PhysicalTreeNode thisLeaf = z.next();
                    Iterator<String> k = thisLeaf.getAttributes().iterator();
                    while(k.hasNext()&&!found) {
                        String thisChildAttr = findOriginal(k.next(), root);
                        if( suffix(thisChildAttr).equals(name) &&
                        !prefix(thisChildAttr).equals(suffix(thisChildAttr))&&
                        !prefix(thisChildAttr).startsWith("_Projection")&&
                        !prefix(thisChildAttr).startsWith("_AGGREGATE")) {    
                            prefix = prefix(thisChildAttr);
                            try {
                                res.add(GC_SYSCOLS.getType(name, prefix).toString());
                                found = true;
                            } catch (Exception e) {/* this is ok*/}
                        }
                    }
                }
                if(found) continue;
            }
            //this attribute belongs to an expression, its TYPE is the TYPE
            //of its sub Columns
            if(thisAttr.startsWith("_Projection")){
                LinkedList<String> exprAttrs = getExpressionAttributes(name);
                if ( exprAttrs.isEmpty() ) {
                    //we assume this is a constant
                    if(thisAttr.contains("'"))res.add("varchar");
                    else res.add("integer");
                } else {
                    res.add(getAttributeTypes(exprAttrs, root).getFirst());
                }
                //this node is an aggregate function
            }else if(thisAttr.startsWith("_AGGREGATE")) {
                if ( name.startsWith("COUNT") || name.startsWith("AVG") || name.startsWith("SUM")) {
                    res.add("integer");
                } else {
                    StringTokenizer st = new StringTokenizer(name, "+-*/^()><=, \n");
                    st.nextToken(); LinkedList<String> one = new LinkedList<String>();
                    String firstAttr = st.nextToken();
                    if( firstAttr.startsWith("_Projection")||
                    firstAttr.startsWith("_AGGREGATE")) firstAttr =
                    suffix(firstAttr);
                    one.add(firstAttr);
                    res.add(getAttributeTypes(one, root).getFirst());
                }
            }else{
                prefix = getTableFromCorrelation(prefix, root);
                if ( prefix.equals("") ) {
                    res.add("unknown");
                } else {
                    res.add(GC_SYSCOLS.getType(name, prefix).toString());
                }
            }
        }
        return res;
    }
    
    /**
     * Walks depth-first, left before right. It sets every visited node's level to its depth,
     * counting from the value passed for the root, and appends nodes with no children to leafs. A
     * null child is skipped, so a node with one child works. Example: a join at level 0 over two
     * relations gives both relations level 1 and leafs [left, right]. The caller supplies leafs,
     * so entries accumulate across calls that pass the same list.
     */
    public static void getLeafs(LogicTreeNode node, LinkedList<LogicTreeNode> leafs, int level) {
        if(node==null) return;
        node.setLevel(level);
        if ( node.getLeft()==null && node.getRight()==null ) {
            leafs.add(node);
        } else {
            getLeafs(node.getLeft(), leafs, level+1);
            getLeafs(node.getRight(), leafs, level+1);
        }
    }
    
    /**
     * Same leaf collection and level stamping for physical trees.
     */
    public static void getLeafs(PhysicalTreeNode node, LinkedList<PhysicalTreeNode> leafs, int level) {
        if(node==null) return;
        node.setLevel(level);
        if ( node.getLeft()==null && node.getRight()==null ) {
            leafs.add(node);
        } else {
            getLeafs(node.getLeft(), leafs, level+1);
            getLeafs(node.getRight(), leafs, level+1);
        }
    }
    
    /**
     * Visits the nodes in post-order, descendants before ancestors, and asks each Distinct,
     * Projection and GroupBy node for an alias of the bare name; the prefix of attribute plays no
     * part. The first non-empty answer is returned as "aliasprefix.alias". If there is none, "" is
     * returned, since any non-empty answer returns at once.
     */
    public static String getAlias(String attribute, LogicTreeNode root) {
        LinkedList<LogicTreeNode> nodes = visit(root);
        Iterator<LogicTreeNode> i = nodes.iterator();
        String alias = "", aliasprefix = "";
        while (i.hasNext()) {
            LogicTreeNode thisNode = i.next();
            if ( thisNode instanceof LogicNodeDistinct ) {
                LogicNodeDistinct thisDistinctNode = (LogicNodeDistinct)thisNode;
                String name = suffix(attribute);
                alias = thisDistinctNode.getAlias(name);
                if( !alias.equals("")) aliasprefix = thisDistinctNode.getAliasPrefix(name);
                if (!alias.equals("")) {
                    return aliasprefix+"."+alias;
                }
            }
            if ( thisNode instanceof LogicNodeProjection ) {
                LogicNodeProjection thisProjectionNode = (LogicNodeProjection)thisNode;
                String name = suffix(attribute);
                alias = thisProjectionNode.getAlias(name);
                if( !alias.equals("")) aliasprefix = thisProjectionNode.getAliasPrefix(name);
                if (!alias.equals("")) {
                    return aliasprefix+"."+alias;
                }
            }
            if ( thisNode instanceof LogicNodeGroupBy ) {
                LogicNodeGroupBy thisGroupByNode = (LogicNodeGroupBy)thisNode;
                String name = suffix(attribute);
                alias = thisGroupByNode.getAlias(name);
                if( !alias.equals("")) aliasprefix = thisGroupByNode.getAliasPrefix(name);
                if (!alias.equals("")) {
                    return aliasprefix+"."+alias;
                }
            }
        }
        return alias;
    }
    
    /**
     * tryalias starts as "alias" only so the loop is entered. Each round maps the current name
     * through getAlias. The loop ends when getAlias finds nothing, keeping the last name found, or
     * when it repeats the previous round's answer. Example: if getAlias gives "p.b" for "a" and ""
     * for "p.b", the result is "p.b". With no alias at all, the input itself is returned.
     */
    public static String findOriginal(String attribute, LogicTreeNode root) {
        String tryalias = "alias", alias = attribute, oldalias = "";
        while (!tryalias.equals("")) {
            tryalias = getAlias(alias, root);
            if ( !tryalias.equals("") ) {
                alias = tryalias;
            }
            if ( tryalias.equals(oldalias) ) break;
            oldalias = tryalias;
        }
        return alias;
    }
    
    
    /**
     * Physical twin of getAlias that asks only Projection and GroupBy nodes; there is no Distinct
     * check for physical trees here.
     */
    public static String getAlias(String attribute, PhysicalTreeNode root) {
        LinkedList<PhysicalTreeNode> nodes = visit(root);
        Iterator<PhysicalTreeNode> i = nodes.iterator();
        String alias = "", aliasprefix = "";
        while (i.hasNext()) {
            PhysicalTreeNode thisNode = i.next();
            if ( thisNode instanceof PhysicalNodeProjection ) {
                PhysicalNodeProjection thisProjectionNode = (PhysicalNodeProjection)thisNode;
                String name = suffix(attribute);
                alias = thisProjectionNode.getAlias(name);
                if( !alias.equals("")) aliasprefix = thisProjectionNode.getAliasPrefix(name);
                if (!alias.equals("")) {
                    return aliasprefix+"."+alias;
                }
            }
            if ( thisNode instanceof PhysicalNodeGroupBy ) {
                PhysicalNodeGroupBy thisGroupByNode = (PhysicalNodeGroupBy)thisNode;
                String name = suffix(attribute);
                alias = thisGroupByNode.getAlias(name);
                if( !alias.equals("")) aliasprefix = thisGroupByNode.getAliasPrefix(name);
                if (!alias.equals("")) {
                    return aliasprefix+"."+alias;
                }
            }
        }
        return alias;
    }
    
    //return attribute not findable in the sub-tree of root (expected,
    //this node is a restriction and expression is a restriction expression)
    //or "" if no error has occurred
    public static String checkExpression(String expression, LogicTreeNode root){
        // For each attribute token of the expression, looks in the child (left if present, else
        // right) for an entry equal to the token either in full or by bare name. It returns the
        // first token with no match. A root without children returns "all" once the expression has
        // at least one attribute token; an expression with no attribute tokens returns "" straight
        // away. Example: token "sal" matches child attribute "emp.sal".
        LinkedList<String> exprAttributes = getExpressionAttributes(expression);
        Iterator<String> i = exprAttributes.iterator(); boolean found = false;
        String thisExprAttribute;
        while (i.hasNext()) {
            thisExprAttribute = i.next(); 
            Iterator<String> j;
            if (root.getLeft()!=null) {
                j = root.getLeft().getAttributes().iterator();
            } else if (root.getRight() != null) {
                j = root.getRight().getAttributes().iterator();
            } else return "all";
            found = false;
            while(j.hasNext()&&!found) {
                String thisAttribute = j.next();
                if(thisExprAttribute.equals(thisAttribute) ||
                thisExprAttribute.equals(suffix(thisAttribute))) found = true;
            }
            if(!found) {
                return thisExprAttribute;
            }
        }
        return "";
    }
    
    //return attribute not findable in the sub-tree of root (expected,
    //this node is a restriction and expression is a restriction expression)
    //or "" if no error has occurred
    public static String checkExpression(String expression, PhysicalTreeNode root){
        // Same check against the child's attributes, except that the words between, and, or (in
        // any case) also count as found, so the keywords of a BETWEEN or AND condition are not
        // reported. They count only while the child list still has an entry to compare.
        LinkedList<String> exprAttributes = getExpressionAttributes(expression);
        Iterator<String> i = exprAttributes.iterator(); boolean found = false;
        String thisExprAttribute;
        while (i.hasNext()) {
            thisExprAttribute = i.next();
            Iterator<String> j;
            if (root.getLeft()!=null) {
                j = root.getLeft().getAttributes().iterator();
            } else if (root.getRight() != null) {
                j = root.getRight().getAttributes().iterator();
            } else return "all";
            found = false;
            while(j.hasNext()&&!found) {
                String thisAttribute = j.next();
                if(thisExprAttribute.equals(thisAttribute) ||
                thisExprAttribute.equals(suffix(thisAttribute)) ||
                thisExprAttribute.toLowerCase().equals("between") ||
                thisExprAttribute.toLowerCase().equals("and") ||
                thisExprAttribute.toLowerCase().equals("or")) found = true;
            }
            if(!found) {
                return thisExprAttribute;
            }
        }
        return "";
    }

    /**
     * Splits on operators, brackets, commas, whitespace and digits, so numeric literals vanish and
     * digits inside names split them. Tokens naming an aggregation function from
     * Constants.aggregationFunctions (any case) are dropped, as are tokens that both start and end
     * with a quote. The rest are returned in order, with duplicates kept. Example:
     * "SUM(t.a)+5*'x'" gives tokens "SUM", "t.a" and "'x'", and returns ["t.a"].
     */
    public static LinkedList<String> getExpressionAttributes(String expression) {
        LinkedList<String> res = new LinkedList<String>();
        StringTokenizer st = new StringTokenizer(expression, "+-*/^()><=, \n0123456789", false);
        boolean found = false;
        while (st.hasMoreTokens()) {
            found = false;
            String thisToken = st.nextToken();
            // Checks every listed function name; found stays true once any of them matches.
            for(int i = 0; i<Constants.aggregationFunctions.length; i++) {
                if ( Constants.aggregationFunctions[i].equalsIgnoreCase(thisToken) ) {
                    found = true;
                }
            }
            if ( thisToken.startsWith("'") && thisToken.endsWith("'") ) {found = true;}
            if ( !found ) {
                res.add(thisToken);
            }
        }
        return res;
    }
    
    //if key has prefix, prefix is removed from each string of keys
    public static LinkedList<String> mapSuffix(LinkedList<String> toSuffix) {
        // Builds a new list and leaves the input untouched. Only the part up to the first dot is
        // removed, so "s.t.a" becomes "t.a" and "a" stays "a".
        LinkedList<String> res = new LinkedList<String>();
        Iterator<String> i = toSuffix.iterator();
        while ( i.hasNext() ) {
            res.add(suffix(i.next()));
        }
        return res;
    }
    
    /**
     * Walks the projection nodes in post-order and asks each for the alias given to the bare name.
     * The first hit decides: if its alias prefix differs from the attribute's prefix the result is
     * "" and no later node is tried; otherwise the result is "aliasprefix.alias". For a dotless
     * attribute the prefix is the whole name. Returns "" when no projection gives an alias.
     */
    public static String getAliasFromOld(String attribute, PhysicalTreeNode root) {
        LinkedList<PhysicalTreeNode> nodes = visit(root);
        Iterator<PhysicalTreeNode> i = nodes.iterator();
        String alias = "", aliasprefix = "";
        while (i.hasNext()) {
            PhysicalTreeNode thisNode = i.next();
            if ( thisNode instanceof PhysicalNodeProjection ) {
                PhysicalNodeProjection thisProjectionNode = (PhysicalNodeProjection)thisNode;
                String name = suffix(attribute), prefix = prefix(attribute);
                alias = thisProjectionNode.getAliasFromOldName(name);
                if( !alias.equals("")) {
                    aliasprefix = thisProjectionNode.getAliasPrefix(alias);
                    if(!aliasprefix.equals(prefix)) return "";
                }
                if (!alias.equals("")) {
                    return aliasprefix+"."+alias;
                }
            }
        }
        return alias;
    }
    
    /**
     * Physical twin of findOriginal: the same loop through getAlias, ending when no alias is found
     * or the answer repeats.
     */
    public static String findOriginal(String attribute, PhysicalTreeNode root) {
        String tryalias = "alias", alias = attribute, oldalias = "";
        while (!tryalias.equals("")) {
            tryalias = getAlias(alias, root);
            if ( !tryalias.equals("") ) {
                alias = tryalias;
            }
            if ( tryalias.equals(oldalias) ) break;
            oldalias = tryalias;
        }
        return alias;
    }
    
    //follows the aliases given to attribute (by its old name) until no further
    //alias is found, and returns the last one without prefix
    public static String findAlias(String attribute, PhysicalTreeNode root) {
        // Loops until getAliasFromOld finds nothing, feeding each round the dotted name from the
        // previous round, then drops the prefix of the last name reached. Example: "t.a" aliased
        // as "p.x", with no alias for "p.x", gives "x". With no alias at all, the result is
        // suffix("t.a") = "a".
        String tryalias = "alias", alias = attribute;
        while (!tryalias.equals("")) {
            tryalias = getAliasFromOld(alias, root);
            if ( !tryalias.equals("") ) {
                alias = tryalias;
            }
        }
        return suffix(alias);
    }
    
    //follows the aliases given to attribute (by its old name) until no further
    //alias is found, and returns the last one without prefix
    public static String findAlias(String attribute, LogicTreeNode root) {
        // Same loop over the logical getAliasFromOld, which returns a bare alias. From the second
        // round on, the looked-up name therefore has no dot, and its prefix is the name itself.
        String tryalias = "alias", alias = attribute;
        while (!tryalias.equals("")) {
            tryalias = getAliasFromOld(alias, root);
            if ( !tryalias.equals("") ) {
                alias = tryalias;
            }
        }
        return suffix(alias);
    }
    
    
    /**
     * Unlike the physical version, this returns the bare alias without prefix, and a prefix
     * mismatch only clears the alias, so later nodes are still searched. GroupBy aliases are
     * accepted without a prefix check. A Distinct node's aliases are those of its projection
     * operand, which the visit reaches too.
     */
    public static String getAliasFromOld(String attribute, LogicTreeNode root) {
        LinkedList<LogicTreeNode> nodes = visit(root);
        Iterator<LogicTreeNode> i = nodes.iterator();
        String alias = "";
        while (i.hasNext()) {
            LogicTreeNode thisNode = i.next();
            if ( thisNode instanceof LogicNodeProjection ) {
                LogicNodeProjection thisProjectionNode = (LogicNodeProjection)thisNode;
                // For a dotless attribute, prefix(attribute) is the whole name, so the alias
                // prefix must equal that whole name for the alias to count.
                String prefix = prefix(attribute), name = suffix(attribute);
                alias = thisProjectionNode.getAliasFromOldName(name);
                if( !alias.equals("")) {
                    String aliasprefix = thisProjectionNode.getAliasPrefix(alias);
                    if(!aliasprefix.equals(prefix)) alias = "";
                }
                if (!alias.equals("")) {
                    return alias;
                }
            }
            if ( thisNode instanceof LogicNodeGroupBy ) {
                LogicNodeGroupBy thisGroupByNode = (LogicNodeGroupBy)thisNode;
                String prefix = prefix(attribute), name = suffix(attribute);
                alias = thisGroupByNode.getAliasFromOldName(name);
                if (!alias.equals("")) {
                    return alias;
                }
            }
        }
        return alias;
    }
    
    /**
     * Returns the text before the first dot, or the whole string when there is none: "t.a" gives
     * "t", and "a" gives "a".
     */
    public static String prefix(String attribute) {
        int idx = attribute.indexOf('.');
        if ( idx == -1 ) return attribute;
        return attribute.substring(0, idx);
    }
    
    /**
     * Returns the text after the first dot, or the whole string when there is none: "s.t.a" gives
     * "t.a", and "a" gives "a".
     */
    public static String suffix(String attribute) {
        int idx = attribute.indexOf('.');
        if ( idx == -1 ) return attribute;
        return attribute.substring(idx+1, attribute.length());
    }
    
    /**
     * Splits at the last dot instead of the first: "s.t.a" gives "a", where suffix would give
     * "t.a".
     */
    public static String lastSuffix(String attribute) {
        int idx = attribute.lastIndexOf('.');
        if ( idx == -1 ) return attribute;
        return attribute.substring(idx+1, attribute.length());
    }
    
    /**
     * Pads on the right with spaces up to space characters. A string already that long or longer,
     * or a space of zero or less, comes back unchanged. Example: alignTo(4, "ab") gives "ab"
     * followed by two spaces.
     */
    public static String alignTo(int space, String toAlign) {
        while (toAlign.length() < space) {
            toAlign = toAlign+" ";
        }
        return toAlign;
    }
    
    /**
     * Takes the text between the first '(' and the last ')', replaces it with the value
     * exprEnv.getExpression returns for it, and strips the part up to the first dot from every
     * token starting with _Projection. Delimiters are kept as tokens, so the rest of the
     * expression is rebuilt as it was. Example: "SUM(e1)", where the value for "e1" is
     * "_Projection.x+1", becomes "SUM(x+1)". The string must contain a '(' followed later by a
     * ')', or the substring calls throw.
     */
    public static String parseExpressionsInAggFun(String expressions, Environment exprEnv) {
        String firstExpr = expressions.substring(expressions.indexOf('(')+1, expressions.lastIndexOf(')'));
        String firstValue = exprEnv.getExpression(firstExpr);
        StringTokenizer st = new StringTokenizer(firstValue, "+-*/^()><=, \n", true);
        String parsed = "", thisToken = "";
        while (st.hasMoreTokens()) {
            thisToken = st.nextToken();
            if ( thisToken.startsWith("_Projection") ) {
                parsed = parsed + suffix(thisToken); 
            } else {
                parsed = parsed + thisToken;
            }
        }
        return expressions.substring(0,expressions.indexOf('(')+1) + parsed +
        expressions.substring(expressions.lastIndexOf(')'), expressions.length());
    }
    
    /**
     * Copies characters from last to first into a buffer sized to the input: "abc" gives "cba",
     * and "" gives "".
     */
    public static String reverseIt(String source) {
        int len = source.length();
        StringBuffer dest = new StringBuffer(len);
    
        for (int i = (len - 1); i >= 0; i--)
        dest.append(source.charAt(i));
    
        return dest.toString();
    }
    
    //remove all _AGGREGATE.xxxx token
    public static String removeAggPrefix(String agg) {
        // The '.' is a delimiter returned as its own token, so "_AGGREGATE.SUM(x)" splits into
        // "_AGGREGATE", ".", "SUM", "(", "x", ")". The marker and the token after it, here the
        // dot, are dropped and the rest is joined back, giving "SUM(x)". A marker with no token
        // after it makes nextToken throw.
        String res = "";
        StringTokenizer st = new StringTokenizer(agg, "+-*/^()><=, \n.", true);
        while(st.hasMoreTokens()) {
            String thisToken = st.nextToken();
            if(thisToken.startsWith("_AGGREGATE")) {
                st.nextToken(); //skip the token following _AGGREGATE
                continue;
            } else {
                res += thisToken;
            }
        }
        return res;
    }
    
    /**
     * Keeps the nodes whose runtime class is exactly root's class, excluding subclasses, in
     * post-order with root itself last.
     */
    public static LinkedList<LogicTreeNode> getAllOfSameType(LogicTreeNode root) {
        LinkedList<LogicTreeNode> result = new LinkedList<LogicTreeNode>();
        LinkedList<LogicTreeNode> nodes = visit(root);
        Iterator<LogicTreeNode> i = nodes.iterator();
        while (i.hasNext()) {
            LogicTreeNode thisNode = i.next();
            if(thisNode.getClass() == root.getClass()) {
                result.add(thisNode);
            }
        }
        return result;
    }
    
    /**
     * Keeps every LogicNodeRestriction, subclasses included, in post-order, so a restriction comes
     * before any restriction above it in the tree.
     */
    public static LinkedList<LogicNodeRestriction> getAllRestrictions(LogicTreeNode root) {
        LinkedList<LogicNodeRestriction> result = new LinkedList<LogicNodeRestriction>();
        LinkedList<LogicTreeNode> nodes = visit(root);
        Iterator<LogicTreeNode> i = nodes.iterator();
        while (i.hasNext()) {
            LogicTreeNode thisNode = i.next();
            if(thisNode instanceof LogicNodeRestriction) {
                result.add((LogicNodeRestriction)thisNode);
            }
        }
        return result;
    }
    
    //return the equiJoinCondition (condition are pairs of attributes
    //of the kind attribute_of_right attribute_of_left)
    //Also sets in join the list of positions of the equijoin attributes
    //in left and right
    public static LinkedList<StringPairComp> generateEquiJoinCondition(LogicTreeNode left, LogicTreeNode right, LogicTreeNode join) {
        // Works on copies of both operands' attribute lists, so the operands are not changed. join
        // must be a LogicNodeJoin, since its corr field receives the result positions. Correlation
        // prefixes are first replaced with table names. Then, for each left attribute, its table's
        // primary key columns are matched against referencing foreign key columns among the right
        // attributes, and the tables of the right attributes are checked the same way against the
        // left attributes. corr receives two entries per new pair, a left index then a right
        // index, each -1 when indexOf finds nothing.
        LinkedList<String> leftAttr = new LinkedList<String>(left.getAttributes());
        LinkedList<String> rightAttr = new LinkedList<String>(right.getAttributes());
        
        //gli attributi possono avere come prefisso la correlazione della tabella:
        //per ogni foglia con correlazione, il prefisso di correlazione
        //viene sostituito con il nome della tabella, ad esempio :
        // f_Attr = corr.colonna
        // diventa :
        // f_Attr = tabella.colonna
        LinkedList<LogicTreeNode> leftleafs = new LinkedList<LogicTreeNode>();
        LinkedList<LogicTreeNode> rightleafs = new LinkedList<LogicTreeNode>();
        getLeafs(left, leftleafs, 0); getLeafs(right, rightleafs, 0);
        Iterator<LogicTreeNode> i = leftleafs.iterator();
        while ( i.hasNext() ) {
            LogicTreeNode thisNode = i.next();
            String correlation = thisNode.getCorrelation();
            if (thisNode.getCorrelation() != null) {
                for ( int j = 0; j<leftAttr.size(); j++) {
                    String thisAttr = leftAttr.get(j);
                    // Rewrites only attributes that start with the correlation followed at once by
                    // a dot. Example, correlation "e" for table "emp": "e.sal" becomes "emp.sal",
                    // while "ex.sal" and "emp.e" are left alone because their dot is not at
                    // position 1.
                    if ( thisAttr.indexOf(correlation) == 0 && thisAttr.indexOf('.') == correlation.length() ) {
                        thisAttr = myReplaceFirst(correlation,thisNode.getTableName(),thisAttr);
                        leftAttr.set(j, thisAttr);
                    }
                }
            }
        }
        i = rightleafs.iterator();
        while ( i.hasNext() ) {
            LogicTreeNode thisNode = i.next();
            String correlation = thisNode.getCorrelation();
            if (thisNode.getCorrelation() != null) {
                for ( int j = 0; j<rightAttr.size(); j++) {
                    String thisAttr = rightAttr.get(j);
                    if ( thisAttr.indexOf(correlation) == 0 && thisAttr.indexOf('.') == correlation.length() ) {
                        thisAttr = myReplaceFirst(correlation,thisNode.getTableName(),thisAttr);
                        rightAttr.set(j, thisAttr);
                    }
                }
            }
        }
        
        LinkedList<Integer> corr = new LinkedList<Integer>();
        //control all PrimaryKeys in left table
        Iterator<String> j = leftAttr.iterator();
        LinkedList<StringPairComp> equiCond = new LinkedList<StringPairComp>();
        while ( j.hasNext() ) {
            // Each left attribute must contain a dot; this split runs outside the try, so a
            // dotless name throws out of the method. A catalog failure inside the try abandons
            // only the current left attribute.
            String thisAttr = j.next(); String table = thisAttr.substring(0, thisAttr.indexOf('.')),
                attr = thisAttr.substring(thisAttr.indexOf('.')+1);
            try {
                Vector keys = GC_SYSKEYS.getAttrPrimaryKey(table);
                Iterator<String> k = keys.iterator();
                while (k.hasNext()) {
                    if ( keys.size() == 0 ) continue; //sistemare : una tabella può anche non avere chiave primaria!
                    String thisKey = k.next();
                    System.out.println("Table : "+table+" primary key :"+thisKey);
                    Iterator<String> l = rightAttr.iterator();
                    Vector foreignKeys = GC_SYSREF.getReferencingFKey(table);
                    LinkedList<String> allForeignAttributes = new LinkedList<String>();
                    Iterator<String> forkeys = foreignKeys.iterator();
                    while ( forkeys.hasNext() ) {
                        // Gathers the column names of every foreign key referencing table into one
                        // list, which serves as a quick filter before the per-key position check.
                        allForeignAttributes.addAll(new LinkedList(GC_SYSFOREIGNKEYS.getColName(forkeys.next())));
                    }
                    while ( l.hasNext() ) {
                        String origAttribute = l.next();
                        // Right attributes are traced through aliases starting from the operand's
                        // parent, so matching uses the name the aliases lead back to. Each must
                        // contain a dot after this step.
                        String thisInnerAttribute = findOriginal(origAttribute, left.getTreeParent());
                        String innerTable = thisInnerAttribute.substring(0, thisInnerAttribute.indexOf('.')), innerAttr = thisInnerAttribute.substring(thisInnerAttribute.indexOf('.')+1);
                        if ( allForeignAttributes.contains(innerAttr) ) {
                            //search the foreign keys referencing table whose column
                            //matches the position of thisKey in the primary key
                            forkeys = foreignKeys.iterator();
                            while ( forkeys.hasNext() ) {
                                String thisForeignKey = forkeys.next();
                                // Only references whose third info field equals table are
                                // considered. A foreign key column pairs with thisKey only when
                                // both sit at the same position in their key. Example: with
                                // primary key (a, b) and foreign key columns (x, y), b at index 1
                                // pairs with y.
                                if ( GC_SYSREF.getInfo(thisForeignKey).getCampi()[2].equals(table)) {
                                    if ( GC_SYSFOREIGNKEYS.getColName(thisForeignKey).indexOf(innerAttr) == keys.indexOf(thisKey) ) {
                                        StringPairComp equiCondelement = new StringPairComp(table+"."+thisKey, thisInnerAttribute);
                                        // The contains check uses StringPairComp.equals. Each pair
                                        // added here also adds its two positions to corr, so
                                        // equiCond and corr stay in step, with two corr entries
                                        // per pair.
                                        if ( !equiCond.contains(equiCondelement) ) {
                                            equiCond.add(equiCondelement);
                                            // The left position is that of the key column under
                                            // the name findAlias leads it to, with its table
                                            // prefix, rather than thisKey itself.
                                            corr.add(leftAttr.indexOf(table+"."+findAlias(table+"."+thisKey, left.getTreeParent())));
                                            corr.add(rightAttr.indexOf(origAttribute));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Second direction: each right attribute's table plays the primary key side, and
                // the left attributes are searched for foreign key columns referencing it. Each
                // right attribute has its own try, so a failure skips only that attribute. This
                // loop sits inside the left-attribute loop, so it reruns for every left attribute,
                // and only pairs not already contained are added.
                Iterator<String> r = rightAttr.iterator();
                while ( r.hasNext() ) {
                    try {
                    // thisAttr, table, attr, keys and k are reused from the outer loop; the outer
                    // iterator j is unaffected.
                    thisAttr = r.next();
                    thisAttr = findOriginal(thisAttr, left.getTreeParent());
                    table = thisAttr.substring(0, thisAttr.indexOf('.')); attr = thisAttr.substring(thisAttr.indexOf('.')+1);
                    keys = GC_SYSKEYS.getAttrPrimaryKey(table);
                    k = keys.iterator();
                    while (k.hasNext()) {
                        if ( keys.size() == 0 ) continue; //sistemare : una tabella può anche non avere chiave primaria!
                        String thisKey = k.next();
                        System.out.println("Table : "+table+" primary key :"+thisKey);
                        Iterator<String> l = leftAttr.iterator();
                        Vector foreignKeys = GC_SYSREF.getReferencingFKey(table);
                        LinkedList allForeignAttributes = new LinkedList<String>();
                        Iterator<String> forkeys = foreignKeys.iterator();
                        while ( forkeys.hasNext() ) {
                            allForeignAttributes.addAll(new LinkedList(GC_SYSFOREIGNKEYS.getColName(forkeys.next())));
                        }
                        while ( l.hasNext() ) {
                            String origAttribute = l.next();//attr in left = fk
                            String thisInnerAttribute = findOriginal(origAttribute, left.getTreeParent());
                            String innerTable = thisInnerAttribute.substring(0, thisInnerAttribute.indexOf('.')), innerAttr = thisInnerAttribute.substring(thisInnerAttribute.indexOf('.')+1);
                            if ( allForeignAttributes.contains(innerAttr) ) {
                                //search the foreign keys referencing table whose column
                                //matches the position of thisKey in the primary key
                                forkeys = foreignKeys.iterator();
                                while ( forkeys.hasNext() ) {
                                    String thisForeignKey = forkeys.next();
                                    if ( GC_SYSREF.getInfo(thisForeignKey).getCampi()[2].equals(table)) {
                                        if ( GC_SYSFOREIGNKEYS.getColName(thisForeignKey).indexOf(innerAttr) == keys.indexOf(thisKey) ) {
                                            StringPairComp equiCondelement = new StringPairComp(table+"."+thisKey, thisInnerAttribute);
                                            if (!equiCond.contains(equiCondelement)) {
                                                equiCond.add(equiCondelement);
                                                // Here the foreign key is on the left, so corr gets
                                                // the left attribute's own index first and the
                                                // aliased key's index in rightAttr second, keeping
                                                // each pair's left-then-right order.
                                                corr.add(leftAttr.indexOf(origAttribute));
                                                corr.add(rightAttr.indexOf(table+"."+findAlias(table+"."+thisKey, left.getTreeParent())));
                                            }                                        
                                        }
                                    }
                                }
                            }
                        }
                    }
                    } catch (Exception e) {} //only this right attribute is skipped
                }
            } catch (Exception e){} //this is ok (table doesn't exist or is not in foreign key list)
        }
        
        ((LogicNodeJoin)join).corr = corr;
        // Every pair puts the primary key column first and the traced foreign key column second,
        // whichever operand each comes from. corr, already stored on join, gives their operand
        // positions, left then right.
        return equiCond;
    }
    
    /**
     * Compares position by position on bare names, so prefixes may differ: ["t.a"] is a prefix of
     * ["u.a", "b"]. An empty prefix list returns true; a prefix list longer than arg returns
     * false.
     */
    public static boolean isPrefixOf(LinkedList<String> prefix, LinkedList<String> arg) {
        if ( prefix.size() > arg.size() ) return false;
        for( int a = 0; a < prefix.size(); a++ ) {
            if(!suffix(prefix.get(a)).equals(suffix(arg.get(a)))) return false;
        }
        return true;
    }
    
    /**
     * Collects the non-empty correlations of the leaves, left to right, with duplicates kept.
     * Leaves with a null or empty correlation are skipped.
     */
    public static LinkedList<String> findCorrelations(PhysicalTreeNode root) {
        LinkedList<PhysicalTreeNode> leafs = new LinkedList<PhysicalTreeNode>();
        getLeafs(root, leafs, 0);
        LinkedList<String> correlations = new LinkedList<String>();
        Iterator<PhysicalTreeNode> l = leafs.iterator();
        while ( l.hasNext() ) {
            PhysicalTreeNode thisLeaf = l.next();
            if(thisLeaf.getCorrelation()!=null) {
                if(!thisLeaf.getCorrelation().equals("") ) {
                    correlations.add(thisLeaf.getCorrelation());
                }
            }
        }
        return correlations;
    }
    
     /**
      * Logical twin. Each leaf is cast to LogicNodeRelation, so every leaf under root must be one.
      */
     public static LinkedList<String> findCorrelations(LogicTreeNode root) {
        LinkedList<LogicTreeNode> leafs = new LinkedList<LogicTreeNode>();
        getLeafs(root, leafs, 0);
        LinkedList<String> correlations = new LinkedList<String>();
        Iterator<LogicTreeNode> l = leafs.iterator();
        while ( l.hasNext() ) {
            LogicNodeRelation thisLeaf = (LogicNodeRelation)l.next();
            if(thisLeaf.getCorrelation()!=null) {
                if(!thisLeaf.getCorrelation().equals("") ) {
                    correlations.add(thisLeaf.getCorrelation());
                }
            }
        }
        return correlations;
    }
    
    //return the equiJoinCondition (condition are pairs of attributes
    //of the kind attribute_of_right attribute_of_left)
    public static LinkedList<StringPairComp> generateEquiJoinCondition(PhysicalTreeNode left, PhysicalTreeNode right, PhysicalNodeNestedLoop join) {
        // Performs the same primary key/foreign key pairing as the logical version and writes the
        // positions to join.corr. It also records whether all left attributes come from one table,
        // the last primary key read and the foreign key columns matched; this is the bookkeeping
        // generateEquiJoinConditionMJ checks at the end. Here only equiCond and corr leave the
        // method.
        LinkedList<String> leftAttr = new LinkedList<String>(left.getAttributes());
        LinkedList<String> rightAttr = new LinkedList<String>(right.getAttributes());
        //gli attributi possono avere come prefisso la correlazione della tabella:
        //per ogni foglia con correlazione, il prefisso di correlazione
        //viene sostituito con il nome della tabella, ad esempio :
        // f_Attr = corr.colonna
        // diventa :
        // f_Attr = tabella.colonna
        LinkedList<String> PrimaryKeyAttrsLinkedList = new LinkedList<String>(); //utilizzato per confrontare Attr PK con left.ordered
        boolean OEconUnaSolaTabella = true; //true if all left attributes belong to one table
        LinkedList<String> ForeignKeyAttrsLinkedList = new LinkedList<String>(); //utilizzato per confrontare Attr FK con right.ordered
        LinkedList<PhysicalTreeNode> leftleafs = new LinkedList<PhysicalTreeNode>();
        LinkedList<PhysicalTreeNode> rightleafs = new LinkedList<PhysicalTreeNode>();
        getLeafs(left, leftleafs, 0); getLeafs(right, rightleafs, 0);
        Iterator<PhysicalTreeNode> i = leftleafs.iterator();
        while ( i.hasNext() ) {
            PhysicalTreeNode thisNode = i.next();
            String correlation = thisNode.getCorrelation();
            if (thisNode.getCorrelation() != null) {
                for ( int j = 0; j<leftAttr.size(); j++) {
                    String thisAttr = leftAttr.get(j);
                    if ( thisAttr.indexOf(correlation) == 0 && thisAttr.indexOf('.') == correlation.length() ) {
                        thisAttr = myReplaceFirst (correlation, thisNode.getTableName(), thisAttr);
                        leftAttr.set(j, thisAttr);
                    }
                }
            }
        }
        i = rightleafs.iterator();
        while ( i.hasNext() ) {
            PhysicalTreeNode thisNode = i.next();
            String correlation = thisNode.getCorrelation();
            if (thisNode.getCorrelation() != null) {
                for ( int j = 0; j<rightAttr.size(); j++) {
                    String thisAttr = rightAttr.get(j);
                    if ( thisAttr.indexOf(correlation) == 0 && thisAttr.indexOf('.') == correlation.length() ) {
                        thisAttr = myReplaceFirst(correlation,thisNode.getTableName(),thisAttr);
                        rightAttr.set(j, thisAttr);
                    }
                }
            }
        }
        LinkedList<Integer> corr = new LinkedList<Integer>();
        //control all PrimaryKeys in left table
        Iterator<String> j = leftAttr.iterator();
        LinkedList<StringPairComp> equiCond = new LinkedList<StringPairComp>();
        // The first left attribute fixes nomePrimaTabellaOE. Any later left attribute from another
        // table clears OEconUnaSolaTabella and prints the two table names.
        boolean primaTabellaOE = true; String nomePrimaTabellaOE = "";
        while ( j.hasNext() ) {
            String thisAttr = j.next(); String table = thisAttr.substring(0, thisAttr.indexOf('.')),
                    attr = thisAttr.substring(thisAttr.indexOf('.')+1);
            if ( primaTabellaOE ) {
                primaTabellaOE = false;
                nomePrimaTabellaOE = table;
                
            } else if (!nomePrimaTabellaOE.equals(table)) {
                System.out.println("\nUTILITY.generateEquiJoinCondition Operando SINISTRO Tabelle diverse \nPrimaTabella = "+nomePrimaTabellaOE+"\nAltraTabella = "+table);
                OEconUnaSolaTabella = false;
            } 
            try {
                Vector<String> PrimaryKeyAttrs = GC_SYSKEYS.getAttrPrimaryKey(table); 
                // Overwritten for each left attribute whose key lookup succeeds, so it ends up
                // holding the primary key of the last such table.
                PrimaryKeyAttrsLinkedList = LinkedListFromVector(PrimaryKeyAttrs); 
                Iterator<String> k = PrimaryKeyAttrs.iterator();
                while (k.hasNext()) { 
                    if ( PrimaryKeyAttrs.size() == 0 ) continue; //sistemare : una tabella può anche non avere chiave primaria!
                    String thisKey = k.next();
                    Iterator<String> l = rightAttr.iterator();
                    Vector foreignKeys = GC_SYSREF.getReferencingFKey(table);
                    LinkedList<String> allForeignAttributes = new LinkedList<String>();
                    Iterator<String> forkeys = foreignKeys.iterator(); 
                    while ( forkeys.hasNext() ) {                        
                        allForeignAttributes.addAll(new LinkedList(GC_SYSFOREIGNKEYS.getColName(forkeys.next())));
                    }
                    while ( l.hasNext() ) {
                        String origAttribute = l.next();
                        String thisInnerAttribute = findOriginal(origAttribute, left.getTreeParent());
                        String innerTable = thisInnerAttribute.substring(0, thisInnerAttribute.indexOf('.')), innerAttr = thisInnerAttribute.substring(thisInnerAttribute.indexOf('.')+1);
                        if ( allForeignAttributes.contains(innerAttr) ) {
                            //search the foreign keys referencing table whose column
                            //matches the position of thisKey in the primary key
                            forkeys = foreignKeys.iterator();
                            while ( forkeys.hasNext() ) {
                                String thisForeignKey = forkeys.next();
                                if ( GC_SYSREF.getInfo(thisForeignKey).getCampi()[2].equals(table)) {
                                    if ( GC_SYSFOREIGNKEYS.getColName(thisForeignKey).indexOf(innerAttr) == PrimaryKeyAttrs.indexOf(thisKey) ) {
                                        StringPairComp equiCondelement = new StringPairComp(table+"."+thisKey, thisInnerAttribute);
                                        // Matched foreign key columns are collected once each, as
                                        // bare names, in the order they are found.
                                        if( !ForeignKeyAttrsLinkedList.contains(innerAttr) ) ForeignKeyAttrsLinkedList.add(innerAttr);
                                        if ( !equiCond.contains(equiCondelement) ) {
                                            equiCond.add(equiCondelement);
                                            corr.add(leftAttr.indexOf(table+"."+findAlias(table+"."+thisKey, left.getTreeParent())));
                                            corr.add(rightAttr.indexOf(origAttribute));
                                        }
                                    }
                                }
                            }
                        }
                    }
                } 
                // Reverse direction as in the logical version: the right attributes' tables act as
                // key holders and the left attributes as foreign key columns, with one try per
                // right attribute.
                Iterator<String> r = rightAttr.iterator();
                while ( r.hasNext() ) {
                    try {
                    thisAttr = r.next();
                    thisAttr = findOriginal(thisAttr, left.getTreeParent());
                    table = thisAttr.substring(0, thisAttr.indexOf('.')); attr = thisAttr.substring(thisAttr.indexOf('.')+1);
                    Vector<String> keys = GC_SYSKEYS.getAttrPrimaryKey(table);
                    k = keys.iterator();
                    while (k.hasNext()) {
                        if ( keys.size() == 0 ) continue; //sistemare : una tabella può anche non avere chiave primaria!
                        String thisKey = k.next();
                        Iterator<String> l = leftAttr.iterator();
                        Vector foreignKeys = GC_SYSREF.getReferencingFKey(table);
                        LinkedList allForeignAttributes = new LinkedList<String>();
                        Iterator<String> forkeys = foreignKeys.iterator();
                        while ( forkeys.hasNext() ) {
                            allForeignAttributes.addAll(new LinkedList(GC_SYSFOREIGNKEYS.getColName(forkeys.next())));
                        }
                        while ( l.hasNext() ) {
                            String origAttribute = l.next();//attr in left is fk
                            String thisInnerAttribute = findOriginal(origAttribute, left.getTreeParent());
                            String innerTable = thisInnerAttribute.substring(0, thisInnerAttribute.indexOf('.')), innerAttr = thisInnerAttribute.substring(thisInnerAttribute.indexOf('.')+1);
                            if ( allForeignAttributes.contains(innerAttr) ) {
                                //search the foreign keys referencing table whose column
                                //matches the position of thisKey in the primary key
                                forkeys = foreignKeys.iterator();
                                while ( forkeys.hasNext() ) {
                                    String thisForeignKey = forkeys.next();
                                    if ( GC_SYSREF.getInfo(thisForeignKey).getCampi()[2].equals(table)) {
                                        if ( GC_SYSFOREIGNKEYS.getColName(thisForeignKey).indexOf(innerAttr) == keys.indexOf(thisKey) ) {
                                            StringPairComp equiCondelement = new StringPairComp(table+"."+thisKey, thisInnerAttribute);
                                            if( !ForeignKeyAttrsLinkedList.contains(innerAttr) ) ForeignKeyAttrsLinkedList.add(innerAttr);
                                            if (!equiCond.contains(equiCondelement)) {
                                                equiCond.add(equiCondelement);
                                                corr.add(leftAttr.indexOf(origAttribute));
                                                corr.add(rightAttr.indexOf(table+"."+findAlias(table+"."+thisKey, left.getTreeParent())));
                                            }                                        
                                        }
                                    }
                                }
                            }
                        }
                    }
                    } catch (Exception e) {} //only this right attribute is skipped
                }
            } catch (Exception e){} //this is ok (table doesn't exist or is not in foreign key list)
        }

        // corr holds two positions for each pair in equiCond, left index then right index, in the
        // order the pairs were added.
        join.corr = corr;        
        return equiCond;
    }
    
    
    //return the equiJoinCondition (condition are pairs of attributes (single ATTRIBUTES)
    //of the kind attribute_of_right attribute_of_left)
    //The equijoin Condition MUST refer always operand on left side of join Node join when it is a PK
    //and ALWAYS  operand on right side of Join Node join when is a FK
    //returns null if the MERGEJOIN is not correctly defined
    public static LinkedList<StringPairComp> generateEquiJoinConditionMJ(PhysicalTreeNode left, PhysicalTreeNode right, PhysicalNodeNestedLoop join) {
        // Runs the same pairing as generateEquiJoinCondition and sets join.corr. It then accepts
        // the result for a merge join only if the bookkeeping lines up with the operands' sort
        // orders; otherwise it returns null, with join.corr already set. The System.out calls
        // trace each stage.
        LinkedList<String> leftAttr = new LinkedList<String>(left.getAttributes());
        LinkedList<String> rightAttr = new LinkedList<String>(right.getAttributes());
        //gli attributi possono avere come prefisso la correlazione della tabella:
        //per ogni foglia con correlazione, il prefisso di correlazione
        //viene sostituito con il nome della tabella, ad esempio :
        // f_Attr = corr.colonna
        // diventa :
        // f_Attr = tabella.colonna
        LinkedList<String> PrimaryKeyAttrsLinkedList = new LinkedList<String>(); //utilizzato per confrontare Attr PK con left.ordered
        boolean OEconUnaSolaTabella = true; //true if all left attributes belong to one table
        LinkedList<String> ForeignKeyAttrsLinkedList = new LinkedList<String>(); //utilizzato per confrontare Attr FK con right.ordered
        LinkedList<PhysicalTreeNode> leftleafs = new LinkedList<PhysicalTreeNode>();
        LinkedList<PhysicalTreeNode> rightleafs = new LinkedList<PhysicalTreeNode>();
        getLeafs(left, leftleafs, 0); getLeafs(right, rightleafs, 0);
        System.out.println("\nUTILITY.generateEquiJoinConditionMJ INIZIO."+"\nleftAttr "+leftAttr+"\nrightAttr "+rightAttr);
        System.out.println("\nUTILITY.generateEquiJoinConditionMJ INIZIO."+"\nleft.ordered "+left.ordered+" right.ordered "+right.ordered);
        Iterator<PhysicalTreeNode> i = leftleafs.iterator();
        while ( i.hasNext() ) {
            PhysicalTreeNode thisNode = i.next();
            String correlation = thisNode.getCorrelation();
            if (thisNode.getCorrelation() != null) {
                for ( int j = 0; j<leftAttr.size(); j++) {
                    String thisAttr = leftAttr.get(j);
                    if ( thisAttr.indexOf(correlation) == 0 && thisAttr.indexOf('.') == correlation.length() ) {
                        thisAttr = myReplaceFirst (correlation, thisNode.getTableName(), thisAttr);
                        leftAttr.set(j, thisAttr);
                    }
                }
            }
        }
        i = rightleafs.iterator();
        while ( i.hasNext() ) {
            PhysicalTreeNode thisNode = i.next();
            String correlation = thisNode.getCorrelation();
            if (thisNode.getCorrelation() != null) {
                for ( int j = 0; j<rightAttr.size(); j++) {
                    String thisAttr = rightAttr.get(j);
                    if ( thisAttr.indexOf(correlation) == 0 && thisAttr.indexOf('.') == correlation.length() ) {
                        thisAttr = myReplaceFirst(correlation,thisNode.getTableName(),thisAttr);
                        rightAttr.set(j, thisAttr);
                    }
                }
            }
        }
        System.out.println("\nUTILITY.generateEquiJoinConditionMJ DOPO Elimina TV."+"\nleftAttr "+leftAttr+"\nrightAttr "+rightAttr);
        LinkedList<Integer> corr = new LinkedList<Integer>();
        //control all PrimaryKeys in left table
        Iterator<String> j = leftAttr.iterator();
        LinkedList<StringPairComp> equiCond = new LinkedList<StringPairComp>();
        boolean primaTabellaOE = true; String nomePrimaTabellaOE = "";
        System.out.println("\nUTILITY.generateEquiJoinConditionMJ "+"Operando SINISTRO ");
        while ( j.hasNext() ) {
            String thisAttr = j.next(); String table = thisAttr.substring(0, thisAttr.indexOf('.')),
                attr = thisAttr.substring(thisAttr.indexOf('.')+1);
            if ( primaTabellaOE ) {
                primaTabellaOE = false;
                nomePrimaTabellaOE = table;
                
            } else if (!nomePrimaTabellaOE.equals(table)) {
                System.out.println("\nUTILITY.generateEquiJoinConditionMJ "+"Operando SINISTRO Tabelle diverse \nPrimaTabella = "+nomePrimaTabellaOE+"\nAltraTabella = "+table);
                OEconUnaSolaTabella = false;
            } 
            try {
                Vector<String> PrimaryKeyAttrs = GC_SYSKEYS.getAttrPrimaryKey(table);
                PrimaryKeyAttrsLinkedList = LinkedListFromVector(PrimaryKeyAttrs);
                System.out.println("\nUTILITY.generateEquiJoinConditionMJ "+"Operando SINISTRO Attributi PK = "+PrimaryKeyAttrs);
                // Prints whether the key columns equal left.ordered as given and with prefixes
                // removed; only the first comparison counts in the final check.
                System.out.println("\nUTILITY.generateEquiJoinConditionMJ "+"TEST Attr PK = Attr left.ordered  = "+PrimaryKeyAttrsLinkedList.equals(left.ordered)+" con left.ordered SENZA TV "+PrimaryKeyAttrsLinkedList.equals(mapSuffix(left.ordered)));
                Iterator<String> k = PrimaryKeyAttrs.iterator();
                while (k.hasNext()) {
                    if ( PrimaryKeyAttrs.size() == 0 ) continue; //sistemare : una tabella può anche non avere chiave primaria!
                    String thisKey = k.next();
                    System.out.println("\nUTILITY.generateEquiJoinConditionMJ "+"Table SINISTRA : "+table+" primary key :"+thisKey);
                    Iterator<String> l = rightAttr.iterator();
                    Vector foreignKeys = GC_SYSREF.getReferencingFKey(table);
                    System.out.println("\nUTILITY.generateEquiJoinConditionMJ "+"Table SINISTRA : "+table+"\nCHIAVI esterne che la referenziano = "+foreignKeys);
                    LinkedList<String> allForeignAttributes = new LinkedList<String>();
                    Iterator<String> forkeys = foreignKeys.iterator();
                    while ( forkeys.hasNext() ) {
                        allForeignAttributes.addAll(new LinkedList(GC_SYSFOREIGNKEYS.getColName(forkeys.next())));
                    }
                    while ( l.hasNext() ) {
                        String origAttribute = l.next();
                        String thisInnerAttribute = findOriginal(origAttribute, left.getTreeParent());
                        String innerTable = thisInnerAttribute.substring(0, thisInnerAttribute.indexOf('.')), innerAttr = thisInnerAttribute.substring(thisInnerAttribute.indexOf('.')+1);
                        if ( allForeignAttributes.contains(innerAttr) ) {
                            //search the foreign keys referencing table whose column
                            //matches the position of thisKey in the primary key
                            forkeys = foreignKeys.iterator();
                            while ( forkeys.hasNext() ) {
                                String thisForeignKey = forkeys.next();
                                if ( GC_SYSREF.getInfo(thisForeignKey).getCampi()[2].equals(table)) {
                                    if ( GC_SYSFOREIGNKEYS.getColName(thisForeignKey).indexOf(innerAttr) == PrimaryKeyAttrs.indexOf(thisKey) ) {
                                        StringPairComp equiCondelement = new StringPairComp(table+"."+thisKey, thisInnerAttribute);
                                        if( !ForeignKeyAttrsLinkedList.contains(innerAttr) ) ForeignKeyAttrsLinkedList.add(innerAttr);
                                        System.out.println("\nUTILITY.generateEquiJoinConditionMJ "+"FK Operando DESTRO thisInnerAttribute1: "+innerAttr);
                                        if ( !equiCond.contains(equiCondelement) ) {
                                            equiCond.add(equiCondelement);
                                            corr.add(leftAttr.indexOf(table+"."+findAlias(table+"."+thisKey, left.getTreeParent())));
                                            corr.add(rightAttr.indexOf(origAttribute));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                System.out.println("\nUTILITY.generateEquiJoinConditionMJ "+"PRIMA CICLO Operando DESTRO equiCond= "+equiCond); 
                Iterator<String> r = rightAttr.iterator();
                System.out.println("\nUTILITY.generateEquiJoinConditionMJ "+"CICLO Operando DESTRO : ");
                while ( r.hasNext() ) {
                    try {
                    thisAttr = r.next();
                    thisAttr = findOriginal(thisAttr, left.getTreeParent());
                    table = thisAttr.substring(0, thisAttr.indexOf('.')); attr = thisAttr.substring(thisAttr.indexOf('.')+1);
                    Vector<String> keys = GC_SYSKEYS.getAttrPrimaryKey(table);
                    k = keys.iterator();
                    while (k.hasNext()) {
                        if ( keys.size() == 0 ) continue; //sistemare : una tabella può anche non avere chiave primaria!
                        String thisKey = k.next();
                        System.out.println("\nUTILITY.generateEquiJoinConditionMJ "+"Table DESTRA : "+table+" primary key :"+thisKey);
                        Iterator<String> l = leftAttr.iterator();
                        Vector foreignKeys = GC_SYSREF.getReferencingFKey(table);
                        LinkedList allForeignAttributes = new LinkedList<String>();
                        Iterator<String> forkeys = foreignKeys.iterator();
                        while ( forkeys.hasNext() ) {
                            allForeignAttributes.addAll(new LinkedList(GC_SYSFOREIGNKEYS.getColName(forkeys.next())));
                        }
                        while ( l.hasNext() ) {
                            String origAttribute = l.next();//attr in left is fk
                            String thisInnerAttribute = findOriginal(origAttribute, left.getTreeParent());
                            String innerTable = thisInnerAttribute.substring(0, thisInnerAttribute.indexOf('.')), innerAttr = thisInnerAttribute.substring(thisInnerAttribute.indexOf('.')+1);
                            if ( allForeignAttributes.contains(innerAttr) ) {
                                //search the foreign keys referencing table whose column
                                //matches the position of thisKey in the primary key
                                forkeys = foreignKeys.iterator();
                                while ( forkeys.hasNext() ) {
                                    String thisForeignKey = forkeys.next();
                                    if ( GC_SYSREF.getInfo(thisForeignKey).getCampi()[2].equals(table)) {
                                        if ( GC_SYSFOREIGNKEYS.getColName(thisForeignKey).indexOf(innerAttr) == keys.indexOf(thisKey) ) {
                                            StringPairComp equiCondelement = new StringPairComp(table+"."+thisKey, thisInnerAttribute);
                                            if( !ForeignKeyAttrsLinkedList.contains(innerAttr) ) ForeignKeyAttrsLinkedList.add(innerAttr);
                                            System.out.println("\nUTILITY.generateEquiJoinConditionMJ "+"FK Operando DESTRO thisInnerAttribute2: "+innerAttr);
                                            if (!equiCond.contains(equiCondelement)) {
                                                equiCond.add(equiCondelement);
                                                corr.add(leftAttr.indexOf(origAttribute));
                                                corr.add(rightAttr.indexOf(table+"."+findAlias(table+"."+thisKey, left.getTreeParent())));                                
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    } catch (Exception e) {} //only this right attribute is skipped
                }
            } catch (Exception e) {} //this is ok (table doesn't exist or is not in foreign key list)
        }
        System.out.println("\nUTILITY.generateEquiJoinConditionMJ "+"DOPO CICLO Operando DESTRO equiCond= "+equiCond); 
        join.corr = corr;
	System.out.println("\nUTILITY.generateEquiJoinConditionMJ "+"FINE PrimaryKeyAttrsLinkedList: "+PrimaryKeyAttrsLinkedList);        
        System.out.println("\nUTILITY.generateEquiJoinConditionMJ "+"FINE ForeignKeyAttrsLinkedList: "+ForeignKeyAttrsLinkedList); 
        System.out.println("\nUTILITY.generateEquiJoinConditionMJ "+"FINE."+"\nleft.ordered "+left.ordered+" right.ordered "+right.ordered);  
        // A well-defined merge join needs three things: all left attributes from one table, the
        // last primary key read equal to left.ordered element for element, and the matched foreign
        // key columns equal to right.ordered with prefixes removed, in the same order. Example:
        // key ["id"], left.ordered ["id"], foreign columns ["dept"] and right.ordered ["e.dept"]
        // pass. left.ordered ["t.id"] fails, since the key list is compared without stripping
        // prefixes.
        if (OEconUnaSolaTabella && PrimaryKeyAttrsLinkedList.equals(left.ordered) && ForeignKeyAttrsLinkedList.equals(mapSuffix(right.ordered))) {
            System.out.println("\nUTILITY.generateEquiJoinConditionMJ "+"FINE. MERGEJOIN BEN DEFINITO  ");
            return equiCond;
        } else {
            System.out.println("\nUTILITY.generateEquiJoinConditionMJ "+"FINE. ERRORE NEL MERGEJOIN ");
            return null;
        }
    }

    
    /**
     * Paints the container into an off-screen image of its current width and height and writes it
     * to fileName as a JPEG through the com.sun JPEG encoder. An IOException is swallowed, so the
     * caller gets no sign of a failed write. A zero width or height makes the BufferedImage
     * constructor throw.
     */
    public static void saveImage(Container widgetToFreeze, String fileName) {
        int w = widgetToFreeze.getSize().width;
        int h = widgetToFreeze.getSize().height;
        int type = BufferedImage.TYPE_INT_BGR;

        BufferedImage image = new BufferedImage(w, h, type);
        Graphics graphics = image.getGraphics();
        // paint draws the widget onto the image's Graphics rather than the screen, so the image
        // shows what the widget would paint at this moment.
        widgetToFreeze.paint( graphics );
        try {
            OutputStream os = new FileOutputStream(fileName);
            JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(os);       
            encoder.encode(image);
            os.close();
        } catch (IOException x) {}
    }
    
    //Creates a LinkedList containing the same elements of Vector V
    public static LinkedList<String> LinkedListFromVector(Vector<String> V) {
        // Copies the elements in index order, keeping any nulls as they are; the Vector is not
        // changed.
        LinkedList<String> Result = new LinkedList<String>();
        String thisAttr="";
        for (int x=0; x<V.size(); x++) {
            thisAttr=V.elementAt(x);
            Result.add(thisAttr);
        }
        return Result;
    }
    
    //Creates a Vector containing the same elements of LinkedList a
    public static Vector<String> vectorFromLinkedList(LinkedList<String> a) {
        // Starts with capacity 0 and a capacity increment of 1, so the Vector grows one slot at a
        // time as elements arrive in iteration order.
        Vector<String> Result= new Vector<String>(0,1);
        String thisAttr="";
        Iterator<String> i = a.iterator();
        while (i.hasNext()){
            thisAttr=i.next();
            
            Result.addElement(thisAttr);
        }
        return Result;
    }
    
    
}
