/*
 * Fills "@name" variables in KSQL text and prunes the conditions whose variables have no value.
 * solve() parses a full SELECT, or a bare WHERE/ORDER BY fragment wrapped into one, and walks the
 * tree for conditions, joins, subqueries, HAVING and ORDER BY. Each leaf predicate is printed,
 * passed through BindVariants.replaceVariants, and reparsed. A failure there is replaced by a
 * shared marker expression, which AND/OR nodes drop and NOT nodes pass upward. A marker that
 * reaches the top of a WHERE, HAVING or join condition removes that clause. The params map and
 * style flag are kept per instance and read by every step.
 */
package com.dornemex.cosmic.ctrl.data.engine;

import com.dornemex.cosmic.ctrl.common.util.LogUtil;
import com.dornemex.cosmic.ctrl.common.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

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
import kd.bos.ksql.dom.stmt.SqlSelectStmt;
import kd.bos.ksql.exception.ParserException;
import kd.bos.ksql.parser.Lexer;
import kd.bos.ksql.parser.SqlExprParser;
import kd.bos.ksql.parser.SqlParser;
import kd.bos.ksql.visitor.ASTVisitor;

import org.apache.log4j.Logger;

public class KsqlTextVariantsSolver {
	private static final Logger log = LogUtil.getPackageLogger(KsqlTextVariantsSolver.class);
	private Map params;
	private boolean simpleVarStyle;

	/**
	 * Sentinel meaning "condition cannot be evaluated". Callers compare against the single
	 * instance by reference, so no other instance may be created.
	 */
	private static class UnkownBoolValueSqlExpr extends SqlExpr {
		private UnkownBoolValueSqlExpr() {
			super(32767);
		}

		private static final UnkownBoolValueSqlExpr instance = new UnkownBoolValueSqlExpr();

		
		public <T> T accept(ASTVisitor<? extends T> visitor) {
			return null;
		}
	}

	/**
	 * Sample inputs that cover AND/OR pruning, NOT, variables inside quoted literals, IN
	 * subqueries, ORDER BY variables, and bare WHERE fragments.
	 */
	private static final String []staticSqls = 
	{
		"SELECT A,B,C FROM D WHERE (A>@p1) AND (B=1) AND (C LIKE '%c@p2')",
		"SELECT A,B,C FROM D WHERE (A>@p1) AND (B=1) OR (C LIKE '%c@p2')",
		"SELECT A,B,C FROM D WHERE (A>@p) AND (B=1 OR C<>@p1)",
		"SELECT A,B,C FROM D WHERE '123@p1'=A AND (NOT (1+@p1=1))",
		"SELECT A,B,C FROM D WHERE NOT(1+@p1=1)",
		"SELECT A,B,C FROM D WHERE A IN ('/','/eas')",
		"SELECT A FROM D WHERE A IN (SELECT A FROM D WHERE B=@p1 AND C=@p) ORDER BY A ASC"
		,"SELECT A FROM D WHERE A IN (SELECT A FROM D WHERE B=@p1 AND C='@p') ORDER BY @q1 ASC,@p ASC"
		,"SELECT A,B,C FROM D WHERE A=@p AND A<>@q OR A<>@x"
		,"where number<>'@p' and ttt<>'@p'",
		"where number<>'@p' and number>'@p'"
	};

	public KsqlTextVariantsSolver(HashMap params, boolean simpleVarStyle){
		this.params = params;
		this.simpleVarStyle = simpleVarStyle;
	}

	/**
	 * Parses the text as a statement list and returns the select of the first statement. It
	 * assumes that statement is a SqlSelectStmt.
	 */
	public static final SqlSelectBase makeSqlSelect(String select) throws ParserException {
		Lexer lexer = new Lexer(select);
		SqlParser parser = new SqlParser(lexer);
		Collection c = parser.parseStmtList();
		return ((SqlSelectStmt)c.iterator().next()).select;
	}

