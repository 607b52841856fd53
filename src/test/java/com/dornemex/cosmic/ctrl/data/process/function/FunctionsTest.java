/*
 * Checks the scalar functions that Functions.callFunc runs by name with an Object[] of arguments.
 * It covers math and string functions, date arithmetic that carries across day, month and year
 * boundaries, date differences, and the IllegalArgumentException for bad calls. Dates are built
 * and printed at minute precision in the default time zone.
 */
package com.dornemex.cosmic.ctrl.data.process.function;

import static org.junit.jupiter.api.Assertions.*;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

class FunctionsTest {

	private static Date day(String s) throws Exception {
		// A ten-character date such as 2005-12-31 gets the time 00:00 added, so one pattern parses
		// both forms.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s.length() == 10 ? s + " 00:00" : s);
	}

	private static String fmt(Object d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format((Date) d);
	}

	@Test
	void mainPrintsItsSamples() {
		// Passes as long as main runs without throwing; its output is not checked.
		Functions.main(new String[0]);
	}

	@Test
	void mathAndStringFunctions() {
		// Function names are matched regardless of case, and SIGN returns an Integer for integer
		// and double input alike.
		assertEquals(0, Functions.callFunc("sign", new Object[] { 0 }));
		assertEquals(-1, Functions.callFunc("SIGN", new Object[] { -3.5 }));
		assertEquals(1, Functions.callFunc("SIGN", new Object[] { 2 }));
		assertEquals("a-b", Functions.callFunc("REPLACE", new Object[] { "a.b", ".", "-" }));
		// The search text and the replacement are taken literally: the dot is not a regex
		// wildcard, and $1 and the backslash go through as plain text.
		assertEquals("$1\\", Functions.callFunc("REPLACE", new Object[] { "x", "x", "$1\\" }));
		assertEquals("bc", Functions.callFunc("RIGHT", new Object[] { "abc", 2 }));
	}

	@Test
	void dateArithmeticCarries() throws Exception {
		assertEquals("2006-01-01 00:00", fmt(Functions.callFunc("ADD_DAYS", new Object[] { day("2005-12-31"), 1 })));
		assertEquals("2006-01-01 01:00", fmt(Functions.callFunc("ADD_HOURS", new Object[] { day("2005-12-31 23:00"), 2 })));
		// Adding 2 months to 31 December clamps the day to the end of February, giving 2006-02-28.
		assertEquals("2006-02-28 00:00", fmt(Functions.callFunc("ADD_MONTHS", new Object[] { day("2005-12-31"), 2 })));
		assertEquals("2005-12-31 11:00", fmt(Functions.callFunc("ADD_MINUTES", new Object[] { day("2005-12-31 10:59"), 1 })));
		// Sixty seconds at 23:59 carries over into the minute, the hour, the day, the month and
		// the year.
		assertEquals("2006-01-01 00:00", fmt(Functions.callFunc("ADD_SECONDS", new Object[] { day("2005-12-31 23:59"), 60 })));
		// DATEADD takes the unit first, then the amount, then the date.
		assertEquals("2006-01-01 00:00", fmt(Functions.callFunc("DATEADD", new Object[] { "DAY", 1, day("2005-12-31") })));
		assertEquals(12, Functions.callFunc("MONTH", new Object[] { day("2005-12-31") }));
		// The expected month name comes from the default locale, not from a fixed English name.
		assertEquals(new SimpleDateFormat("MMMM").format(day("2005-12-31")),
				Functions.callFunc("MONTHNAME", new Object[] { day("2005-12-31") }));
	}

	@Test
	void differencesCountTheYears() throws Exception {
		// The later date comes first; from 31 Dec to 31 Jan is one month.
		assertEquals(1, Functions.callFunc("MONTHS_BETWEEN", new Object[] { day("2006-01-31"), day("2005-12-31") }));
		assertEquals(1, Functions.callFunc("DATEDIFF", new Object[] { "day", day("2006-01-01"), day("2005-12-31") }));
		// From Dec 2004 to Jan 2006 the months count across the years: 12 × 2 + (1 − 12) = 13.
		assertEquals(13, Functions.callFunc("DATEDIFF", new Object[] { "month", day("2006-01-01"), day("2004-12-31") }));
		// 09:00 to 15:59 is 6 h 59 min, and the partial hour is dropped, giving 6.
		assertEquals(6, Functions.callFunc("DATEDIFF", new Object[] { "hour", day("2005-12-31 15:59"), day("2005-12-31 09:00") }));
	}

	@Test
	void wrongCallsAreRefused() {
		// A wrong argument count, an unknown name and an unsupported DATEADD unit (week) are all
		// refused with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> Functions.callFunc("SIGN", new Object[] { 1, 2 }));
		assertThrows(IllegalArgumentException.class, () -> Functions.callFunc("NOSUCH", new Object[0]));
		assertThrows(IllegalArgumentException.class, () -> Functions.callFunc("DATEADD", new Object[] { "week", 1, new Date() }));
	}
}
