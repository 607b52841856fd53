/*
 * Describes one item of a print-preview toolbar. The item is either a button or toggle built from
 * text and icons, or an existing Swing component wrapped as COMPTYPE_OTHER. It stores the label,
 * one icon for each button state, enable and visibility flags, a category and a sort index. The
 * index stays UNORDER until it is set directly or until ButtonItemGroup.addButtonItem assigns the
 * item's insertion position. A change to the enabled flag reaches a wrapped component at once,
 * while visibility reaches it only when getOtherComponent is called.
 */
package com.dornemex.cosmic.ctrl.print.preview;

import javax.swing.Icon;
import javax.swing.JComponent;

public class ButtonItem {

    /**
     * Fixed integer codes from 0 to 17, one for each named preview action.
     */
    public static final int PRINT = 0;

    public static final int PRINTSETUP = 1;

    public static final int CLOSED = 2;

    public static final int SINGLEPAGE = 3;

    public static final int MULTIPAGE = 4;

    public static final int ZOOMVIEW = 5;

    public static final int FIRST = 6;

    public static final int PREVIOUS = 7;

    public static final int NEXT = 8;

    public static final int LAST = 9;

    public static final int PAGESETTING = 10;

    public static final int MOUSELOOK = 11;

    public static final int GUTTER = 12;

    public static final int WATERMARK = 13;

    public static final int EDIT = 14;
    
    public static final int EXPORT = 15;
    
    public static final int IMPORT = 16;
    
    public static final int TEST = 17;
    

    /**
     * Marks an item with no position yet; being negative, it cannot equal a list position assigned
     * by a group.
     */
    public static final int UNORDER = -10;

    /**
     * The kinds of item held in compType: 0 is a plain button and the default, 1 is a toggle, and
     * 2 is a wrapped component.
     */
    public static final short COMPTYPE_WORKBUTTON = 0;

    public static final short COMPTYPE_TOGGLE = 1;

    public static final short COMPTYPE_OTHER = 2;

    private short compType = COMPTYPE_WORKBUTTON;

    private String text;

    private Icon defaultIcon;

    private Icon disabledIcon;

    private Icon pressedIcon;

    private Icon rolloverIcon;

    private Icon selectedIcon;

    private int index = UNORDER;

    private String oprtClassName;

    /**
     * Starts at -1, but every constructor replaces it with the category it is given.
     */
    private int category = -1;

    private boolean enable = true;

    private boolean visible = true;

    private JComponent component;
    
    
    
    /**
     * Wraps a ready-made component and leaves text and icons null, so this item is shown only
     * through getOtherComponent.
     */
    public ButtonItem(JComponent component, int category) {
       
        this.compType = ButtonItem.COMPTYPE_OTHER;
        this.category = category;
        this.component = component;
    }

    public ButtonItem(String text, int category) {

        // A text-only item, built as a plain work button with no icon.
        this(text, null, category);
    }

    public ButtonItem(Icon icon, int category) {

        // An icon-only item with null text, so getText and the tooltip text are both null.
        this(null, icon, category);

    }

    public ButtonItem(String text, Icon icon, int category) {
        this(text, icon, category, COMPTYPE_WORKBUTTON);
    }

    protected void testProtected(){
    }
    
    public ButtonItem(String text, Icon icon, int category, short compType) {
        this.text = text;
        this.defaultIcon = icon;
        this.category = category;
        this.compType = compType;
    }

    /**
     * Each call copies the current enabled and visible flags onto the component before returning
     * it. It needs a component, supplied either by the component constructor or by setComponent.
     */
    public JComponent getOtherComponent() {
        this.component.setEnabled(enable);
        this.component.setVisible(this.isVisible());
        return component;
    }

    public void setComponent(JComponent c) {
        component = c;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public short getCompType() {
        return compType;
    }

    public void setCompType(short compType) {
        this.compType = compType;
    }

    public Icon getDisabledIcon() {
        return disabledIcon;
    }

    public void setDisabledIcon(Icon disabledIcon) {
        this.disabledIcon = disabledIcon;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getOprtClassName() {
        return oprtClassName;
    }

    public void setOprtClassName(String oprtClassName) {
        this.oprtClassName = oprtClassName;
    }

    public Icon getPressedIcon() {
        return pressedIcon;
    }

    public void setPressedIcon(Icon pressedIcon) {
        this.pressedIcon = pressedIcon;
    }

    public Icon getRolloverIcon() {
        return rolloverIcon;
    }

    public void setRolloverIcon(Icon rolloverIcon) {
        this.rolloverIcon = rolloverIcon;
    }

    public Icon getSelectedIcon() {
        return selectedIcon;
    }

    public void setSelectedIcon(Icon selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The tooltip reuses the label text; no separate tooltip is stored.
     */
    public String getTooTipText() {
        return text;
    }

    public void setIcon(Icon icon) {
        defaultIcon = icon;
    }

    public Icon getIcon() {
        return defaultIcon;
    }

    /**
     * The change is applied at once to a wrapped component; without one, only the flag changes.
     */
    public void setEnabled(boolean enable) {
        this.enable = enable;
        if (component != null) {
            component.setEnabled(enable);
        }
    }

    public boolean isEnabled() {
        return enable;
    }

    /**
     * Only the flag is updated, and a wrapped component picks up the change at the next
     * getOtherComponent call.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public String toString() {
        return "Text[" + text + "] Catetory[" + category + "] Index[" + index
                + "] ";
    }
}
