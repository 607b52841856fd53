/*
 * Runs the modal Swing dialogs behind the spreadsheet control's sheet, print, cell and
 * embedded-object commands, reading the book, active sheet and selection through one shared
 * SpreadContext. Many methods take an answer string: when it is null a dialog gathers the choice
 * and turns it into that same string form, so the work after the dialog serves both scripted and
 * interactive calls. Changes go straight to the Book, Sheet and Cell model, and some steps fire
 * sheet change events or group undo steps so listeners and undo see one edit. Printing wraps the
 * table's own painting in a Printable inside a KDPrinter job, and pageSetup copies that job's page
 * format back to the print manager.
 */
package com.dornemex.cosmic.ctrl.excel.impl;

import com.dornemex.cosmic.ctrl.excel.impl.facade.MultiLanguageKeys;
import com.dornemex.cosmic.ctrl.excel.impl.state.SpreadStateManager;
import com.dornemex.cosmic.ctrl.excel.model.struct.Book;
import com.dornemex.cosmic.ctrl.excel.model.struct.Cell;
import com.dornemex.cosmic.ctrl.excel.model.struct.CellBlock;
import com.dornemex.cosmic.ctrl.excel.model.struct.Comment;
import com.dornemex.cosmic.ctrl.excel.model.struct.DiagonalHeader;
import com.dornemex.cosmic.ctrl.excel.model.struct.Position;
import com.dornemex.cosmic.ctrl.excel.model.struct.Sheet;
import com.dornemex.cosmic.ctrl.excel.model.struct.embed.EmbedObject;
import com.dornemex.cosmic.ctrl.excel.model.struct.embed.chart.Chart;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.SheetChangeEvent;
import com.dornemex.cosmic.ctrl.excel.model.struct.undo.UndoManager;
import com.dornemex.cosmic.ctrl.excel.model.util.SortedCellBlockArray;
import com.dornemex.cosmic.ctrl.ext.KDExt;
import com.dornemex.cosmic.ctrl.ext.immit.HyperLinkDialog;
import com.dornemex.cosmic.ctrl.kdf.util.render.splitrectangle.TableSplitRectDesigner;
import com.dornemex.cosmic.ctrl.kdf.util.style.styledesigner.LazyStyleDesigner;
import com.dornemex.cosmic.ctrl.print.KDPrinter;
import com.dornemex.cosmic.ctrl.print.printjob.BufferPrintJob;
import com.dornemex.cosmic.ctrl.kdf.util.style.Styles;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The plain dialogs behind the control's Show_* and sheet actions. Each takes its answer from the
 * given argument when there is one (see ActionManager), else asks.
 */
class SpreadDialogs
{
    /**
     * The control every dialog works through: its book, table, state, range and print managers,
     * and its window, which becomes each dialog's parent.
     */
    private final SpreadContext _context;
    /**
     * Job built by the latest printer() call; pageSetup reads its page format after the page
     * dialog closes.
     */
    private BufferPrintJob _job;

    SpreadDialogs(SpreadContext context)
    {
        _context = context;
    }

    private Window parent()
    {
        // Null when the control is not inside a window; JOptionPane then uses its default frame.
        return SwingUtilities.getWindowAncestor(_context);
    }

    private Book book()
    {
        return _context.getBook();
    }

    private Sheet sheet()
    {
        return book().getActiveSheet();
    }

    private Position active()
    {
        // Read anew on each call, so the answer follows whichever sheet is active at that moment.
        return sheet().getSheetOption().getSelection().getActiveCell();
    }

    String ask(String label, String initial)
    {
        // Null when the user cancels; callers take null as no change.
        Object o = JOptionPane.showInputDialog(parent(), label, initial);
        return o == null ? null : o.toString();
    }

    private static String text(String key, String def)
    {
        return MultiLanguageKeys.getLocalText(key, def);
    }

