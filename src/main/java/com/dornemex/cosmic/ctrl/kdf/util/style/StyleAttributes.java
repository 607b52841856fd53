/*
 * Collects attributes in a plain map keyed by string. Setters add or overwrite one entry, merge
 * and remove combine whole sets by key, and Styles turns the map into a shared set. Border
 * attributes use keys built from a prefix and a side.
 */
package com.dornemex.cosmic.ctrl.kdf.util.style;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * A changeable set of style attributes; only the attributes that were set are held, so an empty set
 * changes nothing when it is applied over a style.
 */
public class StyleAttributes
{
    /**
     * Keys shared with Style's getters; an attribute written here under a key is read there under
     * the same string.
     */
    static final String FontName = "fontName";
    static final String FontSize = "fontSize";
    static final String Bold = "bold";
    static final String Italic = "italic";
    static final String Underline = "underline";
    static final String Locked = "locked";
    static final String HorizontalAlign = "hAlign";
    static final String Background = "background";
    static final String Pattern = "pattern";
    static final String FontColor = "fontColor";
    static final String NumberFormat = "numberFormat";

    /**
     * Package-visible so Styles and ShareStyleAttributes can copy it. A null passed to a setter is
     * stored, and a Style still falls back to the default for that key.
     */
    final Map<String, Object> attrs = new HashMap<String, Object>();

    public StyleAttributes()
    {
    }

    /**
     * Copies the entries, so later changes to this set do not touch from.
     */
    StyleAttributes(Map<String, Object> from)
    {
        attrs.putAll(from);
    }

    public void setFontName(String name)
    {
        attrs.put(FontName, name);
    }

    public void setFontSize(int size)
    {
        attrs.put(FontSize, size);
    }

    public void setBold(boolean b)
    {
        attrs.put(Bold, b);
    }

    public void setItalic(boolean b)
    {
        attrs.put(Italic, b);
    }

    public void setUnderline(boolean b)
    {
        attrs.put(Underline, b);
    }

    public void setLocked(boolean b)
    {
        attrs.put(Locked, b);
    }

    public void setHorizontalAlign(Styles.HorizontalAlignment align)
    {
        attrs.put(HorizontalAlign, align);
    }

    public void setBackground(Color c)
    {
        attrs.put(Background, c);
    }

    public void setPattern(Pattern p)
    {
        attrs.put(Pattern, p);
    }

    public void setFontColor(Color c)
    {
        attrs.put(FontColor, c);
    }

    public void setNumberFormat(String format)
    {
        attrs.put(NumberFormat, format);
    }

    public void setBorderLineStyle(Styles.Position pos, LineStyle ls)
    {
        // Position's default toString is its name, so LEFT gives the key borderLineLEFT.
        attrs.put("borderLine" + pos, ls);
    }

    public void setBorderPenStyle(Styles.Position pos, PenStyle ps)
    {
        attrs.put("borderPen" + pos, ps);
    }

    public void setBorderColor(Styles.Position pos, Color c)
    {
        attrs.put("borderColor" + pos, c);
    }

    public boolean isEmpty()
    {
        return attrs.isEmpty();
    }

    /**
     * Puts every attribute set in sa over this set.
     */
    public void merge(StyleAttributes sa)
    {
        attrs.putAll(sa.attrs);
    }

    /**
     * Drops every attribute that is set in sa.
     */
    public void remove(StyleAttributes sa)
    {
        // Removes by key only, whatever the values: calling remove after a merge of the same sa
        // drops those keys entirely rather than bringing back the earlier values.
        attrs.keySet().removeAll(sa.attrs.keySet());
    }

    public void setHided(boolean b)
    {
        // Stored under a key that no Style getter reads.
        attrs.put("hided", b);
    }

    public boolean isHided()
    {
        return Boolean.TRUE.equals(attrs.get("hided"));
    }

    /**
     * Whether the locked attribute is set to true in this set.
     */
    public boolean isLocked()
    {
        // Unlike Style.isLocked, this never falls back to the default, whose locked is true, so an
        // empty set answers false here.
        return Boolean.TRUE.equals(attrs.get(Locked));
    }

    public Color getBackground()
    {
        return (Color) attrs.get(Background);
    }

    static final String StrikeThrough = "strikeThrough";

    public void setStrikeThrough(boolean b)
    {
        attrs.put(StrikeThrough, b);
    }
}
