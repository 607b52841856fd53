/*
 * Holds the one CellTextEditor the grid edits with, which SpreadContext wraps in the table's
 * DefaultCellEditor, and starts and ends edits through the table. startEdit goes through
 * JTable.editCellAt, whose SheetTable override checks protection and fills the editor with the
 * cell's formula or value; startEdit then puts its own text over that. stopEdit commits through
 * the table's cell editor, which hands the text to SheetModel.setValueAt.
 */
package com.dornemex.cosmic.ctrl.excel.impl;

import com.dornemex.cosmic.ctrl.excel.impl.facade.editor.CellTextEditor;
import com.dornemex.cosmic.ctrl.excel.model.struct.Position;

import javax.swing.JTable;

/**
 * In-place editing of the grid's cells through one CellTextEditor.
 */
public class EditManager
{
    private final SpreadContext _context;
    private final CellTextEditor _editor = new CellTextEditor();

    EditManager(SpreadContext context)
    {
        _context = context;
    }

    public CellTextEditor getCurrentEditor()
    {
        return _editor;
    }

    public boolean isEditing()
    {
        return _context.getTable().isEditing();
    }

    /**
     * Starts editing the active cell with the text in the editor, the caret at its end.
     */
    public void startEdit(String text)
    {
        JTable table = _context.getTable();
        Position p = _context.getBook().getActiveSheet().getSheetOption().getSelection().getActiveCell();
        // The two-argument editCellAt passes a null event, so SheetTable edits exactly this cell;
        // for a locked cell on a protected sheet it returns false and nothing changes.
        if (table.editCellAt(p.getRow(), p.getCol()))
        {
            _editor.setText(text);
            // text must not be null, since its length places the caret.
            _editor.setCaretPosition(text.length());
            _editor.requestFocusInWindow();
        }
    }

    /**
     * Commits the edit in progress, if any.
     */
    public void stopEdit()
    {
        JTable table = _context.getTable();
        if (table.isEditing())
        {
            table.getCellEditor().stopCellEditing();
        }
    }
}
