package kd.bos.ksql.dom.expr;

/**
 * Stand-in for the KSQL NULL literal (the vendor parser is not served).
 */
public class SqlNullExpr extends SqlExpr {

	public SqlNullExpr() {
		super(8);
	}

	public String toString() {
		return "NULL";
	}
}
