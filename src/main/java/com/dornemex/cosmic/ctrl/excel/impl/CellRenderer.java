/*
 * Renders one spreadsheet cell in a Swing table: it turns the cell's value or formula into text,
 * then paints background, conditional-format marks, text or diagonal header, borders, comment mark
 * and selection overlay. getTableCellRendererComponent stores the cell, style, conditional format
 * and ratio in fields, and paintComponent reads them, so each paint must follow a configure call,
 * as JTable does. getText is static and depends only on the cell, its sheet and its book.
 */
package com.dornemex.cosmic.ctrl.excel.impl;

import com.dornemex.cosmic.ctrl.excel.model.struct.Book;
import com.dornemex.cosmic.ctrl.excel.model.struct.Cell;
import com.dornemex.cosmic.ctrl.excel.model.struct.ConditionFormatFurthers;
import com.dornemex.cosmic.ctrl.excel.model.struct.Position;
import com.dornemex.cosmic.ctrl.excel.model.struct.Sheet;
import com.dornemex.cosmic.ctrl.kdf.util.render.splitrectangle.SplitRectTextRender;
import com.dornemex.cosmic.ctrl.kdf.util.style.LineStyle;
import com.dornemex.cosmic.ctrl.kdf.util.style.Style;
import com.dornemex.cosmic.ctrl.kdf.util.style.Styles;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.font.TextAttribute;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws one cell of the grid: its text (value or formula by the display mode, number format and
 * thousand display), font, colours, alignment, borders, comment mark, hyperlink, diagonal header
 * (drawn by SplitRectTextRender) and conditional format.
 */
class CellRenderer extends DefaultTableCellRenderer
{
    private static final long serialVersionUID = 1L;

    /**
     * Translucent blue (alpha 110 of 255), painted last over the whole cell so the content stays
     * visible beneath the selection.
     */
    private static final Color SELECTED = new Color(0x99, 0xC2, 0xFF, 110);

    private final SpreadContext _context;
    private Cell _cell;
    private Style _style;
    private boolean _selected;
    private ConditionFormatFurthers.Further _further;
    /**
     * Minus one means no conditional bar, scale or dot; paintComponent only reads _further when
     * this is zero or more, and it is only set that way when _further is non-null.
     */
    private double _ratio;

    CellRenderer(SpreadContext context)
    {
        _context = context;
    }

    /**
     * getTableCellRendererComponent overwrites this flag on every call, so it only lasts until the
     * next configure.
     */
    void setSelectedLook(boolean selected)
    {
        _selected = selected;
    }

