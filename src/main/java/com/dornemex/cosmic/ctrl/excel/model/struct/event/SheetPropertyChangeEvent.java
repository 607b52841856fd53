/*
 * Carries a sheet property change as an old value, a new value and a type string, with the sheet
 * as the source. Only protection has a named constant and its own test.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct.event;

import com.dornemex.cosmic.ctrl.excel.model.struct.Sheet;

import java.util.EventObject;

/**
 * A change of a sheet property; the type names it ("Sheet_Name", "Sheet_Protection",
 * "Sheet_TabColor", "Sheet_ShowGrid", ...).
 */
public class SheetPropertyChangeEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    /**
     * isSheetProtectionChanged compares with this constant, so the type passed in must match it
     * exactly, including case.
     */
    public static final String Sheet_Protection = "Sheet_Protection";

    private final Object _oldValue;
    private final Object _newValue;
    private final String _type;

    public SheetPropertyChangeEvent(Sheet sheet, Object oldValue, Object newValue, String type)
    {
        super(sheet);
        _oldValue = oldValue;
        _newValue = newValue;
        _type = type;
    }

    public Sheet getSheet()
    {
        return (Sheet) source;
    }

    public Object getOldValue()
    {
        return _oldValue;
    }

    public Object getNewValue()
    {
        return _newValue;
    }

    public String getType()
    {
        return _type;
    }

    public boolean isSheetProtectionChanged()
    {
        // The constant comes first, so a null type gives false, not an exception.
        return Sheet_Protection.equals(_type);
    }
}
