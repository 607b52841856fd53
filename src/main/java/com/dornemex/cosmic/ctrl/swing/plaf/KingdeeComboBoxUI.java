/*
 * Swing look-and-feel delegate for a combo box. It draws the current value in colours chosen from
 * the access level, the required flag, editability and enabled state, and swaps the standard key
 * bindings for its own action map. When searching is on, each edit in the editor text field goes
 * to ChangeHandler, which calls buildListData to narrow the popup list by substring or
 * first-letter match and then shows or hides the popup. When the editor loses focus,
 * validateInputValue either selects the matching item or clears the text. The flags canSearch,
 * required and defaultRowCount are shared by painting, filtering and the actions.
 */
package com.dornemex.cosmic.ctrl.swing.plaf;

import com.dornemex.cosmic.ctrl.swing.DefaultCtrlComponentSize;
import com.dornemex.cosmic.ctrl.swing.KDArrowButton;
import com.dornemex.cosmic.ctrl.swing.KDComboBox;
import com.dornemex.cosmic.ctrl.swing.KDComboBoxItem;
import com.dornemex.cosmic.ctrl.swing.KDComboBoxMultiColumnItem;
import com.dornemex.cosmic.ctrl.swing.common.i18n.CtrlSwingMessages;
import com.dornemex.cosmic.ctrl.swing.resource.KDResourceManager;
import com.dornemex.cosmic.ctrl.swing.util.ChineseInital;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.ActionMapUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

/**
 * 下拉列表框UI。
 * 主要用于改变下拉框显示样式。
 *
 *  根据不同的情况定制 其显示样式。
 *
 */
public class KingdeeComboBoxUI extends BasicComboBoxUI{

	/**
	 * 创建UI实例。
	 *
	 * @param c 下拉列表框
	 * @return 返回ComboBoxUI的实例
	 */
	public static ComponentUI createUI(JComponent c)    {
		// A new instance is made for each component, because the delegate keeps per-combo state
		// such as the handlers, canSearch and required.
		return new KingdeeComboBoxUI();
	}

	/**
	 * Registered by installListeners and removed by uninstallListeners; null means it is not
	 * currently registered.
	 */
	PropertyChangeListener propertyChangeHandler = null;
		
	/**
	 * Document listener on the editor text field that drives filtering; it is created when
	 * searching is enabled and stays null until then.
	 */
	private ChangeHandler changeHandler = null;
	
	/**
	 * One instance, added to the editor component on install and removed on uninstall.
	 */
	private ClosePopupFocusListener closePopupHandler = new ClosePopupFocusListener();
	
	/**
	 * Changed only through setCanSearch; buildListData, validateInputValue and the focus listener
	 * read it to decide whether to filter.
	 */
	private boolean canSearch = false;

	/**
	 * Updated from the combo's "limitedSize" property event.
	 */
	private boolean limitedSize = true;
	
	/**
	 * Set from the "required" property event and read by paintCurrentValue to pick the required
	 * colours.
	 */
	private boolean required = false;

	/**
	 * Shared across all combos: each action only holds its key code and takes the combo from the
	 * event source.
	 */
	private static Action homeAction = new NavigationalAction(KeyEvent.VK_HOME); 
    private static Action endAction = new NavigationalAction(KeyEvent.VK_END);
    private static Action pgUpAction = new NavigationalAction(KeyEvent.VK_PAGE_UP);
    private static Action pgDownAction = new NavigationalAction(KeyEvent.VK_PAGE_DOWN);
	
	/**
	 * Row cap used while filtering; it is restored whenever the filter text is empty.
	 */
	private int defaultRowCount = 10;
		
	/**
	 * Moves the combo's selection for Home, End, Page Up and Page Down, by the maximum row count
	 * for the page keys.
	 */
	private static class NavigationalAction extends AbstractAction
    {
		private static final long serialVersionUID = -5653209220560921940L;

		int keyCode;
        
        NavigationalAction(int keyCode)
        {
            this.keyCode = keyCode;
        }
        
        public void actionPerformed(ActionEvent ev)
        {
            JComboBox source = (JComboBox)ev.getSource();

            // The range check drops impossible targets; for example End on an empty combo yields
            // -1 and nothing is selected.
            int index = getNextIndex(source);
            if (index >=0 && index < source.getItemCount())
            {   
                source.setSelectedIndex(index);                
            }
        }
        
        int getNextIndex(JComboBox comboBox)
        {
            switch (keyCode)
            {           
                case KeyEvent.VK_HOME :
                    return 0; 

                case KeyEvent.VK_END : 
                    return comboBox.getItemCount() -1;

                case KeyEvent.VK_PAGE_UP :
                {
                    // Example: selected index 15 with 8 rows gives 7; selected index 3 gives -5,
                    // which is clamped to 0.
                    int listHeight = comboBox.getMaximumRowCount();
                    int index = comboBox.getSelectedIndex()-listHeight;
                    return (index<0)? 0: index;
                }

                case KeyEvent.VK_PAGE_DOWN : 
                {
                    // Example: selected index 5 with 8 rows and 10 items gives 13, which is capped
                    // to 9; with no items the result is -1 and actionPerformed ignores it.
                    int listHeight = comboBox.getMaximumRowCount();
                    int index = comboBox.getSelectedIndex()+listHeight;
                    int max = comboBox.getItemCount();
                    return (index<max)? index : max-1;
                }
            }
            // Any other key code reselects the current index.
            return comboBox.getSelectedIndex();
        }
    }
	
