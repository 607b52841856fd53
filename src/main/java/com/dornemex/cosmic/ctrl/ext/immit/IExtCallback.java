/*
 * Everything the designer needs from whoever embeds it goes through this interface. The designer
 * reads the report's .kds bytes from here and passes them back to be stored. It also asks whether
 * a template lock is needed, whether it is held and by whom, and whether the report is preset and
 * so cannot be saved. The host may replace perspectives by name, choose where the workbench keeps
 * its trim catalogue, and run the bill picker for hyperlink targets. The designer reports its own
 * closing through closeNotify.
 */
package com.dornemex.cosmic.ctrl.ext.immit;

import com.dornemex.cosmic.ctrl.ext.immit.bill.BillProp;
import com.dornemex.cosmic.ctrl.workbench.persist.IIOProvider;
import com.dornemex.cosmic.ctrl.workbench.ui.Perspective;

import java.io.InputStream;

/**
 * The host of the report designer: it hands over the report, stores it, holds the template lock
 * and may supply perspectives and the workbench storage.
 */
public interface IExtCallback {

	/**
	 * The .kds content of the report, or null for a new blank report.
	 */
	InputStream getReportData();

	/**
	 * Stores the report's .kds content; saveAs asks for a new place. False when nothing was saved.
	 */
	boolean saveReportData(byte[] data, boolean saveAs);

	/**
	 * Whether editing the template needs its lock.
	 */
	boolean isNeedAcquireLock();

	/**
	 * Whether this user holds the template lock.
	 */
	boolean isUserAcquiredLock();

	/**
	 * The user who holds the template lock.
	 */
	String getLockHolderName();

	/**
	 * Whether the report is a preset one, which cannot be saved.
	 */
	boolean isPeset();

	boolean isMobileTemplate();

	/**
	 * The designer has closed.
	 */
	void closeNotify();

	/**
	 * A perspective of the host for the name, or null for the designer's own.
	 */
	Perspective getPerspective(String perspectiveName);

	/**
	 * Where the workbench keeps its trim catalogue, or null for its config folder.
	 */
	IIOProvider getWorkbenchIOProvider();

	/**
	 * Lets the user pick a bill of the platform's catalogue as a hyperlink target; null when
	 * cancelled.
	 */
	BillProp fetchBillTarget();

	/**
	 * The catalogue path of the bill with this ID in this app, or null.
	 */
	String getEntityPath(String id, String appId);

	/**
	 * The bill the next pick starts from.
	 */
	void setSelectedBill(BillProp prop);
}
