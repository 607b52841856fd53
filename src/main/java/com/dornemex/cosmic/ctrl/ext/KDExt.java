/*
 * Main window of a report designer that loads a workbook from a host callback, prepares it for
 * formula-mode editing and hosts the report perspective. The constructor wires the callback, the
 * UI managers, drag-and-drop and window listeners. refresh() then builds or unpacks a book and
 * hands it to setBook, reporting progress through the splash notice. Closing runs through
 * closeExt, which may save via the callback, then shutdown persists state, notifies the callback,
 * releases chart embedments and disposes the frame. Sheet activation swaps the report perspective
 * into the content pane and fires perspective-change events to the toolbar, menu and status-bar
 * managers.
 */
package com.dornemex.cosmic.ctrl.ext;

import com.dornemex.cosmic.ctrl.common.LanguageManager;
import com.dornemex.cosmic.ctrl.common.exception.AppFrameworkException;
import com.dornemex.cosmic.ctrl.common.exception.QingSpaceException;
import com.dornemex.cosmic.ctrl.common.i18n.CtrlEXTMessages;
import com.dornemex.cosmic.ctrl.common.util.LogUtil;
import com.dornemex.cosmic.ctrl.ext.immit.IExtCallback;
import com.dornemex.cosmic.ctrl.ext.rd.ReportPerspective;
import com.dornemex.cosmic.ctrl.ext.rd.RptPerspective;
import com.dornemex.cosmic.ctrl.ext.ui.wizards.formula.FormulaWizardMisc;
import com.dornemex.cosmic.ctrl.ext.ui.wizards.io.WizardImport;
import com.dornemex.cosmic.ctrl.ext.util.MessageUtil;
import com.dornemex.cosmic.ctrl.ext.util.MiscUtil;
import com.dornemex.cosmic.ctrl.excel.impl.SpreadContext;
import com.dornemex.cosmic.ctrl.kds.io.BookIOUtil;
import com.dornemex.cosmic.ctrl.kds.io.kds.AuthorizationFailedException;
import com.dornemex.cosmic.ctrl.kds.io.kds.HighVersionException;
import com.dornemex.cosmic.ctrl.kds.io.kds.InvalidCouponException;
import com.dornemex.cosmic.ctrl.excel.model.struct.Book;
import com.dornemex.cosmic.ctrl.excel.model.struct.CellBlock;
import com.dornemex.cosmic.ctrl.excel.model.struct.PrintSetup;
import com.dornemex.cosmic.ctrl.excel.model.struct.Sheet;
import com.dornemex.cosmic.ctrl.excel.model.struct.Span;
import com.dornemex.cosmic.ctrl.excel.model.struct.UserObject;
import com.dornemex.cosmic.ctrl.kds.model.struct.embed.ChartRectEmbedment;
import com.dornemex.cosmic.ctrl.excel.model.struct.embed.EmbedObject;
import com.dornemex.cosmic.ctrl.excel.model.struct.embed.EmbedhLayer;
import com.dornemex.cosmic.ctrl.kds.model.struct.embed.dataset.util.ChartUtil;
import com.dornemex.cosmic.ctrl.kds.model.struct.embed.echarts.ChartFrameWorkType;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.BookChangeEvent;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.BookChangeListener;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.SheetChangeEvent;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.SheetChangeListener;
import com.dornemex.cosmic.ctrl.excel.model.util.SortedCellBlockArray;
import com.dornemex.cosmic.ctrl.kds.print.PrintBookTrans;
import com.dornemex.cosmic.ctrl.swing.KDFrame;
import com.dornemex.cosmic.ctrl.workbench.logic.PerspectiveChangeEvent;
import com.dornemex.cosmic.ctrl.workbench.logic.PerspectiveChangeListener;
import com.dornemex.cosmic.ctrl.workbench.persist.TrimDatabase;
import com.dornemex.cosmic.ctrl.workbench.splash.NotifyObject;
import com.dornemex.cosmic.ctrl.workbench.ui.Perspective;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

public class KDExt extends KDFrame implements BookChangeListener {

	private static final Logger logger = LogUtil.getPackageLogger(KDExt.class);

	static {
		// Runs once at class load and replaces the JVM-wide default zone with one keeping the raw
		// offset and ID; a SimpleTimeZone whose start day is 0 has daylight saving turned off, so
		// all later default-zone date handling ignores DST.
		TimeZone tz = TimeZone.getDefault();
		TimeZone.setDefault(new SimpleTimeZone(tz.getRawOffset(), tz.getID(), 0, 0, 0, 0, 0, 0, 0, 0));
	}

