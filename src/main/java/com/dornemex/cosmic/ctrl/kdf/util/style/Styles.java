/*
 * Interns attribute sets: getSSA looks up an equal set in one synchronized map and returns the
 * stored instance, creating its Style the first time, so each distinct content has one shared set
 * and one Style. The default set is interned when the class loads and is the fallback Style reads
 * from.
 */
package com.dornemex.cosmic.ctrl.kdf.util.style;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes and shares styles: equal attribute sets give the same ShareStyleAttributes and Style.
 */
public final class Styles
{
    public enum HorizontalAlignment
    {
        /**
         * getValue returns these numbers; the default style uses NORMAL.
         */
        NORMAL(0), LEFT(1), CENTER(2), RIGHT(3);

        private final int _value;

        HorizontalAlignment(int value)
        {
            _value = value;
        }

        public int getValue()
        {
            return _value;
        }
    }

    public enum Position
    {
        LEFT, TOP, RIGHT, BOTTOM
    }

    /**
     * Declared before the static block so the map exists when the block interns the default set;
     * declared below it, the map would still be null there.
     */
    private static final Map<ShareStyleAttributes, Style> _shared = new HashMap<ShareStyleAttributes, Style>();

    static final ShareStyleAttributes DEFAULT_SSA;

    static
    {
        StyleAttributes sa = new StyleAttributes();
        sa.setFontName("Dialog");
        sa.setFontSize(9);
        sa.setBold(false);
        sa.setItalic(false);
        sa.setUnderline(false);
        sa.setLocked(true);
        sa.setHorizontalAlign(HorizontalAlignment.NORMAL);
        sa.setPattern(Pattern.None);
        sa.setFontColor(Color.BLACK);
        DEFAULT_SSA = getSSA(sa);
    }

    private Styles()
    {
    }

    public static StyleAttributes getEmptySA()
    {
        return new StyleAttributes();
    }

    public static StyleAttributes getSA(ShareStyleAttributes ssa)
    {
        return new StyleAttributes(ssa.attrs);
    }

    public static StyleAttributes getSA(Style style)
    {
        return getSA(style.getSSA());
    }

    public static synchronized ShareStyleAttributes getSSA(StyleAttributes sa)
    {
        // The fresh wrapper serves only as a lookup key; when an equal set is already stored, the
        // stored one is returned and this one is dropped.
        ShareStyleAttributes ssa = new ShareStyleAttributes(sa.attrs);
        Style style = _shared.get(ssa);
        if (style == null)
        {
            style = new Style(ssa);
            _shared.put(ssa, style);
        }
        return style.getSSA();
    }

    public static Style getStyle(ShareStyleAttributes ssa)
    {
        // Goes through a copy so even a set that getSSA did not make ends at the interned Style.
        return getStyle(getSA(ssa));
    }

    public static synchronized Style getStyle(StyleAttributes sa)
    {
        return _shared.get(getSSA(sa));
    }

    public static ShareStyleAttributes getDefaultSSA()
    {
        return DEFAULT_SSA;
    }

    public static Style getDefaultStyle()
    {
        return getStyle(DEFAULT_SSA);
    }
}
