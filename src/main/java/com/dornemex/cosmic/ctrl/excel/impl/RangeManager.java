/*
 * Hands out Range objects built by the book or its active sheet, read from the control on each
 * call so they follow book and sheet switches.
 */
package com.dornemex.cosmic.ctrl.excel.impl;

import com.dornemex.cosmic.ctrl.excel.model.struct.Range;

/**
 * Ranges of the control's book: the selection on the active sheet, on every selected sheet, or one
 * cell of the active sheet.
 */
public class RangeManager
{
    private final SpreadContext _context;

    RangeManager(SpreadContext context)
    {
        _context = context;
    }

    /**
     * The selected blocks of the active sheet on every selected sheet.
     */
    public Range getSelectionRangeInBook()
    {
        return _context.getBook().getSelectionRange();
    }

    /**
     * Covers the active sheet only; the Delete key and the format painter act on
     * getSelectionRangeInBook instead.
     */
    public Range getSelectionRange()
    {
        return _context.getBook().getActiveSheet().getSelectionRange();
    }

    public Range getRange(int row, int col)
    {
        return _context.getBook().getActiveSheet().getRange(row, col);
    }
}
