/*
 * Launches the designer from the command line. It builds the host callback and the designer window
 * on the Swing event thread, loads the report, and shows the window only when loading succeeds.
 */
package com.dornemex.cosmic.ctrl.ext;

import com.dornemex.cosmic.ctrl.ext.util.MessageUtil;
import com.dornemex.cosmic.ctrl.workbench.splash.NotifyObject;
import com.dornemex.cosmic.ctrl.stub.bill.BillCatalogue;

import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Starts the report designer on a .kds file (the argument) or on a new blank report; the JVM setting
 * cosmic.template.lock.holder names another user who holds the template lock.
 */
public class KDExtLauncher {

	public static void main(String[] args) {
		// Only the first argument is used; any further ones are ignored.
		File file = args.length > 0 ? new File(args[0]) : null;
		SwingUtilities.invokeLater(() -> {
			BasicExtCallback callback = new BasicExtCallback(file);
			callback.setBillCatalogue(new BillCatalogue());
			callback.setLockHolder(System.getProperty("cosmic.template.lock.holder"));
			KDExt ext = new KDExt(callback);
			try {
				ext.refresh();
			} catch (Exception e) {
				// the splash ends, then the reason is shown
				NotifyObject.getCurrentInstance().notice(100, null);
				// When the exception wraps another, the inner one's message is shown.
				Throwable cause = e.getCause() != null ? e.getCause() : e;
				MessageUtil.msgbox(null, cause.getMessage());
				// The window is disposed without ever being shown, which ends the launch.
				ext.dispose();
				return;
			}
			ext.setVisible(true);
		});
	}
}
