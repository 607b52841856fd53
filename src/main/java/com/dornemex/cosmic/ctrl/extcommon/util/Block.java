/*
 * Stores elements in a typed array whose live part is the slots below count; callers read and
 * write count and data directly. Appends and inserts grow the array through ensureCapacity, while
 * split and absorb move runs of elements between blocks. isTooFat and ifNeedMerge compare count
 * with the AbstractObjectArray constants to tell the owning array when to split a block or merge
 * it.
 */
package com.dornemex.cosmic.ctrl.extcommon.util;

import java.io.Serializable;
import java.lang.reflect.Array;

/**
 * One chunk of an {@link AbstractObjectArray}: an array whose first {@code count} slots hold the
 * elements. It grows by {@link AbstractObjectArray#BLOCK_GROWTH_FACTOR} when an element does not
 * fit.
 */
public class Block<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Slots from count upward are kept null by removeAt and split, so the block holds no
	 * references to removed elements.
	 */
	public int count;

	public T[] data;

	private final Class<T> elementClass;

	@SuppressWarnings("unchecked")
	public Block(int capacity, Class<T> elementClass) {
		this.elementClass = elementClass;
		// A capacity of 0 still allocates one slot, so growth never starts from an empty array.
		this.data = (T[]) Array.newInstance(elementClass, Math.max(capacity, 1));
	}

	public T[] getData() {
		return data;
	}

	public int capacity() {
		return data.length;
	}

	public T get(int index) {
		return data[index];
	}

	/**
	 * Writes a slot inside the capacity without changing the count.
	 */
	public void set(int index, T value) {
		data[index] = value;
	}

	public void append(T value) {
		ensureCapacity(count + 1);
		data[count++] = value;
	}

	public void insertAt(int index, T value) {
		ensureCapacity(count + 1);
		// index must lie between 0 and count. With count 3 and index 1, the elements in slots 1
		// and 2 move to slots 2 and 3.
		System.arraycopy(data, index, data, index + 1, count - index);
		data[index] = value;
		count++;
	}

	public T removeAt(int index) {
		T old = data[index];
		System.arraycopy(data, index + 1, data, index, count - index - 1);
		// The freed last slot is cleared after the shift.
		data[--count] = null;
		return old;
	}

	public boolean isFull() {
		return count >= data.length;
	}

	/**
	 * A block that holds the default block capacity takes no more appends and is split on insert.
	 */
	public boolean isTooFat() {
		return count >= AbstractObjectArray.DEFAULT_BLOCK_CAPACITY;
	}

	/**
	 * True when the block has fallen to the small share of its capacity that is left over by the
	 * merge ratio, so that its neighbours should take it in.
	 */
	public boolean ifNeedMerge() {
		// The threshold depends on capacity, not on count. With capacity 100, the result is true
		// once count drops below 100 × (1 − BLOCK_MERGE_RATIO).
		return count < data.length * (1 - AbstractObjectArray.BLOCK_MERGE_RATIO);
	}

	/**
	 * Moves the upper half into a new block, which is returned.
	 */
	public Block<T> split() {
		// The lower half stays in this block. With a count of 7, 3 elements stay and 4 move to a
		// new block whose capacity is at least MIN_BLOCK_CAPACITY.
		int keep = count / 2;
		Block<T> right = new Block<T>(Math.max(count - keep, AbstractObjectArray.MIN_BLOCK_CAPACITY), elementClass);
		System.arraycopy(data, keep, right.data, 0, count - keep);
		right.count = count - keep;
		// The moved slots are nulled so that this block no longer refers to the elements it gave
		// away.
		for (int i = keep; i < count; i++) {
			data[i] = null;
		}
		count = keep;
		return right;
	}

	/**
	 * Appends the other block's live elements after this block's own. The other block's count and
	 * data are left unchanged.
	 */
	public void absorb(Block<T> other) {
		ensureCapacity(count + other.count);
		System.arraycopy(other.data, 0, data, count, other.count);
		count += other.count;
	}

	public void absorb(T[] values) {
		ensureCapacity(count + values.length);
		System.arraycopy(values, 0, data, count, values.length);
		count += values.length;
	}

	@SuppressWarnings("unchecked")
	public void ensureCapacity(int minCapacity) {
		if (minCapacity > data.length) {
			// The new size is whichever is larger: the size requested, or the current length times
			// the growth factor plus one. The extra slot ensures the array grows even when
			// truncating the product gives back the current length.
			int grown = Math.max(minCapacity, (int) (data.length * AbstractObjectArray.BLOCK_GROWTH_FACTOR) + 1);
			T[] bigger = (T[]) Array.newInstance(elementClass, grown);
			// Only the live slots below count are copied into the new array.
			System.arraycopy(data, 0, bigger, 0, count);
			data = bigger;
		}
	}
}
