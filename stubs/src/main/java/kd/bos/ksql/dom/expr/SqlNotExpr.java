package kd.bos.ksql.dom.expr;

/**
 * Stand-in for the KSQL NOT (the vendor parser is not served).
 */
public class SqlNotExpr extends SqlExpr {
	public SqlExpr expr;

	public SqlNotExpr(SqlExpr expr) {
		super(9);
		this.expr = expr;
	}

	public String toString() {
		return "NOT " + (expr instanceof SqlBinaryOpExpr ? "(" + expr + ")" : String.valueOf(expr));
	}
}
