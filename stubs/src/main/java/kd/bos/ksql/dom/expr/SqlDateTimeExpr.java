package kd.bos.ksql.dom.expr;

/**
 * Stand-in for a KSQL date or time literal (the vendor parser is not served);
 * value is the literal as written.
 */
public class SqlDateTimeExpr extends SqlExpr {
	public String value;

	public SqlDateTimeExpr(String value) {
		super(7);
		this.value = value;
	}

	public String toString() {
		return value;
	}
}
