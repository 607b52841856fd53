/*
 * A toolbar button with a drop-down of border kinds. Each menu item stores its kind in _last and
 * applies it, and a plain click applies _last. applyBorder walks every selected sheet and every
 * block of the selection. For each cell it builds border attributes from the cell's place in its
 * block and passes them to Cell.setStyle. An undo group around the loop keeps all those cell edits
 * together.
 */
package com.dornemex.cosmic.ctrl.excel.impl.facade;

import com.dornemex.cosmic.ctrl.excel.impl.SpreadContext;
import com.dornemex.cosmic.ctrl.excel.model.struct.CellBlock;
import com.dornemex.cosmic.ctrl.excel.model.struct.Range;
import com.dornemex.cosmic.ctrl.excel.model.struct.Sheet;
import com.dornemex.cosmic.ctrl.excel.model.struct.undo.UndoManager;
import com.dornemex.cosmic.ctrl.kdf.util.style.LineStyle;
import com.dornemex.cosmic.ctrl.kdf.util.style.StyleAttributes;
import com.dornemex.cosmic.ctrl.kdf.util.style.Styles;
import com.dornemex.cosmic.ctrl.swing.KDWorkButton;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The border button of the style toolbar: its drop-down picks borders (all, outside, thick
 * outside, bottom, top, left, right, none) for the selected cells; the button applies the last
 * pick again. Each pick is one undo step.
 */
public class ComboBorderChooser extends KDWorkButton
{
    private static final long serialVersionUID = 1L;

    public static final String ALL = "all", OUTSIDE = "outside", THICK_OUTSIDE = "thickOutside", BOTTOM = "bottom",
            TOP = "top", LEFT = "left", RIGHT = "right", NONE = "none";

    private final SpreadContext _context;
    /**
     * The kind a plain click applies: bottom until a menu pick changes it.
     */
    private String _last = BOTTOM;

    public ComboBorderChooser(SpreadContext context)
    {
        _context = context;
        setText(MultiLanguageKeys.getLocalText("KEY_Border", "边框"));
        // Reads _last at click time, so a click follows the latest menu pick.
        addActionListener(e -> applyBorder(_last));
        String[][] picks = {{ALL, "所有框线"}, {OUTSIDE, "外侧框线"}, {THICK_OUTSIDE, "双外侧框线"}, {BOTTOM, "下框线"},
                {TOP, "上框线"}, {LEFT, "左框线"}, {RIGHT, "右框线"}, {NONE, "无框线"}};
        for (final String[] pick : picks)
        {
            // The label is looked up under KEY_Border_<kind>, with the built-in text as fallback.
            // pick is final so the anonymous action can capture it.
            addAssistMenuItem(new AbstractAction(MultiLanguageKeys.getLocalText("KEY_Border_" + pick[0], pick[1]))
            {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e)
                {
                    _last = pick[0];
                    applyBorder(pick[0]);
                }
            });
        }
    }

    /**
     * Draws the borders of the kind on the selected cells of every selected sheet.
     */
    public void applyBorder(String kind)
    {
        // The selection may span several sheets and several blocks; every block is applied to
        // every selected sheet.
        Range range = _context.getRangeManager().getSelectionRangeInBook();
        UndoManager um = range.getBook().getUndoManager();
        // Every setStyle below adds its own undo edit, and the group joins them. endGroup sits in
        // finally, so the group is closed even if a cell throws.
        um.startGroup();
        try
        {
            for (int si = 0; si < range.getSheets().size(); si++)
            {
                Sheet sheet = range.getSheets().getSheet(si);
                for (int bi = 0; bi < range.size(); bi++)
                {
                    CellBlock cb = range.getBlock(bi);
                    // Each block is clipped to its first 1000 rows and 52 columns. A block over
                    // rows 0..5000 stops at row 999, and the bottom edge of an outside pick is
                    // drawn on that row.
                    int r2 = Math.min(cb.getRow2(), cb.getRow() + 999), c2 = Math.min(cb.getCol2(), cb.getCol() + 51);
                    for (int r = cb.getRow(); r <= r2; r++)
                    {
                        for (int c = cb.getCol(); c <= c2; c++)
                        {
                            StyleAttributes sa = Styles.getEmptySA();
                            StyleAttributes remove = Styles.getEmptySA();
                            // Thick outside is the only kind drawn with a double line; every other
                            // kind uses a single line.
                            LineStyle ls = THICK_OUTSIDE.equals(kind) ? LineStyle.DOUBLE_LINE : LineStyle.SINGLE_LINE;
                            // An edge is set when the kind is all, or when the cell lies on that
                            // edge of the clipped block and the kind is outside or names that
                            // side. For a 2x2 outside pick, the top-left cell gets top and left,
                            // and the bottom-right cell gets bottom and right.
                            boolean all = ALL.equals(kind), out = OUTSIDE.equals(kind) || THICK_OUTSIDE.equals(kind);
                            side(sa, Styles.Position.TOP, ls, all || r == cb.getRow() && (out || TOP.equals(kind)));
                            side(sa, Styles.Position.BOTTOM, ls, all || r == r2 && (out || BOTTOM.equals(kind)));
                            side(sa, Styles.Position.LEFT, ls, all || c == cb.getCol() && (out || LEFT.equals(kind)));
                            side(sa, Styles.Position.RIGHT, ls, all || c == c2 && (out || RIGHT.equals(kind)));
                            // For none, sa stays empty and remove marks every border position, so
                            // setStyle drops all of the cell's borders. The other kinds only add,
                            // so borders already on a cell stay.
                            if (NONE.equals(kind))
                            {
                                for (Styles.Position p : Styles.Position.values())
                                {
                                    remove.setBorderLineStyle(p, LineStyle.NULL_LINE);
                                }
                            }
                            // Cells that get no change, such as the inner cells of an outside
                            // pick, are skipped, so no edit is recorded for them.
                            if (!sa.isEmpty() || !remove.isEmpty())
                            {
                                sheet.getCell(r, c, true).setStyle(sa, remove);
                            }
                        }
                    }
                }
            }
        }
        finally
        {
            um.endGroup();
        }
    }

    private static void side(StyleAttributes sa, Styles.Position p, LineStyle ls, boolean on)
    {
        if (on)
        {
            sa.setBorderLineStyle(p, ls);
        }
    }
}
