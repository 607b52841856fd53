/*
 * Drives a SpreadContext over a new three-sheet Book the way a user would: by firing named
 * actions, setting values through the JTable, sending mouse events to cell centres and running key
 * bindings. The results are then read back from the Sheet model, the cell renderer and the toolbar
 * widgets. setUp runs before every test, so each one starts with a new book, context and active
 * sheet. The helpers take zero-based row and column numbers, while select and the name assertions
 * use A1 text, so row 14, column 5 is F15.
 */
package com.dornemex.cosmic.ctrl.excel.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.dornemex.cosmic.ctrl.excel.impl.facade.ComboBorderChooser;
import com.dornemex.cosmic.ctrl.excel.impl.state.SpreadStateManager;
import com.dornemex.cosmic.ctrl.excel.model.struct.Book;
import com.dornemex.cosmic.ctrl.excel.model.struct.Cell;
import com.dornemex.cosmic.ctrl.excel.model.struct.CellBlock;
import com.dornemex.cosmic.ctrl.excel.model.struct.Position;
import com.dornemex.cosmic.ctrl.excel.model.struct.Sheet;
import com.dornemex.cosmic.ctrl.kdf.util.style.LineStyle;
import com.dornemex.cosmic.ctrl.kdf.util.style.Styles;
import com.dornemex.cosmic.ctrl.swing.KDComboBox;
import com.dornemex.cosmic.ctrl.swing.KDComboColor;
import com.dornemex.cosmic.ctrl.swing.KDWorkButton;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * What the spreadsheet control does, through its grid, toolbars, menus and actions.
 */
class SpreadContextTest
{
    /**
     * book, ctx and sheet are all replaced in setUp; sheet is the sheet that was active at that
     * moment, and the sheet-tab test reaches other sheets through book.getSheet.
     */
    private Book book;
    private SpreadContext ctx;
    private Sheet sheet;

    @BeforeEach
    void setUp()
    {
        // Three sheets, so the sheet-tab test expects four after one insert.
        book = Book.Manager.getNewBook(null, 3);
        ctx = new SpreadContext(book);
        // The returned toolbars are discarded; the calls matter only for what they do in the
        // ToolBarManager, whose items the tests later fetch with getItem.
        ctx.getToolBarManager().getToolBar(ToolBarManager.TOOLBAR_COMMON);
        ctx.getToolBarManager().getToolBar(ToolBarManager.TOOLBAR_STYLE);
        sheet = book.getActiveSheet();
    }

    private void act(String name, String arg)
    {
        // With an argument, the action command becomes "arg:" plus the text, for example
        // "arg:Data" for Sheet_Rename, and the dialog-style actions read their input from it;
        // without one, the command is the action's own name.
        ctx.getActionManager().getAction(name).actionPerformed(new ActionEvent(ctx, 0, arg == null ? name : "arg:" + arg));
    }

    private void type(int row, int col, String text)
    {
        // Going through JTable.setValueAt means the text is parsed as a user's entry: "10" is
        // stored as 10.0 and "=A1+A2" as a formula.
        ctx.getTable().setValueAt(text, row, col);
    }

    private Object value(int row, int col)
    {
        // getCell with false does not create the cell, so a cell never written reads as null.
        Cell c = sheet.getCell(row, col, false);
        return c == null ? null : c.getValue();
    }

    private void select(String a1)
    {
        // Uses the first block of the parsed range and makes its top-left cell the active cell.
        CellBlock cb = sheet.getRange(a1, false).getBlock(0);
        ctx.select(cb, cb.getRow(), cb.getCol());
    }

    private int align(int row, int col)
    {
        // Runs the table's own renderer for the cell and reads the alignment of the JLabel it
        // returns, which is how the grid paints the cell.
        return ((JLabel) ctx.getTable().prepareRenderer(ctx.getTable().getCellRenderer(row, col), row, col)).getHorizontalAlignment();
    }

