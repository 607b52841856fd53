/*
 * Builds the print dialog from the config's model: a printer list, a copies spinner and a check
 * box, or a custom panel class when the config names one. The config's extra panels are added as
 * tabs. The chosen button is mapped to a status code, and only the built-in controls write back to
 * the model. When a custom panel is used, that panel is left to update the model itself.
 */
package com.dornemex.cosmic.ctrl.print.config.ui;

import com.dornemex.cosmic.ctrl.print.ConfigManager;
import com.dornemex.cosmic.ctrl.print.KDPConstant;
import com.dornemex.cosmic.ctrl.print.resource.Resources;

import java.awt.Component;
import java.awt.GridLayout;
import java.util.List;

import javax.print.PrintService;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;

/**
 * The print dialog: printer, copies and "print with this printer next time", with the panels
 * registered on the ConfigManager as further tabs.
 */
public class KDPrintServiceUI {

	/**
	 * @return 1 print, 2 cancel, 3 preview
	 */
	public static int printdialog(ConfigManager config, Component owner) {
		PrintConfigModel model = config.getModel();
		PrintService[] services = model.getPrintServices();
		JComboBox<String> printers = new JComboBox<String>();
		printers.setName("printer");
		for (PrintService service : services) {
			printers.addItem(service.getName());
		}
		PrintService current = model.getPrintService();
		if (current != null) {
			printers.setSelectedItem(current.getName());
		}
		// The copies limit is at least 1, and the starting value is capped at it; for example 120
		// copies with a limit of 99 start at 99.
		int max = Math.max(1, model.getMaxCopies());
		JSpinner copies = new JSpinner(new SpinnerNumberModel(Math.min(model.getCopies(), max), 1, max, 1));
		copies.setName("copies");
		JCheckBox direct = new JCheckBox(Resources.getMsg("label.printdirect"), model.getPrintDirect());
		direct.setName("printdirect");

		Component page;
		// A custom panel replaces the built-in controls, so the printer list and spinner above are
		// never shown, and the write-back further down is skipped.
		if (config.getPrintPanelClass() != null) {
			page = newPanel(config.getPrintPanelClass(), model);
		} else {
			JPanel panel = new JPanel(new GridLayout(0, 2, 6, 6));
			panel.add(new JLabel(Resources.getMsg("label.printer")));
			panel.add(printers);
			panel.add(new JLabel(Resources.getMsg("label.copies")));
			panel.add(copies);
			panel.add(direct);
			page = panel;
		}
		Component content = page;
		List<Object[]> uis = config.getConfigUIs();
		if (!uis.isEmpty()) {
			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab(Resources.getMsg("dialog.print"), page);
			for (Object[] ui : uis) {
				// Each entry is {title, panel class, position}. The position is kept within the
				// existing tabs, so 5 with two tabs inserts at 2 (the end) and -1 inserts at 0.
				int index = Math.max(0, Math.min(((Integer) ui[2]).intValue(), tabs.getTabCount()));
				// Tab panels get a null model, so newPanel always builds them with their
				// no-argument constructor.
				tabs.insertTab((String) ui[0], null, newPanel((Class) ui[1], null), null, index);
			}
			content = tabs;
		}

		Object[] options = { Resources.getMsg("button.print"), Resources.getMsg("button.cancel"),
				Resources.getMsg("button.preview") };
		int answer = JOptionPane.showOptionDialog(owner, content, Resources.getMsg("dialog.print"),
				JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
		// Button 0 prints and button 2 previews. Button 1 and a closed dialog (-1) both cancel.
		int status = answer == 0 ? KDPConstant.STATUS_PRINT : answer == 2 ? KDPConstant.STATUS_PREVIEW : KDPConstant.STATUS_CANCEL;
		if (status != KDPConstant.STATUS_CANCEL && config.getPrintPanelClass() == null) {
			int i = printers.getSelectedIndex();
			// With no printers listed, nothing can be selected, and the current service is kept.
			PrintService service = i < 0 ? current : services[i];
			int n = ((Number) copies.getValue()).intValue();
			// Services are compared by reference. The change flag is raised only when a value
			// really differs, while the values are always written back.
			if (service != current || n != model.getCopies() || direct.isSelected() != model.getPrintDirect()) {
				config.setChange(true);
			}
			model.setPrintService(service);
			model.setCopies(n);
			model.setPrintDirect(direct.isSelected());
		}
		return status;
	}

	/**
	 * When a model is given, the class's (PrintConfigModel) constructor is tried first, and its
	 * no-argument constructor when it has none. Any other reflection failure becomes an
	 * IllegalArgumentException.
	 */
	private static Component newPanel(Class panelClass, PrintConfigModel model) {
		try {
			if (model != null) {
				try {
					return (Component) panelClass.getConstructor(PrintConfigModel.class).newInstance(model);
				} catch (NoSuchMethodException e) {
					// the class has only a no-argument constructor
				}
			}
			return (Component) panelClass.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("cannot build print panel " + panelClass.getName(), e);
		}
	}
}