    private boolean confirm(Object panel, String title)
    {
        // True only for OK; Cancel or closing the window gives false.
        return JOptionPane.showConfirmDialog(parent(), panel, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
    }

    private void fireChanged(Sheet sheet, CellBlock cb, long states)
    {
        // Wraps the one changed block in the sorted array that fireSheetChange takes, so listeners
        // see just that block with the given change flags.
        SortedCellBlockArray blocks = new SortedCellBlockArray();
        blocks.insert(cb);
        book().fireSheetChange(sheet, blocks, states);
    }

    /**
     * "down", "right", "up", "left", "row" or "col"; null when cancelled.
     */
    String askShift(boolean insert)
    {
        // Index-parallel to the labels below, so the chosen button index picks the answer
        // directly.
        String[] answers = insert ? new String[] {"right", "down", "row", "col"} : new String[] {"left", "up", "row", "col"};
        String[] labels = insert
                ? new String[] {text("KEY_SHIFT_RIGHT", "活动单元格右移"), text("KEY_SHIFT_DOWN", "活动单元格下移"),
                        text("KEY_ENTIRE_ROW", "整行"), text("KEY_ENTIRE_COL", "整列")}
                : new String[] {text("KEY_SHIFT_LEFT", "右侧单元格左移"), text("KEY_SHIFT_UP", "下方单元格上移"),
                        text("KEY_ENTIRE_ROW", "整行"), text("KEY_ENTIRE_COL", "整列")};
        // The second button is the default (down for insert, up for delete); closing the dialog
        // gives -1, which becomes null.
        int i = JOptionPane.showOptionDialog(parent(), null, text(insert ? "KEY_INSERT" : "KEY_DELETE", ""),
                JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, labels, labels[1]);
        return i < 0 ? null : answers[i];
    }

    // ------------------------------------------------------------------ sheets

    void renameSheet(String name)
    {
        Sheet sheet = sheet();
        if (name == null)
        {
            // The prompt starts with the current name.
            name = ask(text("popMenuRename", "重命名"), sheet.getSheetName());
        }
        // Blank names and names that equal the current one after trimming leave the sheet alone; "
        // Sheet1 " on Sheet1 does nothing.
        if (name == null || name.trim().isEmpty() || name.trim().equals(sheet.getSheetName()))
        {
            return;
        }
        // Names are compared trimmed; a name already in the book only shows a message.
        if (book().getSheetIndexByName(name.trim()) >= 0)
        {
            JOptionPane.showMessageDialog(parent(), text("KEY_SHEET_EXISTS", "工作表名称已存在: ") + name.trim());
            return;
        }
        sheet.setName(name.trim());
    }

    /**
     * Answer "move:N" or "copy:N": before the sheet at index N (the sheet count for the end).
     */
    void moveCopySheet(String answer)
    {
        int count = book().getSheetCount();
        if (answer == null)
        {
            // One extra last entry, at index count, stands for the end and is preselected.
            String[] names = new String[count + 1];
            for (int i = 0; i < count; i++)
            {
                names[i] = book().getSheetName(i);
            }
            names[count] = text("KEY_MOVE_END", "(移至最后)");
            JList<String> list = new JList<String>(names);
            list.setSelectedIndex(count);
            JCheckBox copy = new JCheckBox(text("KEY_MAKE_COPY", "建立副本"));
            JPanel p = new JPanel(new BorderLayout());
            p.add(new JLabel(text("KEY_BEFORE_SHEET", "下列选定工作表之前:")), BorderLayout.NORTH);
            p.add(new JScrollPane(list), BorderLayout.CENTER);
            p.add(copy, BorderLayout.SOUTH);
            // An empty list selection also counts as cancel.
            if (!confirm(p, text("popMenuMove", "移动或复制工作表")) || list.getSelectedIndex() < 0)
            {
                return;
            }
            answer = (copy.isSelected() ? "copy:" : "move:") + list.getSelectedIndex();
        }
        // "move:" and "copy:" are both five characters, so substring(5) reads N for either; a
        // non-number throws NumberFormatException.
        int to = Integer.parseInt(answer.substring(5));
        Sheet sheet = sheet();
        int from = book().getActiveSheetIndex();
        if (answer.startsWith("copy:"))
        {
            // The copy gets a fresh name derived from the source's name, goes in at index N, is
            // filled, and then becomes the active sheet.
            Sheet copy = new Sheet(book(), book().getNewSheetName(sheet.getSheetName(), true));
            book().insertSheet(to, copy, false);
            copyContents(sheet, copy);
            book().setActiveSheet(copy);
            return;
        }
        // Moving right, N counts the moving sheet itself, so its final index is one less. Four
        // sheets, from 0, answer "move:3": target 2, swaps 0↔1 and 1↔2 leave it at 2, just before
        // the sheet that was at 3; "move:4" gives target 3, the end.
        int target = to > from ? to - 1 : to;
        // Adjacent swaps bubble the sheet to its target; at most one of the two loops runs.
        for (int i = from; i < target; i++)
        {
            book().exchangeSheetIndex(i, i + 1);
        }
        for (int i = from; i > target; i--)
        {
            book().exchangeSheetIndex(i, i - 1);
        }
        book().setActiveSheet(target);
    }

    private void copyContents(Sheet from, Sheet to)
    {
        // Scans every cell of the source for its used bounds; they stay -1 on an empty sheet, so
        // nothing is pasted.
        int maxRow = -1, maxCol = -1;
        Sheet.ICellsIterator it = from.getCellsIterator(CellBlock.getNewCellBlock(0, 0, CellBlock.MAX_ROW, CellBlock.MAX_COL), false, false);
        while (it.hasNext())
        {
            Cell c = it.next();
            maxRow = Math.max(maxRow, c.getRow());
            maxCol = Math.max(maxCol, c.getCol());
        }
        // Undo is off while the new sheet is filled, so the copy is not recorded as undoable
        // edits; the earlier setting comes back in finally even when the paste throws.
        UndoManager um = book().getUndoManager();
        boolean enabled = um.isEnable();
        um.enable(false);
        try
        {
            if (maxRow >= 0)
            {
                ActionManager.pasteCells(new ActionManager.Clip(from, CellBlock.getNewCellBlock(0, 0, maxRow, maxCol)),
                        to, 0, 0, ActionManager.PASTE_ALL, false);
            }
            // Merged blocks are carried over one by one after the cell paste.
            for (int i = 0; i < from.getMergeBlocks().size(); i++)
            {
                to.merge(from.getMergeBlocks().getBlock(i));
            }
        }
        finally
        {
            um.enable(enabled);
        }
        // The tab colour is copied too, outside the span where undo is off.
        to.getSheetOption().setTabColor(from.getSheetOption().getTabColor());
    }

    /**
     * Answer: the indexes of the sheets to select, comma-separated; the active one stays selected.
     */
    void multiSelectSheets(String answer)
    {
        int count = book().getSheetCount();
        List<Integer> chosen = new ArrayList<Integer>();
        if (answer == null)
        {
            String[] names = new String[count];
            List<Integer> pre = new ArrayList<Integer>();
            for (int i = 0; i < count; i++)
            {
                names[i] = book().getSheetName(i);
                if (book().getSheet(i).isSelected())
                {
                    pre.add(i);
                }
            }
            JList<String> list = new JList<String>(names);
            // The list opens with the sheets that are already selected.
            list.setSelectedIndices(pre.stream().mapToInt(Integer::intValue).toArray());
            if (!confirm(new JScrollPane(list), text("popMenuMultiSelect", "选定工作表")))
            {
                return;
            }
            for (int i : list.getSelectedIndices())
            {
                chosen.add(i);
            }
        }
        else
        {
            // Spaces around each index are trimmed; a non-number throws NumberFormatException.
            for (String s : answer.split(","))
            {
                chosen.add(Integer.parseInt(s.trim()));
            }
        }
        for (int i = 0; i < count; i++)
        {
            Sheet s = book().getSheet(i);
            // Hidden sheets are always deselected and the active sheet stays selected unless
            // hidden; with sheet 0 active, answer "2" selects sheets 0 and 2.
            s.setSelected(!s.isHide() && (chosen.contains(i) || s == sheet()));
        }
        // One property event covers the whole change and names the active sheet.
        book().fireSheetPropertyChange(sheet(), null, null, "Sheet_Selected");
    }

    /**
     * Answer: the name of the hidden sheet to show.
     */
    void unhideSheet(String name)
    {
        if (name == null)
        {
            List<String> hidden = new ArrayList<String>();
            for (int i = 0; i < book().getSheetCount(); i++)
            {
                if (book().getSheet(i).isHide())
                {
                    hidden.add(book().getSheetName(i));
                }
            }
            // With no hidden sheet there is nothing to offer, so no dialog appears.
            if (hidden.isEmpty())
            {
                return;
            }
            // A choice dialog listing the hidden sheet names, the first preselected; it returns
            // null on cancel.
            Object o = JOptionPane.showInputDialog(parent(), text("KEY_UNHIDE_SHEET", "取消隐藏工作表:"),
                    text("KEY_UNHIDE", "取消隐藏"), JOptionPane.PLAIN_MESSAGE, null, hidden.toArray(), hidden.get(0));
            name = o == null ? null : o.toString();
        }
        if (name != null)
        {
            book().unhideSheet(name);
        }
    }

    /**
     * Answer: "#RRGGBB", or "" for no colour.
     */
    void tabColor(String answer)
    {
        Color c;
        if (answer == null)
        {
            // The chooser starts at the current tab colour; null from a cancel leaves it
            // unchanged.
            c = JColorChooser.showDialog(parent(), text("popMenuColor", "工作表标签颜色"), sheet().getSheetOption().getTabColor());
            if (c == null)
            {
                return;
            }
        }
        else
        {
            // Color.decode reads "#RRGGBB"; malformed text throws NumberFormatException, and ""
            // clears the colour.
            c = answer.isEmpty() ? null : Color.decode(answer);
        }
        sheet().setTabColor(c);
    }

    // ------------------------------------------------------------------ printing

    /**
     * Prints the used part of the active sheet, scaled to the page width, rows split over pages.
     */
    Printable printable()
    {
        final JTable table = _context.getTable();
        // Finds the last used row and column within the table's ROWS by COLS; both start at 0, so
        // at least the first cell prints.
        int maxRow = 0, maxCol = 0;
        Sheet.ICellsIterator it = sheet().getCellsIterator(CellBlock.getNewCellBlock(0, 0, SheetTable.ROWS - 1, SheetTable.COLS - 1), false, true);
        while (it.hasNext())
        {
            Cell c = it.next();
            maxRow = Math.max(maxRow, c.getRow());
            maxCol = Math.max(maxCol, c.getCol());
        }
        // The union of the first and last used cell rectangles is the pixel area to print, in
        // table coordinates.
        final Rectangle area = table.getCellRect(0, 0, true).union(table.getCellRect(maxRow, maxCol, true));
        final String title = sheet().getSheetName();
        return (g, pf, page) -> {
            // Scale only ever shrinks: imageable width 468 over an area 936 wide gives 0.5, and a
            // page wider than the area keeps 1.
            double scale = Math.min(1, pf.getImageableWidth() / area.width);
            // 20 units are kept for the title line; the rest is turned into unscaled table pixels,
            // so height 648 at scale 0.5 gives 1256 per page.
            double pageHeight = (pf.getImageableHeight() - 20) / scale;
            // Pages go on until one would start past the area: with area height 3000 and 1256 per
            // page, pages 0 to 2 print and page 3 (start 3768) ends the job.
            if (page * pageHeight >= area.height)
            {
                return Printable.NO_SUCH_PAGE;
            }
            Graphics2D g2 = (Graphics2D) g;
            g2.translate(pf.getImageableX(), pf.getImageableY());
            g2.setColor(Color.BLACK);
            // Title and 1-based page number are drawn before scaling, so they keep full size.
            g2.drawString(title + "  - " + (page + 1) + " -", 0, 12);
            g2.translate(0, 20);
            g2.scale(scale, scale);
            // Shifts this page's slice to the top of the printable area; the clip below limits
            // drawing to that slice, which is shorter on the last page.
            g2.translate(0, -page * pageHeight);
            g2.setClip(0, (int) (page * pageHeight), area.width, (int) Math.min(pageHeight, area.height - page * pageHeight));
            ((SheetTable) table).setPrinting(true);
            try
            {
                table.paint(g2);
            }
            finally
            {
                ((SheetTable) table).setPrinting(false);
            }
            return Printable.PAGE_EXISTS;
        };
    }

    private PageFormat pageFormat()
    {
        // The page format lives in the print manager, so it outlasts each printer built here.
        return _context.getPrintManager().getPageFormat();
    }

    /**
     * A printer holding the active sheet as its one job.
     */
    private KDPrinter printer()
    {
        // Each call builds a new printer and a new job over the sheet's current content and page
        // format.
        KDPrinter printer = new KDPrinter();
        printer.setParentWindow(_context);
        _job = new BufferPrintJob(sheet().getSheetName(), printable(), pageFormat());
        printer.addPrintJob(_job);
        return printer;
    }

    void print()
    {
        printer().print();
    }

    void preview()
    {
        printer().printPreview(_context, text("KEY_PRINTPREVIEW", "打印预览"));
    }

    void pageSetup()
    {
        // The page dialog edits the job's format; copying it back makes later printer() calls use
        // it.
        printer().pageDialog(_context, 0, false);
        _context.getPrintManager().setPageFormat(_job.getPageFormat());
    }

    // ------------------------------------------------------------------ cell dialogs

    private Cell activeCell()
    {
        return sheet().getCell(active().getRow(), active().getCol(), true);
    }

    private void fireActive(long states)
    {
        // The change is reported for the single active cell only.
        fireChanged(sheet(), CellBlock.getNewCellBlock(active().getRow(), active().getCol()), states);
    }

    /**
     * In the report designer (no answer given): the cell's hyperlink dialog with its drill-through
     * tabs. Otherwise the answer is the link address ("" removes it); an empty cell shows the address.
     */
    void hyperlink(String address)
    {
        Cell cell = activeCell();
        // Inside a KDExt window with no answer, that window's own hyperlink dialog takes over the
        // cell and nothing below runs.
        if (address == null && parent() instanceof KDExt)
        {
            new HyperLinkDialog((KDExt) parent(), cell).setVisible(true);
            return;
        }
        if (address == null)
        {
            // The link lives in the cell's user object under the key "hyperlink"; its current
            // value prefills the prompt.
            Object old = cell.getUserObjectValue("hyperlink");
            address = ask(text("KEY_HYPERLINK_ADDRESS", "链接地址:"), old == null ? "" : old.toString());
            if (address == null)
            {
                return;
            }
        }
        // "" removes the link by storing null.
        cell.setUserObject("hyperlink", address.isEmpty() ? null : address);
        // An empty cell shows the address as its value so the link has visible text; a cell with
        // content keeps it.
        if (!address.isEmpty() && cell.isEmptyContent2())
        {
            cell.setValue(address);
        }
        // Reported as a style change of the active cell.
        fireActive(SheetChangeEvent.Changed_Style);
    }

    /**
     * Designs the diagonal header of the active cell over the selected block in the
     * TableSplitRectDesigner; the answer "" removes it.
     */
    void diagonal(String answer)
    {
        Cell cell = activeCell();
        if (answer != null)
        {
            // Only "" acts here; any other answer returns without a change.
            if (answer.isEmpty())
            {
                cell.setDiagonalHeader(null);
            }
            return;
        }
        TableSplitRectDesigner.DesignerInfo info = new TableSplitRectDesigner.DesignerInfo();
        if (cell.getDiagonalHeader() != null)
        {
            // An existing header is the starting point, otherwise the selected block is.
            info.copyFrom(cell.getDiagonalHeader());
        }
        else
        {
            CellBlock cb = sheet().getSheetOption().getSelection().getActiveBlock();
            // Whole-row or whole-column selections reach MAX_ROW or MAX_COL; clamping keeps the
            // designer's range inside the table's ROWS by COLS.
            info.setRange(cb.getRow(), cb.getCol(), Math.min(cb.getRow2(), SheetTable.ROWS - 1),
                    Math.min(cb.getCol2(), SheetTable.COLS - 1));
        }
        Window w = parent();
        // The designer needs its owner typed as Dialog or Frame, matching the window the control
        // sits in.
        TableSplitRectDesigner designer = w instanceof Dialog ? new TableSplitRectDesigner((Dialog) w)
                : new TableSplitRectDesigner((Frame) w);
        designer.setInfo(info);
        designer.setLocationRelativeTo(w);
        designer.setVisible(true);
        // A non-null info after the designer closes becomes the cell's new header.
        if (designer.getInfo() != null)
        {
            cell.setDiagonalHeader(new DiagonalHeader(designer.getInfo()));
        }
    }

    /**
     * Answer: the comment text ("" removes the comment).
     */
    void comment(String answer)
    {
        Cell cell = activeCell();
        if (answer == null)
        {
            // Prefilled with the current comment text in a 5-row, 24-column area.
            JTextArea area = new JTextArea(cell.getComment() == null ? "" : cell.getComment().getText(), 5, 24);
            if (!confirm(new JScrollPane(area), text("KEY_COMMENT", "批注")))
            {
                return;
            }
            answer = area.getText();
        }
        // The comment's author is the user.name system property; "" deletes the comment.
        cell.setComment(answer.isEmpty() ? null : new Comment(System.getProperty("user.name"), answer));
        fireActive(SheetChangeEvent.Changed_Style);
    }

    /**
     * Answer: the formula for the active cell.
     */
    void formula(String answer)
    {
        if (answer == null)
        {
            JComboBox<String> func = new JComboBox<String>(new String[] {"SUM", "AVERAGE", "COUNT", "MAX", "MIN", "ROUND",
                    "ABS", "IF", "AND", "OR", "CONCATENATE"});
            CellBlock cb = sheet().getSheetOption().getSelection().getActiveBlock();
            // A multi-cell selection prefills the arguments with its A1 block name; a single cell
            // leaves them empty.
            JTextField args = new JTextField(cb.isSingleCell() ? "" : Sheet.getBlockA1Name(cb, false), 16);
            JPanel p = new JPanel(new GridLayout(2, 2, 4, 4));
            p.add(new JLabel(text("KEY_FUNCTION", "函数:")));
            p.add(func);
            p.add(new JLabel(text("KEY_ARGUMENTS", "参数:")));
            p.add(args);
            if (!confirm(p, text("KEY_OTHERFUNC", "插入函数")))
            {
                return;
            }
            // SUM with arguments A1:A3 gives "=SUM(A1:A3)"; a given answer goes to setFormula
            // unchanged.
            answer = "=" + func.getSelectedItem() + "(" + args.getText() + ")";
        }
        activeCell().setFormula(answer);
    }

    /**
     * The cells copied or cut go in at the active cell, the cells there moving down or right
     * (answer "down"/"right"); one undo step.
     */
    void insertPaste(String answer)
    {
        SpreadStateManager sm = _context.getStateManager();
        // A pending cut is checked first, so it wins over a copy.
        boolean cut = sm.isState(SpreadStateManager.Key_Cut);
        SpreadStateManager.SpreadState st = sm.getState(cut ? SpreadStateManager.Key_Cut : SpreadStateManager.Key_Copy);
        // With nothing copied or cut there is nothing to insert.
        if (st == null)
        {
            return;
        }
        if (answer == null)
        {
            String[] labels = {text("KEY_SHIFT_RIGHT", "活动单元格右移"), text("KEY_SHIFT_DOWN", "活动单元格下移")};
            int i = JOptionPane.showOptionDialog(parent(), null, text(cut ? "KEY_InsertCutPaste" : "KEY_InsertPaste", ""),
                    JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, labels, labels[1]);
            if (i < 0)
            {
                return;
            }
            // Button 0 is right and 1 is down, the default.
            answer = i == 0 ? "right" : "down";
        }
        // Any answer other than "down" shifts right.
        boolean down = "down".equals(answer);
        ActionManager.Clip clip = (ActionManager.Clip) st.getValue();
        Position p = active();
        // The destination is the clip's size, anchored at the active cell.
        CellBlock dest = CellBlock.getNewCellBlock(p.getRow(), p.getCol(), p.getRow() + clip.block.getHeight() - 1,
                p.getCol() + clip.block.getWidth() - 1);
        CellBlock src = CellBlock.getNewCellBlock(clip.block);
        // A source on this sheet in the lane the insert shifts moves before it is read, so it is
        // offset. Clip A5:B6, active A2, down: dest A2:B3 covers column A and row 5 is below row
        // 2, so the source becomes A7:B8.
        if (clip.sheet == sheet() && (down ? dest.containsCol(src.getCol()) && src.getRow() >= dest.getRow()
                : dest.containsRow(src.getRow()) && src.getCol() >= dest.getCol()))
        {
            int n = down ? dest.getHeight() : dest.getWidth();
            src = down ? CellBlock.getNewCellBlock(src.getRow() + n, src.getCol(), src.getRow2() + n, src.getCol2())
                    : CellBlock.getNewCellBlock(src.getRow(), src.getCol() + n, src.getRow2(), src.getCol2() + n);
        }
        UndoManager um = book().getUndoManager();
        // Insert and paste share one undo group, so one undo reverses both.
        um.startGroup();
        try
        {
            sheet().insertDelete(dest, true, down);
            ActionManager.pasteCells(new ActionManager.Clip(clip.sheet, src), sheet(), p.getRow(), p.getCol(), ActionManager.PASTE_ALL, cut);
        }
        finally
        {
            um.endGroup();
        }
        if (cut)
        {
            // The cut state is dropped once pasted, so the same cut cannot be pasted again as a
            // cut.
            sm.removeState(SpreadStateManager.Key_Cut);
        }
        // Selects the inserted block with the active cell at its top-left.
        _context.select(dest, p.getRow(), p.getCol());
    }

    /**
     * Answer: "all", "values", "formulas" or "formats".
     */
    void selectablePaste(String answer)
    {
        String[] answers = {"all", "values", "formulas", "formats"};
        if (answer == null)
        {
            String[] labels = {text("KEY_PASTE_ALL", "全部"), text("KEY_PASTE_VALUES", "数值"),
                    text("KEY_PASTE_FORMULAS", "公式"), text("KEY_PASTE_FORMATS", "格式")};
            int i = JOptionPane.showOptionDialog(parent(), null, text("KEY_SELECTABLE_PASTE", "选择性粘贴"),
                    JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, labels, labels[0]);
            if (i < 0)
            {
                return;
            }
            answer = answers[i];
        }
        // The answer's index in answers is the paste mode: all 0, values 1, formulas 2, formats 3;
        // an unknown answer gives -1.
        _context.getActionManager().paste(java.util.Arrays.asList(answers).indexOf(answer));
    }

    /**
     * The style designer over the active cell's style; OK lays the result over the selected cells.
     */
    void style()
    {
        Window w = parent();
        LazyStyleDesigner designer = w instanceof Dialog ? new LazyStyleDesigner((Dialog) w)
                : new LazyStyleDesigner((Frame) w);
        // The designer starts from the attributes of the active cell's style.
        designer.setSA(Styles.getSA(sheet().getActiveCellStyle()));
        designer.setLocationRelativeTo(w);
        if (designer.showDialog())
        {
            // Only when showDialog returns true is the result laid over the selection range in the
            // book.
            _context.getRangeManager().getSelectionRangeInBook().setStyle(designer.getSA(), Styles.getEmptySA());
        }
    }

    // ------------------------------------------------------------------ embedded objects

    /**
     * Answer: "title|range". Without a chart under the menu, a new chart over the selection is made.
     */
    void chart(String answer)
    {
        EmbedObject eo = _context.getActiveEmbed();
        Chart chart;
        if (eo instanceof Chart)
        {
            chart = (Chart) eo;
        }
        else
        {
            CellBlock cb = sheet().getSheetOption().getSelection().getActiveBlock();
            // Named after the count of embedded objects on the sheet: with two there, the new one
            // is "Chart3".
            chart = new Chart("Chart" + (sheet().getEmbedments(true).size() + 1));
            chart.setChartRange(Sheet.getBlockA1Name(cb, false));
            // Placed just under the selection, at the row after its last row, clamped so that row
            // stays within ROWS, 240 by 120 pixels.
            Rectangle r = _context.getTable().getCellRect(Math.min(cb.getRow2(), SheetTable.ROWS - 2) + 1, cb.getCol(), true);
            chart.setBounds(new Rectangle(r.x, r.y, 240, 120));
        }
        if (answer == null)
        {
            JTextField title = new JTextField(chart.getTitle() == null ? "" : chart.getTitle(), 16);
            JTextField range = new JTextField(chart.getChartRange() == null ? "" : chart.getChartRange(), 16);
            JPanel p = new JPanel(new GridLayout(2, 2, 4, 4));
            p.add(new JLabel(text("KEY_CHART_TITLE", "标题:")));
            p.add(title);
            p.add(new JLabel(text("KEY_CHART_RANGE", "数据区域:")));
            p.add(range);
            if (!confirm(p, text("KEY_SetChart", "图表属性")))
            {
                return;
            }
            answer = title.getText() + "|" + range.getText();
        }
        // The appended "|" and limit -1 make sure parts[1] exists: "Sales" gives title "Sales" and
        // range "".
        String[] parts = (answer + "|").split("\\|", -1);
        chart.setTitle(parts[0]);
        chart.setChartRange(parts[1]);
        // Only a new chart is added to the sheet and made active; an existing one is updated in
        // place.
        if (chart != eo)
        {
            sheet().getEmbedments(true).addEmbed(chart);
            _context.setActiveEmbed(chart);
        }
        _context.getTable().repaint();
    }

    /**
     * Answer: "name|x,y,width,height" for the object under the menu.
     */
    void embedConfig(String answer)
    {
        EmbedObject eo = _context.getActiveEmbed();
        // Without an object under the menu there is nothing to configure.
        if (eo == null)
        {
            return;
        }
        Rectangle b = eo.getBounds();
        if (answer == null)
        {
            JTextField name = new JTextField(eo.getName(), 16);
            // Prefilled with the current bounds as "x,y,width,height".
            JTextField bounds = new JTextField(b.x + "," + b.y + "," + b.width + "," + b.height, 16);
            JPanel p = new JPanel(new GridLayout(2, 2, 4, 4));
            p.add(new JLabel(text("KEY_EMBED_NAME", "名称:")));
            p.add(name);
            p.add(new JLabel(text("KEY_EMBED_BOUNDS", "位置和大小 (x,y,宽,高):")));
            p.add(bounds);
            if (!confirm(p, text("Key_EmbededObjectProperties", "嵌入式对象属性设置")))
            {
                return;
            }
            answer = name.getText() + "|" + bounds.getText();
        }
        String[] parts = (answer + "|").split("\\|", -1);
        eo.setName(parts[0]);
        String[] n = parts[1].split(",");
        // Bounds change only when exactly four comma parts are given, otherwise just the name
        // changes; a part that is not an integer throws NumberFormatException.
        if (n.length == 4)
        {
            eo.setBounds(new Rectangle(Integer.parseInt(n[0].trim()), Integer.parseInt(n[1].trim()),
                    Integer.parseInt(n[2].trim()), Integer.parseInt(n[3].trim())));
        }
        _context.getTable().repaint();
    }
}
