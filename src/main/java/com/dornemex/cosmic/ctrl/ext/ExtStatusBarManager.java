/*
 * Keeps a one-line status bar that shows the active sheet's name and active cell of the spread the
 * current perspective holds. It listens at three levels. The perspective change picks the spread,
 * the spread's "book" property picks the book, and the book's sheet and book events redraw the
 * label. On each switch the listeners come off the old spread or book before going on the new one,
 * so only one book drives the label.
 */
package com.dornemex.cosmic.ctrl.ext;

import com.dornemex.cosmic.ctrl.excel.impl.SpreadContext;
import com.dornemex.cosmic.ctrl.excel.model.struct.Book;
import com.dornemex.cosmic.ctrl.excel.model.struct.CellBlock;
import com.dornemex.cosmic.ctrl.excel.model.struct.Position;
import com.dornemex.cosmic.ctrl.excel.model.struct.Sheet;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.BookChangeEvent;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.BookChangeListener;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.SheetChangeEvent;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.SheetChangeListener;
import com.dornemex.cosmic.ctrl.ext.util.MiscUtil;
import com.dornemex.cosmic.ctrl.workbench.logic.PerspectiveChangeEvent;

import java.awt.BorderLayout;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The designer's status bar: the active sheet and cell of the active perspective's spread.
 */
public class ExtStatusBarManager implements IExtStatusBarManager, SheetChangeListener, BookChangeListener {

	private final KDExt ext;

	private final JLabel label = new JLabel(" ");

	private JPanel statusBar;

	private SpreadContext spread;

	private Book book;

	/**
	 * Kept in a field so that this same listener object can later be removed from the spread; a
	 * fresh lambda would not match it.
	 */
	private final PropertyChangeListener bookSet = e -> follow((Book) e.getNewValue());

	public ExtStatusBarManager(KDExt ext) {
		this.ext = ext;
	}

	public void perspectiveChanged(PerspectiveChangeEvent e) {
		// The panel is built and handed to the frame on the first perspective change only; later
		// changes reuse it.
		if (statusBar == null) {
			statusBar = new JPanel(new BorderLayout());
			statusBar.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
			statusBar.add(label, BorderLayout.WEST);
			ext.setStatusBar(statusBar);
		}
		if (spread != null) {
			spread.removePropertyChangeListener("book", bookSet);
		}
		spread = MiscUtil.getPerspectiveSpreadContext(e.getActivatedPerspective());
		if (spread != null) {
			spread.addPropertyChangeListener("book", bookSet);
		}
		follow(spread == null ? null : spread.getBook());
	}

	private void follow(Book next) {
		if (book != null) {
			book.removeSheetChangeListener(this);
			book.removeBookChangeListener(this);
		}
		book = next;
		if (book != null) {
			book.addSheetChangeListener(this);
			book.addBookChangeListener(this);
		}
		show();
	}

	public void changed(SheetChangeEvent e) {
		show();
	}

	public void changed(BookChangeEvent e) {
		if (e.isSheetActive()) {
			show();
		}
	}

	private void show() {
		Sheet sheet = book == null ? null : book.getActiveSheet();
		if (sheet == null) {
			// A space rather than empty text keeps the label one line tall.
			label.setText(" ");
			return;
		}
		Position p = sheet.getSheetOption().getSelection().getActiveCell();
		// Gives text such as "Sheet1    C5": the sheet name, four spaces, then the A1 name of the
		// one-cell block at the active cell.
		label.setText(sheet.getSheetName() + "    "
				+ Sheet.getBlockA1Name(CellBlock.getNewCellBlock(p.getRow(), p.getCol()), false));
	}

	/**
	 * The shown text.
	 */
	public String getText() {
		return label.getText();
	}
}
