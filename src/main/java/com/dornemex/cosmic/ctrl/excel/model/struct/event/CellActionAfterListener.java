/*
 * Single-method listener. The action arrives as a plain string, so an implementation compares it
 * with the names it handles.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct.event;

import com.dornemex.cosmic.ctrl.excel.model.struct.Cell;

import java.util.EventListener;

/**
 * Told after an edit of a cell is done; the action names the edit ("Value", "Formula", "Style").
 */
public interface CellActionAfterListener extends EventListener
{
    void actionAfter(Cell cell, String action);
}
