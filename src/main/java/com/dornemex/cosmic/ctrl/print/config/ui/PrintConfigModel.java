/*
 * Holds one print's settings. The service is looked up lazily and cached, the copies and
 * print-next-time flag are kept, and the dynamic paper flag and copies limit go with them. reset()
 * clears only the per-print choices, so dynamicPaper and maxCopies survive it.
 */
package com.dornemex.cosmic.ctrl.print.config.ui;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * The print settings: the chosen print service (the system default until one is chosen), the
 * copies, whether to print with this printer next time, the dynamic paper and the copies limit.
 * reset() drops the choices of one print (service, copies, print-next-time).
 */
public class PrintConfigModel {

	private PrintService printService;

	private int copies = 1;

	private boolean printDirect;

	private boolean dynamicPaper;

	private int maxCopies = 99;

	public PrintService[] getPrintServices() {
		// The services are looked up again on every call, so the list can change between calls.
		return PrintServiceLookup.lookupPrintServices(null, null);
	}

	public PrintService getPrintService() {
		// The fallback order is the system default, then the first installed service, then null. A
		// null result is not cached, so the next call looks again.
		if (printService == null) {
			printService = PrintServiceLookup.lookupDefaultPrintService();
			if (printService == null) {
				PrintService[] services = getPrintServices();
				printService = services.length > 0 ? services[0] : null;
			}
		}
		return printService;
	}

	public void setPrintService(PrintService printService) {
		this.printService = printService;
	}

	public int getCopies() {
		return copies;
	}

	public void setCopies(int copies) {
		this.copies = copies;
	}

	public boolean getPrintDirect() {
		return printDirect;
	}

	public void setPrintDirect(boolean printDirect) {
		this.printDirect = printDirect;
	}

	public boolean isDynamicPaper() {
		return dynamicPaper;
	}

	public void setDynamicPaper(boolean dynamicPaper) {
		this.dynamicPaper = dynamicPaper;
	}

	public int getMaxCopies() {
		return maxCopies;
	}

	public void setMaxCopies(int maxCopies) {
		this.maxCopies = maxCopies;
	}

	/**
	 * dynamicPaper and maxCopies are kept.
	 */
	public void reset() {
		printService = null;
		copies = 1;
		printDirect = false;
	}
}
