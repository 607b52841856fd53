/*
 * Round-trips books in memory through BookIOUtil.smartPack and BookIOUtil.unpack and checks what
 * survives. That covers the sheet count, the active sheet, book and cell user objects, values of
 * several types, formulas, styles, merges, the print grid flag, chart embedments, row sizes,
 * hidden columns, comments and diagonal headers. The last test builds zip archives by hand to
 * check that unpack refuses a newer format version, an archive without the book entry and a
 * truncated entry, each with its own message.
 */
package com.dornemex.cosmic.ctrl.kds.io;

import static org.junit.jupiter.api.Assertions.*;

import com.dornemex.cosmic.ctrl.excel.model.struct.Book;
import com.dornemex.cosmic.ctrl.excel.model.struct.Cell;
import com.dornemex.cosmic.ctrl.excel.model.struct.CellBlock;
import com.dornemex.cosmic.ctrl.excel.model.struct.Comment;
import com.dornemex.cosmic.ctrl.excel.model.struct.DiagonalHeader;
import com.dornemex.cosmic.ctrl.excel.model.struct.Sheet;
import com.dornemex.cosmic.ctrl.excel.model.struct.Span;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.CommonCalculableProps;
import com.dornemex.cosmic.ctrl.kds.io.kds.HighVersionException;
import com.dornemex.cosmic.ctrl.kds.model.struct.embed.ChartRectEmbedment;
import com.dornemex.cosmic.ctrl.kds.model.struct.embed.echarts.ChartFrameWorkType;
import com.dornemex.cosmic.ctrl.kdf.util.style.Style;
import com.dornemex.cosmic.ctrl.kdf.util.style.StyleAttributes;
import com.dornemex.cosmic.ctrl.kdf.util.style.Styles;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

class BookIOUtilTest {

	@Test
	void aPackedBookUnpacksWithItsSheetsCellsStylesAndCharts() throws Exception {
		// The data goes on the second sheet, which is also made active, so reading back index 1
		// shows it was stored rather than defaulted.
		Book book = Book.Manager.getNewBook(null, 2);
		book.setUserObject("ExtRpt_noChartTransferTip", "true");
		Sheet sheet = book.getSheet(1);
		// getCell with true creates the cell, while the reads below pass false and only look it
		// up.
		sheet.getCell(0, 0, true).setValue("名称");
		sheet.getCell(1, 0, true).setValue(2.5);
		// An int is written and compared with Integer 3, so the value's type must survive, not
		// just its number.
		sheet.getCell(2, 0, true).setValue(3);
		sheet.getCell(3, 0, true).setFormula("=SUM(A2:A3)");
		// The date is one day after the epoch.
		sheet.getCell(4, 1, true).setValue(new Date(86400000L));
		sheet.getCell(5, 1, true).setValue(Boolean.TRUE);
		StyleAttributes sa = Styles.getEmptySA();
		sa.setBold(true);
		sa.setFontSize(14);
		sa.setBackground(new Color(255, 200, 0));
		sa.setHorizontalAlign(Styles.HorizontalAlignment.CENTER);
		sheet.getCell(0, 0, true).setStyle(sa, null);
		// The merged block reads back with col2 of 2.
		sheet.merge(CellBlock.getNewCellBlock(0, 0, 0, 2));
		sheet.getSheetOption().getPrintSetup(true).setHasGrid(true);
		ChartRectEmbedment chart = new ChartRectEmbedment("c1", ChartFrameWorkType.FUSIONCART);
		chart.setBounds(new Rectangle(10, 20, 300, 200));
		sheet.getEmbedments(true).addEmbed(chart);
		book.setActiveSheet(1);

		// smartPack produces the bytes that unpack reads back, with no file in between.
		Book back = BookIOUtil.unpack(new ByteArrayInputStream(BookIOUtil.smartPack(book)));

		assertEquals(2, back.getSheetCount());
		assertEquals(1, back.getActiveSheetIndex());
		assertEquals("true", back.getUserObject("ExtRpt_noChartTransferTip").getValue());
		Sheet s = back.getSheet(1);
		assertEquals("Sheet2", s.getSheetName());
		assertEquals("名称", s.getCell(0, 0, false).getValue());
		assertEquals(2.5, s.getCell(1, 0, false).getValue());
		assertEquals(3, s.getCell(2, 0, false).getValue());
		assertEquals("=SUM(A2:A3)", s.getCell(3, 0, false).getA1Formula());
		assertEquals(new Date(86400000L), s.getCell(4, 1, false).getValue());
		assertEquals(Boolean.TRUE, s.getCell(5, 1, false).getValue());
		Style style = s.getCell(0, 0, false).getStyle();
		assertTrue(style.isBold());
		assertEquals(14, style.getFontSize());
		assertEquals(new Color(255, 200, 0), style.getBackground());
		assertEquals(Styles.HorizontalAlignment.CENTER, style.getHorizontalAlign());
		// A cell that was never styled comes back with no style attributes at all.
		assertNull(s.getCell(1, 0, false).getSSA());
		assertEquals(1, s.getMergeBlocks().size());
		assertEquals(2, s.getMergeBlocks().getBlock(0).getCol2());
		assertTrue(s.getSheetOption().getPrintSetup(false).isHasGrid());
		ChartRectEmbedment c = (ChartRectEmbedment) s.getEmbedments(false).getEmbed(0);
		assertEquals(ChartFrameWorkType.FUSIONCART, c.getFrameWorkType());
		assertEquals(new Rectangle(10, 20, 300, 200), c.getBounds());
		// the load is no edit to undo
		assertFalse(back.getUndoManager().canUndo());
	}