	public void installUI(JComponent c) {
		super.installUI(c);
	}
	
	/**
	 * 设置下拉框列表可见行数。
	 * 默认值为10。
	 * 
	 * @param rowCount 下拉列表框中列表可见行数
	 * 最多可显示列表的行数，超过这个数目将出现滚动条，
	 */
	public void setDefaultRowCount(int rowCount) {
		// Not checked; it is read only by buildListData when it caps the visible rows of a
		// filtered list.
		this.defaultRowCount = rowCount;
	}

	/**
	 * 设置是否显示Append按钮。
	 * 
	 * @param visible 是否可show，true or false
	 */
    public void setAppendButtonVisible(boolean visible) {
    	// Has effect only when the popup is a KDComboPopup, as createPopup builds it; for any
    	// other popup the call does nothing.
    	if (popup instanceof KDComboPopup) {
    		((KDComboPopup)popup).setAppendButtonVisible(visible);
    	}
    }
    
    /**
	 * 设置弹出框的宽度象素。
	 * 
	 * @param pixel 弹出框的宽度象素值
	 */
    public void setComboPopupWidth(int pixel) {
    	if (popup instanceof KDComboPopup) {
    		((KDComboPopup)popup).setComboPopupWidth(pixel);
    	}
    }
    
    /**
     * 获取弹出下拉框的宽度。
     * 
     * @return 弹出下拉框的宽度，弹出框不是KDComboPopup时返回-1
     */
    public int getComboPopupWidth() {
    	// -1 is the answer when the popup is not a KDComboPopup.
    	int width = -1;
    	if (popup instanceof KDComboPopup) {
    		width = ((KDComboPopup)popup).getComboPopupWidth();
    	}
    	return width;
    }

    /* 
     * @see javax.swing.plaf.basic.BasicComboBoxUI#createPopup()
     */
    protected ComboPopup createPopup() {
		// The accessible parent is set to the combo so assistive tools see the popup as part of
		// it. The border colour comes from the "ComboBox.popupBorderLineColor" UI default.
		KDComboPopup popup = new KDComboPopup(comboBox);
		popup.getAccessibleContext().setAccessibleParent(comboBox);
		popup.setBorder(
			BorderFactory.createLineBorder(
				UIManager.getColor("ComboBox.popupBorderLineColor")));
        return popup;
    }

