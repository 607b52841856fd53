/*
 * The callbacks one listener gets around the print and page dialogs: before the settings change,
 * after they changed, and when the dialog closes.
 */
package com.dornemex.cosmic.ctrl.print;

import java.util.EventListener;

/**
 * Told around the print and page dialogs: before a change, when the settings changed, and when
 * the dialog is over.
 */
public interface IConfigChangeListener extends EventListener {

	void configWillChange();

	void configChanged();

	void configOver();
}
