/*
 * A JToolBar with three additions: a display style for text and icon that is shared by every
 * toolbar in the process, a per-toolbar flag for whether a right click may show a popup menu, and
 * action buttons that keep their text beside the icon. The style and the flag are only stored and
 * returned here; nothing in this class reads them.
 */
package com.dornemex.cosmic.ctrl.swing;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * 工具栏。
 */
public class KDToolBar extends JToolBar {

	private static final long serialVersionUID = 1L;

	/**
	 * How toolbar buttons show text and icon when their toolbar leaves it to its parent (2, 1, 3;
	 * -1 when not set).
	 */
	private static short textIconDisStyleByParent = -1;

	/**
	 * The field is static, so a style set here applies to every KDToolBar at once, and no range
	 * check is made.
	 */
	public static void setTextIconDisStyleByParent(short style) {
		textIconDisStyleByParent = style;
	}

	public static short getTextIconDisStyleByParent() {
		return textIconDisStyleByParent;
	}

	private boolean popupMenuShowable = true;

	/**
	 * Whether a right click on the toolbar may show a popup menu.
	 */
	public void setPopupMenuShowable(boolean showable) {
		popupMenuShowable = showable;
	}

	public boolean isPopupMenuShowable() {
		return popupMenuShowable;
	}

	/**
	 * A button made for an action shows the action's text right of its icon.
	 */
	protected JButton createActionComponent(Action a) {
		JButton b = super.createActionComponent(a);
		// JToolBar's own factory hides the action text when the action has an icon; this undoes
		// that so the text and the icon both show.
		b.setHideActionText(false);
		b.setHorizontalTextPosition(JButton.RIGHT);
		b.setVerticalTextPosition(JButton.CENTER);
		return b;
	}
}
