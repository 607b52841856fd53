/*
 * Splits embedded-object notices into structural changes and property changes, each with its own
 * method.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct.event;

import java.util.EventListener;

public interface GraphChangeListener extends EventListener
{
    void changed(GraphChangedEvent e);

    void propertyChanged(GraphPropertyChangedEvent e);
}
