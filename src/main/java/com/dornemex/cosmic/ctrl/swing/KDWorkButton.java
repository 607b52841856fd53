/*
 * A JButton that can carry a popup of related commands. Once it has one, the button is 12 pixels
 * wider, paints a small triangle in that right-hand strip, and opens the popup under itself on a
 * press there. When the button has no action listeners, a press anywhere on it opens the popup.
 * The add methods create the popup on first use, and setAssistPopup can replace it or clear it;
 * the assist look depends only on whether the popup is set. Loading the class installs the
 * controls' UIManager defaults first.
 */
package com.dornemex.cosmic.ctrl.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

import com.dornemex.cosmic.ctrl.swing.plaf.KingdeeUIDefaults;

/**
 * 工作按钮。A button may carry an assist popup (a menu of related commands); it is then an assist
 * button.
 */
public class KDWorkButton extends JButton {

	private static final long serialVersionUID = 1L;

	static {
		// Runs once, when the class loads, so the defaults are in place before any instance is
		// created.
		KingdeeUIDefaults.install();
	}

	private KDPopupMenu assistPopup;

	public KDWorkButton() {
		super();
	}

	public KDWorkButton(String text) {
		super(text);
	}

	public KDWorkButton(Icon icon) {
		super(icon);
	}

	public KDPopupMenu getAssistPopup() {
		return assistPopup;
	}

	public void setAssistPopup(KDPopupMenu assistPopup) {
		this.assistPopup = assistPopup;
	}

	/**
	 * @return whether the button has an assist popup
	 */
	public boolean isAssitButton() {
		// Only a non-null popup counts: an empty popup still makes this an assist button, but a
		// press then shows nothing.
		return assistPopup != null;
	}

	/** Width of the arrow part at the right of an assist button, which opens the popup. */
	private static final int ARROW_WIDTH = 12;

	/**
	 * Adds an item for the action to the assist popup (made on first use).
	 */
	public void addAssistMenuItem(Action action) {
		// Any add creates the popup and so turns this into an assist button.
		assistPopup().add(action);
	}

	/**
	 * Adds a menu item or submenu to the assist popup.
	 */
	public void addAssistMenuItem(Component item) {
		assistPopup().add(item);
	}

	/**
	 * Adds a separator to the assist popup.
	 */
	public void addSeparator() {
		assistPopup().addSeparator();
	}

	private KDPopupMenu assistPopup() {
		if (assistPopup == null) {
			assistPopup = new KDPopupMenu();
		}
		return assistPopup;
	}

	/**
	 * A press on the arrow part, or anywhere on a button with no action of its own, opens the
	 * assist popup under the button instead of pressing it.
	 */
	protected void processMouseEvent(MouseEvent e) {
		// Example: at width 80, x values 68 to 79 are the arrow strip; a disabled button handles
		// the mouse as a plain JButton does.
		if (isAssitButton() && isEnabled() && (e.getX() >= getWidth() - ARROW_WIDTH
				|| getActionListeners().length == 0)) {
			// Only a press opens the popup, and only when the popup has items.
			if (e.getID() == MouseEvent.MOUSE_PRESSED && assistPopup.getComponentCount() > 0) {
				assistPopup.show(this, 0, getHeight());
			}
			// Enter and exit events still reach JButton, so the rollover look follows the mouse;
			// press, release and click are swallowed, so no action fires.
			if (e.getID() != MouseEvent.MOUSE_ENTERED && e.getID() != MouseEvent.MOUSE_EXITED) {
				return;
			}
		}
		super.processMouseEvent(e);
	}

	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		// A preferred size that the caller has set is returned unchanged, without the arrow strip
		// added.
		if (isAssitButton() && !isPreferredSizeSet()) {
			d.width += ARROW_WIDTH;
		}
		return d;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (isAssitButton()) {
			// Draws a downward triangle 6 wide and 3 high in the arrow strip. For width 80 and
			// height 24, x = 80 - 6 - 3 = 71 and y = 11, so the corners are (71,11), (77,11) and
			// (74,14).
			int x = getWidth() - ARROW_WIDTH / 2 - 3;
			int y = getHeight() / 2 - 1;
			g.setColor(isEnabled() ? Color.DARK_GRAY : Color.GRAY);
			g.fillPolygon(new int[] { x, x + 6, x + 3 }, new int[] { y, y, y + 3 }, 3);
		}
	}
}
