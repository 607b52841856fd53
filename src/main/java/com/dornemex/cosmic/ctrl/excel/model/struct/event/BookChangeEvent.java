/*
 * Carries the sheet and a type string for a structural change. The is* methods compare the type
 * with fixed strings, so a type outside those seven makes all of them false.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct.event;

import com.dornemex.cosmic.ctrl.excel.model.struct.Sheet;

import java.util.EventObject;

/**
 * A change of the book's sheet structure; the type is one of "Sheet_Insert", "Sheet_Copy",
 * "Sheet_Remove", "Sheet_Hide", "Sheet_UnHide", "Sheet_Active", "Sheet_Deactive".
 */
public class BookChangeEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    private final String _type;
    private final boolean _group;

    public BookChangeEvent(Sheet sheet, String type, boolean group)
    {
        // EventObject rejects a null source, so without a sheet the type string becomes the source
        // and getSheet then returns null. If both are null, the constructor throws.
        super(sheet == null ? type : sheet);
        _type = type;
        _group = group;
    }

    public Sheet getSheet()
    {
        return source instanceof Sheet ? (Sheet) source : null;
    }

    public String getType()
    {
        return _type;
    }

    public boolean isGroup()
    {
        return _group;
    }

    public boolean isSheetInsert()
    {
        // The literal is compared first, so a null type gives false here and in the other tests,
        // not an exception.
        return "Sheet_Insert".equals(_type);
    }

    public boolean isSheetCopy()
    {
        return "Sheet_Copy".equals(_type);
    }

    public boolean isSheetRemove()
    {
        return "Sheet_Remove".equals(_type);
    }

    public boolean isSheetHide()
    {
        return "Sheet_Hide".equals(_type);
    }

    public boolean isSheetUnHide()
    {
        return "Sheet_UnHide".equals(_type);
    }

    public boolean isSheetActive()
    {
        return "Sheet_Active".equals(_type);
    }

    public boolean isSheetDeactive()
    {
        return "Sheet_Deactive".equals(_type);
    }
}
