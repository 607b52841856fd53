package kd.bos.ksql.dom.expr;

import kd.bos.ksql.dom.SqlSelectBase;

/**
 * Stand-in for a KSQL sub-query used as a value (the vendor parser is not served).
 */
public class QueryExpr extends SqlExpr {
	public SqlSelectBase subQuery;

	public QueryExpr(SqlSelectBase subQuery) {
		super(10);
		this.subQuery = subQuery;
	}

	public String toString() {
		return "(" + subQuery + ")";
	}
}
