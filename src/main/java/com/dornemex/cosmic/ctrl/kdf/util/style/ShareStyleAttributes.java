/*
 * Wraps a private, read-only copy of an attribute map and compares by content, which lets Styles
 * use it as the key of its shared-style map.
 */
package com.dornemex.cosmic.ctrl.kdf.util.style;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An unchangeable, shared set of style attributes; Styles.getSSA hands out one instance per
 * distinct set, so cells with equal styles share it.
 */
public class ShareStyleAttributes
{
    final Map<String, Object> attrs;

    ShareStyleAttributes(Map<String, Object> attrs)
    {
        // Copying first means later changes to the caller's map cannot change the hash of a key
        // already stored.
        this.attrs = Collections.unmodifiableMap(new HashMap<String, Object>(attrs));
    }

    public boolean isEmpty()
    {
        return attrs.isEmpty();
    }

    public int hashCode()
    {
        return attrs.hashCode();
    }

    public boolean equals(Object obj)
    {
        return obj instanceof ShareStyleAttributes && attrs.equals(((ShareStyleAttributes) obj).attrs);
    }
}
