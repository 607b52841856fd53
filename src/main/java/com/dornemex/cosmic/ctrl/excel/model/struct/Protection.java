/*
 * Tracks a sheet's protection flag, its password and whether formatting is allowed while
 * protected. protect and unprotect go through setProtected, which fires a property event only when
 * the flag really changes and the sheet has a book.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

import com.dornemex.cosmic.ctrl.excel.model.struct.event.SheetPropertyChangeEvent;

/**
 * A sheet's protection: while protected, locked cells take no edits and formatting is refused
 * unless allowed. Changes fire a "Sheet_Protection" sheet property event.
 */
public class Protection
{
    private final Sheet _sheet;
    private boolean _protected;
    private String _password;
    private boolean _allowFormattingCells;

    Protection(Sheet sheet)
    {
        _sheet = sheet;
    }

    public boolean isProtected()
    {
        return _protected;
    }

    /**
     * Turns protection on with the given password (null for none).
     */
    public void protect(String password)
    {
        // Protecting again while already protected only replaces the password and fires nothing.
        _password = password;
        setProtected(true);
    }

    /**
     * Turns protection off when the password matches; returns whether it is off.
     */
    public boolean unprotect(String password)
    {
        // A stored null password lets any unprotect succeed; otherwise the given text must be
        // equal, and null never matches.
        if (_password != null && !_password.equals(password))
        {
            return false;
        }
        _password = null;
        setProtected(false);
        return true;
    }

    private void setProtected(boolean b)
    {
        boolean old = _protected;
        _protected = b;
        if (_sheet != null && old != b && _sheet.getBook() != null)
        {
            _sheet.getBook().fireSheetPropertyChange(_sheet, old, b,
                    SheetPropertyChangeEvent.Sheet_Protection);
        }
    }

    public boolean allowFormattingCells()
    {
        // An unprotected sheet always allows formatting; the stored flag only matters while
        // protected.
        return !_protected || _allowFormattingCells;
    }

    public void setAllowFormattingCells(boolean b)
    {
        _allowFormattingCells = b;
    }
}
