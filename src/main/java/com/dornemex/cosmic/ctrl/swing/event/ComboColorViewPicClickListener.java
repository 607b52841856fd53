/*
 * A callback interface whose single method receives the click event, with the current colour.
 */
package com.dornemex.cosmic.ctrl.swing.event;

import java.util.EventListener;

/**
 * Told when the picture button of a KDComboColor is clicked.
 */
public interface ComboColorViewPicClickListener extends EventListener {

	void clicked(ComboColorViewPicClickEvent evt);
}
