/*
 * Applies edits to a set of blocks repeated on each of its sheets. Every cell edit goes through
 * each, which opens an undo group, switches automatic calculation off, visits the cells, then
 * restores the setting, runs the queued calculation once if it was on and closes the group; these
 * steps sit in a finally block, so they run even when a job throws. mergeSelf and
 * insertConditionalformatFurther work on the block list itself rather than on cells.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

import com.dornemex.cosmic.ctrl.excel.model.expr.Parser;
import com.dornemex.cosmic.ctrl.excel.model.struct.undo.UndoManager;
import com.dornemex.cosmic.ctrl.excel.model.util.SortedCellBlockArray;
import com.dornemex.cosmic.ctrl.excel.model.util.SortedSheetArray;
import com.dornemex.cosmic.ctrl.kdf.util.style.StyleAttributes;

/**
 * The same cell blocks on one or more sheets of a book. Edits of a range undo as one step.
 */
public class Range
{
    private final Book _book;
    final SortedSheetArray _sheets;
    private Object[] _blocks;

    public Range(Book book, SortedSheetArray sheets, Object[] blocks)
    {
        _book = book;
        _sheets = sheets;
        // A null block array becomes empty, so size is 0 and edits visit no cells.
        _blocks = blocks == null ? new Object[0] : blocks;
    }

    public Book getBook()
    {
        return _book;
    }

    public SortedSheetArray getSheets()
    {
        return _sheets;
    }

    public int size()
    {
        return _blocks.length;
    }

    public CellBlock getBlock(int index)
    {
        return (CellBlock) _blocks[index];
    }

    public Sheet.ICellsIterator getCellsIterator(boolean forContentCell)
    {
        return _book.getRangeCellsIterator(this, false, forContentCell);
    }

    private interface CellJob
    {
        void run(Cell cell, CellBlock cb);
    }

    /**
     * Runs the job on every cell of every block on every sheet, as one undo step calculated
     * once at the end. Blocks of whole rows or columns reach only the cells that exist.
     */
    private void each(CellJob job)
    {
        UndoManager um = _book.getUndoManager();
        um.startGroup();
        // The value returned here is restored in the finally block; with calculation off, each
        // cell change does not recalculate on its own.
        boolean calc = _book.setAutoCalculate(false);
        try
        {
            for (int si = 0; si < _sheets.size(); si++)
            {
                Sheet sheet = _sheets.getSheet(si);
                for (int bi = 0; bi < _blocks.length; bi++)
                {
                    CellBlock cb = getBlock(bi);
                    // Whole-row or whole-column blocks visit only existing cells, since creating
                    // every cell of such a block would fill the sheet; rectangles create missing
                    // cells so every position gets the edit.
                    if (cb.isRow() || cb.isCol())
                    {
                        Sheet.ICellsIterator it = sheet.getCellsIterator(cb, false, false);
                        while (it.hasNext())
                        {
                            job.run(it.next(), cb);
                        }
                        continue;
                    }
                    for (int r = cb.getRow(); r <= cb.getRow2(); r++)
                    {
                        for (int c = cb.getCol(); c <= cb.getCol2(); c++)
                        {
                            job.run(sheet.getCell(r, c, true), cb);
                        }
                    }
                }
            }
        }
        finally
        {
            _book.setAutoCalculate(calc);
            if (calc)
            {
                _book.calcQueue();
            }
            um.endGroup();
        }
    }

    public void setValue(final Object value)
    {
        each(new CellJob()
        {
            public void run(Cell cell, CellBlock cb)
            {
                cell.setValue(value);
            }
        });
    }

    /**
     * Sets the formula as written for each block's top left cell; the other cells get it with
     * their relative references moved along, as a fill does.
     */
    public void setFormula(String formula)
    {
        final boolean a1 = _book.getDeps().isA1Style();
        // A leading "=" is added when missing, so "A1+1" and "=A1+1" act the same.
        final String f = formula.startsWith("=") ? formula : "=" + formula;
        each(new CellJob()
        {
            public void run(Cell cell, CellBlock cb)
            {
                // In A1 style the formula becomes R1C1 relative to the block's top left cell and
                // then A1 again at each cell: "=A1" set on B2:B3 gives "=A1" in B2 and "=A2" in
                // B3. R1C1 text is stored as given.
                String r1c1 = a1 ? Parser.toR1C1(f, cb.getRow(), cb.getCol()) : f;
                cell.setFormula(a1 ? Parser.toA1(r1c1, cell.getRow(), cell.getCol()) : r1c1);
            }
        });
    }

    /**
     * Lays the attributes set in sa over each cell's style and drops those set in remove.
     */
    public void setStyle(final StyleAttributes sa, final StyleAttributes remove)
    {
        each(new CellJob()
        {
            public void run(Cell cell, CellBlock cb)
            {
                cell.setStyle(sa, remove);
            }
        });
    }

    /**
     * Joins the range's overlapping blocks into their bounding blocks, so that no cell lies in two
     * blocks (a conditional format then covers each cell once). The cells are not touched.
     */
    public void mergeSelf()
    {
        // Each block is grown by every kept block it overlaps; after a merge the scan restarts
        // from the end, because the bigger block may now reach blocks already passed. Example:
        // A1:B2, D1:E2 and B2:D2 end as one block A1:E2.
        java.util.List<CellBlock> blocks = new java.util.ArrayList<CellBlock>();
        for (int bi = 0; bi < _blocks.length; bi++)
        {
            CellBlock cb = CellBlock.getNewCellBlock(getBlock(bi));
            for (int i = blocks.size() - 1; i >= 0; i--)
            {
                CellBlock o = blocks.get(i);
                if (o.intersects(cb))
                {
                    blocks.remove(i);
                    cb = CellBlock.getNewCellBlock(Math.min(o.getRow(), cb.getRow()), Math.min(o.getCol(), cb.getCol()),
                            Math.max(o.getRow2(), cb.getRow2()), Math.max(o.getCol2(), cb.getCol2()));
                    i = blocks.size();
                }
            }
            blocks.add(cb);
        }
        // Only the block array changes; cells and sheets are left alone.
        _blocks = blocks.toArray();
    }

    /**
     * Lays a conditional format over the blocks on each sheet: type 1 a data bar (value: one
     * Color), 2 a colour scale (two Colors), 3 an icon set (three icon names).
     */
    public void insertConditionalformatFurther(Object value, int type)
    {
        // The blocks are gathered once and handed to every sheet; ConditionFormatFurthers copies
        // them, so each sheet keeps its own copy and records its own undo edit.
        SortedCellBlockArray blocks = new SortedCellBlockArray();
        for (int bi = 0; bi < _blocks.length; bi++)
        {
            blocks.insert(getBlock(bi));
        }
        for (int si = 0; si < _sheets.size(); si++)
        {
            Sheet sheet = _sheets.getSheet(si);
            sheet.getConditionFormatFurthers().insertConditionFormatFurther(sheet, blocks, value, type);
        }
    }
}
