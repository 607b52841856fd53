/*
 * Holds one book's calculation queue and runs it through Apache POI. Cells are added and removed
 * with queue and dequeue under the object's lock; calc takes a snapshot of the queue, gets a POI
 * mirror of the book from the QueryManager, evaluates each waiting formula cell in it and stores
 * the result with setCalcValue. The mirror is built once and reused while the book's sheets and
 * their names stay the same; cellChanged copies single edits into it, and clear discards it so the
 * next calc copies every cell again. Formulas that hit a function POI does not implement are
 * recorded in the UnknownMethodManager.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

import com.dornemex.cosmic.ctrl.common.variant.ExprErr;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ss.formula.FormulaParseException;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * A book's calculation state: the reference style (A1 or R1C1), extend mode, the list of formula
 * cells waiting to be calculated, and the cells that met unknown functions. calc hands the
 * waiting cells to Apache POI's formula evaluator over a mirror of the book's cells (kept by the
 * query manager until a cell or sheet changes) and writes the results back.
 */
public class Dependents
{
    private boolean _a1Style = true;
    private boolean _extendMode;
    /**
     * A linked set keeps cells in the order they were queued and ignores a cell queued twice.
     */
    private final Set<Cell> _calcList = new LinkedHashSet<Cell>();
    private final UnknownMethodManager _unknown = new UnknownMethodManager();
    private final QueryManager _query = new QueryManager();

    public boolean isA1Style()
    {
        return _a1Style;
    }

    public void setA1Style(boolean b)
    {
        _a1Style = b;
    }

    public boolean isExtendMode()
    {
        return _extendMode;
    }

    public void setExtendMode(boolean b)
    {
        _extendMode = b;
    }

    public UnknownMethodManager getUnknownMethodManager()
    {
        return _unknown;
    }

    public QueryManager getQueryManager()
    {
        return _query;
    }

    public synchronized void queue(Cell cell)
    {
        _calcList.add(cell);
    }

    public synchronized void dequeue(Cell cell)
    {
        _calcList.remove(cell);
    }

    public synchronized int getCalcListSize()
    {
        return _calcList.size();
    }

    public synchronized void clearCalcList()
    {
        _calcList.clear();
    }

    public void clear()
    {
        clearCalcList();
        _unknown.clear();
        _query.clear();
    }

    /**
     * Calculates the waiting formula cells and empties the list.
     */
    public void calc()
    {
        List<Cell> cells;
        synchronized (this)
        {
            // The queue is copied and emptied under the lock, so cells queued while the evaluation
            // below runs wait for the next calc instead of being lost or evaluated twice.
            cells = new ArrayList<Cell>(_calcList);
            _calcList.clear();
        }
        if (cells.isEmpty())
        {
            return;
        }
        // The mirror is built for the book of the first queued cell; a queued cell whose sheet is
        // not in that mirror gets null from get and is skipped.
        Book book = cells.get(0).getSheet().getBook();
        QueryManager.Mirror m = _query.getMirror(book);
        for (Cell cell : cells)
        {
            org.apache.poi.ss.usermodel.Cell pc = m.get(cell);
            // Cells missing from the mirror, and cells whose formula was removed after they were
            // queued, are passed over and keep their stored value.
            if (pc == null || !cell.hasFormula())
            {
                continue;
            }
            try
            {
                cell.setCalcValue(toValue(m._evaluator.evaluate(pc)));
            }
            catch (RuntimeException e)
            {
                // The cause chain is walked because POI may wrap the NotImplementedException in
                // another runtime exception; a match yields a NAME error and records the cell, any
                // other failure gives a VALUE error.
                boolean unknown = false;
                for (Throwable t = e; t != null && !unknown; t = t.getCause())
                {
                    unknown = t instanceof org.apache.poi.ss.formula.eval.NotImplementedException;
                }
                if (unknown)
                {
                    _unknown.add(cell);
                }
                cell.setCalcValue(new ExprErr(unknown ? ExprErr.NAME : ExprErr.VALUE));
            }
        }
    }

    /**
     * Maps POI's result to model values: numbers as Double, text, Boolean, and errors through
     * their text, so a division-by-zero code becomes the ExprErr read from "#DIV/0!"; a blank or
     * other type gives null.
     */
    private static Object toValue(CellValue v)
    {
        if (v == null)
        {
            return null;
        }
        switch (v.getCellType())
        {
            case NUMERIC:
                return v.getNumberValue();
            case STRING:
                return v.getStringValue();
            case BOOLEAN:
                return v.getBooleanValue();
            case ERROR:
                return ExprErr.fromText(FormulaError.forInt(v.getErrorValue()).getString());
            default:
                return null;
        }
    }

    /**
     * Keeps the POI mirror of a book between calculations; clear drops it so the next
     * calculation copies the cells again.
     */
    public static class QueryManager
    {
        private Mirror _mirror;

        public synchronized void clear()
        {
            // Closing the mirror workbook releases what POI holds for it; the IOException is
            // ignored since the workbook exists only in memory.
            if (_mirror != null)
            {
                try
                {
                    _mirror._wb.close();
                }
                catch (IOException e)
                {
                    // nothing is written anywhere
                }
                _mirror = null;
            }
        }

