/*
 * Callback interface that receives each change to a sheet's cells as a SheetChangeEvent.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct.event;

import java.util.EventListener;

public interface SheetChangeListener extends EventListener
{
    void changed(SheetChangeEvent e);
}
