/*
 * Action that finds the window around the event's source and sends that window a closing event.
 */
package com.dornemex.cosmic.ctrl.swing;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

/**
 * Closes the window of the event's source component (as its close button would: the window gets
 * a WINDOW_CLOSING event and acts by its close operation).
 */
public class EscCloseWindowAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public void actionPerformed(ActionEvent e) {
		// A source that is not a component, such as a Timer, is ignored.
		if (!(e.getSource() instanceof Component)) {
			return;
		}
		Component c = (Component) e.getSource();
		// A source that is itself a window is used as it is; otherwise the nearest window ancestor
		// is used, which is null for a component not yet in a window.
		Window w = c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
		if (w != null) {
			w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
		}
	}
}
