/*
 * Mutable row and column pair compared by value; hashCode is row times 31 plus column, so (1,0)
 * and (0,31) share a hash and equals tells them apart.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

/**
 * A cell position (0-based row and column).
 */
public class Position
{
    private int _row;
    private int _col;

    public Position(int row, int col)
    {
        _row = row;
        _col = col;
    }

    public int getRow()
    {
        return _row;
    }

    public int getCol()
    {
        return _col;
    }

    public void setRow(int row)
    {
        _row = row;
    }

    public void setCol(int col)
    {
        _col = col;
    }

    public boolean equals(Object obj)
    {
        return obj instanceof Position && ((Position) obj)._row == _row && ((Position) obj)._col == _col;
    }

    public int hashCode()
    {
        return _row * 31 + _col;
    }
}
