/*
 * Keeps the selected blocks in insertion order, the index of the active one and the active cell.
 * select and addBlock always append a block and set both active values, and the constructor starts
 * with one, so the list is never empty and getActiveBlock always finds a block. setActiveCell
 * moves the active cell without checking that it lies in a selected block.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

import com.dornemex.cosmic.ctrl.excel.model.util.ObjectArray;
import com.dornemex.cosmic.ctrl.excel.model.util.SortedCellBlockArray;

/**
 * The selected blocks of a sheet, the active one among them and the active cell. A new
 * selection holds A1.
 */
public class Selection
{
    private final ObjectArray _blocks = new ObjectArray();
    /**
     * Index into _blocks; select resets it to 0 and addBlock points it at the new last block.
     */
    private int _activeIndex;
    private Position _activeCell = new Position(0, 0);

    public Selection()
    {
        _blocks.append(CellBlock.getNewCellBlock(0, 0));
    }

    /**
     * Selects one block, its top left cell active.
     */
    public void select(CellBlock cb)
    {
        _blocks.clear();
        _blocks.append(cb);
        _activeIndex = 0;
        // The top left corner becomes the active cell, e.g. selecting B3:D5 makes (2, 1) active.
        _activeCell = new Position(cb.getRow(), cb.getCol());
    }

    /**
     * Adds a block and makes it active.
     */
    public void addBlock(CellBlock cb)
    {
        _blocks.append(cb);
        _activeIndex = _blocks.size() - 1;
        _activeCell = new Position(cb.getRow(), cb.getCol());
    }

    public int size()
    {
        return _blocks.size();
    }

    public CellBlock getBlock(int index)
    {
        return (CellBlock) _blocks.get(index);
    }

    public CellBlock getActiveBlock()
    {
        return getBlock(_activeIndex);
    }

    public Position getActiveCell()
    {
        return _activeCell;
    }

    public void setActiveCell(int row, int col)
    {
        _activeCell = new Position(row, col);
    }

    public boolean isSingleBlock()
    {
        return _blocks.size() == 1;
    }

    /**
     * One block of one cell.
     */
    public boolean isBaseUnit()
    {
        return isSingleBlock() && getActiveBlock().isSingleCell();
    }

    public boolean isRowBlocks()
    {
        for (int i = _blocks.size() - 1; i >= 0; i--)
        {
            if (!getBlock(i).isRow())
            {
                return false;
            }
        }
        return true;
    }

    public boolean isColBlocks()
    {
        for (int i = _blocks.size() - 1; i >= 0; i--)
        {
            if (!getBlock(i).isCol())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * The blocks are copied into a sorted array, so the caller gets sorted order rather than
     * selection order and the active index no longer applies.
     */
    public SortedCellBlockArray toSortedBlocks()
    {
        SortedCellBlockArray sa = new SortedCellBlockArray();
        for (int i = 0; i < _blocks.size(); i++)
        {
            sa.insert(getBlock(i));
        }
        return sa;
    }
}
