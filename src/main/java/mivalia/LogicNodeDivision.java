/*
 * Models a two-operand division node whose attribute list is checked against its operands and
 * derived from them. updateMenu accepts only a left operand with two attributes and a right
 * operand with one, where the left's second attribute and the right's single attribute match by
 * Utility_2.suffix. It then keeps just the left's first attribute. The result queries likewise
 * return only the first entry of the left operand's result.
 */
package mivalia;

import java.awt.Font;
import java.util.LinkedList;

import javax.swing.JOptionPane;

public class LogicNodeDivision extends LogicTreeNode {

	private LinkedList<String> attributesResult=new LinkedList<String>();
	private static final long serialVersionUID = 2024170264156423150L;

	public LogicNodeDivision (Font treeFont, LogicPlanEditor _dialog) {		
		super (treeFont, _dialog);
		arity=2;
		setSize(130,35);
	}

	public String typeToString () {
		return "<html><font size=+1>\u00f7</font>";
	}

	public String typeToStringSimple () {
	    return "\u00f7 ";
	}

	/**
	 * Example: left [R.a, R.b] and right [S.b] give [R.a] when the suffixes of R.b and S.b are
	 * equal. Any other shape empties attributes and shows an error dialog. A missing operand just
	 * empties them and resets the label.
	 */
	@Override
	public void updateMenu(LogicTreeNode child) {		
		super.updateMenu(child);
		if(child==null) return;
		if((left!=null)&&(right!=null)){
			if((left.getAttributes().size()==2)&&(right.getAttributes().size()==1)&&(
					Utility_2.suffix(left.getAttributes().get(1)).equals(Utility_2.suffix(right.getAttributes().get(0))))){
				attributes=new LinkedList<String>();
				attributes.add(left.getAttributes().get(0));
			} else{
				attributes=new LinkedList<String>();
				JOptionPane.showMessageDialog(this,"Error : The left operand must " +
						"have exactly 2 attributes, the right operand exactly 1 of the same type as the second attribute of the left operand." ,
						"Division Operator", JOptionPane.ERROR_MESSAGE);	
			}
		} else{
			attributes=new LinkedList<String>();
			setText(typeToString());
			setToolTipText(typeToString());
		}
	}	
	/**
	 * Ignores the right operand. An absent or empty left result yields an empty list, and the
	 * field attributesResult keeps the result.
	 */
	@Override
	public LinkedList<String> attributesTypeResult(){		
		getAttributes();
		System.out.println("DIVISION AttributesThis: "+getAttributes());		
		attributesResult=new LinkedList<String>();
		LinkedList<String> ResultAttrLeft=new LinkedList<String>();
		LinkedList<String> ResultAttr=new LinkedList<String>();		
		left = getLeft();
		if(left!=null){					
			ResultAttrLeft=left.attributesTypeResult();

		}			
		if(!ResultAttrLeft.isEmpty()){
			ResultAttr.add(ResultAttrLeft.getFirst());
		}
		attributesResult=ResultAttr;
		System.out.println("DIVISION attributesTypeResult, ResultAttrLeft: "+attributesResult);		
		return attributesResult;
	}

	/**
	 * Same derivation, using the left child's getAttributesResult and built in a local list that
	 * leaves the field untouched.
	 */
	@Override
	public LinkedList<String> getAttributesResult() {
		getAttributes();
		System.out.println("DIVISION AttributesThis: "+getAttributes());		
		LinkedList<String> attributesResult=new LinkedList<String>();
		LinkedList<String> ResultAttrLeft=new LinkedList<String>();
		LinkedList<String> ResultAttr=new LinkedList<String>();		
		left = getLeft();
		if(left!=null){					
			ResultAttrLeft=left.getAttributesResult();
		
		}		
		if(!ResultAttrLeft.isEmpty()){
			attributesResult.add(ResultAttrLeft.getFirst());
		}		
		
		System.out.println("DIVISION attributesTypeResult, ResultAttrLeft: "+attributesResult);		
		return attributesResult;

	}
}
