/*
 * Adds state to JComboBox that the box's own UI reads (search, access authority and a size limit)
 * and keeps that UI told of changes. The static block installs the library's UI defaults when the
 * class is first used, before the JComboBox constructor calls updateUI, so the UIManager can map
 * getUIClassID to a UI class. setCanSearch pushes search into the UI on each call, and updateUI
 * pushes it again after every UI change. The size limit reaches the UI as a property change event,
 * and access authority by a repaint.
 */
package com.dornemex.cosmic.ctrl.swing;

import javax.swing.JComboBox;

import com.dornemex.cosmic.ctrl.swing.plaf.KingdeeComboBoxUI;
import com.dornemex.cosmic.ctrl.swing.plaf.KingdeeUIDefaults;

/**
 * 下拉列表框。Its UI is looked up under {@link #getUIClassID()}, which the library's UI defaults
 * map to {@link KingdeeComboBoxUI}: type-to-filter (when it can search), navigation keys and
 * painting by access authority.
 */
public class KDComboBox extends JComboBox {

	private static final long serialVersionUID = 1L;

	private static final String uiClassID = "KDComboBoxUI";

	static {
		// Runs once, before any constructor calls updateUI, so "KDComboBoxUI" can already be
		// resolved when the first box is built.
		KingdeeUIDefaults.install();
	}

	private boolean canSearch = false;

	/** 访问权限：0 可用，1 只读，2 无权限 */
	private int accessAuthority = 0;

	private boolean controlKey = false;

	private boolean autoFocusNextComponent = false;

	public KDComboBox() {
		super();
	}

	public KDComboBox(Object[] items) {
		super(items);
	}

	public String getUIClassID() {
		return uiClassID;
	}

	/**
	 * The new UI is installed as for a box that does not search, then told to search, so its
	 * filter listener is added once.
	 */
	public void updateUI() {
		boolean search = canSearch;
		canSearch = false;
		super.updateUI();
		// updateUI also runs inside the JComboBox constructor, before this class's field
		// initializers run, so at that point the saved flag is false.
		setCanSearch(search);
	}

	public boolean isCanSearch() {
		return canSearch;
	}

	/**
	 * Typing in the editor filters the popup list by substring or pinyin initials; the box must be
	 * editable for that.
	 */
	public void setCanSearch(boolean canSearch) {
		this.canSearch = canSearch;
		// Under a UI of any other class the flag is only stored; updateUI applies it again
		// whenever a new UI is installed.
		if (getUI() instanceof KingdeeComboBoxUI) {
			((KingdeeComboBoxUI) getUI()).setCanSearch(canSearch);
		}
	}

	public int getAccessAuthority() {
		return accessAuthority;
	}

	public void setAccessAuthority(int accessAuthority) {
		this.accessAuthority = accessAuthority;
		// The UI paints according to this value, so a change shows at once.
		repaint();
	}

	public boolean isControlKey() {
		return controlKey;
	}

	public void setControlKey(boolean controlKey) {
		this.controlKey = controlKey;
	}

	public boolean isAutoFocusNextComponent() {
		return autoFocusNextComponent;
	}

	public void setAutoFocusNextComponent(boolean autoFocusNextComponent) {
		this.autoFocusNextComponent = autoFocusNextComponent;
	}

	/**
	 * Lays the box out again after its size rule changed.
	 */
	public void adjustDimension() {
		revalidate();
		repaint();
	}

	private boolean limitedSize = true;

	public boolean isLimitedSize() {
		return limitedSize;
	}

	/**
	 * Whether the box keeps the fixed default size; the UI is told through the "limitedSize"
	 * property.
	 */
	public void setLimitedSize(boolean limitedSize) {
		boolean old = this.limitedSize;
		this.limitedSize = limitedSize;
		// firePropertyChange sends nothing when the old and new booleans are equal, so setting the
		// same value again never reaches the UI.
		firePropertyChange("limitedSize", old, limitedSize);
	}

	public void addItems(Object[] items) {
		// Items are added in array order through addItem, so each item fires its own model event;
		// a null array throws NullPointerException.
		for (int i = 0; i < items.length; i++) {
			addItem(items[i]);
		}
	}
}
