/*
 * Keeps 3D block nodes in sorted order so that equal references share one node. setDependent finds
 * an equal node or inserts the given one at its sorted place, then records the calculable on
 * whichever node ends up held.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

import com.dornemex.cosmic.ctrl.excel.model.struct.node.CellBlock3DNode;
import com.dornemex.cosmic.ctrl.excel.model.struct.node.CellBlockNode;
import com.dornemex.cosmic.ctrl.excel.model.util.SortedObjectArray;

/**
 * The book's 3D references (blocks over runs of sheets), each with the calculables using it.
 */
public class SortedCellBlockNodeShadowSpanArray extends SortedObjectArray<CellBlock3DNode>
{
    private static final long serialVersionUID = 1L;

    public SortedCellBlockNodeShadowSpanArray()
    {
        super(CellBlock3DNode.class);
    }

    protected int compare(CellBlock3DNode o1, CellBlock3DNode o2)
    {
        return o1.compareTo(o2);
    }

    /**
     * Records that refer uses the block; an equal block already held is shared.
     */
    public CellBlockNode setDependent(ICalculable refer, CellBlock3DNode cbReferTo)
    {
        int index = search(cbReferTo);
        CellBlock3DNode node = cbReferTo;
        if (index >= 0)
        {
            // When an equal node is already held, the argument is dropped and the held node gets
            // the dependent. Callers must use the returned node.
            node = get(index);
        }
        else
        {
            insert(-index - 1, node);
        }
        node.addDependent(refer);
        return node;
    }
}
