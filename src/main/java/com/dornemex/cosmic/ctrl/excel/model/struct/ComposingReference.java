/*
 * Wraps one Book fixed at construction; getBook always returns that same instance.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

/**
 * What a composed report refers to; it belongs to one book.
 */
public class ComposingReference
{
    private final Book _book;

    public ComposingReference(Book book)
    {
        _book = book;
    }

    public Book getBook()
    {
        return _book;
    }

}