	/**
	 * An empty input is returned as is. Otherwise the leading keyword is checked in lower case
	 * with the English locale. Text starting with "select" is returned as the printed tree. Text
	 * starting with "where" or "order by" goes through solveEntityView, and any other text raises
	 * ParserException.
	 */
	public static final String solve(String sql, HashMap params, boolean simpleVarStyle) throws ParserException
	{
		if(log.isDebugEnabled()) {
			log.debug("source:"+sql);
			log.debug("params:"+params);
			log.debug("simpleVarStyle:"+simpleVarStyle);
		}
		if(StringUtil.isEmptyString(sql)) {
			return sql;
		}
		KsqlTextVariantsSolver solver = new KsqlTextVariantsSolver(params, simpleVarStyle);
		String losql = sql.trim().toLowerCase(Locale.ENGLISH);
		String result = "";
		if(losql.startsWith("select")) {
			result  = solver.solveSelect(sql).toString();
		} else if(losql.startsWith("where") || losql.startsWith("order by")) {
			result = solver.solveEntityView(sql);
		} else {
			throw new ParserException("unsupport sql text.["+sql+"]");
		}
		if(log.isDebugEnabled()) {
			log.debug("result:"+result);
		}
		return result;
	}

	private SqlExpr str2KsqlExpr(String exprStr) throws ParserException {
		Lexer lexer = new Lexer(exprStr);
		SqlExprParser parser = new SqlExprParser(lexer);
		return parser.expr();
	}
	
