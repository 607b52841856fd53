package com.dornemex.cosmic.ctrl.stub.printer;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;

/**
 * STAND-IN for a printer device (see README, "Stand-ins"): registered through
 * META-INF/services/javax.print.PrintServiceLookup, it offers the JDK's print service lookup one
 * printer, {@link FilePrintService}, which writes each print job to a PostScript file.
 */
public class FilePrintServiceLookup extends PrintServiceLookup {

	private static final PrintService SERVICE = new FilePrintService();

	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
		// Any non-empty attribute set yields no printer here, even one the service supports,
		// unlike platform lookups, which check each attribute.
		if ((flavor == null || SERVICE.isDocFlavorSupported(flavor))
				&& (attributes == null || attributes.isEmpty())) {
			return new PrintService[] { SERVICE };
		}
		return new PrintService[0];
	}

	public PrintService[] getPrintServices() {
		return new PrintService[] { SERVICE };
	}

	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
		return new MultiDocPrintService[0];
	}

	public PrintService getDefaultPrintService() {
		return SERVICE;
	}
}
