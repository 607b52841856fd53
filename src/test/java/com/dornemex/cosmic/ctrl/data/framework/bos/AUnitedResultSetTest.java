/*
 * Checks that AUnitedResultSet reads several result sets one after another as a single cursor. It
 * asks a subclass for each next part, passing the row number at which that part starts, and stops
 * when the subclass returns null. Row numbers keep counting across parts, and each part is closed
 * once the cursor leaves it.
 */
package com.dornemex.cosmic.ctrl.data.framework.bos;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

import org.junit.jupiter.api.Test;

class AUnitedResultSetTest {

	/**
	 * Builds an in-memory CachedRowSet with one VARCHAR column NAME and one row per name. It then
	 * leaves the insert row and moves before the first row, so the united set's first next() lands
	 * on the first name.
	 */
	private static CachedRowSet part(String... names) throws SQLException {
		CachedRowSet rs = RowSetProvider.newFactory().createCachedRowSet();
		RowSetMetaDataImpl md = new RowSetMetaDataImpl();
		md.setColumnCount(1);
		md.setColumnName(1, "NAME");
		md.setColumnType(1, Types.VARCHAR);
		rs.setMetaData(md);
		for (String n : names) {
			rs.moveToInsertRow();
			rs.updateString(1, n);
			rs.insertRow();
		}
		rs.moveToCurrentRow();
		rs.beforeFirst();
		return rs;
	}

	@Test
	void iteratesAllPartsWithGlobalRows() throws Exception {
		List<CachedRowSet> made = List.of(part("a", "b"), part("c"));
		List<ResultSet> parts = new ArrayList<>(made);
		List<Integer> starts = new ArrayList<>();
		// Records each starting row requested and hands out the parts in order, then null once
		// none remain.
		AUnitedResultSet united = new AUnitedResultSet() {
			protected ResultSet nextResultSet(int startingRowIndex) {
				starts.add(startingRowIndex);
				return parts.isEmpty() ? null : parts.remove(0);
			}
		};
		// Metadata and the before-first state are already available before any call to next().
		assertEquals("NAME", united.getMetaData().getColumnName(1));
		assertTrue(united.isBeforeFirst());
		StringBuilder seen = new StringBuilder();
		while (united.next()) {
			seen.append(united.getRow()).append(united.getString("NAME"));
		}
		assertEquals("1a2b3c", seen.toString());
		assertTrue(united.isAfterLast());
		// The first part is asked for at row 1, the second at 3 after the two rows a and b, and
		// the final null request comes at 4, after c.
		assertEquals(List.of(1, 3, 4), starts);
		united.close(); // next() closed each part it left; nothing is left to close
		// Both parts report size 0, which the test takes as proof that each part was closed.
		assertEquals(List.of(0, 0), List.of(made.get(0).size(), made.get(1).size()));
	}
}
