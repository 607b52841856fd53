/*
 * Builds the print preview's toolbar from groups of ButtonItem descriptors and turns clicks into
 * calls on a PreviewBody. The constructor fills in a default set of four groups, checks them for
 * duplicate categories and indexes their items by category. getToolBar later creates the Swing
 * components lazily, ordered by group index, with separators between groups. Button clicks become
 * ButtonItemEvents sent to every registered ButtonItemListener, this object included, and its
 * handleButtonItem switches on the item category. The zoom combo box skips that event path and
 * calls handleButtonItem directly with a Double scale.
 */
package com.dornemex.cosmic.ctrl.print.preview;

import com.dornemex.cosmic.ctrl.print.preview.event.ButtonItemEvent;
import com.dornemex.cosmic.ctrl.print.preview.event.ButtonItemListener;
import com.dornemex.cosmic.ctrl.print.resource.Resources;
import com.dornemex.cosmic.ctrl.print.util.KDPrinterUtils;
import com.dornemex.cosmic.ctrl.swing.KDComboBox;
import com.dornemex.cosmic.ctrl.swing.KDToolBar;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

public class PreviewToolBar implements ButtonItemListener {
	private Logger logger = Logger.getLogger(PreviewToolBar.class);
	private KDToolBar toolBar;
	PreviewBody previewUI;
	/**
	 * Holds groups in insertion order until reSort orders them by index. It is created in init, so
	 * clear and addButtonItemGroup depend on init having run first.
	 */
	private List bgList;
	/**
	 * Maps each item category, boxed as an Integer, to its ButtonItem. A later item with the same
	 * category replaces an earlier one, even across groups.
	 */
	private Map buttonItemMap = new HashMap();
	private EventListenerList listenerList = new EventListenerList();
	/**
	 * Caches the default groups, which configCommonGroup builds once and reuses on any later call.
	 */
	private ButtonItemGroup toolbar_buttonGroup[];
	/**
	 * Editor of the zoom combo box; the String branch of the zoom listener ignores input while
	 * this field is not editable.
	 */
	protected JTextField scaleTextField;

	public PreviewToolBar(PreviewBody previewUI) {
		super();
		this.previewUI = previewUI;
		// init must run first, because setButtonItemGroup calls clear, which uses bgList.
		init();
		setButtonItemGroup(configCommonGroup());
	}

	private ButtonItemGroup[] configCommonGroup() {
		if (toolbar_buttonGroup == null || toolbar_buttonGroup.length == 0) {
			toolbar_buttonGroup = configDefaultGroup();
		}

		return toolbar_buttonGroup;

	}

	private void init() {
		bgList = new ArrayList();
		// Registering itself makes every fired event reach handleButtonItem, which maps the item
		// to a PreviewBody call.
		addButtonItemListener(this);
	}

	public void addButtonItemListener(ButtonItemListener l) {
		if (l == null)
			return;
		listenerList.add(ButtonItemListener.class, l);
	}

	//fire 一个预览事件
	public void fireButtonItemListener(ButtonItemEvent event) {
		if (event == null)
			return;
		Object[] listeners = listenerList.getListenerList();
		int len = listeners.length;
		// EventListenerList stores type and listener as alternating pairs, so stepping by two from
		// the end visits listeners in reverse order of registration.
		for (int i = len - 2; i >= 0; i -= 2) {
			if (listeners[i] == ButtonItemListener.class) {
				((ButtonItemListener) listeners[i + 1]).handleButtonItem(event);
			}
		}
	}