	@Test
	void rowAndColumnSizesHiddenLinesCommentsAndCellUserObjectsSurvive() throws Exception {
		Book book = Book.Manager.getNewBook(null, 1);
		Sheet sheet = book.getSheet(0);
		// The row span gets size 40. Row 4 is compared with the original sheet, so the change must
		// not spread past the span.
		sheet.getRowSpans().setSpanAttribute(new Span(2, 3), null, 40, Boolean.TRUE, null, null, null);
		// The column span gets a hidden flag, and column 2 must stay visible.
		sheet.getColSpans().setSpanAttribute(new Span(1, 1), null, -1, null, Boolean.TRUE, null, null);
		Cell cell = sheet.getCell(0, 0, true);
		cell.setComment(new Comment("ann", "check the sum"));
		cell.setUserObject("hyperlink", "http://localhost/a");
		Map<String, Object> target = new HashMap<String, Object>();
		target.put("DISPLAY_NAME", "Order");
		// A nested user object: a list of maps, one of which holds an array of
		// CommonCalculableProps, compared element by element with equals.
		target.put("UI_ID_LIST", new CommonCalculableProps[] { new CommonCalculableProps("=A1") });
		List<Map<String, Object>> targets = new ArrayList<Map<String, Object>>();
		targets.add(target);
		cell.setUserObject("HYPERLINK_TARGETS", targets);

		Sheet s = BookIOUtil.unpack(new ByteArrayInputStream(BookIOUtil.smartPack(book))).getSheet(0);

		assertEquals(40, s.getRowSpans().getSize(3));
		assertEquals(sheet.getRowSpans().getSize(4), s.getRowSpans().getSize(4));
		assertTrue(s.getColSpans().isHide(1));
		assertFalse(s.getColSpans().isHide(2));
		Cell c = s.getCell(0, 0, false);
		assertEquals("ann", c.getComment().getAuthor());
		assertEquals("check the sum", c.getComment().getText());
		assertEquals("http://localhost/a", c.getUserObjectValue("hyperlink"));
		Map<?, ?> t = (Map<?, ?>) ((List<?>) c.getUserObjectValue("HYPERLINK_TARGETS")).get(0);
		assertEquals("Order", t.get("DISPLAY_NAME"));
		assertArrayEquals(new CommonCalculableProps[] { new CommonCalculableProps("=A1") }, (Object[]) t.get("UI_ID_LIST"));
	}

