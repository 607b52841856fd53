/*
 * Owns one worksheet's data: rows in a TreeMap keyed by index, each holding cells by column, plus
 * merged blocks, row and column span arrays, names, conditional formats and an optional embed
 * layer. Cells are made on demand by getCell and stored through putBack; iterators take a snapshot
 * of the matching cells. Structural edits (merge, tab colour, insert/delete, sort) capture before
 * and after states, apply the change, add a SheetUndoableEdit that switches between those states
 * and fire a sheet change or property event. Cell moves all pass through moveCells and swapCells,
 * which also drop the book's calculation mirror and requeue the sheet's formulas.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

import com.dornemex.cosmic.ctrl.excel.impl.facade.MultiLanguageKeys;
import com.dornemex.cosmic.ctrl.excel.model.expr.Parser;
import com.dornemex.cosmic.ctrl.excel.model.struct.embed.EmbedhLayer;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.SheetChangeEvent;
import com.dornemex.cosmic.ctrl.excel.model.struct.node.NamedObjectNode;
import com.dornemex.cosmic.ctrl.excel.model.struct.node.SortedNamedObjectNodeArray;
import com.dornemex.cosmic.ctrl.excel.model.struct.undo.SheetUndoableEdit;
import com.dornemex.cosmic.ctrl.excel.model.util.ObjectArray;
import com.dornemex.cosmic.ctrl.excel.model.util.SortedCellBlockArray;
import com.dornemex.cosmic.ctrl.excel.model.util.SortedSheetArray;
import com.dornemex.cosmic.ctrl.kdf.util.style.Style;
import com.dornemex.cosmic.ctrl.kdf.util.style.Styles;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * A worksheet: cells by row and column, merged blocks, row and column spans with default sizes,
 * options (selection, print setup, protection), defined names and embedded objects.
 */
