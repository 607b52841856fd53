/*
 * Models a rectangular range with inclusive corners. The constructor orders the corners so that
 * row <= row2 and col <= col2, but the setters write the fields unchecked. Comparison, equality
 * and hash use the four bounds in the order row, col, row2, col2, so blocks sort row-first. A
 * block can serve as a map key only while its bounds stay unchanged.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

/**
 * A rectangle of cells, rows row..row2 and columns col..col2 (0-based, inclusive).
 */
public class CellBlock
        implements Comparable<CellBlock>, Cloneable
{
    /**
     * Last row and column index; a block reaching one of these spans the whole sheet in that
     * direction.
     */
    public static final int MAX_ROW = 1048575;
    public static final int MAX_COL = 65535;

    private int _row;
    private int _col;
    private int _row2;
    private int _col2;

    protected CellBlock(int row, int col, int row2, int col2)
    {
        // Corners may come in any order: (5, 3, 2, 1) becomes rows 2..5 and columns 1..3.
        _row = Math.min(row, row2);
        _col = Math.min(col, col2);
        _row2 = Math.max(row, row2);
        _col2 = Math.max(col, col2);
    }

    public static CellBlock getNewCellBlock(int row, int col, int row2, int col2)
    {
        return new CellBlock(row, col, row2, col2);
    }

    public static CellBlock getNewCellBlock(int row, int col)
    {
        return new CellBlock(row, col, row, col);
    }

    public static CellBlock getNewCellBlock(CellBlock cb)
    {
        return new CellBlock(cb._row, cb._col, cb._row2, cb._col2);
    }

    public int getRow()
    {
        return _row;
    }

    public int getCol()
    {
        return _col;
    }

    public int getRow2()
    {
        return _row2;
    }

    public int getCol2()
    {
        return _col2;
    }

    /**
     * Unlike the constructor, the setters do not reorder, so callers must keep row <= row2 and col
     * <= col2 themselves; getHeight, getWidth and contains depend on it.
     */
    public void setRow(int row)
    {
        _row = row;
    }

    public void setCol(int col)
    {
        _col = col;
    }

    public void setRow2(int row2)
    {
        _row2 = row2;
    }

    public void setCol2(int col2)
    {
        _col2 = col2;
    }

    public int getHeight()
    {
        // Inclusive bounds: rows 2..5 give a height of 4.
        return _row2 - _row + 1;
    }

    public int getWidth()
    {
        return _col2 - _col + 1;
    }

    /**
     * Whole rows: the block spans every column.
     */
    public boolean isRow()
    {
        // Uses >=, so a block reaching past MAX_COL still counts as whole rows.
        return _col == 0 && _col2 >= MAX_COL;
    }

    /**
     * Whole columns: the block spans every row.
     */
    public boolean isCol()
    {
        return _row == 0 && _row2 >= MAX_ROW;
    }

    public boolean isSingleCell()
    {
        return _row == _row2 && _col == _col2;
    }

    public boolean containsRow(int row)
    {
        return row >= _row && row <= _row2;
    }

    public boolean containsCol(int col)
    {
        return col >= _col && col <= _col2;
    }

    public boolean contains(int row, int col)
    {
        return containsRow(row) && containsCol(col);
    }

    public boolean intersects(CellBlock cb)
    {
        // Tests overlap on both axes, and touching counts: rows 0..2 and rows 2..4 intersect.
        return cb._row <= _row2 && cb._row2 >= _row && cb._col <= _col2 && cb._col2 >= _col;
    }

    public int compareTo(CellBlock o)
    {
        int c = Integer.compare(_row, o._row);
        if (c == 0) c = Integer.compare(_col, o._col);
        if (c == 0) c = Integer.compare(_row2, o._row2);
        if (c == 0) c = Integer.compare(_col2, o._col2);
        return c;
    }

    public boolean equals(Object obj)
    {
        return obj instanceof CellBlock && compareTo((CellBlock) obj) == 0;
    }

    public int hashCode()
    {
        // Built from the same four fields as equals. A block changed through its setters while
        // held in a hash set or map will no longer be found.
        return ((_row * 31 + _col) * 31 + _row2) * 31 + _col2;
    }

    public Object clone()
    {
        return getNewCellBlock(this);
    }

    public String toString()
    {
        return Sheet.getBlockA1Name(this, false);
    }
}
