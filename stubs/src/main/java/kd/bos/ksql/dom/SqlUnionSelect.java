package kd.bos.ksql.dom;

import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.statement.select.SetOperation;
import net.sf.jsqlparser.statement.select.SetOperationList;

/**
 * Stand-in for a KSQL set operation (the vendor parser is not served): left and right joined by
 * UNION (or another set operator). A chain of several is nested to the left; the outermost keeps
 * the JSqlParser node, which prints the whole chain with its ORDER BY.
 */
public class SqlUnionSelect extends SqlSelectBase {
	public SqlSelectBase left;
	public SqlSelectBase right;
	public List orderBy = new ArrayList();
	private final SetOperation operation;
	private final SetOperationList source;

	/**
	 * @param source the JSqlParser node for the outermost of a chain, else null
	 */
	public SqlUnionSelect(SqlSelectBase left, SetOperation operation, SqlSelectBase right, SetOperationList source) {
		this.left = left;
		this.operation = operation;
		this.right = right;
		this.source = source;
	}

	void sync() {
		left.sync();
		right.sync();
		if (source != null) {
			source.setOrderByElements(SqlOrderByItem.sync(orderBy));
		}
	}

	public String toString() {
		if (source != null) {
			sync();
			return source.toString();
		}
		return left + " " + operation + " " + right;
	}
}