	/**
	 * Acts only when the value starts with a double quote, then drops every quote character; for
	 * example "\"FName\"" becomes FName.
	 */
	private static void trimSqlIdentifierExpr(SqlIdentifierExpr expr){
		String v = expr.value;
		if(v.charAt(0)!='"'){
			return;
		}
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<v.length();i++){
			if(v.charAt(i)!='"'){
				sb.append(v.charAt(i));
			}
		}
		expr.value = sb.toString();
	}
	
	/**
	 * Walks the expression with a stack and reflection over the fields declared on each node's
	 * runtime class. Child SqlExpr values are unquoted if they are identifiers, skipped if they
	 * are literals, and pushed otherwise. Children held in collections are not visited. An
	 * exception on one field is logged, and the walk goes on.
	 */
	public static void covertSqlExpr_forEntityView(SqlExpr expr){
		if(expr instanceof SqlIdentifierExpr) {
			trimSqlIdentifierExpr((SqlIdentifierExpr)expr);
			return;
		}
		Stack stack = new Stack();
		stack.push(expr);
		while(!stack.isEmpty()) {
			SqlExpr subExpr = (SqlExpr) stack.pop();
			Field []fields = subExpr.getClass().getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				try {
					Field field = subExpr.getClass().getDeclaredField(fields[i].getName());
					Object obj = field.get(subExpr);
					if(obj!=null && SqlExpr.class.isAssignableFrom(obj.getClass())) {
						if(obj instanceof SqlIdentifierExpr) {
							trimSqlIdentifierExpr((SqlIdentifierExpr)obj);
						} else {
							if(obj instanceof SqlLongExpr ||
									obj instanceof SqlIntExpr ||
									obj instanceof SqlDoubleExpr ||
									obj instanceof SqlDateTimeExpr ||
									obj instanceof SqlNCharExpr ||
									obj instanceof SqlCharExpr || 
									obj instanceof SqlNullExpr) {
								continue;
							}
							stack.push(obj);
						}
					}
				} catch(Exception ex) {
					log.error("err",ex);
				}
			}
		}
	}
	/**
	 * Prints the items as "expr ASC|DESC", separated by commas, after unquoting each expression's
	 * identifiers.
	 */
	private String orderBys2Str_forEntityView(List orderBys) {
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<orderBys.size(); i++) {
			SqlOrderByItem item = (SqlOrderByItem)orderBys.get(i);
			covertSqlExpr_forEntityView(item.expr);
			// mode 0 is ascending
			sb.append(item.expr).append(' ').append(item.mode==0 ? "ASC" : "DESC");
			if(i!=orderBys.size()-1) {
				sb.append(',');
			}
		}
		return sb.toString();
	}
	
	/**
	 * @param expr
	 * @return the unknown-value marker if a variable cannot be resolved.
	 */
	private SqlExpr solvePureSqlExpr(SqlExpr expr) {
		// Matching works on the printed text, so variables inside quoted literals are replaced
		// too. For example, C LIKE '%c@p2' with p2=x becomes C LIKE '%cx'.
		String exprStr = expr.toString();
		try {
			String newExprStr = BindVariants.replaceVariants(exprStr, params, simpleVarStyle);
			// No variable was found, so the original node is kept rather than a reparsed copy.
			if(StringUtil.equals(newExprStr, exprStr)) {
				return expr;
			}
			return str2KsqlExpr(newExprStr);
		} catch(Exception e) {
			log.info("errmsg",e);
			return UnkownBoolValueSqlExpr.instance;
		}
	}
	
	/**
	 * @param expr
	 * @return the unknown-value marker if the whole condition should be dropped.
	 */
	private SqlExpr solveWhere(SqlExpr expr) throws ParserException {
		if(expr instanceof SqlBinaryOpExpr) {
			SqlBinaryOpExpr binOp = (SqlBinaryOpExpr)expr;
			// 7 and 8 are the AND and OR operators
			if(binOp.operator==7 || binOp.operator==8) {
				// Both sides are resolved first. If one side is unresolvable, the other side
				// replaces the whole node. For example, "(A>@p1) AND (B=1)" without p1 becomes
				// "B=1". If both sides fail, the right-hand marker is returned and propagates
				// upward.
				binOp.left = solveWhere(binOp.left);
				binOp.right = solveWhere(binOp.right);
				if(binOp.left==UnkownBoolValueSqlExpr.instance) {
					return binOp.right;
				} else if(binOp.right==UnkownBoolValueSqlExpr.instance) {
					return binOp.left;
				}
				return expr;
			}
		} else if(expr instanceof SqlNotExpr) {
			SqlNotExpr notOp = (SqlNotExpr)expr;
			notOp.expr = solveWhere(notOp.expr);
			if(notOp.expr==UnkownBoolValueSqlExpr.instance) {
				return UnkownBoolValueSqlExpr.instance;
			} else {
				return expr;
			}
		} else if(expr instanceof SqlInSubQueryExpr || expr instanceof SqlExistsExpr || expr instanceof QueryExpr) {
			SqlSelectBase subSelect;
			if(expr instanceof SqlInSubQueryExpr) {
				subSelect = ((SqlInSubQueryExpr)expr).subQuery;
			} else if(expr instanceof SqlExistsExpr) {
				subSelect = ((SqlExistsExpr)expr).subQuery;
			} else {
				subSelect = ((QueryExpr)expr).subQuery;
			}
			// Subqueries are resolved in place, and the predicate that contains them is always
			// kept.
			solveSelect(subSelect);
			return expr;
		}
		// Comparisons and AND/OR operators other than 7 and 8 end here and are treated as one
		// leaf.
		return solvePureSqlExpr(expr);
	}

	private void solveOrderBy(List orderBys){
		if(orderBys==null) 
			return;
		for(int i=0; i<orderBys.size(); i++){
			SqlOrderByItem item = (SqlOrderByItem)orderBys.get(i);
			String exprStr = item.expr.toString();
			try {
				// Unlike WHERE items, an ORDER BY item with an unknown variable is removed
				// outright. The i-- keeps the index on the item that shifts into the freed slot.
				String newExprStr = BindVariants.replaceVariants(exprStr, params, simpleVarStyle);
				if(!StringUtil.equals(newExprStr, exprStr)) {
					item.expr = str2KsqlExpr(newExprStr);
				}
			} catch(Exception e) {
				orderBys.remove(i);
				i--;
			}
		}
	}

	private String solveEntityView(String viewStr) throws ParserException {
		if(viewStr==null || viewStr.length()==0)
			return viewStr;

		// The fragment is wrapped with a dummy SELECT so the full-statement parser can handle it.
		// Only the resolved condition and ORDER BY are printed back. For example, "where A=@p
		// order by B" with p=5 gives "WHERE A=5 ORDER BY B ASC".
		SqlSelect select = (SqlSelect)solveSelect("SELECT * FROM T "+viewStr);
		viewStr = "";
		if(select.condition != null){
			covertSqlExpr_forEntityView(select.condition);
			viewStr = "WHERE "+select.condition+" ";
		}
		if(select.orderBy != null && select.orderBy.size()>0){
			viewStr += "ORDER BY "+ orderBys2Str_forEntityView(select.orderBy);
		}
		return viewStr;
	}

	private SqlSelectBase solveSelect(String select) throws ParserException {
		SqlSelectBase sqlSelect = makeSqlSelect(select);
		solveSelect(sqlSelect);
		return sqlSelect;
	}

	/**
	 * For a union, both halves are resolved and then its own ORDER BY. For a plain select, the
	 * WHERE is resolved first, then nested subqueries, the FROM source, the ORDER BY and the
	 * HAVING. A marker left in the WHERE or HAVING clears that clause.
	 */
	private void solveSelect(SqlSelectBase sqlSelectBase) throws ParserException {
		if(sqlSelectBase instanceof SqlUnionSelect) {
			SqlUnionSelect unionSelect = (SqlUnionSelect)sqlSelectBase;
			solveSelect(unionSelect.left);
			solveSelect(unionSelect.right);
			if(unionSelect.orderBy!=null) {
				solveOrderBy(unionSelect.orderBy);
			}
		} else if(sqlSelectBase instanceof SqlSelect) {
			SqlSelect sqlSelect = (SqlSelect)sqlSelectBase;
			if(sqlSelect.condition!=null) {
				SqlExpr newExpr = solveWhere(sqlSelect.condition);
				if(newExpr==UnkownBoolValueSqlExpr.instance) {
					sqlSelect.condition = null;
				} else {
					sqlSelect.condition = newExpr;
				}
			}
			solveSubQueryList(sqlSelect.subQueries);
			solveTableSource(sqlSelect.tableSource);
			solveOrderBy(sqlSelect.orderBy);
			if(sqlSelect.having != null) {
				sqlSelect.having = solveWhere(sqlSelect.having);
				if(sqlSelect.having==UnkownBoolValueSqlExpr.instance) {
					sqlSelect.having = null;
				}
			}
		}
	}
	
	private void solveTableSource(SqlTableSourceBase tableSource) throws ParserException {
		if(tableSource==null) {
			return;
		}
		// Derived tables are resolved as full selects. Joins resolve both sides before their ON
		// condition, which is cleared when it cannot be resolved.
		if(tableSource instanceof SqlSubQueryTableSource) {
			solveSelect(((SqlSubQueryTableSource)tableSource).subQuery);
		} else if(tableSource instanceof SqlJoinedTableSource) {
			solveTableSource(((SqlJoinedTableSource)tableSource).left);
			solveTableSource(((SqlJoinedTableSource)tableSource).right);
			SqlJoinedTableSource join = (SqlJoinedTableSource)tableSource;
			if(join.condition!=null) join.condition = solveWhere(join.condition);
			if(join.condition==UnkownBoolValueSqlExpr.instance) {
				join.condition = null;
			}
		}
		solveSubQueryList(tableSource.subQueries);
	}
	
	private void solveSubQueryList(List subQueries) throws ParserException {
		if(subQueries==null) return;
		Iterator iter = subQueries.iterator();
		while(iter.hasNext()) {
			solveSelect((SqlSelectBase)iter.next());
		}
	}

	/**
	 * Reads a fixed local file line by line, ending each line with '\n', as input for main.
	 */
	private static String getTestSql() throws Exception {
		File file = new File("J:/testsql.txt");
		try (FileInputStream fis = new FileInputStream(file);
				FileReader reader = new FileReader(file);
				BufferedInputStream bis = new BufferedInputStream(fis);
				BufferedReader br = new BufferedReader(reader)) {
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line).append('\n');
			}
			return sb.toString();
		}
	}

	/**
	 * Sample run: resolves the file's SQL with Year=2007 and Period=4 in simple style and prints
	 * the result.
	 */
	public static void main(String[] args) throws Exception {
		HashMap param = new HashMap();
		param.put("Year", 2007);
		param.put("Period", 4);
		String sql = solve(getTestSql(), param, true);
		System.out.println(sql);
	}
}