	public static final String KEY_KD_EXT_DESIGNER = "kdExtDesigner";

	public static final String KEY_REPORT_DESIGNER = "reportDesigner";

	public static final String KEY_PROPERTY_EDITOR = "propertyEditor";

	public static final String REPORT_DESIGNER_PERSPECTIVE = "Report Designer";

	public static final String USER_HISTORY_FILENAME = "OpenHistory.text";

	private Perspective activePerspective;

	private Perspective reportPerspective;

	private Perspective paramPerspective;

	private Perspective dataPerspective;

	private IExtCallback extCallback;
	
	/**
	 * Set only by refresh on the loading path, just before unpacking; it is never cleared here, so
	 * the value stays bound to that thread afterwards.
	 */
	public static final ThreadLocal<IExtCallback> threadExtCallback = new ThreadLocal<IExtCallback>();

	private IExtActionManager actionManager;

	private IExtWizardManager wizardManager;

	private IExtKeyboardManager keyboardManager;

	private IExtToolbarManager toolbarManager;

	private IExtStatusBarManager statusbarManager;

	private IExtMenuManager menubarManager;

	/**
	 * Looks the key up through CtrlEXTMessages with no explicit locale; the overload below goes
	 * through LanguageManager for a given locale.
	 */
	public static String getLocalText(String key, String defaultVal) {
		return CtrlEXTMessages.getMLS(key, defaultVal);
	}

	public static String getLocalText(String key, String defaultVal,Locale locale) {
		return LanguageManager.getLangMessage(key, KDExt.class, locale, defaultVal);
	}
	
	/**
	 * Raw list of PerspectiveChangeListener; firePerspectiveChangeEvent walks it from the end, so
	 * the last one added is notified first.
	 */
	private List perspectiveListeners = new ArrayList();

	private NotifyObject notice;

	/**
	 * Progress on the splash notice; steps used in this class are 5, 18, 40, 80 and 100, and
	 * nothing is reported when no notice exists.
	 */
	private void nextStage(int step, String memo) {
		if (notice != null) {
			notice.notice(step, memo);
		}
	}

	/**
	 * Order matters: the callback sets the TrimDatabase IO provider first, initializeFrame creates
	 * the managers, and only then can initListeners register them as perspective listeners.
	 * DO_NOTHING_ON_CLOSE leaves closing to closeExt, which may cancel.
	 */
	public KDExt(IExtCallback extCallback) {
		notice = NotifyObject.getCurrentInstance();
		notice.start();

		setExtCallback(extCallback);
		initializeFrame();
		initListeners();
		
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		
	}

