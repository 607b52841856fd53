/*
 * Reads typed attributes from one shared attribute set and falls back to the default set for any
 * key it lacks, so a style made from an empty set behaves as the default. Equality and hash follow
 * the contents of the shared set.
 */
package com.dornemex.cosmic.ctrl.kdf.util.style;

import java.awt.Color;

/**
 * The style a cell shows: its shared attributes, with the default style filling what they leave
 * unset.
 */
public class Style
{
    private final ShareStyleAttributes _ssa;

    Style(ShareStyleAttributes ssa)
    {
        _ssa = ssa;
    }

    public ShareStyleAttributes getSSA()
    {
        return _ssa;
    }

    private Object get(String key)
    {
        Object v = _ssa.attrs.get(key);
        // The default set is not searched twice. Keys with no default, such as the background and
        // border colours, stay null, so callers must allow for null.
        if (v == null && _ssa != Styles.DEFAULT_SSA)
        {
            v = Styles.DEFAULT_SSA.attrs.get(key);
        }
        return v;
    }

    public String getFontName()
    {
        return (String) get(StyleAttributes.FontName);
    }

    public int getFontSize()
    {
        // Unboxing never meets null here: a missing size falls back to the default's 9.
        return (Integer) get(StyleAttributes.FontSize);
    }

    public boolean isBold()
    {
        return Boolean.TRUE.equals(get(StyleAttributes.Bold));
    }

    public boolean isItalic()
    {
        return Boolean.TRUE.equals(get(StyleAttributes.Italic));
    }

    public boolean isUnderline()
    {
        return Boolean.TRUE.equals(get(StyleAttributes.Underline));
    }

    public boolean isLocked()
    {
        return Boolean.TRUE.equals(get(StyleAttributes.Locked));
    }

    public Styles.HorizontalAlignment getHorizontalAlign()
    {
        return (Styles.HorizontalAlignment) get(StyleAttributes.HorizontalAlign);
    }

    public Color getBackground()
    {
        return (Color) get(StyleAttributes.Background);
    }

    public Pattern getPattern()
    {
        return (Pattern) get(StyleAttributes.Pattern);
    }

    public Color getFontColor()
    {
        return (Color) get(StyleAttributes.FontColor);
    }

    public String getNumberFormat()
    {
        return (String) get(StyleAttributes.NumberFormat);
    }

    public LineStyle getBorderLineStyle(Styles.Position pos)
    {
        return (LineStyle) get("borderLine" + pos);
    }

    public PenStyle getBorderPenStyle(Styles.Position pos)
    {
        return (PenStyle) get("borderPen" + pos);
    }

    public Color getBorderColor(Styles.Position pos)
    {
        // The key is the prefix plus the enum name, for example borderColorLEFT, the same key
        // StyleAttributes.setBorderColor writes.
        return (Color) get("borderColor" + pos);
    }

    public int hashCode()
    {
        return _ssa.hashCode();
    }

    public boolean equals(Object obj)
    {
        // Two styles are equal when their attribute sets hold the same entries, even when they are
        // different instances.
        return obj instanceof Style && _ssa.equals(((Style) obj)._ssa);
    }

    public boolean isStrikeThrough()
    {
        return Boolean.TRUE.equals(get(StyleAttributes.StrikeThrough));
    }
}
