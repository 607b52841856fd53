/*
 * A key/value pair whose key is fixed at construction, while setValue can replace the value at any
 * time.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

/**
 * A value kept under a key on a book or a cell.
 */
public class UserObject
{
    private final String _key;
    private Object _value;

    public UserObject(String key, Object value)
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

    public void setValue(Object value)
    {
        _value = value;
    }
}
