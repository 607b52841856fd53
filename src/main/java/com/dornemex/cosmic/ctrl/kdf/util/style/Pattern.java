/*
 * Pattern.None stops SplitRectTextRender from filling a background; Solid lets it.
 */
package com.dornemex.cosmic.ctrl.kdf.util.style;

/**
 * Fill pattern of a cell background.
 */
public enum Pattern
{
    None, Solid
}
