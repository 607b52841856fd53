/*
 * A fixed 1000-by-52 JTable whose model reads and writes the control's current active sheet on
 * every call, so switching sheets needs only layoutSheet and a repaint, never a new model.
 * layoutSheet copies column widths, row heights and grid-line flags from the sheet. editCellAt
 * guards edits with SpreadContext.canEdit and seeds the shared editor. paintComponent draws merged
 * blocks and embedded objects over the ordinary cells. SheetModel turns committed text into a
 * cleared cell, a formula or a value.
 */
package com.dornemex.cosmic.ctrl.excel.impl;

import com.dornemex.cosmic.ctrl.excel.model.expr.Parser;
import com.dornemex.cosmic.ctrl.excel.model.struct.Cell;
import com.dornemex.cosmic.ctrl.excel.model.struct.CellBlock;
import com.dornemex.cosmic.ctrl.excel.model.struct.Position;
import com.dornemex.cosmic.ctrl.excel.model.struct.Sheet;
import com.dornemex.cosmic.ctrl.excel.model.struct.embed.EmbedObject;
import com.dornemex.cosmic.ctrl.excel.model.struct.embed.EmbedhLayer;
import com.dornemex.cosmic.ctrl.excel.model.struct.embed.chart.Chart;
import com.dornemex.cosmic.ctrl.excel.model.util.SortedCellBlockArray;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.CellRendererPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * The grid of the active sheet: a JTable whose cells are the sheet's Cell objects (null where the
 * sheet has none), sized by the sheet's row and column spans (hidden ones as thin as the table
 * allows), merged blocks drawn over their cells, embedded objects drawn as framed boxes.
 */
public class SheetTable extends JTable
{
    private static final long serialVersionUID = 1L;

    /**
     * The grid does not grow with the sheet; merge painting, selection syncing and arrow moves all
     * clamp to these bounds.
     */
    static final int ROWS = 1000;
    static final int COLS = 52;

    private final SpreadContext _context;
    /**
     * Added to the table so merged blocks can be painted with the cell renderer without the
     * renderer becoming a child of the table.
     */
    private final CellRendererPane _pane = new CellRendererPane();
    private boolean _printing;

    SheetTable(SpreadContext context)
    {
        super(new SheetModel(context));
        _context = context;
        setAutoResizeMode(AUTO_RESIZE_OFF);
        setCellSelectionEnabled(true);
        setGridColor(new Color(0xD0D7E5));
        setSurrendersFocusOnKeystroke(true);
        getTableHeader().setReorderingAllowed(false);
        // Widths come only from the sheet, and reordering would make view columns stop matching
        // sheet columns.
        getTableHeader().setResizingAllowed(false);
        // AbstractTableModel reports Object for every column, so this renderer draws every cell;
        // paintComponent relies on that when it casts to CellRenderer.
        setDefaultRenderer(Object.class, new CellRenderer(context));
        add(_pane);
    }

    /**
     * While printing, no cell shows as selected.
     */
    void setPrinting(boolean printing)
    {
        _printing = printing;
    }

    public boolean isCellSelected(int row, int column)
    {
        // paintComponent asks this too, so merged blocks also lose their selected look while
        // printing.
        return !_printing && super.isCellSelected(row, column);
    }

    /**
     * The focus frame is on the active cell, which may be away from the lead cell that JTable
     * repaints when the focus comes or goes.
     */
    protected void processFocusEvent(FocusEvent e)
    {
        super.processFocusEvent(e);
        repaint();
    }

