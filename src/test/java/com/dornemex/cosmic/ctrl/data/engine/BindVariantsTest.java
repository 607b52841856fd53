/*
 * Checks that BindVariants replaces @name markers in text with values taken from a map or from a
 * lookup function, and how each method variant deals with a name it cannot resolve.
 */
package com.dornemex.cosmic.ctrl.data.engine;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.Test;

class BindVariantsTest {

	@Test
	void bindsFromMapAndEnvironment() throws Exception {
		assertEquals("year = 2007 and p = 3",
				BindVariants.replaceVariants("year = @Year and p = @Period", Map.of("Year", 2007, "Period", 3), true));
		// The dotted name t.p1 is matched as a whole map key; with the flag false, the unknown @p1
		// is left untouched instead of raising an error.
		assertEquals("b=7 and @p1 and c", BindVariants.replaceVariants("b=@t.p1 and @p1 and c", Map.of("t.p1", 7), false));
		// With a null map, the function resolves @env.user, called with the full dotted name.
		assertEquals("user = admin",
				BindVariants.replaceVariants("user = @env.user", null, name -> name.equals("env.user") ? "admin" : null, false, false));
	}

	@Test
	void unknownVariable() throws Exception {
		assertThrows(NotFoundVarException.class, () -> BindVariants.replaceVariants("a = @x", Map.of(), true));
		// Even with the flag true, replaceVariants2 puts nothing in place of the unknown @x,
		// leaving two spaces, instead of throwing.
		assertEquals("a =  and b = 1", BindVariants.replaceVariants2("a = @x and b = @y", Map.of("y", 1), true));
	}
}
