/*
 * Models a one-operand distinct node in the plan editor's operator tree. The node adds no
 * attributes of its own: updateMenu copies the child's attribute list. Result and alias queries
 * are forwarded to the left child when it exists, otherwise to the right one. Alias calls cast
 * that child to LogicNodeProjection, so they expect a projection directly beneath this node.
 * getStringaSelect turns the forwarded result list into comma-separated select-list pieces.
 */
package mivalia;

import java.awt.Font;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JMenu;
import javax.swing.SwingConstants;

public class LogicNodeDistinct extends LogicTreeNode {
	
	protected JMenu AS;
	private static final long serialVersionUID = 8687424389582625563L;
	private LinkedList<String> aliases;
	private int uniqueId;
	private Environment exprEnv;
	private LinkedList<String> attributesResult =new LinkedList<String>();
	private LinkedList<String> stringaSelect =new LinkedList<String>();
	
	/**
	 * Fixes arity at 1, gives the node a sequence-based id, and sets its label to the HTML
	 * operator symbol with the localized name as tooltip.
	 */
	public LogicNodeDistinct (Font treeFont, LogicPlanEditor _dialog, Environment _exprEnv) {
		super (treeFont, _dialog);
		arity = 1;
		exprEnv = _exprEnv;
		aliases = new LinkedList<String>();
		uniqueId = expressionSeqNumber();
		
		// Set the following so that the node isn't a tiny point.
		setSize(130,35);
		setText(typeToString());
		setToolTipText(typeToStringSimple());
		setHorizontalAlignment(SwingConstants.CENTER);

	}

	/**
	 * Returns the projection child's alias for attribute, or an empty string when neither child is
	 * set. A child of any other type throws ClassCastException at the cast.
	 */
	public String getAlias(String attribute){
		String oldname="";
		left = getLeft();
		right = getRight();
		if(left!=null){
			oldname = ((LogicNodeProjection)left).getAlias(attribute);
		}else if(right!=null){
			oldname = ((LogicNodeProjection)right).getAlias(attribute);
		}
		return oldname;
	}


	/**
	 * With no child, the answer defaults to true rather than false.
	 */
	public boolean hasAlias(String oldname, String oldprefix){
		left = getLeft();
		right = getRight();
		boolean risultato=true;
		if(left!=null){
			risultato = ((LogicNodeProjection)left).hasAlias(oldname,oldprefix);
		}else if(right!=null){
			risultato = ((LogicNodeProjection)right).hasAlias(oldname,oldprefix);
		}
		return risultato;
	}


	/**
	 * Forwards to the left child if present, else to the right one. With no child the call does
	 * nothing.
	 */
	void addPrefixToAliasList(String prefix, String attributeName,String attributePrefix){		
		left = getLeft();
		right = getRight();
		if(left!=null){
			((LogicNodeProjection)left).addPrefixToAliasList(prefix, attributeName, attributePrefix);
		}else if(right!=null){
			((LogicNodeProjection)right).addPrefixToAliasList(prefix, attributeName, attributePrefix);
		}	}


	void replacePrefixInAliasList(String prefix, String attributeName, String attributePrefix){		
		left = getLeft();
		right = getRight();
		if(left!=null){
			((LogicNodeProjection)left).replacePrefixInAliasList(prefix, attributeName, attributePrefix);
		}else if(right!=null){
			((LogicNodeProjection)right).replacePrefixInAliasList(prefix, attributeName, attributePrefix);
		}	}

	String getAliasPrefix(String attribute){
		String oldname="";
		left = getLeft();
		right = getRight();
		if(left!=null){
			oldname = ((LogicNodeProjection)left).getAliasPrefix(attribute);
		}else if(right!=null){
			oldname = ((LogicNodeProjection)right).getAliasPrefix(attribute);
		}
		return oldname;
	}

	public String getAliasFromOldName(String attribute){
		String oldname="";
		left = getLeft();
		right = getRight();
		if(left!=null){
			oldname = ((LogicNodeProjection)left).getAliasFromOldName(attribute);
		}else if(right!=null){
			oldname = ((LogicNodeProjection)right).getAliasFromOldName(attribute);
		}
		return oldname;
	}
	/**
	 * Gives the copy its own alias list, so later edits to one node's aliases do not show in the
	 * other.
	 */
	public Object clone() {
		LogicNodeDistinct cloned = (LogicNodeDistinct)super.clone();
		cloned.aliases = new LinkedList<String>(aliases);
		return cloned;
	}

	public String typeToString () {
	    return "<html><font face=\"Times New Roman\"><font size=+1>\u03b4 </font></font><sub>";
	}

	public String typeToStringSimple () {
		return Messages.getString("LogicNodeDistinct.DistinctTypeSimple");
	}

	@Override
	public void remove() {
		super.remove();
	}

	/**
	 * Adopts the child's attribute list as this node's own. A null child leaves attributes
	 * untouched after the superclass update.
	 */
	@Override
	public void updateMenu(LogicTreeNode child) {		
		super.updateMenu(child);	
		if(child==null) return;
		attributes=child.getAttributes();
	}	
	/**
	 * Queries right first and left second, so when both children exist the left result is the one
	 * returned. Also resets the cached stringaSelect and attributesResult lists.
	 */
	@Override
	public LinkedList<String> attributesTypeResult(){
		
		LinkedList<String> attrOperando=new LinkedList<String>();
		stringaSelect =new LinkedList<String>();
		attributesResult =new LinkedList<String>();
		left = getLeft();
		right = getRight();		
		
		if(right!=null){
			attrOperando=right.attributesTypeResult();						
		}
		if(left!=null){
			attrOperando=left.attributesTypeResult();					
		}	
		System.out.println("\nLogicNodeDistinct attributesTypeResult() attrOperando: "+attrOperando);		
		return attrOperando;
	}
	
	/**
	 * Unlike attributesTypeResult, asks only one child: left if set, else right. With neither, an
	 * empty list comes back.
	 */
	@Override
	public LinkedList<String> getAttributesResult() {
		LinkedList<String> attrOperando=new LinkedList<String>();
		left = getLeft();
		right = getRight();	
		if(left!=null){
			attrOperando=left.getAttributesResult();
		}else if(right!=null){
		attrOperando=right.getAttributesResult();
		}
		System.out.println("\nLogicNodeDistinct getAttributesResult: "+attrOperando+"\n");
		return attrOperando;

	}
	
	/**
	 * Refreshes attributesResult, then adds a ", " entry after each attribute and drops the last
	 * one. So [A, B] becomes [A, ", ", B], and an empty result stays empty.
	 */
	public LinkedList<String> getStringaSelect(){
		attributesResult=attributesTypeResult();
		LinkedList<String> ret=new LinkedList<String>();
		Iterator<String> i=attributesResult.iterator();
		while(i.hasNext()){
			ret.add(i.next());
			ret.add(", ");		
		}
		if(!ret.isEmpty()) ret.removeLast();
		return ret;

	}

}
