/*
 * Checks that DataCenterDBType turns a connection description into an integer type code and looks
 * up type instances by code, whether the code is given as a String or an int, and that it shows
 * display text.
 */
package com.dornemex.cosmic.ctrl.common.datacenter;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DataCenterDBTypeTest {

	@Test
	void namesCodesAndInstances() {
		// A description that merely contains a known database name still maps to that type, while
		// an unknown name such as sqlite yields -1 rather than an exception.
		assertEquals(DataCenterDBType.INT_ORACLE, DataCenterDBType.dataBaseConnecttoDBType("Oracle 19c"));
		assertEquals(DataCenterDBType.INT_SUPER_QUERY, DataCenterDBType.dataBaseConnecttoDBType("SuperQuery"));
		assertEquals(-1, DataCenterDBType.dataBaseConnecttoDBType("sqlite"));
		// getDBType accepts the code as a String as well as an int, and returns the same shared
		// instance, so assertSame holds; -1 gives null.
		assertSame(DataCenterDBType.KINGBASE, DataCenterDBType.getDBType("15"));
		assertNull(DataCenterDBType.getDBType(-1));
		assertEquals("GaussDB", DataCenterDBType.getDBType(14).getName());
		// toString returns the type's display text, not the constant's name.
		assertEquals("超级查询", DataCenterDBType.SUPER_QUERY.toString());
	}
}
