package kd.bos.ksql.dom.expr;

import kd.bos.ksql.dom.SqlSelectBase;

/**
 * Stand-in for the KSQL [NOT] EXISTS (sub-query) (the vendor parser is not served).
 */
public class SqlExistsExpr extends SqlExpr {
	public SqlSelectBase subQuery;
	public boolean not;

	public SqlExistsExpr(SqlSelectBase subQuery, boolean not) {
		super(11);
		this.subQuery = subQuery;
		this.not = not;
	}

	public String toString() {
		return (not ? "NOT " : "") + "EXISTS (" + subQuery + ")";
	}
}
