/*
 * Rows, head rows and columns live in this table's own lists. An inner AbstractTableModel exposes
 * only the body rows to the JTable grid, while head row 0 supplies column titles through each
 * column's TableColumn. Cells are created the first time they are asked for, and every model event
 * renumbers the list of row numbers. Columns reach the Swing column model only through
 * syncColumns, which runs before layout, selection and editing, so a change to a column's hidden
 * style appears the next time any of these happens. The Grid overrides drive the edit cycle and
 * report each stage through fireEdit.
 */
package com.dornemex.cosmic.ctrl.kdf.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import com.dornemex.cosmic.ctrl.kdf.table.event.KDTEditEvent;
import com.dornemex.cosmic.ctrl.kdf.table.event.KDTEditListener;
import com.dornemex.cosmic.ctrl.kdf.table.event.KDTSelectEvent;
import com.dornemex.cosmic.ctrl.kdf.table.event.KDTSelectListener;
import com.dornemex.cosmic.ctrl.kdf.util.style.StyleAttributes;

/**
 * A grid of rows and cells over a JTable in a scroll pane. Head row 0 gives the column titles; the
 * index column (row numbers) is the row header. Cells and columns carry styles: a hidden column is
 * not shown, a locked cell or column is not edited, a cell background is painted. A column without
 * its own editor edits text (empty text is null). Edits and
 * selection changes are told to the listeners of the edit and select managers; editStarting and
 * editStopping listeners may cancel. The Delete key runs the table's "Delete" action (removes the
 * selected rows) while the action map holds it.
 */
public class KDTable extends JScrollPane {

	private static final long serialVersionUID = 1L;

	/**
	 * NO_SELECT, CELL_SELECT and ROW_SELECT are the modes that SelectManager.setSelectMode
	 * accepts.
	 */
	public static final int NO_SELECT = 0;

	public static final int CELL_SELECT = 1;

	public static final int ROW_SELECT = 2;

	/**
	 * A body row's index is its position in this list, so adding or removing a row renumbers every
	 * row after it.
	 */
	private final List<Row> rows = new ArrayList<Row>();

	/**
	 * Head rows are not part of the model, so they never show as grid rows; only head row 0 is
	 * read, for the column titles.
	 */
	private final List<Row> headRows = new ArrayList<Row>();

	/**
	 * Model column c is columns.get(c). In this class columns are only ever appended, so a
	 * column's model index never changes.
	 */
	private final List<Column> columns = new ArrayList<Column>();

	/**
	 * Its TableColumn is never added to the grid. Only its style is read, to decide whether the
	 * row-number list is shown.
	 */
	private final Column indexColumn = new Column(-1);

	/**
	 * Declared before the grid on purpose: Grid's constructor passes this model to JTable, and the
	 * field must already be set when that happens.
	 */
	private final Model model = new Model();

	private final Grid grid = new Grid();

	/**
	 * The row numbers shown as the row header. Its fixed cell height is the grid's row height, so
	 * each number lines up with its row.
	 */
	private final JList<Integer> index = new JList<Integer>();

	private final ScriptManager scriptManager = new ScriptManager();

	private final SelectManager selectManager = new SelectManager();

	private final EditManager editManager = new EditManager();

