/*
 * Keeps defined names sorted without regard to case, so a lookup by name is a binary search.
 * removeEmptyName prunes names that have neither a referent nor users.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct.node;

import com.dornemex.cosmic.ctrl.excel.model.util.SortedObjectArray;

/**
 * Defined names ordered by name, ignoring case.
 */
public class SortedNamedObjectNodeArray extends SortedObjectArray<NamedObjectNode>
{
    private static final long serialVersionUID = 1L;

    public SortedNamedObjectNodeArray()
    {
        super(NamedObjectNode.class);
    }

    protected int compare(NamedObjectNode o1, NamedObjectNode o2)
    {
        return o1.getName().compareToIgnoreCase(o2.getName());
    }

    public NamedObjectNode getObjectNode(int index)
    {
        return get(index);
    }

    public NamedObjectNode getObjectNode(String name)
    {
        // Searches with a temporary node that holds only the name, which is all compare reads;
        // "total" and "TOTAL" find the same entry.
        int index = search(new NamedObjectNode(name, null, null));
        return index >= 0 ? get(index) : null;
    }

    public void removeEmptyName()
    {
        // Runs backward so that a removal at i does not shift the lower indices still to be
        // checked.
        for (int i = size() - 1; i >= 0; i--)
        {
            if (get(i).isEmpty())
            {
                removeByPos(i);
            }
        }
    }
}
