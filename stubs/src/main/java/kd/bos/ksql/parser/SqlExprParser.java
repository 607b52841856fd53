package kd.bos.ksql.parser;

import kd.bos.ksql.dom.expr.SqlExpr;
import kd.bos.ksql.exception.ParserException;
import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;

/**
 * Stand-in for the KSQL expression parser (the vendor parser is not served): JSqlParser parses one
 * expression or condition and {@link TreeBuilder} turns it into the KSQL tree.
 */
public class SqlExprParser {
	private final Lexer lexer;

	public SqlExprParser(Lexer lexer) {
		this.lexer = lexer;
	}

	public SqlExpr expr() throws ParserException {
		try {
			return TreeBuilder.expr(CCJSqlParserUtil.parseCondExpression(lexer.text, false));
		} catch (JSQLParserException e) {
			throw new ParserException(e.getMessage());
		}
	}
}
