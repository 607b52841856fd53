/*
 * Prints a job's papers through javax.print. The selected papers are wrapped in a Pageable whose
 * page i is the job's paper first+i, and the document is sent to the configured service with the
 * copies and job name. A missing service or a print failure is reported to the user through the
 * printer's prompt instead of being thrown.
 */
package com.dornemex.cosmic.ctrl.print.control;

import com.dornemex.cosmic.ctrl.common.KDToolkit;
import com.dornemex.cosmic.ctrl.print.ConfigManager;
import com.dornemex.cosmic.ctrl.print.KDPrinter;
import com.dornemex.cosmic.ctrl.print.printjob.IPrintJob;
import com.dornemex.cosmic.ctrl.print.resource.Resources;
import com.dornemex.cosmic.ctrl.print.ui.component.Paper;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.text.MessageFormat;

import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;

/**
 * Hands out the printer's papers by index and sends them to the configured print service.
 */
public class ControlPrint {

	private final KDPrinter printer;

	public ControlPrint(KDPrinter printer) {
		this.printer = printer;
	}

	/**
	 * The paper of the printer's jobs, or null past the last one.
	 */
	public Paper getPaper(int index) {
		return printer.getPrintJob().getPaper(index);
	}

	/**
	 * Prints every paper of the job.
	 */
	public void print(IPrintJob job) {
		// All papers from index 0; asking for the page count makes the job paginate when it has
		// not yet.
		print(job, 0, job.getPageCount());
	}

	/**
	 * Prints count papers of the job from the first index on.
	 */
	public void print(final IPrintJob job, final int first, final int count) {
		// The print listeners fire before the service check, so they run even when nothing is
		// printed.
		printer.firePrintListener();
		ConfigManager config = printer.getPrintConfig();
		PrintService service = config.getPrintService();
		if (service == null) {
			printer.prompt(Resources.getMsg("message.noprinter"));
			return;
		}
		// Page indices are relative to first, so with first 3, page 0 is paper 3.
		Pageable pageable = new Pageable() {
			public int getNumberOfPages() {
				return count;
			}

			public PageFormat getPageFormat(int pageIndex) {
				return job.getPaper(first + pageIndex).getPainterInfo().getPageFormat();
			}

			public Printable getPrintable(final int pageIndex) {
				return (g, pf, i) -> {
					Paper paper = job.getPaper(first + pageIndex);
					Graphics2D g2 = (Graphics2D) g.create();
					// The paper paints in units of KDToolkit.getCurrentDpi() per inch. At 96 the
					// factor is 0.75, so 96 units shrink to 72 points, one inch.
					double k = 72.0 / KDToolkit.getCurrentDpi();
					g2.scale(k, k);
					paper.painting(g2, paper.getPainterInfo());
					g2.dispose();
					// Always a page, because getNumberOfPages already limits the indices the
					// service asks for.
					return Printable.PAGE_EXISTS;
				};
			}
		};
		PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
		attributes.add(new Copies(config.getModel().getCopies()));
		attributes.add(new JobName(config.getPrintJobName(), null));
		try {
			service.createPrintJob().print(new SimpleDoc(pageable, DocFlavor.SERVICE_FORMATTED.PAGEABLE, null),
					attributes);
		} catch (PrintException e) {
			// A failed job is shown as a message, with the exception's text in it.
			printer.prompt(MessageFormat.format(Resources.getMsg("message.printerror"), e.getMessage()));
		}
	}
}
