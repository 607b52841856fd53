/*
 * Static searches that walk right along a row or down a column from a given cell and return the
 * first position whose cell is missing or holds a null value. Both read cells through getCell with
 * false and return null when the scan runs past the sheet's last column or row.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

/**
 * Searches over a sheet's cells.
 */
public final class SheetBaseMath
{
    private SheetBaseMath()
    {
    }

    /**
     * The first position right of (row, col) whose cell holds no value; null past the last
     * column.
     */
    public static Position getRightEmptyPosition(Sheet sheet, int row, int col)
    {
        // The scan starts at col + 1, so the starting cell is never tested, and MAX_COL itself is
        // still checked.
        for (int c = col + 1; c <= CellBlock.MAX_COL; c++)
        {
            if (isEmpty(sheet, row, c))
            {
                return new Position(row, c);
            }
        }
        return null;
    }

    /**
     * The first position below (row, col) whose cell holds no value; null past the last row.
     */
    public static Position getDownEmptyPosition(Sheet sheet, int row, int col)
    {
        for (int r = row + 1; r <= CellBlock.MAX_ROW; r++)
        {
            if (isEmpty(sheet, r, col))
            {
                return new Position(r, col);
            }
        }
        return null;
    }

    private static boolean isEmpty(Sheet sheet, int row, int col)
    {
        Cell cell = sheet.getCell(row, col, false);
        // A position with no cell object and a cell whose value is null both count as empty.
        return cell == null || cell.getValue() == null;
    }
}
