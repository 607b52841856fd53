/*
 * Callback interface that receives each book property change as a BookPropertyChangeEvent.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct.event;

import java.util.EventListener;

public interface BookPropertyChangeListener extends EventListener
{
    void changed(BookPropertyChangeEvent e);
}
