/*
 * Writes a book into a zip and reads it back. smartPack streams the root element, then the book's
 * user objects, then one element per sheet through writeSheet, which nests cells, styles, comments
 * and diagonal headers. attr and writeStyle leave out values equal to a default, so only the
 * differences are stored. unpack reads the elements flat, in document order, and keeps track of
 * the current sheet, cell, diagonal header and region, so each child element attaches to the last
 * parent it read. Both sides must agree on element names and on the order in which children are
 * written.
 */
package com.dornemex.cosmic.ctrl.kds.io;

import com.dornemex.cosmic.ctrl.common.i18n.CtrlEXTMessages;
import com.dornemex.cosmic.ctrl.excel.model.struct.Book;
import com.dornemex.cosmic.ctrl.excel.model.struct.Cell;
import com.dornemex.cosmic.ctrl.excel.model.struct.CellBlock;
import com.dornemex.cosmic.ctrl.excel.model.struct.Comment;
import com.dornemex.cosmic.ctrl.excel.model.struct.DiagonalHeader;
import com.dornemex.cosmic.ctrl.excel.model.struct.PrintSetup;
import com.dornemex.cosmic.ctrl.excel.model.struct.Sheet;
import com.dornemex.cosmic.ctrl.excel.model.struct.SortedUserObjectArray;
import com.dornemex.cosmic.ctrl.excel.model.struct.Span;
import com.dornemex.cosmic.ctrl.excel.model.struct.SpanArray;
import com.dornemex.cosmic.ctrl.excel.model.struct.embed.EmbedhLayer;
import com.dornemex.cosmic.ctrl.excel.model.util.SortedCellBlockArray;
import com.dornemex.cosmic.ctrl.kds.io.kds.HighVersionException;
import com.dornemex.cosmic.ctrl.kds.model.struct.embed.ChartRectEmbedment;
import com.dornemex.cosmic.ctrl.kds.model.struct.embed.echarts.ChartFrameWorkType;
import com.dornemex.cosmic.ctrl.kdf.util.render.splitrectangle.TriangleInfo;
import com.dornemex.cosmic.ctrl.kdf.util.style.LineStyle;
import com.dornemex.cosmic.ctrl.kdf.util.style.Pattern;
import com.dornemex.cosmic.ctrl.kdf.util.style.PenStyle;
import com.dornemex.cosmic.ctrl.kdf.util.style.Style;
import com.dornemex.cosmic.ctrl.kdf.util.style.StyleAttributes;
import com.dornemex.cosmic.ctrl.kdf.util.style.Styles;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.XMLConstants;
import javax.xml.stream.XMLOutputFactory;

/**
 * The .kds report file: a zip holding the book as XML ({@value #ENTRY}), whose root carries the
 * format version. Sheets keep their name, ID, type, default sizes, print setup, merged blocks and the
 * sizes and hidden flags of their row and column spans; cells keep their value or A1 formula, the
 * style attributes that differ from the default style, comment, user objects and diagonal header
 * (cells, base corner, split gaps, and each region's text, flags and style); charts keep their
 * place and library; the book keeps its user objects. A user object that is no text is kept as Base64
 * Java serialization (one that is not serializable is not kept).
 */
public class BookIOUtil {

	/** The format version this program writes and the newest it reads. */
	public static final int FORMAT_VERSION = 1;

	/**
	 * Name of the zip entry that holds the XML. unpack skips every other entry, so changing this
	 * name makes files written under the current name unreadable.
	 */
	public static final String ENTRY = "book.xml";

