package kd.bos.ksql.dom.expr;

/**
 * Stand-in for a KSQL int literal (the vendor parser is not served).
 */
public class SqlIntExpr extends SqlExpr {
	public int value;

	public SqlIntExpr(int value) {
		super(4);
		this.value = value;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
