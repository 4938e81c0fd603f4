package mivalia;

/**
 * Names shared by the plan editors.
 */
public final class Constants {

	/**
	 * The aggregation functions a grouping node offers.
	 */
	public static final String[] aggregationFunctions = { "COUNT", "SUM", "AVG", "MIN", "MAX" };

	/**
	 * The comparison operators of selection and join conditions.
	 */
	public static final String[] operators = { ">", "<", "=", ">=", "<=", "<>" };

	private Constants() {
	}
}
