/*
 * Caches one PageFormat per sheet ID of the control's current book. sheetId empties the whole
 * cache when the control shows another book, so one book's formats never answer for another's. On
 * a cache miss, the sheet's settings are loaded from the book through PrintBookTrans, and a
 * default PageFormat is used when none is kept.
 */
package com.dornemex.cosmic.ctrl.excel.impl;

import com.dornemex.cosmic.ctrl.excel.model.struct.Book;
import com.dornemex.cosmic.ctrl.kds.print.PrintBookTrans;

import java.awt.print.PageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * The page settings the control prints the active sheet with: those set in the page setup, else
 * those the book keeps for the sheet, else the printer's defaults.
 */
public class PrintManager
{
    private final SpreadContext _context;
    private Book _book;
    private final Map<String, PageFormat> _pageFormats = new HashMap<String, PageFormat>();

    PrintManager(SpreadContext context)
    {
        _context = context;
    }

    private String sheetId()
    {
        if (_book != _context.getBook())
        {
            _book = _context.getBook();
            _pageFormats.clear();
        }
        return _book.getActiveSheet().getID();
    }

    public PageFormat getPageFormat()
    {
        String id = sheetId();
        PageFormat pf = _pageFormats.get(id);
        if (pf == null)
        {
            pf = PrintBookTrans.loadFromBook(_book, id);
            // A default is cached as well, so a sheet with no kept settings is not loaded from the
            // book again.
            _pageFormats.put(id, pf == null ? new PageFormat() : pf);
        }
        return _pageFormats.get(id);
    }

    /**
     * Takes the page settings for the active sheet and keeps them in the book.
     */
    public void setPageFormat(PageFormat pageFormat)
    {
        String id = sheetId();
        _pageFormats.put(id, pageFormat);
        // PrintBookTrans receives this manager and only the active sheet's ID.
        PrintBookTrans.saveToBook(this, _book, new String[] { id });
    }
}
