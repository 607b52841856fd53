/*
 * Builds four Swing actions keyed by the IExtActionManager command names, each running a lambda,
 * and keeps them in order for menus. save is the shared path for save and save-as: it collects the
 * active book, checks the callback's permissions and hands the packed bytes to the callback.
 */
package com.dornemex.cosmic.ctrl.ext;

import com.dornemex.cosmic.ctrl.common.LanguageManager;
import com.dornemex.cosmic.ctrl.common.exception.AppFrameworkException;
import com.dornemex.cosmic.ctrl.common.util.LogUtil;
import com.dornemex.cosmic.ctrl.excel.impl.SpreadContext;
import com.dornemex.cosmic.ctrl.ext.immit.IExtCallback;
import com.dornemex.cosmic.ctrl.ext.rd.RptPerspective;
import com.dornemex.cosmic.ctrl.ext.ui.wizards.io.WizardImport;
import com.dornemex.cosmic.ctrl.ext.util.MessageUtil;
import com.dornemex.cosmic.ctrl.ext.util.MiscUtil;
import com.dornemex.cosmic.ctrl.kds.io.BookIOUtil;
import com.dornemex.cosmic.ctrl.workbench.ui.Perspective;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.apache.log4j.Logger;

/**
 * The designer's own actions: open a report file, save through the callback, save as, exit.
 */
public class ExtActionManager implements IExtActionManager {

	private static final Logger logger = LogUtil.getPackageLogger(ExtActionManager.class);

	/**
	 * Resolves key against this class's language messages, passing defaultVal along.
	 */
	public static String getLocalText(String key, String defaultVal) {
		return LanguageManager.getLangMessage(key, ExtActionManager.class, defaultVal);
	}

	private final KDExt ext;

	/**
	 * Keeps the order of the add calls, and getActions returns the actions in that order.
	 */
	private final Map<String, Action> actions = new LinkedHashMap<String, Action>();

	public ExtActionManager(KDExt ext) {
		this.ext = ext;
		// The import wizard is looked up when the action runs, not when it is built.
		add(ACTION_OPEN, getLocalText("open", "打开..."), () -> ((WizardImport) ext.getExtWizardManager()
				.getWizard(IExtWizardManager.Wizard_Import)).openFile());
		add(ACTION_SAVE, getLocalText("save", "保存"), () -> save(false));
		add(ACTION_SAVE_AS, getLocalText("saveAs", "另存为..."), () -> save(true));
		// Exit posts a window-closing event and does not quit directly, so the frame's own close
		// handling decides what happens.
		add(ACTION_EXIT, getLocalText("exit", "退出"),
				() -> ext.dispatchEvent(new WindowEvent(ext, WindowEvent.WINDOW_CLOSING)));
	}

	private void add(String key, String name, Runnable job) {
		Action action = new AbstractAction(name) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				job.run();
			}
		};
		// The key also serves as the action command, so one listener can tell the actions apart.
		action.putValue(Action.ACTION_COMMAND_KEY, key);
		actions.put(key, action);
	}

	public Action getAction(String key) {
		return actions.get(key);
	}

	/**
	 * The actions in menu order.
	 */
	public Action[] getActions() {
		return actions.values().toArray(new Action[0]);
	}

	/**
	 * Ends the cell edit, commits the property panels and hands the packed book to the callback;
	 * preset reports and templates locked by another user are not saved.
	 */
	public boolean save(boolean saveAs) {
		SpreadContext context = MiscUtil.getActiveSpreadContext(ext);
		if (context == null) {
			// No active spreadsheet, so there is nothing to save.
			return false;
		}
		// Ended first so that a value still being typed goes into the book packed below.
		context.getStateManager().stopEditing();
		Perspective perspective = ext.getPerspective(KDExt.REPORT_DESIGNER_PERSPECTIVE, false);
		if (perspective instanceof RptPerspective) {
			((RptPerspective) perspective).getBeanBindManager().commitPropertySheetPanels();
		}
		IExtCallback callback = ext.getExtCallback();
		if (callback.isPeset() || (callback.isNeedAcquireLock() && !callback.isUserAcquiredLock())) {
			MessageUtil.msgbox(ext, getLocalText("cannotSave", "当前报表不允许保存。"));
			return false;
		}
		try {
			// The callback decides where to write, including any save-as dialog. A false from it,
			// such as a cancelled dialog, is returned without a message.
			return callback.saveReportData(BookIOUtil.smartPack(context.getBook()), saveAs);
		} catch (IOException | AppFrameworkException e) {
			// Packing and writing failures both end here: they are logged with the stack trace and
			// shown with the exception message appended.
			logger.error("save failed", e);
			MessageUtil.msgbox(ext, getLocalText("saveFailed", "保存失败：") + e.getMessage());
			return false;
		}
	}
}
