package kd.bos.ksql.dom.expr;

/**
 * Part of the kd.bos.ksql stand-in (the vendor parser is not served): an expression of a kind the
 * stand-in has no node for (a function call, an IN list, BETWEEN, CASE, a variable...), kept as
 * JSqlParser printed it.
 */
public class SqlVerbatimExpr extends SqlExpr {
	public String text;

	public SqlVerbatimExpr(String text) {
		super(0);
		this.text = text;
	}

	public String toString() {
		return text;
	}
}
