/*
 * Keeps the printer's settings model, a changed flag and the dialog additions registered for that
 * printer. setChange marks edits, and checkChange later turns a set flag into a single
 * fireConfigChange call on the printer; clear resets both the model and the flag. Extra tabs are
 * kept by key in registration order and handed out as {key, class, index} arrays. setPrintPanel
 * records a replacement panel class and can swap in a different model.
 */
package com.dornemex.cosmic.ctrl.print;

import com.dornemex.cosmic.ctrl.print.config.ui.PrintConfigModel;
import com.dornemex.cosmic.ctrl.print.printjob.BufferPrintJob;
import com.dornemex.cosmic.ctrl.print.printjob.IPrintJob;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.print.PrintService;

/**
 * The printer's settings: the model the dialogs edit, whether a dialog changed it, the extra
 * panels of the print dialog and the panel that replaces its printer page.
 */
public class ConfigManager {

	private final KDPrinter printer;

	/**
	 * Replaced only by setPrintPanel with a non-null model; clear resets the current model in
	 * place.
	 */
	private PrintConfigModel model = new PrintConfigModel();

	private boolean change;

	/**
	 * Keyed by tab name; each value is {class, index}.
	 */
	private final Map<String, Object[]> configUIs = new LinkedHashMap<String, Object[]>();

	private Class printPanelClass;

	public ConfigManager(KDPrinter printer) {
		this.printer = printer;
	}

	public PrintService getPrintService() {
		return model.getPrintService();
	}

	/**
	 * The name of the printer's first job, or "KDPrinter" when it has none.
	 */
	public String getPrintJobName() {
		// Only the job for paper index 0 is looked at. No print job, a job that is not a
		// BufferPrintJob, or a job with no name all give the fixed name.
		IPrintJob job = printer.getPrintJob() == null ? null : printer.getPrintJob().getPrintJobByPaperIndex(0);
		if (job instanceof BufferPrintJob && ((BufferPrintJob) job).getName() != null) {
			return ((BufferPrintJob) job).getName();
		}
		return "KDPrinter";
	}

	public PrintConfigModel getModel() {
		return model;
	}

	public void setChange(boolean change) {
		this.change = change;
	}

	/**
	 * Tells the printer's listeners when a dialog changed the settings.
	 */
	public void checkChange() {
		if (change) {
			// Cleared before firing, so a listener that calls checkChange again does not fire a
			// second time.
			change = false;
			printer.fireConfigChange();
		}
	}

	public void clear() {
		model.reset();
		change = false;
	}

	/**
	 * Adds a panel (a Component class with a no-argument constructor) to the print dialog as a tab
	 * named key, at the given tab index.
	 */
	public void registerConfigUI(String key, Class configUIClass, int index) {
		// Registering a key that already exists replaces its class and index but keeps its first
		// position in the order.
		configUIs.put(key, new Object[] { configUIClass, Integer.valueOf(index) });
	}

	public void unRegisterConfigUI(String key) {
		configUIs.remove(key);
	}

	/**
	 * The registered panels as {key, class, index}, in registration order.
	 */
	public List<Object[]> getConfigUIs() {
		List<Object[]> list = new ArrayList<Object[]>();
		for (Map.Entry<String, Object[]> e : configUIs.entrySet()) {
			// Builds a fresh list of new arrays, so changing the list or its arrays does not
			// change the registrations.
			list.add(new Object[] { e.getKey(), e.getValue()[0], e.getValue()[1] });
		}
		return list;
	}

	/**
	 * Replaces the printer page of the print dialog by a panel of the class (built with the model
	 * when it has such a constructor) and, when model is not null, the model.
	 */
	public void setPrintPanel(Class panelClass, PrintConfigModel model) {
		this.printPanelClass = panelClass;
		// A null model keeps the current one.
		if (model != null) {
			this.model = model;
		}
	}

	public Class getPrintPanelClass() {
		return printPanelClass;
	}
}