    @Test
    void typedValuesAndFormulaAreCalculatedByCalcRange()
    {
        // With auto-calculation off, the formula in A3 has no value until Calc_Range runs on the
        // selection.
        book.setAutoCalculate(false);
        type(0, 0, "10");
        type(1, 0, "20");
        type(2, 0, "=A1+A2");
        type(3, 0, "text");
        assertEquals(10.0, value(0, 0));
        assertEquals("text", value(3, 0));
        assertNull(value(2, 0));
        select("A3");
        act("Calc_Range", null);
        assertEquals(30.0, value(2, 0));
        // The value 30.0 is shown as "30" and aligned right as a number.
        assertEquals("30", CellRenderer.getText(sheet.getCell(2, 0, false)));
        assertEquals(SwingConstants.RIGHT, align(2, 0));
        book.setCellDisplayMode(Book.CellDisplayMode_Formula);
        assertEquals("=A1+A2", CellRenderer.getText(sheet.getCell(2, 0, false)));
        // a shown formula is text: left, calculated or not
        assertEquals(SwingConstants.LEFT, align(2, 0));

        // the in-place editor: an edit state puts the text in the editor, Enter-like stop commits it
        select("A5");
        // The edit state opens the in-place editor on the active cell A5 with the given text
        // already in it.
        ctx.getStateManager().addState(ctx.getStateManager().createEditState("=A1*2"));
        assertTrue(ctx.getEditManager().isEditing());
        assertEquals("=A1*2", ctx.getEditManager().getCurrentEditor().getText());
        ctx.getEditManager().stopEdit();
        assertEquals("=A1*2", sheet.getCell(4, 0, false).getFormula());
    }

    @Test
    void styleToolbarChangesTheSelectionAndFollowsTheActiveCell()
    {
        ToolBarManager tbm = ctx.getToolBarManager();
        type(1, 1, "1234.5");
        type(2, 2, "x");
        // The actions that follow work on the whole B2:C3 block, so both B2 and C3 get them.
        select("B2:C3");
        act("Font_Bold", null);
        act("Alignment_Center", null);
        act("NumberFormat_Currency", null);
        act("Cell_Locked", null);
        ((KDComboBox) tbm.getItem(ToolBarManager.ToolItem_FontSize)).setSelectedItem("16");
        ((KDComboColor) tbm.getItem(ToolBarManager.ToolItem_Style_FontColor)).pickColor(Color.BLUE);
        ((ComboBorderChooser) tbm.getItem(ToolBarManager.ToolItem_Style_Border)).applyBorder(ComboBorderChooser.OUTSIDE);

        assertTrue(sheet.getCell(2, 2, false).getStyle().isBold());
        assertEquals(16, sheet.getCell(2, 2, false).getStyle().getFontSize());
        assertEquals(Color.BLUE, sheet.getCell(1, 1, false).getStyle().getFontColor());
        assertFalse(sheet.getCell(1, 1, false).getStyle().isLocked());
        assertEquals(Styles.HorizontalAlignment.CENTER, sheet.getCell(1, 2, true).getStyle().getHorizontalAlign());
        // Currency format with 1234.5 gives the currency sign, a thousands separator and two
        // decimals.
        assertEquals("\u00a51,234.50", CellRenderer.getText(sheet.getCell(1, 1, false)));
        // The OUTSIDE border draws only the block's outer edge: B2 gets a top line but no bottom
        // line, and C3 gets a right line.
        assertEquals(LineStyle.SINGLE_LINE, sheet.getCell(1, 1, false).getStyle().getBorderLineStyle(Styles.Position.TOP));
        assertNull(sheet.getCell(1, 1, false).getStyle().getBorderLineStyle(Styles.Position.BOTTOM));
        assertEquals(LineStyle.SINGLE_LINE, sheet.getCell(2, 2, false).getStyle().getBorderLineStyle(Styles.Position.RIGHT));

        JToggleButton bold = (JToggleButton) tbm.getItem(ToolBarManager.ToolItem_FontBold);
        assertTrue(bold.isSelected());
        // On E5 the bold toggle turns off, and the size combo goes back to the size of the default
        // style from book.getSSA().
        select("E5");
        assertFalse(bold.isSelected());
        assertEquals(String.valueOf(Styles.getStyle(book.getSSA()).getFontSize()), ((KDComboBox) tbm.getItem(ToolBarManager.ToolItem_FontSize)).getSelectedItem());
        select("B2");
        assertTrue(bold.isSelected());

        // a second Bold takes it away; decimal places follow the format
        select("B2:C3");
        act("Font_Bold", null);
        assertFalse(sheet.getCell(1, 1, false).getStyle().isBold());
        // With this format, one DecimalIns raises the decimal places from two to three.
        act("NumberFormat_DecimalIns", null);
        assertEquals("\u00a5#,##0.000", sheet.getCell(1, 1, false).getStyle().getNumberFormat());

        // A CFormatFurther of type 1 with one colour is registered on the selection and read back
        // for row 2, column 2.
        new ToolBarManager.CFormatFurther(ctx, new Color[] {Color.BLUE}, 1).actionPerformed(null);
        assertEquals(1, sheet.getConditionFormatFurthers().get(2, 2).getType());
        assertEquals(0, sheet.getMergeBlocks().size());
        // Merge toggles: the first call merges B2:C3 and selects the Merger button, the second
        // call removes the merge.
        act("Merge", null);
        assertEquals(1, sheet.getMergeBlocks().size());
        assertTrue(((JToggleButton) tbm.getItem(ToolBarManager.ToolItem_Merger)).isSelected());
        act("Merge", null);
        assertEquals(0, sheet.getMergeBlocks().size());
    }

