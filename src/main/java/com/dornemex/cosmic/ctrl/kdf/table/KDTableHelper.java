/*
 * Rebinds Enter and Shift+Enter on a table's grid so they move the selection along the row or down
 * the column, by pointing the keystrokes at named grid actions.
 */
package com.dornemex.cosmic.ctrl.kdf.table;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class KDTableHelper {

	/** Enter moves to the next cell of the row (then on to the next row). */
	public static final int ENTER_JUMP_HORIZONTAL = 0;

	/** Enter moves to the cell below. */
	public static final int ENTER_JUMP_VERTICAL = 1;

	/**
	 * Where Enter (and, backwards, Shift+Enter) moves the selection in the table.
	 */
	public static void setEnterKeyJumpOrientation(KDTable table, int orientation) {
		// This map holds the bindings used while focus is in the grid or in a component inside it,
		// such as an open cell editor.
		InputMap im = table.getGrid().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// Any orientation other than ENTER_JUMP_HORIZONTAL, not just 1, gives vertical movement.
		boolean horizontal = orientation == ENTER_JUMP_HORIZONTAL;
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), horizontal ? "selectNextColumnCell" : "selectNextRowCell");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK),
				horizontal ? "selectPreviousColumnCell" : "selectPreviousRowCell");
	}
}
