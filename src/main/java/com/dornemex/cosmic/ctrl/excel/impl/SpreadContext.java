/*
 * Builds the spreadsheet view from a SheetTable, a RowHeader and a TabbedBar, and keeps them in
 * step with the Book through its sheet, book and property listeners. Selection flows both ways.
 * selectionToTable copies the active sheet's Selection into the table's row and column selection
 * models under the _syncing guard. selectionFromTable turns table changes back into a CellBlock,
 * using _headerMode to widen header picks to whole rows or columns. Mouse handlers and key
 * bindings lead to moveActive, brush, the popup menus and ActionManager actions, and setBook moves
 * every listener to another book.
 */
package com.dornemex.cosmic.ctrl.excel.impl;

import com.dornemex.cosmic.ctrl.excel.core.TabbedBar;
import com.dornemex.cosmic.ctrl.excel.impl.state.SpreadStateManager;
import com.dornemex.cosmic.ctrl.excel.model.struct.Book;
import com.dornemex.cosmic.ctrl.excel.model.struct.Cell;
import com.dornemex.cosmic.ctrl.excel.model.struct.CellBlock;
import com.dornemex.cosmic.ctrl.excel.model.struct.Position;
import com.dornemex.cosmic.ctrl.excel.model.struct.Protection;
import com.dornemex.cosmic.ctrl.excel.model.struct.Selection;
import com.dornemex.cosmic.ctrl.excel.model.struct.Sheet;
import com.dornemex.cosmic.ctrl.excel.model.struct.embed.EmbedObject;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.BookChangeEvent;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.BookChangeListener;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.SheetChangeEvent;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.SheetChangeListener;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.SheetPropertyChangeEvent;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.SheetPropertyChangeListener;
import com.dornemex.cosmic.ctrl.excel.model.util.SortedCellBlockArray;
import com.dornemex.cosmic.ctrl.kdf.util.style.Styles;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;

/**
 * The spreadsheet control: a grid of the book's active sheet with row and column headers, sheet
 * tabs under it, in-place editing, context menus, and the managers of its actions, states, edits,
 * ranges, toolbars and menus. The selection of the grid is the active sheet's Selection.
 */