	@Test
	void aDiagonalHeaderSurvivesWithItsSplitsTextsFlagsAndStyles() throws Exception {
		Book book = Book.Manager.getNewBook(null, 1);
		DiagonalHeader dh = new DiagonalHeader();
		dh.setRange(0, 0, 1, 2);
		// One row offset, no column offsets and the down-right base corner. Texts go on regions 0
		// and 2, while region 1 stays empty.
		dh.setSplitInfo(DiagonalHeader.RELATE_TO_DOWNRIGHT, new int[] { 1 }, new int[0]);
		dh.setText("科目", 0);
		dh.setText("月份", 2);
		dh.setLean(true, 2);
		StyleAttributes sa = Styles.getEmptySA();
		sa.setFontSize(16);
		sa.setBorderColor(Styles.Position.LEFT, Color.RED);
		dh.setStyle(Styles.getStyle(sa), 2);
		book.getSheet(0).getCell(0, 0, true).setDiagonalHeader(dh);

		DiagonalHeader back = BookIOUtil.unpack(new ByteArrayInputStream(BookIOUtil.smartPack(book))).getSheet(0)
				.getCell(0, 0, false).getDiagonalHeader();

		assertEquals(2, back.getCol2());
		assertEquals(DiagonalHeader.RELATE_TO_DOWNRIGHT, back.getPosition());
		assertArrayEquals(new int[] { 1 }, back.getRowOffs());
		assertEquals(0, back.getColOffs().length);
		assertEquals("科目", back.getTriangleInfo(0).getText());
		// A region without text comes back with null text, and region 0, never styled, comes back
		// with a null style.
		assertNull(back.getTriangleInfo(1).getText());
		assertTrue(back.getTriangleInfo(2).isLean() && !back.getTriangleInfo(0).isLean());
		assertEquals(16, back.getTriangleInfo(2).getStyle().getFontSize());
		assertEquals(Color.RED, back.getTriangleInfo(2).getStyle().getBorderColor(Styles.Position.LEFT));
		assertNull(back.getTriangleInfo(0).getStyle());
	}

	@Test
	void aNewerFormatOrAnotherFileIsRefused() throws Exception {
		// The root carries a version one above FORMAT_VERSION. The exception reports that version
		// and a message that starts with it.
		byte[] newer = zip(BookIOUtil.ENTRY, "<book version=\"" + (BookIOUtil.FORMAT_VERSION + 1)
				+ "\" activeSheet=\"0\"/>");
		HighVersionException e = assertThrows(HighVersionException.class,
				() -> BookIOUtil.unpack(new ByteArrayInputStream(newer)));
		assertEquals(BookIOUtil.FORMAT_VERSION + 1, e.getFileVersion());
		assertTrue(e.getMessage().startsWith("报表文件的格式版本为 " + (BookIOUtil.FORMAT_VERSION + 1)), e.getMessage());

		// An archive whose only entry has another name fails with the missing-entry message.
		assertEquals("报表文件中没有 book.xml", assertThrows(IOException.class,
				() -> BookIOUtil.unpack(new ByteArrayInputStream(zip("other.xml", "<a/>")))).getMessage());
		// A cut-off XML entry fails with the damaged-file message rather than a parser exception.
		assertEquals("报表文件已损坏", assertThrows(IOException.class,
				() -> BookIOUtil.unpack(new ByteArrayInputStream(zip(BookIOUtil.ENTRY, "<book version=")))).getMessage());
	}

	/**
	 * Writes one UTF-8 entry. Closing the ZipOutputStream in try-with-resources writes the
	 * archive's directory before the bytes are taken.
	 */
	private static byte[] zip(String entry, String text) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bos)) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return bos.toByteArray();
	}
}
