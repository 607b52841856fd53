/*
 * Gives the designer's window its open, save and save-as shortcuts by binding them in the root
 * pane as soon as the manager is built. Each binding uses two maps that must agree: the input map
 * sends the stroke to the action's command key, and the action map sends that key to the action.
 * The bindings fire anywhere in the focused window.
 */
package com.dornemex.cosmic.ctrl.ext;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Binds keys in the designer's window: Ctrl+O open, Ctrl+S save, Ctrl+Shift+S save as.
 */
public class ExtKeyboardManager implements IExtKeyboardManager {

	private final KDExt ext;

	public ExtKeyboardManager(KDExt ext) {
		this.ext = ext;
		IExtActionManager actions = ext.getExtActionManager();
		// The menu shortcut mask is Ctrl on most platforms and Command on macOS, so the save key
		// there is Command+S.
		int menu = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
		registerKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_O, menu), actions.getAction(IExtActionManager.ACTION_OPEN));
		registerKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_S, menu), actions.getAction(IExtActionManager.ACTION_SAVE));
		registerKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_S, menu | InputEvent.SHIFT_DOWN_MASK),
				actions.getAction(IExtActionManager.ACTION_SAVE_AS));
	}

	public void registerKeyStroke(KeyStroke keyStroke, Action action) {
		JRootPane root = ext.getRootPane();
		Object key = action.getValue(Action.ACTION_COMMAND_KEY);
		root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, key);
		root.getActionMap().put(key, action);
	}

	public void unregisterKeyStroke(KeyStroke keyStroke) {
		ext.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(keyStroke);
	}
}
