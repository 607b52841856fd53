package kd.bos.ksql.dom;

import java.util.ArrayList;
import java.util.List;

import kd.bos.ksql.dom.expr.SqlExpr;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.statement.select.Join;

/**
 * Stand-in for a KSQL join (the vendor parser is not served): left joined to right on condition
 * (null for a join without ON). Several joins nest to the left.
 */
public class SqlJoinedTableSource extends SqlTableSourceBase {
	public SqlTableSourceBase left;
	public SqlTableSourceBase right;
	public SqlExpr condition;
	private final Join join;

	public SqlJoinedTableSource(SqlTableSourceBase left, Join join, SqlTableSourceBase right, SqlExpr condition) {
		super(null);
		this.left = left;
		this.join = join;
		this.right = right;
		this.condition = condition;
	}

	void sync() {
		super.sync();
		left.sync();
		right.sync();
		List<Expression> on = new ArrayList<>();
		if (condition != null) {
			on.add(JSqlText.of(condition));
		}
		join.setOnExpressions(on);
	}

	public String toString() {
		sync();
		return left + (join.isSimple() ? ", " : " ") + join;
	}
}
