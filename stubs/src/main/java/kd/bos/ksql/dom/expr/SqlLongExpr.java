package kd.bos.ksql.dom.expr;

/**
 * Stand-in for a KSQL long literal (the vendor parser is not served).
 */
public class SqlLongExpr extends SqlExpr {
	public long value;

	public SqlLongExpr(long value) {
		super(5);
		this.value = value;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
