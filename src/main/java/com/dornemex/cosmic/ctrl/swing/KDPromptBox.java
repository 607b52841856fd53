/*
 * Keeps the data apart from the shown text. setData writes both, and its setting flag stops the
 * document listener from marking the box dirty; typing only marks the box dirty until commitEdit
 * derives the data from the text. Picks from the selector are recorded in history, so commitEdit
 * can map text back to the picked object. With a selector set, getInsets widens the right inset by
 * BUTTON_WIDTH, which keeps text clear of the button and marks the area that paintComponent draws
 * and the mouse listener answers.
 */
package com.dornemex.cosmic.ctrl.swing;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.dornemex.cosmic.ctrl.swing.event.SelectorEvent;
import com.dornemex.cosmic.ctrl.swing.event.SelectorListener;

/**
 * 提示框：a text field holding a data object. Typing makes it dirty; {@link #commitEdit()} takes
 * the typed text as its data, or the recorded pick that shows that text. With a selector set, F7
 * or a click on the button at the right end shows it, and a pick becomes the data.
 */
public class KDPromptBox extends JTextField {

	private static final long serialVersionUID = 1L;

	private Object data;

	private String labelText;

	private boolean dirty = false;

	private boolean hasCommitEdit = false;

	/**
	 * True only while setData writes the text, so the document events this causes do not mark the
	 * box dirty.
	 */
	private boolean setting = false;

	public KDPromptBox() {
		getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				edited();
			}

			public void removeUpdate(DocumentEvent e) {
				edited();
			}

			// Attribute-only changes are not typing, so they leave the state alone.
			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	private void edited() {
		if (!setting) {
			dirty = true;
			// Typing after a commit clears hasCommitEdit until the next commitEdit.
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
		// Example: with a recorded pick whose text is "Cash", typing "Cash" commits that object,
		// while typing "cash" commits the plain string; if several picks share a text, the last
		// one recorded wins.
		for (Object picked : history) {
			if (picked.toString().equals(text)) {
				data = picked;
			}
		}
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
		// setText fires a remove event and an insert event, both ignored under setting;
		// hasCommitEdit is left as it was.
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

	private static final int BUTTON_WIDTH = 20;

	private KDPromptSelector selector;

	private final List<SelectorListener> selectorListeners = new ArrayList<SelectorListener>();

	private boolean historyRecordEnabled = true;

	private final List<Object> history = new ArrayList<Object>();

	private Image icon;

	{
		// The instance initializer runs for every constructor; F7 works while the field has focus,
		// because getInputMap returns the map used when the component is focused.
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0), "showSelector");
		getActionMap().put("showSelector", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				showSelector();
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// getInsets().right includes BUTTON_WIDTH, so the click area is the button plus
				// the border's right inset: a width of 200 and a border inset of 2 give x from
				// 178.
				if (selector != null && e.getX() >= getWidth() - getInsets().right) {
					showSelector();
				}
			}
		});
	}

	public KDPromptSelector getSelector() {
		return selector;
	}

	public void setSelector(KDPromptSelector selector) {
		this.selector = selector;
		revalidate();
		repaint();
	}

	public void addSelectorListener(SelectorListener l) {
		selectorListeners.add(l);
	}

	public void removeSelectorListener(SelectorListener l) {
		selectorListeners.remove(l);
	}

	/**
	 * Whether picks are recorded, so that typing a recorded pick's text gives that pick.
	 */
	public void setHistoryRecordEnabled(boolean historyRecordEnabled) {
		this.historyRecordEnabled = historyRecordEnabled;
	}

	public boolean isHistoryRecordEnabled() {
		return historyRecordEnabled;
	}

	/**
	 * The image on the selector button ("..." without one).
	 */
	public void setIcon(Image icon) {
		this.icon = icon;
		repaint();
	}

	/**
	 * Tells the selector listeners, shows the selector and, unless it was cancelled, takes its
	 * data and fires the box's action.
	 */
	public void showSelector() {
		if (selector == null) {
			return;
		}
		SelectorEvent e = new SelectorEvent(this);
		// Listeners are called from a copy, so one may add or remove listeners during willShow.
		for (SelectorListener l : selectorListeners.toArray(new SelectorListener[0])) {
			l.willShow(e);
		}
		selector.show();
		if (!selector.isCanceled()) {
			Object picked = selector.getData();
			setData(picked);
			// equals decides what counts as a duplicate; a null pick becomes the data but is not
			// recorded.
			if (historyRecordEnabled && picked != null && !history.contains(picked)) {
				history.add(picked);
			}
			// The field's action listeners run after the data is set, as they do on Enter.
			postActionEvent();
		}
	}

	public Insets getInsets() {
		Insets in = super.getInsets();
		// The wider right inset keeps text out of the button area, and paintComponent draws the
		// button in that space.
		return selector == null ? in : new Insets(in.top, in.left, in.bottom, in.right + BUTTON_WIDTH);
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (selector == null) {
			return;
		}
		Insets in = getInsets();
		// Example: a width of 200 and a right inset of 22 give x = 178, so the 20-wide button
		// spans 178 to 197 and leaves the border's 2 pixels to its right.
		int x = getWidth() - in.right, h = getHeight() - in.top - in.bottom;
		g.setColor(UIManager.getColor("Button.background"));
		g.fill3DRect(x, in.top, BUTTON_WIDTH, h, true);
		if (icon != null) {
			g.drawImage(icon, x + (BUTTON_WIDTH - icon.getWidth(null)) / 2, in.top + (h - icon.getHeight(null)) / 2, null);
		} else {
			g.setColor(getForeground());
			// The "..." starts 5 pixels in, with its baseline set at half of the height plus the
			// ascent, then raised 2 pixels.
			g.drawString("...", x + 5, in.top + (h + g.getFontMetrics().getAscent()) / 2 - 2);
		}
	}
}
