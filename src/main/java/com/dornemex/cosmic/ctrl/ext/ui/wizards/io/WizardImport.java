/*
 * Turns a chosen or dropped file into a Book and installs it in the designer. A ".kds" name (in
 * any case) goes through MiscUtil.unpack; every other file is read as an Excel .xls workbook by
 * readXls. After a successful load, the book is switched to formula display with automatic
 * calculation off, handed to the KDExt, and recorded as the callback's report file. If logging is
 * on, the path is then moved to the front of an in-memory history capped at MAX_HISTORY. The
 * history is filled once, at construction, from the list file in the working directory.
 */
package com.dornemex.cosmic.ctrl.ext.ui.wizards.io;

import com.dornemex.cosmic.ctrl.common.i18n.CtrlEXTMessages;
import com.dornemex.cosmic.ctrl.common.util.LogUtil;
import com.dornemex.cosmic.ctrl.excel.model.struct.Book;
import com.dornemex.cosmic.ctrl.excel.model.struct.CellBlock;
import com.dornemex.cosmic.ctrl.excel.model.struct.Sheet;
import com.dornemex.cosmic.ctrl.ext.BasicExtCallback;
import com.dornemex.cosmic.ctrl.ext.KDExt;
import com.dornemex.cosmic.ctrl.ext.util.MessageUtil;
import com.dornemex.cosmic.ctrl.ext.util.MiscUtil;
import com.dornemex.cosmic.ctrl.kdf.util.style.StyleAttributes;
import com.dornemex.cosmic.ctrl.kdf.util.style.Styles;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.util.LinkedList;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Opens a report into the designer: a .kds file, or an Excel .xls file (values, formulas, fonts,
 * alignment and merged cells, read with Apache POI). With history logging on, opened files are
 * listed most recent first (the designer writes the list to {@code OpenHistory.text} on close).
 */
public class WizardImport {

	private static final Logger logger = LogUtil.getPackageLogger(WizardImport.class);

	/**
	 * When the history grows past this size, entries are dropped from its end, which holds the
	 * oldest entries.
	 */
	public static final int MAX_HISTORY = 10;

	private final KDExt ext;

	private boolean logOpenHistory;

	/**
	 * Holds the most recent entry first. A path added by openFile appears only once, because any
	 * earlier copy is removed first; entries read from the file are kept exactly as read.
	 */
	private final LinkedList<String> history = new LinkedList<String>();

	public WizardImport(KDExt ext) {
		this.ext = ext;
		readHistory();
	}

