/*
 * Converts simplified Chinese text to traditional using one shared ICU Hans-Hant transliterator.
 */
package com.dornemex.cosmic.ctrl.res.tool.resscan;

import com.ibm.icu.text.Transliterator;

/**
 * Converts simplified Chinese text to traditional Chinese (ICU's Hans-Hant transliterator).
 */
public class LocateCode {
    private static final Transliterator HANS_HANT = Transliterator.getInstance("Hans-Hant");

    /**
     * Synchronized because every caller uses the one shared transliterator; a null text passes
     * through as null.
     */
    public static synchronized String traditionalized(String text) {
        return text == null ? null : HANS_HANT.transliterate(text);
    }
}
