package mivalia;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The computed columns (projection expressions and aggregates) of a logical plan, shared by all
 * its nodes and saved with the plan. An expression is found by its attribute name or by any name
 * it was renamed to.
 */
public class Environment implements Serializable {

	private static final long serialVersionUID = -4609946466212327711L;

	private LinkedList<Expression> expressions = new LinkedList<Expression>();

	public void addExpression(String expression, String name, int id) {
		expressions.add(new Expression(expression, name, id));
	}

	public void removeExpression(String attribute) {
		Expression e = getExprAsExpr(attribute);
		if (e != null)
			expressions.remove(e);
	}

	/**
	 * The text of the expression named attribute, "" if there is none.
	 */
	public String getExpression(String attribute) {
		Expression e = getExprAsExpr(attribute);
		return e == null ? "" : e.getExpression();
	}

	/**
	 * The uniqueId of the node that defined attribute, -1 if it is no expression.
	 */
	public int getExprId(String attribute) {
		Expression e = getExprAsExpr(attribute);
		return e == null ? -1 : e.id;
	}

	public void addAlias(String attribute, String alias) {
		Expression e = getExprAsExpr(attribute);
		if (e != null)
			e.getAliases().add(alias);
	}

	public Expression getExprAsExpr(String attribute) {
		Iterator<Expression> i = expressions.iterator();
		while (i.hasNext()) {
			Expression e = i.next();
			if (e.isNamed(attribute))
				return e;
		}
		return null;
	}

	/**
	 * The expression whose name starts with prefix and a dot (e.g. "_Projection7"), or null.
	 */
	public Expression getExpressionFromPrefix(String prefix) {
		Iterator<Expression> i = expressions.iterator();
		while (i.hasNext()) {
			Expression e = i.next();
			if (e.getName().startsWith(prefix + "."))
				return e;
		}
		return null;
	}

	/**
	 * The latest name of the expression named attribute; attribute itself when it was never
	 * renamed or is no expression.
	 */
	public String getLastExprAlias(String attribute) {
		Expression e = getExprAsExpr(attribute);
		if (e == null || e.getAliases().isEmpty())
			return attribute;
		return e.getAliases().getLast();
	}

	public LinkedList<Expression> getExpressionList() {
		return expressions;
	}

	public void setExpressionList(LinkedList<Expression> expressions) {
		this.expressions = expressions;
	}
}
