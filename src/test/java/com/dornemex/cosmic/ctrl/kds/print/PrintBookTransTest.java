/*
 * Sets a landscape page format for the active sheet through a SpreadContext print manager,
 * round-trips the book through BookIOUtil, and checks that the format comes back for that sheet
 * only, while the other sheet reports portrait. It also checks that PrintBookTrans.loadFromBook
 * returns null for a new book under a name nothing was stored under.
 */
package com.dornemex.cosmic.ctrl.kds.print;

import static org.junit.jupiter.api.Assertions.*;

import com.dornemex.cosmic.ctrl.excel.impl.SpreadContext;
import com.dornemex.cosmic.ctrl.excel.model.struct.Book;
import com.dornemex.cosmic.ctrl.kds.io.BookIOUtil;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class PrintBookTransTest {

	@Test
	void aSheetsPageSetupIsKeptInTheReportFile() throws Exception {
		Book book = Book.Manager.getNewBook(null, 2);
		book.setActiveSheet(1);
		PageFormat pf = new PageFormat();
		Paper paper = new Paper();
		// The paper is 595 by 842 points with 36-point margins: 36 + 523 + 36 = 595 across.
		paper.setSize(595, 842);
		paper.setImageableArea(36, 36, 523, 770);
		pf.setPaper(paper);
		pf.setOrientation(PageFormat.LANDSCAPE);
		new SpreadContext(book).getPrintManager().setPageFormat(pf);

		Book back = BookIOUtil.unpack(new ByteArrayInputStream(BookIOUtil.smartPack(book)));
		SpreadContext sc = new SpreadContext(back);
		PageFormat read = sc.getPrintManager().getPageFormat();
		assertEquals(PageFormat.LANDSCAPE, read.getOrientation());
		assertEquals(595, read.getPaper().getWidth());
		assertEquals(523, read.getPaper().getImageableWidth());
		// the other sheet keeps the defaults
		back.setActiveSheet(0);
		assertEquals(PageFormat.PORTRAIT, sc.getPrintManager().getPageFormat().getOrientation());
		assertNull(PrintBookTrans.loadFromBook(Book.Manager.getNewBook(null, 1), "none"));
	}
}
