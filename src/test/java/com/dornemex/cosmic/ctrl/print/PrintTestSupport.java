/*
 * Helpers the print tests share. One is a Printable that draws a numbered label on each of n
 * pages. The others run code on the Swing event thread, wait for a modal dialog by one of its
 * buttons, find components by name or button text, and press a dialog button and wait for the
 * dialog to go. Dialogs are found and polled from the test thread, while every change to Swing
 * state goes through the event thread.
 */
package com.dornemex.cosmic.ctrl.print;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.print.Printable;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Shared by the print tests: a painter of n pages, and driving dialogs on the event thread.
 */
public class PrintTestSupport {

	/** n pages, each with "第i页" at the top of the printable area. */
	public static Printable pages(int n) {
		return (g, pf, i) -> {
			// Page indexes are zero-based, so pages(3) draws indexes 0 to 2 and returns
			// NO_SUCH_PAGE from index 3 on, which ends the job.
			if (i >= n) {
				return Printable.NO_SUCH_PAGE;
			}
			// The label is moved 12 pt down from the top of the imageable area, so its baseline
			// lies inside that area.
			g.drawString("第" + (i + 1) + "页", (int) pf.getImageableX(), (int) pf.getImageableY() + 12);
			return Printable.PAGE_EXISTS;
		};
	}

	public static void onEdt(Runnable r) throws InterruptedException, InvocationTargetException {
		// Blocks until r has run. invokeAndWait throws when called from the event thread itself,
		// so tests call this only from their own thread.
		SwingUtilities.invokeAndWait(r);
	}

	/** The showing dialog whose content holds a button with the text, waited for up to 10 s. */
	public static JDialog dialogWith(String buttonText) throws InterruptedException {
		// 200 tries 50 ms apart give the 10 s limit, because the dialog may still be opening after
		// the invokeLater call that shows it.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && find(w, AbstractButton.class, buttonText) != null) {
					return (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with " + buttonText);
	}

	/** The first component of the type whose name, or button text, is key. */
	public static <T extends Component> T find(Container root, Class<T> type, String key) {
		// The search is depth-first, so a match inside an earlier child wins over a later sibling.
		// key must not be null, since key.equals is called for every component.
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && (key.equals(c.getName())
					|| c instanceof AbstractButton && key.equals(((AbstractButton) c).getText()))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T t = find((Container) c, type, key);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Clicks the button of a showing dialog and waits until the dialog is gone. */
	public static void press(JDialog dialog, String buttonText) throws Exception {
		onEdt(() -> find(dialog, AbstractButton.class, buttonText).doClick());
		// Polls for at most 10 s for the dialog to hide.
		for (int i = 0; i < 200 && dialog.isShowing(); i++) {
			Thread.sleep(50);
		}
		// An empty task waited for on the event thread flushes the events the click and the
		// closing queued, so state read afterwards reflects the closed dialog.
		onEdt(() -> { });
	}
}
