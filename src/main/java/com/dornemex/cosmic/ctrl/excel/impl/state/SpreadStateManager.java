/*
 * Keeps named control states in a map, except the edit state, which is never stored. Adding an
 * edit state starts an edit on the edit manager, and asking about it asks the edit manager whether
 * an edit is running. Adding a copy state drops any cut state and the other way round, so at most
 * one of the two is held. Adding a state under a key already held replaces the old one.
 */
package com.dornemex.cosmic.ctrl.excel.impl.state;

import com.dornemex.cosmic.ctrl.excel.impl.SpreadContext;

import java.util.HashMap;

/**
 * The states of the spreadsheet control, by key: cells copied or cut (waiting for a paste), the
 * format painter holding a style, a cell being edited. Copy and cut exclude each other.
 */
public class SpreadStateManager
{
    public static final String Key_Copy = "Key_Copy";
    public static final String Key_Cut = "Key_Cut";
    public static final String Key_Edit = "Key_Edit";
    public static final String Key_StyleBrush = "Key_StyleBrush";

    /**
     * A state: its key and what it holds.
     */
    public static class SpreadState
    {
        private final String _key;
        private final Object _value;

        public SpreadState(String key, Object value)
        {
            _key = key;
            _value = value;
        }

        public String getKey()
        {
            return _key;
        }

        public Object getValue()
        {
            return _value;
        }
    }

    private final SpreadContext _context;
    /**
     * One state per key. getState returns null for a key not held, and always returns null for
     * Key_Edit.
     */
    private final HashMap<String, SpreadState> _states = new HashMap<String, SpreadState>();

    public SpreadStateManager(SpreadContext context)
    {
        _context = context;
    }

    /**
     * An edit state: adding it starts editing the active cell with the text in the editor.
     */
    public SpreadState createEditState(String text)
    {
        return new SpreadState(Key_Edit, text);
    }

    public void addState(SpreadState state)
    {
        // Copy and cut both wait for the same paste, so the newer one wins.
        if (Key_Copy.equals(state.getKey()))
        {
            _states.remove(Key_Cut);
        }
        else if (Key_Cut.equals(state.getKey()))
        {
            _states.remove(Key_Copy);
        }
        // This check runs after the copy and cut step, which leaves an edit state untouched. The
        // value is cast to String, so an edit state must carry text, as createEditState ensures.
        if (Key_Edit.equals(state.getKey()))
        {
            _context.getEditManager().startEdit((String) state.getValue());
            return;
        }
        _states.put(state.getKey(), state);
    }

    public void removeState(String key)
    {
        _states.remove(key);
    }

    public boolean isState(String key)
    {
        // Edit is answered live from the edit manager because it never enters the map.
        if (Key_Edit.equals(key))
        {
            return _context.getEditManager().isEditing();
        }
        return _states.containsKey(key);
    }

    public SpreadState getState(String key)
    {
        return _states.get(key);
    }

    /**
     * Commits the cell edit in progress, if any.
     */
    public void stopEditing()
    {
        _context.getEditManager().stopEdit();
    }
}
