/*
 * Extends a graph change with the property's type name and its old and new values. A listener
 * given a GraphChangedEvent can test for this subclass to learn what changed.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct.event;

import com.dornemex.cosmic.ctrl.excel.model.struct.Sheet;

/**
 * A property of an embedded object changed.
 */
public class GraphPropertyChangedEvent extends GraphChangedEvent
{
    private static final long serialVersionUID = 1L;

    private final String _type;
    private final Object _oldValue;
    private final Object _newValue;

    public GraphPropertyChangedEvent(Object embed, Sheet sheet, boolean undoable, String type,
                                     Object oldValue, Object newValue)
    {
        // The source, sheet and undo flag keep the meaning they have in the parent.
        super(embed, sheet, undoable);
        _type = type;
        _oldValue = oldValue;
        _newValue = newValue;
    }

    public String getType()
    {
        return _type;
    }

    public Object getOldValue()
    {
        return _oldValue;
    }

    public Object getNewValue()
    {
        return _newValue;
    }
}