public class SpreadContext extends JPanel
        implements SheetChangeListener, BookChangeListener, SheetPropertyChangeListener
{
    private static final long serialVersionUID = 1L;

    /**
     * Tells selectionFromTable how to read the table back: as plain cells, or as whole rows or
     * columns picked in a header, whose blocks reach past the grid's 1000 rows or 52 columns.
     */
    private static final int HEADER_NONE = 0, HEADER_ROW = 1, HEADER_COL = 2;

    private Book _book;
    private final SheetTable _table;
    private final RowHeader _rowHeader;
    private final TabbedBar _tabBar = new TabbedBar();
    private final ActionManager _actionManager;
    private final SpreadStateManager _stateManager;
    private final EditManager _editManager;
    private final RangeManager _rangeManager;
    private final ToolBarManager _toolBarManager;
    private final PopMenuManager _popMenuManager;
    /**
     * Read by the Enter action; any string other than the three named ones moves down.
     */
    private String _enterDirection = "JUMP_ACTIVE_CELL_DOWN";
    private int _headerMode = HEADER_NONE;
    /**
     * True while selectionToTable writes the table's selection models, so selectionFromTable
     * ignores the events that causes.
     */
    private boolean _syncing;
    /**
     * Set by tabPressed around setActiveSheet so that changed(BookChangeEvent) keeps a multi-sheet
     * selection.
     */
    private boolean _keepSelection;
    private EmbedObject _activeEmbed;

    public SpreadContext(Book book)
    {
        super(new BorderLayout());
        _book = book;
        // Order matters here. The table's editor wraps EditManager's editor, RowHeader reads the
        // table's header font, and bind in installKeys fetches ActionManager's actions. Field
        // initialisers such as _undoListener have already run before this body, so listen can use
        // them.
        _editManager = new EditManager(this);
        _stateManager = new SpreadStateManager(this);
        _rangeManager = new RangeManager(this);
        _actionManager = new ActionManager(this);
        _table = new SheetTable(this);
        _rowHeader = new RowHeader();
        _table.setDefaultEditor(Object.class, new DefaultCellEditor(_editManager.getCurrentEditor()));
        _toolBarManager = new ToolBarManager(this);
        _popMenuManager = new PopMenuManager(this);

        JScrollPane scroll = new JScrollPane(_table);
        scroll.setRowHeaderView(_rowHeader);
        add(scroll, BorderLayout.CENTER);
        add(_tabBar, BorderLayout.SOUTH);
        _tabBar.setPopupProvider(_popMenuManager);
        // The action command carries the tab's visible index.
        _tabBar.addActionListener(e -> tabPressed(Integer.parseInt(e.getActionCommand()),
                (e.getModifiers() & InputEvent.CTRL_DOWN_MASK) != 0));

        // One listener is shared by the row and column models. Single-interval mode on both keeps
        // the table's selection a single rectangle, which maps to one CellBlock.
        ListSelectionListener sl = e -> selectionFromTable(e.getValueIsAdjusting());
        _table.getSelectionModel().addListSelectionListener(sl);
        _table.getColumnModel().getSelectionModel().addListSelectionListener(sl);
        _table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        _table.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        installMouse();
        installKeys();

        listen(_book, true);
        showActiveSheet();
    }

    public Book getBook()
    {
        return _book;
    }

    public ActionManager getActionManager()
    {
        return _actionManager;
    }

    public SpreadStateManager getStateManager()
    {
        return _stateManager;
    }

    public EditManager getEditManager()
    {
        return _editManager;
    }

    public RangeManager getRangeManager()
    {
        return _rangeManager;
    }

    public ToolBarManager getToolBarManager()
    {
        return _toolBarManager;
    }

    public PopMenuManager getPopMenuManager()
    {
        return _popMenuManager;
    }

    public JTable getTable()
    {
        return _table;
    }

    public TabbedBar getTabbedBar()
    {
        return _tabBar;
    }

    public EmbedObject getActiveEmbed()
    {
        return _activeEmbed;
    }

    public void setActiveEmbed(EmbedObject eo)
    {
        _activeEmbed = eo;
    }

    /**
     * Where Enter moves the active cell: JUMP_ACTIVE_CELL_DOWN, _UP, _LEFT or _RIGHT.
     */
    public void setEnterDirection(String direction)
    {
        _enterDirection = direction;
    }

    public String getEnterDirection()
    {
        return _enterDirection;
    }

    public void requestFocus()
    {
        _table.requestFocusInWindow();
    }

    /**
     * A cell takes edits unless the sheet is protected and the cell's style is locked.
     */
    boolean canEdit(int row, int col)
    {
        Sheet sheet = _book.getActiveSheet();
        Protection pro = sheet.getSheetOption().getProtection(false);
        if (pro == null || !pro.isProtected())
        {
            return true;
        }
        // A cell that does not exist yet is judged by the style Styles.getStyle returns for the
        // book's getSSA().
        Cell cell = sheet.getCell(row, col, false);
        return !(cell != null ? cell.getStyle() : Styles.getStyle(_book.getSSA())).isLocked();
    }

    /**
     * Selects the block on the active sheet and in the grid, (row, col) active.
     */
    public void select(CellBlock cb, int row, int col)
    {
        Selection sel = _book.getActiveSheet().getSheetOption().getSelection();
        // The model is set first, then the table under the sync guard, then one sheet change
        // fires. That event also reaches changed(SheetChangeEvent), which moves an active cell
        // inside a merge to the merge's top-left cell.
        sel.select(cb);
        sel.setActiveCell(row, col);
        selectionToTable();
        _book.fireSheetChange(_book.getActiveSheet(), null, 0);
    }

    // ------------------------------------------------------------------ events

    public void changed(SheetChangeEvent e)
    {
        // Events for other sheets are ignored, since only the active sheet is on screen.
        if (e.getSheet() == _book.getActiveSheet())
        {
            // an active cell inside a merge is the merge's top-left cell, where the grid draws it
            Position p = e.getSheet().getSheetOption().getSelection().getActiveCell();
            SortedCellBlockArray merges = e.getSheet().getMergeBlocks();
            for (int i = 0; i < merges.size(); i++)
            {
                // With a merge over rows 1 to 3 and columns 1 to 3, an active cell at (2, 2)
                // becomes (1, 1). moveActive relies on the active cell of a merge sitting at this
                // corner.
                if (merges.getBlock(i).contains(p.getRow(), p.getCol()))
                {
                    e.getSheet().getSheetOption().getSelection().setActiveCell(merges.getBlock(i).getRow(), merges.getBlock(i).getCol());
                }
            }
            // Only resizing, inserting and deleting shift rows or columns, so only these need the
            // full layout; other changes just repaint.
            if (e.hasState(SheetChangeEvent.Changed_Resize) || e.hasState(SheetChangeEvent.Changed_Insert)
                    || e.hasState(SheetChangeEvent.Changed_Delete))
            {
                _table.layoutSheet();
                _rowHeader.revalidate();
            }
            _table.repaint();
            _rowHeader.repaint();
        }
    }

    public void changed(BookChangeEvent e)
    {
        // A plain switch makes the new sheet the only selected one; tabPressed sets _keepSelection
        // when the clicked tab was already selected.
        if (e.isSheetActive() && !_keepSelection)
        {
            for (int i = 0; i < _book.getSheetCount(); i++)
            {
                _book.getSheet(i).setSelected(_book.getSheet(i) == e.getSheet());
            }
        }
        // Adding, removing, hiding or unhiding a sheet changes the visible tabs and may change the
        // active sheet, so the whole view is rebuilt.
        if (e.isSheetActive() || e.isSheetInsert() || e.isSheetRemove() || e.isSheetHide() || e.isSheetUnHide())
        {
            showActiveSheet();
        }
    }

    public void changed(SheetPropertyChangeEvent e)
    {
        // The grid-line flags are set only in layoutSheet, hence the relayout; the tabs are
        // rebuilt for every property change.
        if ("Sheet_ShowGrid".equals(e.getType()))
        {
            _table.layoutSheet();
        }
        showTabs();
        _table.repaint();
    }

    // ------------------------------------------------------------------ sheet and tabs

    private void showActiveSheet()
    {
        // Any edit in progress is committed before the grid is laid out and reselected.
        _editManager.stopEdit();
        _table.layoutSheet();
        selectionToTable();
        showTabs();
        _rowHeader.revalidate();
        _rowHeader.repaint();
    }

    private void showTabs()
    {
        // Only visible sheets get tabs, indexed by visible position, which is the index tabPressed
        // gets back.
        int n = _book.getVisibleSheetCount();
        String[] titles = new String[n];
        Color[] colors = new Color[n];
        boolean[] selected = new boolean[n];
        for (int i = 0; i < n; i++)
        {
            Sheet s = _book.getVisibleSheet(i);
            titles[i] = s.getSheetName();
            colors[i] = s.getSheetOption().getTabColor();
            selected[i] = s.isSelected();
        }
        _tabBar.setTabs(titles, colors, selected, _book.getVisibleActiveSheetIndex());
    }

    /**
     * A sheet made active becomes the only selected one, unless a tab of a selected sheet was
     * clicked. A plain click makes the sheet the only selected and active one; with Ctrl it joins (or
     * leaves) the selected sheets; a right click on a selected sheet keeps the selection.
     */
    private void tabPressed(int visibleIndex, boolean ctrl)
    {
        Sheet sheet = _book.getVisibleSheet(visibleIndex);
        if (ctrl)
        {
            // Ctrl on the active sheet's tab does nothing, so Ctrl cannot deselect the active
            // sheet here.
            if (sheet != _book.getActiveSheet())
            {
                sheet.setSelected(!sheet.isSelected());
                showTabs();
            }
            return;
        }
        // setActiveSheet fires the book change; changed(BookChangeEvent) reads this flag during
        // that call. The finally clears the flag even if activation throws.
        _keepSelection = sheet.isSelected();
        try
        {
            _book.setActiveSheet(sheet);
        }
        finally
        {
            _keepSelection = false;
        }
    }

    // ------------------------------------------------------------------ selection

    private void selectionToTable()
    {
        Selection sel = _book.getActiveSheet().getSheetOption().getSelection();
        CellBlock cb = sel.getActiveBlock();
        Position p = sel.getActiveCell();
        _syncing = true;
        try
        {
            // Whole-row or whole-column blocks run past the grid and are clamped: a column block
            // over rows 0 to MAX_ROW becomes rows 0 to 999.
            int r2 = Math.min(cb.getRow2(), SheetTable.ROWS - 1), c2 = Math.min(cb.getCol2(), SheetTable.COLS - 1);
            // setSelectionInterval makes its first argument the anchor. The anchor is then moved
            // to the active cell, which selectionFromTable reads back as the active cell.
            _table.getSelectionModel().setSelectionInterval(r2, cb.getRow());
            _table.getColumnModel().getSelectionModel().setSelectionInterval(c2, cb.getCol());
            _table.getSelectionModel().setAnchorSelectionIndex(p.getRow());
            _table.getColumnModel().getSelectionModel().setAnchorSelectionIndex(p.getCol());
            // Recorded so that later table events rebuild the full row or column block, not the
            // clamped rectangle.
            _headerMode = cb.isRow() ? HEADER_ROW : cb.isCol() ? HEADER_COL : HEADER_NONE;
        }
        finally
        {
            _syncing = false;
        }
        _table.scrollRectToVisible(_table.getCellRect(p.getRow(), p.getCol(), true));
        _rowHeader.repaint();
    }

    private void selectionFromTable(boolean adjusting)
    {
        if (_syncing)
        {
            return;
        }
        ListSelectionModel rm = _table.getSelectionModel();
        ListSelectionModel cm = _table.getColumnModel().getSelectionModel();
        // While a selection is being changed, one model may be empty and would give -1 indices.
        if (rm.isSelectionEmpty() || cm.isSelectionEmpty())
        {
            return;
        }
        int r1 = rm.getMinSelectionIndex(), r2 = rm.getMaxSelectionIndex();
        int c1 = cm.getMinSelectionIndex(), c2 = cm.getMaxSelectionIndex();
        // Row-header mode widens the block to every column, so rows 4 to 6 give the block (4, 0)
        // to (6, MAX_COL); column-header mode widens it to every row.
        CellBlock cb = _headerMode == HEADER_ROW ? CellBlock.getNewCellBlock(r1, 0, r2, CellBlock.MAX_COL)
                : _headerMode == HEADER_COL ? CellBlock.getNewCellBlock(0, c1, CellBlock.MAX_ROW, c2)
                : CellBlock.getNewCellBlock(r1, c1, r2, c2);
        // the active cell is where the click or drag began (a whole row or column: its first cell)
        int anchorRow = rm.getAnchorSelectionIndex(), anchorCol = cm.getAnchorSelectionIndex();
        Selection sel = _book.getActiveSheet().getSheetOption().getSelection();
        sel.select(cb);
        // An anchor outside the new block leaves the active cell as it was.
        if (cb.contains(anchorRow, anchorCol))
        {
            sel.setActiveCell(anchorRow, anchorCol);
        }
        // During a drag only the model and the row header update; the sheet change fires once the
        // table stops reporting adjusting.
        if (!adjusting)
        {
            _book.fireSheetChange(_book.getActiveSheet(), null, 0);
        }
        _rowHeader.repaint();
    }

    private void selectRows(int r1, int r2)
    {
        // The mode is set before the models change, because each change fires selectionFromTable,
        // which reads it.
        _headerMode = HEADER_ROW;
        // All columns are selected first and the rows last, so the final event carries the new
        // rows.
        _table.getColumnModel().getSelectionModel().setSelectionInterval(0, SheetTable.COLS - 1);
        _table.getSelectionModel().setSelectionInterval(r1, r2);
    }

    private void selectCols(int c1, int c2)
    {
        _headerMode = HEADER_COL;
        _table.getSelectionModel().setSelectionInterval(0, SheetTable.ROWS - 1);
        _table.getColumnModel().getSelectionModel().setSelectionInterval(c1, c2);
    }

    /**
     * The format painter's style goes onto the selection, once.
     */
    private void brush()
    {
        // Applied to every selected sheet through getSelectionRangeInBook. The cast relies on the
        // state's value being a StyleAttributes.
        SpreadStateManager.SpreadState st = _stateManager.getState(SpreadStateManager.Key_StyleBrush);
        if (st != null)
        {
            _stateManager.removeState(SpreadStateManager.Key_StyleBrush);
            ActionManager.applyStyle(_rangeManager.getSelectionRangeInBook(), (com.dornemex.cosmic.ctrl.kdf.util.style.StyleAttributes) st.getValue());
        }
    }

    // ------------------------------------------------------------------ mouse and keys

    private void installMouse()
    {
        _table.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                // A grid click ends any header mode, so the table's selection is read back as a
                // plain rectangle.
                _headerMode = HEADER_NONE;
                if (SwingUtilities.isRightMouseButton(e))
                {
                    // Embedded objects are tested first because they are drawn over the cells; the
                    // right-clicked object becomes the active embed.
                    EmbedObject eo = _table.getEmbedAt(e.getPoint());
                    if (eo != null)
                    {
                        _activeEmbed = eo;
                        _popMenuManager.getEmbedPopMenu(eo).show(_table, e.getX(), e.getY());
                        return;
                    }
                    int r = _table.rowAtPoint(e.getPoint()), c = _table.columnAtPoint(e.getPoint());
                    // Right-clicking outside the selection moves it to the clicked cell; inside
                    // it, the selection is kept for the menu.
                    if (r >= 0 && c >= 0 && !_table.isCellSelected(r, c))
                    {
                        _table.changeSelection(r, c, false, false);
                    }
                    _popMenuManager.getPopMenu().show(_table, e.getX(), e.getY());
                }
            }

            public void mouseReleased(MouseEvent e)
            {
                // Left-click selection is left to JTable; on release, a pending format-painter
                // style goes onto the new selection.
                brush();
            }
        });
        MouseAdapter colHeader = new MouseAdapter()
        {
            // The column where the current press started; it stays the fixed end of a drag.
            private int _from;

            public void mousePressed(MouseEvent e)
            {
                int c = _table.columnAtPoint(e.getPoint());
                if (c < 0)
                {
                    return;
                }
                _editManager.stopEdit();
                if (SwingUtilities.isRightMouseButton(e))
                {
                    // Right-clicking a column that is already part of a column selection keeps
                    // that selection.
                    if (!(_headerMode == HEADER_COL && _table.isColumnSelected(c)))
                    {
                        selectCols(c, c);
                    }
                    _popMenuManager.getPopMenu().show(_table.getTableHeader(), e.getX(), e.getY());
                    return;
                }
                // Shift extends from the column model's anchor, which is the start of the previous
                // column selection.
                _from = e.isShiftDown() ? _table.getColumnModel().getSelectionModel().getAnchorSelectionIndex() : c;
                selectCols(_from, c);
            }

            public void mouseDragged(MouseEvent e)
            {
                int c = _table.columnAtPoint(e.getPoint());
                if (c >= 0 && !SwingUtilities.isRightMouseButton(e))
                {
                    selectCols(_from, c);
                }
            }

            public void mouseReleased(MouseEvent e)
            {
                brush();
            }
        };
        _table.getTableHeader().addMouseListener(colHeader);
        _table.getTableHeader().addMouseMotionListener(colHeader);
    }

    private void installKeys()
    {
        // Bindings in this map work whenever the table or a child of it has focus. The plain
        // arrows put here take the place of the table's own arrow bindings.
        InputMap im = _table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "spreadEnter");
        _table.getActionMap().put("spreadEnter", new AbstractAction()
        {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e)
            {
                // Any unknown direction falls through to the default, which is down.
                if ("JUMP_ACTIVE_CELL_UP".equals(_enterDirection))
                {
                    moveActive(-1, 0);
                }
                else if ("JUMP_ACTIVE_CELL_LEFT".equals(_enterDirection))
                {
                    moveActive(0, -1);
                }
                else if ("JUMP_ACTIVE_CELL_RIGHT".equals(_enterDirection))
                {
                    moveActive(0, 1);
                }
                else
                {
                    moveActive(1, 0);
                }
            }
        });
        // a plain arrow key moves from the active cell, as Enter does
        for (int[] a : new int[][] {{KeyEvent.VK_UP, -1, 0}, {KeyEvent.VK_DOWN, 1, 0}, {KeyEvent.VK_LEFT, 0, -1}, {KeyEvent.VK_RIGHT, 0, 1}})
        {
            // Each arrow key gets its own action name, and its action keeps its own row and column
            // step. Only unmodified arrows are rebound here.
            im.put(KeyStroke.getKeyStroke(a[0], 0), "spreadMove" + a[0]);
            _table.getActionMap().put("spreadMove" + a[0], new AbstractAction()
            {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e)
                {
                    moveActive(a[1], a[2]);
                }
            });
        }
        JComponent editor = _editManager.getCurrentEditor();
        // The editor's own Enter binding would take the key first, so Enter there runs the same
        // action; moveActive commits the edit before moving.
        editor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "spreadEnter");
        editor.getActionMap().put("spreadEnter", _table.getActionMap().get("spreadEnter"));
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "spreadClear");
        _table.getActionMap().put("spreadClear", new AbstractAction()
        {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e)
            {
                // Clears contents on every selected sheet, and only when no edit is open.
                if (!_table.isEditing())
                {
                    ActionManager.clearContents(_rangeManager.getSelectionRangeInBook());
                }
            }
        });
        bind(im, KeyEvent.VK_C, "Copy");
        bind(im, KeyEvent.VK_X, "Cut");
        bind(im, KeyEvent.VK_V, "Paste");
        bind(im, KeyEvent.VK_Z, "Undo");
        bind(im, KeyEvent.VK_Y, "Redo");
        bind(im, KeyEvent.VK_B, "Font_Bold");
        bind(im, KeyEvent.VK_I, "Font_Italic");
        bind(im, KeyEvent.VK_U, "Font_UnderLine");
    }

    /**
     * Makes the cell a step away from the active cell active; from a merge's top-left cell the step
     * starts at the merge's far edge in that direction, so the move leaves the merge.
     */
    private void moveActive(int dr, int dc)
    {
        // Any edit is committed first, so the text lands in the cell being left.
        _editManager.stopEdit();
        Position p = _book.getActiveSheet().getSheetOption().getSelection().getActiveCell();
        int r = p.getRow(), c = p.getCol();
        SortedCellBlockArray merges = _book.getActiveSheet().getMergeBlocks();
        for (int i = 0; i < merges.size(); i++)
        {
            CellBlock mb = merges.getBlock(i);
            // Only a merge whose top-left cell is the active cell counts;
            // changed(SheetChangeEvent) keeps an active cell inside a merge at that corner.
            if (mb.getRow() == p.getRow() && mb.getCol() == p.getCol())
            {
                // Moving down or right starts from the merge's far row or column: with a merge
                // over rows 1 to 3 and the active cell at (1, 1), Down lands on row 4. Moving up
                // or left starts from the top-left cell itself.
                r = dr > 0 ? mb.getRow2() : r;
                c = dc > 0 ? mb.getCol2() : c;
            }
        }
        // Clamped to the grid, so a move at an edge reselects the same cell. changeSelection
        // without toggle or extend collapses the selection to one cell, and the selection listener
        // carries it to the model.
        _table.changeSelection(Math.max(0, Math.min(SheetTable.ROWS - 1, r + dr)), Math.max(0, Math.min(SheetTable.COLS - 1, c + dc)), false, false);
    }

    private void bind(InputMap im, int key, String name)
    {
        // Ctrl plus the key runs the action ActionManager returns for the name.
        im.put(KeyStroke.getKeyStroke(key, InputEvent.CTRL_DOWN_MASK), name);
        _table.getActionMap().put(name, _actionManager.getAction(name));
    }

    /**
     * Row numbers beside the grid, sized like the grid's rows; a click or drag selects whole rows.
     */
    private class RowHeader extends JComponent
    {
        private static final long serialVersionUID = 1L;

        /**
         * The row where the current press started; it stays the fixed end of a drag.
         */
        private int _from;

        RowHeader()
        {
            setFont(_table.getTableHeader().getFont());
            MouseAdapter ma = new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    // x is 0 because only y matters: the header scrolls with the table's rows and
                    // shares their y coordinates.
                    int r = _table.rowAtPoint(new java.awt.Point(0, e.getY()));
                    if (r < 0)
                    {
                        return;
                    }
                    _editManager.stopEdit();
                    if (SwingUtilities.isRightMouseButton(e))
                    {
                        if (!(_headerMode == HEADER_ROW && _table.isRowSelected(r)))
                        {
                            selectRows(r, r);
                        }
                        _popMenuManager.getPopMenu().show(RowHeader.this, e.getX(), e.getY());
                        return;
                    }
                    _from = e.isShiftDown() ? _table.getSelectionModel().getAnchorSelectionIndex() : r;
                    selectRows(_from, r);
                }

                public void mouseDragged(MouseEvent e)
                {
                    int r = _table.rowAtPoint(new java.awt.Point(0, e.getY()));
                    if (r >= 0 && !SwingUtilities.isRightMouseButton(e))
                    {
                        selectRows(_from, r);
                    }
                }

                public void mouseReleased(MouseEvent e)
                {
                    brush();
                }
            };
            addMouseListener(ma);
            addMouseMotionListener(ma);
        }

        public Dimension getPreferredSize()
        {
            // As tall as the whole table, so the scroll pane keeps the numbers aligned with the
            // grid's rows.
            return new Dimension(40, _table.getPreferredSize().height);
        }

        protected void paintComponent(Graphics g)
        {
            Rectangle clip = g.getClipBounds();
            g.setColor(new Color(0xEEEEEE));
            g.fillRect(clip.x, clip.y, clip.width, clip.height);
            // Only rows inside the clip are painted. Below the last row, rowAtPoint gives -1, so
            // painting then runs to the grid's last row.
            int first = Math.max(0, _table.rowAtPoint(new java.awt.Point(0, clip.y)));
            int last = _table.rowAtPoint(new java.awt.Point(0, clip.y + clip.height));
            last = last < 0 ? SheetTable.ROWS - 1 : last;
            for (int r = first; r <= last; r++)
            {
                Rectangle cr = _table.getCellRect(r, 0, true);
                if (_table.isRowSelected(r))
                {
                    g.setColor(new Color(0xC8D8F0));
                    g.fillRect(0, cr.y, getWidth(), cr.height);
                }
                g.setColor(Color.GRAY);
                g.drawLine(0, cr.y + cr.height - 1, getWidth(), cr.y + cr.height - 1);
                // Rows 4 pixels high or less get no number, and hidden rows are 1 pixel high.
                if (cr.height > 4)
                {
                    g.setColor(Color.BLACK);
                    String s = String.valueOf(r + 1);
                    // Numbers are 1-based and centred across the header, placed near the row's
                    // vertical middle.
                    g.drawString(s, (getWidth() - g.getFontMetrics().stringWidth(s)) / 2,
                            cr.y + (cr.height + g.getFontMetrics().getAscent()) / 2 - 2);
                }
            }
        }
    }

    // ------------------------------------------------------------------ the shown book

    private final ChangeListener _undoListener = e -> _book.fireSheetChange(_book.getActiveSheet(), null,
            SheetChangeEvent.Changed_UndoRedo);
    private FacadeManager _facadeManager;
    private PrintManager _printManager;

    private void listen(Book book, boolean on)
    {
        // The two branches mirror each other: they add and remove this control and ToolBarManager
        // for sheet, book and property events, ToolBarManager also for graph events, and the undo
        // listener. The undo listener turns any undo-manager change into a Changed_UndoRedo sheet
        // change on the active sheet.
        if (on)
        {
            book.addSheetChangeListener(this);
            book.addBookChangeListener(this);
            book.addSheetPropertyChangeListener(this);
            book.addBookChangeListener(_toolBarManager);
            book.addSheetChangeListener(_toolBarManager);
            book.addSheetPropertyChangeListener(_toolBarManager);
            book.addGraphChangeListener(_toolBarManager);
            book.getUndoManager().addChangeListener(_undoListener);
        }
        else
        {
            book.removeSheetChangeListener(this);
            book.removeBookChangeListener(this);
            book.removeSheetPropertyChangeListener(this);
            book.removeBookChangeListener(_toolBarManager);
            book.removeSheetChangeListener(_toolBarManager);
            book.removeSheetPropertyChangeListener(_toolBarManager);
            book.removeGraphChangeListener(_toolBarManager);
            book.getUndoManager().removeChangeListener(_undoListener);
        }
    }

    /**
     * Shows another book: the control's listeners move over to it, a "book" property change tells
     * the control's owners (who may listen to the book too), then the book's active sheet is
     * activated, which fires the sheet-active event.
     */
    public void setBook(Book book)
    {
        // For the same book nothing happens, so no listener is added twice.
        if (book == _book)
        {
            return;
        }
        // Committed before the swap, while the table model still reads the old book.
        _editManager.stopEdit();
        Book old = _book;
        listen(old, false);
        _book = book;
        listen(book, true);
        firePropertyChange("book", old, book);
        book.activeSheet(book.getActiveSheetIndex());
    }

    /**
     * The message tips shown over the grid.
     */
    public FacadeManager getFacadeManager()
    {
        // Created on first use and kept for later calls.
        if (_facadeManager == null)
        {
            _facadeManager = new FacadeManager(this);
        }
        return _facadeManager;
    }

    /**
     * The page settings the control prints with.
     */
    public PrintManager getPrintManager()
    {
        // Created on first use; the same instance, with its page-format cache, is returned on
        // later calls.
        if (_printManager == null)
        {
            _printManager = new PrintManager(this);
        }
        return _printManager;
    }
}
