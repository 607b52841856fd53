/*
 * Prints a three-page BufferPrintJob through KDPrinter to a service named File Printer, which
 * writes one file per job into the folder named by the printer.stub.dir system property; pages are
 * counted by their "%%Page:" lines. It checks direct printing, the print dialog's Cancel and Print
 * buttons, and that a failing printer shows a message dialog. Each dialog step starts printing
 * later on the event thread, then waits with dialogWith for the dialog carrying a given button and
 * presses it.
 */
package com.dornemex.cosmic.ctrl.print;

import static com.dornemex.cosmic.ctrl.print.PrintTestSupport.dialogWith;
import static com.dornemex.cosmic.ctrl.print.PrintTestSupport.find;
import static com.dornemex.cosmic.ctrl.print.PrintTestSupport.onEdt;
import static com.dornemex.cosmic.ctrl.print.PrintTestSupport.press;
import static org.junit.jupiter.api.Assertions.*;

import com.dornemex.cosmic.ctrl.print.printjob.BufferPrintJob;
import com.dornemex.cosmic.ctrl.print.resource.Resources;

import java.awt.print.PageFormat;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KDPrinterPrintTest {

	@TempDir
	Path dir;

	/**
	 * Sorts by file name, so the indexes stay the same between calls.
	 */
	private File[] printed() {
		File[] files = dir.toFile().listFiles();
		Arrays.sort(files);
		return files;
	}

	/**
	 * Counts the lines that start with "%%Page:", one per printed page.
	 */
	private static long pages(File ps) throws Exception {
		return Files.readAllLines(ps.toPath()).stream().filter(l -> l.startsWith("%%Page:")).count();
	}

	/**
	 * Clearing the property stops later tests from printing into this test's deleted temp folder.
	 */
	@AfterEach
	void forgetFolder() {
		System.clearProperty("printer.stub.dir");
	}

	@Test
	void printDirectAndThePrintDialogSendThePagesToThePrinter() throws Exception {
		System.setProperty("printer.stub.dir", dir.toString());
		KDPrinter printer = new KDPrinter();
		printer.addPrintJob(new BufferPrintJob("direct", PrintTestSupport.pages(3), new PageFormat()));
		assertEquals("File Printer", printer.getPrintService().getName());

		printer.printDirect();
		assertEquals(1, printed().length);
		assertEquals(3, pages(printed()[0]));

		// the dialog: cancel prints nothing and drops the copies chosen; print prints
		SwingUtilities.invokeLater(printer::print);
		JDialog dialog = dialogWith(Resources.getMsg("button.cancel"));
		// Copies are set to 2 and then cancelled, and the model still reporting 1 shows that
		// Cancel discards the dialog's changes.
		onEdt(() -> find(dialog, JSpinner.class, "copies").setValue(2));
		press(dialog, Resources.getMsg("button.cancel"));
		assertEquals(1, printed().length);
		assertEquals(1, printer.getPrintConfig().getModel().getCopies());

		SwingUtilities.invokeLater(printer::print);
		press(dialogWith(Resources.getMsg("button.print")), Resources.getMsg("button.print"));
		assertEquals(2, printed().length);
		assertEquals(3, pages(printed()[1]));

		// a printer that fails says so, though no preview is open and no parent window was set
		System.setProperty("printer.stub.dir", new File(dir.toFile(), "missing").getPath());
		SwingUtilities.invokeLater(printer::printDirect);
		press(dialogWith(UIManager.getString("OptionPane.okButtonText")), UIManager.getString("OptionPane.okButtonText"));
	}
}
