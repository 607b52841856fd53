/*
 * A docked panel that shows the active cell of the current report perspective's spread and lets
 * the user type its content. The perspective gives the spread, the spread's "book" property gives
 * the book, and the book's events redisplay the active cell. Each redisplay remembers the sheet,
 * row, column and text shown. A commit writes back only when the text differs and that sheet is
 * still active. Joining the perspective's BeanBindManager makes a commit of all panels flush an
 * edit here too.
 */
package com.dornemex.cosmic.ctrl.ext.rd;

import com.dornemex.cosmic.ctrl.excel.impl.SheetTable;
import com.dornemex.cosmic.ctrl.excel.impl.SpreadContext;
import com.dornemex.cosmic.ctrl.excel.model.struct.Book;
import com.dornemex.cosmic.ctrl.excel.model.struct.Cell;
import com.dornemex.cosmic.ctrl.excel.model.struct.CellBlock;
import com.dornemex.cosmic.ctrl.excel.model.struct.Position;
import com.dornemex.cosmic.ctrl.excel.model.struct.Sheet;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.BookChangeEvent;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.BookChangeListener;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.SheetChangeEvent;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.SheetChangeListener;
import com.dornemex.cosmic.ctrl.ext.KDExt;
import com.dornemex.cosmic.ctrl.workbench.ui.ITrimWidget;
import com.dornemex.cosmic.ctrl.workbench.ui.Perspective;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The property sheet of the report designer: the active cell and its content (value or formula),
 * which the user may edit here; Enter or a commit of the perspective's panels writes it back.
 */
public class PropertyEditorTrim extends JPanel
		implements ITrimWidget, BeanBindManager.IPropertySheetPanel, SheetChangeListener, BookChangeListener {

	private static final long serialVersionUID = 1L;

	private final JLabel cellName = new JLabel();

	private final JTextField content = new JTextField();

	private Perspective perspective;

	private SpreadContext spread;

	private Book book;

	/** The cell the shown content belongs to. */
	private Sheet sheet;

	/**
	 * The row and column of the shown cell; they hold a meaning only while sheet is not null.
	 */
	private int row, col;

	/**
	 * The text last shown or written; commit compares against it to tell whether the user edited
	 * anything.
	 */
	private String shown;

	private final PropertyChangeListener bookSet = e -> follow((Book) e.getNewValue());

	public PropertyEditorTrim() {
		super(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(KDExt.getLocalText("properties", "属性")));
		JPanel grid = new JPanel(new GridLayout(0, 1, 0, 4));
		grid.add(new JLabel(KDExt.getLocalText("cell", "单元格")));
		grid.add(cellName);
		grid.add(new JLabel(KDExt.getLocalText("content", "内容")));
		grid.add(content);
		add(grid, BorderLayout.NORTH);
		// Pressing Enter in the field commits at once.
		content.addActionListener(e -> commit());
	}

	public String getId() {
		return KDExt.KEY_PROPERTY_EDITOR;
	}

	public Perspective getPerspective() {
		return perspective;
	}

	public void setPerspective(Perspective perspective) {
		// The panel first leaves the old perspective's commit list, so a commit there no longer
		// reaches it.
		if (this.perspective instanceof RptPerspective) {
			((RptPerspective) this.perspective).getBeanBindManager().removePropertySheetPanel(this);
		}
		this.perspective = perspective;
		// The listener comes off the old spread before a new one is picked, so a book change there
		// cannot redraw this panel.
		if (spread != null) {
			spread.removePropertyChangeListener("book", bookSet);
			spread = null;
		}
		if (perspective instanceof RptPerspective) {
			((RptPerspective) perspective).getBeanBindManager().addPropertySheetPanel(this);
			spread = ((RptPerspective) perspective).getSpreadContext();
			spread.addPropertyChangeListener("book", bookSet);
			follow(spread.getBook());
		} else {
			// A perspective that is not a report one has no spread, so the panel clears.
			follow(null);
		}
	}

	public void exclusiveNotify(boolean exclusive) {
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
		showActiveCell();
	}

	public void changed(SheetChangeEvent e) {
		showActiveCell();
	}

	public void changed(BookChangeEvent e) {
		if (e.isSheetActive()) {
			showActiveCell();
		}
	}

	private void showActiveCell() {
		sheet = book == null ? null : book.getActiveSheet();
		if (sheet == null) {
			cellName.setText(" ");
			content.setText("");
			// An empty shown text means a field left empty commits nothing.
			shown = "";
			return;
		}
		Position p = sheet.getSheetOption().getSelection().getActiveCell();
		row = p.getRow();
		col = p.getCol();
		cellName.setText(sheet.getSheetName() + "!" + Sheet.getBlockA1Name(CellBlock.getNewCellBlock(row, col), false));
		Cell cell = sheet.getCell(row, col, false);
		// the text the grid's cell editor starts with: formula, or the value with no needless ".0"
		shown = SheetTable.getEditText(cell);
		content.setText(shown);
	}

	/**
	 * Writes an edited content into the cell it was shown for.
	 */
	public void commit() {
		String text = content.getText();
		// The commit is skipped when nothing is shown, the text is unchanged, or the user has
		// switched sheets since the text was shown. An edit therefore never lands at the same row
		// and column of another sheet.
		if (sheet == null || text.equals(shown) || spread == null || sheet != spread.getBook().getActiveSheet()) {
			return;
		}
		// This is updated before the write, so a second commit of the same text, such as Enter
		// followed by a panel commit, writes nothing.
		shown = text;
		// the grid's model takes the text as the cell editor's would: formula, number or text
		spread.getTable().getModel().setValueAt(text, row, col);
	}
}