    /**
     * The mouse on a cell of the grid, as the user presses, drags or releases it there.
     */
    private void mouse(int id, int row, int col)
    {
        mouse(id, row, col, 1);
    }

    private void mouse(int id, int row, int col, int clicks)
    {
        // Aims at the middle of the cell rectangle with the left button down, and dispatches the
        // event to the table so its own mouse listeners handle it.
        Rectangle r = ctx.getTable().getCellRect(row, col, false);
        ctx.getTable().dispatchEvent(new MouseEvent(ctx.getTable(), id, 0, InputEvent.BUTTON1_DOWN_MASK,
                r.x + r.width / 2, r.y + r.height / 2, clicks, false, MouseEvent.BUTTON1));
    }

    private void click(int row, int col)
    {
        mouse(MouseEvent.MOUSE_PRESSED, row, col);
        mouse(MouseEvent.MOUSE_RELEASED, row, col);
    }

    private void drag(int row1, int col1, int row2, int col2)
    {
        // The press cell stays the active cell, while the selected block spans both corners.
        mouse(MouseEvent.MOUSE_PRESSED, row1, col1);
        mouse(MouseEvent.MOUSE_DRAGGED, row2, col2);
        mouse(MouseEvent.MOUSE_RELEASED, row2, col2);
    }

    private String active()
    {
        // Reads the active cell from the sheet's selection model, not from the JTable's lead cell.
        Position p = sheet.getSheetOption().getSelection().getActiveCell();
        return Sheet.getBlockA1Name(CellBlock.getNewCellBlock(p.getRow(), p.getCol()), false);
    }

    @Test
    void theActiveCellIsWhereTheDragBeganOrTheFirstCellOfItsMerge()
    {
        // Dragging up and to the left from B2 to A1 selects A1:B2 but leaves B2 active.
        drag(1, 1, 0, 0);
        assertEquals("A1:B2", Sheet.getBlockA1Name(sheet.getSheetOption().getSelection().getActiveBlock(), false));
        assertEquals("B2", active());
        // The hyperlink goes to the active cell B2, not to the first cell of the block.
        act("Show_Hyperlink_Wizzard", "http://example.com");
        assertEquals("http://example.com", sheet.getCell(1, 1, false).getUserObjectValue("hyperlink"));
        // After the merge, and again after a click on its hidden cell B2, the active cell is the
        // merge's first cell, A1.
        act("Merge", null);
        assertEquals("A1", active());
        click(1, 1);
        assertEquals("A1", active());
    }