    /* 
     * @see javax.swing.plaf.basic.BasicComboBoxUI#uninstallListeners()
     */
    protected void uninstallListeners() {
    	// Undoes installListeners step by step, so anything added there must also be removed here.
    	super.uninstallListeners();
    	
    	if(propertyChangeHandler != null) {
	    	comboBox.removePropertyChangeListener(propertyChangeHandler);
	    	propertyChangeHandler = null;
    	}
		
		// Assumes the editor component is a JComponent and, once a change handler exists, a
		// JTextField; any other editor component causes a ClassCastException.
		ComboBoxEditor edt = comboBox.getEditor();
		JComponent comp = (JComponent)edt.getEditorComponent();
		if (changeHandler != null){
			((JTextField) comp).getDocument().removeDocumentListener(changeHandler);
		}
		
		comp.removeFocusListener(closePopupHandler);
		
		// Removes the Ctrl+Delete binding from both the combo and the editor, matching the two
		// bindings made on install.
		comboBox.getInputMap().remove(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,InputEvent.CTRL_DOWN_MASK));
		comboBox.getActionMap().remove("ClearItem");
		comp.getInputMap().remove(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,InputEvent.CTRL_DOWN_MASK));
		comp.getActionMap().remove("ClearItem");
    }
    
    /*
     * @see javax.swing.plaf.basic.BasicComboBoxUI#installListeners()
     */
    protected void installListeners() {
    	super.installListeners();
    	// The null check keeps a repeated install from registering a second property listener.
    	if(propertyChangeHandler == null) {
    		propertyChangeHandler = new KingdeeComboBoxUI.PropertyChangeHandler();
    		comboBox.addPropertyChangeListener(propertyChangeHandler);
    	}
		
		ComboBoxEditor edt = comboBox.getEditor();
		JComponent comp = (JComponent)edt.getEditorComponent();	
		// The search listener is attached here only if the KDComboBox itself reports searching as
		// enabled; setCanSearch can attach one later.
		if((comboBox instanceof KDComboBox)&&((KDComboBox) comboBox).isCanSearch()){
			changeHandler = new ChangeHandler();
			((JTextField) comp).getDocument().addDocumentListener(changeHandler);
		}
		comp.addFocusListener(closePopupHandler);
		
		// Ctrl+Delete is bound on both the combo and its editor so the clear action works
		// whichever of them has focus.
		comboBox.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,InputEvent.CTRL_DOWN_MASK), "ClearItem");
		comboBox.getActionMap().put("ClearItem",new ClearAction());
		comp.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,InputEvent.CTRL_DOWN_MASK), "ClearItem");
		comp.getActionMap().put("ClearItem",new ClearAction());
    }
    
    /*
     * @see javax.swing.plaf.basic.BasicComboBoxUI#installComponents()
     */
    protected void installComponents() {
    	super.installComponents();
    	// Pressing the arrow rebuilds the list with no filter, so with searching on the popup
    	// shows the whole model again, capped at defaultRowCount rows.
    	arrowButton.addMouseListener(new MouseAdapter() {
			/*
			 * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
			 */
			public void mousePressed(MouseEvent e) {
				//点击下拉按钮时不按已输入内容过滤,直接恢复完整的下拉列表.
				buildListData(true);
			}
		});
    }
    
    /*
     * @see javax.swing.plaf.basic.BasicComboBoxUI#paint(java.awt.Graphics, javax.swing.JComponent)
     */
    public void paint(Graphics g, JComponent c) {
        // Paints only the value background and the value itself; the arrow button is a child
        // component and paints itself.
        hasFocus = comboBox.hasFocus();
        // The background area leaves out the arrow button's width and reaches one pixel further
        // toward the leading edge.
        Rectangle backgroundBounds = nrectangleForCurrentValue();    
        Rectangle valueBounds = rectangleForCurrentValue();
        paintCurrentValueBackground(g,backgroundBounds,hasFocus);
        paintCurrentValue(g,valueBounds,hasFocus);
    }

    /**
     * 绘制当前值。
     * 
     * @param g
     * @param bounds
     * @param hasFocus
     */
    public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus) {
        // Renders the selected item through the list renderer at index -1, then sets colours by
        // priority: focus with the popup closed, then read-only, then enabled (normal or required,
        // editable or not), and otherwise disabled.
        ListCellRenderer renderer = comboBox.getRenderer();

		Object selectedItem = comboBox.getSelectedItem();
		// 访问权限2为无权限
		if (comboBox instanceof KDComboBox) {
			// At access level 2 a localized "no permission" text is drawn in place of the item.
			if (((KDComboBox) comboBox).getAccessAuthority() == 2) {
				selectedItem = KDResourceManager.getMLS("noPerm","无权限");
			}
		}

        // Always false, so the background set just below is always applied before the later
        // branches override it.
        boolean isSelected = false;
        
        Component c = renderer.getListCellRendererComponent( listBox, selectedItem, -1, isSelected, false );
        if (c == null)
            return;
        if (!isSelected) {
            c.setBackground(UIManager.getColor("TextField.background"));
        }

        c.setFont(comboBox.getFont());
        // The focus highlight takes precedence over the read-only and required colours.
        if (hasFocus && !isPopupVisible(comboBox)) {
            c.setForeground(listBox.getSelectionForeground());
            c.setBackground(listBox.getSelectionBackground());
        } else if (comboBox instanceof KDComboBox
				&& ((KDComboBox) comboBox).getAccessAuthority() == 1) {
			// 访问权限1为只读
			c.setForeground(UIManager
					.getColor("TextField.readonlyForeground"));
			c.setBackground(UIManager
					.getColor("TextField.readonlyBackground"));
        } else if (comboBox.isEnabled()) {
			c.setForeground(UIManager.getColor("TextField.foreground"));
			c.setBackground(UIManager.getColor("TextField.background"));
			// When editable, the required background goes on the editor, which covers the value
			// area, and the renderer text is given the field background colour.
			if(required){
				if (comboBox.isEditable()) {
					c.setForeground(UIManager
							.getColor("TextField.background"));
					editor.setBackground(UIManager
							.getColor("TextField.requiredBackground"));
				} else {
					c.setForeground(UIManager
							.getColor("TextField.unEditabledFg"));
					c.setBackground(UIManager
							.getColor("TextField.requiredBackground"));
				} 
			} else {
				if (comboBox.isEditable()) {
					c.setForeground(UIManager
							.getColor("TextField.foreground"));
					editor.setBackground(UIManager.getColor("TextField.background"));
				} else {
					c.setForeground(UIManager
							.getColor("TextField.unEditabledFg"));
					c.setBackground(UIManager.getColor("TextField.background"));
				} 
			} 
        }else{
        	c.setForeground(UIManager.getColor("TextField.disableForeground"));
			c.setBackground(UIManager.getColor("TextField.disableBackground"));
        }

        // JPanel renderers are validated so their child components are laid out before
        // currentValuePane paints them.
        boolean shouldValidate = false;
        if (c instanceof JPanel)    {
            shouldValidate = true;
        }
        	
        currentValuePane.paintComponent(g, c, comboBox, 
			bounds.x, bounds.y, bounds.width, bounds.height, shouldValidate);

    }
    
    /* 
     * @see javax.swing.plaf.basic.BasicComboBoxUI#createArrowButton()
     */
    protected JButton createArrowButton() {
    	// The arrow points down.
    	return new KDArrowButton(SwingConstants.SOUTH);
    }
    
    /*
     * @see javax.swing.plaf.basic.BasicComboBoxUI#getPreferredSize(javax.swing.JComponent)
     */
    public Dimension getPreferredSize(JComponent c) {
    	// The preferred size is a fixed default that depends neither on the items nor on the
    	// argument.
    	return DefaultCtrlComponentSize.getComboBoxDefaultPreSize();
    }

    public void setLimitedSize(boolean newValue) {
        limitedSize = newValue;
    }
    
    public boolean isLimitedSize() {
        return limitedSize;
    }
    
    public boolean isCanSearch() {
		return canSearch;
	}

	public void setCanSearch(boolean canSearch) {
		// Returning on an unchanged value keeps a second document listener from being added.
		if (this.canSearch == canSearch) return;
		this.canSearch = canSearch;
		
		ComboBoxEditor edt = comboBox.getEditor();
		// Only KDComboBox editors get the listener and the tooltip; for other combos only the flag
		// changes.
		if(comboBox instanceof KDComboBox) {
			if (canSearch) {
				// A fresh handler is made each time searching is enabled; disabling removes the
				// most recent one.
				changeHandler = new ChangeHandler();
				((JTextField) edt.getEditorComponent())
						.getDocument().addDocumentListener(changeHandler);
				((JTextField) edt.getEditorComponent())
				.setToolTipText(KDResourceManager.getMLS("pinYinFirstSearch",
						"按首字母搜索"));
			} else {
				((JTextField) edt.getEditorComponent())
				.setToolTipText("");
				if (changeHandler != null) {
					((JTextField) edt.getEditorComponent())
							.getDocument().removeDocumentListener(changeHandler);
				}
			}
		}
	}

	/*
	 * 计算当前值背景的绘制区域（不含下拉按钮）。
	 */
    protected Rectangle nrectangleForCurrentValue()    {
		// Example: width 120, height 22, insets of 1 on every side and an 18-pixel arrow give,
		// left to right, x 0, y 1, width 120-(1+1+18)+1=101 and height 20; right to left, x is
		// 1+18-1=18.
		int width = comboBox.getWidth();
		int height = comboBox.getHeight();
		Insets insets = getInsets();
		
		// Falls back to a square button sized to the inner height when there is no arrow button.
		int buttonSize = height - (insets.top + insets.bottom);
		if(arrowButton != null) {
			buttonSize = arrowButton.getWidth();     
		}
		
		if ( isLeftToRight(comboBox) ) {
			return new Rectangle(insets.left-1, insets.top, 
								 width - (insets.left + insets.right + buttonSize) + 1, 
								 height - (insets.top + insets.bottom));
		} else {
			return new Rectangle(insets.left + buttonSize-1, insets.top, 
								 width - (insets.left + insets.right + buttonSize) + 1, 
								 height - (insets.top + insets.bottom));
		}
	}
    
    private boolean isLeftToRight(Component c)  {
    	return c.getComponentOrientation().isLeftToRight();
    }
    
    /**
     * With searching on, the editor text must name an item, by equals or by toString. A match
     * selects that item; otherwise the text is cleared and the selection is left as it was.
     */
    public void validateInputValue(){
    	if(canSearch){
			String editorText = ((JTextField)comboBox.getEditor().getEditorComponent()).getText();
			int itemIndex = getItemIndex(editorText);

	    	if (itemIndex >= 0 ){
				comboBox.setSelectedItem(comboBox.getModel().getElementAt(itemIndex));
	    	}
	    	else{
				((JTextField)comboBox.getEditor().getEditorComponent()).setText("");			
	    	}
    	}   	    
    }
    
	/*
	 * @see javax.swing.plaf.basic.BasicComboBoxUI#selectNextPossibleValue()
	 */
	protected void selectNextPossibleValue() {
		// Moves only the list highlight, not the combo's selection, and stays on the last row.
		// From -1 it moves to row 0; an empty list keeps -1.
		int size = listBox.getModel().getSize();
		int index = listBox.getSelectedIndex();

		if (index < size - 1) {
			index++;
		}

		listBox.setSelectedIndex(index);
		listBox.ensureIndexIsVisible(index);
		comboBox.repaint();
	}
    
	/*
	 * @see javax.swing.plaf.basic.BasicComboBoxUI#selectPreviousPossibleValue()
	 */
    protected void selectPreviousPossibleValue() {
    	// Stays on row 0, and -1 stays -1.
    	int index = listBox.getSelectedIndex();
        if (index > 0) {
            index--;
        }

        listBox.setSelectedIndex(index);
        listBox.ensureIndexIsVisible(index);
        comboBox.repaint();
    }
    
    // 覆盖以定制自己所需的监听器与Action Map
    
    /* (non-Javadoc)
     * @see javax.swing.plaf.basic.BasicComboBoxUI#installKeyboardActions()
     */
    protected void installKeyboardActions() {
        // Adds Left/Right and keypad minus/plus as aliases of selectPrevious/selectNext. The map
        // is the object held in the UI defaults, so these entries are written into that shared
        // map.
        InputMap km = getInputMap2(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        km.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "selectPrevious"); //$NON-NLS-1$
        km.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "selectNext"); //$NON-NLS-1$
        km.put(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT,0),"selectPrevious"); //$NON-NLS-1$
        km.put(KeyStroke.getKeyStroke(KeyEvent.VK_ADD,0),"selectNext"); //$NON-NLS-1$
        SwingUtilities.replaceUIInputMap(comboBox, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, km);

        // A fresh action map is built on every install; as a UI resource it is replaced by
        // uninstallKeyboardActions.
        ActionMap am = getActionMap2();
        if (am != null) {
            SwingUtilities.replaceUIActionMap(comboBox, am);
        }
    }
    
    protected void uninstallKeyboardActions() {
        // Passing null removes the UI maps installed above; the Ctrl+Delete bindings live in the
        // combo's own maps and are removed in uninstallListeners.
        SwingUtilities.replaceUIInputMap(comboBox, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, null);
        SwingUtilities.replaceUIActionMap(comboBox, null);
    }
    
    /**
     * Only the ancestor-of-focused condition has a map here; every other condition gets null.
     */
    InputMap getInputMap2(int condition) {
        if (condition == JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT) {
            return (InputMap)UIManager.get("ComboBox.ancestorInputMap"); //$NON-NLS-1$
        }
        return null;
    }

    private ActionMap getActionMap2() {
        return createActionMap2();
    }

    /**
     * The keys must match the action names used by the ancestor input map, and Left/Right and
     * minus/plus reuse selectPrevious and selectNext.
     */
    private ActionMap createActionMap2() {
        ActionMap map = new ActionMapUIResource();
        map.put("hidePopup", new HidePopupAction()); //$NON-NLS-1$
        map.put("pageDownPassThrough", pgDownAction); //$NON-NLS-1$
        map.put("pageUpPassThrough", pgUpAction); //$NON-NLS-1$
        map.put("homePassThrough", homeAction); //$NON-NLS-1$
        map.put("endPassThrough", endAction);  //$NON-NLS-1$
        map.put("selectNext", new DownAction()); //$NON-NLS-1$
        map.put("togglePopup", new AltAction()); //$NON-NLS-1$
        map.put("spacePopup", new SpaceAction()); //$NON-NLS-1$
        map.put("selectPrevious", new UpAction()); //$NON-NLS-1$
        map.put("enterPressed", new EnterAction()); //$NON-NLS-1$
        return map;
    }
    
    /**
     * With the popup open it moves the highlight down; otherwise it opens the popup.
     */
    private static class DownAction extends AbstractAction  {
		private static final long serialVersionUID = 4448312371472628623L;

	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
	    JComboBox comboBox = (JComboBox)e.getSource();
	    if (comboBox.isEnabled()) {
		// The cast requires the combo to be using this delegate.
		KingdeeComboBoxUI ui = (KingdeeComboBoxUI)comboBox.getUI();
		if (ui.isPopupVisible(comboBox)) {
		    ui.selectNextPossibleValue();
		} else {
		    ui.setPopupVisible(comboBox, true);
		    comboBox.setMaximumRowCount(comboBox.getMaximumRowCount());
		}
	    }
	}
    } 
	
    private static class UpAction extends AbstractAction {
	private static final long serialVersionUID = 7923900369068529274L;

	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
	    JComboBox  comboBox = (JComboBox)e.getSource();
	    if (comboBox.isEnabled()) {
		KingdeeComboBoxUI	ui = (KingdeeComboBoxUI)comboBox.getUI();
		if (ui.isPopupVisible(comboBox)) {
		    ui.selectPreviousPossibleValue();
		} else {
		    ui.setPopupVisible(comboBox, true);
		    comboBox.setMaximumRowCount(comboBox.getMaximumRowCount());
		}
	    }
	}
    } 

	private static class EnterAction extends AbstractAction {
		private static final long serialVersionUID = -6880689168079677403L;

		/*
    	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
    	 */
    	public void actionPerformed(ActionEvent e) {
    		
    	    // The cast requires a KDComboBox as the event source. Access level 1 means read-only:
    	    // the popup can still close and Enter can still be forwarded, but the selection is not
    	    // changed.
    	    KDComboBox  comboBox = (KDComboBox)e.getSource();
			// 访问权限1为只读
			boolean notReadOnly = comboBox.getAccessAuthority() != 1;

    	    if (!comboBox.isEnabled()) {
				return;
			}
    	    KingdeeComboBoxUI ui = (KingdeeComboBoxUI)comboBox.getUI();
    	   // This is a row in the popup list, which may be a filtered subset and not the combo
    	   // model.
    	   int index = ui.popup.getList().getSelectedIndex();
    	    if (comboBox.isPopupVisible()){
    	    	// Nothing highlighted: the popup just closes.
    	    	if (index==-1){
    	    		comboBox.setPopupVisible(false);
    	    	}
    	    	else{
    	    		// While filtering, the list row does not match the model index, so the
    	    		// highlighted value is looked up in the model. Example: the filter shows model
    	    		// items 4 and 9 and row 1 is highlighted, so index 9 is selected. The
    	    		// control-key flag keeps ChangeHandler from filtering again while the
    	    		// selection rewrites the editor text.
    	    		boolean canSearch = comboBox.isCanSearch();
	    	    	if (canSearch){
		    	    	comboBox.setControlKey(true);	    	    	
		    	    	int size = comboBox.getItemCount();
	    	    		Object selectedItem = ui.popup.getList().getSelectedValue();
	    	    		for (int i = 0; i < size; i++) {
							if (selectedItem != null
									&& selectedItem.equals(comboBox.getItemAt(i))) {
								if (notReadOnly) {
									comboBox.setSelectedIndex(i);
									// The editor still holds the typed filter text when the item was already selected.
									comboBox.configureEditor(comboBox.getEditor(), selectedItem);
								}
								break;
							}
	    	    		}
		    	    	comboBox.setControlKey(false);
	    	    	}else{
						if (notReadOnly) {
							comboBox.setSelectedIndex(index);
						}
	    	    	}
    	    		comboBox.setPopupVisible(false);
    	    	}
    	    }else{
    	    	// With the popup closed, Enter is passed to the root pane's focused-window Enter
    	    	// binding, with the event source changed to the root pane.
    	    	JRootPane root = SwingUtilities.getRootPane(comboBox);
    	        if (root != null) {
                    InputMap im = root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
                    ActionMap am = root.getActionMap();
                   
                    if(im != null && am != null) {
                        Object obj = im.get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
                        if(obj != null) {
                            Action action = am.get(obj);
                            if (action != null) {
                                e.setSource(root);
                                action.actionPerformed(e);
                            }
                        }
                    }
                }
    	    }
    	    // Runs after either branch, so focus can move on even when Enter only closed the
    	    // popup.
    	    boolean isAutoFocusNextComponent = comboBox.isAutoFocusNextComponent();
    	    if (isAutoFocusNextComponent){
    	    	KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
    	    }
    	}
    }
    
    /**
     * Non-static because isEnabled reads the outer comboBox. Cancellation listeners are told
     * before the popup is hidden.
     */
    private class HidePopupAction extends AbstractAction {
		private static final long serialVersionUID = -6274336326559185186L;
		
		/*
    	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
    	 */
    	public void actionPerformed(ActionEvent e) {
    	    JComboBox  comboBox = (JComboBox)e.getSource();
    	    if (comboBox.isEnabled()) {
    		comboBox.firePopupMenuCanceled();
    		comboBox.setPopupVisible(false);
    	    }
    	}	
        /**
         * Only make this action enabled when the popup is visible.
         */
        public boolean isEnabled() {
    	    return comboBox.isPopupVisible();
        }	
    }
    
    /**
     * Opens or closes the popup, as long as the combo is enabled.
     */
    private static class AltAction extends AbstractAction {
		private static final long serialVersionUID = -3369591698463447847L;
	
		/*
    	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
    	 */
    	public void actionPerformed(ActionEvent e) {
    	    JComboBox  comboBox = (JComboBox)e.getSource();
    	    if (comboBox.isEnabled()) {
    		comboBox.setPopupVisible(!comboBox.isPopupVisible());
    	    }
    	}
    }

    /**
     * Only non-editable combos toggle on space; in editable combos this action does nothing.
     */
    private static class SpaceAction extends AltAction {
		private static final long serialVersionUID = 7483831635089871755L;
	
	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
	    JComboBox  comboBox = (JComboBox)e.getSource();
	    if (!comboBox.isEditable()) {
		super.actionPerformed(e);
	    }
	}
    }

	/**
	 * Handles the "limitedSize", "required", "readOnly", "editable" and "appendButtonHandler"
	 * events; all other properties are ignored.
	 */
	private class PropertyChangeHandler implements PropertyChangeListener {
	
		/*
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			String propertyName = evt.getPropertyName();
			Component c = (Component) evt.getSource();
			if("limitedSize".equals(propertyName)) {
			    // Stores the flag first, then lets a KDComboBox adjust its size.
			    setLimitedSize(((Boolean) evt.getNewValue()).booleanValue());
			    if (comboBox instanceof KDComboBox) {
			    	((KDComboBox) comboBox).adjustDimension();
			    }
			}else if(evt.getPropertyName().equals("required")){
				if(evt.getNewValue() != evt.getOldValue()){
					// The value is stored before the repaint because paintCurrentValue reads it.
					required = ((Boolean)evt.getNewValue()).booleanValue();
					
					c.repaint();
				}
			}else if (evt.getPropertyName().equals("readOnly")){
				if(evt.getNewValue() != evt.getOldValue()){
					c.repaint();
				}
			}else if (evt.getPropertyName().equals("editable")){
				if(evt.getNewValue() != evt.getOldValue()){
					c.repaint();
				}
			} else if (evt.getPropertyName().equals("appendButtonHandler")){
				if(evt.getNewValue() != evt.getOldValue()){
					// Both the new and the old listener are passed so the popup can replace one
					// with the other.
					if (popup instanceof KDComboPopup) {
						((KDComboPopup)popup).setAppendButtonHandler((ActionListener)evt.getNewValue(),(ActionListener)evt.getOldValue());
					}
				}
			}
		}

	}
	
	/**
	 * Attached to the editor component. Gaining focus selects all the text when searching, so
	 * typing replaces it; losing focus validates the text and then closes the popup.
	 */
	private class ClosePopupFocusListener implements FocusListener {
	
		/*
		 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
		 */
		public void focusGained(FocusEvent e) {
			if (canSearch) {
				((JTextField)comboBox.getEditor().getEditorComponent()).selectAll();
			}
		}
	
		/*
		 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
		 */
		public void focusLost(FocusEvent e) {	
			validateInputValue();
			comboBox.setPopupVisible(false);
		}
	
	}
	
	/**
	 * Throws a RuntimeException with a localized message on every item event.
	 */
	public class ComboBoxItemHandler extends BasicComboBoxUI.ItemHandler {
		/*
		 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
		 */
		public void itemStateChanged(ItemEvent e) {
			// 该内部类已废弃，调用时直接抛出运行时异常
			throw new RuntimeException(CtrlSwingMessages.getMLS("itemHandlerInternalClassUnreferencedAndDiscarded","代码重构中发现该ItemHandler内部类没有在任何控件部工程中被引用,因此废弃掉并抛出本运行时异常。") + 
				CtrlSwingMessages.getMLS("ifYouCannotShieldClassUsageContactLiHua","如果您看到该信息，且无法屏蔽掉该类的使用，请与控件部李华联系，分机0000。"));
		}

	}

	/**
	 * Each kind of document change refilters, but only while the combo is displayable.
	 */
	protected class ChangeHandler implements DocumentListener {

		public void changedUpdate(DocumentEvent e) {
			if(comboBox.isDisplayable()) {
				doDataChange(e);
			}
		}

		public void insertUpdate(DocumentEvent e) {
			if(comboBox.isDisplayable()) {
				doDataChange(e);
			}
		}

		public void removeUpdate(DocumentEvent e) {
			if(comboBox.isDisplayable()) {
				doDataChange(e);
			}
		}

		public void doDataChange(DocumentEvent e) {
			// The flag is set by EnterAction around a programmatic selection so that the editor
			// update does not refilter. The cast holds because the handler is only attached to
			// KDComboBox editors.
			boolean isControlKey = ((KDComboBox) comboBox).isControlKey();
			if (isControlKey) {
				return;
			}
			if (listBox != null) {
				// With matches the popup opens with the first row highlighted; with none it
				// closes.
				if(buildListData()) {
					comboBox.setPopupVisible(true);
	    			listBox.setSelectedIndex(0);
	    			listBox.ensureIndexIsVisible(0);
				} else {
					comboBox.setPopupVisible(false);
				}
			}
		}
	}
	/**
	 * Returns the first index matched either by equals or, for a String argument, by equal
	 * toString text; null gives -1. Example: "Red" finds an item whose toString is "Red". Both
	 * tests run on each item in turn, so an earlier text match wins over a later equals match.
	 */
	public int getItemIndex(Object item) {
		if (item == null)
			return -1;
		
		ComboBoxModel model = comboBox.getModel();
		int count = model.getSize();
		Object itemData = null;
		
		for (int i = 0; i < count; i++) {
			itemData = model.getElementAt(i);
			if (item.equals(itemData)){
				return i;
			}
			else if (itemData != null && item instanceof String){
				String text = (String)item;
				String value = itemData.toString();
				if (text.equals(value))
					return i;
			}
		}
		
		return -1;
	}
	/**
	 * Shows or hides this delegate's popup exactly as asked and ignores the combo argument.
	 */
	public void setPopupVisible( JComboBox c, boolean v ) {
		// 直接按参数显示或隐藏弹出框，不根据当前状态反转
		if ( v ) {
            popup.show();
		} else {
            popup.hide();
		}
	}
	/**
	 * Returns whether the popup should be shown. Without searching the list uses the combo model
	 * and the result is true. Otherwise the trimmed editor text, lowercased in the English locale,
	 * must be a substring of an item's lowercased text or of its first-letter string. Example:
	 * "ab" keeps "Tabs", because "tabs" contains "ab".
	 */
	private boolean buildListData() {
		ComboBoxModel cmbModel = comboBox.getModel();
		if (!canSearch) {
			listBox.setModel(cmbModel);
			return true;
		}

		int itemCount = cmbModel.getSize();
		Object itemData = null;
		String editorText = ((JTextField) comboBox.getEditor().getEditorComponent()).getText().trim();

		String lowerCaseEditorText = editorText.toLowerCase(Locale.ENGLISH);
		Vector vListData = new Vector();

		// The check runs after trimming, so text made only of spaces restores the full list.
		if (!"".equals(editorText) && editorText != null) {
			for (int i = 0; i < itemCount; i++) {
				itemData = cmbModel.getElementAt(i);
				if (itemData != null) {
					if (itemData instanceof KDComboBoxItem) {
						KDComboBoxItem cmbItem = (KDComboBoxItem) itemData;
						String trim = (cmbItem.toString()).toLowerCase(Locale.ENGLISH).trim();
						String letters = ChineseInital.getAllFirstLetter(trim);
						if (cmbItem.toString() != null
								&& ((trim.indexOf(lowerCaseEditorText) != -1) || letters.indexOf(lowerCaseEditorText) != -1))
							vListData.addElement(itemData);
					} else if (itemData instanceof KDComboBoxMultiColumnItem) {
						// 分多列,每个数据面都要比较,只要有一个满足条件,就加入列表
						String[] columns = lowerCaseEditorText.split("  ");
						// Text containing a double space is matched against the item's whole text;
						// otherwise each column value is tested and one match is enough. Example:
						// "a  b" splits into two parts, so the whole item text is searched for "a
						// b".
						if (columns.length > 1) {// 用户定义了多列过滤
							String trim = itemData.toString().trim().toLowerCase(Locale.ENGLISH);
							String letters = ChineseInital.getAllFirstLetter(trim);
							if (trim.indexOf(lowerCaseEditorText) != -1 || letters.indexOf(lowerCaseEditorText) != -1) {
								vListData.addElement(itemData);
							}
						} else {
							KDComboBoxMultiColumnItem cmbItem = (KDComboBoxMultiColumnItem) itemData;
							boolean matches = false;
							String[] values = cmbItem.getVlaues();
							for (int m = 0; m < values.length; m++) {
								String trim = values[m].toLowerCase(Locale.ENGLISH).trim();
								String letters = ChineseInital.getAllFirstLetter(trim);
								matches = matches || (trim.indexOf(lowerCaseEditorText)) != -1
										|| letters.indexOf(lowerCaseEditorText) != -1;
							}
							if (matches)
								vListData.addElement(itemData);
						}
					} else { // 其它类型按toString匹配
						String itemStr = itemData.toString();
						// An item whose toString is null is matched as empty text.
						String trim = itemStr == null ? "" : itemStr.trim().toLowerCase(Locale.ENGLISH);
						String letters = ChineseInital.getAllFirstLetter(trim);
						if (trim.indexOf(lowerCaseEditorText) != -1
								|| letters.indexOf(lowerCaseEditorText) != -1)
							vListData.addElement(itemData);
					}
				}
			}
			int dataSize = vListData.size();
			// Example: 3 matches with a default of 10 give 3 rows, and 25 matches give 10 rows. The
			// list gets its rows first: a new row count re-shows an open popup, which reads them.
			listBox.setListData(vListData);
			if (dataSize < defaultRowCount)
				comboBox.setMaximumRowCount(dataSize);
			else
				comboBox.setMaximumRowCount(defaultRowCount);
			// Zero matches give false, so doDataChange hides the popup.
			return dataSize > 0;
		}
		// editorText为空时,恢复原有数据集
		if (canSearch) {
			listBox.setModel(cmbModel);
			comboBox.setMaximumRowCount(defaultRowCount);
		}

		return true;
	}
	/**
	 * With unfiltered true the text is taken as empty. The filter loop therefore never runs, and
	 * this always restores the full list.
	 */
	private boolean buildListData(boolean unfiltered) {
		// False delegates to the filter that reads the editor text.
		if(!unfiltered){
			return buildListData();
		}
		ComboBoxModel cmbModel = comboBox.getModel();
		// Without searching the list simply uses the combo model.
		if (!canSearch) {
			listBox.setModel(cmbModel);
			return true;
		}

		int itemCount = cmbModel.getSize();
		Object itemData = null;
		String editorText = "";
		String lowerCaseEditorText = editorText.toLowerCase(Locale.ENGLISH);
		Vector vListData = new Vector();

		if (!"".equals(editorText) && editorText != null) {
			for (int i = 0; i < itemCount; i++) {
				itemData = cmbModel.getElementAt(i);
				if (itemData != null) {
					if (itemData instanceof KDComboBoxItem) {
						KDComboBoxItem cmbItem = (KDComboBoxItem) itemData;
						String trim = (cmbItem.toString()).toLowerCase(Locale.ENGLISH).trim();
						String letters = ChineseInital.getAllFirstLetter(trim);
						if (cmbItem.toString() != null
								&& ((trim.indexOf(lowerCaseEditorText) != -1) || letters.indexOf(lowerCaseEditorText) != -1))
							vListData.addElement(itemData);
					} else if (itemData instanceof KDComboBoxMultiColumnItem) {
						// 分多列,每个数据面都要比较,只要有一个满足条件,就加入列表
						String[] columns = lowerCaseEditorText.split("  ");
						if (columns.length > 1) {// 用户定义了多列过滤
							String trim = itemData.toString().trim().toLowerCase(Locale.ENGLISH);
							String letters = ChineseInital.getAllFirstLetter(trim);
							if (trim.indexOf(lowerCaseEditorText) != -1 || letters.indexOf(lowerCaseEditorText) != -1) {
								vListData.addElement(itemData);
							}
						} else {
							KDComboBoxMultiColumnItem cmbItem = (KDComboBoxMultiColumnItem) itemData;
							boolean matches = false;
							String[] values = cmbItem.getVlaues();
							for (int m = 0; m < values.length; m++) {
								String trim = values[m].toLowerCase(Locale.ENGLISH).trim();
								String letters = ChineseInital.getAllFirstLetter(trim);
								matches = matches || (trim.indexOf(lowerCaseEditorText)) != -1
										|| letters.indexOf(lowerCaseEditorText) != -1;
							}
							if (matches)
								vListData.addElement(itemData);
						}
					} else { // 其它类型按toString匹配
						String trim = itemData.toString().trim().toLowerCase(Locale.ENGLISH);
						String letters = ChineseInital.getAllFirstLetter(trim);
						if (trim.indexOf(lowerCaseEditorText) != -1
								|| letters.indexOf(lowerCaseEditorText) != -1)
							vListData.addElement(itemData);
					}
				}
			}
			int dataSize = vListData.size();
			if (dataSize < defaultRowCount)
				comboBox.setMaximumRowCount(dataSize);
			else
				comboBox.setMaximumRowCount(defaultRowCount);
			listBox.setListData(vListData);
			return dataSize > 0;
		}
		// editorText为空时,恢复原有数据集
		if (canSearch) {
			// Resets the row cap that an earlier filter may have lowered; for example it goes back
			// from 3 after three matches to defaultRowCount.
			listBox.setModel(cmbModel);
			comboBox.setMaximumRowCount(defaultRowCount);
		}

		return true;
	}
	/**
	 * Bound to Ctrl+Delete. It clears the selection to -1 unless the access level is 1
	 * (read-only); the cast requires a KDComboBox.
	 */
	class ClearAction extends AbstractAction {
		private static final long serialVersionUID = -6501065160241745365L;

		/*
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			// 访问权限1为只读，只读时不清空
			if(((KDComboBox)comboBox).getAccessAuthority() != 1){
				comboBox.setSelectedIndex(-1);
			}
		}
	}
}
