/*
 * Extends Swing's UndoManager so that each addition, undo or redo also notifies ChangeListeners.
 * Open groups collect edits in a GroupEdit that reaches the history only at the outermost
 * endGroup. removeEdits searches the history, and inside groups, for edits tied to a sheet.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct.undo;

import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

/**
 * The book's undo history: swing's UndoManager with an on/off switch, edit groups (the edits made
 * between startGroup and endGroup undo as one step), multi-step undo/redo, and removal of the
 * edits of one sheet.
 */
public class UndoManager extends javax.swing.undo.UndoManager
{
    private static final long serialVersionUID = 1L;

    /**
     * When false, addEdit drops each edit, even while a group is open.
     */
    private boolean _enable = true;
    /**
     * The count of startGroup calls not yet matched by endGroup; _group is non-null exactly while
     * this is above zero.
     */
    private int _groupDepth;
    private CompoundEdit _group;

    public boolean isEnable()
    {
        return _enable;
    }

    public void enable(boolean b)
    {
        _enable = b;
    }

    public synchronized boolean addEdit(UndoableEdit anEdit)
    {
        if (!_enable)
        {
            return false;
        }
        // While a group is open, the edit joins the group and no listener is told, because the
        // history itself has not changed yet.
        if (_group != null)
        {
            return _group.addEdit(anEdit);
        }
        boolean b = super.addEdit(anEdit);
        fireChanged();
        return b;
    }

    /**
     * Groups may nest; only the outermost endGroup adds the group as one edit.
     */
    public synchronized void startGroup()
    {
        if (_groupDepth++ == 0)
        {
            _group = new GroupEdit();
        }
    }

    public synchronized void endGroup()
    {
        // An endGroup with no matching start is ignored, and inner ends only lower the depth. For
        // start, start, end, end the depth goes 1, 2, 1, 0, and only the last end adds the group.
        if (_groupDepth == 0 || --_groupDepth > 0)
        {
            return;
        }
        CompoundEdit group = _group;
        _group = null;
        group.end();
        if (group.canUndo())
        {
            super.addEdit(group);
            fireChanged();
        }
    }

    public synchronized int size()
    {
        return edits.size();
    }

    public synchronized UndoableEdit getEditAt(int index)
    {
        return edits.get(index);
    }

    /**
     * The number of edits that can be undone: edits before this index are done, those from it on
     * can be redone.
     */
    public synchronized int getIndexOfNextAdd()
    {
        UndoableEdit e = editToBeUndone();
        // With edits a, b, c and one undone, editToBeUndone is b at index 1, so 2 is returned.
        // When nothing can be undone, the result is 0.
        return e == null ? 0 : edits.indexOf(e) + 1;
    }

    public synchronized void undoSteps(int steps)
    {
        // Stops early once nothing is left, so asking for more steps than exist does no harm. Each
        // step sends its own change notice.
        for (int i = 0; i < steps && canUndo(); i++)
        {
            undo();
        }
    }

    public synchronized void redoSteps(int steps)
    {
        for (int i = 0; i < steps && canRedo(); i++)
        {
            redo();
        }
    }

    /**
     * Drops every edit made on the sheet, including groups holding one.
     */
    public synchronized void removeEdits(Object sheet)
    {
        // Walks from the end because trimEdits removes the edit and moves the undo position, which
        // would shift the indices still to be visited.
        for (int i = edits.size() - 1; i >= 0; i--)
        {
            if (isOn(edits.get(i), sheet))
            {
                trimEdits(i, i);
            }
        }
    }

    private static boolean isOn(UndoableEdit e, Object sheet)
    {
        if (e instanceof SheetUndoableEdit)
        {
            return ((SheetUndoableEdit) e).getSheet() == sheet;
        }
        if (e instanceof GroupEdit)
        {
            // Recurses into the children, so a group that holds any edit on the sheet is dropped
            // whole.
            for (UndoableEdit child : ((GroupEdit) e).children())
            {
                if (isOn(child, sheet))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private static class GroupEdit extends CompoundEdit
    {
        private static final long serialVersionUID = 1L;

        /**
         * Gives isOn CompoundEdit's protected list; it is the live list, not a copy.
         */
        java.util.List<UndoableEdit> children()
        {
            return edits;
        }

        public String getPresentationName()
        {
            UndoableEdit last = lastEdit();
            return last == null ? "" : last.getPresentationName();
        }
    }

    /**
     * A copy-on-write list, so a listener may add or remove listeners while fireChanged is
     * iterating.
     */
    private final java.util.List<javax.swing.event.ChangeListener> _listeners = new java.util.concurrent.CopyOnWriteArrayList<javax.swing.event.ChangeListener>();

    /**
     * The listener is told after the history changes: an edit (or a closed group) added, an undo
     * or a redo.
     */
    public void addChangeListener(javax.swing.event.ChangeListener l)
    {
        _listeners.add(l);
    }

    public void removeChangeListener(javax.swing.event.ChangeListener l)
    {
        _listeners.remove(l);
    }

    public void undo()
    {
        // super.undo throws when nothing can be undone, and then no notice is sent.
        super.undo();
        fireChanged();
    }

    public void redo()
    {
        super.redo();
        fireChanged();
    }

    private void fireChanged()
    {
        javax.swing.event.ChangeEvent e = new javax.swing.event.ChangeEvent(this);
        for (javax.swing.event.ChangeListener l : _listeners)
        {
            l.stateChanged(e);
        }
    }
}
