package kd.bos.ksql.dom.expr;

/**
 * Stand-in for a KSQL binary operation (the vendor parser is not served). operator is an index
 * into {@link #operators()}: 7 is AND, 8 is OR. An operand is put in parentheses where its
 * operator binds less tightly than this one (on the right: not more tightly).
 */
public class SqlBinaryOpExpr extends SqlExpr {
	public int operator;
	public SqlExpr left;
	public SqlExpr right;

	public SqlBinaryOpExpr(int operator, SqlExpr left, SqlExpr right) {
		super(13);
		this.operator = operator;
		this.left = left;
		this.right = right;
	}

	/**
	 * No static fields: callers read every declared field of a node by reflection.
	 */
	private static String[] operators() {
		return new String[] { "+", "-", "*", "/", "%", "||", "=", "AND", "OR", "<>", "!=", "<", "<=", ">", ">=",
				"LIKE" };
	}

	/**
	 * The operator number of an operator's SQL text, or -1 for one the stand-in does not model.
	 */
	public static int operatorOf(String text) {
		String[] ops = operators();
		for (int i = 0; i < ops.length; i++) {
			if (ops[i].equalsIgnoreCase(text)) {
				return i;
			}
		}
		return -1;
	}

	private static int precedence(int operator) {
		switch (operator) {
		case 8:
			return 1;
		case 7:
			return 2;
		case 0:
		case 1:
		case 5:
			return 4;
		case 2:
		case 3:
		case 4:
			return 5;
		default:
			return 3;
		}
	}

	private String operand(SqlExpr expr, boolean onRight) {
		if (expr instanceof SqlBinaryOpExpr) {
			int inner = precedence(((SqlBinaryOpExpr) expr).operator);
			int outer = precedence(operator);
			if (inner < outer || onRight && inner == outer) {
				return "(" + expr + ")";
			}
		}
		return String.valueOf(expr);
	}

	public String toString() {
		return operand(left, false) + " " + operators()[operator] + " " + operand(right, true);
	}
}
