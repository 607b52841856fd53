/*
 * Exports a printer holding two buffered jobs to a PDF: a labelled 300 x 1000 panel and a
 * three-page painter. It checks the page count, the Chinese text on the pages, the header
 * numbering within each job, and that the temporary page buffers are removed afterwards. The
 * buffers are counted by listing the temp folder of TempFileUtil before and after the export.
 */
package com.dornemex.cosmic.ctrl.print.io;

import static org.junit.jupiter.api.Assertions.*;

import com.dornemex.cosmic.ctrl.print.KDPrinter;
import com.dornemex.cosmic.ctrl.print.PrintTestSupport;
import com.dornemex.cosmic.ctrl.print.printjob.BufferPrintJob;
import com.dornemex.cosmic.ctrl.print.ui.component.Paper;
import com.dornemex.cosmic.ctrl.print.util.TempFileUtil;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.print.PageFormat;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdfExportTest {

	@TempDir
	Path dir;

	/**
	 * Names of the files in the temp folder. Comparing them as sets ignores order, but it assumes
	 * no other code adds files to that folder during the test.
	 */
	private static Set<String> buffers() {
		return new HashSet<String>(Arrays.asList(TempFileUtil.getTempDir().list()));
	}

	@Test
	void exportsAllPagesOfAllJobsWithChineseTextAndHeaders() throws Exception {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JLabel("销售报表 Sales"), BorderLayout.NORTH);
		panel.setPreferredSize(new Dimension(300, 1000));
		KDPrinter printer = new KDPrinter();
		printer.addPrintJob(new BufferPrintJob("table", panel, new PageFormat()));
		printer.addPrintJob(new BufferPrintJob("painter", PrintTestSupport.pages(3), new PageFormat()));

		// the preview buffers of both jobs are destroyed after the export
		Set<String> before = buffers();
		// Papers 0 and 1 come from the panel, since 1000 px needs two 648 pt printable heights on
		// letter paper, and papers 2 to 4 come from the painter. Asking each paper for its image
		// makes each job write one buffer.
		for (int i = 0; i < 5; i++) {
			Paper paper = printer.getControlPrint().getPaper(i);
			paper.getPageImage();
		}
		assertNull(printer.getControlPrint().getPaper(5));
		assertEquals(before.size() + 2, buffers().size());

		PdfExport export = new PdfExport();
		// &[Page] and &[Pages] are counted within each job. So page 1 reads 1 of 2 and page 5
		// reads 3 of 3.
		export.setPrintSetup(List.of(new String[] { "左" }, new String[] { "第&[Page]/&[Pages]页" }), null);
		// The path is given without an extension, and the file is written as report.pdf.
		export.export(dir.resolve("report").toString(), printer);
		assertEquals(before, buffers());

		PdfReader reader = new PdfReader(new File(dir.toFile(), "report.pdf").getPath());
		assertEquals(5, reader.getNumberOfPages());
		PdfTextExtractor text = new PdfTextExtractor(reader);
		assertTrue(text.getTextFromPage(1).contains("销售报表 Sales"), text.getTextFromPage(1));
		assertTrue(text.getTextFromPage(1).contains("第1/2页"), text.getTextFromPage(1));
		// Page 5 is the painter's third page, which carries its own drawn label as well as the
		// header.
		assertTrue(text.getTextFromPage(5).contains("第3页"), text.getTextFromPage(5));
		assertTrue(text.getTextFromPage(5).contains("第3/3页"), text.getTextFromPage(5));
		reader.close();
	}
}
