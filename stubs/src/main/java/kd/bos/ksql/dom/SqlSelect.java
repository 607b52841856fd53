package kd.bos.ksql.dom;

import java.util.ArrayList;
import java.util.List;

import kd.bos.ksql.dom.expr.SqlExpr;
import net.sf.jsqlparser.statement.select.PlainSelect;

/**
 * Stand-in for a KSQL single SELECT (the vendor parser is not served): WHERE, HAVING, ORDER BY,
 * the FROM tree and the sub-queries of the select list are KSQL nodes; the rest of the query stays
 * in the JSqlParser node, which prints the whole.
 */
public class SqlSelect extends SqlSelectBase {
	public SqlExpr condition;
	public SqlExpr having;
	public List orderBy = new ArrayList();
	public List subQueries = new ArrayList();
	public SqlTableSourceBase tableSource;
	private final PlainSelect source;

	public SqlSelect(PlainSelect source) {
		this.source = source;
	}

	void sync() {
		source.setWhere(JSqlText.of(condition));
		source.setHaving(JSqlText.of(having));
		source.setOrderByElements(SqlOrderByItem.sync(orderBy));
		for (Object subQuery : subQueries) {
			((SqlSelectBase) subQuery).sync();
		}
		if (tableSource != null) {
			tableSource.sync();
		}
	}

	public String toString() {
		sync();
		return source.toString();
	}
}
