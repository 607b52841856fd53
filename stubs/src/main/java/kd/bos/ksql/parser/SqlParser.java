package kd.bos.ksql.parser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kd.bos.ksql.dom.stmt.SqlSelectStmt;
import kd.bos.ksql.exception.ParserException;
import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.Select;

/**
 * Stand-in for the KSQL statement parser (the vendor parser is not served): JSqlParser parses the
 * text and {@link TreeBuilder} turns each SELECT into the KSQL tree.
 */
public class SqlParser {
	private final Lexer lexer;

	public SqlParser(Lexer lexer) {
		this.lexer = lexer;
	}

	/**
	 * One {@link SqlSelectStmt} per statement of the text; other statements are refused.
	 */
	public Collection parseStmtList() throws ParserException {
		Collection stmts = new ArrayList();
		// JSqlParser leaves its own parsing thread running after a failed parse: give it one to end
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			for (Statement stmt : CCJSqlParserUtil.parseStatements(lexer.text, executor, null)) {
				if (!(stmt instanceof Select)) {
					throw new ParserException("unsupported statement: " + stmt);
				}
				stmts.add(new SqlSelectStmt(TreeBuilder.select((Select) stmt)));
			}
		} catch (JSQLParserException e) {
			throw new ParserException(e.getMessage());
		} finally {
			executor.shutdownNow();
		}
		return stmts;
	}
}
