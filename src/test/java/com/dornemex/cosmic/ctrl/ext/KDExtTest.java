/*
 * Starts the report designer frame on the event thread with a callback, drives it through its
 * toolbars, property sheet, drops and window-closing events, and checks what it shows and what it
 * writes to disk. All tests share one static temporary folder, set as user.dir and as
 * TrimDatabase.CONFIG_DIR, so history and layout files written by one test stay visible to later
 * ones. start builds and shows a frame. close dispatches WINDOW_CLOSING while a thread from answer
 * watches for the save question and replies to it. find locates components inside windows.
 */
package com.dornemex.cosmic.ctrl.ext;

import static org.junit.jupiter.api.Assertions.*;

import com.dornemex.cosmic.ctrl.excel.impl.SpreadContext;
import com.dornemex.cosmic.ctrl.excel.impl.ToolBarManager;
import com.dornemex.cosmic.ctrl.excel.model.struct.Book;
import com.dornemex.cosmic.ctrl.excel.model.struct.CellBlock;
import com.dornemex.cosmic.ctrl.excel.model.struct.Sheet;
import com.dornemex.cosmic.ctrl.ext.rd.ReportPerspective;
import com.dornemex.cosmic.ctrl.ext.util.MiscUtil;
import com.dornemex.cosmic.ctrl.kds.io.BookIOUtil;
import com.dornemex.cosmic.ctrl.kds.model.struct.embed.ChartRectEmbedment;
import com.dornemex.cosmic.ctrl.kds.model.struct.embed.echarts.ChartFrameWorkType;
import com.dornemex.cosmic.ctrl.swing.KDCheckBox;
import com.dornemex.cosmic.ctrl.swing.KDComboBox;
import com.dornemex.cosmic.ctrl.swing.KDToolBar;
import com.dornemex.cosmic.ctrl.workbench.persist.TrimDatabase;
import com.dornemex.cosmic.ctrl.workbench.splash.NotifyObject;
import com.dornemex.cosmic.ctrl.workbench.ui.TrimWidgetPlaceholder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KDExtTest {

	@TempDir
	static Path dir;

	private static String userDir;

	@BeforeAll
	static void folders() {
		// The previous user.dir is kept so back() can restore it after all tests have run.
		userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", dir.toString());
		// The layout test expects the perspective layout file in this folder, and the drop test
		// expects the open-history file here.
		TrimDatabase.CONFIG_DIR = dir.toString();
	}

	@AfterAll
	static void back() {
		System.setProperty("user.dir", userDir);
	}

	/**
	 * Construction, refresh and setVisible run inside one invokeAndWait, so the frame is fully
	 * shown before the test goes on. The AtomicReference carries the frame out of the lambda. A
	 * checked exception from refresh is wrapped, and invokeAndWait rethrows it to the test as an
	 * InvocationTargetException.
	 */
	private static KDExt start(BasicExtCallback callback) throws Exception {
		AtomicReference<KDExt> ext = new AtomicReference<KDExt>();
		SwingUtilities.invokeAndWait(() -> {
			ext.set(new KDExt(callback));
			try {
				ext.get().refresh();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			ext.get().setVisible(true);
		});
		return ext.get();
	}

	/**
	 * Gives the answer to the next message box, from another thread; returns its message.
	 */
	private static Thread answer(int option, AtomicReference<Object> message) {
		// Polls every 50 ms for up to 200 rounds, about 10 seconds, looking in every showing
		// JDialog for a JOptionPane. The first one found has its message recorded and is answered.
		// If nothing is found, message stays null.
		Thread t = new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				for (Window w : Window.getWindows()) {
					JOptionPane pane = w instanceof JDialog && w.isShowing() ? find(w, JOptionPane.class) : null;
					if (pane != null) {
						message.set(pane.getMessage());
						// The pane belongs to the event thread, so its value is set through
						// invokeLater. Setting the value closes a dialog built by JOptionPane and
						// hands the option back to whoever opened it.
						SwingUtilities.invokeLater(() -> pane.setValue(option));
						return;
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					// An interrupt ends the search without an answer.
					return;
				}
			}
		});
		t.start();
		return t;
	}

	/**
	 * Searches depth first and returns the first component of the type, the root itself included,
	 * or null when there is none.
	 */
	private static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Object close(KDExt ext, int option) throws Exception {
		AtomicReference<Object> message = new AtomicReference<Object>();
		// A negative option means no dialog is expected, so no answering thread is started. The
		// thread must already be running before WINDOW_CLOSING is dispatched, because a modal save
		// question blocks inside that invokeAndWait until someone answers it.
		Thread t = option < 0 ? null : answer(option, message);
		SwingUtilities.invokeAndWait(() -> ext.dispatchEvent(new WindowEvent(ext, WindowEvent.WINDOW_CLOSING)));
		if (t != null) {
			// join waits at most 10 s; if the answering thread is still searching, close carries
			// on and the returned message may be null.
			t.join(10000);
		}
		// the window-closed event comes after the close
		SwingUtilities.invokeAndWait(() -> {
		});
		return message.get();
	}

	@Test
	void aBlankReportOpensMaximizedInTheReportPerspective() throws Exception {
		KDExt ext = start(new BasicExtCallback());
		SwingUtilities.invokeAndWait(() -> {
			// The maximized state is checked only where the toolkit supports MAXIMIZED_BOTH, and
			// masking ignores any other state bits.
			if (ext.getToolkit().isFrameStateSupported(Frame.MAXIMIZED_BOTH)) {
				assertEquals(Frame.MAXIMIZED_BOTH, ext.getExtendedState() & Frame.MAXIMIZED_BOTH);
			}
			assertTrue(ext.getActivePerspective() instanceof ReportPerspective);
			// The active perspective must be the first child of the content pane.
			assertSame(ext.getActivePerspective(), ext.getContentPane().getComponent(0));
			SpreadContext sc = MiscUtil.getActiveSpreadContext(ext);
			assertTrue(sc.isShowing());
			assertEquals(1, sc.getBook().getSheetCount());
			assertEquals("Sheet1", sc.getBook().getSheet(0).getSheetName());
			assertEquals(4, ext.getJMenuBar().getMenuCount());
			assertTrue(find(ext.getRootPane(), KDToolBar.class).isShowing());
			// The status bar shows the sheet name, four spaces, then the active cell reference.
			assertEquals("Sheet1    A1", ((ExtStatusBarManager) ext.getExtStatusBarManager()).getText());
			// By the time the frame is up, the splash NotifyObject must have reached 100 and be
			// hidden.
			assertEquals(100, NotifyObject.getCurrentInstance().getProgress());
			assertFalse(NotifyObject.getCurrentInstance().isShowing());
		});
		// NO_OPTION answers a save question if one appears; after the close the frame must no
		// longer be displayable.
		close(ext, JOptionPane.NO_OPTION);
		assertFalse(ext.isDisplayable());
	}

	@Test
	void theToolbarsStartInStepAndWrapIntoA1280PixelWindow() throws Exception {
		KDExt ext = start(new BasicExtCallback());
		SwingUtilities.invokeAndWait(() -> {
			SpreadContext sc = MiscUtil.getActiveSpreadContext(ext);
			ToolBarManager tbm = sc.getToolBarManager();
			Sheet sheet = sc.getBook().getActiveSheet();
			assertEquals(String.valueOf(sheet.getActiveCellStyle().getFontSize()),
					((KDComboBox) tbm.getItem(ToolBarManager.ToolItem_FontSize)).getSelectedItem());
			KDCheckBox grid = (KDCheckBox) tbm.getItem(ToolBarManager.ToolItem_ShowGrid);
			assertTrue(grid.isSelected());
			// A raw MOUSE_PRESSED event toggles the grid check box; afterwards the sheet's
			// horizontal grid lines must be off.
			grid.dispatchEvent(new MouseEvent(grid, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
			assertFalse(sheet.getSheetOption().isShowHoriLines());

			// The frame is un-maximized and sized 1280x1024, and every item of the common and
			// style toolbars, converted to root-pane coordinates, must lie inside the root pane,
			// so the toolbars have wrapped instead of overflowing.
			ext.setExtendedState(Frame.NORMAL);
			ext.setBounds(0, 0, 1280, 1024);
			ext.validate();
			for (String key : new String[] { ToolBarManager.TOOLBAR_COMMON, ToolBarManager.TOOLBAR_STYLE }) {
				for (Component item : tbm.getToolBar(key).getComponents()) {
					Rectangle r = SwingUtilities.convertRectangle(item.getParent(), item.getBounds(), ext.getRootPane());
					assertTrue(new Rectangle(ext.getRootPane().getSize()).contains(r), r.toString());
				}
			}
			// Model indexes are zero-based, so row 1, column 0 is A2. With A2 = 2.5, running
			// calculate-range on the selected A3 gives A3 = A2*2 = 5.0.
			sc.getTable().getModel().setValueAt("2.5", 1, 0);
			sc.getTable().getModel().setValueAt("=A2*2", 2, 0);
			sc.select(CellBlock.getNewCellBlock(2, 0), 2, 0);
			((AbstractButton) tbm.getItem(ToolBarManager.ToolItem_CalcRange)).doClick();
			assertEquals(5.0, sheet.getCell(2, 0, false).getValue());
		});
		close(ext, JOptionPane.NO_OPTION);
	}

	@Test
	void thePropertySheetShowsTheContentAsTyped() throws Exception {
		KDExt ext = start(new BasicExtCallback());
		SwingUtilities.invokeAndWait(() -> {
			SpreadContext sc = MiscUtil.getActiveSpreadContext(ext);
			JTextField content = find((Component) ((ReportPerspective) ext.getActivePerspective())
					.getTrimWidget(KDExt.KEY_PROPERTY_EDITOR), JTextField.class);
			// Each text is typed into column A of rows 0 to 2, and then that cell is selected. The
			// property editor's text field must show the content exactly as typed, so 2.5 stays
			// "2.5" and non-ASCII text is kept.
			String[] typed = { "3", "2.5", "收入" };
			for (int r = 0; r < typed.length; r++) {
				sc.getTable().getModel().setValueAt(typed[r], r, 0);
				sc.select(CellBlock.getNewCellBlock(r, 0), r, 0);
				assertEquals(typed[r], content.getText());
			}
		});
		close(ext, JOptionPane.NO_OPTION);
	}

	@Test
	void closingAsksToSaveThroughTheCallback() throws Exception {
		File file = dir.resolve("report.kds").toFile();
		KDExt ext = start(new BasicExtCallback(file));
		SwingUtilities.invokeAndWait(() -> {
			SpreadContext sc = MiscUtil.getActiveSpreadContext(ext);
			sc.getTable().getModel().setValueAt("收入", 0, 0);
			sc.getTable().getModel().setValueAt("12.5", 1, 0);
			sc.getTable().getModel().setValueAt("=A2*2", 2, 0);
			// Font_Bold is run with a null event on the current selection, and the reload check
			// expects cell (0,0) to come back bold.
			sc.getActionManager().getAction("Font_Bold").actionPerformed(null);
			// an edit left in the property sheet is committed by the close
			sc.select(CellBlock.getNewCellBlock(0, 3), 0, 3);
			find((Component) ((ReportPerspective) ext.getActivePerspective()).getTrimWidget(KDExt.KEY_PROPERTY_EDITOR),
					JTextField.class).setText("pending");
		});
		// YES_OPTION answers the save question. Its text is returned by close and compared, and
		// the file must then exist.
		assertEquals("是否保存当前文件？", close(ext, JOptionPane.YES_OPTION));
		assertFalse(ext.isDisplayable());
		assertTrue(file.isFile());

		// A new frame on the same file reads back each value: the text, the bold style, 12.5 as a
		// number, the formula in A1 form, and the property-sheet text committed into row 0, column
		// 3.
		KDExt again = start(new BasicExtCallback(file));
		SwingUtilities.invokeAndWait(() -> {
			Sheet sheet = MiscUtil.getActiveSpreadContext(again).getBook().getSheet(0);
			assertEquals("收入", sheet.getCell(0, 0, false).getValue());
			assertTrue(sheet.getCell(0, 0, false).getStyle().isBold());
			assertEquals(12.5, sheet.getCell(1, 0, false).getValue());
			assertEquals("=A2*2", sheet.getCell(2, 0, false).getA1Formula());
			assertEquals("pending", sheet.getCell(0, 3, false).getValue());
			// Changing A1 makes the book modified, so the next close asks again.
			sheet.getCell(0, 0, false).setValue("changed");
		});
		// The saved bytes are read before closing, so any later write would show up in the final
		// comparison.
		byte[] saved = Files.readAllBytes(file.toPath());
		// CANCEL must keep the frame open. NO then closes it without writing, and the unchanged
		// bytes prove that.
		close(again, JOptionPane.CANCEL_OPTION);
		assertTrue(again.isDisplayable());
		close(again, JOptionPane.NO_OPTION);
		assertFalse(again.isDisplayable());
		assertArrayEquals(saved, Files.readAllBytes(file.toPath()));
	}

	/**
	 * Calls the frame's DropTarget.drop directly on the event thread. The drop event's
	 * Transferable offers only javaFileListFlavor and returns the given files as a list. List.of
	 * rejects null entries, so every file passed must be non-null.
	 */
	private static void drop(KDExt ext, File... files) throws Exception {
		DropTarget dt = ext.getDropTarget();
		SwingUtilities.invokeAndWait(() -> dt.drop(new DropTargetDropEvent(dt.getDropTargetContext(), new Point(5, 5),
				DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			private static final long serialVersionUID = 1L;

			public Transferable getTransferable() {
				return new Transferable() {
					public DataFlavor[] getTransferDataFlavors() {
						return new DataFlavor[] { DataFlavor.javaFileListFlavor };
					}

					public boolean isDataFlavorSupported(DataFlavor flavor) {
						return DataFlavor.javaFileListFlavor.equals(flavor);
					}

					public Object getTransferData(DataFlavor flavor) {
						return List.of(files);
					}
				};
			}
		}));
	}

	@Test
	void droppedFilesOpenAndAreListedInTheOpenHistory() throws Exception {
		File xls = dir.resolve("data.xls").toFile();
		// A one-sheet .xls with the number 42 in A1 is written with POI, and a .kds book holding
		// text in A1 is packed with BookIOUtil.smartPack.
		try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(xls)) {
			wb.createSheet("数据").createRow(0).createCell(0).setCellValue(42);
			wb.write(out);
		}
		File kds = dir.resolve("dropped.kds").toFile();
		Book book = Book.Manager.getNewBook(null, 1);
		book.getSheet(0).getCell(0, 0, true).setValue("dropped");
		Files.write(kds.toPath(), BookIOUtil.smartPack(book));

		KDExt ext = start(new BasicExtCallback());
		drop(ext, xls);
		// The dropped workbook becomes the active book: its number comes back as a Double and its
		// sheet name is kept.
		assertEquals(42.0, MiscUtil.getActiveSpreadContext(ext).getBook().getSheet(0).getCell(0, 0, false).getValue());
		assertEquals("数据", MiscUtil.getActiveSpreadContext(ext).getBook().getSheet(0).getSheetName());
		drop(ext, kds);
		assertEquals("dropped", MiscUtil.getActiveSpreadContext(ext).getBook().getSheet(0).getCell(0, 0, false).getValue());
		// Dropping a .kds file also makes that same File instance the callback's report file.
		assertSame(kds, ((BasicExtCallback) ext.getExtCallback()).getReportFile());

		close(ext, JOptionPane.NO_OPTION);
		// The history file written by the close must hold exactly "2", then the .kds path, then
		// the .xls path, with the later drop listed first.
		assertEquals(List.of("2", kds.getAbsolutePath(), xls.getAbsolutePath()),
				Files.readAllLines(dir.resolve(KDExt.USER_HISTORY_FILENAME)));
	}

	@Test
	void aTemplateLockedByTheSetUserShowsTheLockTipAndIsNotSaved() throws Exception {
		File file = dir.resolve("locked.kds").toFile();
		// The frame is expected to report the lock holder set in this property. The property is
		// cleared inside invokeAndWait, so events already queued on the event thread, including
		// any posted by main, have run first.
		System.setProperty("cosmic.template.lock.holder", "张三");
		KDExtLauncher.main(new String[] { file.getPath() });
		SwingUtilities.invokeAndWait(() -> System.clearProperty("cosmic.template.lock.holder"));
		KDExt ext = null;
		// The launched frame is the displayable KDExt whose report file is the locked file. Frames
		// closed by earlier tests are skipped because they are no longer displayable.
		for (Frame f : Frame.getFrames()) {
			if (f instanceof KDExt && f.isDisplayable()
					&& file.equals(((BasicExtCallback) ((KDExt) f).getExtCallback()).getReportFile())) {
				ext = (KDExt) f;
			}
		}
		String tip = MiscUtil.getActiveSpreadContext(ext).getFacadeManager().getMessageTip();
		assertTrue(tip.startsWith("当前报表模板已被“张三”锁定"), tip);
		AtomicReference<Object> message = new AtomicReference<Object>();
		// save(false) shows a message box on the event thread, so the answering thread is started
		// first. The save must return false, and the box must carry the not-allowed text.
		Thread t = answer(JOptionPane.OK_OPTION, message);
		KDExt locked = ext;
		SwingUtilities.invokeAndWait(() -> assertFalse(((ExtActionManager) locked.getExtActionManager()).save(false)));
		t.join(10000);
		assertEquals("当前报表不允许保存。", message.get());
		// a template locked by another user closes without the save question
		close(ext, -1);
		assertFalse(ext.isDisplayable());
		// The locked template was never written.
		assertFalse(file.exists());
	}

	@Test
	void thePerspectiveLayoutIsKeptOnCloseAndRestored() throws Exception {
		// Deleting the layout file first lets the default divider location of 0.78 show, whatever
		// earlier tests left in the shared folder.
		Files.deleteIfExists(dir.resolve(KDExt.REPORT_DESIGNER_PERSPECTIVE + ".conf"));
		KDExt ext = start(new BasicExtCallback());
		SwingUtilities.invokeAndWait(() -> {
			TrimWidgetPlaceholder root = (TrimWidgetPlaceholder) ((ReportPerspective) ext.getActivePerspective())
					.getPerspectiveRootElement();
			assertEquals(0.78, root.getDividerLocation(), 0.01);
			root.setDividerLocation(0.5);
		});
		close(ext, JOptionPane.NO_OPTION);
		// Closing writes the layout file, and its first line must be 1.0.1.
		assertTrue(Files.readAllLines(dir.resolve(KDExt.REPORT_DESIGNER_PERSPECTIVE + ".conf")).get(0).equals("1.0.1"));

		// A new frame must restore the 0.5 divider from that file.
		KDExt again = start(new BasicExtCallback());
		SwingUtilities.invokeAndWait(() -> {
			TrimWidgetPlaceholder root = (TrimWidgetPlaceholder) ((ReportPerspective) again.getActivePerspective())
					.getPerspectiveRootElement();
			assertEquals(0.5, root.getDividerLocation(), 0.01);
		});
		close(again, JOptionPane.NO_OPTION);
	}

	@Test
	void oldChartsMoveToEChartsUnlessTheReportSaysNot() throws Exception {
		// The test runs twice. With no ExtRpt_noChartTransferTip user object, the FUSIONCART chart
		// must become ECHARTS on load. With the object set to "TRUE", the chart keeps FUSIONCART.
		for (String noTip : new String[] { null, "TRUE" }) {
			Book book = Book.Manager.getNewBook(null, 1);
			book.getSheet(0).getEmbedments(true).addEmbed(new ChartRectEmbedment("c", ChartFrameWorkType.FUSIONCART));
			if (noTip != null) {
				book.setUserObject("ExtRpt_noChartTransferTip", noTip);
			}
			// Both rounds overwrite the same chart.kds, and the frame type is read straight after
			// start.
			File file = dir.resolve("chart.kds").toFile();
			Files.write(file.toPath(), BookIOUtil.smartPack(book));
			KDExt ext = start(new BasicExtCallback(file));
			ChartRectEmbedment chart = (ChartRectEmbedment) MiscUtil.getActiveSpreadContext(ext).getBook().getSheet(0)
					.getEmbedments(false).getEmbed(0);
			assertEquals(noTip == null ? ChartFrameWorkType.ECHARTS : ChartFrameWorkType.FUSIONCART,
					chart.getFrameWorkType());
			close(ext, JOptionPane.NO_OPTION);
		}
	}

	@Test
	void aFailedSaveKeepsTheWindowOpen() throws Exception {
		// a folder cannot be written as a file
		KDExt ext = start(new BasicExtCallback(dir.resolve("folder.kds").toFile()));
		// The folder is created after start, so the frame opens on a name that is not yet a file.
		// The YES save then fails on the folder, and the frame must stay open until NO closes it.
		Files.createDirectory(dir.resolve("folder.kds"));
		close(ext, JOptionPane.YES_OPTION);
		assertTrue(ext.isDisplayable());
		close(ext, JOptionPane.NO_OPTION);
		assertFalse(ext.isDisplayable());
	}
}
