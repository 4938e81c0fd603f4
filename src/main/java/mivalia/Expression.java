package mivalia;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * One computed column of a logical plan: its attribute name (e.g. "_Projection7.a+b" or
 * "_AGGREGATE9.SUM(R.a)"), its text (e.g. "a+b"), the uniqueId of the node that defined it and the
 * names it was renamed to, oldest first.
 */
public class Expression implements Serializable, Cloneable {

	private static final long serialVersionUID = 2795329218003574431L;

	public int id;
	private String name;
	private String expression;
	private LinkedList<String> aliases = new LinkedList<String>();

	public Expression(String expression, String name, int id) {
		this.expression = expression;
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getExpression() {
		return expression;
	}

	public void modifyExpression(String expression) {
		this.expression = expression;
	}

	public LinkedList<String> getAliases() {
		return aliases;
	}

	/**
	 * True when attribute is the name or one of the aliases.
	 */
	boolean isNamed(String attribute) {
		return name.equals(attribute) || aliases.contains(attribute);
	}

	public Object clone() {
		try {
			Expression cloned = (Expression) super.clone();
			cloned.aliases = new LinkedList<String>(aliases);
			return cloned;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
