/*
 * Gives a cell block node a fixed name, a referent text that can be changed, and a visibility
 * flag. isEmpty combines the referent with the dependents held by the parent node.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct.node;

import com.dornemex.cosmic.ctrl.excel.model.struct.CellBlock;

/**
 * A defined name: the text it stands for ("Sheet1!A1:B3"), whether users see it, and the
 * calculables using it.
 */
public class NamedObjectNode extends CellBlockNode
{
    private final String _name;
    private String _referent;
    /**
     * New names start visible.
     */
    private boolean _visible = true;

    public NamedObjectNode(String name, String referent, CellBlock block)
    {
        super(block);
        _name = name;
        _referent = referent;
    }

    public String getName()
    {
        return _name;
    }

    public String getReferent()
    {
        return _referent;
    }

    public void setReferent(String referent)
    {
        _referent = referent;
    }

    public boolean isVisible()
    {
        return _visible;
    }

    public void setVisible(boolean visible)
    {
        _visible = visible;
    }

    /**
     * A name that refers to nothing and that nothing uses.
     */
    public boolean isEmpty()
    {
        // A name with no referent and no dependents is empty, but a name with no referent and one
        // dependent is kept. removeEmptyName in SortedNamedObjectNodeArray drops only the empty
        // ones.
        return (_referent == null || _referent.length() == 0) && getDependentCount() == 0;
    }
}
