/*
 * Opens a preview of a three-page painter and drives its toolbar: the page buttons, the zoom field
 * and the close button. After each step it checks the current page, the scale, the status text and
 * the preview listener events. Every Swing call goes through onEdt, so each assertion sees the
 * state the click left.
 */
package com.dornemex.cosmic.ctrl.print.preview;

import static com.dornemex.cosmic.ctrl.print.PrintTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.*;

import com.dornemex.cosmic.ctrl.print.IPrintActionListener;
import com.dornemex.cosmic.ctrl.print.KDPreview;
import com.dornemex.cosmic.ctrl.print.KDPrinter;
import com.dornemex.cosmic.ctrl.print.PrintTestSupport;
import com.dornemex.cosmic.ctrl.print.printjob.BufferPrintJob;

import java.awt.Window;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class PreviewWindowTest {

	@Test
	void toolbarTurnsPagesZoomsAndCloses() throws Exception {
		KDPrinter printer = new KDPrinter();
		printer.addPrintJob(new BufferPrintJob("preview", PrintTestSupport.pages(3), new PageFormat()));
		List<String> events = new ArrayList<String>();
		printer.addPreviewActionListener(new IPrintActionListener() {
			public void beforePrintOrPreview() {
				events.add("paginate");
			}

			public void beforePrint() {
				events.add("print");
			}

			public void beforePreview() {
				events.add("preview");
			}

			public void closePreview() {
				events.add("close");
			}
		});
		onEdt(printer::printPreview);
		KDPreview preview = printer.getPrintPreview();
		PreviewToolBar bar = preview.getPreviewBar();
		PreviewBody body = preview.getPreviewBody();
		Window window = SwingUtilities.getWindowAncestor(body);
		assertTrue(window.isShowing());
		assertSame(bar.getToolBar(), SwingUtilities.getAncestorOfClass(javax.swing.JToolBar.class,
				bar.getButtonItem(ButtonItem.NEXT).getOtherComponent()));

		// Each pair is a button and the zero-based page expected after pressing it. Next on the
		// last page and Previous on the first page leave the page unchanged.
		int[][] steps = { { ButtonItem.LAST, 2 }, { ButtonItem.NEXT, 2 }, { ButtonItem.PREVIOUS, 1 },
				{ ButtonItem.FIRST, 0 }, { ButtonItem.PREVIOUS, 0 }, { ButtonItem.NEXT, 1 } };
		for (int[] step : steps) {
			onEdt(() -> ((AbstractButton) bar.getButtonItem(step[0]).getOtherComponent()).doClick());
			assertEquals(step[1], body.getCurrentPage(), "after button " + step[0]);
		}

		JTextField zoom = bar.scaleTextField;
		// postActionEvent fires the field's action as Enter would. A bare number is read as a
		// percentage and rewritten as 150%.
		onEdt(() -> { zoom.setText("150"); zoom.postActionEvent(); });
		assertEquals(1.5, body.getScale(), 1e-6);
		assertEquals("150%", zoom.getText());
		onEdt(() -> { zoom.setText("75%"); zoom.postActionEvent(); });
		assertEquals(0.75, body.getScale(), 1e-6);
		// Text that is not a number leaves the scale at 0.75.
		onEdt(() -> { zoom.setText("big"); zoom.postActionEvent(); });
		assertEquals(0.75, body.getScale(), 1e-6);
		assertTrue(((JLabel) preview.getStatusBar()).getText().endsWith("75%"));

		onEdt(() -> ((AbstractButton) bar.getButtonItem(ButtonItem.CLOSED).getOtherComponent()).doClick());
		// Flushes the events queued by the close, so the window state checked below is final.
		onEdt(() -> { });
		assertFalse(preview.isPreviewing());
		assertFalse(window.isDisplayable());
		// No print event is fired. Showing a preview fires only the event shared by print and
		// preview and the preview event, and closing fires close.
		assertEquals(List.of("paginate", "preview", "close"), events);
	}
}
