package kd.bos.ksql.dom;

import net.sf.jsqlparser.statement.select.ParenthesedSelect;

/**
 * Stand-in for a KSQL sub-query in FROM (the vendor parser is not served).
 */
public class SqlSubQueryTableSource extends SqlTableSourceBase {
	public SqlSelectBase subQuery;

	public SqlSubQueryTableSource(ParenthesedSelect source, SqlSelectBase subQuery) {
		super(source);
		this.subQuery = subQuery;
	}

	void sync() {
		super.sync();
		subQuery.sync();
	}
}
