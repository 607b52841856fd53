/*
 * Stores a growable sequence of T in a list of blocks, so that appends, inserts and removals copy
 * one block's array or a few neighbours rather than the whole sequence. Each positional operation
 * turns a global index into a block and an offset by walking the blocks and subtracting each
 * block's count, so totalCount must equal the sum of those counts. Appends go to writeBuffer,
 * which the methods reset to the last block whenever they add blocks at the end, and
 * mergeSmallBlocks packs neighbouring blocks after inserts and removals. get caches the last block
 * it hit, so each mutating method clears that cache before changing blocks, and BlockIterator
 * walks the blocks directly in either direction.
 */
package com.dornemex.cosmic.ctrl.extcommon.util;

import com.dornemex.cosmic.ctrl.common.KDToolkit;
import com.dornemex.cosmic.ctrl.common.util.SystemPropertyUtil;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Subclasses supply the class of T and may override newBlock to change how blocks are created and
 * cloneBlocks to change how clone rebuilds the copy.
 */
public abstract class AbstractObjectArray<T> implements Cloneable,
		Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 默认的每个block的容量。
	 */
	public static final int DEFAULT_BLOCK_CAPACITY = SystemPropertyUtil.getInt(
			"qingrpt.array.block.capacity", 1024);

	/**
	 * 默认的最小block的容量。
	 */
	public static final int MIN_BLOCK_CAPACITY = SystemPropertyUtil.getInt(
			"qingrpt.array.block.capacity.min", 2);

	/**
	 * 最大block容量。
	 */
	public static final int MAX_BLOCK_CAPACITY = DEFAULT_BLOCK_CAPACITY * 4;

	/**
	 * 块大小增长的比例。
	 */
	public static final float BLOCK_GROWTH_FACTOR = 1.2f;

	/**
	 * 块合并的比例。
	 */
	public static final float BLOCK_MERGE_RATIO = 0.85f;

	/**
	 * 用于存储块的列表。
	 */
	protected transient ArrayList<Block<T>> blocks = new ArrayList<Block<T>>(1);

	/**
	 * 当前写入的块。
	 */
	private transient Block<T> writeBuffer;

	/**
	 * 总的有效数据数量
	 */
	private transient int totalCount;

	/**
	 * 初始化的容量。
	 */
	private int initialCapacity;

	/**
	 * Component type for every array built with Array.newInstance, so getArray, toArray, subset
	 * and removeByPos return arrays whose runtime type is T[] rather than Object[]; newBlock also
	 * passes it to each Block.
	 */
	protected Class<T> interfaceClass;

	/**
	 * Cache for get: the block that answered the last lookup and the global index of its first
	 * element. It is valid only until the next structural change, which is why mutators call
	 * invalidateCache.
	 */
	private transient Block<T> lastAccessedBlock = null;

	private transient int lastAccessedBlockStartIndex = 0;

	/**
	 * Starts with no blocks, and the first append creates one of MIN_BLOCK_CAPACITY;
	 * initialCapacity is only read when set grows an array that has no blocks.
	 */
	public AbstractObjectArray(Class<T> interfaceClass) {
		this.interfaceClass = interfaceClass;
		init(MIN_BLOCK_CAPACITY);
	}

	public AbstractObjectArray(int initCap, Class<T> interfaceClass) {
		this.interfaceClass = interfaceClass;
		init(initCap);
	}

	/**
	 * Caps the requested capacity at DEFAULT_BLOCK_CAPACITY, so a request for 5000 with the
	 * default 1024 stores 1024.
	 */
	private void init(int initialCapacity) {
		this.initialCapacity = initialCapacity;
		if (initialCapacity >= DEFAULT_BLOCK_CAPACITY) {
			this.initialCapacity = DEFAULT_BLOCK_CAPACITY;// 初始大小不能大于block的默认大小,主要考虑逐个添加元素的情况
		}
		writeBuffer = null;
		totalCount = 0;
		lastAccessedBlock = null;
		lastAccessedBlockStartIndex = 0;
	}

	private void invalidateCache() {
		lastAccessedBlock = null;
		lastAccessedBlockStartIndex = 0;
	}

	/**
	 * 转换为数组后，修改数组不会改变blocks中的数据。
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public T[] getArray() {
		// Copies the first count slots of each non-empty block back to back into an array of
		// exactly totalCount slots, skipping spare capacity at block ends.
		T[] array = (T[]) Array.newInstance(interfaceClass,
				Math.max(totalCount, 0));
		int offset = 0;
		for (Block<T> block : blocks) {
			if (block.count != 0 && block.getData() != null) {
				KDToolkit.arraycopy(block.getData(), 0, array, offset,
						block.count);
				offset += block.count;
			}
		}
		return array;
	}

	/**
	 * 直接设置内部的blocks。
	 * 
	 * @param array
	 * @param count
	 */
	public void setArray(Object[] array, int count) {
		clear();
		if (array != null && count > 0) {
			// count is clipped to the array length, then split into blocks of at most
			// DEFAULT_BLOCK_CAPACITY elements: 2500 elements with the default 1024 give blocks
			// holding 1024, 1024 and 452.
			count = Math.min(count, array.length);
			int pos = 0, take = 0;
			while (pos < count) {
				take = Math.min(count - pos, DEFAULT_BLOCK_CAPACITY);
				// A chunk smaller than MIN_BLOCK_CAPACITY still gets a block of that minimum size.
				Block<T> newBlock = newBlock(Math.max(take, MIN_BLOCK_CAPACITY));
				KDToolkit.arraycopy(array, pos, newBlock.getData(), 0, take);
				newBlock.count = take;
				blocks.add(newBlock);
				pos += take;
			}
			// The last chunk becomes the write buffer so later appends continue after it.
			writeBuffer = blocks.get(blocks.size() - 1);
			totalCount = count;
		}
	}

	public void ensureCapacity(int minCapacity) {

	}

	/**
	 * The range bounds passed on are inclusive, hence totalCount - 1 for the whole sequence.
	 */
	public T[] toArray() {
		return toArray(null, 0, totalCount - 1);
	}

	public T[] toArray(T[] array, int destPos) {
		return toArray(array, destPos, totalCount - 1);
	}

	public T[] toArray(T[] dstArray, int dst, int srcTo) {
		return toArray(dstArray, dst, 0, srcTo);
	}

	/**
	 * Copies the inclusive range [srcFrom, srcTo] into dstArray starting at dst. When dstArray is
	 * null or too short it is replaced by an array of dst + copyCount slots, and the first dst
	 * slots of the old one are carried over, so callers must use the returned array.
	 */
	@SuppressWarnings("unchecked")
	public T[] toArray(T[] dstArray, int dst, int srcFrom, int srcTo) {
		// An empty or inverted range returns the given array untouched, or a new empty array when
		// none was given.
		if (totalCount == 0 || srcFrom >= totalCount || srcFrom > srcTo) {
			return dstArray == null ? (T[]) Array
					.newInstance(interfaceClass, 0) : dstArray;
		}
		int copyCount = srcTo - srcFrom + 1;
		if (dstArray == null || dstArray.length < dst + copyCount) {
			T[] newArray = (T[]) Array.newInstance(
					interfaceClass, dst + copyCount);
			if (dst > 0) {
				KDToolkit.arraycopy(dstArray, 0, newArray, 0, dst);
			}
			dstArray = newArray;
		}
		int copiedCount = 0, srcFromPos = 0;
		for (Block<T> block : blocks) {
			// Blocks that end at or before srcFrom are skipped while srcFromPos tracks the global
			// index of the next block's first element. Example: counts 3 and 4 with srcFrom 4 skip
			// the first block (0 + 3 <= 4), then start the second at offset 4 - 3 = 1.
			if (srcFromPos + block.count <= srcFrom) {
				srcFromPos += block.count;
			} else {
				if (copiedCount < copyCount) {
					// Only the first overlapping block starts mid-block; for later blocks srcFrom
					// - srcFromPos is negative and the max makes them start at 0.
					int blockStartIndex = Math.max(0, srcFrom - srcFromPos);
					for (int i = blockStartIndex; i < block.count
							&& copiedCount < copyCount; i++) {
						dstArray[dst + copiedCount++] = block.get(i);
					}
					srcFromPos += block.count;
				} else {
					break;
				}
			}
		}
		return dstArray;
	}

	public int size() {
		return totalCount;
	}

	public T get(int index) {
		// Only get(0) on an empty array takes this early exit; other indices on an empty array
		// fall through the loop and also return null.
		if (index == totalCount && totalCount == 0) {
			return null;
		}
		// Cache hit: the index lies inside the block found by the previous lookup, so no walk is
		// needed.
		if (lastAccessedBlock != null && index >= lastAccessedBlockStartIndex
				&& index < lastAccessedBlockStartIndex + lastAccessedBlock.count) {
			return lastAccessedBlock.get(index - lastAccessedBlockStartIndex);
		}
		int remain = index;
		for (Block<T> b : blocks) {
			if (remain < b.count) {
				lastAccessedBlock = b;
				// index - remain is the global index of b's first element; counts 4 and 6 with
				// index 7 leave remain 3 in the second block and cache start index 4.
				lastAccessedBlockStartIndex = index - remain;
				return b.get(remain);
			} else {
				remain -= b.count;
			}
		}
		// 越界时返回null，不抛异常
		return null;
	}

	public T getAt(int index) {
		return get(index);
	}

	/**
	 * Replaces the element at index and returns the old one. For an index at or beyond size() it
	 * grows the array so that index becomes the last position and returns null, and the positions
	 * skipped over are counted as elements without being written here.
	 */
	public T set(int index, T element) {
		invalidateCache();
		if (index < 0) {
			throw new IndexOutOfBoundsException();
		}
		if (index >= totalCount) {
			Block<T> lastBlock = null;
			if (!blocks.isEmpty()) {
				lastBlock = blocks.get(blocks.size() - 1);
			} else {
				lastBlock = newBlock(initialCapacity);
				writeBuffer = lastBlock;
				blocks.add(lastBlock);
			}
			if (!lastBlock.isFull()) {
				// required covers the gap plus the new element itself; when the last block's spare
				// room holds all of it, the element goes to the slot required - 1 past the current
				// count.
				int required = index - totalCount + 1;
				if (lastBlock.capacity() - lastBlock.count >= required) {
					lastBlock.set(lastBlock.count + required - 1, element);
					lastBlock.count += required;
					totalCount += required;
					return null;
				} else {
					// Otherwise the whole spare room of the last block is counted as filled, and
					// new blocks cover the rest of the gap.
					totalCount += lastBlock.capacity() - lastBlock.count;
					lastBlock.count = lastBlock.capacity();
				}
			}

			// Adds gap blocks of up to DEFAULT_BLOCK_CAPACITY until totalCount reaches index, then
			// appends the element there. Example: size 5 in a last block of capacity 8 and set(9,
			// x): required 5 exceeds the 3 free slots, so the block is marked full (size 8), one
			// gap block of count 1 brings the size to 9, and append puts x at index 9.
			while (totalCount <= index - 1) {
				Block<T> newBlock = newBlock(Math.min(index - totalCount,
						DEFAULT_BLOCK_CAPACITY));
				blocks.add(newBlock);
				newBlock.count = Math.min(index - totalCount,
						DEFAULT_BLOCK_CAPACITY);
				totalCount += newBlock.count;
			}
			writeBuffer = blocks.get(blocks.size() - 1);
			append(element);
			return null;
		}
		// In-range case: walk to the block holding index and swap the element in place; the block
		// structure is unchanged.
		int i = 0;
		int remain = index;
		while (i < blocks.size()) {
			Block<T> block = blocks.get(i);
			// An empty block at the target position is stepped over like any block it cannot hold.
			if (remain < block.count) {
				T old = block.get(remain);
				block.set(remain, element);
				return old;
			} else {
				remain -= block.count;
				i++;
			}
		}
		// never get here.
		throw new IndexOutOfBoundsException();
	}

	/**
	 * 获取最后一个元素
	 */
	public T getLast() {
		// Scans backwards from the last block because trailing blocks can have count 0, for
		// example after range removals.
		if (totalCount == 0) {
			return null;
		}
		Block<T> lastBlock = null;
		for (int i = blocks.size() - 1; i >= 0; i--) {
			lastBlock = blocks.get(i);
			if (lastBlock.count > 0) {
				return lastBlock.get(lastBlock.count - 1);
			}
		}
		return null;
	}

	public T append(T obj) {
		invalidateCache();
		// 直接追加到数组尾部.
		if (blocks.isEmpty() || writeBuffer.isTooFat()) {// 这里使用最小块容量
			Block<T> newBlock = newBlock(MIN_BLOCK_CAPACITY);
			blocks.add(newBlock);
			writeBuffer = newBlock;
		}
		writeBuffer.append(obj);
		++totalCount;
		return obj;
	}

	/**
	 * Takes a snapshot of src through getArray before inserting, so appending an array to itself
	 * copies only the elements it held at the start.
	 */
	public void appendAll(AbstractObjectArray<T> src) {
		if (src == null || src.isEmpty()) {
			return;
		}
		invalidateCache();
		insertBatch(src.getArray(), 0, src.size());
	}

	public void appendAll(T[] objs) {
		if (objs == null || objs.length == 0) {
			return;
		}
		invalidateCache();
		insertBatch(objs, 0, objs.length);
	}

	/**
	 * to is exclusive: appendAll(objs, 2, 5) appends objs[2], objs[3] and objs[4], and an empty or
	 * inverted range does nothing.
	 */
	public void appendAll(T[] objs, int from, int to) {
		if (objs == null || to - from < 1) {
			return;
		}
		invalidateCache();
		insertBatch(objs, from, to - from);
	}

	/**
	 * Inserts obj before position pos; an empty array or a position at or past size() falls back
	 * to append.
	 */
	public void insert(int pos, T obj) {
		invalidateCache();
		if (size() == 0) {
			append(obj);
			return;
		}

		// Negative positions are decoded from the -(point + 1) form, so -1 becomes 0 and -3
		// becomes 2.
		if (pos < 0) {// 负数index处理
			pos = (-(pos + 1));
		}
		if (pos >= totalCount) {
			append(obj);
			return;
		}

		int i = 0; // for block index
		int remain = pos;
		while (i < blocks.size()) {
			Block<T> block = blocks.get(i);
			if (remain < block.count) {
				// This is a slow operation.
				block.insertAt(remain, obj);
				++totalCount;
				// When the grown block reports isTooFat, split moves part of it into a new block
				// placed right after it. The write buffer follows the new block only when the
				// split block was the last one, so appends still land at the end.
				if (block.isTooFat()) {// 块过大时用split函数拆分
					Block<T> nb = block.split();
					if (i == blocks.size() - 1) {// 要插入的块为尾块
						writeBuffer = nb;
						blocks.add(nb);
					} else {
						blocks.add(i + 1, nb);
					}
					// Packing starts at the changed block because earlier blocks were not touched.
					mergeSmallBlocks(i);
				}
				return;
			} else {
				remain -= block.count;
				i++;
			}
		}
		append(obj);
	}

	/**
	 * Inserts all of src before pos, copying src first with toArray. Unlike insert, the negative
	 * position is decoded before the empty-source check, and positions at or past size() append.
	 */
	public void insertAll(int pos, AbstractObjectArray<T> src) {
		invalidateCache();
		if (pos < 0) {// 负数index处理
			pos = (-(pos + 1));
		}
		if (src == null || src.size() == 0) {
			return;
		}
		if (pos >= totalCount) {
			appendAll(src);
			return;
		}
		T[] srcArray = src.toArray();
		int i = 0;
		int remain = pos;
		while (i < blocks.size()) {
			Block<T> block = blocks.get(i);
			if (remain < block.count) {
				int bi = i; // index of copy `to` block
				Block<T> right;
				// Splits an oversized target first; if the split leaves pos beyond the left part's
				// count, the insert point moves into the new right block at index i + 1.
				if (block.isTooFat()) {// 块过大时用split函数拆分
					right = block.split();
					if (remain >= block.count) {
						remain -= block.count;
						bi++;
					}
					if (i == blocks.size() - 1) {// 要插入的块为尾块
						writeBuffer = right;
						blocks.add(right);
					} else {
						blocks.add(i + 1, right);
					}
				}
				insertToBlock(srcArray, remain, bi);
				// Packing from i also covers the blocks insertToBlock may have added after it.
				mergeSmallBlocks(i);
				return;
			} else {
				remain -= block.count;
				i++;
			}
		}
	}

	/**
	 * Splices src into block index at offset pos and keeps totalCount in step. A source no larger
	 * than MAX_BLOCK_CAPACITY is merged into one new array for the block. A larger one fills the
	 * block with its prefix plus the first MAX_BLOCK_CAPACITY source elements, puts the rest into
	 * new blocks of up to MAX_BLOCK_CAPACITY after it, then reattaches the block's old tail to the
	 * last of those.
	 */
	private void insertToBlock(T[] src, int pos, int index) {
		invalidateCache();
		Block<T> block = blocks.get(index);
		if (src.length > MAX_BLOCK_CAPACITY) {// 拼分拼分
			int copied = 0;
			T[] right = null;
			while (copied < src.length) {
				// Example with MAX_BLOCK_CAPACITY 4096, a block of 30, pos 10 and a source of
				// 10000: the block becomes 10 + 4096 = 4106 elements, its old 20-element tail is
				// held in right, and new blocks of 4096 and 1808 follow. totalCount moves by -20,
				// +4096, +4096, +1808 and finally +20.
				if (copied == 0) {// 初始
					T[] merge = (T[]) Array.newInstance(
							interfaceClass, MAX_BLOCK_CAPACITY + pos);
					KDToolkit.arraycopy(block.getData(), 0, merge, 0, pos);
					KDToolkit.arraycopy(src, 0, merge, pos,
							MAX_BLOCK_CAPACITY);
					if (pos < block.count) {
						// take how many elements of block
						right = (T[]) Array.newInstance(
								interfaceClass, block.count - pos);
						KDToolkit.arraycopy(block.getData(), pos,
								right, 0, block.count - pos);
						// The tail is taken out of totalCount here and added back when it is
						// reattached below.
						totalCount -= block.count - pos;
					}
					copied = MAX_BLOCK_CAPACITY;
					block.data = merge;
					block.count = MAX_BLOCK_CAPACITY + pos;
					totalCount += copied;
					continue;
				} else {
					int need = Math.min(MAX_BLOCK_CAPACITY, src.length - copied);
					Block<T> newBlock = newBlock(need);
					KDToolkit.arraycopy(src, copied,
							newBlock.getData(), 0, need);
					newBlock.count = need;
					blocks.add(index + 1, newBlock);
					copied += need;
					totalCount += need;
					// index follows the newest block so the next chunk and the tail go after it in
					// order.
					index++;
				}
			}
			if (right != null) {
				// append right to next block or combine a new block
				Block<T> target = blocks.get(index);
				Block<T> realTarget;
				// When the last inserted block is oversized, the tail goes into a new block split
				// off it; either way the target is grown with ensureCapacity before the copy.
				if (target.isTooFat()) {
					realTarget = target.split();
					blocks.add(index + 1, realTarget);
				} else {
					realTarget = target;
				}
				realTarget.ensureCapacity(right.length + realTarget.count);
				KDToolkit.arraycopy(right, 0,
						realTarget.getData(), realTarget.count, right.length);
				realTarget.count += right.length;
				totalCount += right.length;
			}
		} else {
			// Small source: one array holding prefix, source, then the old tail, at least
			// MIN_BLOCK_CAPACITY long; a block of 5 with pos 2 and 3 source elements becomes 2 + 3
			// + 3 = 8 elements.
			int newLen = (src.length + block.count);
			T[] merge = (T[]) Array.newInstance(
					interfaceClass, Math.max(newLen, MIN_BLOCK_CAPACITY));
			KDToolkit.arraycopy(block.getData(), 0, merge, 0, pos);
			KDToolkit.arraycopy(src, 0, merge, pos, src.length);
			KDToolkit.arraycopy(block.getData(), pos, merge, pos
					+ src.length, block.count - pos);
			block.data = merge;
			block.count = newLen;
			totalCount += src.length;
		}
		// New blocks may have been added at the end, so the write buffer is reset to the last
		// block.
		writeBuffer = blocks.get(
				blocks.size() - 1);
	}

	/**
	 * Appends src[off, off + len) by filling the write buffer's spare capacity. A new block sized
	 * for min(remaining, DEFAULT_BLOCK_CAPACITY) elements is started whenever there are no blocks,
	 * the buffer reports isTooFat, or it has no room left. Example: 3000 elements into an empty
	 * array with the default 1024 request blocks of 1024, 1024 and 952.
	 */
	private void insertBatch(T[] src, int off, int len) {
		invalidateCache();
		int pos = off, end = off + len;
		while (pos < end) {
			Block<T> block;
			int space = 0;
			if (!blocks.isEmpty()) {
				if (writeBuffer.isTooFat()) {
					Block<T> nb = newBlock(Math.min(end - pos,
							DEFAULT_BLOCK_CAPACITY));
					blocks.add(nb);
					writeBuffer = nb;
				}
				space = writeBuffer.capacity() - writeBuffer.count;
			}
			// space stays 0 when blocks is empty, so this branch also creates the very first
			// block.
			if (space == 0) {// 没有容量的时候,分配BLOCK容量
				Block<T> nb = newBlock(Math.min(end - pos,
						DEFAULT_BLOCK_CAPACITY));
				blocks.add(nb);
				writeBuffer = nb;
				space = writeBuffer.capacity() - writeBuffer.count;
			}
			block = writeBuffer;
			int take = Math.min(space, end - pos);
			KDToolkit.arraycopy(src, pos, block
					.getData(), block.count, take);
			block.count += take;
			pos += take;
			totalCount += take;
		}
	}

	/**
	 * Removes the first element identical to obj (compared with ==, not equals, unlike indexOf and
	 * contains) and returns it, or null when none matches. A block that reports ifNeedMerge
	 * afterwards triggers packing from that block.
	 */
	public T remove(T obj) {
		invalidateCache();
		int i = 0; // 第0块
		while (i < blocks.size()) {
			Block<T> block = blocks.get(i);
			for (int j = 0; j < block.count; j++) {
				if (obj == block.getData()[j]) {
					T old = block.removeAt(j);
					--totalCount;
					if (block.ifNeedMerge()) {// 这里使用一定容量的结果进行占比，是一个瞬时过程。
						mergeSmallBlocks(i);
					}
					return old;
				}
			}
			i++;// 向下一块开始
		}
		return null;
	}

	/**
	 * Removes the element at pos and returns it; positions outside [0, size()) return null instead
	 * of throwing, and null is also returned for a stored null.
	 */
	public T removeByPos(int pos) {
		invalidateCache();
		if (pos < 0 || pos >= totalCount) {
			return null;
		}
		int remain = pos;
		int i = 0; // 第0块
		while (i < blocks.size()) {
			Block<T> block = blocks.get(i);
			if (remain < block.count) {
				T old = block.removeAt(remain);
				--totalCount;
				if (block.ifNeedMerge()) {// 这里使用一定容量的结果进行占比，是一个瞬时过程。
					mergeSmallBlocks(i);
				}
				return old;
			} else {
				remain -= block.count;
			}
			i++;// 向下一块开始
		}
		return null;
	}

	/**
	 * 删除指定范围中的数据，返回删除部分数据，注：此接口在做删除时候，范围可能消费非常大的内存
	 * 
	 * @param pos1	开始位置
	 * @param pos2	结束为止
	 * @param bRet	返回[pos1,pos2]的区间数据
	 * @return [pos1,pos2]的区间数据
	 */
	@SuppressWarnings("unchecked")
	public T[] removeByPos(int pos1, int pos2, boolean bRet) {
		// Both bounds are inclusive and must lie within [0, size()); any other range returns null,
		// as does every call with bRet false.
		invalidateCache();
		if (pos1 > pos2 || pos1 < 0 || pos1 >= totalCount || pos2 >= totalCount) {
			return null;
		}
		int len = pos2 - pos1 + 1; // 所需要删除的长度
		T[] dst = null;
		if (bRet) {
			dst = (T[]) Array
					.newInstance(interfaceClass, len);
		}

		int i = 0; // 第0块
		int idx = 0; // 已删除的元素数量
		int global = 0; // 用于记录全局数据单元的下标
		while (i < blocks.size() && idx < len) {
			Block<T> block = blocks.get(i);
			int j = 0;
			// global holds the original global index of the element at j. Removing at j shifts the
			// block left, so j stays put while global still advances. Example: block [a,b,c,d,e]
			// with pos1 2 and pos2 3 skips a and b, removes c and then d at j = 2, and leaves
			// [a,b,e].
			if (global + block.count <= pos1) {
				global += block.count;
			} else {
				j = 0;
				while (j < block.count && idx < len) {
					if (global >= pos1 && global <= pos2) {
						T t = block.removeAt(j);
						if (bRet) {
							dst[idx] = t;
						}
						idx++;
						--totalCount;
					} else {
						j++;
					}
					global++;
				}
			}
			i++;
		}
		// Blocks emptied by the removal stay in the list; packing from 0 may fold them into
		// neighbours.
		mergeSmallBlocks(0);
		return dst;
	}

	/**
	 * 获取子集
	 * <li>要求pos1~pos2都是实际上存在的关系(即：pos1和pos2包括在size()-1范围内)
	 * @param pos1 开始位置
	 * @param pos2 结束为止
	 * @return 返回指定范围的集合[pos1,pos2]
	 */
	@SuppressWarnings("unchecked")
	public T[] subset(int pos1, int pos2) {
		// Copies the inclusive range without changing the array; global tracks the global index of
		// block slot j, and blocks ending at or before pos1 are skipped whole.
		if (pos1 > pos2 || pos1 < 0 || pos1 >= totalCount || pos2 >= totalCount) {
			return null;
		}
		int len = pos2 - pos1 + 1; // 所需要获取的长度
		T[] dst = (T[]) Array.newInstance(interfaceClass, len);
		int i = 0; // 第0块
		int idx = 0; // 已复制的元素数量
		int global = 0; // 用于记录全局数据单元的下标
		while (i < blocks.size() && idx < len) {
			Block<T> block = blocks.get(i);
			int j = 0;
			if (global + block.count <= pos1) {
				global += block.count;
				i++;
				continue;
			}
			while (j < block.count && idx < len && global <= pos2) {
				if (global >= pos1 && global <= pos2) {
					dst[idx] = block.getData()[j];
					idx++;
				}
				global++;
				j++;
			}
			i++;
		}
		return dst;
	}

	public void trimToSize() {

	}

	/**
	 * 该方法用于去除Null节点等无效数据。
	 * @return true表示发生过数据合并
	 */
	public boolean reduce() {
		// Removes null elements in two passes. The first compacts each block: non-null values
		// slide left to dst, the freed tail slots are set to null, and the block's count drops by
		// the number of nulls. The second drops blocks left empty.
		invalidateCache();
		int oldCount = totalCount;
		if (oldCount == 0) {
			return false;
		}
		// 针对各个Block
		int rem = 0;
		// 循环-->控制-->减少被删除的
		for (int bi = 0; bi < blocks.size(); ++bi) {
			Block<T> b = blocks.get(bi);
			if (b == null || b.count == 0) {
				continue;
			}
			int dst = 0;
			for (int i = 0; i < b.count; ++i) {
				T v = b.get(i);
				if (v != null) {
					if (dst != i) {
						b.set(dst, v);
					}
					dst++;
				}
			}
			for (int i = dst; i < b.count; ++i) {
				b.set(i, null);
			}
			if (dst != b.count) {
				rem += (b.count - dst);
				b.count = dst;
			}
		}
		// 清理无效节点
		int keptBlocks = 0;
		for (int i = 0; i < blocks.size(); ++i) {
			Block<T> b = blocks.get(i);
			if (b == null || b.count == 0) {
				// i-- makes the loop look again at the block that shifted into slot i.
				blocks.remove(i--);
				continue;
			} else {
				++keptBlocks;
			}
		}
		// With every block dropped, the list is rebuilt with one empty MIN_BLOCK_CAPACITY block so
		// the write buffer does not point at a dropped block.
		if (keptBlocks == 0) {// 说明没有数据节点
			blocks = new ArrayList<Block<T>>(8);
			blocks.add(newBlock(MIN_BLOCK_CAPACITY));
			writeBuffer = blocks.get(0);
		} else {
			writeBuffer = blocks.get(
					blocks.size() - 1);
		}
		mergeSmallBlocks(0);
		// totalCount is only rewritten when nulls were found; 10 elements with 3 nulls leave size
		// 7 and return true.
		if (rem > 0) {
			totalCount = oldCount - rem;
			return true;
		}
		return false;
	}

	public boolean contains(T elem) {
		return (indexOf(elem) >= 0);
	}

	/**
	 * Returns the global position of the first element matching elem, counting g across blocks, or
	 * -1. null is matched by identity and anything else by elem.equals.
	 */
	public int indexOf(T elem) {
		if (elem == null) {
			for (int g = 0, i = 0; i < blocks.size(); i++) {
				Block b = blocks.get(i);
				for (int j = 0; j < b.count; j++) {
					if (b.getData()[j] == null) {
						return g;
					}
					++g;
				}
			}
		} else {
			for (int g = 0, i = 0; i < blocks.size(); i++) {
				Block b = blocks.get(i);
				for (int j = 0; j < b.count; j++) {
					if (elem.equals(b.getData()[j])) {
						return g;
					}
					++g;
				}
			}
		}
		return -1;
	}

	public boolean isEmpty() {
		return totalCount == 0;
	}

	public void clear() {
		blocks.clear();
		// trimToSize also releases the list's backing array, so a cleared array keeps no capacity.
		blocks.trimToSize();
		writeBuffer = null;
		totalCount = 0;
		invalidateCache();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append('[');
		if (totalCount > 0) {
			int written = 0;
			for (int i = 0; i < blocks.size(); i++) {
				Block<T> block = blocks.get(i);
				for (int j = 0; j < block.count; j++) {
					if (written++ > 0) {
						sb.append(',');
					}
					sb.append(block.get(j));
				}
			}
		}
		sb.append(']');
		return sb.toString();
	}

	/**
	 * 数据结构变了之后，clone也需要变化！！！
	 */
	@Override
	public Object clone() {
		// super.clone copies the blocks and writeBuffer references, so cloneBlocks must give the
		// copy its own list before the appends below; appending first would write into this
		// array's blocks. The elements themselves are shared, and each append on the copy also
		// clears the cache fields copied from this array.
		AbstractObjectArray array = null;
		try {
			array = (AbstractObjectArray) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
		cloneBlocks(array);
		for (Block<T> block : blocks) {
			for (int i = 0; i < block.count; i++) {
				array.append(block.getData()[i]);
			}
		}
		return array;
	}

	/**
	 * 为克隆对象重建一个空的块列表
	 * 
	 * @param copy
	 */
	@SuppressWarnings("unchecked")
	protected void cloneBlocks(AbstractObjectArray<T> copy) {
		// Resets the copy to size 0 with one empty MIN_BLOCK_CAPACITY block as its write buffer;
		// blocks.size() only presizes the list.
		copy.blocks = new ArrayList<Block<T>>(blocks.size());
		Block<T> newBlock = newBlock(MIN_BLOCK_CAPACITY);
		copy.blocks.add(newBlock);
		copy.totalCount = 0;
		copy.writeBuffer = newBlock;
	}

	/**
	 * 创建新的块。
	 * 
	 * @param capacity
	 * @return
	 */
	protected Block<T> newBlock(int capacity) {
		return new Block<T>(capacity, interfaceClass);
	}

	/**
	 * 从指定位置尝试将块进行合并，使尽量不浪费空间。
	 * 
	 * @param start
	 */
	private void mergeSmallBlocks(int start) {
		// Slides a window of three blocks from start and at each step tries in turn: fold middle
		// into left, fold right into middle, or, when the three fit in two full blocks, fill left
		// to MAX_BLOCK_CAPACITY and put middle's remainder plus right into one new block. The
		// window never reaches the last block, so that block is never merged away, and lists of
		// fewer than four blocks are left as they are.
		for (int i = start; i < blocks.size() - 3; i++) {
			Block<T> left = blocks.get(i);
			Block<T> middle = blocks.get(i + 1);
			Block<T> right = blocks.get(i + 2);
			if (left.count + middle.count <= MAX_BLOCK_CAPACITY) {
				left.absorb(middle);
				blocks.remove(i + 1);
			} else if (middle.count + right.count <= MAX_BLOCK_CAPACITY) {
				middle.absorb(right);
				blocks.remove(i + 2);
			} else if (left.count + middle.count + right.count <= MAX_BLOCK_CAPACITY * 2) {
				int leftSpace = MAX_BLOCK_CAPACITY - left.count;
				left.absorb(Arrays.copyOf(middle.getData(), leftSpace));
				// TODO 这里没有避免产生新对象，可以进一步优化。
				@SuppressWarnings("unchecked")
				T[] rightData = (T[]) Arrays.copyOfRange(middle
						.getData(), leftSpace, middle.count);
				Block<T> newedBlock = newBlock(rightData.length + right.count);
				newedBlock.absorb(rightData);
				newedBlock.absorb(right);
				blocks.set(i + 1, newedBlock);
				blocks.remove(i + 2);
			}
		}
	}

	/**
	 * Iterates from start up to the last element when asc, or from start down to 0 otherwise.
	 */
	public Iterator<T> newIterator(int start, boolean asc) {
		return new BlockIterator(start, asc);
	}

	public Iterator<T> newIterator(int start, int end, boolean asc) {
		return new BlockIterator(start, end, asc);
	}

	/**
	 * Walks elements by block and offset, moving to the neighbouring block and skipping empty ones
	 * when the offset leaves the current block; currentIndex is the global index of the next
	 * element. hasNext is false from the start when the direction contradicts the bounds or start
	 * lies in no block.
	 */
	private class BlockIterator implements Iterator<T> {

		private int currentIndex = 0;

		private int currentBlockIndex = -1;

		private int currentBlockPosition = -1;

		private Block<T> currentBlock;

		private int start = -1;

		private int end = -1;

		private boolean asc;

		public BlockIterator(int start, boolean asc) {
			this(start, asc ? totalCount - 1 : 0, asc);
		}

		public BlockIterator(int start, int end, boolean asc) {
			if ((asc && end < start) || (!asc && end > start)) {
				return;
			}
			this.asc = asc;
			this.currentIndex = start;
			// For descending iteration the bounds are swapped so that start is always the lower
			// bound and end the upper; newIterator(7, 2, false) yields indices 7 down to 2.
			this.end = asc ? Math.min(totalCount - 1, end) : Math.min(
					totalCount - 1, start);
			this.start = asc ? Math.max(0, start) : Math.max(0, end);
			if (start == totalCount && totalCount == 0) {
				return;
			}
			int remain = start;
			for (int i = 0; i < blocks.size(); i++) {
				Block<T> b = blocks.get(i);
				if (remain < b.count) {
					currentBlock = b;
					currentBlockIndex = i;
					currentBlockPosition = remain;
					return;
				} else {
					remain -= b.count;
				}
			}
		}

		@Override
		public boolean hasNext() {
			if (currentBlockIndex == -1) {
				return false;
			}
			return asc ? (currentIndex <= end) : (currentIndex >= start);
		}

		@Override
		public T next() {
			// next checks only the array size, not the iteration bounds, so callers rely on
			// hasNext to stop at end or start.
			if ((currentIndex >= totalCount) || (currentIndex < 0)) {
				throw new NoSuchElementException();
			}
			if (currentBlock == null
					|| (asc && currentBlockPosition >= currentBlock.count)
					|| (!asc && currentBlockPosition < 0)) {
				// move to next/prev block
				do {
					if (asc) {
						++currentBlockIndex;
					} else {
						--currentBlockIndex;
					}
					if (currentBlockIndex >= blocks.size()
							|| currentBlockIndex < 0) {
						throw new NoSuchElementException();
					}
					currentBlock = blocks.get(currentBlockIndex);
					// 如果当前数组内容为空，则继续找索引
				} while (currentBlock.count <= 0);
				if (asc) {
					currentBlockPosition = 0;
				} else {
					currentBlockPosition = currentBlock.count - 1;
				}
			}
			T result = currentBlock.get(currentBlockPosition);
			if (asc) {
				++currentBlockPosition;
				++currentIndex;
			} else {
				--currentBlockPosition;
				--currentIndex;
			}
			return result;
		}
	}
}
