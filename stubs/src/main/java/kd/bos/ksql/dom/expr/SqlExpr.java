package kd.bos.ksql.dom.expr;

import kd.bos.ksql.visitor.ASTVisitor;

/**
 * Stand-in for the base of the KSQL expression nodes (the vendor parser is not served). toString
 * gives the node's SQL text. Subclasses hold their parts in public fields only, as callers walk
 * them by reflection.
 */
public abstract class SqlExpr {
	private final int type;

	protected SqlExpr(int type) {
		this.type = type;
	}

	public <T> T accept(ASTVisitor<? extends T> visitor) {
		return visitor.visit(this);
	}
}
