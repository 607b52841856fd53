/*
 * Stored per side by StyleAttributes.setBorderPenStyle and read by Style.getBorderPenStyle.
 */
package com.dornemex.cosmic.ctrl.kdf.util.style;

/**
 * Dash pattern of a border line.
 */
public enum PenStyle
{
    PS_SOLID, PS_DASH, PS_DOT, PS_DASHDOT
}
