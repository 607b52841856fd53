/*
 * Opens a preview of a 1200 px tall panel, then changes paper, orientation and margins through the
 * page setup dialog. It checks that the first paper's PageFormat, the page count and the config
 * listener events follow the change. The dialog is modal, so it is opened with invokeLater and
 * then found and driven from the test thread through PrintTestSupport. The preview must be open
 * first, because the setup button belongs to its toolbar.
 */
package com.dornemex.cosmic.ctrl.print.config.ui;

import static com.dornemex.cosmic.ctrl.print.PrintTestSupport.dialogWith;
import static com.dornemex.cosmic.ctrl.print.PrintTestSupport.find;
import static com.dornemex.cosmic.ctrl.print.PrintTestSupport.onEdt;
import static com.dornemex.cosmic.ctrl.print.PrintTestSupport.press;
import static org.junit.jupiter.api.Assertions.*;

import com.dornemex.cosmic.ctrl.print.IConfigChangeListener;
import com.dornemex.cosmic.ctrl.print.KDPrinter;
import com.dornemex.cosmic.ctrl.print.preview.ButtonItem;
import com.dornemex.cosmic.ctrl.print.preview.PreviewBody;
import com.dornemex.cosmic.ctrl.print.printjob.BufferPrintJob;
import com.dornemex.cosmic.ctrl.print.resource.Resources;
import com.dornemex.cosmic.ctrl.print.ui.component.Paper;

import java.awt.Dimension;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class PageSetupDialogTest {

	/**
	 * Points per millimetre, since PageFormat measures in 1/72 inch. For example, 297 mm is about
	 * 841.9 pt.
	 */
	private static final double MM = 72 / 25.4;

	@Test
	void pageSetupTurnsThePaperAndThePreviewFollows() throws Exception {
		JPanel tall = new JPanel();
		tall.setPreferredSize(new Dimension(400, 1200));
		KDPrinter printer = new KDPrinter();
		printer.addPrintJob(new BufferPrintJob("setup", tall, new PageFormat()));
		List<String> events = new ArrayList<String>();
		printer.addConfigChangeListener(new IConfigChangeListener() {
			public void configWillChange() {
				events.add("will");
			}

			public void configChanged() {
				events.add("changed");
			}

			public void configOver() {
				events.add("over");
			}
		});
		onEdt(printer::printPreview);
		PreviewBody body = printer.getPrintPreview().getPreviewBody();
		// letter, 1 inch margins: 648 pt of the 1200 px a page
		assertEquals(2, body.getPageCount());

		AbstractButton setup = (AbstractButton) printer.getPrintPreview().getPreviewBar()
				.getButtonItem(ButtonItem.PRINTSETUP).getOtherComponent();
		// invokeLater is used instead of onEdt because the click shows a modal dialog, and
		// invokeAndWait would not return until that dialog closed.
		SwingUtilities.invokeLater(setup::doClick);
		JDialog dialog = dialogWith(Resources.getMsg("button.ok"));
		onEdt(() -> {
			find(dialog, JComboBox.class, "paper").setSelectedItem("A4");
			find(dialog, JComboBox.class, "orientation").setSelectedIndex(1);
			// The spinner values are millimetres, which the asserts below convert with MM.
			find(dialog, JSpinner.class, "top").setValue(10.0);
			find(dialog, JSpinner.class, "bottom").setValue(20.0);
			find(dialog, JSpinner.class, "left").setValue(30.0);
			find(dialog, JSpinner.class, "right").setValue(40.0);
		});
		press(dialog, Resources.getMsg("button.ok"));

		Paper paper = printer.getControlPrint().getPaper(0);
		PageFormat pf = paper.getPainterInfo().getPageFormat();
		assertEquals(PageFormat.LANDSCAPE, pf.getOrientation());
		// Landscape makes the page width the 297 mm long side of A4.
		assertEquals(297 * MM, pf.getWidth(), 1);
		assertEquals(30 * MM, pf.getImageableX(), 0.01);
		assertEquals(10 * MM, pf.getImageableY(), 0.01);
		// The right and bottom margins are what is left of the page size once the imageable origin
		// and extent are taken away.
		assertEquals(40 * MM, pf.getWidth() - pf.getImageableX() - pf.getImageableWidth(), 0.01);
		assertEquals(20 * MM, pf.getHeight() - pf.getImageableY() - pf.getImageableHeight(), 0.01);
		assertTrue(paper.getWidth() > paper.getHeight());
		// 210 - 30 mm (510 pt) of the 1200 px a page
		assertEquals(3, body.getPageCount());
		assertTrue(printer.getPrintPreview().isPreviewing());
		// Six fields were edited, yet the listener sees exactly one will, changed, over sequence.
		assertEquals(List.of("will", "changed", "over"), events);
		onEdt(printer::closePreview);
	}
}
