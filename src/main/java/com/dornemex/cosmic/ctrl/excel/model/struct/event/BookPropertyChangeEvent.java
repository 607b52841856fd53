/*
 * Reports a change to a book property as an old value, a new value and a free type string, with
 * the book as the event source. The values are stored as given and nothing compares them.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct.event;

import com.dornemex.cosmic.ctrl.excel.model.struct.Book;

import java.util.EventObject;

public class BookPropertyChangeEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    private final Object _oldValue;
    private final Object _newValue;
    private final String _type;

    public BookPropertyChangeEvent(Book book, Object oldValue, Object newValue, String type)
    {
        // A null book makes EventObject throw.
        super(book);
        _oldValue = oldValue;
        _newValue = newValue;
        _type = type;
    }

    public Book getBook()
    {
        return (Book) source;
    }

    public Object getOldValue()
    {
        return _oldValue;
    }

    public Object getNewValue()
    {
        return _newValue;
    }

    public String getType()
    {
        return _type;
    }
}
