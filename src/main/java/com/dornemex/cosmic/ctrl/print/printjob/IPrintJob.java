/*
 * Contract for content that is cut into papers and reached by a running paper index; jobs can be
 * nested through addPrintJob, and MultiBufferPrintJobs passes the printer it is given on to the
 * jobs it holds.
 */
package com.dornemex.cosmic.ctrl.print.printjob;

import com.dornemex.cosmic.ctrl.print.KDPrinter;
import com.dornemex.cosmic.ctrl.print.ui.component.Paper;

import java.awt.Component;

/**
 * Content to print, cut into papers (pages). Paper indexes count from 0.
 */
public interface IPrintJob {

	void setPrinter(KDPrinter printer);

	/** Cuts the content into papers. */
	void preparePagination();

	/** Drops the papers and their buffers. */
	void clear();

	void addPrintJob(IPrintJob job);

	/**
	 * Shows the page dialog for this job's paper.
	 *
	 * @return 1 when the settings were saved, 2 when the dialog was cancelled
	 */
	int pageDialog2(Component parent, boolean isPreviewing);

	/** The job that holds the paper, or null past the last paper. */
	IPrintJob getPrintJobByPaperIndex(int paperIndex);

	/**
	 * Number of papers from the last pagination; MultiBufferPrintJobs sums these counts to map a
	 * running index onto its jobs.
	 */
	int getPageCount();

	/** The paper, or null past the last paper. */
	Paper getPaper(int paperIndex);
}
