package kd.bos.ksql.parser;

import java.util.List;

import kd.bos.ksql.dom.SqlJoinedTableSource;
import kd.bos.ksql.dom.SqlOrderByItem;
import kd.bos.ksql.dom.SqlSelect;
import kd.bos.ksql.dom.SqlSelectBase;
import kd.bos.ksql.dom.SqlSubQueryTableSource;
import kd.bos.ksql.dom.SqlTableSourceBase;
import kd.bos.ksql.dom.SqlUnionSelect;
import kd.bos.ksql.dom.expr.QueryExpr;
import kd.bos.ksql.dom.expr.SqlBinaryOpExpr;
import kd.bos.ksql.dom.expr.SqlCharExpr;
import kd.bos.ksql.dom.expr.SqlDateTimeExpr;
import kd.bos.ksql.dom.expr.SqlDoubleExpr;
import kd.bos.ksql.dom.expr.SqlExistsExpr;
import kd.bos.ksql.dom.expr.SqlExpr;
import kd.bos.ksql.dom.expr.SqlIdentifierExpr;
import kd.bos.ksql.dom.expr.SqlInSubQueryExpr;
import kd.bos.ksql.dom.expr.SqlIntExpr;
import kd.bos.ksql.dom.expr.SqlLongExpr;
import kd.bos.ksql.dom.expr.SqlNCharExpr;
import kd.bos.ksql.dom.expr.SqlNotExpr;
import kd.bos.ksql.dom.expr.SqlNullExpr;
import kd.bos.ksql.dom.expr.SqlVerbatimExpr;
import kd.bos.ksql.exception.ParserException;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.DateTimeLiteralExpression;
import net.sf.jsqlparser.expression.DateValue;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NotExpression;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.TimeValue;
import net.sf.jsqlparser.expression.TimestampValue;
import net.sf.jsqlparser.expression.operators.relational.ExistsExpression;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.ParenthesedSelect;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SetOperationList;

/**
 * Part of the kd.bos.ksql stand-in: builds the KSQL tree from a JSqlParser tree. Parentheses are
 * dropped (the KSQL nodes put them back where needed); a node the stand-in does not model is kept
 * as {@link SqlVerbatimExpr}.
 */
final class TreeBuilder {

	private TreeBuilder() {
	}

	static SqlSelectBase select(Select select) throws ParserException {
		if (select instanceof ParenthesedSelect) {
			return select(((ParenthesedSelect) select).getSelect());
		}
		if (select instanceof PlainSelect) {
			return plainSelect((PlainSelect) select);
		}
		if (select instanceof SetOperationList) {
			SetOperationList list = (SetOperationList) select;
			List<Select> selects = list.getSelects();
			SqlSelectBase result = select(selects.get(0));
			for (int i = 1; i < selects.size(); i++) {
				SqlUnionSelect union = new SqlUnionSelect(result, list.getOperations().get(i - 1),
						select(selects.get(i)), i == selects.size() - 1 ? list : null);
				result = union;
			}
			if (result instanceof SqlUnionSelect) {
				orderBy(((SqlUnionSelect) result).orderBy, list.getOrderByElements());
			}
			return result;
		}
		throw new ParserException("unsupported query: " + select);
	}

	private static SqlSelect plainSelect(PlainSelect plain) throws ParserException {
		SqlSelect select = new SqlSelect(plain);
		select.condition = expr(plain.getWhere());
		select.having = expr(plain.getHaving());
		orderBy(select.orderBy, plain.getOrderByElements());
		for (SelectItem<?> item : plain.getSelectItems()) {
			if (item.getExpression() instanceof ParenthesedSelect) {
				select.subQueries.add(select((ParenthesedSelect) item.getExpression()));
			}
		}
		if (plain.getFromItem() != null) {
			SqlTableSourceBase source = tableSource(plain.getFromItem());
			if (plain.getJoins() != null) {
				for (Join join : plain.getJoins()) {
					Expression on = join.getOnExpressions().isEmpty() ? null : join.getOnExpression();
					source = new SqlJoinedTableSource(source, join, tableSource(join.getRightItem()), expr(on));
				}
			}
			select.tableSource = source;
		}
		return select;
	}