    @Test
    void anEditStartedInTheGridEditsTheActiveCell()
    {
        JTable t = ctx.getTable();
        // Drags over F15:G17; F15 is active, and the table's lead cell is G17, where the drag
        // ended.
        drag(14, 5, 16, 6);
        // a typed key starts the edit at the table's lead cell, as JTable does
        assertTrue(t.editCellAt(t.getSelectionModel().getLeadSelectionIndex(), t.getColumnModel().getSelectionModel().getLeadSelectionIndex(),
                new KeyEvent(t, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'q')));
        ctx.getEditManager().getCurrentEditor().setText("q");
        // Only F15 (row 14, column 5) receives the text; G17 stays empty.
        ctx.getEditManager().stopEdit();
        assertEquals("q", value(14, 5));
        assertNull(value(16, 6));

        // a double-click on the hidden part of a merge edits the merge's first cell
        type(0, 0, "top");
        select("A1:B2");
        act("Merge", null);
        click(1, 1);
        // Click count 2 on B2 opens the editor on A1, already holding its value "top".
        mouse(MouseEvent.MOUSE_PRESSED, 1, 1, 2);
        mouse(MouseEvent.MOUSE_RELEASED, 1, 1, 2);
        assertEquals(0, t.getEditingRow());
        assertEquals(0, t.getEditingColumn());
        assertEquals("top", ctx.getEditManager().getCurrentEditor().getText());
        ctx.getEditManager().getCurrentEditor().setText("m");
        ctx.getEditManager().stopEdit();
        assertEquals("m", value(0, 0));
        assertNull(value(1, 1));
    }

