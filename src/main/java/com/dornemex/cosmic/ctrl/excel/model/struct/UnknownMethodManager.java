/*
 * Keeps a set of cells shared across threads. Every method locks the manager, and getCells returns
 * a copy that later add or clear calls do not change.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The formula cells whose calculation met a function the evaluator does not know; they are
 * calculated again when the book resumes unknown methods.
 */
public class UnknownMethodManager
{
    /**
     * A cell added twice is held once, in the order it was first added.
     */
    private final Set<Cell> _cells = new LinkedHashSet<Cell>();

    public synchronized void add(Cell cell)
    {
        _cells.add(cell);
    }

    public synchronized boolean isEmpty()
    {
        return _cells.isEmpty();
    }

    public synchronized void clear()
    {
        _cells.clear();
    }

    public synchronized List<Cell> getCells()
    {
        return new ArrayList<Cell>(_cells);
    }
}
