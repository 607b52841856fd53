/*
 * Checks that reSort puts a group's button items in the expected order when they are added out of
 * order and only two of them have an explicit index.
 */
package com.dornemex.cosmic.ctrl.print.preview;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class ButtonItemGroupTest {

	@Test
	void ordersItemsByIndex() {
		ButtonItemGroup group = new ButtonItemGroup(1);
		ButtonItem first = new ButtonItem("first", 1);
		ButtonItem last = new ButtonItem("last", 1);
		ButtonItem third = new ButtonItem("third", 1);
		ButtonItem second = new ButtonItem("second", 1);
		last.setIndex(9);
		second.setIndex(1);
		group.addButtonItem(first);
		group.addButtonItem(last);
		group.addButtonItem(third);
		group.addButtonItem(second);
		group.reSort();
		assertEquals(List.of(first, second, third, last), group.getButtonItems());
	}
}
