package kd.bos.ksql.dom;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;

/**
 * Part of the kd.bos.ksql stand-in: puts a KSQL expression into a JSqlParser tree, printing it as
 * the KSQL node prints itself.
 */
class JSqlText extends ASTNodeAccessImpl implements Expression {
	private final Object node;

	JSqlText(Object node) {
		this.node = node;
	}

	static Expression of(Object node) {
		return node == null ? null : new JSqlText(node);
	}

	/**
	 * Unlike JSqlParser expressions, this accept never calls the visitor.
	 */
	public void accept(ExpressionVisitor visitor) {
	}

	public String toString() {
		return node.toString();
	}
}