    /**
     * The text a cell shows: its formula in formula display mode, else its value formatted.
     */
    static String getText(Cell cell)
    {
        if (cell == null)
        {
            return "";
        }
        Sheet sheet = cell.getSheet();
        int mode = sheet.getSheetOption().getCellDisplayMode();
        // A sheet whose display mode was never set falls back to the book-wide mode.
        if (mode == Book.CellDisplayMode_NotYetConfigged)
        {
            mode = sheet.getBook().getCellDisplayMode();
        }
        if (mode == Book.CellDisplayMode_Formula && cell.hasFormula())
        {
            return cell.getFormula();
        }
        Object v = cell.getValue();
        if (v == null)
        {
            return "";
        }
        if (v instanceof Number)
        {
            double d = ((Number) v).doubleValue();
            Object display = cell.getUserObjectValue("display");
            // Codes 1 and 3 divide by 1000 and codes 2 and 4 by 10000; only 1 and 2 append a unit
            // word, while any other code leaves the number as is. For example, 1234567 with code 3
            // becomes 1234.567.
            int code = display instanceof Integer ? (Integer) display : 0;
            String word = "";
            if (code == 1 || code == 3)
            {
                d /= 1000;
                word = code == 1 ? "\u5343\u5143" : "";
            }
            else if (code == 2 || code == 4)
            {
                d /= 10000;
                word = code == 2 ? "\u4e07\u5143" : "";
            }
            String nf = cell.getStyle().getNumberFormat();
            if (nf != null && nf.length() > 0)
            {
                // The style's pattern goes to DecimalFormat as is, and an invalid pattern makes
                // DecimalFormat throw IllegalArgumentException.
                return new DecimalFormat(nf).format(d) + word;
            }
            // Whole values below 1e15 print without a decimal point, so 42.0 shows as "42". Other
            // values are rounded to 12 significant digits with trailing zeros stripped, so 0.1
            // shows as "0.1" rather than its full binary expansion.
            if (d == Math.rint(d) && Math.abs(d) < 1e15)
            {
                return String.valueOf((long) d) + word;
            }
            return new BigDecimal(d).round(new java.math.MathContext(12)).stripTrailingZeros().toPlainString() + word;
        }
        if (v instanceof Boolean)
        {
            return ((Boolean) v) ? "TRUE" : "FALSE";
        }
        return v.toString();
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column)
    {
        Sheet sheet = _context.getBook().getActiveSheet();
        _cell = (Cell) value;
        _style = _cell != null ? _cell.getStyle() : Styles.getStyle(_context.getBook().getSSA());
        _selected = isSelected;
        // the focus frame is on the active cell
        Position p = sheet.getSheetOption().getSelection().getActiveCell();
        // JTable's focus flag is replaced: the focus frame follows the sheet's own active cell,
        // and only while the table owns focus.
        hasFocus = table.isFocusOwner() && p.getRow() == row && p.getCol() == column;
        String text = getText(_cell);
        // Passing false keeps the base class from applying its selection colours; selection is
        // drawn as an overlay in paintComponent instead.
        super.getTableCellRendererComponent(table, text, false, hasFocus, row, column);
        int fs = (_style.isBold() ? Font.BOLD : 0) | (_style.isItalic() ? Font.ITALIC : 0);
        // The point size is scaled by 4/3 with integer division, after being raised to at least 1,
        // so size 10 gives 13.
        Font font = new Font(_style.getFontName(), fs, Math.max(1, _style.getFontSize()) * 4 / 3);
        boolean link = _cell != null && _cell.getUserObjectValue("hyperlink") != null;
        if (_style.isUnderline() || link)
        {
            @SuppressWarnings("unchecked")
            Map<TextAttribute, Object> attrs = (Map<TextAttribute, Object>) font.getAttributes();
            attrs.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
            font = font.deriveFont(attrs);
        }
        setFont(font);
        setForeground(link ? Color.BLUE : _style.getFontColor() != null ? _style.getFontColor() : Color.BLACK);
        Color bg = _style.getBackground();
        // A missing or fully transparent background falls back to white.
        setBackground(bg != null && bg.getAlpha() > 0 ? bg : Color.WHITE);
        switch (_style.getHorizontalAlign())
        {
            case LEFT:
                setHorizontalAlignment(SwingConstants.LEFT);
                break;
            case CENTER:
                setHorizontalAlignment(SwingConstants.CENTER);
                break;
            case RIGHT:
                setHorizontalAlignment(SwingConstants.RIGHT);
                break;
            default:
                // a shown number goes right; any text, a shown formula too, goes left
                setHorizontalAlignment(_cell != null && _cell.getValue() instanceof Number
                        && !text.equals(_cell.getFormula()) ? SwingConstants.RIGHT : SwingConstants.LEFT);
        }
        setToolTipText(_cell != null && _cell.getComment() != null ? _cell.getComment().getText() : null);
        _further = sheet.getConditionFormatFurthers().get(row, column);
        _ratio = -1;
        if (_further != null && _cell != null && _cell.getValue() instanceof Number)
        {
            _ratio = ratio(sheet, _further, ((Number) _cell.getValue()).doubleValue());
            // Type 3 draws a status dot at x 2 to 10, so the text is padded 12 pixels from the
            // left to clear it.
            if (_further.getType() == 3)
            {
                setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 12, 0, 0));
            }
            if (_further.getType() == 2)
            {
                // Type 2 is a two-colour scale: the background is blended between the pair by the
                // ratio.
                Color[] cs = (Color[]) _further.getValue();
                setBackground(mix(cs[0], cs[1], _ratio));
            }
        }
        return this;
    }

    /**
     * Where the value lies between the smallest and largest numbers under the format (0..1).
     */
    private static double ratio(Sheet sheet, ConditionFormatFurthers.Further f, double v)
    {
        // Every number in every block of the format is rescanned on each render, so the cost grows
        // with the size of the formatted range.
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (int i = 0; i < f.getBlocks().size(); i++)
        {
            Sheet.ICellsIterator it = sheet.getCellsIterator(f.getBlocks().getBlock(i), false, true);
            while (it.hasNext())
            {
                Object o = it.next().getValue();
                if (o instanceof Number)
                {
                    min = Math.min(min, ((Number) o).doubleValue());
                    max = Math.max(max, ((Number) o).doubleValue());
                }
            }
        }
        // With values 10 to 30 and v = 15, the ratio is 0.25. If all numbers are equal, or there
        // is only one, the ratio is 1.
        return max > min ? (v - min) / (max - min) : 1;
    }

    private static Color mix(Color a, Color b, double t)
    {
        // Each channel is interpolated linearly and truncated; halfway between black and white
        // gives 127.
        return new Color((int) (a.getRed() + (b.getRed() - a.getRed()) * t),
                (int) (a.getGreen() + (b.getGreen() - a.getGreen()) * t),
                (int) (a.getBlue() + (b.getBlue() - a.getBlue()) * t));
    }

    protected void paintComponent(Graphics g)
    {
        int w = getWidth(), h = getHeight();
        g.setColor(getBackground());
        g.fillRect(0, 0, w, h);
        // Type 1 is a data bar inset 1 pixel left and 2 pixels top and bottom. With w = 100 and
        // ratio 0.5, the bar is 49 pixels wide.
        if (_ratio >= 0 && _further.getType() == 1)
        {
            g.setColor(((Color[]) _further.getValue())[0]);
            g.fillRect(1, 2, (int) ((w - 2) * _ratio), h - 4);
        }
        if (_cell != null && _cell.getDiagonalHeader() != null)
        {
            new SplitRectTextRender().draw(g, new java.awt.Rectangle(0, 0, w, h), _cell.getDiagonalHeader(), _style);
        }
        else
        {
            // Opacity is turned off so the base class does not repaint the background over the bar
            // or scale colour, then turned back on for the next cell.
            setOpaque(false);
            super.paintComponent(g);
            setOpaque(true);
            if (_ratio >= 0 && _further.getType() == 3)
            {
                // Ratios above two thirds give green, from one third up to two thirds give orange,
                // and below one third give red.
                g.setColor(_ratio > 2.0 / 3 ? new Color(0x2E, 0xA0, 0x43) : _ratio >= 1.0 / 3 ? Color.ORANGE : Color.RED);
                g.fillOval(2, h / 2 - 4, 8, 8);
            }
        }
        // Borders are drawn after the content so text and bars never cover them.
        drawBorder(g, Styles.Position.TOP, 0, 0, w - 1, 0);
        drawBorder(g, Styles.Position.BOTTOM, 0, h - 1, w - 1, h - 1);
        drawBorder(g, Styles.Position.LEFT, 0, 0, 0, h - 1);
        drawBorder(g, Styles.Position.RIGHT, w - 1, 0, w - 1, h - 1);
        if (_cell != null && _cell.getComment() != null)
        {
            g.setColor(Color.RED);
            // A 6-pixel red triangle in the top-right corner marks a cell that has a comment.
            g.fillPolygon(new int[] {w - 6, w, w}, new int[] {0, 0, 6}, 3);
        }
        if (_selected)
        {
            g.setColor(SELECTED);
            g.fillRect(0, 0, w, h);
        }
    }

    private void drawBorder(Graphics g, Styles.Position pos, int x1, int y1, int x2, int y2)
    {
        LineStyle ls = _style.getBorderLineStyle(pos);
        // A missing style or NULL_LINE means no border on that edge.
        if (ls == null || ls == LineStyle.NULL_LINE)
        {
            return;
        }
        Color c = _style.getBorderColor(pos);
        g.setColor(c != null ? c : Color.BLACK);
        g.drawLine(x1, y1, x2, y2);
        if (ls == LineStyle.DOUBLE_LINE)
        {
            // A double line draws a second stroke 2 pixels inward: top and left edges shift by +2,
            // and bottom and right edges by -2.
            int dx = x1 == x2 ? (x1 == 0 ? 2 : -2) : 0;
            int dy = y1 == y2 ? (y1 == 0 ? 2 : -2) : 0;
            g.drawLine(x1 + dx, y1 + dy, x2 + dx, y2 + dy);
        }
    }
}
