/*
 * Keeps the sheet's conditional formats as an ordered list of Further entries, each pairing its
 * own copy of the blocks with a value and a type. Lookups scan from the end, so the most recently
 * added format covering a cell is the one returned. Every change builds a new list and swaps it in
 * through change, which records an undo edit holding both lists and fires a style change over the
 * affected blocks. Lists are never altered after being swapped in, so those two snapshots stay
 * valid for undo and redo.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

import com.dornemex.cosmic.ctrl.excel.impl.facade.MultiLanguageKeys;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.SheetChangeEvent;
import com.dornemex.cosmic.ctrl.excel.model.struct.undo.SheetUndoableEdit;
import com.dornemex.cosmic.ctrl.excel.model.util.SortedCellBlockArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet's conditional formats, each over some blocks: type 1 a data bar (value: one Color),
 * 2 a colour scale (two Colors), 3 an icon set (three icon names). A later format over a cell
 * wins. Changes are undoable and fire a style change.
 */
public class ConditionFormatFurthers
{
    public static class Further
    {
        private final SortedCellBlockArray _blocks;
        private final Object _value;
        private final int _type;

        Further(SortedCellBlockArray blocks, Object value, int type)
        {
            _blocks = blocks;
            _value = value;
            _type = type;
        }

        public SortedCellBlockArray getBlocks()
        {
            return _blocks;
        }

        public Object getValue()
        {
            return _value;
        }

        public int getType()
        {
            return _type;
        }

        public boolean contains(int row, int col)
        {
            for (int i = _blocks.size() - 1; i >= 0; i--)
            {
                if (_blocks.getBlock(i).contains(row, col))
                {
                    return true;
                }
            }
            return false;
        }

        /**
         * True when any of this format's blocks overlaps any of the given blocks; every pair is
         * tested, so the cost is the product of both sizes.
         */
        private boolean intersects(SortedCellBlockArray blocks)
        {
            for (int i = _blocks.size() - 1; i >= 0; i--)
            {
                for (int j = blocks.size() - 1; j >= 0; j--)
                {
                    if (_blocks.getBlock(i).intersects(blocks.getBlock(j)))
                    {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Replaced as a whole by change and never modified in place, which is what lets undo and redo
     * hold the old and new lists.
     */
    private List<Further> _furthers = new ArrayList<Further>();

    public int size()
    {
        return _furthers.size();
    }

    /**
     * The format that applies to the cell, or null.
     */
    public Further get(int row, int col)
    {
        for (int i = _furthers.size() - 1; i >= 0; i--)
        {
            if (_furthers.get(i).contains(row, col))
            {
                return _furthers.get(i);
            }
        }
        return null;
    }

    public void insertConditionFormatFurther(Sheet sheet, SortedCellBlockArray blocks, Object value, int type)
    {
        // The current list is copied and then extended, so the old list stays intact as the undo
        // snapshot; the blocks are copied so later changes to the caller's array do not move the
        // format.
        List<Further> after = new ArrayList<Further>(_furthers);
        after.add(new Further(blocks.getCopy(), value, type));
        change(sheet, after, blocks, MultiLanguageKeys.getLocalText("Edit_ConditionFormat", "条件格式"));
    }

    /**
     * Drops every format that touches one of the blocks.
     */
    public void removeConditionFormatFurther(Sheet sheet, SortedCellBlockArray blocks)
    {
        // A format is dropped whole even when only one of its blocks touches the given ones; for
        // example a format over A1:A5 and C1 goes when C1:C2 is cleared.
        List<Further> after = new ArrayList<Further>();
        for (Further f : _furthers)
        {
            if (!f.intersects(blocks))
            {
                after.add(f);
            }
        }
        change(sheet, after, blocks, MultiLanguageKeys.getLocalText("Edit_ClearConditionFormat", "清除条件格式"));
    }

    private void change(final Sheet sheet, final List<Further> after, final SortedCellBlockArray blocks, String name)
    {
        // The list being replaced becomes the undo state; the field is set before the edit is
        // added, so the event fired at the end already sees the new formats.
        final List<Further> before = _furthers;
        _furthers = after;
        sheet.getBook().getUndoManager().addEdit(new SheetUndoableEdit(sheet, name)
        {
            private static final long serialVersionUID = 1L;

            public void undo()
            {
                super.undo();
                _furthers = before;
                // Undo and redo also mark the event as an undo/redo change, so listeners can tell
                // it from a fresh edit.
                sheet.getBook().fireSheetChange(sheet, blocks, SheetChangeEvent.Changed_Style | SheetChangeEvent.Changed_UndoRedo);
            }

            public void redo()
            {
                super.redo();
                _furthers = after;
                sheet.getBook().fireSheetChange(sheet, blocks, SheetChangeEvent.Changed_Style | SheetChangeEvent.Changed_UndoRedo);
            }
        });
        sheet.getBook().fireSheetChange(sheet, blocks, SheetChangeEvent.Changed_Style);
    }
}
