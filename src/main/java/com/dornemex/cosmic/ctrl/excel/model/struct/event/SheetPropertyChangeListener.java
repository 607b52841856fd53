/*
 * An EventListener whose one method, changed, receives a SheetPropertyChangeEvent.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct.event;

import java.util.EventListener;

public interface SheetPropertyChangeListener extends EventListener
{
    void changed(SheetPropertyChangeEvent e);
}
