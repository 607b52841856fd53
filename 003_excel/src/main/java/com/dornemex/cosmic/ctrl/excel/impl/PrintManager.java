package com.dornemex.cosmic.ctrl.excel.impl;

import com.dornemex.cosmic.ctrl.kds.print.PrintBookTrans;

import java.awt.print.PageFormat;

/**
 * The page settings the control prints with: those set in the page setup, else those the book
 * keeps for its active sheet, else the printer's defaults.
 */
public class PrintManager
{
    private final SpreadContext _context;
    private PageFormat _pageFormat;

    PrintManager(SpreadContext context)
    {
        _context = context;
    }

    public PageFormat getPageFormat()
    {
        if (_pageFormat == null)
        {
            _pageFormat = PrintBookTrans.loadFromBook(_context.getBook(), _context.getBook().getActiveSheet().getID());
        }
        return _pageFormat == null ? new PageFormat() : _pageFormat;
    }

    /**
     * Takes the page settings and keeps them in the book for the active sheet.
     */
    public void setPageFormat(PageFormat pageFormat)
    {
        _pageFormat = pageFormat;
        PrintBookTrans.saveToBook(this, _context.getBook(), new String[] { _context.getBook().getActiveSheet().getID() });
    }
}