    /**
     * A plain key pressed in the component, through its key bindings as Swing looks them up (no
     * focus owner here to take a dispatched key event).
     */
    private void key(JComponent c, int code)
    {
        KeyStroke ks = KeyStroke.getKeyStroke(code, 0);
        Object name = c.getInputMap(JComponent.WHEN_FOCUSED).get(ks);
        // WHEN_FOCUSED bindings are checked first, then the ancestor map; if neither binds the
        // key, no action is found and the call throws.
        name = name != null ? name : c.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(ks);
        c.getActionMap().get(name).actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, null));
    }

    @Test
    void enterAndArrowsMoveFromTheActiveCellAndOutOfAMerge()
    {
        JTable t = ctx.getTable();
        drag(14, 5, 16, 6);
        // Down moves from the active cell F15, not from the drag's end at G17, to F16.
        key(t, KeyEvent.VK_DOWN);
        assertEquals("F16", active());

        select("A1:B2");
        act("Merge", null);
        click(0, 0);
        assertTrue(t.editCellAt(0, 0, new KeyEvent(t, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'h')));
        ctx.getEditManager().getCurrentEditor().setText("h");
        // Enter in A1 of the merged A1:B2 commits "h" and jumps below the merge to A3, not to A2.
        key(ctx.getEditManager().getCurrentEditor(), KeyEvent.VK_ENTER);
        assertEquals("A3", active());
        assertEquals("h", value(0, 0));
        click(1, 1);
        // Right from the merge skips column B and goes to C1; Left from C1 lands back on the
        // merge's first cell, A1.
        key(t, KeyEvent.VK_RIGHT);
        assertEquals("C1", active());
        key(t, KeyEvent.VK_LEFT);
        assertEquals("A1", active());
    }

    @Test
    void aClickInTheSameColumnBringsTheToolbarInStep()
    {
        JToggleButton bold = (JToggleButton) ctx.getToolBarManager().getItem(ToolBarManager.ToolItem_FontBold);
        click(0, 1);
        act("Font_Bold", null);
        assertTrue(bold.isSelected());
        // B8 is not bold, so the toggle turns off; clicking B1 again in the same column turns it
        // back on.
        click(7, 1);
        assertFalse(bold.isSelected());
        click(0, 1);
        assertTrue(bold.isSelected());
    }

    @Test
    void pickingTheShownColourAppliesIt()
    {
        KDComboColor fill = (KDComboColor) ctx.getToolBarManager().getItem(ToolBarManager.ToolItem_Style_Background);
        select("C5");
        // Picking the colour the combo already shows still applies it to C5, as a single step the
        // undo manager can take back.
        fill.pickColor(fill.getColor());
        assertEquals(fill.getColor(), sheet.getCell(4, 2, false).getStyle().getBackground());
        book.getUndoManager().undo();
        // getCell with true creates the cell if needed, so its style can be read after the undo.
        assertNotEquals(fill.getColor(), sheet.getCell(4, 2, true).getStyle().getBackground());
    }

    @Test
    void commonToolbarEditsUndoesInStepsSumsSortsAndPaints()
    {
        ToolBarManager tbm = ctx.getToolBarManager();
        for (int r = 0; r < 3; r++)
        {
            // F1:F3 holds 1, 2, 3 and G1:G3 holds 10, 20, 30.
            type(r, 5, String.valueOf(r + 1));
            type(r, 6, String.valueOf((r + 1) * 10));
        }
        // AutoSum over F1:H4 with H and row 4 empty: row totals, column totals and the corner total
        select("F1:H4");
        ((KDWorkButton) tbm.getItem(ToolBarManager.ToolItem_Sum)).getAction().actionPerformed(null);
        assertEquals("=SUM(F1:G1)", sheet.getCell(0, 7, false).getFormula());
        assertEquals("=SUM(F1:F3)", sheet.getCell(3, 5, false).getFormula());
        assertEquals("=SUM(H1:H3)", sheet.getCell(3, 7, false).getFormula());
        // The corner total H4 is H1:H3 = 11 + 22 + 33 = 66.
        assertEquals(66.0, value(3, 7));

        // the undo drop-down lists the steps, newest first; its second item takes back two
        select("A1");
        type(0, 0, "3");
        type(1, 0, "1");
        type(2, 0, "2");
        KDWorkButton undo = (KDWorkButton) tbm.getItem(ToolBarManager.ToolItem_Undo);
        assertTrue(undo.isEnabled());
        ((AbstractButton) undo.getAssistPopup().getComponent(1)).doClick();
        assertNull(value(2, 0));
        assertNull(value(1, 0));
        assertEquals(3.0, value(0, 0));
        ((AbstractButton) ((KDWorkButton) tbm.getItem(ToolBarManager.ToolItem_Redo)).getAssistPopup().getComponent(1)).doClick();
        // Redo's item 1 likewise brings back two steps, so A3 holds 2 again.
        assertEquals(2.0, value(2, 0));

        sheet.getCell(0, 0, false).setUserObject("hyperlink", "http://a.example");
        // With only A1 selected, the sort still reorders A1:A3 (3, 1, 2): descending gives 3, 2, 1
        // and ascending 1, 2, 3.
        act("Sort_Descending", null);
        assertEquals(3.0, value(0, 0));
        assertEquals(2.0, value(1, 0));
        act("Sort_Ascending", null);
        assertEquals(1.0, value(0, 0));
        assertEquals(3.0, value(2, 0));
        // the hyperlink goes with its row, and back with the undo
        assertEquals("http://a.example", sheet.getCell(2, 0, false).getUserObjectValue("hyperlink"));
        assertNull(sheet.getCell(0, 0, false).getUserObjectValue("hyperlink"));
        book.getUndoManager().undo();
        assertEquals("http://a.example", sheet.getCell(0, 0, false).getUserObjectValue("hyperlink"));
        // Redo applies the ascending sort again, so the cut below moves 1, 2, 3.
        book.getUndoManager().redo();

        // copy moves relative references along; cut leaves the source empty
        select("H1:H2");
        act("Copy", null);
        assertTrue(ctx.getStateManager().isState(SpreadStateManager.Key_Copy));
        select("J5");
        act("Paste", null);
        // H1's =SUM(F1:G1), pasted two columns to the right and four rows down at J5, becomes
        // =SUM(H5:I5).
        assertEquals("=SUM(H5:I5)", sheet.getCell(4, 9, false).getFormula());
        select("A1:A3");
        act("Cut", null);
        select("C1");
        act("Paste", null);
        // Pasting a cut empties the source A1:A3 and ends the cut state, so the cells cannot be
        // pasted a second time.
        assertNull(sheet.getCell(0, 0, false).getValue());
        assertEquals(3.0, value(2, 2));
        assertFalse(ctx.getStateManager().isState(SpreadStateManager.Key_Cut));

        // the format painter takes the active cell's style to the next selection
        select("C1");
        act("Font_Italic", null);
        // The format painter takes C1's italic style and applies it when the table sees a mouse
        // release.
        act("inner_StyleBrush", null);
        select("G1:G2");
        // The release goes straight to the table's mouse listeners at point 1,1; G2 still turns
        // italic, so the painter works on the selection G1:G2, not on the cell under the point.
        java.awt.event.MouseEvent up = new java.awt.event.MouseEvent(ctx.getTable(), java.awt.event.MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false);
        for (java.awt.event.MouseListener l : ctx.getTable().getMouseListeners())
        {
            l.mouseReleased(up);
        }
        assertTrue(sheet.getCell(1, 6, false).getStyle().isItalic());
        assertFalse(ctx.getStateManager().isState(SpreadStateManager.Key_StyleBrush));
    }

    private boolean shown(PopMenuManager pm, String key)
    {
        // Visibility reflects the selection only after getPopMenu has rebuilt the menu, which is
        // why the tests call it first.
        return pm.getItem(key).isVisible();
    }

    @Test
    void cellMenuShowsItemsBySelectionAndChangesStructure()
    {
        PopMenuManager pm = ctx.getPopMenuManager();
        // items appended to the last group keep their order
        JMenuItem x = new JMenuItem("x"), y = new JMenuItem("y");
        pm.addAllFirstGroupItem(new java.awt.Component[] {x, y}, PopMenuManager.Last, PopMenuManager.Last);
        select("B2");
        JPopupMenu menu = pm.getPopMenu();
        assertSame(y, menu.getComponent(menu.getComponentCount() - 1));
        // A single cell shows Insert but not the row items, and InsertPaste stays hidden until
        // something has been copied.
        assertTrue(shown(pm, PopMenuManager.MenuItem_Insert));
        assertFalse(shown(pm, PopMenuManager.MenuItem_InsertRow));
        assertFalse(shown(pm, PopMenuManager.MenuItem_InsertPaste));
        act("Copy", null);
        // A block of whole rows (rows 2 to 3, every column up to MAX_COL) switches the menu to row
        // items, and the earlier copy makes InsertPaste visible.
        ctx.select(CellBlock.getNewCellBlock(1, 0, 2, CellBlock.MAX_COL), 1, 0);
        pm.getPopMenu();
        assertTrue(shown(pm, PopMenuManager.MenuItem_InsertRow));
        assertTrue(shown(pm, PopMenuManager.MenuItem_RowHeight));
        assertFalse(shown(pm, PopMenuManager.MenuItem_Insert));
        assertFalse(shown(pm, PopMenuManager.MenuItem_ColumnWidth));
        assertTrue(shown(pm, PopMenuManager.MenuItem_InsertPaste));

        // setItemVisible(key, b) shows or hides as asked and locks the item
        pm.setItemVisible(PopMenuManager.MenuItem_Comment, true);
        pm.getPopMenu();
        assertTrue(shown(pm, PopMenuManager.MenuItem_Comment));

        type(0, 0, "1");
        type(1, 0, "2");
        type(2, 0, "=SUM(A1:A2)");
        select("A2");
        // Inserting at A2 moves 2 down to A3 and widens the SUM in A4 to A1:A3.
        act("Insert_Row", null);
        assertEquals(2.0, value(2, 0));
        assertEquals("=SUM(A1:A3)", sheet.getCell(3, 0, false).getFormula());
        select("A1");
        // Deleting A1 with "up" shifts the column up by one, so A1 is empty, A2 holds 2 and the
        // SUM in A3 shrinks to A1:A2.
        act("Delete_Cell", "up");
        assertNull(value(0, 0));
        assertEquals(2.0, value(1, 0));
        assertEquals("=SUM(A1:A2)", sheet.getCell(2, 0, false).getFormula());
        book.getUndoManager().undo();
        assertEquals(1.0, value(0, 0));

        select("A2:A3");
        act("Hide", null);
        // Rows 2 and 3 (indexes 1 and 2) are hidden, and a hidden row is one pixel high in the
        // table.
        assertTrue(sheet.getRowSpans().isHide(2));
        assertEquals(1, ctx.getTable().getRowHeight(2));
        act("Unhide", null);
        assertFalse(sheet.getRowSpans().isHide(2));
        // A whole column D is selected, so Resize_Col sets its width to 100 and Hide hides the
        // column.
        ctx.select(CellBlock.getNewCellBlock(0, 3, CellBlock.MAX_ROW, 3), 0, 3);
        act("Resize_Col", "100");
        assertEquals(100, ctx.getTable().getColumnModel().getColumn(3).getWidth());
        act("Hide", null);
        assertTrue(sheet.getColSpans().isHide(3));
    }

    @Test
    void sheetTabMenuWorksOnTheSheets()
    {
        JPopupMenu tabMenu = ctx.getPopMenuManager().getCtrlPopup();
        assertEquals(ctx.getActionManager().getAction("Sheet_Insert"), ((JMenuItem) tabMenu.getComponent(0)).getAction());
        type(0, 0, "keep");
        // The new sheet goes in front and becomes active: four sheets, with index 0 active.
        act("Sheet_Insert", null);
        assertEquals(4, book.getSheetCount());
        assertEquals(0, book.getActiveSheetIndex());
        act("Sheet_Rename", "Data");
        assertEquals("Data", book.getSheetName(0));
        // With "move:4" the renamed sheet ends up at index 3, the last of four.
        act("Sheet_MoveAndCopy", "move:4");
        assertEquals("Data", book.getSheetName(3));
        book.setActiveSheet(0);
        // Sheet 0 is now the original sheet with "keep" in A1; the copy lands at index 4 and
        // becomes the only selected sheet.
        act("Sheet_MoveAndCopy", "copy:4");
        assertEquals("keep", book.getSheet(4).getCell(0, 0, false).getValue());
        assertTrue(book.getSheet(4).isSelected());
        assertFalse(book.getSheet(0).isSelected());
        // "#FF0000" is parsed as Color.RED and given to the active copy's tab.
        act("Sheet_SetTabColor", "#FF0000");
        assertEquals(Color.RED, book.getSheet(4).getSheetOption().getTabColor());
        act("Sheet_Hide", null);
        assertTrue(book.getSheet(4).isHide());
        // Unhide takes the name of the sheet to show again.
        act("Sheet_Unhide", book.getSheetName(4));
        assertFalse(book.getSheet(4).isHide());
        act("Sheet_SelectAll", null);
        assertEquals(5, book.getSelectSheets().size());
        // With all five sheets selected, Bold applies to A1 of every one of them.
        act("Font_Bold", null);
        assertTrue(book.getSheet(2).getCell(0, 0, false).getStyle().isBold());
        act("Sheet_MultiSelect", "0");
        assertEquals(2, book.getSelectSheets().size());
        // Deleting with two sheets selected brings five sheets down to four.
        act("Sheet_Delete", null);
        assertEquals(4, book.getSheetCount());
    }

    @Test
    void dialogActionsAndPastesWorkOnTheActiveCell()
    {
        type(0, 0, "1");
        type(1, 0, "=A1*2");
        select("A1:A2");
        act("Copy", null);
        select("A1");
        // With "down", the copied A1:A2 is inserted at A1 and the old cells move to A3:A4, where
        // the old formula now reads =A3*2.
        act("Show_InsertPaste_Wizzard", "down");
        assertEquals("=A1*2", sheet.getCell(1, 0, false).getFormula());
        assertEquals("=A3*2", sheet.getCell(3, 0, false).getFormula());
        assertEquals(1.0, value(2, 0));
        select("C1");
        // "values" pastes values only, so C2 gets 2.0 without a formula.
        act("Show_SelectablePaste_Wizzard", "values");
        assertFalse(sheet.getCell(1, 2, false).hasFormula());
        assertEquals(2.0, value(1, 2));

        select("D1");
        act("Show_Comment_Wizzard", "note");
        assertEquals("note", sheet.getCell(0, 3, false).getComment().getText());
        act("Show_Formula_Wizzard", "=MAX(A1:A4)");
        // MAX over A1:A4, which holds 1, 2, 1, 2, gives 2.
        assertEquals(2.0, value(0, 3));
        act("Show_Hyperlink_Wizzard", "http://example.com");
        assertEquals("http://example.com", sheet.getCell(0, 3, false).getUserObjectValue("hyperlink"));
        type(0, 4, "12345");
        select("E1");
        act("NumberFormat_Thousand", null);
        // 12345 is shown divided by a thousand, 12.345, followed by a unit suffix.
        assertEquals("12.345\u5343\u5143", CellRenderer.getText(sheet.getCell(0, 4, false)));
        type(0, 5, "'x");
        // Setting the value on the model directly keeps " 42" as text; CellValue_ToNumber on F2
        // turns it into 42.0.
        sheet.getCell(1, 5, true).setValue(" 42");
        select("F2");
        act("CellValue_ToNumber", null);
        assertEquals(42.0, value(1, 5));

        select("B5");
        // The text after the bar becomes the chart's range.
        act("Show_Chart_Wizzard", "Sales|A1:A4");
        com.dornemex.cosmic.ctrl.excel.model.struct.embed.chart.Chart chart =
                (com.dornemex.cosmic.ctrl.excel.model.struct.embed.chart.Chart) sheet.getEmbedments(false).getEmbed(0);
        assertEquals("A1:A4", chart.getChartRange());
        act("Show_EmbedObjectConfig_Wizzard", "Sales chart|10,20,200,100");
        // After the bar come x, y, width and height, which become the embed's bounds; the point
        // 50,50 lies inside them, so getEmbedAt finds the chart.
        assertEquals(new java.awt.Rectangle(10, 20, 200, 100), chart.getBounds());
        assertSame(chart, ((SheetTable) ctx.getTable()).getEmbedAt(new java.awt.Point(50, 50)));

        // protection: locked cells take no edits until it is lifted
        act("SetFoucsLockedCells", null);
        // The action toggles: the first call blocks the edit of G1, the second allows it again.
        assertFalse(ctx.getTable().editCellAt(0, 6));
        act("SetFoucsLockedCells", null);
        assertTrue(ctx.getTable().editCellAt(0, 6));
        // Closes the editor that editCellAt opened.
        ctx.getEditManager().stopEdit();
    }
}