	/**
	 * With no report data from the callback, a fresh one-sheet book is built; otherwise the stream
	 * is unpacked. Any unpack failure is rethrown wrapped in a RuntimeException.
	 */
	public void refresh() throws HighVersionException, InvalidCouponException, AuthorizationFailedException {

        InputStream is = extCallback.getReportData();

        if (is == null) {
			nextStage(5, CtrlEXTMessages.getMLS("initializeWorkspace", "初始化工作区"));
			Book book = Book.Manager.getNewBook("created_by_ext", 0);

			Sheet sheet = new Sheet(book, "Sheet1");
			sheet.setSheetType(1);
			book.insertSheet(0, sheet);
			book.setAutoCalculate(false);
			book.getDeps().setExtendMode(true);
			book.setCellDisplayMode(Book.CellDisplayMode_Formula);
			// reset is true only for a new book, so mobile default sizes are written into its
			// sheets; a loaded book keeps its stored sizes but still gets the change listeners.
			setDefaultRowColLenght(book, true);
			setBook(book);
			nextStage(100, CtrlEXTMessages.getMLS("enterKingdeeCloud", "进入金蝶AI苍穹轻报表"));
		} else {
			nextStage(5, CtrlEXTMessages.getMLS("initializeWorkspace", "初始化工作区"));
			threadExtCallback.set(extCallback);
            Book book;
			try {
				book = MiscUtil.unpack(is);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			book.setAutoCalculate(false);
			book.getDeps().setExtendMode(true);
			book.setCellDisplayMode(Book.CellDisplayMode_Formula);
			setDefaultRowColLenght(book, false);
			setBook(book);
			nextStage(100, CtrlEXTMessages.getMLS("loadReportEngine", "加载报表工作引擎"));
		}


	}

	@Override
	public void show() {
		// When a lock is required but held by someone else, a tip is shown before the frame
		// appears; the holder name fills both format placeholders.
		if (extCallback.isNeedAcquireLock() && !extCallback.isUserAcquiredLock()) {
			SpreadContext context = MiscUtil.getActiveSpreadContext(this);
			String msg = String.format(CtrlEXTMessages.getMLS("reportDesignerLockedByOther",
					"当前报表模板已被“%1$s”锁定，您的修改将无法保存，建议您联系“%2$s”解锁后再进行编辑。"),
					extCallback.getLockHolderName(), extCallback.getLockHolderName());
			context.getFacadeManager().showMessageTipPanel(msg, true, null);
		}
		super.show();
	}

	public IExtCallback getExtCallback() {
		return extCallback;
	}

	public IExtActionManager getExtActionManager() {
		return actionManager;
	}

	public void setIExtActionManager(IExtActionManager extActionManager) {
		actionManager = extActionManager;
	}

	public IExtWizardManager getExtWizardManager() {
		return wizardManager;
	}

	public void setIExtWizardManager(IExtWizardManager extWizardManager) {
		wizardManager = extWizardManager;
	}

	public IExtKeyboardManager getExtKeyboardManager() {
		return keyboardManager;
	}

	public void setIExtKeyboardManager(IExtKeyboardManager extKeyboardManager) {
		this.keyboardManager = extKeyboardManager;
	}

	public IExtStatusBarManager getExtStatusBarManager() {
		return statusbarManager;
	}

	public void setIExtStatusBarManager(IExtStatusBarManager extStatusBarManager) {
		statusbarManager = extStatusBarManager;
	}

	public void setIExtToolbarManager(IExtToolbarManager extToolbarManager) {
		toolbarManager = extToolbarManager;
	}

	public IExtToolbarManager getIExtToolbarManager() {
		return toolbarManager;
	}

	public void setIExtMenuManager(IExtMenuManager extMenuManager) {
		menubarManager = extMenuManager;
	}

	public IExtMenuManager getIExtMenuManager() {
		return menubarManager;
	}

	/**
	 * Pending cell edits are stopped and property panels committed first, so the packed book holds
	 * the latest edits. createOnNull false avoids building a perspective just to close.
	 */
	public void closeExt() {

		SpreadContext context = MiscUtil.getActiveSpreadContext(this);
		context.getStateManager().stopEditing();
		Perspective perspective = getPerspective(REPORT_DESIGNER_PERSPECTIVE, false);
		if (perspective != null) {
			((RptPerspective) perspective).getBeanBindManager().commitPropertySheetPanels();
		}
		// Encrypted, preset or locked-by-other books close at once without a save prompt.
		if (context.getBook().isEncrypted() || extCallback.isPeset()
				|| (extCallback.isNeedAcquireLock() && !extCallback.isUserAcquiredLock())) {
			shutdown();
			return;
		}

		int answer = MessageUtil.msgboxYesNoCancel(this, ExtActionManager.getLocalText("saveFileConfirm", "是否保存当前文件？"));
		// Any other answer (Cancel) leaves the window open.
		if (answer == JOptionPane.YES_OPTION) {
			try {
				// The frame shuts down only when the callback reports a successful save; a false
				// result or a logged exception keeps it open.
				if (extCallback.saveReportData(BookIOUtil.smartPack(context.getBook()), false)) {
					shutdown();
				}
			} catch (AppFrameworkException e1) {
				// An AppFrameworkException caused by a QingSpaceException propagates to the
				// caller; any other is only logged.
				if (e1.getCause() != null && e1.getCause() instanceof QingSpaceException) {
					throw e1;
				}
				logger.error("err", e1);
			} catch (IOException e2) {
				logger.error("err", e2);
			}
		} else if (answer == JOptionPane.NO_OPTION) {
			shutdown();

		}

	}

	private void initializeFrame() {

		createBufferStrategy(1);
		setTitle(getLocalText(KEY_KD_EXT_DESIGNER, "轻报表报表设计器"));
		// The frame opens maximised; 400x300 is the size it gets when un-maximised, and it cannot
		// shrink below 720x450.
		setExtendedState(Frame.MAXIMIZED_BOTH);
		setSize(400, 300);
		setMinimumSize(new Dimension(720, 450));
		getContentPane().setLayout(new BorderLayout());

		// Managers must exist before initListeners runs, or null listeners would be registered.
		initManager();
		initDND();
	}

	private void initManager() {
		actionManager = new ExtActionManager(this);
		wizardManager = new ExtWizardManager(this);
		keyboardManager = new ExtKeyboardManager(this);
		toolbarManager = new ExtToolbarManager(this);
		menubarManager = new ExtMenuManager(this);
		statusbarManager = new ExtStatusBarManager(this);

	}

	private void initDND() {

		try {
			DropTarget dropTarget = new DropTarget();
			setDropTarget(dropTarget);
			dropTarget.addDropTargetListener(new DropTargetAdapter() {
				@Override
				public void drop(DropTargetDropEvent event) {

					// The import wizard is fetched, created if needed, on each drop; open history
					// is logged only for a BasicExtCallback.
					WizardImport importWizard = (WizardImport) getExtWizardManager().getWizard(IExtWizardManager.Wizard_Import, true);
					if (getExtCallback() instanceof BasicExtCallback) {
						importWizard.setLogOpenHistory(true);
					}
					event.acceptDrop(DnDConstants.ACTION_COPY);
					Transferable t = event.getTransferable();
					DataFlavor flavors[] = t.getTransferDataFlavors();

					// Only the file-list flavor is handled; an error ends the drop as failed, told
					// to the user where a screen is.
					for (int i = 0; i < flavors.length; i++) {
						DataFlavor d = flavors[i];
						try {
							if (d.equals(DataFlavor.javaFileListFlavor)) {
								List fileList = (List) t.getTransferData(d);
								int size = fileList.size();
								// An empty list or an unsupported type ends the drop as failed.
								if (size <= 0) {
									event.dropComplete(false);
									return;
								}
								// Six spaces placed before the chosen file name in the multi-file
								// message.
								String indent = "      ";
								// Picks the last-listed file whose name ends in ".kds" or ".xls",
								// case-sensitively; for [a.kds, b.txt, c.xls] it is c.xls, and
								// "A.KDS" would not match.
								File f = (File) fileList.get(fileList.size() - 1);
								boolean supported = false;
								// search from the last dropped file backwards for a supported one
								for (int j = size - 1; j >= 0; j--) {
									f = (File) fileList.get(j);
									if (f.getName().endsWith(".kds") || f.getName().endsWith(".xls")) {
										supported = true;
										break;
									}
								}
								// With several files and one supported, the user is told which
								// single file opens; it then opens whatever button is pressed,
								// since the answer is not read.
								if (supported && size > 1) {
									MessageUtil.msgboxOkCancel(
											KDExt.this,
											CtrlEXTMessages.getMLS("multiDocumentOpenNotSupported", "当前版本不支持多文档打开,本次将打开:")
													+ "\n" + indent + f.getName() + ".");
								} else if (!supported) {
									f = null;
									MessageUtil.msgboxOkCancel(KDExt.this,
											CtrlEXTMessages.getMLS("fileOpenFailed", "打开文件失败,请确认打开的文件类型!"));
									event.dropComplete(false);
									return;
								}
								importWizard.openFileByDND(f);
							}
						} catch (Exception e) {
							// In a headless environment no message box is attempted; the drop
							// still ends as failed.
							if (!(e instanceof HeadlessException)) {
								MessageUtil.msgbox(KDExt.this, CtrlEXTMessages.getMLS("fileOpenFailed",
										"打开文件失败,请确认打开的文件类型!") + "\n" + e.getMessage());
							}
							event.dropComplete(false);
							return;
						}
					}
					// Reached when no flavor raised an error, including when no file-list flavor
					// was offered at all.
					event.dropComplete(true);
				}
			});
		} catch (Exception exc) {

		}
	}

	private void initListeners() {
		addPerspectiveChangeListener(toolbarManager);
		addPerspectiveChangeListener(menubarManager);
		addPerspectiveChangeListener(statusbarManager);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				// Focuses whatever perspective changed() last made active.
				getActivePerspective().requestFocus();
            }

			@Override
			public void windowClosing(WindowEvent e) {
				// isClosing is set by shutdown, so a closing event during or after shutdown does
				// not run closeExt again.
				if (!isClosing)
					closeExt();
			}

			@Override
			public void windowClosed(WindowEvent e) {
				// For a BasicExtCallback the import wizard's history is written to
				// OpenHistory.text in user.dir: the entry count first, then one entry per line,
				// e.g. "2", a, b. Write errors are ignored and the old file is overwritten.
				IExtCallback callback = getExtCallback();

				if (callback == null)
					return;
				if (callback instanceof BasicExtCallback) {
					String[] history = ((WizardImport) getExtWizardManager().getWizard(IExtWizardManager.Wizard_Import)).getUserOpenHistory();
					String configPath = System.getProperty("user.dir");
					if (history != null) {

						try (PrintWriter out = new PrintWriter(new FileWriter(new File(FilenameUtils.normalize(configPath + File.separator + USER_HISTORY_FILENAME))))) {
							int len = history.length;
							out.println(len);
							for (int i = 0; i < len; i++) {
								out.println(history[i]);
							}
							out.flush();

						} catch (Exception e1) {
						}
					}
				}
			}
		});
	}

	/**
	 * Set only by shutdown and never reset.
	 */
	private boolean isClosing = false;

	/**
	 * The TrimDatabase IO provider follows the callback; a null callback clears it.
	 */
	private void setExtCallback(IExtCallback extCallback) {
		this.extCallback = extCallback;
		if (extCallback == null) {
			TrimDatabase.setIOProvider(null);
		} else {
			TrimDatabase.setIOProvider(extCallback.getWorkbenchIOProvider());
		}
	}

	/**
	 * Order: mark closing, persist any perspectives, persist TrimDatabase, notify the callback,
	 * release chart resources while the spread context is still reachable, then hide and dispose.
	 */
	private void shutdown() {
		isClosing = true;
		if (reportPerspective != null) {
			reportPerspective.persist();
		}

		if (paramPerspective != null) {
			paramPerspective.persist();
		}

		if (dataPerspective != null) {
			dataPerspective.persist();
		}

		TrimDatabase.persist();

		extCallback.closeNotify();
		// 释放文档中的 Embedment
		releaseEmbedments(MiscUtil.getActiveSpreadContext(this));

		setVisible(false);
		dispose();
	}

	/**
	 * 释放Sheet中的 Embedment资源
	 */
	private void releaseEmbedments(SpreadContext context) {

		// getEmbedments(false) may return null, and such sheets are skipped; only
		// ChartRectEmbedment objects are destroyed, other embeds are left as they are.
		Book book = context.getBook();
		int sheetCount = book.getSheetCount();

		for (int i = 0; i < sheetCount; i++) {
			Sheet sheet = book.getSheet(i);
			EmbedhLayer el = sheet.getEmbedments(false);
			if (null != el) {
				for (int j = 0; j < el.size(); j++) {
					EmbedObject eo = el.getEmbed(j);
					if (eo instanceof ChartRectEmbedment) {
						((ChartRectEmbedment) eo).destory();
					}
				}

			}
		}

	}

	public Perspective getPerspective(String perspectiveName) {
		return getPerspective(perspectiveName, true);
	}

	/**
	 * Only the Report Designer name is recognised; any other name gives null. On first request the
	 * callback may supply the perspective, otherwise a ReportPerspective is built; with
	 * createOnNull false the current value, possibly null, is returned unchanged.
	 */
	public Perspective getPerspective(String perspectiveName, boolean createOnNull) {
		if (REPORT_DESIGNER_PERSPECTIVE.equals(perspectiveName)) {
			if ((reportPerspective == null) && createOnNull) {
				if (extCallback != null) {
					reportPerspective = extCallback.getPerspective(perspectiveName);
				}
				if (reportPerspective == null) {
					reportPerspective = new ReportPerspective(this, REPORT_DESIGNER_PERSPECTIVE, "1.0.1");
				}
			}
			return reportPerspective;
		}
		return null;
	}

	public Perspective getActivePerspective() {
		return activePerspective;
	}

	private FormulaWizardMisc fwMisc;

	/**
	 * Created on first use and reused afterwards.
	 */
	public FormulaWizardMisc getFormulaWizardMisc() {
		if (fwMisc == null) {
			fwMisc = new FormulaWizardMisc(this);
		}
		return fwMisc;
	}

	/**
	 * If no spread context is active yet, the report perspective's context is used, creating that
	 * perspective if needed.
	 */
	public void setBook(Book book) {
		SpreadContext sc = MiscUtil.getActiveSpreadContext(this);
		nextStage(18, CtrlEXTMessages.getMLS("initializeReport", "初始化报表"));
		if (sc == null) {
			sc = MiscUtil.getPerspectiveSpreadContext(getPerspective(REPORT_DESIGNER_PERSPECTIVE));
		}

		// Formula display mode and sheet type 1 are forced on the book and every sheet, whatever the
		// loaded file held.
		book.setCellDisplayMode(Book.CellDisplayMode_Formula);
		int sheetCount = book.getSheetCount();
		for (int i = 0; i < sheetCount; i++) {
			Sheet sheet = book.getSheet(i);
			sheet.setSheetType(1);
			sheet.getSheetOption().setCellDisplayMode(Book.CellDisplayMode_Formula);
		}
		// The book's mobile flag always follows the callback, overriding what was stored.
		book.set4Mobile(extCallback.isMobileTemplate());
		// A user object "ExtRpt_noChartTransferTip" whose value parses as true skips chart
		// transfer; a missing object, or any value other than "true" ignoring case, lets
		// FusionCharts charts be processed.
		UserObject uo = book.getUserObject("ExtRpt_noChartTransferTip");
		boolean isNoTransferTips = false;
		if (null != uo) {
			isNoTransferTips = Boolean.parseBoolean(uo.getValue().toString());
		}
		if (!isNoTransferTips) {
			if (ChartUtil.hasChart(book, ChartFrameWorkType.FUSIONCART)) {
				ChartUtil.processTransferCharts(this, book);
			}
		}
		// The context receives the book only after display modes and charts are adjusted.
		sc.setBook(book);
		nextStage(40, CtrlEXTMessages.getMLS("initializePrintSettings", "初始化打印设置"));
		// Sheets with no print setup get one created, saved to the book for that sheet's ID, then
		// have column heads, black-and-white and grid switched off; existing setups are untouched.
		for (int i = 0; i < sheetCount; i++) {
			Sheet sheet = book.getSheet(i);
			PrintSetup ps = sheet.getSheetOption().getPrintSetup(false);
			if (ps == null) {
				ps = sheet.getSheetOption().getPrintSetup(true);

				PrintBookTrans.saveToBook(sc.getPrintManager(), book, new String[] { sheet.getID() });
				ps.setHasColHead(false);
				ps.setBlackWhite(false);
				ps.setHasGrid(false);
			}
		}
		nextStage(80, CtrlEXTMessages.getMLS("loadReportEngine", "加载报表工作引擎"));
	}

	/**
	 * 只针对移动轻报表模板生效
	 * 
	 * @param book
	 */
	public void setDefaultRowColLenght(Book book, boolean reset) {
		// Does nothing unless the template is mobile and the book is non-null. Each call adds a
		// further pair of listeners to the book, so repeated calls on the same book stack them.
		if (extCallback.isMobileTemplate()&&null!=book) {
			// 移动轻报表模板时，默认行高列宽不同于普通轻报表
			if (reset) {
				int sheetCount = book.getSheetCount();
				for (int i = 0; i < sheetCount; i++) {
					Sheet sheet = book.getSheet(i);
					sheet.setOriginalDefRowHeight(30);
					sheet.setOriginalDefColWidth(79);
					setDefaultRowColLenght(sheet);
				}
			}
			// Newly inserted sheets get the mobile defaults (row height 30, column width 79)
			// applied to all rows and columns.
			book.addBookChangeListener(new BookChangeListener() {
				@Override
				public void changed(BookChangeEvent e) {
					if (e.isSheetInsert()) {
						Sheet sheet = e.getSheet();
						sheet.setOriginalDefRowHeight(30);
						sheet.setOriginalDefColWidth(79);
						setDefaultRowColLenght(sheet);
					}
				}
			});
			book.addSheetChangeListener(new SheetChangeListener() {
				@Override
				public void changed(SheetChangeEvent e) {
					// Equality means the change must carry exactly content, style and resize and
					// nothing else; a change with an insert flag matches whatever else it carries.
					long mask = SheetChangeEvent.Changed_Content | SheetChangeEvent.Changed_Style | SheetChangeEvent.Changed_Resize;
					if (e.getChangedStates() == mask || e.hasState(SheetChangeEvent.Changed_Insert)) {
						SortedCellBlockArray blocks = e.getChangedBlocks();
						setDefaultRowColLenght(e.getSheet(), blocks);
					}
				}
			});
		}
	}

	/**
	 * Only whole-row blocks get height 30 and whole-column blocks width 79, over their own range;
	 * e.g. inserted rows 5 to 7 become Span(5, 7) at 30. Other blocks are ignored, and a null or
	 * empty array does nothing.
	 */
	private void setDefaultRowColLenght(Sheet sheet, SortedCellBlockArray blocks) {
		if (null == blocks || blocks.isEmpty()) {
			return;
		} else {
			for (int i = 0; i < blocks.size(); i++) {
				CellBlock block = blocks.getBlock(i);
				if (block.isRow()) {
					int row = block.getRow();
					int row2 = block.getRow2();
					sheet.getRowSpans().setSpanAttribute(new Span(row, row2), null, 30, Boolean.TRUE, null, null, null);
				} else if (block.isCol()) {
					int col = block.getCol();
					int col2 = block.getCol2();
					sheet.getColSpans().setSpanAttribute(new Span(col, col2), null, 79, Boolean.TRUE, null, null, null);
				}
			}
		}

	}

	/**
	 * Applies the mobile sizes to every row from 0 to MAX_ROW and every column from 0 to MAX_COL;
	 * a null sheet is ignored.
	 */
	private void setDefaultRowColLenght(Sheet sheet) {
		if (null == sheet) {
			return;
		} else {
			sheet.getRowSpans().setSpanAttribute(new Span(0, CellBlock.MAX_ROW), null, 30, Boolean.TRUE, null, null, null);
			sheet.getColSpans().setSpanAttribute(new Span(0, CellBlock.MAX_COL), null, 79, Boolean.TRUE, null, null, null);
		}

	}

	/**
	 * Only sheet activation is handled; if the report perspective is already the active one
	 * nothing happens. Otherwise the content pane is replaced with the report perspective and
	 * listeners get the new and previous perspectives.
	 */
	public void changed(BookChangeEvent e) {
		if (e.isSheetActive()) {

			Sheet sheet = e.getSheet();

			if (reportPerspective != null && reportPerspective == activePerspective) {
				return;
			}

			Perspective deactivatedPerspective = activePerspective;
			activePerspective = reportPerspective;

			Container c = getContentPane();
			c.removeAll();
			c.add(getPerspective(REPORT_DESIGNER_PERSPECTIVE), BorderLayout.CENTER);

			SpreadContext activeContext = MiscUtil.getPerspectiveSpreadContext(reportPerspective);

			// The context is reloaded only when it holds a different book than the activated
			// sheet's, so a same-book activation causes no reload.
			if (activeContext.getBook() != sheet.getBook()) {
				activeContext.setBook(sheet.getBook());
			}

			firePerspectiveChangeEvent(new PerspectiveChangeEvent(reportPerspective, deactivatedPerspective));
		}
	}

	/**
	 * Static, so the setter on any instance changes the definer seen by every instance.
	 */
	private static IPathDefiner definer;

	public IPathDefiner getPathDefiner() {
		return definer;
	}

	public void setPathDefiner(IPathDefiner pathDefiner) {
		definer = pathDefiner;
	}

	public static interface IPathDefiner {
		public String defineName(String relativePath);
	}

	public void addPerspectiveChangeListener(PerspectiveChangeListener l) {
		perspectiveListeners.add(l);
	}

	public void removePerspectiveChangeListener(PerspectiveChangeListener l) {
		perspectiveListeners.remove(l);
	}

	private void firePerspectiveChangeEvent(PerspectiveChangeEvent evt) {
		// Walking from the end notifies, with the constructor's registrations, the status-bar
		// manager before the menu and toolbar managers; a listener removing itself during the walk
		// does not cause others to be skipped.
		for (int i = perspectiveListeners.size() - 1; i >= 0; i--) {
			((PerspectiveChangeListener) perspectiveListeners.get(i)).perspectiveChanged(evt);
		}

		// For preset reports the warning tip reappears after every perspective change.
		if (extCallback.isPeset()) {
			SpreadContext context = MiscUtil.getActiveSpreadContext(this);
			context.getFacadeManager().showMessageTipPanel(
					CtrlEXTMessages.getMLS("showPresetReportWarning",
							"提示：预置的报表不允许保存、另存为、发布等操作，如有需要，可复制后再进行操作。"), true, null);
		}

	}

}