	/**
	 * 获得工具条
	 * 
	 */
	public KDToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new KDToolBar();
			// Runs only on the first call, or after clear has nulled the field; groups added later
			// are not shown on a toolbar that is already built.
			reSort();
			loadButtonItem(getButtonItemGroups());
		}
		return toolBar;
	}

	public ButtonItem getButtonItem(int category) {
		// The int is boxed to an Integer, which equals the Integer keys put by mapButtonItem; an
		// unknown category gives null.
		return (ButtonItem) buttonItemMap.get(category);
	}

	public boolean hasButtonItemGroup(int categoryOfButtonItemGroup) {
		if (bgList != null && bgList.size() > 0) {
			int size = bgList.size();
			for (int i = 0; i < size; i++) {
				ButtonItemGroup big = (ButtonItemGroup) bgList.get(i);
				if (big.getCategory() == categoryOfButtonItemGroup) {
					return true;
				}
			}
		}
		return false;
	}

	/*
	 *创建工具条按钮
	 */
	private ButtonItemGroup[] configDefaultGroup() {
		// The visible order comes from setIndex, 0 to 3 (print and page setup, page navigation,
		// view tools, close), since reSort sorts by index.
		ButtonItemGroup bigs[] = new ButtonItemGroup[4];
		bigs[0] = new ButtonItemGroup(0);
		bigs[0].setIndex(0);
		bigs[0].addButtonItem(createbuttonItem("button.print", ButtonItem.PRINT, Resources.getIcon("action.print.icon")));
		bigs[0].addButtonItem(createbuttonItem("button.pagesetup", ButtonItem.PRINTSETUP,
				Resources.getIcon("action.page-setup.icon")));
		bigs[1] = new ButtonItemGroup(1);
		bigs[1].setIndex(1);
		bigs[1].addButtonItem(createbuttonItem("button.firstPage", ButtonItem.FIRST,
				Resources.getIcon("action.firstpage.icon")));
		bigs[1].addButtonItem(createbuttonItem("button.previousPage", ButtonItem.PREVIOUS,
				Resources.getIcon("action.back.icon")));
		bigs[1].addButtonItem(createbuttonItem("button.nextPage", ButtonItem.NEXT, Resources
				.getIcon("action.forward.icon")));
		bigs[1]
				.addButtonItem(createbuttonItem("button.lastPage", ButtonItem.LAST, Resources
						.getIcon("action.lastpage.icon")));
		bigs[2] = new ButtonItemGroup(3);
		bigs[2].setIndex(2);
		// Created hidden; handleButtonItem has no case for this category, so it would do nothing
		// even if shown.
		bigs[2].addButtonItem(createbuttonItem("button.singlepage", ButtonItem.SINGLEPAGE, false));
		bigs[2].addButtonItem(createbuttonItem("button.multiView", ButtonItem.MULTIPAGE, Resources
				.getIcon("action.multiPageView.icon")));
		bigs[2].addButtonItem(createbuttonItem("button.zoomview", ButtonItem.ZOOMVIEW));
		bigs[2].addButtonItem(createbuttonItem("button.papermargin", ButtonItem.PAGESETTING, Resources
				.getIcon("action.activate-margin-edit.icon")));
		bigs[2].addButtonItem(createbuttonItem("button.printTest",
				ButtonItem.TEST, Resources
						.getIcon("action.print.icon")));
			
		
				
		bigs[3] = new ButtonItemGroup(2);
		bigs[3].setIndex(3);
		bigs[3].addButtonItem(createbuttonItem("button.close", ButtonItem.CLOSED, Resources
				.getIcon("action.exit.icon")));

		return bigs;
	}

	private ButtonItem createbuttonItem(String key, int category) {
		return createbuttonItem(key, category, ButtonItem.COMPTYPE_WORKBUTTON, null, true);
	}

	private ButtonItem createbuttonItem(String key, int category, boolean visible) {
		return createbuttonItem(key, category, ButtonItem.COMPTYPE_WORKBUTTON, null, visible);
	}

	private ButtonItem createbuttonItem(String key, int category, Object icon) {
		return createbuttonItem(key, category, ButtonItem.COMPTYPE_WORKBUTTON, icon, true);
	}

	public void addButtonItemGroup(ButtonItemGroup big) {
		// The duplicate check is per group only; items in different groups with the same category
		// are not rejected here and overwrite each other in buttonItemMap.
		if (hasButtonItemGroup(big.getCategory())) {
			throw new IllegalArgumentException("duplicate category of the ButtonItemGroup ,please reset the category");
		}
		bgList.add(big);
		mapButtonItem(big);
	}

	/*
	 *将组中的按钮按类别放入map中
	 */
	private void mapButtonItem(ButtonItemGroup big) {
		List items = big.getButtonItems();
		int length = items.size();
		for (int i = 0; i < length; i++) {
			ButtonItem item = (ButtonItem) items.get(i);
			buttonItemMap.put(new Integer(item.getCategory()), item);
		}

	}

	public void setButtonItemGroup(ButtonItemGroup[] big) {
		// Also drops the built toolbar, so the next getToolBar builds one from the new groups;
		// null or empty input leaves no groups at all.
		clear();
		if (big != null && big.length > 0) {
			for (int i = 0; i < big.length; i++) {
				// A duplicate category throws IllegalArgumentException after the earlier groups in
				// the array have already been added and mapped.
				addButtonItemGroup(big[i]);
			}
		}
	}

	public void clear() {
		toolBar = null;
		bgList.clear();
		buttonItemMap.clear();
	}

	public List getButtonItemGroups() {
		// Any exception from sorting is ignored and the list is returned as it stands; callers get
		// the live list, not a copy.
		try {
			reSort();
		}catch (Exception e){
			
		}
		return bgList;
	}

	void reSort() {
		 
		// Collections.sort is stable, so groups with an equal index keep the order in which they
		// were added.
		Collections.sort(bgList, new Comparator() {
			public int compare(Object o1, Object o2) {
				ButtonItemGroup b1 = (ButtonItemGroup) o1;
				ButtonItemGroup b2 = (ButtonItemGroup) o2;
				if (b1.getIndex() < b2.getIndex()) {
					return -1;
				} else if (b1.getIndex() > b2.getIndex()) {
					return 1;
				}else {
					return 0;
				}
			}
		});
	}

	protected void loadButtonItem(List biglist) {
		int bigSize=biglist.size();
		for (int i = 0; i < bigSize; i++) {
			ButtonItemGroup big = (ButtonItemGroup) biglist.get(i);
			List list = big.getButtonItems();
			int size = list.size();
			for (int j = 0; j < size; j++) {
				final ButtonItem bi = (ButtonItem) list.get(j);
				// The item keeps whatever component is returned, null included; null components
				// are skipped for the toolbar.
				JComponent comp = KDPrinterUtils.getComponentOfButtonItem(bi);
				bi.setComponent(comp);
				if(comp!=null){
					if(comp instanceof AbstractButton){
						((AbstractButton)comp).addActionListener(new ActionListener(){
							public void actionPerformed(ActionEvent ae) {
								Object source=ae.getSource();
								Object value=null;
								if(source instanceof JToggleButton){
									// Toggle buttons pass their new selected state as a Boolean;
									// other buttons pass null.
									value=Boolean.valueOf(((JToggleButton)source).isSelected());
								}
								ButtonItemEvent event=new ButtonItemEvent(bi,value);
								fireButtonItemListener(event);
							}
						});
					}
					toolBar.add(comp);
				}
				
			}
			// Separators go only between groups, so four groups give three separators.
			if(i!=bigSize-1){
				toolBar.addSeparator();
			}
		}
	}

	//缩放类别创建可编辑的缩放下拉框，其余类别创建普通按钮
	private ButtonItem createbuttonItem(String key, int category, short type, Object icon, boolean visible) {
		ButtonItem item = null;
		if (category == ButtonItem.ZOOMVIEW) {
			final KDComboBox cbZoom = new KDComboBox(new ZoomPercent[] {
					new ZoomPercent(5.0F), new ZoomPercent(4.0F), new ZoomPercent(3.0F), new ZoomPercent(2.0F),
					new ZoomPercent(1.75F), new ZoomPercent(1.5F), new ZoomPercent(1.0F), new ZoomPercent(0.75F),
					new ZoomPercent(0.5F), new ZoomPercent(0.25F) });
			cbZoom.setPreferredSize(new Dimension(72, 22));
			// Index 6 is ZoomPercent(1.0F), the unscaled entry.
			cbZoom.setSelectedIndex(6);
			cbZoom.setToolTipText(getMsg(key));
			cbZoom.setEditable(true);
			final ButtonItem zoomItem = new ButtonItem(cbZoom, ButtonItem.ZOOMVIEW);
			zoomItem.setVisible(visible);
			scaleTextField = (JTextField)cbZoom.getEditor().getEditorComponent();
			cbZoom.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent event) {
					// Only the SELECTED half of a change acts; the DESELECTED event for the
					// previous item is ignored.
					if (event.getStateChange() == ItemEvent.SELECTED) {
						KDComboBox combobox = (KDComboBox) event.getSource();
						Object o = combobox.getSelectedItem();
						if (o instanceof ZoomPercent) {
							ZoomPercent zoom = (ZoomPercent) o;
							JTextField editor = (JTextField)((KDComboBox)event.getSource()).getEditor().getEditorComponent();
							float percent=zoom.getValue();
							if(percent>0){
								editor.setText(zoom.toString());
								// Calls the handler directly rather than fireButtonItemListener,
								// so other registered listeners do not see zoom changes.
								handleButtonItem(zoomItem, new Double(percent));
							}
						}else if(o instanceof String){
							// A String item appears when text typed into the editable box is
							// committed. For example, "150%" loses its sign, parses as 150 and is
							// divided by 100 to give 1.5.
							if(!scaleTextField.isEditable())return;
							String newPercent=(String)o;						
							int length=newPercent.length();
							// Text without a trailing percent sign, or just "%", is ignored.
							if(!newPercent.endsWith("%")||newPercent.length()<=1){return;}
							String numStr=newPercent.substring(0,length-1);									
							float num=Float.parseFloat(numStr)/100;								
							// Very small scales fall back to full size: "5%" gives 0.05, which is
							// replaced by 1, and the box is set to "100%".
							if(num<=0.05){
								num=1;
								setScaleText("100%");
							}
							handleButtonItem(zoomItem, new Double(num));
						}
					}
				}
			});

			final JTextField editor = (JTextField) cbZoom.getEditor().getEditorComponent();
			editor.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JTextField editor = (JTextField) e.getSource();
					String text = editor.getText();
					// On Enter, text that is neither a percent string nor a number is replaced by
					// the text of the current selection.
					if (!KDPrinterUtils.isPercentStr(text) && !KDPrinterUtils.isNumber(text)) {						
						editor.setText(cbZoom.getSelectedItem().toString());
						return;
					}
					float p = KDPrinterUtils.getPercentByStr(text);					
					handleButtonItem(zoomItem, new Double(p));
					// A plain number gets a percent sign appended, after the zoom has already been
					// applied.
					if(KDPrinterUtils.isNumber(text))
					editor.setText(text+"%");
				}
			});
			item = zoomItem;
		} else {
			// The icon argument must be an Icon or null; the label comes from Resources through
			// getMsg.
			item = new ButtonItem(getMsg(key), (Icon) icon, category);
			item.setVisible(visible);
			item.setCompType(type);
		}
		return item;
	}
	
	protected void setScaleText(String scale) {
		KDComboBox zoomCombo = (KDComboBox)(getButtonItem(ButtonItem.ZOOMVIEW).getOtherComponent());
		int count = zoomCombo.getItemCount();
		// Clearing the selection first makes the later select count as a change, so the item
		// listener fires even when the matching entry was already selected.
		zoomCombo.setSelectedIndex(-1);
		for (int i = 0; i < count; i++) {
			String itemText = zoomCombo.getItemAt(i).toString();
			if (scale.equals(itemText)) {
				zoomCombo.setSelectedIndex(i);
				return;
			}
		}
		// When no entry's text matches, the string itself becomes the editable box's selection and
		// reaches the listener's String branch.
		zoomCombo.setSelectedItem(scale);
	}
	
	public void handleButtonItem(ButtonItemEvent event) {
		handleButtonItem(event.getButtonItem(), event.getButtonItemValue());
	}

	protected void handleButtonItem(ButtonItem buttonItem, Object value) {
		// Categories without a case, such as SINGLEPAGE, are ignored. TEST, PAGESETTING and CLOSED
		// ignore the value, and MULTIPAGE passes only the item.
		switch (buttonItem.getCategory()) {
			case ButtonItem.FIRST:
				previewUI.first(buttonItem, value);
				break;
			case ButtonItem.PREVIOUS:
				previewUI.previous(buttonItem, value);
				break;
			case ButtonItem.NEXT:
				previewUI.next(buttonItem, value);
				break;
			case ButtonItem.LAST:
				previewUI.last(buttonItem, value);
				break;
			case ButtonItem.PRINT:
				previewUI.print(buttonItem, value);
				break;
			case ButtonItem.PRINTSETUP:
				previewUI.pageDialog(buttonItem, value);
				break;
			case ButtonItem.TEST:
				previewUI.printTestPage();
				break;
			case ButtonItem.MULTIPAGE:
				previewUI.showSelectMultiPageDialog(buttonItem);
				break;
			case ButtonItem.PAGESETTING:
				previewUI.changePageInterval();
				break;
			case ButtonItem.ZOOMVIEW:
				previewUI.zoomView(buttonItem, value);
				break;
			case ButtonItem.CLOSED:
				previewUI.closeWindow();
				break;
		}
	}
	
	private String getMsg(String key){
		return Resources.getMsg(key);
	}

}
