package kd.bos.ksql.exception;

/**
 * Stand-in for the KSQL parser's error (the vendor parser is not served): the SQL text could not
 * be parsed or is of a kind the stand-in does not build.
 */
public class ParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParserException(String message) {
		super(message);
	}
}
