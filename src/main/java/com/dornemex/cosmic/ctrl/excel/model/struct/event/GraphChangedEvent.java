/*
 * The embedded object is the event source, and the sheet and undo flag are carried along
 * unchanged.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct.event;

import com.dornemex.cosmic.ctrl.excel.model.struct.Sheet;

import java.util.EventObject;

/**
 * An embedded object of a sheet was added, removed or moved; undoable tells whether the change
 * went into the undo history.
 */
public class GraphChangedEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    private final Sheet _sheet;
    private final boolean _undoable;

    public GraphChangedEvent(Object embed, Sheet sheet, boolean undoable)
    {
        // EventObject throws on a null source, so an embed object must be given.
        super(embed);
        _sheet = sheet;
        _undoable = undoable;
    }

    public Sheet getSheet()
    {
        return _sheet;
    }

    public boolean makeUndoRedoChange()
    {
        return _undoable;
    }
}
