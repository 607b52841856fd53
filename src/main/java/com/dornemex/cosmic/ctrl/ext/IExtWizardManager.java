package com.dornemex.cosmic.ctrl.ext;

/**
 * Hands out the designer's wizards by key.
 */
public interface IExtWizardManager {

	/** The open (import) wizard: a WizardImport. */
	String Wizard_Import = "Wizard_Import";

	/**
	 * The wizard of the key, made on first use; null for an unknown key.
	 */
	Object getWizard(String key);

	/**
	 * The wizard of the key; with create false, null when it was not made yet.
	 */
	Object getWizard(String key, boolean create);
}
