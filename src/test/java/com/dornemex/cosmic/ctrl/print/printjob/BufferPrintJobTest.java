/*
 * Checks how a buffered component job is paginated on letter paper. A component wider than the
 * printable width is scaled down, papers of several jobs are numbered across the printer, and
 * dynamic paper gives one page as tall as the component.
 */
package com.dornemex.cosmic.ctrl.print.printjob;

import static org.junit.jupiter.api.Assertions.*;

import com.dornemex.cosmic.ctrl.print.KDPrinter;

import java.awt.Dimension;
import java.awt.print.PageFormat;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class BufferPrintJobTest {

	private static JPanel panel(int width, int height) {
		JPanel panel = new JPanel();
		panel.setPreferredSize(new Dimension(width, height));
		return panel;
	}

	@Test
	void componentsShrinkToThePrintableWidthAndFillOnePageOnDynamicPaper() {
		// letter with 1 inch margins: 468 x 648 pt printable
		KDPrinter printer = new KDPrinter();
		BufferPrintJob narrow = new BufferPrintJob("narrow", panel(400, 1300), new PageFormat());
		BufferPrintJob wide = new BufferPrintJob("wide", panel(936, 1300), new PageFormat());
		printer.addPrintJob(narrow);
		printer.addPrintJob(wide);
		// 400 px fits within the 468 pt width, so 1300 px over 648 pt pages needs three pages.
		assertEquals(3, narrow.getPageCount());
		assertEquals(2, wide.getPageCount()); // shrunk to half: 650 pt
		// Paper indexes run across jobs: narrow has 0 to 2 and wide has 3 and 4, so index 5 is
		// past the end.
		assertSame(wide, printer.getPrintJobByPaperIndex(3));
		assertSame(wide.getPaper(0), printer.getControlPrint().getPaper(3));
		assertNull(printer.getPrintJobByPaperIndex(5));

		printer.setDynamicPaper(true);
		// Pagination is redone explicitly after switching to dynamic paper.
		narrow.preparePagination();
		assertEquals(1, narrow.getPageCount());
		PageFormat pf = narrow.getPaper(0).getPainterInfo().getPageFormat();
		assertEquals(1300, pf.getImageableHeight(), 0.01);
		// The page height is the component height plus the two 72 pt margins of the default
		// PageFormat.
		assertEquals(1300 + 144, pf.getHeight(), 0.01);
	}
}
