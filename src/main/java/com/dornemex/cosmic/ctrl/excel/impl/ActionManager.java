/*
 * Builds the spreadsheet control's actions on demand: getAction maps a name through job to a
 * lambda, wraps it in a Job and caches it. Every run reads the context's book, active sheet and
 * selection afresh. Edits touching several cells run between the undo manager's startGroup and
 * endGroup, closed in a finally, so they undo as one step. Questions go through SpreadDialogs and
 * are skipped when the event command carries "arg:" and an answer. Copy and cut leave a Clip in
 * the state manager, which paste reads back.
 */
package com.dornemex.cosmic.ctrl.excel.impl;

import com.dornemex.cosmic.ctrl.excel.impl.action.SpreadAction;
import com.dornemex.cosmic.ctrl.excel.impl.facade.MultiLanguageKeys;
import com.dornemex.cosmic.ctrl.excel.impl.state.SpreadStateManager;
import com.dornemex.cosmic.ctrl.excel.model.expr.Parser;
import com.dornemex.cosmic.ctrl.excel.model.struct.Book;
import com.dornemex.cosmic.ctrl.excel.model.struct.Cell;
import com.dornemex.cosmic.ctrl.excel.model.struct.CellBlock;
import com.dornemex.cosmic.ctrl.excel.model.struct.Position;
import com.dornemex.cosmic.ctrl.excel.model.struct.Protection;
import com.dornemex.cosmic.ctrl.excel.model.struct.Range;
import com.dornemex.cosmic.ctrl.excel.model.struct.Selection;
import com.dornemex.cosmic.ctrl.excel.model.struct.Sheet;
import com.dornemex.cosmic.ctrl.excel.model.struct.Span;
import com.dornemex.cosmic.ctrl.excel.model.struct.SpanArray;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.SheetChangeEvent;
import com.dornemex.cosmic.ctrl.excel.model.struct.undo.UndoManager;
import com.dornemex.cosmic.ctrl.excel.model.util.SortedCellBlockArray;
import com.dornemex.cosmic.ctrl.kdf.util.style.LineStyle;
import com.dornemex.cosmic.ctrl.kdf.util.style.PenStyle;
import com.dornemex.cosmic.ctrl.kdf.util.style.ShareStyleAttributes;
import com.dornemex.cosmic.ctrl.kdf.util.style.StyleAttributes;
import com.dornemex.cosmic.ctrl.kdf.util.style.Styles;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.Action;

/**
 * The actions of the spreadsheet control by name. Each works on the context's book, through the
 * model's undoable edits where the model has them. An action that asks the user something takes
 * the answer from an action command "arg:&lt;answer&gt;" instead, without asking.
 */
public class ActionManager
{
    /**
     * Supplies the book, range manager, state manager, table and selection used by every action.
     */
    private final SpreadContext _context;
    /**
     * Holds one Action per known name; getAction hands out the same instance each time, so every
     * user of a name shares its state.
     */
    private final HashMap<String, Action> _actions = new HashMap<String, Action>();
    /**
     * Package-visible and built on the same context, so the dialogs act on the same book as the
     * actions.
     */
    final SpreadDialogs _dialogs;

    ActionManager(SpreadContext context)
    {
        _context = context;
        _dialogs = new SpreadDialogs(context);
    }

    /**
     * The action of the name, made on first use; null for an unknown name.
     */
    public Action getAction(String name)
    {
        // Unknown names are never cached: each such call runs job again and returns null.
        Action a = _actions.get(name);
        if (a == null)
        {
            Consumer<ActionEvent> job = job(name);
            if (job == null)
            {
                return null;
            }
            a = new Job(_context, job);
            // The shown name is the localized text for "Action_" plus the name, with the bare name
            // as fallback.
            a.putValue(Action.NAME, MultiLanguageKeys.getLocalText("Action_" + name, name));
            // With the name as action command, an event fired by a button bound to this action
            // carries no "arg:" prefix, so arg gives null and the dialog asks.
            a.putValue(Action.ACTION_COMMAND_KEY, name);
            _actions.put(name, a);
        }
        return a;
    }

    /**
     * Adapts a lambda to SpreadAction; doAction hands the event to it unchanged.
     */
    private static class Job extends SpreadAction
    {
        private static final long serialVersionUID = 1L;

        private final Consumer<ActionEvent> _job;

        Job(SpreadContext context, Consumer<ActionEvent> job)
        {
            super(context);
            _job = job;
        }

        protected void doAction(ActionEvent e)
        {
            _job.accept(e);
        }
    }

