package mivalia;

import java.awt.Font;

/**
 * Intersection of two relations with the same attributes and types (INTERSECT).
 */
public class LogicNodeIntersection extends LogicNodeUnion {

	private static final long serialVersionUID = 5524950420826467343L;

	public LogicNodeIntersection(Font treeFont, LogicPlanEditor _dialog) {
		super(treeFont, _dialog);
	}

	public String typeToString() {
		return "<html><font face=\"Times New Roman\"><font size=+1>\u2229</font></font>";
	}

	public String typeToStringSimple() {
		return "\u2229 ";
	}
}
