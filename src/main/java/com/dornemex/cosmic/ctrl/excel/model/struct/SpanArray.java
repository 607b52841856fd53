/*
 * Records row or column attributes as a growing list of layered entries and never merges or trims
 * them. Each query scans the list from newest to oldest and takes, per attribute, the first entry
 * covering the index that sets it. moved rebuilds the list with shifted runs for line insertion or
 * deletion; setEntries then installs it.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

import com.dornemex.cosmic.ctrl.excel.model.util.ObjectArray;
import com.dornemex.cosmic.ctrl.kdf.util.style.ShareStyleAttributes;

/**
 * Attributes of runs of rows (or columns): size, style, hidden, fixed size, outline level.
 * Each setSpanAttribute call lays its set values over the earlier ones; what is never set falls
 * back to the sheet's default size and no style.
 */
public class SpanArray
{
    private final Sheet _sheet;
    /**
     * True selects the sheet's default row height as the size fallback, false its default column
     * width.
     */
    private final boolean _rows;
    private ObjectArray _entries = new ObjectArray();

    SpanArray(Sheet sheet, boolean rows)
    {
        _sheet = sheet;
        _rows = rows;
    }

    /**
     * One setSpanAttribute call; a null field, or a negative size, means this entry leaves that
     * attribute to older entries.
     */
    private static class Entry
    {
        Span span;
        ShareStyleAttributes ssa;
        int size;
        Boolean fixedSize;
        Boolean hide;
        Integer level;
        Boolean collapsed;
    }

    /**
     * Null (or a negative size) leaves an attribute as it was.
     */
    public void setSpanAttribute(Span span, ShareStyleAttributes ssa, int size, Boolean fixedSize,
                                 Boolean hide, Integer level, Boolean collapsed)
    {
        Entry e = new Entry();
        e.span = span;
        e.ssa = ssa;
        e.size = size;
        e.fixedSize = fixedSize;
        e.hide = hide;
        e.level = level;
        e.collapsed = collapsed;
        // Appending keeps call order, which find relies on so that newer calls override older
        // ones.
        _entries.append(e);
    }

    /**
     * The number of setSpanAttribute calls kept, oldest first; getEntry* read the one at i.
     */
    public int getEntryCount()
    {
        return _entries.size();
    }

    public Span getEntrySpan(int i)
    {
        return ((Entry) _entries.get(i)).span;
    }

    /**
     * The size the entry sets, or -1.
     */
    public int getEntrySize(int i)
    {
        return ((Entry) _entries.get(i)).size;
    }

    public Boolean getEntryFixedSize(int i)
    {
        return ((Entry) _entries.get(i)).fixedSize;
    }

    public Boolean getEntryHide(int i)
    {
        return ((Entry) _entries.get(i)).hide;
    }

    ObjectArray getEntries()
    {
        return _entries;
    }

    void setEntries(ObjectArray entries)
    {
        _entries = entries;
    }

    /**
     * The entries with their runs moved as the lines start..end are inserted or deleted
     * (Sheet.moveSpan); an entry whose run is all deleted goes.
     */
    ObjectArray moved(int start, int end, boolean insert)
    {
        // A scratch SpanArray is used only to reuse setSpanAttribute's copying; only its entry
        // list is returned, and this array is left unchanged.
        SpanArray a = new SpanArray(_sheet, _rows);
        for (int i = 0; i < _entries.size(); i++)
        {
            Entry e = (Entry) _entries.get(i);
            // A null result means the whole run lies in the deleted lines, so that entry is
            // dropped.
            Span s = Sheet.moveSpan(e.span, start, end, insert);
            if (s != null)
            {
                a.setSpanAttribute(s, e.ssa, e.size, e.fixedSize, e.hide, e.level, e.collapsed);
            }
        }
        return a._entries;
    }

    private Object find(int index, int what)
    {
        // Newest first: with A = (1..10, size 20) then B = (5..6, hide true, size -1), getSize(5)
        // skips B's -1 and returns 20, while isHide(5) returns true from B.
        for (int i = _entries.size() - 1; i >= 0; i--)
        {
            Entry e = (Entry) _entries.get(i);
            if (!e.span.contains(index))
            {
                continue;
            }
            // The what codes are 0 size, 1 style, 2 hide, 3 fixedSize and 4 level; a negative size
            // counts as unset.
            Object v = what == 0 ? (e.size >= 0 ? (Object) e.size : null)
                    : what == 1 ? e.ssa : what == 2 ? e.hide : what == 3 ? e.fixedSize : e.level;
            if (v != null)
            {
                return v;
            }
        }
        return null;
    }

    public int getSize(int index)
    {
        Object v = find(index, 0);
        if (v != null)
        {
            return (Integer) v;
        }
        // Reached when no entry covers the index with a size.
        return _rows ? _sheet.getOriginalDefRowHeight() : _sheet.getOriginalDefColWidth();
    }

    public ShareStyleAttributes getSSA(int index)
    {
        return (ShareStyleAttributes) find(index, 1);
    }

    public boolean isHide(int index)
    {
        // An index that no entry marks hidden counts as shown.
        return Boolean.TRUE.equals(find(index, 2));
    }

    public boolean isFixedSize(int index)
    {
        return Boolean.TRUE.equals(find(index, 3));
    }

    public int getLevel(int index)
    {
        Object v = find(index, 4);
        // Indexes that no entry gives a level are at outline level 0.
        return v == null ? 0 : (Integer) v;
    }
}
