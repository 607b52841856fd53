/*
 * A factory for the border below, built from a UIManager colour key that KingdeeUIDefaults.install
 * supplies when the look and feel lacks it.
 */
package com.dornemex.cosmic.ctrl.swing.plaf;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Borders of the controls.
 */
public class KingdeeBorders {

	/**
	 * The border of a list dropped under an in-place editor: a line in the popup border colour
	 * with one blank pixel inside.
	 */
	public static Border createWideEditorBorder() {
		// The colour is read on every call, so each new border takes the UIManager value current
		// at that moment.
		return BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(UIManager.getColor("ComboBox.popupBorderLineColor")),
				BorderFactory.createEmptyBorder(1, 1, 1, 1));
	}
}
