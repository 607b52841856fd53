/*
 * Implements the host callback for a desktop designer. Report bytes come from and go to a local
 * file, and a save asks the user through a file chooser when no file is set or save-as is
 * requested. Setters drive the lock and bill answers, and the host-only hooks answer null or
 * false.
 */
package com.dornemex.cosmic.ctrl.ext;

import com.dornemex.cosmic.ctrl.common.exception.AppFrameworkException;
import com.dornemex.cosmic.ctrl.ext.immit.IExtCallback;
import com.dornemex.cosmic.ctrl.ext.immit.bill.BillProp;
import com.dornemex.cosmic.ctrl.stub.bill.BillCatalogue;
import com.dornemex.cosmic.ctrl.workbench.persist.IIOProvider;
import com.dornemex.cosmic.ctrl.workbench.ui.Perspective;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The standalone callback: the report is a .kds file (none, or one not yet there, for a new blank
 * report), saved back to that file or to one the user names; the template is locked by another
 * user only where a lock holder is set; no preset reports.
 */
public class BasicExtCallback implements IExtCallback {

	/**
	 * Every successful save updates this, so after a save-as the later plain saves go to the newly
	 * chosen file.
	 */
	private File reportFile;

	public BasicExtCallback() {
	}

	public BasicExtCallback(File reportFile) {
		this.reportFile = reportFile;
	}

	public File getReportFile() {
		return reportFile;
	}

	/**
	 * The file the report is read from and saved to; null makes the next save ask for one.
	 */
	public void setReportFile(File reportFile) {
		this.reportFile = reportFile;
	}

	public InputStream getReportData() {
		// a file not yet there is a new report to be saved there
		if (reportFile == null || !reportFile.exists()) {
			return null;
		}
		try {
			return new FileInputStream(reportFile);
		} catch (FileNotFoundException e) {
			// Reached when the file exists but cannot be opened, for example a directory or an
			// unreadable file. The exception is wrapped in the framework's unchecked error.
			throw new AppFrameworkException(e);
		}
	}

	public boolean saveReportData(byte[] data, boolean saveAs) {
		File file = reportFile;
		if (file == null || saveAs) {
			file = chooseFile();
			// Dialog cancelled: nothing is written, reportFile is unchanged and false is returned.
			if (file == null) {
				return false;
			}
		}
		try {
			// Files.write creates the file or truncates it. On failure, the assignment below is
			// skipped, so reportFile keeps its old value.
			Files.write(file.toPath(), data);
		} catch (IOException e) {
			throw new AppFrameworkException(e);
		}
		reportFile = file;
		return true;
	}

	/**
	 * Asks the user where to save; a name without extension gets ".kds".
	 */
	protected File chooseFile() {
		// Opens in the working directory with a .kds filter.
		JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
		chooser.setFileFilter(new FileNameExtensionFilter("*.kds", "kds"));
		if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File file = chooser.getSelectedFile();
		// Only a name with no dot gets the extension: "q1" becomes "q1.kds", while "q1.txt" is
		// kept as typed.
		return file.getName().contains(".") ? file : new File(file.getPath() + ".kds");
	}

	private String lockHolder;

	/**
	 * The other user who holds the template lock; null (the default) for no lock.
	 */
	public void setLockHolder(String lockHolder) {
		this.lockHolder = lockHolder;
	}

	/**
	 * With no holder, these answers let the user edit. With a holder set, need-lock is true and
	 * acquired is false, and ExtActionManager.save then refuses to save.
	 */
	public boolean isNeedAcquireLock() {
		return lockHolder != null;
	}

	public boolean isUserAcquiredLock() {
		return lockHolder == null;
	}

	public String getLockHolderName() {
		return lockHolder;
	}

	/**
	 * Never a preset report, so no save is blocked on that ground.
	 */
	public boolean isPeset() {
		return false;
	}

	public boolean isMobileTemplate() {
		return false;
	}

	public void closeNotify() {
		// a standalone designer has no host to tell
	}

	public Perspective getPerspective(String perspectiveName) {
		return null;
	}

	public IIOProvider getWorkbenchIOProvider() {
		return null;
	}

	private BillCatalogue billCatalogue;

	/**
	 * The platform's bill catalogue the bill look-ups answer from; without one no bill is found.
	 */
	public void setBillCatalogue(BillCatalogue billCatalogue) {
		this.billCatalogue = billCatalogue;
	}

	public BillProp fetchBillTarget() {
		return billCatalogue == null ? null : billCatalogue.fetchBillTarget();
	}

	public String getEntityPath(String id, String appId) {
		return billCatalogue == null ? null : billCatalogue.getEntityPath(id, appId);
	}

	public void setSelectedBill(BillProp prop) {
		if (billCatalogue != null) {
			billCatalogue.setSelectedBill(prop);
		}
	}
}
