package kd.bos.ksql.visitor;

import kd.bos.ksql.dom.expr.SqlExpr;

/**
 * Stand-in for the KSQL tree visitor (the vendor parser is not served): one call per visited
 * expression.
 */
public interface ASTVisitor<T> {

	T visit(SqlExpr expr);
}
