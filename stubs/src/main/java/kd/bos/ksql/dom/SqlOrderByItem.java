package kd.bos.ksql.dom;

import java.util.ArrayList;
import java.util.List;

import kd.bos.ksql.dom.expr.SqlExpr;
import net.sf.jsqlparser.statement.select.OrderByElement;

/**
 * Stand-in for a KSQL ORDER BY item (the vendor parser is not served); mode 0 is ascending, 1
 * descending.
 */
public class SqlOrderByItem {
	public SqlExpr expr;
	public int mode;
	private final OrderByElement source;

	public SqlOrderByItem(OrderByElement source, SqlExpr expr) {
		this.source = source;
		this.expr = expr;
		this.mode = source.isAsc() ? 0 : 1;
	}

	/**
	 * The JSqlParser elements of the items left, or null when none is left.
	 */
	static List<OrderByElement> sync(List orderBy) {
		if (orderBy == null || orderBy.isEmpty()) {
			return null;
		}
		List<OrderByElement> elements = new ArrayList<>();
		for (Object o : orderBy) {
			SqlOrderByItem item = (SqlOrderByItem) o;
			item.source.setExpression(JSqlText.of(item.expr));
			item.source.setAsc(item.mode == 0);
			elements.add(item.source);
		}
		return elements;
	}

	public String toString() {
		sync(List.of(this));
		return source.toString();
	}
}
