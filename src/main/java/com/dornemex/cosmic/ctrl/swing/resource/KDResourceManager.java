/*
 * Two static lookups: texts come through CtrlCommonMessages, keyed by this class's name, and
 * images come from the class path, resolved against this class.
 */
package com.dornemex.cosmic.ctrl.swing.resource;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;

import com.dornemex.cosmic.ctrl.common.i18n.CtrlCommonMessages;

/**
 * Messages and images of the Swing controls. Messages are a thin front for
 * {@link CtrlCommonMessages#getMLS(String, String, String)}; an image is read from this package's
 * resources, and a missing one is a blank 16 x 16 placeholder.
 */
public class KDResourceManager {

	public static String getMLS(String key, String defaultText) {
		return CtrlCommonMessages.getMLS(KDResourceManager.class.getName(), key, defaultText);
	}

	public static Image getImage(String name) {
		// A name without a leading slash resolves relative to this class's package; a leading
		// slash makes it absolute on the class path.
		URL url = KDResourceManager.class.getResource(name);
		if (url == null) {
			// A new, fully transparent image is made on every call, so callers never get null.
			return new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		}
		// Toolkit loads the image lazily, so its width and height may read -1 until loading has
		// finished.
		return Toolkit.getDefaultToolkit().getImage(url);
	}
}
