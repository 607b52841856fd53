/*
 * Holds one cell's content and reacts to its edits. Each public setter takes a State snapshot,
 * changes fields, and calls commit. commit records a CellEdit holding the before and after
 * snapshots, runs changed, and calls the book's after-action listener. changed notifies the value
 * listener and the query manager, queues every Sheet of the book, calculates when the book
 * calculates the current cell, and fires a sheet change for this cell. Undo and redo restore a
 * snapshot, put the cell back on its sheet and run changed again. The shown formula is cached and
 * rebuilt on demand.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

import com.dornemex.cosmic.ctrl.excel.impl.facade.MultiLanguageKeys;
import com.dornemex.cosmic.ctrl.excel.model.expr.Parser;
import com.dornemex.cosmic.ctrl.excel.model.struct.event.SheetChangeEvent;
import com.dornemex.cosmic.ctrl.excel.model.struct.undo.SheetUndoableEdit;
import com.dornemex.cosmic.ctrl.excel.model.util.SortedCellBlockArray;
import com.dornemex.cosmic.ctrl.kdf.util.style.ShareStyleAttributes;
import com.dornemex.cosmic.ctrl.kdf.util.style.Style;
import com.dornemex.cosmic.ctrl.kdf.util.style.StyleAttributes;
import com.dornemex.cosmic.ctrl.kdf.util.style.Styles;

/**
 * One cell: a value, or a formula with its calculated value, a shared style, a comment and user
 * objects, and a diagonal header. Formulas are kept in A1 form ("=SUM(A1:A3)") and shown in the book's reference style.
 * Edits through setValue, setFormula, setStyle and setDiagonalHeader are undoable, fire a sheet change and queue
 * the book's formulas for calculation.
 */
