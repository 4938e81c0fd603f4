/*
 * Models a Cartesian product node over two operand subtrees. updateMenu refuses operands whose
 * result attributes overlap; otherwise it concatenates their attribute lists and pushes the change
 * up to the parent. Both result queries append the right operand's type result after the left
 * one's.
 */
package mivalia;

import java.awt.Font;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JOptionPane;

public class LogicNodeProduct extends LogicTreeNode {

	private static final long serialVersionUID = 137387303454652935L;
	private LinkedList<String> attributesResult =new LinkedList<String>();
	
	public LogicNodeProduct (Font treeFont, LogicPlanEditor _dialog) {
		super (treeFont, _dialog);
		arity = 2;
	}

    public String typeToString () {
	    return "<html><font face=\"Symbol\"><font size=+0>\u00d7 </font></font>";
    }
    
	public String typeToStringSimple () {
	    return "\u00d7  ";
	}
	
	/**
	 * Compares every left result attribute with every right one, fetching the right list again for
	 * each left entry. Example: left [id, name] and right [id] clash on id, which shows an error,
	 * empties attributes and returns before the parent is told.
	 */
	@Override
	public void updateMenu(LogicTreeNode child) {		
		super.updateMenu(child);	
		if(child==null) return;
		
		if(left!=null && right!=null){
			
			System.out.println("\nupdateMenu TEST PRODUCT left.getAttributes: "+left.getAttributes());
			System.out.println("\nupdateMenu TEST PRODUCT left.getAttributesResult: "+left.getAttributesResult());
			System.out.println("\nupdateMenu TEST PRODUCT right.getAttributes: "+right.getAttributes());
			System.out.println("\nupdateMenu TEST PRODUCT right.getAttributesResult: "+right.getAttributesResult());
			
			// both operands must not share any attribute
			Iterator<String> i=left.getAttributesResult().iterator();
			
			while(i.hasNext()){
				Iterator<String> j=right.getAttributesResult().iterator();
				String leftOne = i.next();
				while(j.hasNext()){
					if(j.next().equals(leftOne)){								
					JOptionPane.showMessageDialog(this,"<html>"+"The two relations need to have distinct attributes." +
							"<br>Please use a tuple variable." ,
							"Error", JOptionPane.ERROR_MESSAGE);
					setText(typeToString());
					setToolTipText(typeToStringSimple());
					attributes=new LinkedList<String>();
					return;
					}		
				}				
			}			
			// With no clash, left attributes come first, then right ones, and the parent's
			// updateMenu is called so the new attribute list spreads upward.
			attributes=new LinkedList<String>(left.getAttributes());
			attributes.addAll(right.getAttributes());
			System.out.println("\nupdateMenu PRODUCT  attributi menu : "+attributes);
			System.out.println("\nupdateMenu PRODUCT NEL MENU SI DOVREBBERO VEDERE QUESTI : "+getAttributesResult());
			setText(typeToString());
			setToolTipText(typeToStringSimple());
			if(parent!=null)
				parent.updateMenu(this);
		} else{
			// One operand is still missing, so the node offers no attributes yet.
			attributes=new LinkedList<String>();
			setText(typeToString());
			setToolTipText(typeToStringSimple());
		}
	}
	/**
	 * Builds on the list returned by the left child and adds the right child's entries to its end.
	 * A missing child contributes nothing.
	 */
	@Override
	public LinkedList<String> attributesTypeResult() {
		getAttributes();
		LinkedList<String> ResultAttrRight=new LinkedList<String>();
		attributesResult =new LinkedList<String>();
		if(left!=null){
		attributesResult=left.attributesTypeResult();		
		}
		if(right!=null){
		ResultAttrRight =right.attributesTypeResult();
		}
		Iterator<String> i=ResultAttrRight.iterator();
		while (i.hasNext()) {
			attributesResult.add(i.next());
		}
		
		System.out.println("\nPRODUCT attributesTypeResult, ResultAttr: "+attributesResult);
		return attributesResult;
	}
	/**
	 * Same as attributesTypeResult, including its use of the children's attributesTypeResult, but
	 * the result lives in a local list instead of the field.
	 */
	@Override
	public LinkedList<String> getAttributesResult() {
		getAttributes();
		LinkedList<String> ResultAttrRight=new LinkedList<String>();
		LinkedList<String> attributesResult =new LinkedList<String>();
		if(left!=null){
		attributesResult=left.attributesTypeResult();		
		}
		if(right!=null){
		ResultAttrRight =right.attributesTypeResult();
		}
		Iterator<String> i=ResultAttrRight.iterator();
		while (i.hasNext()) {
			attributesResult.add(i.next());
		}
		
		System.out.println("\nPRODUCT attributesTypeResult, ResultAttr: "+attributesResult);
		return attributesResult;
	}
}
