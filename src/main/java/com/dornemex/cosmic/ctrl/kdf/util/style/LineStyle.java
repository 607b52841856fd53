/*
 * The values are stored under per-side border keys in StyleAttributes and read back by Style.
 */
package com.dornemex.cosmic.ctrl.kdf.util.style;

/**
 * Number of lines a border is drawn with.
 */
public enum LineStyle
{
    NULL_LINE, SINGLE_LINE, DOUBLE_LINE
}
