/*
 * Tests the searching combo box UI. It covers filtering by text, by pinyin initials and by
 * multi-column item text, and committing with Enter or a click. It also covers keyboard
 * navigation, and how access authority changes painting and blocks edits. Each test builds the box
 * in a packed frame on the event thread and runs its steps there too. Key and mouse events are
 * dispatched directly, so each handler has run before the next assert, and the frame is disposed
 * after each test.
 */
package com.dornemex.cosmic.ctrl.swing.plaf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.ComboPopup;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.dornemex.cosmic.ctrl.swing.KDComboBox;
import com.dornemex.cosmic.ctrl.swing.KDComboBoxMultiColumnItem;

class KingdeeComboBoxUITest {

	private JFrame frame;

	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	private KDComboBox show(Object[] items, boolean search) throws Exception {
		// Focusable by default; only the painting test turns focus off.
		return show(items, search, true);
	}

	private KDComboBox show(Object[] items, boolean search, boolean focusable) throws Exception {
		KDComboBox[] box = new KDComboBox[1];
		SwingUtilities.invokeAndWait(() -> {
			box[0] = new KDComboBox(items);
			// Searching needs an editable box, so one flag sets both editable and searchable.
			box[0].setEditable(search);
			box[0].setCanSearch(search);
			// set before showing: focus that arrives late would change the painting
			box[0].setFocusable(focusable);
			frame = new JFrame();
			JPanel p = new JPanel();
			p.add(box[0]);
			frame.setContentPane(p);
			frame.pack();
			frame.setVisible(true);
		});
		return box[0];
	}

