/*
 * Holds a note's author and text as two mutable strings; the constructor and setters store
 * whatever they are given, null included, and the getters return it unchanged.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

/**
 * A note on a book or a cell.
 */
public class Comment
{
    private String _author;
    private String _text;

    public Comment(String author, String text)
    {
        _author = author;
        _text = text;
    }

    public String getAuthor()
    {
        return _author;
    }

    public void setAuthor(String author)
    {
        _author = author;
    }

    public String getText()
    {
        return _text;
    }

    public void setText(String text)
    {
        _text = text;
    }
}
