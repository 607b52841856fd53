/*
 * Keeps one row's cells in a TreeMap by column, so iteration runs left to right. getCells returns
 * a live view of columns col..col2 inclusive, so callers that remove cells while walking it copy
 * it first.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * One row of a sheet: its cells by column.
 */
public class Row
{
    private final int _index;
    private final TreeMap<Integer, Cell> _cells = new TreeMap<Integer, Cell>();

    Row(int index)
    {
        _index = index;
    }

    public int getIndex()
    {
        return _index;
    }

    public Cell getCell(int col)
    {
        return _cells.get(col);
    }

    public int size()
    {
        return _cells.size();
    }

    void putCell(Cell cell)
    {
        _cells.put(cell.getCol(), cell);
    }

    void removeCell(int col)
    {
        _cells.remove(col);
    }

    NavigableMap<Integer, Cell> getCells(int col, int col2)
    {
        return _cells.subMap(col, true, col2, true);
    }
}