	private static void key(Component c, int code, int modifiers) {
		// A KEY_PRESSED event with no key char matches the box's key bindings. dispatchEvent
		// handles it at once on the calling thread.
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code,
				KeyEvent.CHAR_UNDEFINED));
	}

	private static JList popupList(KDComboBox box) {
		// Accessible child 0 of a basic combo box UI is its popup, whose list shows the filtered
		// rows.
		return ((ComboPopup) box.getUI().getAccessibleChild(box, 0)).getList();
	}

	private static List<Object> rows(JList list) {
		List<Object> r = new ArrayList<>();
		for (int i = 0; i < list.getModel().getSize(); i++) {
			r.add(list.getModel().getElementAt(i));
		}
		return r;
	}

	@Test
	void typingFiltersByPinyinInitialsAndEnterCommits() throws Exception {
		KDComboBox box = show(new Object[] { "上海", "北京", "广州" }, true);
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(box.getUI() instanceof KingdeeComboBoxUI);
			JTextField editor = (JTextField) box.getEditor().getEditorComponent();
			// Setting the text runs the filter as typing would; bj are the pinyin initials of 北京.
			editor.setText("bj");
			assertEquals(List.of("北京"), rows(popupList(box)));
			assertTrue(box.isPopupVisible());
			key(editor, KeyEvent.VK_ENTER, 0);
			assertEquals("北京", box.getSelectedItem());
			assertEquals("北京", editor.getText());
			assertFalse(box.isPopupVisible());
			// Ctrl+Delete clears the selection.
			key(editor, KeyEvent.VK_DELETE, InputEvent.CTRL_DOWN_MASK);
			assertEquals(-1, box.getSelectedIndex());
			// a click on a row of the filtered list picks that row's item
			editor.setText("gz");
			JList list = popupList(box);
			list.setSelectedIndex(0);
			// Only the release event is sent. Row 0 of the filtered list is 广州, not 上海, which is
			// the first item of the full model.
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
			assertEquals("广州", box.getSelectedItem());
			assertEquals("广州", editor.getText());
			assertFalse(box.isPopupVisible());
		});
	}

	@Test
	void filterRules() throws Exception {
		KDComboBoxMultiColumnItem m = new KDComboBoxMultiColumnItem(new String[] { "001", "广州" });
		KDComboBox box = show(new Object[] { "上海", "北京", m }, true);
		SwingUtilities.invokeAndWait(() -> {
			box.updateUI();   // a new UI still filters
			JTextField editor = (JTextField) box.getEditor().getEditorComponent();
			editor.setText("海");
			assertEquals(List.of("上海"), rows(popupList(box)));
			// The visible row count shrinks to the number of matches and returns to 10 once the
			// filter is cleared.
			assertEquals(1, box.getMaximumRowCount());
			editor.setText("GZ");   // one column of a multi-column item, upper case typed
			assertEquals(List.of(m), rows(popupList(box)));
			editor.setText("001  广");   // two spaces: the whole item text
			assertEquals(List.of(m), rows(popupList(box)));
			editor.setText("xyz");
			// With no match the popup is hidden instead of showing an empty list.
			assertFalse(box.isPopupVisible());
			editor.setText("");
			assertEquals(3, popupList(box).getModel().getSize());
			assertEquals(10, box.getMaximumRowCount());
		});
	}

	@Test
	void navigationKeysMoveTheSelection() throws Exception {
		Object[] items = new Object[30];
		for (int i = 0; i < items.length; i++) {
			items[i] = "item " + i;
		}
		KDComboBox box = show(items, false);
		SwingUtilities.invokeAndWait(() -> {
			// The box is not editable, so the keys go to the box itself.
			key(box, KeyEvent.VK_END, 0);
			assertEquals(29, box.getSelectedIndex());
			key(box, KeyEvent.VK_PAGE_UP, 0);
			// Page Up from the last item lands on 21, eight rows up.
			assertEquals(21, box.getSelectedIndex());
			key(box, KeyEvent.VK_HOME, 0);
			assertEquals(0, box.getSelectedIndex());
			// Page Up and Page Down stop at the ends of the list instead of wrapping.
			key(box, KeyEvent.VK_PAGE_UP, 0);
			assertEquals(0, box.getSelectedIndex());
			box.setSelectedIndex(25);
			key(box, KeyEvent.VK_PAGE_DOWN, 0);
			assertEquals(29, box.getSelectedIndex());
			// Down opens the popup, then moves only the highlight; Enter commits it
			key(box, KeyEvent.VK_HOME, 0);
			key(box, KeyEvent.VK_DOWN, 0);
			assertTrue(box.isPopupVisible());
			key(box, KeyEvent.VK_DOWN, 0);
			assertEquals(0, box.getSelectedIndex());
			key(box, KeyEvent.VK_ENTER, 0);
			assertEquals(1, box.getSelectedIndex());
		});
	}

	@Test
	void accessAuthorityPaintsAndGuards() throws Exception {
		KDComboBox box = show(new Object[] { "上海", "北京" }, false, false);
		SwingUtilities.invokeAndWait(() -> {
			List<Object> painted = new ArrayList<>();
			List<Component> cells = new ArrayList<>();
			ListCellRenderer r = box.getRenderer();
			// Wraps the renderer to catch the cell painted for the closed box, which the renderer
			// receives with index -1.
			box.setRenderer((list, value, index, sel, focus) -> {
				Component c = r.getListCellRendererComponent(list, value, index, sel, focus);
				if (index == -1) {
					painted.add(((JLabel) c).getText());
					cells.add(c);
				}
				return c;
			});
			// Authority 2 paints 无权限 in place of the value. Authority 1 shows the value in the
			// read-only text field colours.
			box.setAccessAuthority(2);
			// paint is called directly so the renderer runs now, not at the next repaint.
			box.paint(frame.getGraphics().create());
			assertEquals("无权限", painted.get(painted.size() - 1));
			box.setAccessAuthority(1);
			box.paint(frame.getGraphics().create());
			assertEquals("上海", painted.get(painted.size() - 1));
			assertEquals(UIManager.getColor("TextField.readonlyBackground"), cells.get(cells.size() - 1).getBackground());
			assertEquals(UIManager.getColor("TextField.readonlyForeground"), cells.get(cells.size() - 1).getForeground());

			// read-only: Ctrl+Delete keeps the value, Enter in the popup keeps it too
			key(box, KeyEvent.VK_DELETE, InputEvent.CTRL_DOWN_MASK);
			assertEquals(0, box.getSelectedIndex());
			box.setPopupVisible(true);
			popupList(box).setSelectedIndex(1);
			// The enterPressed action is invoked directly. With read-only authority it closes the
			// popup without taking the highlighted row.
			box.getActionMap().get("enterPressed").actionPerformed(new ActionEvent(box, 0, ""));
			assertEquals(0, box.getSelectedIndex());
			assertFalse(box.isPopupVisible());
		});
	}
}
