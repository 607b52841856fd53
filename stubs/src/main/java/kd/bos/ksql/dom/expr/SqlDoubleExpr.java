package kd.bos.ksql.dom.expr;

/**
 * Stand-in for a KSQL decimal literal (the vendor parser is not served).
 */
public class SqlDoubleExpr extends SqlExpr {
	public double value;

	public SqlDoubleExpr(double value) {
		super(6);
		this.value = value;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
