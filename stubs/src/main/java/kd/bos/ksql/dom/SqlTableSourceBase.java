package kd.bos.ksql.dom;

import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.statement.select.FromItem;

/**
 * Stand-in for a KSQL table source (the vendor parser is not served). Used as is for a source the
 * solver does not look into (a named table, a table function); subQueries holds the queries of a
 * source that has them.
 */
public class SqlTableSourceBase {
	public List subQueries = new ArrayList();
	private final FromItem source;

	public SqlTableSourceBase(FromItem source) {
		this.source = source;
	}

	void sync() {
		for (Object subQuery : subQueries) {
			((SqlSelectBase) subQuery).sync();
		}
	}

	public String toString() {
		sync();
		return String.valueOf(source);
	}
}
