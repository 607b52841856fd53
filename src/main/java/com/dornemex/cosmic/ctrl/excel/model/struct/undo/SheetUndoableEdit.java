/*
 * Base for undoable edits that records the edited sheet and a display name. The undo and redo
 * labels put a localized word in front of that name.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct.undo;

import com.dornemex.cosmic.ctrl.excel.impl.facade.MultiLanguageKeys;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * An undoable edit made on one sheet; UndoManager.removeEdits drops those of a sheet.
 */
public abstract class SheetUndoableEdit extends AbstractUndoableEdit
{
    private static final long serialVersionUID = 1L;

    /**
     * UndoManager.isOn compares this by identity, so the very same sheet object must be passed.
     */
    private final Object _sheet;
    private final String _name;

    protected SheetUndoableEdit(Object sheet, String name)
    {
        _sheet = sheet;
        _name = name;
    }

    public Object getSheet()
    {
        return _sheet;
    }

    public String getPresentationName()
    {
        return _name;
    }

    public String getUndoPresentationName()
    {
        // The localized word for KEY_UNDO, then a space, then the edit name.
        return MultiLanguageKeys.getLocalText("KEY_UNDO", "撤销") + " " + _name;
    }

    public String getRedoPresentationName()
    {
        return MultiLanguageKeys.getLocalText("KEY_REDO", "恢复") + " " + _name;
    }
}