	private static void orderBy(List items, List<OrderByElement> elements) throws ParserException {
		if (elements != null) {
			for (OrderByElement element : elements) {
				items.add(new SqlOrderByItem(element, expr(element.getExpression())));
			}
		}
	}

	private static SqlTableSourceBase tableSource(FromItem item) throws ParserException {
		if (item instanceof ParenthesedSelect) {
			return new SqlSubQueryTableSource((ParenthesedSelect) item, select((ParenthesedSelect) item));
		}
		return new SqlTableSourceBase(item);
	}

	static SqlExpr expr(Expression e) throws ParserException {
		if (e == null) {
			return null;
		}
		String text = e.toString();
		if (e instanceof Parenthesis) {
			return expr(((Parenthesis) e).getExpression());
		}
		if (e instanceof BinaryExpression) {
			BinaryExpression binary = (BinaryExpression) e;
			int operator = SqlBinaryOpExpr.operatorOf(binary.getStringExpression());
			// only the plain "left op right" form; NOT LIKE, ESCAPE, (+) joins and the like stay whole
			if (operator >= 0 && text.equals(binary.getLeftExpression() + " " + binary.getStringExpression() + " "
					+ binary.getRightExpression())) {
				return new SqlBinaryOpExpr(operator, expr(binary.getLeftExpression()),
						expr(binary.getRightExpression()));
			}
		} else if (e instanceof NotExpression && !((NotExpression) e).isExclamationMark()) {
			return new SqlNotExpr(expr(((NotExpression) e).getExpression()));
		} else if (e instanceof ExistsExpression
				&& ((ExistsExpression) e).getRightExpression() instanceof ParenthesedSelect) {
			ExistsExpression exists = (ExistsExpression) e;
			return new SqlExistsExpr(select((ParenthesedSelect) exists.getRightExpression()), exists.isNot());
		} else if (e instanceof InExpression && ((InExpression) e).getRightExpression() instanceof ParenthesedSelect) {
			InExpression in = (InExpression) e;
			String plain = in.getLeftExpression() + (in.isNot() ? " NOT IN " : " IN ") + in.getRightExpression();
			if (text.equals(plain)) {
				return new SqlInSubQueryExpr(expr(in.getLeftExpression()),
						select((ParenthesedSelect) in.getRightExpression()), in.isNot());
			}
		} else if (e instanceof ParenthesedSelect && ((ParenthesedSelect) e).getAlias() == null) {
			return new QueryExpr(select((ParenthesedSelect) e));
		} else if (e instanceof Column) {
			return new SqlIdentifierExpr(text);
		} else if (e instanceof StringValue) {
			String prefix = ((StringValue) e).getPrefix();
			if (prefix == null) {
				return new SqlCharExpr(((StringValue) e).getValue());
			} else if (prefix.equalsIgnoreCase("N")) {
				return new SqlNCharExpr(((StringValue) e).getValue());
			}
		} else if (e instanceof LongValue) {
			try {
				long value = ((LongValue) e).getValue();
				if (String.valueOf(value).equals(text)) {
					return value == (int) value ? new SqlIntExpr((int) value) : new SqlLongExpr(value);
				}
			} catch (NumberFormatException ex) {
				// beyond long: kept as written
			}
		} else if (e instanceof DoubleValue) {
			return new SqlDoubleExpr(((DoubleValue) e).getValue());
		} else if (e instanceof DateValue || e instanceof TimeValue || e instanceof TimestampValue
				|| e instanceof DateTimeLiteralExpression) {
			return new SqlDateTimeExpr(text);
		} else if (e instanceof NullValue) {
			return new SqlNullExpr();
		}
		return new SqlVerbatimExpr(text);
	}
}
