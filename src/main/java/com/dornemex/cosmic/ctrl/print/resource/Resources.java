/*
 * Looks up print-component messages in the print bundle through CtrlCommonMessages, passing the
 * key along with the bundle, and hands out one blank 16 x 16 icon per key, created on first
 * request.
 */
package com.dornemex.cosmic.ctrl.print.resource;

import com.dornemex.cosmic.ctrl.common.i18n.CtrlCommonMessages;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Messages and icons of the print component. Messages come from the "print" bundle beside this
 * class; the icons are blank placeholders.
 */
public class Resources {

	private static final String BUNDLE = "com.dornemex.cosmic.ctrl.print.resource.print";

	/**
	 * Cache that makes the same key return the same Icon instance; getIcon is synchronized because
	 * this plain HashMap is shared by all callers.
	 */
	private static final Map<String, Icon> icons = new HashMap<String, Icon>();

	public static String getMsg(String key) {
		return CtrlCommonMessages.getMLS(BUNDLE, key, key);
	}

	public static synchronized Icon getIcon(String key) {
		Icon icon = icons.get(key);
		if (icon == null) {
			// A fresh ARGB image is fully transparent, so the placeholder draws nothing.
			icon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
			icons.put(key, icon);
		}
		return icon;
	}
}
