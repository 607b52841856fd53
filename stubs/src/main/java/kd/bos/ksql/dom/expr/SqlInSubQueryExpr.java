package kd.bos.ksql.dom.expr;

import kd.bos.ksql.dom.SqlSelectBase;

/**
 * Stand-in for the KSQL expr [NOT] IN (sub-query) (the vendor parser is not served).
 */
public class SqlInSubQueryExpr extends SqlExpr {
	public SqlExpr expr;
	public SqlSelectBase subQuery;
	public boolean not;

	public SqlInSubQueryExpr(SqlExpr expr, SqlSelectBase subQuery, boolean not) {
		super(12);
		this.expr = expr;
		this.subQuery = subQuery;
		this.not = not;
	}

	public String toString() {
		return expr + (not ? " NOT IN (" : " IN (") + subQuery + ")";
	}
}
