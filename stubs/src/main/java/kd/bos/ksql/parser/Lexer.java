package kd.bos.ksql.parser;

/**
 * Stand-in for the KSQL lexer (the vendor parser is not served): holds the SQL text; the parsers
 * hand it on to JSqlParser, which does its own tokenizing.
 */
public class Lexer {
	final String text;

	public Lexer(String text) {
		this.text = text;
	}
}
