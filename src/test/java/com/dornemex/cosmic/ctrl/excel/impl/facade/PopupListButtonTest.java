/*
 * Exercises PopupListButton, a drop button placed beside a text editor that shows a list popup and
 * passes the chosen value to its action listener as the event source. The editor and button are
 * laid out with absolute bounds. Synthetic key and mouse events are dispatched to them directly.
 * The popup is found by searching the frame's layered pane for its JList. The first test covers
 * placement, refreshing the data on opening, arrow keys, Enter, Alt+Down, Escape and choosing with
 * the mouse. The second covers a popup closed by a press on another component.
 */
package com.dornemex.cosmic.ctrl.excel.impl.facade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class PopupListButtonTest {

	/**
	 * Sends only a KEY_PRESSED event, with no typed or released event, so the button must react to
	 * the key code alone.
	 */
	private static void key(Component c, int code, int modifiers) {
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code,
				KeyEvent.CHAR_UNDEFINED));
	}

	private static void mouse(Component c, int id, int x, int y) {
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false));
	}

	/**
	 * Depth-first search that checks the component itself before its children and returns the
	 * first match of the type, or null when the tree holds none.
	 */
	private static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		if (c instanceof java.awt.Container) {
			for (Component k : ((java.awt.Container) c).getComponents()) {
				T t = find(k, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	@Test
	void keysAndMousePickAValueForTheListener() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			try {
				JPanel p = new JPanel(null);
				JTextField editor = new JTextField();
				editor.setBounds(20, 20, 150, 20);
				p.add(editor);
				PopupListButton drop = new PopupListButton();
				drop.setLocation(170, 20);
				p.add(drop);
				// The parent dimension matches the editor's 150 by 20 bounds, so the popup starts
				// at the editor's left edge and is 150 plus the button's width wide.
				drop.setParentDimension(new Dimension(150, 20));
				List<Object> picked = new ArrayList<>();
				int[] refreshed = new int[1];
				// The update listener runs each time the list opens: the first press sets the
				// counter to 1 and gives four rows, so the height is 4 × 20 + 4 = 84.
				drop.setUpdateDataListener(e -> drop.setListData(new Object[] { "是", "否", "不确定", "" + ++refreshed[0] }));
				drop.setActionListener(e -> picked.add(e.getSource()));
				frame.setContentPane(p);
				frame.setSize(300, 300);
				frame.setVisible(true);

				mouse(drop, MouseEvent.MOUSE_PRESSED, 2, 2);
				JPopupMenu popup = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class,
						find(frame.getLayeredPane(), JList.class));
				assertTrue(popup.isVisible());
				assertEquals(1, refreshed[0]);
				// under the button, from the editor's left, as wide as editor and button, 4 rows of 20 plus 4
				assertEquals(editor.getLocationOnScreen().x, popup.getLocationOnScreen().x);
				assertEquals(drop.getLocationOnScreen().y + drop.getHeight(), popup.getLocationOnScreen().y);
				assertEquals(new Dimension(150 + drop.getWidth(), 84), popup.getSize());

				// Starting with no selection, Down selects row 0, Down row 1, Up row 0, Down row
				// 1, so Enter commits the second value and closes the list.
				key(drop, KeyEvent.VK_DOWN, 0);
				key(drop, KeyEvent.VK_DOWN, 0);
				key(drop, KeyEvent.VK_UP, 0);
				key(drop, KeyEvent.VK_DOWN, 0);
				key(drop, KeyEvent.VK_ENTER, 0);
				assertEquals(List.of("否"), picked);
				assertFalse(popup.isVisible());

				// Alt+Down opens the list from the keyboard. Escape then closes it without
				// committing, so only one value has been picked.
				key(drop, KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK);
				assertTrue(popup.isVisible());
				key(drop, KeyEvent.VK_ESCAPE, 0);
				assertFalse(popup.isVisible());
				assertEquals(1, picked.size());

				// Opening again calls the update listener again. Moving over row 2 selects it, and
				// clicking it commits the third value after the earlier one.
				mouse(drop, MouseEvent.MOUSE_PRESSED, 2, 2);
				JList list = find(popup, JList.class);
				// getCellBounds gives row 2's rectangle in list coordinates, and the offset of 5
				// lands inside it.
				java.awt.Rectangle row = list.getCellBounds(2, 2);
				mouse(list, MouseEvent.MOUSE_MOVED, row.x + 5, row.y + 5);
				mouse(list, MouseEvent.MOUSE_CLICKED, row.x + 5, row.y + 5);
				assertEquals(List.of("否", "不确定"), picked);
				assertFalse(popup.isVisible());
			} finally {
				frame.dispose();
			}
		});
	}

	@Test
	void aListClosedByAClickElsewhereOpensAgainAndCommitsNothing() throws Exception {
		// The shared objects live outside the lambdas, and the popup sits in a one-element array,
		// so that both invokeAndWait blocks can use them.
		JFrame frame = new JFrame();
		JTextField editor = new JTextField();
		PopupListButton drop = new PopupListButton();
		List<Object> picked = new ArrayList<>();
		JPopupMenu[] popup = new JPopupMenu[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				JPanel p = new JPanel(null);
				editor.setBounds(20, 20, 150, 20);
				p.add(editor);
				drop.setLocation(170, 20);
				p.add(drop);
				drop.setParentDimension(new Dimension(150, 20));
				drop.setListData(new Object[] { "是", "否" });
				drop.setActionListener(e -> picked.add(e.getSource()));
				frame.setContentPane(p);
				frame.setSize(300, 300);
				frame.setVisible(true);
				mouse(drop, MouseEvent.MOUSE_PRESSED, 2, 2);
				popup[0] = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class,
						find(frame.getLayeredPane(), JList.class));
				key(drop, KeyEvent.VK_DOWN, 0);
				// A press on the editor closes the list while row 0 is still highlighted.
				mouse(editor, MouseEvent.MOUSE_PRESSED, 2, 2);
				assertFalse(popup[0].isVisible());
			});
			// The second invokeAndWait runs after events queued by the first one. After the close,
			// Enter commits nothing, and a new press on the button shows the same popup again.
			SwingUtilities.invokeAndWait(() -> {
				key(drop, KeyEvent.VK_ENTER, 0);
				assertEquals(List.of(), picked);
				mouse(drop, MouseEvent.MOUSE_PRESSED, 2, 2);
				assertTrue(popup[0].isVisible());
			});
		} finally {
			// Disposes on the event dispatch thread even when an assertion has failed.
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}
}
