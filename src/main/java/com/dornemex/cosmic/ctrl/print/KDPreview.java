/*
 * Builds the preview on demand: preview() creates the page view, its toolbar, the status bar and
 * the window, then shows the window as a frame or as a dialog over the parent. The previewing flag
 * makes a second preview() call redraw the open view instead of building a new one, and dispose()
 * clears the flag. The page view calls updateStatus() after each page change, so the status bar
 * stays in step with the page and zoom.
 */
package com.dornemex.cosmic.ctrl.print;

import com.dornemex.cosmic.ctrl.print.preview.PreviewBody;
import com.dornemex.cosmic.ctrl.print.preview.PreviewToolBar;
import com.dornemex.cosmic.ctrl.print.preview.PreviewWindow;
import com.dornemex.cosmic.ctrl.print.resource.Resources;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The print preview of a printer: a page view (PreviewBody) with its toolbar and a status bar,
 * shown in a PreviewWindow (a dialog, modal over a parent, or a maximized frame).
 */
public class KDPreview {

	private final KDPrinter printer;

	private boolean printDirect;

	private boolean previewing;

	private int windowType = KDPConstant.PREVIEW_DIALOG;

	private PreviewBody body;

	private PreviewToolBar bar;

	private JLabel statusBar;

	private PreviewWindow window;

	public KDPreview(KDPrinter printer) {
		this.printer = printer;
	}

	public KDPrinter getPrinter() {
		return printer;
	}

	/**
	 * Opens the preview window on the printer's pages; when one is open, shows its pages again.
	 */
	public void preview(Component parent, String title) {
		// While a preview is open, the body is reused and only redrawn at its current page.
		if (previewing) {
			body.showPage(body.getCurrentPage());
			return;
		}
		body = new PreviewBody(this);
		bar = new PreviewToolBar(body);
		statusBar = new JLabel(" ");
		statusBar.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
		window = new PreviewWindow(this);
		// The flag is set before the window is shown, so calls made while the window opens already
		// see an open preview.
		previewing = true;
		if (windowType == KDPConstant.PREVIEW_FRAME) {
			window.showFrame(this, title);
		} else {
			window.showDialog(this, parent, title, true);
		}
	}

	public void firstShow() {
		body.showPage(0);
	}

	public PreviewToolBar getPreviewBar() {
		return bar;
	}

	public PreviewBody getPreviewBody() {
		return body;
	}

	public JComponent getStatusBar() {
		return statusBar;
	}

	public JComponent getPreviewComponent() {
		return body;
	}

	public boolean isPreviewing() {
		return previewing;
	}

	public void setPrintDirect(boolean printDirect) {
		this.printDirect = printDirect;
	}

	/** The print button prints without the print dialog. */
	public boolean isPrintDirect() {
		return printDirect;
	}

	public void setWindowType(int windowType) {
		this.windowType = windowType;
	}

	public void dispose() {
		// The flag is cleared even when no window was built, so the next preview() builds
		// everything again.
		previewing = false;
		if (window != null) {
			window.dispose();
		}
	}

	/**
	 * Shows the page and zoom of the page view in the status bar.
	 */
	public void updateStatus() {
		// The page is shown counted from 1, so index 0 of 5 pages reads as page 1 of 5; a scale of
		// 1.5 adds "150%".
		statusBar.setText(MessageFormat.format(Resources.getMsg("status.page"), body.getCurrentPage() + 1,
				body.getPageCount()) + "    " + Math.round(body.getScale() * 100) + "%");
	}
}
