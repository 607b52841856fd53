/*
 * Holds one splash for the whole process; its progress only rises, up to 100. start resets the
 * state and builds the window if there is none. notice raises the progress, replaces the text and
 * repaints at once. Reaching 100 disposes the window and clears the field, so later notices only
 * update the fields until start builds a new window. In a headless environment no window is ever
 * made, and only the fields change.
 */
package com.dornemex.cosmic.ctrl.workbench.splash;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

/**
 * The start-up splash: a small window with a progress bar and the current stage. {@link #start()}
 * shows it, {@link #notice(int, String)} moves it on, and it closes when the progress reaches 100.
 */
public class NotifyObject {

	private static NotifyObject current;

	private JWindow window;

	private JProgressBar bar;

	private JLabel label;

	private int progress;

	private String message;

	/**
	 * The process's splash.
	 */
	public static synchronized NotifyObject getCurrentInstance() {
		// Synchronized, so two threads asking at the same time get the same instance.
		if (current == null) {
			current = new NotifyObject();
		}
		return current;
	}

	/**
	 * Shows the splash from progress 0.
	 */
	public void start() {
		progress = 0;
		message = null;
		// Progress and message are reset even when headless, so getProgress reads 0 after start
		// there too.
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		// The window is built once and reused by later starts until reaching 100 disposes it.
		if (window == null) {
			window = new JWindow();
			JPanel panel = new JPanel(new BorderLayout(0, 6));
			panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
			label = new JLabel(" ");
			bar = new JProgressBar(0, 100);
			bar.setStringPainted(true);
			panel.add(label, BorderLayout.CENTER);
			panel.add(bar, BorderLayout.SOUTH);
			window.getContentPane().add(panel);
			window.setSize(360, 80);
			// A null argument centres the window on the screen.
			window.setLocationRelativeTo(null);
		}
		bar.setValue(0);
		label.setText(" ");
		window.setVisible(true);
		paint();
	}

	/**
	 * Sets the stage: a step above the current progress moves the bar on (0 keeps it), the memo
	 * becomes the shown text; at 100 the splash closes.
	 */
	public void notice(int step, String memo) {
		// Steps at or below the current progress never move the bar back. For example, at 40,
		// notice(30, m) keeps 40, and notice(150, m) gives 100.
		if (step > progress) {
			progress = Math.min(step, 100);
		}
		// A null memo keeps the previous text.
		if (memo != null) {
			message = memo;
		}
		// When headless, or after the splash has closed, only the fields change.
		if (window == null) {
			return;
		}
		bar.setValue(progress);
		label.setText(message == null ? " " : message);
		paint();
		if (progress >= 100) {
			// a window left undisposed would keep the program running after its last frame closes
			window.dispose();
			window = null;
		}
	}

	public int getProgress() {
		return progress;
	}

	public String getMessage() {
		return message;
	}

	public boolean isShowing() {
		// False once the splash has closed, because the field is then cleared.
		return window != null && window.isVisible();
	}

	private void paint() {
		// the splash moves on while the event thread is busy starting up, so it paints at once
		JPanel panel = (JPanel) window.getContentPane().getComponent(0);
		panel.paintImmediately(0, 0, panel.getWidth(), panel.getHeight());
	}
}
