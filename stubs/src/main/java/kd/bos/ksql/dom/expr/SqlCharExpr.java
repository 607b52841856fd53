package kd.bos.ksql.dom.expr;

/**
 * Stand-in for a KSQL string literal (the vendor parser is not served);
 * value is the text between the quotes as written.
 */
public class SqlCharExpr extends SqlExpr {
	public String value;

	public SqlCharExpr(String value) {
		super(2);
		this.value = value;
	}

	public String toString() {
		return "'" + value + "'";
	}
}
