/*
 * Checks ObjectArray against an ArrayList given the same inserts, removes, sets, clone and
 * iteration, element by element. The local assertSame compares sizes and every position, and it
 * also requires a null read one past the end.
 */
package com.dornemex.cosmic.ctrl.extcommon.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.dornemex.cosmic.ctrl.excel.model.util.ObjectArray;
import org.junit.jupiter.api.Test;

/**
 * Runs with a block capacity of 4 (surefire sets qingrpt.array.block.capacity), so a few dozen
 * elements span many blocks.
 */
class AbstractObjectArrayTest {

	private static void assertSame(List<Object> expected, ObjectArray array) {
		assertEquals(expected.size(), array.size());
		for (int i = 0; i < expected.size(); i++) {
			assertEquals(expected.get(i), array.get(i), "at " + i);
		}
		assertNull(array.get(expected.size()));
	}

	@Test
	void editsAcrossBlocksMatchAList() {
		// The block capacity must be 4, so 30 appended elements already span eight blocks.
		assertEquals(4, AbstractObjectArray.DEFAULT_BLOCK_CAPACITY);
		ObjectArray array = new ObjectArray();
		List<Object> expected = new ArrayList<>();
		for (int i = 0; i < 30; i++) {
			array.append(i);
			expected.add(i);
		}
		for (int i = 0; i < 10; i++) {
			array.insert(i * 3, "i" + i);
			expected.add(i * 3, "i" + i);
		}
		// A negative position of -3 is expected to land at index 2, as the paired list insert
		// shows.
		array.insert(-3, "neg");
		expected.add(2, "neg");
		Object gone = expected.remove(7);
		assertEquals(gone, array.removeByPos(7));
		Integer five = (Integer) expected.get(expected.indexOf(5));
		assertEquals(5, array.remove(array.get(array.indexOf(five))));
		expected.remove(five);
		// removeByPos(3, 8, true) returns positions 3 through 8 inclusive, six elements, the same
		// as subList(3, 9).
		assertArrayEquals(expected.subList(3, 9).toArray(), array.removeByPos(3, 8, true));
		expected.subList(3, 9).clear();
		assertSame(expected, array);
		assertEquals(expected.get(4), array.set(4, "x"));
		expected.set(4, "x");
		// Setting two past the end pads the gap with nulls, so the size grows by three.
		array.set(expected.size() + 2, "pad");
		expected.add(null);
		expected.add(null);
		expected.add("pad");
		assertSame(expected, array);
		assertSame(expected, (ObjectArray) array.clone());
	}

	@Test
	void setAfterABlockIsEmptiedReplaces() {
		ObjectArray array = new ObjectArray();
		for (int i = 0; i < 12; i++) {
			array.append(i);
		}
		// Removing positions 4 to 7 empties the second block of values 4 to 7, so value 8 moves to
		// position 4 and set replaces it, giving 0,1,2,3,x,9,10,11.
		array.removeByPos(4, 7, false);
		array.set(4, "x");
		List<Object> expected = new ArrayList<>(List.of(0, 1, 2, 3, "x", 9, 10, 11));
		assertSame(expected, array);
	}

	@Test
	void iteratorsWalkEveryBlock() {
		ObjectArray array = new ObjectArray();
		for (int i = 0; i < 20; i++) {
			array.append(i);
		}
		List<Object> up = new ArrayList<>();
		// newIterator(3, 17, true) walks positions 3 to 17 upward, 15 values; newIterator(19,
		// false) walks down from 19 to 0, all 20.
		for (Iterator<Object> it = array.newIterator(3, 17, true); it.hasNext();) {
			up.add(it.next());
		}
		List<Object> down = new ArrayList<>();
		for (Iterator<Object> it = array.newIterator(19, false); it.hasNext();) {
			down.add(it.next());
		}
		assertEquals(15, up.size());
		assertEquals(3, up.get(0));
		assertEquals(17, up.get(14));
		assertEquals(20, down.size());
		assertEquals(19, down.get(0));
		assertEquals(0, down.get(19));
	}
}
