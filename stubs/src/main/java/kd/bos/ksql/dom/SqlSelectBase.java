package kd.bos.ksql.dom;

/**
 * Stand-in for the base of the KSQL query nodes (the vendor parser is not served). Each query
 * keeps the JSqlParser node it was built from; before that node prints the SQL, {@link #sync()}
 * writes the parts the KSQL tree holds (conditions, order-by items, joins) back into it.
 */
public abstract class SqlSelectBase {

	abstract void sync();
}