	/**
	 * Reads the list the designer wrote on its last close: the entry count, then one entry a line.
	 */
	private void readHistory() {
		// The path is the working directory plus KDExt.USER_HISTORY_FILENAME. Commons IO normalize
		// then collapses doubled separators and "." or ".." segments.
		File file = new File(FilenameUtils.normalize(System.getProperty("user.dir") + File.separator
				+ KDExt.USER_HISTORY_FILENAME));
		// A missing list file simply leaves the history empty, with no warning logged.
		if (!file.isFile()) {
			return;
		}
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			// The first line gives the entry count. If that line is missing or not a number, an
			// exception is thrown and caught below. If the file has fewer lines than the count,
			// reading stops early; for example, "3" followed by two paths gives two entries.
			int count = Integer.parseInt(in.readLine().trim());
			for (int i = 0; i < count; i++) {
				String line = in.readLine();
				if (line == null) {
					break;
				}
				history.add(line);
			}
		} catch (Exception e) {
			// Entries read before a failure stay in the history; the failure is only logged.
			logger.warn("open history not read", e);
		}
	}

	/**
	 * Logging is off by default. The flag affects only later calls to openFile, because the list
	 * file is read in the constructor regardless of the flag.
	 */
	public void setLogOpenHistory(boolean logOpenHistory) {
		this.logOpenHistory = logOpenHistory;
	}

	public boolean isLogOpenHistory() {
		return logOpenHistory;
	}

	/**
	 * The opened files, most recent first.
	 */
	public String[] getUserOpenHistory() {
		// Returns a new array snapshot, so later opens do not change an array that was already
		// handed out.
		return history.toArray(new String[0]);
	}

	public void openFileByDND(File file) {
		openFile(file);
	}

	/**
	 * Asks for a .kds or .xls file and opens it.
	 */
	public void openFile() {
		JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
		chooser.setFileFilter(new FileNameExtensionFilter("*.kds, *.xls", "kds", "xls"));
		if (chooser.showOpenDialog(ext) == JFileChooser.APPROVE_OPTION) {
			openFile(chooser.getSelectedFile());
		}
	}

	/**
	 * Opens the file in the designer; false (after telling the user) when it cannot be read.
	 */
	public boolean openFile(File file) {
		Book book;
		// The extension test ignores case, so "A.KDS" counts as a kds file. Every other name,
		// including .xlsx, is handed to the HSSF .xls reader.
		boolean kds = file.getName().toLowerCase().endsWith(".kds");
		try (InputStream is = new FileInputStream(file)) {
			book = kds ? MiscUtil.unpack(is) : readXls(is);
		} catch (Exception e) {
			logger.error("cannot open " + file, e);
			MessageUtil.msgbox(ext, CtrlEXTMessages.getMLS("fileOpenFailed", "打开文件失败,请确认打开的文件类型!")
					+ "\n" + e.getMessage());
			return false;
		}
		// The display and calculation settings are applied before setBook, so the designer
		// receives a book that is already configured.
		book.setAutoCalculate(false);
		book.getDeps().setExtendMode(true);
		book.setCellDisplayMode(Book.CellDisplayMode_Formula);
		ext.setDefaultRowColLenght(book, false);
		ext.setBook(book);
		if (ext.getExtCallback() instanceof BasicExtCallback) {
			// an Excel file is not written over: its first save asks for a .kds name
			((BasicExtCallback) ext.getExtCallback()).setReportFile(kds ? file : null);
		}
		if (logOpenHistory) {
			String path = file.getAbsolutePath();
			// Removing the path and then adding it at the front moves a reopened file to the top.
			// For example, opening b with [a, b, c] gives [b, a, c].
			history.remove(path);
			history.addFirst(path);
			// Trims from the end, so an eleventh entry pushes out the oldest one.
			while (history.size() > MAX_HISTORY) {
				history.removeLast();
			}
		}
		return true;
	}

	/**
	 * A book of the sheets of an Excel .xls file.
	 */
	public static Book readXls(InputStream is) throws Exception {
		// HSSFWorkbook reads only the binary .xls format, and the workbook is closed when the
		// method returns.
		try (Workbook wb = new HSSFWorkbook(is)) {
			Book book = Book.Manager.getNewBook(null, 0);
			// Undo is turned off while the book is being built, so the import steps are not
			// recorded as undoable edits; it is turned back on before the book is returned.
			book.getUndoManager().enable(false);
			for (int s = 0; s < wb.getNumberOfSheets(); s++) {
				org.apache.poi.ss.usermodel.Sheet xs = wb.getSheetAt(s);
				Sheet sheet = new Sheet(book, xs.getSheetName());
				book.insertSheet(s, sheet, s == 0);
				// POI iterates only over rows and cells that physically exist, so blank gaps in
				// the sheet create no cells here.
				for (Row row : xs) {
					for (org.apache.poi.ss.usermodel.Cell xc : row) {
						readCell(wb, xc, sheet.getCell(xc.getRowIndex(), xc.getColumnIndex(), true));
					}
				}
				// Merged regions are copied after the values, each one as a CellBlock spanning its
				// first to last row and column.
				for (CellRangeAddress r : xs.getMergedRegions()) {
					sheet.merge(CellBlock.getNewCellBlock(r.getFirstRow(), r.getFirstColumn(), r.getLastRow(),
							r.getLastColumn()));
				}
			}
			book.getUndoManager().enable(true);
			return book;
		}
	}

	private static void readCell(Workbook wb, org.apache.poi.ss.usermodel.Cell xc,
			com.dornemex.cosmic.ctrl.excel.model.struct.Cell cell) {
		CellType type = xc.getCellType();
		// POI returns formula text without the leading "=", so one is added. The cached result of
		// the formula is not read.
		if (type == CellType.FORMULA) {
			cell.setFormula("=" + xc.getCellFormula());
		} else if (type == CellType.NUMERIC) {
			// A numeric cell with a date format becomes a Date, and any other numeric cell becomes
			// a Double. Blank and error cells get no value, but their style below is still read.
			cell.setValue(DateUtil.isCellDateFormatted(xc) ? xc.getDateCellValue() : (Object) xc.getNumericCellValue());
		} else if (type == CellType.STRING) {
			cell.setValue(xc.getStringCellValue());
		} else if (type == CellType.BOOLEAN) {
			cell.setValue(xc.getBooleanCellValue());
		}
		Font font = wb.getFontAt(xc.getCellStyle().getFontIndex());
		// Only attributes that differ from the defaults are set, so a plain cell ends up with an
		// empty set and gets no style.
		StyleAttributes sa = Styles.getEmptySA();
		if (font.getBold()) {
			sa.setBold(true);
		}
		if (font.getItalic()) {
			sa.setItalic(true);
		}
		if (font.getUnderline() != Font.U_NONE) {
			sa.setUnderline(true);
		}
		// A 10-point font is treated as the default and is not stored; a 12-point font, for
		// example, sets a font size of 12.
		if (font.getFontHeightInPoints() != 10) {
			sa.setFontSize(font.getFontHeightInPoints());
		}
		// Only left, centre and right alignment are carried over. General, justify and the other
		// alignments leave the alignment unset.
		HorizontalAlignment align = xc.getCellStyle().getAlignment();
		if (align == HorizontalAlignment.LEFT) {
			sa.setHorizontalAlign(Styles.HorizontalAlignment.LEFT);
		} else if (align == HorizontalAlignment.CENTER) {
			sa.setHorizontalAlign(Styles.HorizontalAlignment.CENTER);
		} else if (align == HorizontalAlignment.RIGHT) {
			sa.setHorizontalAlign(Styles.HorizontalAlignment.RIGHT);
		}
		if (!sa.isEmpty()) {
			cell.setStyle(sa, null);
		}
	}
}
