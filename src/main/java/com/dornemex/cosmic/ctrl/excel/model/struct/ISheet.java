/*
 * Common view of a sheet slot: name, ID, and hidden and selected flags that can be read and set.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

/**
 * What the book asks of a sheet slot, loaded (Sheet) or not yet (SheetProxy).
 */
public interface ISheet
{
    String getSheetName();

    String getID();

    boolean isHide();

    void setHide(boolean hide);

    boolean isSelected();

    void setSelected(boolean selected);
}
