package kd.bos.ksql.dom.expr;

/**
 * Stand-in for a KSQL national string literal (N'...') (the vendor parser is not served);
 * value is the text between the quotes as written.
 */
public class SqlNCharExpr extends SqlExpr {
	public String value;

	public SqlNCharExpr(String value) {
		super(3);
		this.value = value;
	}

	public String toString() {
		return "N'" + value + "'";
	}
}
