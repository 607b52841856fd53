/*
 * Spinner over a SpinnerDateModel whose editor uses a fixed year-month-day pattern and can hide
 * its tool tip on demand.
 */
package com.dornemex.cosmic.ctrl.swing;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerModel;
import javax.swing.ToolTipManager;

/**
 * 日期选择框：a spinner over dates, edited as text in its date editor.
 */
public class KDDatePicker extends JSpinner {

	private static final long serialVersionUID = 1L;

	public KDDatePicker() {
		super(new SpinnerDateModel());
	}

	protected JComponent createEditor(SpinnerModel model) {
		// JSpinner's constructor calls this with the date model, so the field shows a four-digit
		// year, month and day joined by hyphens; any other model gets the usual editor.
		return model instanceof SpinnerDateModel ? new DateEditor(this, "yyyy-MM-dd") : super.createEditor(model);
	}

	public DateEditor getEditor() {
		// The cast holds while the editor is the one made above for a date model.
		return (DateEditor) super.getEditor();
	}

	/**
	 * The date editor of a KDDatePicker.
	 */
	public static class DateEditor extends JSpinner.DateEditor {

		private static final long serialVersionUID = 1L;

		public DateEditor(JSpinner spinner, String pattern) {
			super(spinner, pattern);
		}

		/**
		 * Hides the tool tip showing for the editor's text field, if any.
		 */
		public void hideInfoTip() {
			// A synthetic MOUSE_EXITED on the text field makes the shared ToolTipManager hide the
			// tip as if the pointer had left.
			ToolTipManager.sharedInstance().mouseExited(new MouseEvent(getTextField(),
					MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0, 0, false));
		}
	}
}
