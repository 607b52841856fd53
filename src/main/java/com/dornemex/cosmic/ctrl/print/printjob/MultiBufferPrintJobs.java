/*
 * Chains several print jobs into one sequence. A running paper index is walked through the jobs in
 * the order they were added, subtracting each job's page count until the index falls inside one
 * job. The printer is shared: setPrinter pushes it to every held job, and addPrintJob pushes it to
 * each new one. The prepared flag skips repeat pagination until a job is added or clear() runs,
 * unless re-fetching was switched on through changeReFecthPage.
 */
package com.dornemex.cosmic.ctrl.print.printjob;

import com.dornemex.cosmic.ctrl.print.KDPConstant;
import com.dornemex.cosmic.ctrl.print.KDPrinter;
import com.dornemex.cosmic.ctrl.print.ui.component.Paper;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * The printer's jobs one after another: paper indexes run on from one job into the next.
 * Pagination is prepared once after jobs are added; with re-fetching on, every
 * preparePagination() cuts all jobs again.
 */
public class MultiBufferPrintJobs implements IPrintJob {

	/**
	 * The order in which jobs are added is the order of their papers.
	 */
	private final List<IPrintJob> jobs = new ArrayList<IPrintJob>();

	private KDPrinter printer;

	private boolean reFetchPage;

	/**
	 * Reset by addPrintJob and clear, so the next preparePagination cuts every job again.
	 */
	private boolean prepared;

	public void setPrinter(KDPrinter printer) {
		this.printer = printer;
		for (IPrintJob job : jobs) {
			job.setPrinter(printer);
		}
	}

	public void addPrintJob(IPrintJob job) {
		// A job added before setPrinter receives null here and gets the printer when setPrinter
		// later loops over the jobs.
		job.setPrinter(printer);
		jobs.add(job);
		prepared = false;
	}

	public void preparePagination() {
		if (prepared && !reFetchPage) {
			return;
		}
		for (IPrintJob job : jobs) {
			job.preparePagination();
		}
		prepared = true;
	}

	public void changeReFecthPage(boolean reFetchPage) {
		this.reFetchPage = reFetchPage;
	}

	public void clear() {
		for (IPrintJob job : jobs) {
			job.clear();
		}
		jobs.clear();
		prepared = false;
	}

	public int getTaskCount() {
		return jobs.size();
	}

	public IPrintJob getPrintJob(int taskIndex) {
		return jobs.get(taskIndex);
	}

	public int getPageCount() {
		int count = 0;
		for (IPrintJob job : jobs) {
			count += job.getPageCount();
		}
		return count;
	}

	public IPrintJob getPrintJobByPaperIndex(int paperIndex) {
		for (IPrintJob job : jobs) {
			int count = job.getPageCount();
			// Example with jobs of 3 and 5 pages and index 4: 4 is not below 3, so it becomes 1
			// and lands on page 1 of the second job. A negative index gives null at the first job,
			// and an index of 8 or more runs past every job and gives null.
			if (paperIndex < count) {
				return paperIndex < 0 ? null : job.getPrintJobByPaperIndex(paperIndex);
			}
			paperIndex -= count;
		}
		return null;
	}

	public Paper getPaper(int paperIndex) {
		for (IPrintJob job : jobs) {
			int count = job.getPageCount();
			if (paperIndex < count) {
				return paperIndex < 0 ? null : job.getPaper(paperIndex);
			}
			paperIndex -= count;
		}
		return null;
	}

	/**
	 * The page dialog of the first job.
	 */
	public int pageDialog2(Component parent, boolean isPreviewing) {
		// With no jobs there is no paper to set, so it reports STATUS_CANCEL without showing a
		// dialog.
		return jobs.isEmpty() ? KDPConstant.STATUS_CANCEL : jobs.get(0).pageDialog2(parent, isPreviewing);
	}
}
