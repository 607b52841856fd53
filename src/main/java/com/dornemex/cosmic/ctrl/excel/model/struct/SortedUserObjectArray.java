/*
 * Sorts user objects by key with String ordering. Lookups and removals use a binary search on a
 * probe object that carries only the key.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

import com.dornemex.cosmic.ctrl.excel.model.util.SortedObjectArray;

/**
 * User objects ordered by key; insert replaces the object of an equal key and returns it.
 */
public class SortedUserObjectArray extends SortedObjectArray<UserObject>
{
    private static final long serialVersionUID = 1L;

    public SortedUserObjectArray()
    {
        super(UserObject.class);
    }

    protected int compare(UserObject o1, UserObject o2)
    {
        return o1.getKey().compareTo(o2.getKey());
    }

    public UserObject getUserObject(String key)
    {
        // The probe's null value does not matter, because compare looks only at keys. Returns null
        // when no object has the key.
        int index = search(new UserObject(key, null));
        return index >= 0 ? get(index) : null;
    }

    public UserObject removeByKey(String key)
    {
        int index = search(new UserObject(key, null));
        return index >= 0 ? removeByPos(index) : null;
    }
}
