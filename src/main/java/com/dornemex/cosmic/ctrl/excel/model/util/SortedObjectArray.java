/*
 * Subclasses supply compare. search runs a binary search with it, and insert uses that result to
 * keep the order and hold equal elements once.
 */
package com.dornemex.cosmic.ctrl.excel.model.util;

import com.dornemex.cosmic.ctrl.extcommon.util.AbstractObjectArray;

/**
 * A block array kept in order by compare; equal elements are held once.
 */
public abstract class SortedObjectArray<T> extends AbstractObjectArray<T> {

	private static final long serialVersionUID = 1L;

	protected SortedObjectArray(Class<T> interfaceClass) {
		super(interfaceClass);
	}

	protected abstract int compare(T o1, T o2);

	/**
	 * The index of an element equal to key, or -(insertion point) - 1.
	 */
	public int search(T key) {
		int lo = 0;
		int hi = size() - 1;
		while (lo <= hi) {
			// The unsigned shift keeps the midpoint right even when lo + hi passes the int range.
			int mid = (lo + hi) >>> 1;
			int c = compare(get(mid), key);
			if (c < 0) {
				lo = mid + 1;
			} else if (c > 0) {
				hi = mid - 1;
			} else {
				return mid;
			}
		}
		// In [10, 20, 30], a search for 25 ends with lo at 2, so -3 is returned; a search for 20
		// returns 1.
		return -(lo + 1);
	}

	/**
	 * Puts obj in its place; an equal element already held is replaced and returned.
	 */
	public T insert(T obj) {
		int index = search(obj);
		if (index >= 0) {
			return set(index, obj);
		}
		// -index - 1 turns -3 back into insertion point 2.
		insert(-index - 1, obj);
		return null;
	}
}
