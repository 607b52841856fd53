/*
 * An immutable inclusive range. The constructor orders its ends, so start is never greater than
 * end.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

/**
 * A run of rows or columns, start..end inclusive.
 */
public class Span
{
    private final int _start;
    private final int _end;

    public Span(int start, int end)
    {
        // Span(5, 2) therefore becomes 2..5, and contains is true for 2, 3, 4 and 5.
        _start = Math.min(start, end);
        _end = Math.max(start, end);
    }

    public int getStart()
    {
        return _start;
    }

    public int getEnd()
    {
        return _end;
    }

    public boolean contains(int index)
    {
        return index >= _start && index <= _end;
    }
}
