/*
 * Checks KsqlTextVariantsSolver, which binds @variables in a SELECT and removes every condition,
 * HAVING, join ON or ORDER BY item whose variable has no value. The output is a single line with
 * upper-case keywords and without identifier quotes. Tests pass SQL text and a parameter map to
 * solve, or run main against a file written beforehand and compare what it prints.
 */
package com.dornemex.cosmic.ctrl.data.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import kd.bos.ksql.exception.ParserException;

class KsqlTextVariantsSolverTest {

	/**
	 * Year is 2007 and Period is 4; every other variable used in these queries is left unbound, so
	 * its condition should be pruned.
	 */
	private static HashMap params() {
		HashMap params = new HashMap();
		params.put("Year", 2007);
		params.put("Period", 4);
		return params;
	}

	@Test
	void mainBindsAndPrunesTheTestFile() throws Exception {
		File dir = new File("J:");
		// mkdir returns false when the directory already exists, and the flag makes sure only a
		// directory this test created is removed afterwards.
		boolean made = dir.mkdir();
		File file = new File(dir, "testsql.txt");
		Files.writeString(file.toPath(), "SELECT t.FNumber, SUM(t.FAmount) FROM T_Bal t\n"
				+ "LEFT JOIN T_Period p ON p.FID = t.FPeriodID AND p.FNumber = @Period AND p.FType = @Type\n"
				+ "WHERE (t.FYear = @Year OR t.FYear = @LastYear) AND NOT (t.FOrg = @Org)\n"
				+ "AND t.FAccountID IN (SELECT a.FID FROM T_Acct a WHERE a.FYear = @Year AND a.FGroup = @Group)\n"
				+ "AND EXISTS (SELECT 1 FROM T_Cur c WHERE c.FID = t.FCurID AND c.FCode = @Cur)\n"
				+ "GROUP BY t.FNumber HAVING SUM(t.FAmount) > @Period AND COUNT(*) > @MinCount\n"
				+ "ORDER BY @SortCol, t.FNumber DESC\n");
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			// Standard output is captured for the assertion below and restored in finally, so a
			// failing main still leaves System.out intact for later tests.
			System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
			KsqlTextVariantsSolver.main(new String[0]);
		} finally {
			System.setOut(out);
			file.delete();
			if (made) {
				dir.delete();
			}
		}
		// Traced against the input: AND p.FType = @Type, NOT (t.FOrg = @Org), a.FGroup = @Group,
		// c.FCode = @Cur, COUNT(*) > @MinCount and @SortCol all go. The OR with @LastYear shrinks
		// to t.FYear = 2007, which loses its parentheses, and the HAVING keeps > 4.
		assertEquals("SELECT t.FNumber, SUM(t.FAmount) FROM T_Bal t LEFT JOIN T_Period p ON p.FID = t.FPeriodID"
				+ " AND p.FNumber = 4 WHERE t.FYear = 2007 AND t.FAccountID IN (SELECT a.FID FROM T_Acct a"
				+ " WHERE a.FYear = 2007) AND EXISTS (SELECT 1 FROM T_Cur c WHERE c.FID = t.FCurID)"
				+ " GROUP BY t.FNumber HAVING SUM(t.FAmount) > 4 ORDER BY t.FNumber DESC",
				buf.toString(StandardCharsets.UTF_8).trim());
	}

	@Test
	void entityViewBindsPrunesAndUnquotes() throws Exception {
		HashMap params = params();
		params.put("Code", "'A01'");
		// The quotes in the value 'A01' are inserted as given. @Year inside the string literal
		// '%@Year' is bound too, the OR reduces to its FName side, and the trailing @Sort item is
		// dropped.
		assertEquals("WHERE FNumber <> 'A01' AND FName LIKE '%2007' ORDER BY FNumber DESC",
				KsqlTextVariantsSolver.solve("where \"FNumber\"<>@Code and (\"FType\"=@Type or \"FName\" like '%@Year')"
						+ " and not (\"FOrg\" = @Org) order by \"FNumber\" desc, @Sort", params, true).trim());
	}

	@Test
	void wholeClausesDropAndNestedQueriesAreSolved() throws Exception {
		// a HAVING and a join condition whose only variable is missing go away whole
		assertEquals("SELECT a FROM t1 JOIN t2 GROUP BY a",
				KsqlTextVariantsSolver.solve("select a from t1 join t2 on t1.k = @K group by a having count(*) > @N",
						params(), true));
		// a union in FROM: both sides and its ORDER BY are bound; OR keeps its parentheses under AND
		assertEquals("SELECT a FROM (SELECT a FROM t WHERE y = 2007 UNION ALL SELECT b FROM u WHERE w = 4"
				+ " ORDER BY 1) x WHERE (b = 1 OR c = 2007) AND d = 2",
				KsqlTextVariantsSolver.solve("select a from (select a from t where y = @Year and z = @Z union all"
						+ " select b from u where w = @W or w = @Period order by 1, @S) x"
						+ " where (a = @A or b = 1 or c = @Year) and d = 2", params(), true));
		// a bound value that no longer parses drops its condition and its ORDER BY item
		HashMap params = params();
		params.put("Bad", "1 +");
		assertEquals("SELECT a FROM t WHERE b = 2007",
				KsqlTextVariantsSolver.solve("select a from t where a = @Bad and b = @Year order by @Bad", params, true));
	}

	@Test
	void joinsWithoutOnAndUnionsAreSolved() throws Exception {
		assertEquals("SELECT a FROM t1, t2 CROSS JOIN t3 WHERE y = 2007",
				KsqlTextVariantsSolver.solve("select a from t1, t2 cross join t3 where y = @Year and z = @Z", params(), true));
		assertEquals("SELECT a FROM t WHERE y = 2007 UNION SELECT a FROM u WHERE w = 4",
				KsqlTextVariantsSolver.solve("select a from t where y = @Year and z = @Z union"
						+ " select a from u where w = @Period and v = @V", params(), true));
		assertEquals("SELECT a FROM t WHERE a IN (SELECT b FROM u WHERE y = 2007 UNION SELECT c FROM v)",
				KsqlTextVariantsSolver.solve("select a from t where a in (select b from u where y = @Year and z = @Z"
						+ " union select c from v where w = @W)", params(), true));
	}

	@Test
	void otherTextIsRefused() throws Exception {
		// Only SELECT text is accepted: an UPDATE fails, and malformed SELECT text gets a parse
		// error naming select. Empty input returns an empty string.
		assertThrows(ParserException.class, () -> KsqlTextVariantsSolver.solve("update t set a = @Year", params(), true));
		ParserException e = assertThrows(ParserException.class,
				() -> KsqlTextVariantsSolver.solve("select from where @Year", params(), true));
		assertTrue(e.getMessage().contains("select"), e.getMessage());
		assertEquals("", KsqlTextVariantsSolver.solve("", params(), true));
	}
}
