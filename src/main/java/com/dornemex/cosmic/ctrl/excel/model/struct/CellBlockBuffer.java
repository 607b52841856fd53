/*
 * Recycles one sorted block list: getEmptyBuffer clears it and returns the same instance, so
 * earlier contents are gone once it is called again.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

import com.dornemex.cosmic.ctrl.excel.model.util.SortedCellBlockArray;

/**
 * A reusable block list for collecting the blocks an edit changes.
 */
public class CellBlockBuffer extends SortedCellBlockArray
{
    private static final long serialVersionUID = 1L;

    /**
     * Empties this buffer and returns it.
     */
    public CellBlockBuffer getEmptyBuffer()
    {
        clear();
        return this;
    }
}