        /**
         * Copies a changed cell into the mirror, if there is one.
         */
        public synchronized void cellChanged(Cell cell)
        {
            // Without a mirror nothing is done, because the next getMirror copies all cells
            // anyway; a cell of a sheet the mirror does not know is also ignored.
            org.apache.poi.ss.usermodel.Sheet ps = _mirror == null ? null : _mirror._map.get(cell.getSheet());
            if (ps != null)
            {
                Mirror.copy(cell, ps);
            }
        }

        synchronized Mirror getMirror(Book book)
        {
            // A mirror is rebuilt when none exists or the book's sheet list or names no longer
            // match; otherwise it is reused with its copied cells.
            if (_mirror == null || !_mirror.matches(book))
            {
                clear();
                _mirror = new Mirror(book);
            }
            // Cached results are cleared on every call, because cells copied in by cellChanged
            // since the last calc would otherwise leave old values in the formulas that depend on
            // them.
            _mirror._evaluator.clearAllCachedResultValues();
            return _mirror;
        }

        static class Mirror
        {
            final Book _book;
            final Workbook _wb = new XSSFWorkbook();
            final FormulaEvaluator _evaluator;
            /**
             * The sheet order and names at build time, kept so matches can detect a sheet added,
             * removed, moved or renamed.
             */
            final List<Sheet> _sheets = new ArrayList<Sheet>();
            final List<String> _names = new ArrayList<String>();
            final Map<Sheet, org.apache.poi.ss.usermodel.Sheet> _map = new HashMap<Sheet, org.apache.poi.ss.usermodel.Sheet>();

            Mirror(Book book)
            {
                _book = book;
                int count = book.getSheetCount();
                // Every POI sheet is created before any cell is copied, so a formula that names a
                // later sheet finds it when parsed.
                for (int i = 0; i < count; i++)
                {
                    Sheet s = book.getSheet(i);
                    _sheets.add(s);
                    _names.add(s.getSheetName());
                    _map.put(s, _wb.createSheet(s.getSheetName()));
                }
                for (Sheet s : _sheets)
                {
                    Sheet.ICellsIterator it = s.getCellsIterator(null, false, true);
                    while (it.hasNext())
                    {
                        copy(it.next(), _map.get(s));
                    }
                }
                _evaluator = _wb.getCreationHelper().createFormulaEvaluator();
            }

            boolean matches(Book book)
            {
                if (book != _book || book.getSheetCount() != _sheets.size())
                {
                    return false;
                }
                for (int i = _sheets.size() - 1; i >= 0; i--)
                {
                    // Sheets are compared by identity at each index and the stored names against
                    // the sheets' current names; a renamed sheet fails the match because the
                    // mirror's POI sheet still carries the old name.
                    if (book.getISheet(i) != _sheets.get(i) || !_names.get(i).equals(_sheets.get(i).getSheetName()))
                    {
                        return false;
                    }
                }
                return true;
            }

            org.apache.poi.ss.usermodel.Cell get(Cell cell)
            {
                org.apache.poi.ss.usermodel.Sheet ps = _map.get(cell.getSheet());
                org.apache.poi.ss.usermodel.Row pr = ps == null ? null : ps.getRow(cell.getRow());
                // Null when the sheet, row or cell was never copied, e.g. a cell that had no
                // content when the mirror was built.
                return pr == null ? null : pr.getCell(cell.getCol());
            }

            static void copy(Cell cell, org.apache.poi.ss.usermodel.Sheet ps)
            {
                org.apache.poi.ss.usermodel.Row pr = ps.getRow(cell.getRow());
                if (pr == null)
                {
                    pr = ps.createRow(cell.getRow());
                }
                // createCell replaces any cell already at that column, so copying a changed cell
                // overwrites its old mirror value.
                org.apache.poi.ss.usermodel.Cell pc = pr.createCell(cell.getCol());
                if (cell.hasFormula())
                {
                    try
                    {
                        // The model's A1 formula starts with "=", which POI's formula setter does
                        // not take, so it is cut off; a formula POI cannot parse becomes a NAME
                        // error in the mirror, which formulas using it then see.
                        pc.setCellFormula(cell.getA1Formula().substring(1));
                    }
                    catch (FormulaParseException e)
                    {
                        pc.setCellErrorValue(FormulaError.NAME.getCode());
                    }
                    return;
                }
                Object v = cell.getValue();
                if (v instanceof Number)
                {
                    pc.setCellValue(((Number) v).doubleValue());
                }
                else if (v instanceof Boolean)
                {
                    pc.setCellValue((Boolean) v);
                }
                else if (v instanceof Date)
                {
                    // Dates become Excel serial day numbers so date arithmetic in formulas works;
                    // Calendars use the 1900 date system.
                    pc.setCellValue(DateUtil.getExcelDate((Date) v));
                }
                else if (v instanceof Calendar)
                {
                    pc.setCellValue(DateUtil.getExcelDate((Calendar) v, false));
                }
                else if (v instanceof ExprErr)
                {
                    // Error values are carried over by their text, which FormulaError.forString
                    // maps to POI's error code.
                    pc.setCellErrorValue(FormulaError.forString(v.toString()).getCode());
                }
                else if (v != null)
                {
                    // Any other value is copied as its text.
                    pc.setCellValue(v.toString());
                }
            }
        }
    }
}
