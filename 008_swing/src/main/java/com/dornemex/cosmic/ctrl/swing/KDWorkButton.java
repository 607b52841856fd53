package com.dornemex.cosmic.ctrl.swing;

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
		return assistPopup != null;
	}
}
