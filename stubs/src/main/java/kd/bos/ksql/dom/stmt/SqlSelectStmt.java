package kd.bos.ksql.dom.stmt;

import kd.bos.ksql.dom.SqlSelectBase;

/**
 * Stand-in for the KSQL SELECT statement (the vendor parser is not served).
 */
public class SqlSelectStmt {
	public SqlSelectBase select;

	public SqlSelectStmt(SqlSelectBase select) {
		this.select = select;
	}

	public String toString() {
		return String.valueOf(select);
	}
}
