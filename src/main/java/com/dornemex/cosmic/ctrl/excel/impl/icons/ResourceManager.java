/*
 * Loads icons by resource name relative to this class, and passes text lookups straight to
 * CtrlCommonMessages.getMLS.
 */
package com.dornemex.cosmic.ctrl.excel.impl.icons;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

import com.dornemex.cosmic.ctrl.common.i18n.CtrlCommonMessages;

/**
 * Icons of the spreadsheet control, read from this package's resources; a missing icon is a blank
 * 16 x 16 placeholder. Texts are a thin front for the one message lookup.
 */
public class ResourceManager {

	public static ImageIcon getImageIcon(String name) {
		URL url = ResourceManager.class.getResource(name);
		// A null URL means no such resource. The caller then gets a transparent 16x16 icon instead
		// of a failure, so toolbar code needs no null check.
		if (url == null) {
			return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
		}
		return new ImageIcon(url);
	}

	public static String getLocalText(String bundleName, String key, String defaultText) {
		return CtrlCommonMessages.getMLS(bundleName, key, defaultText);
	}
}
