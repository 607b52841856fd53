/*
 * Adds book events to Protection. allowOperatorStruct answers from the inherited protected flag.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

/**
 * A book's protection: while protected, sheets cannot be inserted, removed, hidden or unhidden.
 * Changes fire a "Book_Protection" book property event.
 */
public class BookProtection extends Protection
{
    private final Book _book;

    public BookProtection(Book book)
    {
        super(null);
        _book = book;
    }

    public void protect(String password)
    {
        super.protect(password);
        // Fires on every call, even when the book was already protected.
        _book.fireBookPropertyChange(false, true, "Book_Protection");
    }

    public boolean unprotect(String password)
    {
        // The event fires only on a real change from protected to unprotected. A failed call, or a
        // call on an unprotected book, fires nothing.
        boolean was = isProtected();
        boolean off = super.unprotect(password);
        if (was && off)
        {
            _book.fireBookPropertyChange(true, false, "Book_Protection");
        }
        return off;
    }

    public boolean allowOperatorStruct()
    {
        return !isProtected();
    }
}