	public KDTable() {
		setViewportView(grid);
		// With auto-creation off, a structure change does not rebuild the Swing columns from the
		// model. That preserves the custom TableColumns, with their titles, editors and widths,
		// and the hidden-column filtering done in syncColumns.
		grid.setAutoCreateColumnsFromModel(false);
		grid.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// This client property makes editing stop when the focus leaves the table.
		grid.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		// Typing a key that starts an edit also moves the focus into the editor, so the keystroke
		// goes into it.
		grid.setSurrendersFocusOnKeystroke(true);
		grid.setDefaultRenderer(Object.class, new Renderer());
		// Columns with no editor of their own fall back to this text editor; IColumn.setEditor
		// overrides it for a single column.
		grid.setDefaultEditor(Object.class, new KDTDefaultCellEditor(new JTextField()));
		index.setFixedCellHeight(grid.getRowHeight());
		index.setBackground(UIManager.getColor("TableHeader.background"));
		index.setFocusable(false);
		selectManager.setSelectMode(CELL_SELECT);
		// Only the row selection model is watched. Listeners are told once the selection settles,
		// so a mouse drag produces a single event when it ends.
		grid.getSelectionModel().addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) {
				selectManager.fire();
			}
		});
		getActionMap().put("Delete", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				int[] selected = grid.getSelectedRows();
				// Rows are removed from the highest index down, so earlier removals do not shift
				// the rows still waiting. With {1, 3} selected, row 3 is removed first; in
				// ascending order, old row 3 would already have moved to 2.
				for (int i = selected.length - 1; i >= 0; i--) {
					removeRow(selected[i]);
				}
			}
		});
		// The grid hands its Delete key to this table's action, while this table's map holds one.
		grid.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "Delete");
		// The action looks up "Delete" in this table's map at the moment it fires, so replacing or
		// removing that entry changes what the key does. When the entry is missing, isEnabled is
		// false, so the grid does not handle the key.
		grid.getActionMap().put("Delete", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public boolean isEnabled() {
				return KDTable.this.getActionMap().get("Delete") != null;
			}

			public void actionPerformed(ActionEvent e) {
				Action a = KDTable.this.getActionMap().get("Delete");
				if (a != null) {
					a.actionPerformed(e);
				}
			}
		});
	}

	JTable getGrid() {
		return grid;
	}

	public ScriptManager getScriptManager() {
		return scriptManager;
	}

	public SelectManager getSelectManager() {
		return selectManager;
	}

	public EditManager getEditManager() {
		return editManager;
	}

	public void addColumns(int count) {
		for (int i = 0; i < count; i++) {
			// Each new Column takes the next model index, so after 2 existing columns,
			// addColumns(2) adds indexes 2 and 3.
			columns.add(new Column(columns.size()));
		}
		model.fireTableStructureChanged();
		// Auto-creation is off, so the new TableColumns reach the grid only through this call.
		syncColumns();
	}

	public IColumn getColumn(int col) {
		return col >= 0 && col < columns.size() ? columns.get(col) : null;
	}

	public IColumn getIndexColumn() {
		return indexColumn;
	}

	public IRow addHeadRow() {
		Row row = new Row(true);
		headRows.add(row);
		// Head rows have no model events, so repainting the header is the only update needed.
		grid.getTableHeader().repaint();
		return row;
	}

	public IRow getHeadRow(int i) {
		return i >= 0 && i < headRows.size() ? headRows.get(i) : null;
	}

	/**
	 * The body row i, or null when there is none.
	 */
	public IRow getRow(int i) {
		return i >= 0 && i < rows.size() ? rows.get(i) : null;
	}

	public ICell getCell(int row, int col) {
		IRow r = getRow(row);
		// For a row that exists, this always returns a cell, created on first request, even for a
		// column number the table does not have.
		return r == null ? null : r.getCell(col);
	}

	public int getRowCount() {
		return rows.size();
	}

	public IRow addRow() {
		return addRow(rows.size());
	}

	/**
	 * Inserts a new row at index i; the rows from i on move down.
	 */
	public IRow addRow(int i) {
		Row row = new Row(false);
		rows.add(i, row);
		// The model event also renumbers the row-number list, through Model.fireTableChanged.
		model.fireTableRowsInserted(i, i);
		return row;
	}

	/**
	 * Removes row i (nothing when there is none); an open editor is closed without its value.
	 */
	public IRow removeRow(int i) {
		Row row = (Row) getRow(i);
		if (row != null) {
			// The editor is dropped before the removal so that it does not go on editing whichever
			// row takes this row's index.
			if (grid.isEditing()) {
				grid.removeEditor();
			}
			rows.remove(i);
			model.fireTableRowsDeleted(i, i);
		}
		return row;
	}

	public void removeRows() {
		if (grid.isEditing()) {
			grid.removeEditor();
		}
		// The editor was already dropped, so the data-changed event leaves no editor pointing at a
		// row that has gone.
		rows.clear();
		model.fireTableDataChanged();
	}

	/**
	 * Shows the columns that are not hidden, in their order, and the index column unless hidden.
	 */
	private void syncColumns() {
		// The Swing column model is rebuilt only when the shown list differs from it, so the call
		// from every doLayout costs a comparison and leaves an open editor alone. For example,
		// with column 1 hidden the shown list is [tc0, tc2]; a model holding [tc0, tc1, tc2] is
		// cleared and refilled with those two.
		TableColumnModel cm = grid.getColumnModel();
		List<TableColumn> shown = new ArrayList<TableColumn>();
		for (Column c : columns) {
			if (!c.sa.isHided()) {
				shown.add(c.tc);
			}
		}
		if (!shown.equals(Collections.list(cm.getColumns()))) {
			// Rebuilding the model changes view column indexes, so an open editor is dropped
			// first.
			if (grid.isEditing()) {
				grid.removeEditor();
			}
			while (cm.getColumnCount() > 0) {
				cm.removeColumn(cm.getColumn(0));
			}
			for (TableColumn tc : shown) {
				cm.addColumn(tc);
			}
		}
		JComponent header = indexColumn.sa.isHided() ? null : index;
		// The row header is replaced only when it has to change, rather than on every layout.
		if ((getRowHeader() == null ? null : getRowHeader().getView()) != header) {
			setRowHeaderView(header);
		}
	}

	private void fireEdit(int kind, KDTEditEvent e) {
		// Listeners are called from a copy of the list, so a listener may add or remove listeners
		// while being notified. kind is 0 for starting, 1 for stopping, and anything else for
		// canceled.
		for (KDTEditListener l : editManager.listeners.toArray(new KDTEditListener[0])) {
			if (kind == 0) {
				l.editStarting(e);
			} else if (kind == 1) {
				l.editStopping(e);
			} else {
				l.editCanceled(e);
			}
		}
	}

	/**
	 * Script handling of the table's cells: this table runs no scripts, the manager keeps the
	 * setting for callers that ask.
	 */
	public class ScriptManager {

		private boolean scriptDisabled;

		public boolean isScriptDisabled() {
			return scriptDisabled;
		}

		public void setScriptDisabled(boolean scriptDisabled) {
			this.scriptDisabled = scriptDisabled;
		}
	}

	public class SelectManager {

		private final List<KDTSelectListener> listeners = new ArrayList<KDTSelectListener>();

		/**
		 * {@link KDTable#NO_SELECT}, {@link KDTable#CELL_SELECT} or {@link KDTable#ROW_SELECT};
		 * one row or cell is selected at a time.
		 */
		public void setSelectMode(int mode) {
			// Single selection is always used. NO_SELECT turns off both row and column selection,
			// ROW_SELECT selects whole rows, and CELL_SELECT allows both, which makes JTable
			// select one cell.
			grid.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			grid.setRowSelectionAllowed(mode != NO_SELECT);
			grid.setColumnSelectionAllowed(mode == CELL_SELECT);
		}

		/**
		 * The selected row, or -1 when no row is selected.
		 */
		public int getActiveRowIndex() {
			ListSelectionModel sm = grid.getSelectionModel();
			int r = sm.getLeadSelectionIndex();
			// The lead index can be stale after a row is removed or the selection is cleared.
			// Checking the range and isSelectedIndex turns such cases into -1.
			return r >= 0 && r < rows.size() && sm.isSelectedIndex(r) ? r : -1;
		}

		/**
		 * The model column of the selection lead, or -1.
		 */
		public int getActiveColumnIndex() {
			int c = grid.getColumnModel().getSelectionModel().getLeadSelectionIndex();
			// The lead is a view index, so it is checked against the number of shown columns and
			// then converted to a model index.
			return c >= 0 && c < grid.getColumnCount() ? grid.convertColumnIndexToModel(c) : -1;
		}

		/**
		 * Selects the cell at row and model column col (a hidden column selects the row's first
		 * shown cell); a row out of range clears the selection.
		 */
		public void select(int row, int col) {
			// syncColumns runs first so that the view-to-model mapping matches the current hidden
			// flags.
			syncColumns();
			if (row < 0 || row >= rows.size()) {
				grid.clearSelection();
				return;
			}
			// A hidden column converts to view index -1, which is clamped to 0. With column 1
			// hidden and [0, 2] shown, select(r, 1) therefore lands on model column 0.
			grid.changeSelection(row, Math.max(grid.convertColumnIndexToView(col), 0), false, false);
		}

		public void addKDTSelectListener(KDTSelectListener l) {
			listeners.add(l);
		}

		public void removeKDTSelectListener(KDTSelectListener l) {
			listeners.remove(l);
		}

		private void fire() {
			KDTSelectEvent e = new KDTSelectEvent(KDTable.this);
			for (KDTSelectListener l : listeners.toArray(new KDTSelectListener[0])) {
				l.tableSelectChanged(e);
			}
		}
	}

	public class EditManager {

		private final List<KDTEditListener> listeners = new ArrayList<KDTEditListener>();

		/**
		 * Opens the editor of the cell at row and model column col and gives it the focus.
		 */
		public boolean editCellAt(int row, int col) {
			// Columns are synced before the view index is taken. A hidden column converts to -1,
			// and Grid.editCellAt rejects it, so the call returns false.
			syncColumns();
			// JTable routes this call to Grid.editCellAt with a null event, which the default
			// editor accepts, so listeners still receive editStarting.
			boolean editing = grid.editCellAt(row, grid.convertColumnIndexToView(col));
			if (editing) {
				// The focus moves into the editor so that typing goes straight into it.
				grid.getEditorComponent().requestFocusInWindow();
			}
			return editing;
		}

		/**
		 * Closes the open editor without taking its value; editCanceled is told.
		 */
		public void editingCanceled() {
			if (grid.isEditing()) {
				// AbstractCellEditor.cancelCellEditing notifies the grid, which then runs
				// Grid.editingCanceled.
				grid.getCellEditor().cancelCellEditing();
			}
		}

		public void addKDTEditListener(KDTEditListener l) {
			listeners.add(l);
		}

		public void removeKDTEditListener(KDTEditListener l) {
			listeners.remove(l);
		}
	}

	private class Row implements IRow {

		private final boolean head;

		/**
		 * Cells are keyed by model column and created on demand, so a column that has never been
		 * read costs nothing.
		 */
		private final Map<Integer, Cell> cells = new HashMap<Integer, Cell>();

		private Object userObject;

		Row(boolean head) {
			this.head = head;
		}

		public ICell getCell(int col) {
			Cell cell = cells.get(col);
			if (cell == null) {
				cell = new Cell(this, col);
				cells.put(col, cell);
			}
			return cell;
		}

		public Object getUserObject() {
			return userObject;
		}

		public void setUserObject(Object userObject) {
			this.userObject = userObject;
		}

		public int getRowIndex() {
			// The index is found by searching the row's own list, so a row that has been removed
			// reports -1.
			return (head ? headRows : rows).indexOf(this);
		}
	}

	private class Cell implements ICell {

		private final Row row;

		private final int col;

		private final StyleAttributes sa = new StyleAttributes();

		private Object value;

		Cell(Row row, int col) {
			this.row = row;
			this.col = col;
		}

		public Object getValue() {
			return value;
		}

		/**
		 * A removed row's cell still stores the value but sends no event.
		 */
		public void setValue(Object value) {
			this.value = value;
			int r = row.getRowIndex();
			if (row.head) {
				grid.getTableHeader().repaint();
			} else if (r >= 0) {
				model.fireTableCellUpdated(r, col);
			}
		}

		public StyleAttributes getStyleAttributes() {
			return sa;
		}
	}

	private class Column implements IColumn {

		private final StyleAttributes sa = new StyleAttributes();

		private final TableColumn tc;

		Column(final int col) {
			// The TableColumn's model index is col. Its title is head row 0's cell in that column,
			// and it is "" when there is no head row or the title value is null.
			tc = new TableColumn(col) {
				private static final long serialVersionUID = 1L;

				public Object getHeaderValue() {
					Object title = headRows.isEmpty() ? null : headRows.get(0).getCell(col).getValue();
					return title == null ? "" : title;
				}
			};
		}

		public void setWidth(int width) {
			// Both widths are set; with auto-resize off, the current width is what is drawn.
			tc.setPreferredWidth(width);
			tc.setWidth(width);
		}

		public StyleAttributes getStyleAttributes() {
			return sa;
		}

		public void setEditor(KDTDefaultCellEditor editor) {
			tc.setCellEditor(editor);
		}
	}

	private class Model extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		public int getRowCount() {
			return rows.size();
		}

		public int getColumnCount() {
			// All columns are counted, including hidden ones; hiding happens only in the Swing
			// column model.
			return columns.size();
		}

		public Object getValueAt(int row, int col) {
			// Reading a value may create the cell, because getCell makes any cell it is asked for.
			return rows.get(row).getCell(col).getValue();
		}

		public void setValueAt(Object value, int row, int col) {
			rows.get(row).getCell(col).setValue(value);
		}

		public boolean isCellEditable(int row, int col) {
			// A cell can be edited only when neither it nor its column is locked.
			return !rows.get(row).getCell(col).getStyleAttributes().isLocked() && !columns.get(col).sa.isLocked();
		}

		public void fireTableChanged(TableModelEvent e) {
			super.fireTableChanged(e);
			// Every model event rebuilds the row numbers as 1 to n; three rows show as [1, 2, 3].
			Integer[] numbers = new Integer[rows.size()];
			for (int i = 0; i < numbers.length; i++) {
				numbers[i] = i + 1;
			}
			index.setListData(numbers);
		}
	}

	private class Renderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		private final JCheckBox check = new JCheckBox();

		public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
				boolean focused, int row, int col) {
			// Styles are looked up by model column, so a hidden column earlier in the list does
			// not shift them.
			int mc = table.convertColumnIndexToModel(col);
			Color bg = rows.get(row).getCell(mc).getStyleAttributes().getBackground();
			if (bg == null) {
				bg = columns.get(mc).sa.getBackground();
			}
			Component c;
			// Booleans are drawn with one shared check box; every other value uses the default
			// label renderer.
			if (value instanceof Boolean) {
				check.setSelected((Boolean) value);
				check.setHorizontalAlignment(SwingConstants.CENTER);
				check.setOpaque(true);
				c = check;
			} else {
				c = super.getTableCellRendererComponent(table, value, selected, focused, row, col);
			}
			// Background priority runs: selection colour, then the cell's background, then the
			// column's background, then the table's. A selected cell therefore hides any style
			// colour.
			c.setBackground(selected ? table.getSelectionBackground() : bg != null ? bg : table.getBackground());
			// The foreground is set on every call, because the same renderer component is reused
			// for all cells.
			c.setForeground(selected ? table.getSelectionForeground() : table.getForeground());
			return c;
		}
	}

	private class Grid extends JTable {

		private static final long serialVersionUID = 1L;

		Grid() {
			super(model);
		}

		public void doLayout() {
			// Running syncColumns before each layout lets changes to a column's hidden style
			// appear without any extra call.
			syncColumns();
			super.doLayout();
		}

		/**
		 * editStarting is told before an editable cell's editor opens and may cancel it.
		 */
		public boolean editCellAt(int row, int col, EventObject e) {
			// An open editor has to stop first; if it refuses, or its stop is cancelled, the new
			// edit does not start.
			if (isEditing() && !getCellEditor().stopCellEditing()) {
				return false;
			}
			if (row < 0 || row >= getRowCount() || col < 0 || col >= getColumnCount() || !isCellEditable(row, col)) {
				return false;
			}
			TableCellEditor editor = getCellEditor(row, col);
			// The editor's own event check applies here, for example the double click a text
			// editor needs.
			if (editor == null || !editor.isCellEditable(e)) {
				return false;
			}
			int mc = convertColumnIndexToModel(col);
			Object value = model.getValueAt(row, mc);
			// The value is passed as both the new and the old value, because nothing has changed
			// yet.
			KDTEditEvent ev = new KDTEditEvent(KDTable.this, row, mc, value, value);
			fireEdit(0, ev);
			// If a listener cancels, the editor does not open and the call returns false.
			return !ev.isCancel() && super.editCellAt(row, col, e);
		}

		/**
		 * editStopping is told with the edited and the old value; unless it cancels, the value goes
		 * into the cell.
		 */
		public void editingStopped(ChangeEvent ce) {
			TableCellEditor editor = getCellEditor();
			if (editor == null) {
				return;
			}
			int row = getEditingRow(), mc = convertColumnIndexToModel(getEditingColumn());
			Object value = editor.getCellEditorValue();
			KDTEditEvent ev = new KDTEditEvent(KDTable.this, row, mc, value, model.getValueAt(row, mc));
			// A cancel from a listener goes through editingCanceled; the editor is cancelled,
			// editCanceled is fired, and the cell keeps its old value.
			fireEdit(1, ev);
			if (ev.isCancel()) {
				editManager.editingCanceled();
			} else if (getCellEditor() == editor) {
				model.setValueAt(value, row, mc);
				removeEditor();
			}
		}

		public void editingCanceled(ChangeEvent ce) {
			if (!isEditing()) {
				return;
			}
			int row = getEditingRow(), mc = convertColumnIndexToModel(getEditingColumn());
			// The unchanged value is passed as both the new and the old value of the event.
			Object old = model.getValueAt(row, mc);
			// The editor is removed before listeners are told, so they see a table that is no
			// longer editing.
			removeEditor();
			fireEdit(2, new KDTEditEvent(KDTable.this, row, mc, old, old));
		}
	}
}
