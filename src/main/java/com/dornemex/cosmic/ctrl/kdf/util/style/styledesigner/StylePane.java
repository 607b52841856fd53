/*
 * Subclasses show a Style handed to setStyle and copy the values they edit into the
 * StyleAttributes handed to applyTo. Each page is itself a Swing panel, since the class extends
 * KDPanel.
 */
package com.dornemex.cosmic.ctrl.kdf.util.style.styledesigner;

import com.dornemex.cosmic.ctrl.kdf.util.style.Style;
import com.dornemex.cosmic.ctrl.kdf.util.style.StyleAttributes;
import com.dornemex.cosmic.ctrl.swing.KDPanel;

/**
 * A page of the style designer: shows a style and writes its edits into style attributes.
 */
public abstract class StylePane extends KDPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Shows the attributes of the style that this page edits.
	 */
	public abstract void setStyle(Style style);

	/**
	 * Writes the attributes this page edits into sa.
	 */
	public abstract void applyTo(StyleAttributes sa);
}
