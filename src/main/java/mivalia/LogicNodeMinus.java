package mivalia;

import java.awt.Font;

/**
 * Difference of two relations with the same attributes and types (EXCEPT).
 */
public class LogicNodeMinus extends LogicNodeUnion {

	private static final long serialVersionUID = -2034914470713411276L;

	public LogicNodeMinus(Font treeFont, LogicPlanEditor _dialog) {
		super(treeFont, _dialog);
	}

	public String typeToString() {
		return "<html><font face=\"Times New Roman\"><font size=+1>\u2013</font></font>";
	}

	public String typeToStringSimple() {
		return "\u2013 ";
	}
}
