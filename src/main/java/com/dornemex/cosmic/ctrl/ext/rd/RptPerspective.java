/*
 * Abstract base for report perspectives. Subclasses decide which SpreadContext the report uses.
 * The base class keeps a single BeanBindManager per perspective, which is created lazily.
 */
package com.dornemex.cosmic.ctrl.ext.rd;

import com.dornemex.cosmic.ctrl.excel.impl.SpreadContext;
import com.dornemex.cosmic.ctrl.workbench.persist.IIOProvider;
import com.dornemex.cosmic.ctrl.workbench.ui.Perspective;

/**
 * A perspective holding a report's spread and property sheet panels.
 */
public abstract class RptPerspective extends Perspective {

	private static final long serialVersionUID = 1L;

	// made on first use: trims ask for it while the layout is built, before fields are set
	private BeanBindManager beanBindManager;

	public RptPerspective(String perspectiveName, String version) {
		super(perspectiveName, version);
	}

	public RptPerspective(String perspectiveName, String version, IIOProvider ioProvider) {
		super(perspectiveName, version, ioProvider);
	}

	/**
	 * The spread that shows the report.
	 */
	public abstract SpreadContext getSpreadContext();

	/**
	 * Once the manager has been created, every later call returns that same instance, so all trims
	 * share one BeanBindManager.
	 */
	public BeanBindManager getBeanBindManager() {
		if (beanBindManager == null) {
			beanBindManager = new BeanBindManager();
		}
		return beanBindManager;
	}
}
