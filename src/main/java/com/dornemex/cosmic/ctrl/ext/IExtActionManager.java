/*
 * Names the keys under which the designer's file and exit actions are fetched.
 */
package com.dornemex.cosmic.ctrl.ext;

import javax.swing.Action;

/**
 * The designer's own actions (open, save, save as, exit) by key.
 */
public interface IExtActionManager {

	String ACTION_OPEN = "open";

	String ACTION_SAVE = "save";

	String ACTION_SAVE_AS = "saveAs";

	String ACTION_EXIT = "exit";

	/**
	 * The action of the key, or null.
	 */
	Action getAction(String key);
}
