/*
 * Builds preview toolbar components from ButtonItems and parses zoom strings. An item of type
 * COMPTYPE_OTHER supplies its own component; every other item gets a fresh JButton or
 * JToggleButton filled from the item's fields. The percent helpers accept only unsigned decimals,
 * with or without a trailing percent sign.
 */
package com.dornemex.cosmic.ctrl.print.util;

import com.dornemex.cosmic.ctrl.print.preview.ButtonItem;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToggleButton;

/**
 * Helpers of the preview toolbar.
 */
public class KDPrinterUtils {

	/**
	 * The item's own component, or a new button (a toggle button for COMPTYPE_TOGGLE) with its
	 * text, icons, tooltip and state.
	 */
	public static JComponent getComponentOfButtonItem(ButtonItem item) {
		if (item.getCompType() == ButtonItem.COMPTYPE_OTHER) {
			JComponent comp = item.getOtherComponent();
			// a toolbar stretches a component to its maximum size
			comp.setMaximumSize(comp.getPreferredSize());
			return comp;
		}
		AbstractButton button = item.getCompType() == ButtonItem.COMPTYPE_TOGGLE ? new JToggleButton() : new JButton();
		button.setText(item.getText());
		button.setIcon(item.getIcon());
		button.setDisabledIcon(item.getDisabledIcon());
		button.setPressedIcon(item.getPressedIcon());
		button.setRolloverIcon(item.getRolloverIcon());
		button.setSelectedIcon(item.getSelectedIcon());
		button.setToolTipText(item.getTooTipText());
		// A button that is not focusable leaves keyboard focus where it was when clicked.
		button.setFocusable(false);
		button.setEnabled(item.isEnabled());
		button.setVisible(item.isVisible());
		return button;
	}

	/** "150%", "12.5%". */
	public static boolean isPercentStr(String s) {
		// Surrounding spaces are ignored; signs, exponents, commas and a bare ".5" are rejected.
		return s != null && s.trim().matches("\\d+(\\.\\d+)?%");
	}

	/** "150", "12.5". */
	public static boolean isNumber(String s) {
		return s != null && s.trim().matches("\\d+(\\.\\d+)?");
	}

	/** "150%" or "150" gives 1.5. */
	public static float getPercentByStr(String s) {
		// Expects a string that passed isPercentStr or isNumber; null or non-numeric text throws.
		// Example: " 12.5% " trims to 12.5 and gives 0.125.
		String t = s.trim();
		if (t.endsWith("%")) {
			t = t.substring(0, t.length() - 1);
		}
		return Float.parseFloat(t) / 100;
	}
}
