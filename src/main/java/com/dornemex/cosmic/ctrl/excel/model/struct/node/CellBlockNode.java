/*
 * Links one referenced block to the calculables that depend on it. queue passes its flag to each
 * dependent's updateExpr.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct.node;

import com.dornemex.cosmic.ctrl.excel.model.struct.CellBlock;
import com.dornemex.cosmic.ctrl.excel.model.struct.ICalculable;
import com.dornemex.cosmic.ctrl.excel.model.util.ObjectArray;

/**
 * A referred-to cell block and the calculables that refer to it.
 */
public class CellBlockNode
{
    private final CellBlock _block;
    private final ObjectArray _dependents = new ObjectArray();

    public CellBlockNode(CellBlock block)
    {
        _block = block;
    }

    public CellBlock getBlock()
    {
        return _block;
    }

    public void addDependent(ICalculable c)
    {
        // A calculable already held is skipped, so one that refers to the block twice is updated
        // only once per queue call.
        if (!_dependents.contains(c))
        {
            _dependents.append(c);
        }
    }

    public int getDependentCount()
    {
        return _dependents.size();
    }

    /**
     * With queue, every dependent rebuilds its formulas and goes on the calculation list.
     */
    public void queue(boolean queue)
    {
        // Walks from the last dependent back to the first, and does nothing when there are none.
        // With false, every dependent still gets updateExpr, called with false.
        for (int i = _dependents.size() - 1; i >= 0; i--)
        {
            ((ICalculable) _dependents.get(i)).updateExpr(queue);
        }
    }
}
