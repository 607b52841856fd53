package com.dornemex.cosmic.ctrl.swing;

import java.text.ParseException;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * 提示框：a text field holding a data object. Typing makes it dirty; {@link #commitEdit()} takes
 * the typed text as its data.
 */
public class KDPromptBox extends JTextField {

	private static final long serialVersionUID = 1L;

	private Object data;

	private String labelText;

	private boolean dirty = false;

	private boolean hasCommitEdit = false;

	private boolean setting = false;

	public KDPromptBox() {
		getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				edited();
			}

			public void removeUpdate(DocumentEvent e) {
				edited();
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	private void edited() {
		if (!setting) {
			dirty = true;
			hasCommitEdit = false;
		}
	}

	public boolean isDirty() {
		return dirty;
	}

	public boolean isHasCommitEdit() {
		return hasCommitEdit;
	}

	/**
	 * Takes the typed text as the data (empty text gives null).
	 */
	public void commitEdit() throws ParseException {
		String text = getText();
		data = text == null || text.length() == 0 ? null : text;
		dirty = false;
		hasCommitEdit = true;
	}

	public Object getData() {
		return data;
	}

	/**
	 * Sets the data and shows it; the box is then clean.
	 */
	public void setData(Object data) {
		this.data = data;
		setting = true;
		try {
			setText(data == null ? "" : data.toString());
		} finally {
			setting = false;
		}
		dirty = false;
	}

	public String getLabelText() {
		return labelText;
	}

	/**
	 * The text of the box's label, shown as its tool tip.
	 */
	public void setLabelText(String labelText) {
		this.labelText = labelText;
		setToolTipText(labelText == null || labelText.length() == 0 ? null : labelText);
	}
}
