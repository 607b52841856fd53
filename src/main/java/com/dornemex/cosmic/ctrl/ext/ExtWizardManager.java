/*
 * Caches the designer's wizards by key, building one on first request and returning that same
 * instance afterwards.
 */
package com.dornemex.cosmic.ctrl.ext;

import com.dornemex.cosmic.ctrl.ext.ui.wizards.io.WizardImport;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes each wizard of the designer once and keeps it.
 */
public class ExtWizardManager implements IExtWizardManager {

	private final KDExt ext;

	private final Map<String, Object> wizards = new HashMap<String, Object>();

	public ExtWizardManager(KDExt ext) {
		this.ext = ext;
	}

	public Object getWizard(String key) {
		return getWizard(key, true);
	}

	public Object getWizard(String key, boolean create) {
		Object wizard = wizards.get(key);
		// Only the import key can be built. Any other key yields null and nothing is cached. With
		// create false, a wizard not built yet stays null.
		if (wizard == null && create && Wizard_Import.equals(key)) {
			wizard = new WizardImport(ext);
			wizards.put(key, wizard);
		}
		return wizard;
	}
}
