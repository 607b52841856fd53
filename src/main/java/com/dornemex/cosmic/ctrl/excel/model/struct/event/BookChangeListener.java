/*
 * Callback interface that receives structural book changes as a BookChangeEvent.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct.event;

import java.util.EventListener;

public interface BookChangeListener extends EventListener
{
    void changed(BookChangeEvent e);
}
