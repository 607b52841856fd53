package com.dornemex.cosmic.ctrl.stub.printer;

import com.dornemex.cosmic.ctrl.common.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.ServiceUIFactory;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;
import javax.print.attribute.standard.PrinterName;

/**
 * STAND-IN for a printer device (see README, "Stand-ins"): the printer "File Printer". Each print
 * job is written as PostScript, through the JDK's stream print service, to a new file
 * "printer-stub-&lt;time&gt;-&lt;n&gt;.ps" in the folder of the system property "printer.stub.dir"
 * (the system temp folder when unset). What the printer supports is what that stream service
 * supports.
 */
public class FilePrintService implements PrintService {

	public static final String NAME = "File Printer";

	private static final String PS = "application/postscript";

	private static int jobs;

	/** The JDK's PostScript stream service, on no stream, answers the attribute questions. */
	private final StreamPrintService template = streamService(DocFlavor.SERVICE_FORMATTED.PAGEABLE,
			OutputStream.nullOutputStream());

	private static StreamPrintService streamService(DocFlavor flavor, OutputStream out) {
		StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(flavor, PS);
		if (factories.length == 0) {
			throw new IllegalStateException("the JDK has no PostScript stream print service for " + flavor);
		}
		return factories[0].getPrintService(out);
	}

	/**
	 * A new file for the next print job.
	 */
	static synchronized File nextFile() {
		String dir = System.getProperty("printer.stub.dir", System.getProperty("java.io.tmpdir"));
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
		return new File(dir, "printer-stub-" + time + "-" + (++jobs) + ".ps");
	}

	public String getName() {
		return NAME;
	}

	public DocPrintJob createPrintJob() {
		return new DocPrintJob() {
			public PrintService getPrintService() {
				return FilePrintService.this;
			}

			public PrintJobAttributeSet getAttributes() {
				return new HashPrintJobAttributeSet();
			}

			// Job listeners are dropped here, so none of them hears a print event, whereas the
			// JDK's stream print jobs report events to theirs.
			public void addPrintJobListener(PrintJobListener listener) {
			}

			public void removePrintJobListener(PrintJobListener listener) {
			}

			public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
			}

			public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
			}

			public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
				File file = nextFile();
				try (OutputStream out = new FileOutputStream(file)) {
					streamService(doc.getDocFlavor(), out).createPrintJob().print(doc, attributes);
				} catch (IOException e) {
					throw new PrintException(e);
				}
				LogUtil.getPackageLogger(FilePrintService.class).info("printed to " + file);
			}
		};
	}

	public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
	}

	public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
	}

	public PrintServiceAttributeSet getAttributes() {
		PrintServiceAttributeSet set = new HashPrintServiceAttributeSet(template.getAttributes());
		set.add(new PrinterName(NAME, null));
		return set;
	}

	public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
		return category == PrinterName.class ? category.cast(new PrinterName(NAME, null)) : template.getAttribute(category);
	}

	public DocFlavor[] getSupportedDocFlavors() {
		return template.getSupportedDocFlavors();
	}

	public boolean isDocFlavorSupported(DocFlavor flavor) {
		return template.isDocFlavorSupported(flavor);
	}

	public Class<?>[] getSupportedAttributeCategories() {
		return template.getSupportedAttributeCategories();
	}

	public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
		return template.isAttributeCategorySupported(category);
	}

	public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
		return template.getDefaultAttributeValue(category);
	}

	public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor,
			AttributeSet attributes) {
		return template.getSupportedAttributeValues(category, flavor, attributes);
	}

	public boolean isAttributeValueSupported(Attribute value, DocFlavor flavor, AttributeSet attributes) {
		return template.isAttributeValueSupported(value, flavor, attributes);
	}

	public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
		return template.getUnsupportedAttributes(flavor, attributes);
	}

	public ServiceUIFactory getServiceUIFactory() {
		return null;
	}

	public String toString() {
		return NAME;
	}
}