	/**
	 * The book as .kds file content.
	 */
	public static byte[] smartPack(Book book) throws IOException {
		// The zip is written to memory, and its bytes are taken only after the try block has
		// closed it. Closing writes the zip's central directory, so calling toByteArray inside the
		// block would give an incomplete archive.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bos)) {
			zip.putNextEntry(new ZipEntry(ENTRY));
			// The encoding given here must match the one declared in writeStartDocument and the
			// one unpack reads with.
			XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(zip, "UTF-8");
			w.writeStartDocument("UTF-8", "1.0");
			w.writeStartElement("book");
			// The version sits on the root element, so unpack can refuse a newer file before it
			// builds anything.
			w.writeAttribute("version", String.valueOf(FORMAT_VERSION));
			// Stored as an index; unpack clamps it to the last sheet it read.
			w.writeAttribute("activeSheet", String.valueOf(book.getActiveSheetIndex()));
			// Book user objects must come before any sheet. unpack gives a userObject element to
			// the book only while no cell has been read, so written later they would attach to the
			// last cell.
			writeUserObjects(w, book.getUserObjects());
			for (int i = 0; i < book.getSheetCount(); i++) {
				writeSheet(w, book.getSheet(i));
			}
			w.writeEndElement();
			w.writeEndDocument();
			// Pushes the writer's buffered output into the entry before closeEntry; without it the
			// end of the XML could be lost.
			w.flush();
			zip.closeEntry();
		} catch (XMLStreamException e) {
			// Stream writer errors come out as IOException, so callers deal with one exception
			// type.
			throw new IOException(e);
		}
		return bos.toByteArray();
	}

	private static void writeUserObjects(XMLStreamWriter w, SortedUserObjectArray uos)
			throws XMLStreamException, IOException {
		// A null array writes nothing.
		for (int i = 0; uos != null && i < uos.size(); i++) {
			Object v = uos.get(i).getValue();
			// A null value fails the instanceof test as well, so null values are dropped too.
			if (v instanceof Serializable) {
				w.writeStartElement("userObject");
				w.writeAttribute("key", uos.get(i).getKey());
				// Text stays readable in a value attribute; readUserObject tells the two forms
				// apart by whether a data attribute is present.
				if (v instanceof String) {
					w.writeAttribute("value", (String) v);
				} else {
					// Closing the ObjectOutputStream before toByteArray flushes its block buffer,
					// so the Base64 text holds the complete serialized bytes.
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
						oos.writeObject(v);
					}
					w.writeAttribute("data", Base64.getEncoder().encodeToString(bos.toByteArray()));
				}
				w.writeEndElement();
			}
		}
	}

	private static Object readUserObject(XMLStreamReader r) throws IOException, ClassNotFoundException {
		String data = r.getAttributeValue(null, "data");
		// With no data attribute the value is text, and a userObject with neither attribute reads
		// back as null.
		if (data == null) {
			return r.getAttributeValue(null, "value");
		}
		// Malformed Base64 makes the decoder throw IllegalArgumentException, which unpack reports
		// as a damaged file.
		try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
			// only the JDK's and the library's own value classes come out of a report file
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.base/*;com.dornemex.cosmic.**;!*"));
			// If the filter rejects a class, readObject throws InvalidClassException. That is an
			// IOException, so it leaves unpack as itself and is not wrapped.
			return ois.readObject();
		}
	}

	/**
	 * The spans in the order they were set, each with the size, fixed size and hidden flag it sets.
	 */
	private static void writeSpans(XMLStreamWriter w, String element, SpanArray spans) throws XMLStreamException {
		// Entries go out by index, and unpack applies them one by one in document order, so the
		// order in which they were set is kept.
		for (int i = 0; i < spans.getEntryCount(); i++) {
			w.writeStartElement(element);
			// Written as "start,end", for example rows 3 to 7 as "3,7", and split on the comma
			// when read.
			w.writeAttribute("span", spans.getEntrySpan(i).getStart() + "," + spans.getEntrySpan(i).getEnd());
			// A size of -1 is left out, and unpack reads a missing size back as -1. Null fixedSize
			// and hide values are left out too and come back as null through bool.
			attr(w, "size", spans.getEntrySize(i), -1);
			attr(w, "fixedSize", spans.getEntryFixedSize(i), null);
			attr(w, "hide", spans.getEntryHide(i), null);
			w.writeEndElement();
		}
	}

	/**
	 * Keeps a missing attribute apart from false: it gives null, not Boolean.FALSE, so
	 * setSpanAttribute gets the same null that the writer skipped.
	 */
	private static Boolean bool(String text) {
		return text == null ? null : Boolean.valueOf(text);
	}

	private static void writeSheet(XMLStreamWriter w, Sheet sheet) throws XMLStreamException, IOException {
		w.writeStartElement("sheet");
		// unpack parses all of these sheet attributes without null checks, so a file missing any
		// one of them is reported as damaged.
		w.writeAttribute("name", sheet.getSheetName());
		w.writeAttribute("id", sheet.getID());
		w.writeAttribute("type", String.valueOf(sheet.getSheetType()));
		w.writeAttribute("hide", String.valueOf(sheet.isHide()));
		w.writeAttribute("defRowHeight", String.valueOf(sheet.getOriginalDefRowHeight()));
		w.writeAttribute("defColWidth", String.valueOf(sheet.getOriginalDefColWidth()));
		// With false this call can return null; then no printSetup element is written. unpack asks
		// with true and fills in the result.
		PrintSetup ps = sheet.getSheetOption().getPrintSetup(false);
		if (ps != null) {
			w.writeStartElement("printSetup");
			w.writeAttribute("colHead", String.valueOf(ps.isHasColHead()));
			w.writeAttribute("rowHead", String.valueOf(ps.isHasRowHead()));
			w.writeAttribute("blackWhite", String.valueOf(ps.isBlackWhite()));
			w.writeAttribute("grid", String.valueOf(ps.isHasGrid()));
			w.writeEndElement();
		}
		SortedCellBlockArray merges = sheet.getMergeBlocks();
		for (int i = 0; merges != null && i < merges.size(); i++) {
			CellBlock cb = merges.getBlock(i);
			w.writeStartElement("merge");
			// Stored as "row,col,row2,col2", the argument order unpack passes to
			// CellBlock.getNewCellBlock.
			w.writeAttribute("block", cb.getRow() + "," + cb.getCol() + "," + cb.getRow2() + "," + cb.getCol2());
			w.writeEndElement();
		}
		// unpack picks the target array by element name, so the order of row spans before column
		// spans does not matter to it.
		writeSpans(w, "rowSpan", sheet.getRowSpans());
		writeSpans(w, "colSpan", sheet.getColSpans());
		EmbedhLayer el = sheet.getEmbedments(false);
		for (int i = 0; el != null && i < el.size(); i++) {
			// Only chart embedments are written, with their name, bounds and library; a chart's
			// cached picture is not stored.
			if (el.getEmbed(i) instanceof ChartRectEmbedment) {
				ChartRectEmbedment chart = (ChartRectEmbedment) el.getEmbed(i);
				Rectangle r = chart.getBounds();
				w.writeStartElement("chart");
				w.writeAttribute("name", chart.getName());
				// For example, a 200 by 100 chart at 10,20 becomes "10,20,200,100".
				w.writeAttribute("bounds", r.x + "," + r.y + "," + r.width + "," + r.height);
				// The constant's name is stored and read back with valueOf, so renaming a
				// ChartFrameWorkType constant stops saved charts from loading.
				w.writeAttribute("frameWork", chart.getFrameWorkType().name());
				w.writeEndElement();
			}
		}
		Sheet.ICellsIterator it = sheet.getCellsIterator(null, false, false);
		while (it.hasNext()) {
			Cell cell = it.next();
			// Order inside a cell matters to unpack. The style must come before diagonalHeader,
			// because once a header has been read, a style element goes to that header's current
			// region instead of the cell.
			w.writeStartElement("cell");
			w.writeAttribute("row", String.valueOf(cell.getRow()));
			w.writeAttribute("col", String.valueOf(cell.getCol()));
			// When the cell has a formula, its value is not written, so a formula cell carries no
			// type or value attribute.
			if (cell.hasFormula()) {
				w.writeAttribute("formula", cell.getA1Formula());
			} else if (cell.getValue() != null) {
				Object v = cell.getValue();
				w.writeAttribute("type", typeOf(v));
				// A Date goes out as its getTime() millisecond count, which valueOf turns back
				// into the same Date. Every other value uses toString and is parsed back according
				// to its type tag.
				w.writeAttribute("value", v instanceof Date ? String.valueOf(((Date) v).getTime()) : v.toString());
			}
			// The attributes are turned into a Style first, so writeStyle can compare them field
			// by field with the default style.
			if (cell.getSSA() != null) {
				writeStyle(w, Styles.getStyle(cell.getSSA()));
			}
			if (cell.getComment() != null) {
				w.writeStartElement("comment");
				// A null author or text is left out, and unpack rebuilds the Comment with null in
				// its place.
				attr(w, "author", cell.getComment().getAuthor(), null);
				attr(w, "text", cell.getComment().getText(), null);
				w.writeEndElement();
			}
			// Written inside the cell element, after unpack has made this cell current, so the
			// objects attach to this cell.
			writeUserObjects(w, cell.getUserObjects());
			DiagonalHeader dh = cell.getDiagonalHeader();
			if (dh != null) {
				w.writeStartElement("diagonalHeader");
				// The header's own block is stored apart from the cell position, as
				// "row,col,row2,col2".
				w.writeAttribute("block", dh.getRow() + "," + dh.getCol() + "," + dh.getRow2() + "," + dh.getCol2());
				w.writeAttribute("position", String.valueOf(dh.getPosition()));
				// rowOffs and colOffs go out as comma lists through ints and come back, with
				// position, into setSplitInfo.
				w.writeAttribute("rowOffs", ints(dh.getRowOffs()));
				w.writeAttribute("colOffs", ints(dh.getColOffs()));
				// Regions are written in index order with no index attribute. unpack numbers them
				// by counting region elements, so this order is what identifies each region.
				for (int i = 0; i < dh.size(); i++) {
					TriangleInfo ti = dh.getTriangleInfo(i);
					w.writeStartElement("region");
					attr(w, "text", ti.getText(), null);
					// These flags are written only when true; unpack's parseBoolean turns a
					// missing attribute into false, so both sides agree.
					attr(w, "autoZoom", ti.isAutoZoom(), false);
					attr(w, "drawBackground", ti.isDrawBackground(), false);
					attr(w, "lean", ti.isLean(), false);
					// The region's style is nested inside its region element, so when unpack reads
					// it the region counter already points at this region.
					if (ti.getStyle() != null) {
						writeStyle(w, ti.getStyle());
					}
					w.writeEndElement();
				}
				w.writeEndElement();
			}
			w.writeEndElement();
		}
		w.writeEndElement();
	}

	/**
	 * Integer and Long are tested before Number so the general double branch does not take them.
	 * Any other Number, such as Float or Short, is tagged double and comes back from valueOf as a
	 * Double; anything unmatched comes back as the String of its toString.
	 */
	private static String typeOf(Object v) {
		if (v instanceof Integer) {
			return "int";
		} else if (v instanceof Long) {
			return "long";
		} else if (v instanceof BigDecimal) {
			return "decimal";
		} else if (v instanceof Number) {
			return "double";
		} else if (v instanceof Boolean) {
			return "boolean";
		} else if (v instanceof Date) {
			return "date";
		}
		return "text";
	}

	private static Object valueOf(String type, String text) {
		// A missing type counts as text. Bad text, such as Integer.valueOf("x"), throws
		// NumberFormatException, which unpack reports as a damaged file.
		switch (type == null ? "text" : type) {
		case "int":
			return Integer.valueOf(text);
		case "long":
			return Long.valueOf(text);
		case "decimal":
			return new BigDecimal(text);
		case "double":
			return Double.valueOf(text);
		case "boolean":
			return Boolean.valueOf(text);
		case "date":
			return new Date(Long.parseLong(text));
		default:
			return text;
		}
	}

	/**
	 * Writes the attributes in which the style differs from the default style.
	 */
	private static void writeStyle(XMLStreamWriter w, Style s) throws XMLStreamException {
		// Each field is compared with the default style's field through attr, which skips equal
		// values, so a style identical to the default writes an empty style element.
		Style d = Styles.getDefaultStyle();
		w.writeStartElement("style");
		attr(w, "fontName", s.getFontName(), d.getFontName());
		attr(w, "fontSize", s.getFontSize(), d.getFontSize());
		attr(w, "bold", s.isBold(), d.isBold());
		attr(w, "italic", s.isItalic(), d.isItalic());
		attr(w, "underline", s.isUnderline(), d.isUnderline());
		attr(w, "locked", s.isLocked(), d.isLocked());
		attr(w, "hAlign", s.getHorizontalAlign(), d.getHorizontalAlign());
		attr(w, "background", s.getBackground(), d.getBackground());
		attr(w, "pattern", s.getPattern(), d.getPattern());
		attr(w, "fontColor", s.getFontColor(), d.getFontColor());
		attr(w, "numberFormat", s.getNumberFormat(), d.getNumberFormat());
		// Attribute names join the prefix with the Position constant's toString; for a constant
		// printing as X this gives "borderLineX". readStyle builds names the same way, so the two
		// loops must stay in step.
		for (Styles.Position pos : Styles.Position.values()) {
			attr(w, "borderLine" + pos, s.getBorderLineStyle(pos), d.getBorderLineStyle(pos));
			attr(w, "borderPen" + pos, s.getBorderPenStyle(pos), d.getBorderPenStyle(pos));
			attr(w, "borderColor" + pos, s.getBorderColor(pos), d.getBorderColor(pos));
		}
		w.writeEndElement();
	}

	private static void attr(XMLStreamWriter w, String name, Object v, Object def) throws XMLStreamException {
		// Skips null values and values equal to the default; with null as def, only null values
		// are skipped.
		if (v == null || Objects.equals(v, def)) {
			return;
		}
		// The hex includes alpha, for example opaque red 0xFFFF0000 is written as "ffff0000";
		// color() parses it back.
		if (v instanceof Color) {
			w.writeAttribute(name, Integer.toHexString(((Color) v).getRGB()));
		} else if (v instanceof Enum) {
			// name() is used so that a toString override cannot change the stored text.
			w.writeAttribute(name, ((Enum<?>) v).name());
		} else {
			w.writeAttribute(name, v.toString());
		}
	}

	private static StyleAttributes readStyle(XMLStreamReader r) {
		// Starts from an empty attributes object and sets only the attributes present on the
		// element, the counterpart of writeStyle leaving out values equal to the default.
		StyleAttributes sa = Styles.getEmptySA();
		for (int i = 0; i < r.getAttributeCount(); i++) {
			String name = r.getAttributeLocalName(i);
			String v = r.getAttributeValue(i);
			switch (name) {
			case "fontName":
				sa.setFontName(v);
				break;
			case "fontSize":
				sa.setFontSize(Integer.parseInt(v));
				break;
			case "bold":
				sa.setBold(Boolean.parseBoolean(v));
				break;
			case "italic":
				sa.setItalic(Boolean.parseBoolean(v));
				break;
			case "underline":
				sa.setUnderline(Boolean.parseBoolean(v));
				break;
			case "locked":
				sa.setLocked(Boolean.parseBoolean(v));
				break;
			case "hAlign":
				sa.setHorizontalAlign(Styles.HorizontalAlignment.valueOf(v));
				break;
			case "background":
				sa.setBackground(color(v));
				break;
			case "pattern":
				sa.setPattern(Pattern.valueOf(v));
				break;
			case "fontColor":
				sa.setFontColor(color(v));
				break;
			case "numberFormat":
				sa.setNumberFormat(v);
				break;
			// Unknown names fall through here, match no border name and are ignored.
			default:
				for (Styles.Position pos : Styles.Position.values()) {
					if (name.equals("borderLine" + pos)) {
						sa.setBorderLineStyle(pos, LineStyle.valueOf(v));
					} else if (name.equals("borderPen" + pos)) {
						sa.setBorderPenStyle(pos, PenStyle.valueOf(v));
					} else if (name.equals("borderColor" + pos)) {
						sa.setBorderColor(pos, color(v));
					}
				}
			}
		}
		return sa;
	}

	private static String ints(int[] a) {
		// Joins values as "a,b,c"; an empty array gives "".
		return Arrays.stream(a).mapToObj(String::valueOf).collect(Collectors.joining(","));
	}

	private static int[] ints(String text) {
		// The empty check is needed because "".split(",") gives one empty string, which parseInt
		// would reject. "3,5" gives {3, 5}.
		return text.isEmpty() ? new int[0] : Arrays.stream(text.split(",")).mapToInt(Integer::parseInt).toArray();
	}

	private static Color color(String hex) {
		// Parsed as a long because a hex such as "ffff0000" is beyond int range. Casting
		// 4294901760 to int gives -65536, the same ARGB bits, and true keeps the alpha byte.
		return new Color((int) Long.parseLong(hex, 16), true);
	}

	/**
	 * Reads a book from .kds file content.
	 *
	 * @throws HighVersionException
	 *             the file has a newer format version
	 * @throws IOException
	 *             the content is no .kds file or cannot be read
	 */
	public static Book unpack(InputStream is) throws IOException, HighVersionException {
		// The zip stream wraps the caller's stream and is never closed here, so closing is up to
		// the caller.
		ZipInputStream zip = new ZipInputStream(is);
		ZipEntry entry;
		// Skips entries until it reaches the one named ENTRY; the XML reader then reads that
		// entry's data from the zip stream.
		while ((entry = zip.getNextEntry()) != null && !ENTRY.equals(entry.getName())) {
		}
		if (entry == null) {
			// Reaching the end without finding the entry means the content is no .kds file. The
			// message is a localized template with the entry name filled in.
			throw new IOException(String.format(CtrlEXTMessages.getMLS("reportFileNoEntry", "报表文件中没有 %s"), ENTRY));
		}
		Book book = Book.Manager.getNewBook(null, 0);
		// Undo recording, loading mode and A1 style are switched for the load. The earlier values
		// kept here are restored in finally, even when reading fails.
		boolean undo = book.getUndoManager().isEnable();
		book.getUndoManager().enable(false);
		boolean loading = book.setLoading(true);
		// formulas are kept in A1 form
		boolean a1 = book.setA1Style(true);
		try {
			XMLInputFactory f = XMLInputFactory.newInstance();
			// DTD support is turned off and external DTD access is given no allowed protocols, so
			// the reader neither loads nor expands external definitions.
			f.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			f.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			XMLStreamReader r = f.createXMLStreamReader(zip, "UTF-8");
			// Taken from the root element and applied only after all sheets exist.
			int active = 0;
			// The current sheet and cell. A printSetup, merge, span, chart or cell element that
			// appears before any sheet hits the null sheet, and the file is reported as damaged.
			Sheet sheet = null;
			Cell cell = null;
			// the diagonal header being read and its region
			DiagonalHeader dh = null;
			// Starts at -1 so the first region element's pre-increment gives index 0.
			int region = -1;
			while (r.hasNext()) {
				// Only start elements are handled and end tags are ignored, so nesting comes from
				// the current-object variables, not from the tree.
				if (r.next() != XMLStreamConstants.START_ELEMENT) {
					continue;
				}
				switch (r.getLocalName()) {
				case "book":
					// A missing version makes parseInt throw NumberFormatException, which is
					// reported as a damaged file.
					int version = Integer.parseInt(r.getAttributeValue(null, "version"));
					// Checked before any sheet is built. HighVersionException is not in the catch
					// list, so it reaches the caller as itself.
					if (version > FORMAT_VERSION) {
						throw new HighVersionException(version, FORMAT_VERSION);
					}
					active = Integer.parseInt(r.getAttributeValue(null, "activeSheet"));
					break;
				case "userObject":
					// Until the first cell has been read, user objects belong to the book; after
					// that they belong to the last cell read.
					if (cell == null) {
						book.setUserObject(r.getAttributeValue(null, "key"), readUserObject(r));
					} else {
						cell.setUserObject(r.getAttributeValue(null, "key"), readUserObject(r));
					}
					break;
				case "sheet":
					// Each sheet is appended at the end, so sheets keep the order they have in the
					// file.
					sheet = new Sheet(book, r.getAttributeValue(null, "name"));
					sheet.setID(r.getAttributeValue(null, "id"));
					sheet.setSheetType(Integer.parseInt(r.getAttributeValue(null, "type")));
					sheet.setHide(Boolean.parseBoolean(r.getAttributeValue(null, "hide")));
					sheet.setOriginalDefRowHeight(Integer.parseInt(r.getAttributeValue(null, "defRowHeight")));
					sheet.setOriginalDefColWidth(Integer.parseInt(r.getAttributeValue(null, "defColWidth")));
					book.insertSheet(book.getSheetCount(), sheet, false);
					break;
				case "printSetup":
					PrintSetup ps = sheet.getSheetOption().getPrintSetup(true);
					ps.setHasColHead(Boolean.parseBoolean(r.getAttributeValue(null, "colHead")));
					ps.setHasRowHead(Boolean.parseBoolean(r.getAttributeValue(null, "rowHead")));
					ps.setBlackWhite(Boolean.parseBoolean(r.getAttributeValue(null, "blackWhite")));
					ps.setHasGrid(Boolean.parseBoolean(r.getAttributeValue(null, "grid")));
					break;
				case "merge":
					// Four comma-separated numbers, row,col,row2,col2; with fewer parts the array
					// access throws and the file is reported as damaged.
					String[] b = r.getAttributeValue(null, "block").split(",");
					sheet.merge(CellBlock.getNewCellBlock(Integer.parseInt(b[0]), Integer.parseInt(b[1]),
							Integer.parseInt(b[2]), Integer.parseInt(b[3])));
					break;
				case "rowSpan":
				case "colSpan":
					String[] se = r.getAttributeValue(null, "span").split(",");
					// A missing size becomes -1, and a missing fixedSize or hide becomes null,
					// matching what writeSpans left out.
					String size = r.getAttributeValue(null, "size");
					(r.getLocalName().equals("rowSpan") ? sheet.getRowSpans() : sheet.getColSpans()).setSpanAttribute(
							new Span(Integer.parseInt(se[0]), Integer.parseInt(se[1])), null,
							size == null ? -1 : Integer.parseInt(size), bool(r.getAttributeValue(null, "fixedSize")),
							bool(r.getAttributeValue(null, "hide")), null, null);
					break;
				case "chart":
					// The library is looked up by constant name, so an unknown name throws
					// IllegalArgumentException and the file is reported as damaged.
					ChartRectEmbedment chart = new ChartRectEmbedment(r.getAttributeValue(null, "name"),
							ChartFrameWorkType.valueOf(r.getAttributeValue(null, "frameWork")));
					String[] xywh = r.getAttributeValue(null, "bounds").split(",");
					chart.setBounds(new Rectangle(Integer.parseInt(xywh[0]), Integer.parseInt(xywh[1]),
							Integer.parseInt(xywh[2]), Integer.parseInt(xywh[3])));
					sheet.getEmbedments(true).addEmbed(chart);
					break;
				case "cell":
					// A new cell ends any diagonal header, so the next style element goes to this
					// cell and not to the previous cell's header.
					dh = null;
					cell = sheet.getCell(Integer.parseInt(r.getAttributeValue(null, "row")),
							Integer.parseInt(r.getAttributeValue(null, "col")), true);
					String formula = r.getAttributeValue(null, "formula");
					String value = r.getAttributeValue(null, "value");
					// A formula wins over a value, as in smartPack.
					if (formula != null) {
						cell.setFormula(formula);
					} else if (value != null) {
						cell.setValue(valueOf(r.getAttributeValue(null, "type"), value));
					}
					break;
				case "style":
					// dh decides whether the style belongs to the cell or to the header's current
					// region; for the header the attributes are first turned into a Style.
					if (dh == null) {
						cell.setStyle(readStyle(r), null);
					} else {
						dh.setStyle(Styles.getStyle(readStyle(r)), region);
					}
					break;
				case "diagonalHeader":
					dh = new DiagonalHeader();
					String[] rc = r.getAttributeValue(null, "block").split(",");
					dh.setRange(Integer.parseInt(rc[0]), Integer.parseInt(rc[1]), Integer.parseInt(rc[2]), Integer.parseInt(rc[3]));
					dh.setSplitInfo(Integer.valueOf(r.getAttributeValue(null, "position")),
							ints(r.getAttributeValue(null, "rowOffs")), ints(r.getAttributeValue(null, "colOffs")));
					// Reset so the region elements that follow are numbered 0, 1, and so on for
					// this header.
					region = -1;
					// The header is attached to the cell before its regions are read; the regions
					// are then filled into the same object.
					cell.setDiagonalHeader(dh);
					break;
				case "region":
					// Pre-increment: three region elements fill indexes 0, 1 and 2. Missing flag
					// attributes read as false.
					dh.setText(r.getAttributeValue(null, "text"), ++region);
					dh.setAutoZoom(Boolean.parseBoolean(r.getAttributeValue(null, "autoZoom")), region);
					dh.setDrawBackground(Boolean.parseBoolean(r.getAttributeValue(null, "drawBackground")), region);
					dh.setLean(Boolean.parseBoolean(r.getAttributeValue(null, "lean")), region);
					break;
				case "comment":
					cell.setComment(new Comment(r.getAttributeValue(null, "author"), r.getAttributeValue(null, "text")));
					break;
				default:
				}
			}
			// With no sheets, no active sheet is set. Otherwise an index that is too high is
			// clamped, for example activeSheet 5 with 3 sheets selects index 2.
			if (book.getSheetCount() > 0) {
				book.setActiveSheet(Math.min(active, book.getSheetCount() - 1));
			}
		} catch (XMLStreamException | ClassNotFoundException | RuntimeException e) {
			throw new IOException(CtrlEXTMessages.getMLS("reportFileDamaged", "报表文件已损坏"), e);
		} finally {
			book.setA1Style(a1);
			book.setLoading(loading);
			book.getUndoManager().enable(undo);
		}
		return book;
	}
}