    /**
     * Sizes, hidden rows and columns and grid lines from the sheet.
     */
    void layoutSheet()
    {
        Sheet sheet = _context.getBook().getActiveSheet();
        for (int c = 0; c < COLS; c++)
        {
            TableColumn tc = getColumnModel().getColumn(c);
            // A hidden column gets width 0. minWidth is lowered first because TableColumn clamps
            // setWidth to its minimum, which is 15 by default.
            int w = sheet.getColSpans().isHide(c) ? 0 : sheet.getColSpans().getSize(c);
            tc.setMinWidth(0);
            tc.setPreferredWidth(w);
            tc.setWidth(w);
        }
        for (int r = 0; r < ROWS; r++)
        {
            // JTable rejects row heights below 1, so hidden rows and zero-size rows get 1 pixel.
            int h = sheet.getRowSpans().isHide(r) ? 1 : Math.max(1, sheet.getRowSpans().getSize(r));
            // Each setRowHeight call resizes and repaints the table, so unchanged rows are
            // skipped.
            if (getRowHeight(r) != h)
            {
                setRowHeight(r, h);
            }
        }
        setShowHorizontalLines(sheet.getSheetOption().isShowHoriLines());
        setShowVerticalLines(sheet.getSheetOption().isShowVertLines());
        revalidate();
        repaint();
    }

    /**
     * A key typed on a cell starts editing it afresh (the key replaces the old text); any other
     * start edits the cell's formula or value. An edit started in the grid (a key, F2 or a
     * double-click) edits the sheet's active cell.
     */
    public boolean editCellAt(int row, int column, EventObject e)
    {
        // Calls without an event, such as EditManager.startEdit, keep the cell they were given.
        if (e != null)
        {
            Position p = _context.getBook().getActiveSheet().getSheetOption().getSelection().getActiveCell();
            row = p.getRow();
            column = p.getCol();
        }
        // Refused before JTable creates an editor, so a locked cell on a protected sheet never
        // opens one.
        if (!_context.canEdit(row, column))
        {
            return false;
        }
        boolean editing = super.editCellAt(row, column, e);
        if (editing)
        {
            // For a key, the text starts empty and JTable then passes the typed key on to the
            // editor.
            String text = e instanceof KeyEvent ? "" : getEditText((Cell) getValueAt(row, column));
            _context.getEditManager().getCurrentEditor().setText(text);
        }
        return editing;
    }

    public static String getEditText(Cell cell)
    {
        if (cell == null)
        {
            return "";
        }
        if (cell.hasFormula())
        {
            return cell.getFormula();
        }
        Object v = cell.getValue();
        if (v instanceof Number)
        {
            return plain((Number) v);
        }
        return v == null ? "" : v.toString();
    }

