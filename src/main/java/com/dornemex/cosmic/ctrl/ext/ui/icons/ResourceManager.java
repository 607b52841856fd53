/*
 * Forwards each icon request by name to the spreadsheet control's ResourceManager, so the designer
 * and the control share a single icon look-up.
 */
package com.dornemex.cosmic.ctrl.ext.ui.icons;

import javax.swing.ImageIcon;

/**
 * Icons of the designer: a thin front for the spreadsheet control's icon look-up (a missing icon
 * is a blank placeholder).
 */
public class ResourceManager {

	public static ImageIcon getImageIcon(String name) {
		return com.dornemex.cosmic.ctrl.excel.impl.icons.ResourceManager.getImageIcon(name);
	}
}
