/*
 * Keeps a sheet's embedded objects in an ObjectArray. It reports each add or remove to the sheet's
 * book as a GraphChangedEvent, always built with the undoable flag false.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct.embed;

import com.dornemex.cosmic.ctrl.excel.model.struct.Sheet;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.GraphChangedEvent;
import com.dornemex.cosmic.ctrl.excel.model.util.ObjectArray;

/**
 * The embedded objects of one sheet, bottom first; adding and removing fires a graph change.
 */
public class EmbedhLayer
{
    private final Sheet _sheet;
    private final ObjectArray _embeds = new ObjectArray();

    public EmbedhLayer(Sheet sheet)
    {
        _sheet = sheet;
    }

    public int size()
    {
        return _embeds.size();
    }

    public EmbedObject getEmbed(int index)
    {
        return (EmbedObject) _embeds.get(index);
    }

    public void addEmbed(EmbedObject eo)
    {
        _embeds.append(eo);
        _sheet.getBook().fireGraphChange(new GraphChangedEvent(eo, _sheet, false));
    }

    public void removeEmbed(EmbedObject eo)
    {
        // The event fires only when remove returns something other than null, so a call with an
        // object that is not held sends no event.
        if (_embeds.remove(eo) != null)
        {
            _sheet.getBook().fireGraphChange(new GraphChangedEvent(eo, _sheet, false));
        }
    }
}
