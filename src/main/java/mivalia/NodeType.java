package mivalia;

/**
 * The operators the logical plan editor can add.
 */
public enum NodeType {
	PROJECTION, RESTRICTION, JOIN, PRODUCT, DISTINCT, GROUPBY, ORDERBY, RELATION, RENAME, UNION,
	INTERSECTION, MINUS, DIVISION
}