public class Sheet
        implements ISheet, ICalculable
{
    private Book _book;
    private String _name;
    /**
     * A random UUID gives each new sheet its own ID until setID replaces it.
     */
    private String _id = UUID.randomUUID().toString();
    /**
     * Cached position in the book; -1 means unknown, and getSheetIndex checks it against the book
     * before using it.
     */
    private int _sheetIndex = -1;
    private final SheetOption _option = new SheetOption(this);
    /**
     * Sorted by row index so a run of rows can be taken with subMap; rows are made on demand by
     * getRow or putBack.
     */
    private final TreeMap<Integer, Row> _rows = new TreeMap<Integer, Row>();
    private final SortedNamedObjectNodeArray _names = new SortedNamedObjectNodeArray();
    private final SortedCellBlockArray _merges = new SortedCellBlockArray();
    private final SpanArray _rowSpans = new SpanArray(this, true);
    private final SpanArray _colSpans = new SpanArray(this, false);
    private int _defRowHeight = 19;
    private int _defColWidth = 72;
    private EmbedhLayer _embeds;
    private boolean _enableCalculation = true;
    private final ConditionFormatFurthers _conditionFormats = new ConditionFormatFurthers();

    public Sheet(Book book, String name)
    {
        _book = book;
        _name = name;
    }

    public Book getBook()
    {
        return _book;
    }

    void setBook(Book book)
    {
        _book = book;
    }

    public String getSheetName()
    {
        return _name;
    }

    public void setName(String name)
    {
        String old = _name;
        _name = name;
        // No event fires when the name is first set from null or set to the same text.
        if (_book != null && old != null && !old.equals(name))
        {
            _book.fireSheetPropertyChange(this, old, name, "Sheet_Name");
        }
    }

    public String getID()
    {
        return _id;
    }

    public void setID(String id)
    {
        _id = id;
    }

    public boolean isHide()
    {
        return _option.isHide();
    }

    public void setHide(boolean hide)
    {
        _option.setHide(hide);
    }

    public boolean isSelected()
    {
        return _option.isSelected();
    }

    public void setSelected(boolean selected)
    {
        _option.setSelected(selected);
    }

    public SheetOption getSheetOption()
    {
        return _option;
    }

    public int getSheetType()
    {
        return _option.getSheetType();
    }

    public void setSheetType(int type)
    {
        _option.setSheetType(type);
    }

    /**
     * The sheet's place in its book (-1 when not in it).
     */
    public int getSheetIndex()
    {
        // The cached index is reused only while it is in range and the book still holds this sheet
        // there; after sheets are added, removed or reordered the scan runs again.
        if (_sheetIndex < 0 || _sheetIndex >= _book.getSheetCount() || _book.getISheet(_sheetIndex) != this)
        {
            updateSheetIndex();
        }
        return _sheetIndex;
    }

    void updateSheetIndex()
    {
        _sheetIndex = -1;
        // The scan runs to the end without breaking, so if the sheet appeared twice the lowest
        // index would be kept; -1 stays when the book does not hold it.
        for (int i = _book.getSheetCount() - 1; i >= 0; i--)
        {
            if (_book.getISheet(i) == this)
            {
                _sheetIndex = i;
            }
        }
    }

    public boolean isEnableCalculation()
    {
        return _enableCalculation;
    }

    public void setEnableCalculation(boolean b)
    {
        _enableCalculation = b;
    }

    public SortedNamedObjectNodeArray getNames()
    {
        return _names;
    }

    // ---------------------------------------------------------------- cells

    /**
     * The cell at (row, col), made when create is set; else null where there is none.
     */
    public Cell getCell(int row, int col, boolean create)
    {
        // A read with create false makes neither row nor cell; a missing cell returns null.
        Row r = _rows.get(row);
        Cell cell = r == null ? null : r.getCell(col);
        if (cell == null && create)
        {
            cell = new Cell(this, row, col);
            // The new cell is stored at once, so a second call for the same position returns this
            // same instance.
            putBack(cell);
        }
        return cell;
    }

    public Row getRow(int row, boolean create)
    {
        Row r = _rows.get(row);
        if (r == null && create)
        {
            r = new Row(row);
            _rows.put(row, r);
        }
        return r;
    }

    void putBack(Cell cell)
    {
        Row r = getRow(cell.getRow(), true);
        // The identity check skips the store when the row already holds this cell; otherwise it
        // replaces whatever cell was at that column.
        if (r.getCell(cell.getCol()) != cell)
        {
            r.putCell(cell);
        }
    }

    public Cell getActiveCell()
    {
        Position p = _option.getSelection().getActiveCell();
        return getCell(p.getRow(), p.getCol(), false);
    }

    public Style getActiveCellStyle()
    {
        Cell cell = getActiveCell();
        // With no cell at the active position, the style is built from the book's getSSA
        // attributes rather than taken from a cell.
        return cell != null ? cell.getStyle() : Styles.getStyle(_book.getSSA());
    }

    /**
     * Walks the cells, row by row.
     */
    public interface ICellsIterator
    {
        boolean hasNext();

        Cell next();

        /**
         * Whether any cell the iterator covers has content.
         */
        boolean hasData();
    }

    /**
     * The existing cells inside cb (all cells for null), top row first or, with bDescend, last
     * first; with forContentCell only those with content.
     */
    public ICellsIterator getCellsIterator(CellBlock cb, boolean bDescend, boolean forContentCell)
    {
        // Cells are collected into a list up front, so the iterator is a snapshot: cells added or
        // removed later, even by the caller while iterating, do not affect it.
        final List<Cell> cells = new ArrayList<Cell>();
        // Rows are limited to cb's row range inclusive; a null cb takes every row and every column
        // up to Integer.MAX_VALUE.
        Map<Integer, Row> rows = cb == null ? _rows : _rows.subMap(cb.getRow(), true, cb.getRow2(), true);
        for (Row r : rows.values())
        {
            for (Cell c : (cb == null ? r.getCells(0, Integer.MAX_VALUE) : r.getCells(cb.getCol(), cb.getCol2())).values())
            {
                if (!forContentCell || !c.isEmptyContent2())
                {
                    cells.add(c);
                }
            }
        }
        if (bDescend)
        {
            Collections.reverse(cells);
        }
        return new ICellsIterator()
        {
            private final Iterator<Cell> it = cells.iterator();

            public boolean hasNext()
            {
                return it.hasNext();
            }

            public Cell next()
            {
                return it.next();
            }

            public boolean hasData()
            {
                // hasData rescans the whole snapshot on each call, however far next has gone; with
                // forContentCell set every listed cell already has content.
                for (Cell c : cells)
                {
                    if (!c.isEmptyContent2())
                    {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * Drops the cells with no content, style, comment or user object.
     */
    public void clearEmptyCells()
    {
        for (Iterator<Row> ri = _rows.values().iterator(); ri.hasNext(); )
        {
            Row r = ri.next();
            // The cells are copied before removal because removing from the live column view while
            // iterating it would throw; rows left with no cells are removed through the iterator
            // for the same reason.
            for (Cell c : new ArrayList<Cell>(r.getCells(0, Integer.MAX_VALUE).values()))
            {
                if (c.isEmpty())
                {
                    r.removeCell(c.getCol());
                }
            }
            if (r.size() == 0)
            {
                ri.remove();
            }
        }
    }

    // ---------------------------------------------------------------- calculation

    public void updateExpr(boolean queue)
    {
        // Walking a snapshot lets each cell's updateExpr change the sheet without disturbing the
        // loop.
        ICellsIterator it = getCellsIterator(null, false, true);
        while (it.hasNext())
        {
            it.next().updateExpr(queue);
        }
    }

    /**
     * While the sheet is in its book, puts its formula cells on the calculation list (with
     * dependents also the users of its names); once removed, takes them off.
     */
    public void queue(boolean dependents)
    {
        Dependents deps = _book.getDeps();
        boolean inBook = false;
        // The sheet counts as in the book only when the book holds this very instance at some
        // index; the sheet's own book link is not enough.
        for (int i = _book.getSheetCount() - 1; i >= 0 && !inBook; i--)
        {
            inBook = _book.getISheet(i) == this;
        }
        ICellsIterator it = getCellsIterator(null, false, true);
        while (it.hasNext())
        {
            Cell c = it.next();
            if (!c.hasFormula())
            {
                continue;
            }
            if (inBook)
            {
                deps.queue(c);
            }
            else
            {
                // Dequeueing keeps calc from working on cells of a sheet that is no longer in the
                // book.
                deps.dequeue(c);
            }
        }
        if (dependents)
        {
            for (int i = _names.size() - 1; i >= 0; i--)
            {
                _names.getObjectNode(i).queue(true);
            }
        }
    }

    /**
     * Queues this sheet's cells that met an unknown function.
     */
    public void resumeUnknownMethod(UnknownMethodManager um)
    {
        // Cells of other sheets are left for their own sheet's call.
        for (Cell c : um.getCells())
        {
            if (c.getSheet() == this)
            {
                _book.getDeps().queue(c);
            }
        }
    }

    /**
     * Drops the undo edits made on this sheet.
     */
    public void removeRelatedEdits()
    {
        _book.getUndoManager().removeEdits(this);
    }

    // ---------------------------------------------------------------- ranges

    /**
     * Reads "A1:B3" (or a defined name of the sheet or book, with withDefined) as a range on this
     * sheet; null when the text is neither.
     */
    public Range getRange(String name, boolean withDefined)
    {
        CellBlock cb = Parser.parseBlock(name);
        if (cb == null && withDefined)
        {
            // The sheet's own names are searched before the book's, so a sheet-level name hides a
            // book-level name with the same text; the text is trimmed only for this lookup.
            NamedObjectNode no = _names.getObjectNode(name.trim());
            if (no == null)
            {
                no = _book.getNames().getObjectNode(name.trim());
            }
            if (no != null && no.getReferent() != null)
            {
                // A referent equal to the text asked for gives null instead of being read again;
                // any other referent is handed to the book's getRange with false as its second
                // argument.
                return no.getReferent().equals(name) ? null : _book.getRange(no.getReferent(), false);
            }
        }
        return cb == null ? null : getRange(cb);
    }

    public Range getRange(CellBlock cb)
    {
        // Each call builds a new Range over a one-sheet array holding only this sheet.
        return new Range(_book, oneSheet(), new Object[] {cb});
    }

    public Range getRange(int row, int col)
    {
        return getRange(CellBlock.getNewCellBlock(row, col));
    }

    public Range getSelectionRange()
    {
        // Selection blocks are passed in sorted order, not the order they were selected.
        return new Range(_book, oneSheet(), _option.getSelection().toSortedBlocks().toArray());
    }

    public Range getActiveCellRange()
    {
        Position p = _option.getSelection().getActiveCell();
        return getRange(p.getRow(), p.getCol());
    }

    private SortedSheetArray oneSheet()
    {
        SortedSheetArray sa = new SortedSheetArray();
        sa.insert(this);
        return sa;
    }

    /**
     * "A1", "A1:C3", with absolute "$A$1:$C$3"; whole rows "1:3", whole columns "A:C".
     */
    public static String getBlockA1Name(CellBlock cb, boolean absolute)
    {
        String d = absolute ? "$" : "";
        if (cb.isRow())
        {
            // Indices are 0-based, so each is printed plus one: rows 0..2 give "1:3", or "$1:$3"
            // when absolute.
            return d + (cb.getRow() + 1) + ":" + d + (cb.getRow2() + 1);
        }
        if (cb.isCol())
        {
            return d + Parser.getColName(cb.getCol()) + ":" + d + Parser.getColName(cb.getCol2());
        }
        // A block from (0,0) to (2,2) gives "A1:C3", or "$A$1:$C$3" when absolute; a single cell
        // stops after this first part, e.g. "B2".
        String s = d + Parser.getColName(cb.getCol()) + d + (cb.getRow() + 1);
        if (cb.isSingleCell())
        {
            return s;
        }
        return s + ":" + d + Parser.getColName(cb.getCol2()) + d + (cb.getRow2() + 1);
    }

    // ---------------------------------------------------------------- merges, spans, embeds

    public SortedCellBlockArray getMergeBlocks()
    {
        return _merges;
    }

    /**
     * Whether a block of the range overlaps a merged block.
     */
    public boolean hasMerger(Range range)
    {
        for (int i = range.size() - 1; i >= 0; i--)
        {
            for (int j = _merges.size() - 1; j >= 0; j--)
            {
                if (_merges.getBlock(j).intersects(range.getBlock(i)))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Merges cb (undoably), replacing the merged blocks it overlaps.
     */
    public void merge(CellBlock cb)
    {
        // The copy taken before any change is the undo state.
        final SortedCellBlockArray before = _merges.getCopy();
        for (int j = _merges.size() - 1; j >= 0; j--)
        {
            // Walking from the end lets removeByPos drop entries without shifting the ones still
            // to be checked.
            if (_merges.getBlock(j).intersects(cb))
            {
                _merges.removeByPos(j);
            }
        }
        // A single cell is never stored as a merge, so merging a one-cell block only removes the
        // merges it overlaps.
        if (!cb.isSingleCell())
        {
            _merges.insert(CellBlock.getNewCellBlock(cb));
        }
        final SortedCellBlockArray after = _merges.getCopy();
        _book.getUndoManager().addEdit(new SheetUndoableEdit(this,
                MultiLanguageKeys.getLocalText("Edit_Merge", "合并") + " " + getBlockA1Name(cb, false))
        {
            private static final long serialVersionUID = 1L;

            public void undo()
            {
                super.undo();
                setMerges(before);
            }

            public void redo()
            {
                super.redo();
                setMerges(after);
            }
        });
        // The event names only cb, while undo and redo fire with no block because the restored
        // merges may differ anywhere.
        fireMerge(cb, SheetChangeEvent.Changed_Merge);
    }

    private void setMerges(SortedCellBlockArray blocks)
    {
        // The live array is refilled rather than replaced, so anyone holding the result of
        // getMergeBlocks sees the restored merges.
        _merges.clear();
        _merges.appendAll(blocks);
        fireMerge(null, SheetChangeEvent.Changed_Merge | SheetChangeEvent.Changed_UndoRedo);
    }

    private void fireMerge(CellBlock cb, long states)
    {
        SortedCellBlockArray blocks = null;
        if (cb != null)
        {
            blocks = new SortedCellBlockArray();
            blocks.insert(cb);
        }
        _book.fireSheetChange(this, blocks, states);
    }

    /**
     * Sets the tab colour (undoably) and fires a "Sheet_TabColor" property change.
     */
    public void setTabColor(final Color color)
    {
        // The old colour is read first so the events can carry old and new values, which swap
        // places on undo.
        final Color old = _option.getTabColor();
        _option.setTabColor(color);
        _book.getUndoManager().addEdit(new SheetUndoableEdit(this, MultiLanguageKeys.getLocalText("Edit_TabColor", "工作表标签颜色"))
        {
            private static final long serialVersionUID = 1L;

            public void undo()
            {
                super.undo();
                _option.setTabColor(old);
                _book.fireSheetPropertyChange(Sheet.this, color, old, "Sheet_TabColor");
            }

            public void redo()
            {
                super.redo();
                _option.setTabColor(color);
                _book.fireSheetPropertyChange(Sheet.this, old, color, "Sheet_TabColor");
            }
        });
        _book.fireSheetPropertyChange(this, old, color, "Sheet_TabColor");
    }

    /**
     * Inserts the block cb (cells from it on move down, or right when not vertical) or deletes it
     * (its cells go, the cells after it move back), as one undoable edit; the formulas of the sheet
     * and the merged blocks in the moved lane follow the moved cells. A block of whole rows moves
     * rows with their sizes and hidden flags, one of whole columns moves columns likewise.
     */
    public void insertDelete(final CellBlock cb, final boolean insert, final boolean vertical)
    {
        final List<Cell> before = new ArrayList<Cell>();
        final List<Cell> after = new ArrayList<Cell>();
        // start..end is the inserted or deleted stretch along the move direction and n its length,
        // e.g. rows 3..4 give n = 2.
        int start = vertical ? cb.getRow() : cb.getCol();
        int end = vertical ? cb.getRow2() : cb.getCol2();
        int n = end - start + 1;
        for (Row row : new ArrayList<Row>(_rows.values()))
        {
            for (Cell c : new ArrayList<Cell>(row.getCells(0, Integer.MAX_VALUE).values()))
            {
                int r = c.getRow(), col = c.getCol();
                int p = vertical ? r : col;
                // The lane is the columns (or, for a sideways move, the rows) that cb spans; only
                // cells in it move, cells beside it stay put.
                boolean lane = vertical ? cb.containsCol(col) : cb.containsRow(r);
                // Every formula on the sheet is rewritten for the shift, including cells outside
                // the lane, since they may refer to cells that move.
                String f = c.getA1Formula() == null ? null : Parser.moveRefs(c.getA1Formula(), cb, insert, vertical);
                if (lane && p >= start)
                {
                    before.add(c);
                    // On delete, cells inside the deleted stretch go into before but not after, so
                    // swapCells removes them and nothing replaces them.
                    if (!insert && p <= end)
                    {
                        continue;
                    }
                    // Example: inserting rows 3..4 (n = 2) moves a lane cell at row 5 to row 7;
                    // deleting them moves it to row 3.
                    p += insert ? n : -n;
                    after.add(c.copyTo(vertical ? p : r, vertical ? col : p, f));
                }
                else if (f != null && !f.equals(c.getA1Formula()))
                {
                    // Cells that do not move are replaced only when their formula text actually
                    // changed, which keeps the edit small.
                    before.add(c);
                    after.add(c.copyTo(r, col, f));
                }
            }
        }
        SortedCellBlockArray merges = new SortedCellBlockArray();
        for (int j = 0; j < _merges.size(); j++)
        {
            CellBlock m = _merges.getBlock(j);
            // A merged block counts as in the lane only when both its edges lie inside cb's span
            // across the move; one that sticks out is kept unchanged.
            boolean lane = vertical ? cb.containsCol(m.getCol()) && cb.containsCol(m.getCol2())
                    : cb.containsRow(m.getRow()) && cb.containsRow(m.getRow2());
            Span s = moveSpan(vertical ? new Span(m.getRow(), m.getRow2()) : new Span(m.getCol(), m.getCol2()), start, end, insert);
            // Blocks outside the lane stay as they are; moved blocks whose whole span was deleted
            // disappear, and any that shrink to one cell are dropped as well.
            CellBlock moved = !lane ? m : s == null ? null
                    : vertical ? CellBlock.getNewCellBlock(s.getStart(), m.getCol(), s.getEnd(), m.getCol2())
                    : CellBlock.getNewCellBlock(m.getRow(), s.getStart(), m.getRow2(), s.getEnd());
            if (moved != null && !moved.isSingleCell())
            {
                merges.insert(moved);
            }
        }
        // Row or column sizes move only when cb is whole rows for a vertical move or whole columns
        // for a sideways one; otherwise null is passed and no span entries change.
        SpanArray spans = (vertical ? cb.isRow() : cb.isCol()) ? (vertical ? _rowSpans : _colSpans) : null;
        moveCells((insert ? MultiLanguageKeys.getLocalText("Edit_Insert", "插入") : MultiLanguageKeys.getLocalText("Edit_Delete", "删除"))
                + " " + getBlockA1Name(cb, false), before, after, merges, spans,
                spans == null ? null : spans.moved(start, end, insert),
                insert ? SheetChangeEvent.Changed_Insert : SheetChangeEvent.Changed_Delete);
    }

    /**
     * Where the run s of rows (or columns) lies once the lines start..end are inserted before it or
     * deleted; null when all of it is deleted.
     */
    static Span moveSpan(Span s, int start, int end, boolean insert)
    {
        int n = end - start + 1;
        int a = s.getStart() < start ? s.getStart() : insert ? s.getStart() + n : Math.max(start, s.getStart() - n);
        // Clamping the start to start and the end to start - 1 keeps a span that loses its head or
        // tail from reaching into the deleted lines: span 3..5 after deleting 2..3 becomes 2..3.
        int b = s.getEnd() < start ? s.getEnd() : insert ? s.getEnd() + n : Math.max(start - 1, s.getEnd() - n);
        return b < a ? null : new Span(a, b);
    }

    /**
     * Sorts rows r1.. over the columns c1..c2 as one undoable edit: row r1 + i takes the cells
     * (values, formulas, styles, comments, user objects) of the old row order.get(i); relative
     * references of the moved formulas move along.
     */
    public void sortRows(int r1, int c1, int c2, List<Integer> order)
    {
        List<Cell> before = new ArrayList<Cell>(), after = new ArrayList<Cell>();
        for (int i = 0; i < order.size(); i++)
        {
            for (int col = c1; col <= c2; col++)
            {
                // Empty source positions add nothing; when order is a permutation of the sorted
                // rows, the cell that sat at such a target was itself listed as a source and is
                // removed, leaving the target empty.
                Cell c = getCell(order.get(i), col, false);
                if (c != null)
                {
                    String f = c.getA1Formula();
                    before.add(c);
                    // The formula goes to R1C1 at its old row and back to A1 at row r1 + i, so
                    // "=A5" in B6 moved to row index 2 becomes "=A2".
                    after.add(c.copyTo(r1 + i, col, f == null ? null : Parser.toA1(Parser.toR1C1(f, c.getRow(), col), r1 + i, col)));
                }
            }
        }
        // Merges are passed as an unchanged copy, so sorting leaves merged blocks where they are;
        // the edit name covers rows r1 to r1 + order.size() - 1.
        moveCells(MultiLanguageKeys.getLocalText("Edit_Sort", "排序") + " " + getBlockA1Name(CellBlock.getNewCellBlock(r1, c1, r1 + order.size() - 1, c2), false),
                before, after, _merges.getCopy(), null, null, SheetChangeEvent.Changed_Content | SheetChangeEvent.Changed_Style);
    }

    /**
     * Swaps the cells before for after and sets the merged blocks (and the spans' entries, if any)
     * as one undoable edit.
     */
    private void moveCells(String name, final List<Cell> before, final List<Cell> after, final SortedCellBlockArray merges,
                           final SpanArray spans, final ObjectArray entries, final long states)
    {
        // The old merges and span entries are captured before the swap changes them, so undo can
        // restore them.
        final SortedCellBlockArray oldMerges = _merges.getCopy();
        final ObjectArray oldEntries = spans == null ? null : spans.getEntries();
        // The change is applied before the edit is added; undo swaps the lists the other way round
        // with the old merges and entries.
        swapCells(before, after, merges, spans, entries, states);
        _book.getUndoManager().addEdit(new SheetUndoableEdit(this, name)
        {
            private static final long serialVersionUID = 1L;

            public void undo()
            {
                super.undo();
                swapCells(after, before, oldMerges, spans, oldEntries, states | SheetChangeEvent.Changed_UndoRedo);
            }

            public void redo()
            {
                super.redo();
                swapCells(before, after, merges, spans, entries, states | SheetChangeEvent.Changed_UndoRedo);
            }
        });
    }

    private void swapCells(List<Cell> out, List<Cell> in, SortedCellBlockArray merges, SpanArray spans,
                           ObjectArray entries, long states)
    {
        // The merges are refilled in place, which keeps the array returned by getMergeBlocks
        // current.
        _merges.clear();
        _merges.appendAll(merges);
        if (spans != null)
        {
            // A clone of the entries is installed so that later span changes do not alter the
            // snapshot held for undo and redo.
            spans.setEntries((ObjectArray) entries.clone());
        }
        // All old cells are removed before any new one is put, since a moved cell may land where
        // another old cell stood; the identity check leaves alone a position already taken by a
        // different cell.
        for (Cell c : out)
        {
            Row r = _rows.get(c.getRow());
            if (r != null && r.getCell(c.getCol()) == c)
            {
                r.removeCell(c.getCol());
            }
        }
        for (Cell c : in)
        {
            putBack(c);
        }
        // Cells were moved wholesale, so the calculation mirror is dropped and rebuilt on the next
        // calc; the sheet's formulas are then requeued and calculated before listeners are told.
        _book.getDeps().getQueryManager().clear();
        queue(false);
        _book.calcQueue();
        _book.fireSheetChange(this, null, states);
    }

    /**
     * The conditional formats (data bars, colour scales, icon sets) of the sheet.
     */
    public ConditionFormatFurthers getConditionFormatFurthers()
    {
        return _conditionFormats;
    }

    public SpanArray getRowSpans()
    {
        return _rowSpans;
    }

    public SpanArray getColSpans()
    {
        return _colSpans;
    }

    public int getOriginalDefRowHeight()
    {
        return _defRowHeight;
    }

    public void setOriginalDefRowHeight(int h)
    {
        _defRowHeight = h;
    }

    public int getOriginalDefColWidth()
    {
        return _defColWidth;
    }

    public void setOriginalDefColWidth(int w)
    {
        _defColWidth = w;
    }

    /**
     * With create false this may return null.
     */
    public EmbedhLayer getEmbedments(boolean create)
    {
        // Once made, the same layer is returned on every later call.
        if (create && _embeds == null)
        {
            _embeds = new EmbedhLayer(this);
        }
        return _embeds;
    }

    /**
     * Holds a reference text read on a sheet (for a defined name) and the block it reads as;
     * updateExpr reads the text again. Such helpers are never registered as dependents.
     */
    public static class ParserHelper
            implements ICalculable
    {
        private final Sheet _sheet;
        private final String _text;
        private Range _range;

        public ParserHelper(Sheet sheet, String text)
        {
            _sheet = sheet;
            _text = text;
            // The text is read once at construction; later calls read it again, and _range is null
            // whenever the text is neither a block nor a known name.
            updateExpr(false);
        }

        public Range getRange()
        {
            return _range;
        }

        public void updateExpr(boolean queue)
        {
            // Reading with true lets the text be a defined name as well as a block.
            _range = _sheet.getRange(_text, true);
        }
    }

    public String toString()
    {
        // The sheet name, which may be null.
        return _name;
    }
}
