/*
 * Checks that LittleArrowButtonItem rows, each wrapping a KDWorkButton, open the button's assist
 * popup on hover and run the button on click. The test builds three rows in a JWindow on the event
 * dispatch thread and drives them with synthetic mouse events. It then reads the popup's
 * visibility, invoker and screen position, the actions that ran, and whether the window is still
 * shown. The finally block clears the menu selection path and disposes both windows, so no open
 * menu outlives the test.
 */
package com.dornemex.cosmic.ctrl.excel.impl.facade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JWindow;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.dornemex.cosmic.ctrl.swing.KDPopupMenu;
import com.dornemex.cosmic.ctrl.swing.KDWorkButton;

class LittleArrowButtonItemTest {

	/**
	 * Dispatches the event directly to the row at point (5,5), with no modifiers and a click count
	 * of 1, so the row's listeners have run before the next assertion does.
	 */
	private static void mouse(LittleArrowButtonItem row, int id) {
		row.dispatchEvent(new MouseEvent(row, id, System.currentTimeMillis(), 0, 5, 5, 1, false));
	}

	@Test
	void hoverOpensTheAssistPopupAndAClickRunsTheButton() throws Exception {
		// invokeAndWait runs the whole scenario on the event dispatch thread, so each assertion
		// sees the Swing state left by the event dispatched just before it.
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			JWindow menu = new JWindow(frame);
			try {
				KDWorkButton print = new KDWorkButton("打印");
				KDPopupMenu more = new KDPopupMenu();
				more.add(new JMenuItem("打印预览"));
				print.setAssistPopup(more);
				List<String> ran = new ArrayList<>();
				KDWorkButton save = new KDWorkButton("保存");
				save.addActionListener(e -> ran.add("save"));
				// The disabled button has an assist popup that is empty, so entering its row shows
				// that a disabled row opens nothing.
				KDWorkButton off = new KDWorkButton("禁用");
				off.setAssistPopup(new KDPopupMenu());
				off.setEnabled(false);
				LittleArrowButtonItem printRow = new LittleArrowButtonItem(print);
				LittleArrowButtonItem saveRow = new LittleArrowButtonItem(save);
				LittleArrowButtonItem offRow = new LittleArrowButtonItem(off);
				menu.getContentPane().setLayout(new BoxLayout(menu.getContentPane(), BoxLayout.Y_AXIS));
				menu.add(printRow);
				menu.add(saveRow);
				menu.add(offRow);
				menu.pack();
				menu.setVisible(true);

				mouse(printRow, MouseEvent.MOUSE_ENTERED);
				assertTrue(more.isVisible());
				assertEquals(print, more.getInvoker());
				// beside the row, to its right (the row sits at the screen's left edge)
				assertEquals(printRow.getLocationOnScreen().x + printRow.getWidth(), more.getLocationOnScreen().x);
				// Clicking a row whose button has an assist popup leaves that popup open.
				mouse(printRow, MouseEvent.MOUSE_CLICKED);
				assertTrue(more.isVisible());

				mouse(offRow, MouseEvent.MOUSE_ENTERED);   // entering another row closes it; a disabled one opens nothing
				assertFalse(more.isVisible());
				assertFalse(off.getAssistPopup().isVisible());

				// Clicking a row without an assist popup runs the button's action listeners and
				// then hides the window that holds the rows.
				mouse(saveRow, MouseEvent.MOUSE_CLICKED);
				assertEquals(List.of("save"), ran);
				assertFalse(menu.isVisible());
			} finally {
				// Clears any menu selection left by the rows, so the default MenuSelectionManager
				// starts empty for the next test.
				MenuSelectionManager.defaultManager().clearSelectedPath();
				menu.dispose();
				frame.dispose();
			}
		});
	}
}