    /**
     * The answer given in the action command as "arg:answer", or null.
     */
    static String arg(ActionEvent e)
    {
        // Example: command "arg:right" gives "right", while "arg:" gives an empty string rather
        // than null; a null event, a null command or any other command gives null.
        String c = e == null ? null : e.getActionCommand();
        return c != null && c.startsWith("arg:") ? c.substring(4) : null;
    }

    private Book book()
    {
        return _context.getBook();
    }

    /**
     * Read on every call, so an action works on whichever sheet is active when it runs, not the
     * one active when it was made.
     */
    private Sheet sheet()
    {
        return book().getActiveSheet();
    }

    private Selection sel()
    {
        return sheet().getSheetOption().getSelection();
    }

    /**
     * The selection as the range manager gives it across the book; style and thousand apply to
     * every sheet it covers.
     */
    private Range rangeInBook()
    {
        return _context.getRangeManager().getSelectionRangeInBook();
    }

    private Consumer<ActionEvent> job(String name)
    {
        // Each case returns a lambda that reads the book and the selection only when it runs;
        // names must match exactly, case included.
        switch (name)
        {
            case "Cut":
                return e -> copy(true);
            case "Copy":
                return e -> copy(false);
            case "Paste":
                return e -> paste(PASTE_ALL);
            case "Undo":
                return e -> {
                    // The canUndo and canRedo checks make Undo and Redo do nothing on an empty
                    // history.
                    if (book().getUndoManager().canUndo())
                    {
                        book().getUndoManager().undo();
                    }
                };
            case "Redo":
                return e -> {
                    if (book().getUndoManager().canRedo())
                    {
                        book().getUndoManager().redo();
                    }
                };
            case "inner_StyleBrush":
                // Stores the active cell's style, as attributes, in the state manager under
                // Key_StyleBrush.
                return e -> _context.getStateManager().addState(new SpreadStateManager.SpreadState(
                        SpreadStateManager.Key_StyleBrush, Styles.getSA(sheet().getActiveCellStyle())));
            case "Font_Bold":
                // The new value is the opposite of the active cell's and goes to the whole
                // selection: with a bold active cell, every selected cell becomes not bold,
                // whatever it was before.
                return e -> style(sa -> sa.setBold(!sheet().getActiveCellStyle().isBold()));
            case "Font_Italic":
                return e -> style(sa -> sa.setItalic(!sheet().getActiveCellStyle().isItalic()));
            case "Font_UnderLine":
                return e -> style(sa -> sa.setUnderline(!sheet().getActiveCellStyle().isUnderline()));
            case "Alignment_Left":
                return e -> align(Styles.HorizontalAlignment.LEFT);
            case "Alignment_Center":
                return e -> align(Styles.HorizontalAlignment.CENTER);
            case "Alignment_Right":
                return e -> align(Styles.HorizontalAlignment.RIGHT);
            case "Merge":
                return e -> merge();
            case "Cell_Locked":
                return e -> style(sa -> sa.setLocked(!sheet().getActiveCellStyle().isLocked()));
            case "SetFoucsLockedCells":
                return e -> {
                    // Toggles the active sheet's protection; protect and unprotect both receive
                    // null.
                    Protection pro = sheet().getSheetOption().getProtection(true);
                    if (pro.isProtected())
                    {
                        pro.unprotect(null);
                    }
                    else
                    {
                        pro.protect(null);
                    }
                };
            case "CellValue_ToNumber":
                return e -> toNumber();
            case "NumberFormat_Currency":
                // Each of these sets only the number format, replacing any format the cells had
                // and leaving their other attributes.
                return e -> style(sa -> sa.setNumberFormat("\u00a5#,##0.00"));
            case "NumberFormat_Precent":
                return e -> style(sa -> sa.setNumberFormat("0%"));
            case "NumberFormat_KilloSeparator":
                return e -> style(sa -> sa.setNumberFormat("#,##0.00"));
            case "NumberFormat_DecimalIns":
                return e -> decimals(1);
            case "NumberFormat_DecimalDec":
                return e -> decimals(-1);
            case "NumberFormat_Thousand":
                return e -> thousand(1);
            case "NumberFormat_Ten_Thousand":
                return e -> thousand(2);
            case "NumberFormat_Thousand_WithoutWord":
                return e -> thousand(3);
            case "NumberFormat_Ten_Thousand_WithoutWord":
                return e -> thousand(4);
            case "NumberFormat_Cancel_Thousand":
                return e -> thousand(0);
            case "Sort_Ascending":
                return e -> sort(true);
            case "Sort_Descending":
                return e -> sort(false);
            case "Calc_Range":
                return e -> calcRange();
            case "Insert_Cell":
                // The answer comes from the command, or from a dialog when the command carries
                // none.
                return e -> insertDeleteCells(true, arg(e));
            case "Delete_Cell":
                return e -> insertDeleteCells(false, arg(e));
            case "Insert_Row":
                // Whole rows or columns through the active block, with no question asked.
                return e -> insertDeleteLines(true, true);
            case "Delete_Row":
                return e -> insertDeleteLines(false, true);
            case "Insert_Col":
                return e -> insertDeleteLines(true, false);
            case "Delete_Col":
                return e -> insertDeleteLines(false, false);
            case "Resize_Row":
                return e -> resize(true, arg(e));
            case "Resize_Col":
                return e -> resize(false, arg(e));
            case "Hide":
                return e -> hide(true);
            case "Unhide":
                return e -> hide(false);
            case "Enter_ActionChange":
                // The event's command goes to the context unparsed, as the new Enter direction.
                return e -> _context.setEnterDirection(e.getActionCommand());
            case "Sheet_Insert":
                return e -> book().insertSheet(book().getActiveSheetIndex(), null);
            case "Sheet_Delete":
                return e -> {
                    // Deleting and hiding run only while more than one sheet is visible, so these
                    // actions never leave the book without a visible sheet.
                    if (book().getVisibleSheetCount() > 1)
                    {
                        book().removeSheet(book().getActiveSheetIndex());
                    }
                };
            case "Sheet_Hide":
                return e -> {
                    if (book().getVisibleSheetCount() > 1)
                    {
                        book().hideSheet(book().getActiveSheetIndex());
                    }
                };
            case "Sheet_SelectAll":
                return e -> {
                    for (int i = 0; i < book().getSheetCount(); i++)
                    {
                        // Visible sheets become selected and hidden ones unselected; a single
                        // property change event follows the loop for all of them.
                        book().getSheet(i).setSelected(!book().getSheet(i).isHide());
                    }
                    book().fireSheetPropertyChange(sheet(), null, null, "Sheet_Selected");
                };
            case "Sheet_Rename":
                return e -> _dialogs.renameSheet(arg(e));
            case "Sheet_MoveAndCopy":
                return e -> _dialogs.moveCopySheet(arg(e));
            case "Sheet_MultiSelect":
                return e -> _dialogs.multiSelectSheets(arg(e));
            case "Sheet_Unhide":
                return e -> _dialogs.unhideSheet(arg(e));
            case "Sheet_SetTabColor":
                return e -> _dialogs.tabColor(arg(e));
            case "Show_Print_Wizzard":
                // Print, preview, page setup and style take no argument and always open their
                // dialogs.
                return e -> _dialogs.print();
            case "Show_PrinPreview_Wizzard":
                return e -> _dialogs.preview();
            case "Show_PrintSetup_Wizzard":
                return e -> _dialogs.pageSetup();
            case "Show_Hyperlink_Wizzard":
                return e -> _dialogs.hyperlink(arg(e));
            case "Show_DiagonalHeader_Wizzard":
                return e -> _dialogs.diagonal(arg(e));
            case "Show_Style_Wizzard":
                return e -> _dialogs.style();
            case "Show_Comment_Wizzard":
                return e -> _dialogs.comment(arg(e));
            case "Show_Formula_Wizzard":
                return e -> _dialogs.formula(arg(e));
            case "Show_InsertPaste_Wizzard":
                return e -> _dialogs.insertPaste(arg(e));
            case "Show_SelectablePaste_Wizzard":
                return e -> _dialogs.selectablePaste(arg(e));
            case "Show_Chart_Wizzard":
                return e -> _dialogs.chart(arg(e));
            case "Show_EmbedObjectConfig_Wizzard":
                return e -> _dialogs.embedConfig(arg(e));
            // Unknown names give null, which getAction passes on.
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ styles

    private void style(Consumer<StyleAttributes> set)
    {
        // Only the attributes the callback sets are present in sa, and the empty remove set leaves
        // every other attribute as it was. The style goes to the whole book range, so every sheet
        // in it gets the change.
        StyleAttributes sa = Styles.getEmptySA();
        set.accept(sa);
        rangeInBook().setStyle(sa, Styles.getEmptySA());
    }

    private void align(Styles.HorizontalAlignment ha)
    {
        // same is read before any change. Pressing the alignment the active cell already has
        // resets the selection to NORMAL: Alignment_Left on a left-aligned active cell gives
        // NORMAL, while on a centred one it gives LEFT.
        boolean same = sheet().getActiveCellStyle().getHorizontalAlign() == ha;
        style(sa -> sa.setHorizontalAlign(same ? Styles.HorizontalAlignment.NORMAL : ha));
    }

    /**
     * A style with every attribute set: as the remove set of setStyle it clears a style.
     */
    static StyleAttributes allAttributes()
    {
        StyleAttributes sa = Styles.getEmptySA();
        // The default shared style brings its attributes in, and the explicit sets add background,
        // number format, and the border line, pen and colour of every position, so every attribute
        // is present.
        sa.merge(Styles.getSA(Styles.getDefaultSSA()));
        sa.setBackground(Color.WHITE);
        sa.setNumberFormat("");
        for (Styles.Position p : Styles.Position.values())
        {
            sa.setBorderLineStyle(p, LineStyle.NULL_LINE);
            sa.setBorderPenStyle(p, PenStyle.PS_SOLID);
            sa.setBorderColor(p, Color.BLACK);
        }
        return sa;
    }

    /**
     * Replaces the style of every cell of the range by sa, as one undo step.
     */
    static void applyStyle(Range range, StyleAttributes sa)
    {
        UndoManager um = range.getBook().getUndoManager();
        // The group makes the clear and the set one undo step; endGroup in the finally closes it
        // even when setStyle throws.
        um.startGroup();
        try
        {
            // Removing every attribute first and then setting sa makes the result exactly sa, so
            // attributes that sa leaves unset do not survive from the old style.
            range.setStyle(Styles.getEmptySA(), allAttributes());
            range.setStyle(sa, null);
        }
        finally
        {
            um.endGroup();
        }
    }

    static void clearContents(Range range)
    {
        UndoManager um = range.getBook().getUndoManager();
        um.startGroup();
        try
        {
            // Cells are collected before any change, so the iteration finishes before a cell is
            // touched; each cell then gets a null formula, all in one undo group.
            Sheet.ICellsIterator it = range.getCellsIterator(true);
            List<Cell> cells = new ArrayList<Cell>();
            while (it.hasNext())
            {
                cells.add(it.next());
            }
            for (Cell c : cells)
            {
                c.setFormula(null);
            }
        }
        finally
        {
            um.endGroup();
        }
    }

    /**
     * Merges the selected block and centres it; on a selection that holds merged blocks, takes
     * them apart.
     */
    private void merge()
    {
        Sheet sheet = sheet();
        UndoManager um = book().getUndoManager();
        um.startGroup();
        try
        {
            // The range comes from the active sheet's selection, while the centring below goes
            // through the book range.
            Range range = sheet.getSelectionRange();
            // When any merged block touches the selection, the action only takes merges apart;
            // otherwise it only merges.
            if (sheet.hasMerger(range))
            {
                // Walks a copy of the merge list, so merges made inside the loop do not change
                // what the loop walks.
                SortedCellBlockArray merges = sheet.getMergeBlocks().getCopy();
                for (int i = 0; i < merges.size(); i++)
                {
                    CellBlock mb = merges.getBlock(i);
                    for (int j = 0; j < range.size(); j++)
                    {
                        if (mb.intersects(range.getBlock(j)))
                        {
                            // The merged block is merged again as only its top-left cell, which is
                            // how it comes apart here. The break stops a block that touches
                            // several selected blocks from being handled twice.
                            sheet.merge(CellBlock.getNewCellBlock(mb.getRow(), mb.getCol()));
                            break;
                        }
                    }
                }
            }
            else
            {
                for (int j = 0; j < range.size(); j++)
                {
                    // Each selected block becomes its own merge, so several blocks give several
                    // merges.
                    sheet.merge(range.getBlock(j));
                }
                // The centring joins the same undo group, so one undo removes the merge and the
                // centring together.
                style(sa -> sa.setHorizontalAlign(Styles.HorizontalAlignment.CENTER));
            }
        }
        finally
        {
            um.endGroup();
        }
    }

    /**
     * Texts that read as numbers become numbers.
     */
    private void toNumber()
    {
        UndoManager um = book().getUndoManager();
        um.startGroup();
        try
        {
            // Only text values without a formula are tried. Commas are removed first, so "1,234.5"
            // is parsed as 1234.5, while "abc" yields no Double and stays text.
            Sheet.ICellsIterator it = rangeInBook().getCellsIterator(true);
            List<Cell> cells = new ArrayList<Cell>();
            while (it.hasNext())
            {
                cells.add(it.next());
            }
            for (Cell c : cells)
            {
                if (!c.hasFormula() && c.getValue() instanceof String)
                {
                    Object v = SheetTable.SheetModel.toValue(((String) c.getValue()).replace(",", ""));
                    // Only a Double counts; any other result of toValue leaves the cell as it was.
                    if (v instanceof Double)
                    {
                        c.setValue(v);
                    }
                }
            }
        }
        finally
        {
            um.endGroup();
        }
    }

    /**
     * One decimal place more or less on the active cell's number format (from "0" when none).
     */
    private void decimals(int step)
    {
        String nf = sheet().getActiveCellStyle().getNumberFormat();
        // Without a format, one is built from the active cell's shown text: "3.14" gives "0.00",
        // and "42" or a missing cell gives "0".
        if (nf == null || nf.isEmpty())
        {
            Cell c = sheet().getActiveCell();
            String text = c == null ? "" : CellRenderer.getText(c);
            int dot = text.indexOf('.');
            nf = dot < 0 ? "0" : "0." + "0".repeat(text.length() - dot - 1);
        }
        int dot = nf.indexOf('.');
        int end = dot;
        if (dot >= 0)
        {
            end = dot + 1;
            // end stops at the first character after the run of zeros that follows the dot.
            while (end < nf.length() && nf.charAt(end) == '0')
            {
                end++;
            }
        }
        // Without a dot, the regex strips the trailing run of characters outside its class, so
        // "0%" splits into head "0" and tail "%"; with a dot, the head is everything before it.
        String head = dot < 0 ? nf.replaceAll("[^0#,\u00a5$]+$", "") : nf.substring(0, dot);
        String tail = dot < 0 ? nf.substring(head.length()) : nf.substring(end);
        // Example: "#,##0.00" with step -1 has 2 places, keeps "#,##0" and becomes "#,##0.0"; "0%"
        // with step 1 becomes "0.0%". places never go below 0, so "0" with step -1 stays "0".
        int places = Math.max(0, (dot < 0 ? 0 : end - dot - 1) + step);
        String f = head + (places > 0 ? "." + "0".repeat(places) : "") + tail;
        // The format derived from the active cell goes to the whole selection.
        style(sa -> sa.setNumberFormat(f));
    }

    /**
     * Sets the thousand display code (0 none, 1 thousand, 2 ten thousand, 3 and 4 the same
     * without the word) on the selected cells.
     */
    private void thousand(int code)
    {
        Range range = rangeInBook();
        // Works sheet by sheet over every sheet of the book range, so the same blocks change on
        // each.
        for (int si = 0; si < range.getSheets().size(); si++)
        {
            Sheet s = range.getSheets().getSheet(si);
            SortedCellBlockArray blocks = new SortedCellBlockArray();
            for (int bi = 0; bi < range.size(); bi++)
            {
                CellBlock cb = range.getBlock(bi);
                blocks.insert(cb);
                // Block ends are clamped to SheetTable's last row and column, so a block reaching
                // further does not run past them.
                for (int r = cb.getRow(); r <= Math.min(cb.getRow2(), SheetTable.ROWS - 1); r++)
                {
                    for (int c = cb.getCol(); c <= Math.min(cb.getCol2(), SheetTable.COLS - 1); c++)
                    {
                        // Cells are created only when a display is being set; cancelling with 0
                        // touches existing cells only and creates none.
                        Cell cell = s.getCell(r, c, code != 0);
                        if (cell != null)
                        {
                            cell.setUserObject("display", code);
                        }
                    }
                }
            }
            // One Changed_Style event per sheet carries all the selected blocks.
            book().fireSheetChange(s, blocks, SheetChangeEvent.Changed_Style);
        }
    }

    // ------------------------------------------------------------------ clipboard

    static final int PASTE_ALL = 0, PASTE_VALUES = 1, PASTE_FORMULAS = 2, PASTE_FORMATS = 3;

    /**
     * What was copied: the sheet and block.
     */
    static class Clip
    {
        /**
         * Only the sheet and block are kept, not the cells' contents. paste reads the cells when
         * it runs, so edits made between copy and paste are pasted too.
         */
        final Sheet sheet;
        final CellBlock block;

        Clip(Sheet sheet, CellBlock block)
        {
            this.sheet = sheet;
            this.block = block;
        }
    }

    private void copy(boolean cut)
    {
        // The block end is clamped to SheetTable's size, so a whole-column selection copies up to
        // row ROWS - 1.
        CellBlock cb = CellBlock.getNewCellBlock(sel().getActiveBlock());
        cb.setRow2(Math.min(cb.getRow2(), SheetTable.ROWS - 1));
        cb.setCol2(Math.min(cb.getCol2(), SheetTable.COLS - 1));
        // The Clip goes into the state manager under Key_Cut or Key_Copy; paste uses the key to
        // tell a cut from a copy.
        _context.getStateManager().addState(new SpreadStateManager.SpreadState(
                cut ? SpreadStateManager.Key_Cut : SpreadStateManager.Key_Copy, new Clip(sheet(), cb)));
        StringBuilder sb = new StringBuilder();
        for (int r = cb.getRow(); r <= cb.getRow2(); r++)
        {
            for (int c = cb.getCol(); c <= cb.getCol2(); c++)
            {
                // Columns are tab-separated and every row, the last included, ends with a newline;
                // a position with no Cell passes null to CellRenderer.getText.
                sb.append(c > cb.getCol() ? "\t" : "").append(CellRenderer.getText(sheet().getCell(r, c, false)));
            }
            sb.append('\n');
        }
        try
        {
            StringSelection ss = new StringSelection(sb.toString());
            // setContents throws IllegalStateException when the clipboard is unavailable; by then
            // the internal copy state is already stored.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
        }
        catch (IllegalStateException ex)
        {
            // the system clipboard is busy; the cells are still held for an internal paste
        }
    }

    /**
     * Pastes what was copied or cut at the active cell (cut cells leave their place), else the
     * clipboard's text (tab-separated columns); one undo step.
     */
    void paste(int what)
    {
        SpreadStateManager sm = _context.getStateManager();
        // A held cut takes precedence over a held copy.
        boolean cut = sm.isState(SpreadStateManager.Key_Cut);
        SpreadStateManager.SpreadState st = sm.getState(cut ? SpreadStateManager.Key_Cut : SpreadStateManager.Key_Copy);
        Position p = sel().getActiveCell();
        // With no held copy or cut, the clipboard's text is pasted instead.
        if (st == null)
        {
            pasteText(p);
            return;
        }
        Clip clip = (Clip) st.getValue();
        UndoManager um = book().getUndoManager();
        um.startGroup();
        try
        {
            // Snap reads the whole source before writing, so overlapping source and target still
            // paste the original contents.
            pasteCells(clip, sheet(), p.getRow(), p.getCol(), what, cut);
        }
        finally
        {
            um.endGroup();
        }
        if (cut)
        {
            // A cut pastes once: its state is removed, and a later paste uses a held copy or the
            // clipboard text.
            sm.removeState(SpreadStateManager.Key_Cut);
        }
        // Selects the pasted area anchored at the former active cell: a clip of 3 rows by 2
        // columns pasted at row 5, column 1 selects rows 5 to 7 and columns 1 to 2.
        _context.select(CellBlock.getNewCellBlock(p.getRow(), p.getCol(),
                p.getRow() + clip.block.getHeight() - 1, p.getCol() + clip.block.getWidth() - 1), p.getRow(), p.getCol());
    }

    private void pasteText(Position p)
    {
        String text;
        try
        {
            // Any failure, such as no text on the clipboard or a busy clipboard, ends the paste
            // without changes.
            text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        }
        catch (Exception ex)
        {
            return;
        }
        UndoManager um = book().getUndoManager();
        um.startGroup();
        try
        {
            // Both line-end styles split. String.split drops trailing empty strings, so the final
            // newline of text copied here adds no empty row.
            String[] lines = text.split("\r?\n");
            for (int i = 0; i < lines.length; i++)
            {
                // The -1 limit keeps trailing empty fields, so "a\t\t" writes three cells, the
                // last two with empty text.
                String[] parts = lines[i].split("\t", -1);
                for (int j = 0; j < parts.length; j++)
                {
                    // Each field goes to the table at its row and column offset from the active
                    // cell.
                    _context.getTable().setValueAt(parts[j], p.getRow() + i, p.getCol() + j);
                }
            }
        }
        finally
        {
            um.endGroup();
        }
    }

    /**
     * The contents of a block: values, formulas (R1C1, relative to their cells) and styles.
     */
    static class Snap
    {
        /**
         * Each array is clip height by clip width, with null wherever the source cell is missing.
         */
        final Object[][] values;
        final String[][] formulas;
        final ShareStyleAttributes[][] styles;

        Snap(Clip clip, boolean cut)
        {
            int h = clip.block.getHeight(), w = clip.block.getWidth();
            values = new Object[h][w];
            formulas = new String[h][w];
            styles = new ShareStyleAttributes[h][w];
            for (int i = 0; i < h; i++)
            {
                for (int j = 0; j < w; j++)
                {
                    int r = clip.block.getRow() + i, c = clip.block.getCol() + j;
                    Cell s = clip.sheet.getCell(r, c, false);
                    if (s != null)
                    {
                        values[i][j] = s.getValue();
                        // Formulas are stored relative to their source cell, so writing them
                        // elsewhere shifts their references by the distance moved.
                        formulas[i][j] = s.getA1Formula() == null ? null : Parser.toR1C1(s.getA1Formula(), r, c);
                        styles[i][j] = s.getSSA();
                        // For a cut, each source cell is emptied right after it is read, inside
                        // the caller's undo group.
                        if (cut)
                        {
                            s.setFormula(null);
                            s.setStyle(Styles.getEmptySA(), allAttributes());
                        }
                    }
                }
            }
        }

        /**
         * Writes row i of the snapshot (all rows when i is negative) at (row, col).
         */
        void write(Sheet to, int row, int col, int what, int i)
        {
            boolean a1 = to.getBook().getDeps().isA1Style();
            // A negative i writes every row, starting at row; an i of 0 or more writes only row i,
            // at row itself.
            for (int k = i < 0 ? 0 : i; k < (i < 0 ? values.length : i + 1); k++)
            {
                int r = row + (i < 0 ? k : 0);
                for (int j = 0; j < values[k].length; j++)
                {
                    // A target cell is created only when the source has something, so an empty
                    // source over a missing target is skipped. Over an existing target, an empty
                    // source clears the value (all modes except PASTE_FORMATS) and the style
                    // (PASTE_ALL, PASTE_FORMATS).
                    Cell d = to.getCell(r, col + j, values[k][j] != null || formulas[k][j] != null || styles[k][j] != null);
                    if (d == null)
                    {
                        continue;
                    }
                    // PASTE_ALL and PASTE_FORMULAS write the formula where there is one and the
                    // value otherwise; PASTE_VALUES writes the value even for a formula cell.
                    if (what == PASTE_ALL || what == PASTE_FORMULAS)
                    {
                        if (formulas[k][j] != null)
                        {
                            // In an A1 book, the R1C1 text is turned back into A1 at the target
                            // cell; otherwise it is set as R1C1.
                            d.setFormula(a1 ? Parser.toA1(formulas[k][j], r, col + j) : formulas[k][j]);
                        }
                        else
                        {
                            d.setValue(values[k][j]);
                        }
                    }
                    else if (what == PASTE_VALUES)
                    {
                        d.setValue(values[k][j]);
                    }
                    if (what == PASTE_ALL || what == PASTE_FORMATS)
                    {
                        // The target's style is cleared first, so the pasted style replaces it
                        // wholly, and an empty source leaves the target with no style.
                        d.setStyle(Styles.getEmptySA(), allAttributes());
                        if (styles[k][j] != null)
                        {
                            d.setStyle(Styles.getSA(styles[k][j]), null);
                        }
                    }
                }
            }
        }
    }

    static void pasteCells(Clip clip, Sheet to, int row, int col, int what, boolean cut)
    {
        // Snapshot and write happen in one call; the caller owns the undo group.
        new Snap(clip, cut).write(to, row, col, what, -1);
    }

    // ------------------------------------------------------------------ sort, calc

    /**
     * Sorts the rows of the selected block by the active cell's column (numbers before texts,
     * empty cells last), whole cells with their comments and user objects; a single cell sorts
     * the filled run of its column around it.
     */
    private void sort(final boolean ascending)
    {
        final Sheet sheet = sheet();
        CellBlock cb = sel().getActiveBlock();
        final int key = sel().getActiveCell().getCol();
        int r1 = cb.getRow(), r2 = Math.min(cb.getRow2(), SheetTable.ROWS - 1);
        int c1 = cb.getCol(), c2 = Math.min(cb.getCol2(), SheetTable.COLS - 1);
        // A single selected cell grows to the run of filled cells in the key column around it:
        // with values in rows 2 to 8 and the active cell at row 5, rows 2 to 8 are sorted.
        if (cb.isSingleCell())
        {
            while (r1 > 0 && filled(sheet, r1 - 1, key))
            {
                r1--;
            }
            while (r2 < SheetTable.ROWS - 1 && filled(sheet, r2 + 1, key))
            {
                r2++;
            }
        }
        List<Integer> rows = new ArrayList<Integer>();
        for (int r = r1; r <= r2; r++)
        {
            rows.add(r);
        }
        // The list holds row numbers, and sorting it gives the new order of the old rows.
        // List.sort is stable, so rows with equal keys keep their order.
        rows.sort((a, b) -> {
            Cell x = sheet.getCell(a, key, false), y = sheet.getCell(b, key, false);
            Object vx = x == null ? null : x.getValue(), vy = y == null ? null : y.getValue();
            if (vx == null || vy == null)
            {
                // Empty cells are handled before the direction is applied, so they come last in
                // both orders.
                return vx == null ? (vy == null ? 0 : 1) : -1;
            }
            int c;
            if (vx instanceof Number && vy instanceof Number)
            {
                c = Double.compare(((Number) vx).doubleValue(), ((Number) vy).doubleValue());
            }
            else if (vx instanceof Number || vy instanceof Number)
            {
                // Numbers come before texts ascending and after them descending. Texts compare by
                // String.compareTo, so upper-case letters sort before lower-case ones.
                c = vx instanceof Number ? -1 : 1;
            }
            else
            {
                c = vx.toString().compareTo(vy.toString());
            }
            return ascending ? c : -c;
        });
        // sortRows receives the first row, the block's column span, and the old row numbers in
        // their new order.
        sheet.sortRows(r1, c1, c2, rows);
    }

    private static boolean filled(Sheet sheet, int r, int c)
    {
        Cell cell = sheet.getCell(r, c, false);
        return cell != null && cell.getValue() != null;
    }

    /**
     * Calculates the formulas of the selected cells.
     */
    private void calcRange()
    {
        // Works on the active sheet's selection only. Formula cells are queued first and then
        // computed together by one calc.
        Sheet.ICellsIterator it = sheet().getSelectionRange().getCellsIterator(true);
        while (it.hasNext())
        {
            Cell c = it.next();
            if (c.hasFormula())
            {
                book().getDeps().queue(c);
            }
        }
        book().getDeps().getQueryManager().clear();
        book().getDeps().calc();
        // Listeners learn of the finished calculation for the selected blocks.
        book().fireSheetChange(sheet(), sel().toSortedBlocks(), SheetChangeEvent.Calculation_Finish);
    }

    // ------------------------------------------------------------------ structure

    /**
     * Inserts (moving cells down, or right) or deletes (moving cells up, or left) the selected
     * block; the answer "down"/"right"/"up"/"left" (also "row"/"col" for whole lines) is asked.
     */
    private void insertDeleteCells(boolean insert, String answer)
    {
        if (answer == null)
        {
            // A null from the dialog ends the action with no change.
            answer = _dialogs.askShift(insert);
            if (answer == null)
            {
                return;
            }
        }
        if ("row".equals(answer) || "col".equals(answer))
        {
            insertDeleteLines(insert, "row".equals(answer));
            return;
        }
        CellBlock cb = sel().getActiveBlock();
        // "down" and "up" shift vertically; any other answer, "right" and "left" included, shifts
        // horizontally.
        sheet().insertDelete(cb, insert, "down".equals(answer) || "up".equals(answer));
    }

    private void insertDeleteLines(boolean insert, boolean rows)
    {
        CellBlock cb = sel().getActiveBlock();
        // Rows span every column up to MAX_COL, and columns span every row up to MAX_ROW.
        CellBlock lines = rows ? CellBlock.getNewCellBlock(cb.getRow(), 0, cb.getRow2(), CellBlock.MAX_COL)
                : CellBlock.getNewCellBlock(0, cb.getCol(), CellBlock.MAX_ROW, cb.getCol2());
        sheet().insertDelete(lines, insert, rows);
    }

    private void resize(boolean rows, String answer)
    {
        CellBlock cb = sel().getActiveBlock();
        SpanArray spans = rows ? sheet().getRowSpans() : sheet().getColSpans();
        int start = rows ? cb.getRow() : cb.getCol();
        int end = Math.min(rows ? cb.getRow2() : cb.getCol2(), rows ? SheetTable.ROWS - 1 : SheetTable.COLS - 1);
        if (answer == null)
        {
            // The dialog offers the current size of the first selected line as its default.
            answer = _dialogs.ask(MultiLanguageKeys.getLocalText(rows ? "KEY_ROWHEIGHT" : "KEY_COLUMNWIDTH"),
                    String.valueOf(spans.getSize(start)));
        }
        try
        {
            // Example: "  24 " sets 24 and "-5" sets 0. A null answer throws on trim and a
            // non-number throws in parseInt; both are caught below.
            int size = Integer.parseInt(answer.trim());
            // The size applies to every line from start to end, with end clamped to SheetTable's
            // last row or column.
            spans.setSpanAttribute(new Span(start, end), null, Math.max(0, size), Boolean.TRUE, null, null, null);
            fireResize(cb);
        }
        catch (RuntimeException ex)
        {
            // no answer, or not a number: nothing changes
        }
    }

    /**
     * Hides or shows the selected rows (a row selection or cells) or columns (a column selection).
     */
    private void hide(boolean hide)
    {
        CellBlock cb = sel().getActiveBlock();
        boolean cols = sel().isColBlocks();
        SpanArray spans = cols ? sheet().getColSpans() : sheet().getRowSpans();
        // Column selections hide or show columns; any other selection, plain cells included, works
        // on rows.
        int end = cols ? Math.min(cb.getCol2(), SheetTable.COLS - 1) : Math.min(cb.getRow2(), SheetTable.ROWS - 1);
        spans.setSpanAttribute(new Span(cols ? cb.getCol() : cb.getRow(), end), null, -1, null, hide, null, null);
        fireResize(cb);
    }

    private void fireResize(CellBlock cb)
    {
        // Sends one Changed_Resize event for the active block on the active sheet.
        SortedCellBlockArray blocks = new SortedCellBlockArray();
        blocks.insert(cb);
        book().fireSheetChange(sheet(), blocks, SheetChangeEvent.Changed_Resize);
    }
}
