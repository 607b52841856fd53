/*
 * Stores one PageFormat's settings for each sheet ID in a single text user object of the book and
 * reads them back. saveToBook parses the current text through read, overwrites the entries of the
 * given sheets and rebuilds the text. loadFromBook parses the same text and builds a PageFormat
 * from one entry. read and both public methods must agree on the separators and on the order of
 * the fields.
 */
package com.dornemex.cosmic.ctrl.kds.print;

import com.dornemex.cosmic.ctrl.excel.impl.PrintManager;
import com.dornemex.cosmic.ctrl.excel.model.struct.Book;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Carries page settings between the print manager and the book: the book keeps them as its text
 * user object {@link Book#REPORT_PRINTINFO}, one "sheetID=orientation,width,height,x,y,w,h" entry
 * per sheet (sizes in points), entries separated by ";".
 */
public class PrintBookTrans {

	/**
	 * Keeps the print manager's page settings in the book for the sheets.
	 */
	public static void saveToBook(PrintManager printManager, Book book, String[] sheetIds) {
		PageFormat pf = printManager.getPageFormat();
		Paper p = pf.getPaper();
		// Every given sheet gets the same settings. For example, a portrait page with 72-point
		// margins gives "1,595.0,842.0,72.0,72.0,451.0,698.0".
		String info = pf.getOrientation() + "," + p.getWidth() + "," + p.getHeight() + "," + p.getImageableX() + ","
				+ p.getImageableY() + "," + p.getImageableWidth() + "," + p.getImageableHeight();
		// Entries for other sheets are kept. The LinkedHashMap keeps their order, and an ID that
		// is already present keeps its place with the new value.
		Map<String, String> entries = read(book);
		for (String id : sheetIds) {
			entries.put(id, info);
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : entries.entrySet()) {
			// The ";" separator goes before every entry except the first.
			sb.append(sb.length() == 0 ? "" : ";").append(e.getKey()).append('=').append(e.getValue());
		}
		book.setUserObject(Book.REPORT_PRINTINFO, sb.toString());
	}

	/**
	 * The page settings the book keeps for the sheet, or null.
	 */
	public static PageFormat loadFromBook(Book book, String sheetId) {
		String info = read(book).get(sheetId);
		if (info == null) {
			return null;
		}
		String[] v = info.split(",");
		Paper paper = new Paper();
		// Fields are read by position, in the order saveToBook wrote them, with orientation first
		// at index 0.
		paper.setSize(Double.parseDouble(v[1]), Double.parseDouble(v[2]));
		paper.setImageableArea(Double.parseDouble(v[3]), Double.parseDouble(v[4]), Double.parseDouble(v[5]),
				Double.parseDouble(v[6]));
		PageFormat pf = new PageFormat();
		pf.setPaper(paper);
		pf.setOrientation(Integer.parseInt(v[0]));
		return pf;
	}

	private static Map<String, String> read(Book book) {
		Map<String, String> entries = new LinkedHashMap<String, String>();
		Object value = book.getUserObjectValue(Book.REPORT_PRINTINFO);
		// A missing or empty object gives an empty map, so loadFromBook returns null and
		// saveToBook starts from nothing.
		if (value != null && value.toString().length() > 0) {
			for (String entry : value.toString().split(";")) {
				// The entry splits at its first '='; everything after that is the value.
				int eq = entry.indexOf('=');
				entries.put(entry.substring(0, eq), entry.substring(eq + 1));
			}
		}
		return entries;
	}
}