public class Cell
        implements ICalculable
{
    private final Sheet _sheet;
    private final int _row;
    private final int _col;
    private Object _value;
    /**
     * Always set with a leading '=' in A1 form. _showFormula caches the book-style form and is
     * reset to null whenever _formula is set, so getFormula rebuilds it.
     */
    private String _formula;
    private String _showFormula;
    /**
     * Null means the cell adds nothing to the book's style.
     */
    private ShareStyleAttributes _ssa;
    private Comment _comment;
    private SortedUserObjectArray _userObjects;
    private DiagonalHeader _diagonalHeader;

    Cell(Sheet sheet, int row, int col)
    {
        _sheet = sheet;
        _row = row;
        _col = col;
    }

    public Sheet getSheet()
    {
        return _sheet;
    }

    public int getRow()
    {
        return _row;
    }

    public int getCol()
    {
        return _col;
    }

    public Object getValue()
    {
        return _value;
    }

    public boolean hasFormula()
    {
        return _formula != null;
    }

    /**
     * The formula in the book's reference style (A1 or R1C1), or null.
     */
    public String getFormula()
    {
        // A cached form stays until updateFormula or a formula change replaces it, so a change of
        // reference style needs updateFormula.
        if (_formula != null && _showFormula == null)
        {
            updateFormula();
        }
        return _formula == null ? null : _showFormula;
    }

    /**
     * The formula in A1 form, or null.
     */
    public String getA1Formula()
    {
        return _formula;
    }

    public ShareStyleAttributes getSSA()
    {
        return _ssa;
    }

    /**
     * The cell's style laid over the book's.
     */
    public Style getStyle()
    {
        // Starts from the book's attributes, and merge puts the cell's on top, so a cell attribute
        // wins where both are set.
        StyleAttributes sa = Styles.getSA(_sheet.getBook().getSSA());
        if (_ssa != null)
        {
            sa.merge(Styles.getSA(_ssa));
        }
        return Styles.getStyle(sa);
    }

    public Comment getComment()
    {
        return _comment;
    }

    public void setComment(Comment comment)
    {
        _comment = comment;
    }

    public Object getUserObjectValue(String key)
    {
        UserObject uo = _userObjects == null ? null : _userObjects.getUserObject(key);
        return uo == null ? null : uo.getValue();
    }

    public SortedUserObjectArray getUserObjects()
    {
        return _userObjects;
    }

    public void setUserObject(String key, Object value)
    {
        // Created on first use, so getUserObjects returns null until a user object is set.
        if (_userObjects == null)
        {
            _userObjects = new SortedUserObjectArray();
        }
        _userObjects.insert(new UserObject(key, value));
    }

    /**
     * No value (or an empty text) and no formula.
     */
    public boolean isEmptyContent2()
    {
        // An empty string counts as empty, but a blank such as " " does not.
        return _formula == null && (_value == null || "".equals(_value));
    }

    /**
     * No content, style, comment or user object: the cell can go.
     */
    boolean isEmpty()
    {
        // An empty user-object array counts as none.
        return isEmptyContent2() && _ssa == null && _comment == null && _diagonalHeader == null
                && (_userObjects == null || _userObjects.isEmpty());
    }

    /**
     * Sets a value and drops the formula; a text starting with '=' is taken as a formula.
     */
    public void setValue(Object value)
    {
        // Only a string longer than "=" goes to setFormula. "=A1" becomes a formula, while "="
        // alone is stored as plain text.
        if (value instanceof String && ((String) value).startsWith("=") && ((String) value).length() > 1)
        {
            setFormula((String) value);
            return;
        }
        // The snapshot comes before any field changes, so undo restores value, formula, style and
        // header together.
        State before = new State(this);
        _value = value;
        // _showFormula is not reset here; getFormula still returns null because it checks _formula
        // first.
        _formula = null;
        commit(before, "Value", MultiLanguageKeys.getLocalText("Edit_Value", "值"), SheetChangeEvent.Changed_Content);
    }

    /**
     * Sets a formula written in the book's reference style; null or empty clears the cell.
     */
    public void setFormula(String formula)
    {
        State before = new State(this);
        if (formula == null || formula.length() == 0)
        {
            // Empty input clears the value as well, so getValue returns null afterwards.
            _formula = null;
            _value = null;
        }
        else
        {
            // A missing '=' is added: "SUM(A1:A2)" is stored as "=SUM(A1:A2)".
            if (!formula.startsWith("="))
            {
                formula = "=" + formula;
            }
            // In R1C1 mode the text is converted to A1 relative to this cell, so _formula keeps A1
            // form in both modes. The old value is left as it is.
            _formula = _sheet.getBook().getDeps().isA1Style() ? formula : Parser.toA1(formula, _row, _col);
        }
        _showFormula = null;
        commit(before, "Formula", MultiLanguageKeys.getLocalText("Edit_Formula", "公式"), SheetChangeEvent.Changed_Content);
    }

    /**
     * Puts the set attributes of sa over the cell's style and drops those set in remove.
     */
    public void setStyle(StyleAttributes sa, StyleAttributes remove)
    {
        State before = new State(this);
        // Starts from the current attributes or an empty set. Attributes set in sa overwrite
        // existing ones, and the rest stay.
        StyleAttributes n = _ssa == null ? Styles.getEmptySA() : Styles.getSA(_ssa);
        n.merge(sa);
        if (remove != null)
        {
            n.remove(remove);
        }
        // An empty result stores null rather than an empty shared style, so isEmpty can still be
        // true.
        _ssa = n.isEmpty() ? null : Styles.getSSA(n);
        commit(before, "Style", MultiLanguageKeys.getLocalText("Edit_Style", "样式"), SheetChangeEvent.Changed_Style);
    }

    public DiagonalHeader getDiagonalHeader()
    {
        return _diagonalHeader;
    }

    /**
     * Sets the diagonal header the cell shows; null removes it.
     */
    public void setDiagonalHeader(DiagonalHeader header)
    {
        State before = new State(this);
        _diagonalHeader = header;
        commit(before, "DiagonalHeader", MultiLanguageKeys.getLocalText("Edit_DiagonalHeader", "斜线表头"), SheetChangeEvent.Changed_Style);
    }

    /**
     * A calculated result: not undoable and fires nothing.
     */
    void setCalcValue(Object value)
    {
        // Skips commit, so writing a result adds no undo step, calls no listener and queues
        // nothing.
        _value = value;
    }

    public void updateFormula()
    {
        // Without a formula the old cache is kept, and getFormula ignores it.
        if (_formula != null)
        {
            _showFormula = _sheet.getBook().getDeps().isA1Style() ? _formula
                    : Parser.toR1C1(_formula, _row, _col);
        }
    }

    public void updateExpr(boolean queue)
    {
        updateFormula();
        // With queue false this only refreshes the shown text; with queue true a formula cell also
        // goes on the book's calculation queue.
        if (queue && _formula != null)
        {
            _sheet.getBook().getDeps().queue(this);
        }
    }

    private void commit(State before, String action, String name, long states)
    {
        // The after snapshot is taken once the fields are set. The pair reaches the undo manager
        // before any listener runs.
        State after = new State(this);
        Book book = _sheet.getBook();
        book.getUndoManager().addEdit(new CellEdit(this, before, after, name));
        // before._value is the old value the value listener receives.
        changed(before._value, states);
        if (book.getCellActionAfterListener() != null)
        {
            book.getCellActionAfterListener().actionAfter(this, action);
        }
    }

    /**
     * After a change: tell the value listener, queue the book's formulas, calculate when the
     * book calculates automatically, and fire the sheet change.
     */
    private void changed(Object oldValue, long states)
    {
        Book book = _sheet.getBook();
        // Only content changes reach the value listener; style and header changes skip it.
        if (book.getCellValueChangeListener() != null && (states & SheetChangeEvent.Changed_Content) != 0)
        {
            book.getCellValueChangeListener().valueChanged(this, oldValue, _value);
        }
        if ((states & SheetChangeEvent.Changed_Content) != 0)
        {
            book.getDeps().getQueryManager().cellChanged(this);
            // Every Sheet in the book is queued, not just this cell's sheet. Other sheet types
            // returned by getISheet are skipped.
            for (int i = book.getSheetCount() - 1; i >= 0; i--)
            {
                if (book.getISheet(i) instanceof Sheet)
                {
                    ((Sheet) book.getISheet(i)).queue(false);
                }
            }
            if (book.isCalcCurrentCell())
            {
                book.calcQueue();
            }
        }
        // The change event covers a one-cell block at this cell.
        SortedCellBlockArray blocks = new SortedCellBlockArray();
        blocks.insert(CellBlock.getNewCellBlock(_row, _col));
        book.fireSheetChange(_sheet, blocks, states);
    }

    /**
     * What an edit changes: value, formula, style and diagonal header.
     */
    private static class State
    {
        final Object _value;
        final String _formula;
        final ShareStyleAttributes _ssa;
        final DiagonalHeader _diagonalHeader;

        /**
         * Fields are copied by reference. Comment, user objects and _showFormula are not part of a
         * State, so undo leaves the comment as it is.
         */
        State(Cell c)
        {
            _value = c._value;
            _formula = c._formula;
            _ssa = c._ssa;
            _diagonalHeader = c._diagonalHeader;
        }

        void restore(Cell c)
        {
            c._value = _value;
            c._formula = _formula;
            // Cleared so the shown formula is rebuilt from the restored one.
            c._showFormula = null;
            c._ssa = _ssa;
            c._diagonalHeader = _diagonalHeader;
        }
    }

    private static class CellEdit extends SheetUndoableEdit
    {
        private static final long serialVersionUID = 1L;

        private final Cell _cell;
        private final State _before;
        private final State _after;

        CellEdit(Cell cell, State before, State after, String name)
        {
            // The undo label is the localized edit name, then this cell's A1 name from
            // Sheet.getBlockA1Name.
            super(cell._sheet, name + " " + Sheet.getBlockA1Name(
                    CellBlock.getNewCellBlock(cell._row, cell._col), false));
            _cell = cell;
            _before = before;
            _after = after;
        }

        public void undo()
        {
            // The superclass runs first; then the cell fields are set back.
            super.undo();
            _before.restore(_cell);
            _cell.restored();
        }

        public void redo()
        {
            super.redo();
            _after.restore(_cell);
            _cell.restored();
        }
    }

    private void restored()
    {
        // Undo and redo report content, style and the undo/redo flag together, with null as the
        // old value. They add no new undo edit, because they call changed rather than commit.
        _sheet.putBack(this);
        changed(null, SheetChangeEvent.Changed_Content | SheetChangeEvent.Changed_Style
                | SheetChangeEvent.Changed_UndoRedo);
    }

    /**
     * A copy of this cell at (row, col) with the given A1 formula (or none), the same value,
     * style, comment, user objects and diagonal header; it is not put on the sheet.
     */
    Cell copyTo(int row, int col, String a1Formula)
    {
        // The copy shares the style, comment, user-object array and diagonal header objects with
        // this cell, so an in-place change to one of them shows in both. Its formula comes from
        // a1Formula, not from this cell, and its shown formula starts empty.
        Cell c = new Cell(_sheet, row, col);
        c._value = _value;
        c._formula = a1Formula;
        c._ssa = _ssa;
        c._comment = _comment;
        c._userObjects = _userObjects;
        c._diagonalHeader = _diagonalHeader;
        return c;
    }
}
