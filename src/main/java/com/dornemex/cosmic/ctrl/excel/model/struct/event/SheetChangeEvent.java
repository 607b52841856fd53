/*
 * Describes a sheet change through the affected blocks and a bit mask. hasState and
 * makeUndoRedoChange test the mask with a bitwise and.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct.event;

import com.dornemex.cosmic.ctrl.excel.model.struct.Sheet;
import com.dornemex.cosmic.ctrl.excel.model.util.SortedCellBlockArray;

import java.util.EventObject;

/**
 * A change of a sheet's cells; the states are a mask of the Changed_* bits.
 */
public class SheetChangeEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    /**
     * Each constant is its own power of two, so several can be or-ed into one mask, for example
     * Content|Style = 3.
     */
    public static final long Changed_Content = 1L;
    public static final long Changed_Style = 2L;
    public static final long Changed_Resize = 4L;
    public static final long Changed_Insert = 8L;
    public static final long Changed_Delete = 16L;
    public static final long Changed_Merge = 32L;
    public static final long Changed_UndoRedo = 64L;
    public static final long Calculation_Finish = 128L;

    /**
     * Every bit except Calculation_Finish, so a mask that holds only Calculation_Finish (128)
     * gives false.
     */
    private static final long UNDOABLE = Changed_Content | Changed_Style | Changed_Resize
            | Changed_Insert | Changed_Delete | Changed_Merge | Changed_UndoRedo;

    private final SortedCellBlockArray _blocks;
    private final long _states;

    public SheetChangeEvent(Sheet sheet, SortedCellBlockArray blocks, long states)
    {
        super(sheet);
        _blocks = blocks;
        _states = states;
    }

    public Sheet getSheet()
    {
        return (Sheet) source;
    }

    public SortedCellBlockArray getChangedBlocks()
    {
        // Returns the array this event holds, so every listener sees the same instance.
        return _blocks;
    }

    public long getChangedStates()
    {
        return _states;
    }

    public boolean hasState(long state)
    {
        // True when any bit of state is set. With states 3, hasState(2) is true and hasState(4) is
        // false; a state of 0 always gives false.
        return (_states & state) != 0;
    }

    /**
     * True when the change went into (or came out of) the undo history, so undo/redo views must
     * follow.
     */
    public boolean makeUndoRedoChange()
    {
        return (_states & UNDOABLE) != 0;
    }
}
