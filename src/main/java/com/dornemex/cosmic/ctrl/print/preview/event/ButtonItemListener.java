/*
 * Receives an event each time a preview toolbar entry is used.
 */
package com.dornemex.cosmic.ctrl.print.preview.event;

import java.util.EventListener;

public interface ButtonItemListener extends EventListener {

	void handleButtonItem(ButtonItemEvent event);
}
