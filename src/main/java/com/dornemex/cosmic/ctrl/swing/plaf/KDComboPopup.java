/*
 * Extends BasicComboPopup with three things: a hidden append button under the list, a fixed popup
 * width when one is set, and its own mouse handling for the list. When the left button is
 * released, the selected list value, not its index, is given to the combo box. For a KDComboBox,
 * that step is wrapped in setControlKey(true) and setControlKey(false). The button's listener is
 * swapped through setAppendButtonHandler, so the caller must keep the old listener to pass it
 * back.
 */
package com.dornemex.cosmic.ctrl.swing.plaf;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicComboPopup;

import com.dornemex.cosmic.ctrl.swing.KDComboBox;
import com.dornemex.cosmic.ctrl.swing.common.i18n.CtrlSwingMessages;

/**
 * The popup of a KDComboBox: an optional append button under the list and an optional popup
 * width. A click on a row selects that row's item, also while the list holds a filtered copy.
 */
public class KDComboPopup extends BasicComboPopup {

	private static final long serialVersionUID = 1L;

	private JButton appendButton;

	/**
	 * -1 means not set; any value of 0 or less leaves the popup as wide as BasicComboPopup
	 * computes it.
	 */
	private int comboPopupWidth = -1;

	public KDComboPopup(JComboBox combo) {
		super(combo);
		appendButton = new JButton(CtrlSwingMessages.getMLS("append", "新增..."));
		appendButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		// The very large maximum size lets the popup's vertical BoxLayout stretch the button to
		// the full popup width, and the centre alignment lines the button up with the list's
		// scroller.
		appendButton.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		appendButton.setVisible(false);
		// It is added after the scroller that the BasicComboPopup constructor has already put in,
		// so it sits under the list; it stays hidden until setAppendButtonVisible(true).
		add(appendButton);
	}

	public void setAppendButtonVisible(boolean visible) {
		appendButton.setVisible(visible);
	}

	/**
	 * Swaps the append button's listener: the old one is removed, the new one added.
	 */
	public void setAppendButtonHandler(ActionListener newHandler, ActionListener oldHandler) {
		// Either argument may be null: a null old handler means the new one is only added, and a
		// null new handler means the old one is only removed.
		if (oldHandler != null) {
			appendButton.removeActionListener(oldHandler);
		}
		if (newHandler != null) {
			appendButton.addActionListener(newHandler);
		}
	}

	/**
	 * @param pixel the popup width; 0 or less gives the width of the box
	 */
	public void setComboPopupWidth(int pixel) {
		comboPopupWidth = pixel;
	}

	public int getComboPopupWidth() {
		return comboPopupWidth;
	}

	protected Rectangle computePopupBounds(int px, int py, int pw, int ph) {
		// Only the width is replaced; the position and the height are still computed by
		// BasicComboPopup. For example, a box 120 wide with comboPopupWidth 200 gives a popup 200
		// wide.
		return super.computePopupBounds(px, py, comboPopupWidth > 0 ? comboPopupWidth : pw, ph);
	}

	protected MouseListener createListMouseListener() {
		return new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				// Right and middle releases, and releases with nothing selected in the list, leave
				// the popup open and the box unchanged.
				if (!SwingUtilities.isLeftMouseButton(e) || list.getSelectedIndex() < 0) {
					return;
				}
				// The filtered list's index need not be the box's index, so the item is looked up.
				Object item = list.getSelectedValue();
				// The flag is turned on before the two calls below and off after them, so it is on
				// only while the box takes the new item.
				boolean kdBox = comboBox instanceof KDComboBox;
				if (kdBox) {
					((KDComboBox) comboBox).setControlKey(true);
				}
				comboBox.setSelectedItem(item);
				// configureEditor writes the item into the box's editor, so an editable box shows
				// the text of the selection.
				comboBox.configureEditor(comboBox.getEditor(), item);
				if (kdBox) {
					((KDComboBox) comboBox).setControlKey(false);
				}
				// The popup closes last, after the item and the editor are set.
				comboBox.setPopupVisible(false);
			}
		};
	}
}
