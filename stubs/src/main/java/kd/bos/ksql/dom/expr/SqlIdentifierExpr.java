package kd.bos.ksql.dom.expr;

/**
 * Stand-in for a KSQL identifier: a column name, qualified or quoted as written (the vendor parser is not served).
 */
public class SqlIdentifierExpr extends SqlExpr {
	public String value;

	public SqlIdentifierExpr(String value) {
		super(1);
		this.value = value;
	}

	public String toString() {
		return value;
	}
}