    private static String plain(Number n)
    {
        // Whole numbers below 1e15 in size print without a decimal point, and the long cast holds
        // them exactly: 3.0 gives "3" and -42.0 gives "-42". Other values use Double.toString: 2.5
        // gives "2.5" and 1e15 gives "1.0E15".
        double d = n.doubleValue();
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d);
    }

    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        Sheet sheet = _context.getBook().getActiveSheet();
        Rectangle clip = g.getClipBounds();
        // Each merged block is painted after the ordinary cells as one renderer call over the
        // union of its first and last cell rectangles, which hides the cells and grid lines
        // beneath it.
        SortedCellBlockArray merges = sheet.getMergeBlocks();
        for (int i = 0; i < merges.size(); i++)
        {
            CellBlock mb = merges.getBlock(i);
            // A block that starts beyond the grid is skipped. A block running past the grid is cut
            // at the last row or column: rows 998 to 1005 paint rows 998 and 999.
            if (mb.getRow() >= ROWS || mb.getCol() >= COLS)
            {
                continue;
            }
            Rectangle r = getCellRect(mb.getRow(), mb.getCol(), true)
                    .union(getCellRect(Math.min(mb.getRow2(), ROWS - 1), Math.min(mb.getCol2(), COLS - 1), true));
            if (clip != null && !clip.intersects(r))
            {
                continue;
            }
            boolean sel = isCellSelected(mb.getRow(), mb.getCol());
            // The block's look and value come from its top-left cell. The cast relies on the
            // renderer set in the constructor.
            Component c = prepareRenderer(getCellRenderer(mb.getRow(), mb.getCol()), mb.getRow(), mb.getCol());
            ((CellRenderer) c).setSelectedLook(sel);
            // The renderer fills all but the last pixel row and column of the union. The frame
            // drawn next, shifted one pixel up and left, lands on those pixels.
            _pane.paintComponent(g, c, this, r.x, r.y, r.width - 1, r.height - 1, true);
            g.setColor(getGridColor());
            g.drawRect(r.x - 1, r.y - 1, r.width, r.height);
        }
        // Embedded objects are painted last, on top of cells and merges, in layer order.
        EmbedhLayer embeds = sheet.getEmbedments(false);
        for (int i = 0; embeds != null && i < embeds.size(); i++)
        {
            EmbedObject eo = embeds.getEmbed(i);
            Rectangle r = eo.getBounds();
            g.setColor(Color.WHITE);
            g.fillRect(r.x, r.y, r.width, r.height);
            g.setColor(Color.DARK_GRAY);
            g.drawRect(r.x, r.y, r.width, r.height);
            g.drawString(eo.getName(), r.x + 4, r.y + 14);
            if (eo instanceof Chart)
            {
                Chart chart = (Chart) eo;
                g.drawString(String.valueOf(chart.getTitle()) + "  " + String.valueOf(chart.getChartRange()),
                        r.x + 4, r.y + 30);
            }
        }
    }

    /**
     * The embedded object under the point, or null.
     */
    EmbedObject getEmbedAt(Point p)
    {
        EmbedhLayer embeds = _context.getBook().getActiveSheet().getEmbedments(false);
        // The search runs from the last object back, so among overlapping objects the one painted
        // on top wins; a sheet without a layer gives null.
        for (int i = embeds == null ? -1 : embeds.size() - 1; i >= 0; i--)
        {
            if (embeds.getEmbed(i).getBounds().contains(p))
            {
                return embeds.getEmbed(i);
            }
        }
        return null;
    }

    public Dimension getPreferredScrollableViewportSize()
    {
        return new Dimension(760, 420);
    }

    /**
     * The cells of the active sheet; a value set here is what the user typed.
     */
    static class SheetModel extends AbstractTableModel
    {
        private static final long serialVersionUID = 1L;

        private final SpreadContext _context;

        SheetModel(SpreadContext context)
        {
            _context = context;
        }

        public int getRowCount()
        {
            return ROWS;
        }

        public int getColumnCount()
        {
            return COLS;
        }

        public String getColumnName(int column)
        {
            return Parser.getColName(column);
        }

        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            // Always true; protection is checked in SheetTable.editCellAt instead.
            return true;
        }

        public Object getValueAt(int rowIndex, int columnIndex)
        {
            // Passing false does not create a cell; a missing cell comes back as null, which
            // getEditText turns into empty text.
            return _context.getBook().getActiveSheet().getCell(rowIndex, columnIndex, false);
        }

        /**
         * Empty text clears the cell, "=..." is a formula, a number is taken as a number.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
            String text = aValue == null ? "" : aValue.toString();
            Sheet sheet = _context.getBook().getActiveSheet();
            Cell cell = sheet.getCell(rowIndex, columnIndex, false);
            // Empty text never creates a cell; an existing non-empty cell is cleared through
            // setFormula(null).
            if (text.isEmpty())
            {
                if (cell != null && !cell.isEmptyContent2())
                {
                    cell.setFormula(null);
                }
                return;
            }
            if (cell == null)
            {
                cell = sheet.getCell(rowIndex, columnIndex, true);
            }
            // A lone "=" is not treated as a formula and falls through to be stored as the text
            // "=".
            if (text.startsWith("=") && text.length() > 1)
            {
                cell.setFormula(text);
                return;
            }
            cell.setValue(toValue(text));
        }

        static Object toValue(String text)
        {
            // The trimmed text must be one decimal number with an optional sign, fraction and
            // exponent: " 42 " gives 42.0, "-.5" gives -0.5 and "1e3" gives 1000.0. "1,000" or
            // "0x10" stay as the original text, spaces included.
            return text.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?")
                    ? (Object) Double.valueOf(text.trim()) : text;
        }
    }
}
