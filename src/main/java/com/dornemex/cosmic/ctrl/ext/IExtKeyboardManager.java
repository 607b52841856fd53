/*
 * Declares how callers add or drop a shortcut that is bound to an action.
 */
package com.dornemex.cosmic.ctrl.ext;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * The designer's shortcut keys, active anywhere in its window.
 */
public interface IExtKeyboardManager {

	void registerKeyStroke(KeyStroke keyStroke, Action action);

	void unregisterKeyStroke(KeyStroke keyStroke);
}
