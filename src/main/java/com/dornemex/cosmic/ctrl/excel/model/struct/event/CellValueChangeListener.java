/*
 * Single-method listener that is given both values, so the earlier value is still at hand after
 * the cell holds the new one.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct.event;

import com.dornemex.cosmic.ctrl.excel.model.struct.Cell;

import java.util.EventListener;

/**
 * Told of each cell value a user edit changes (not of calculated results).
 */
public interface CellValueChangeListener extends EventListener
{
    void valueChanged(Cell cell, Object oldValue, Object newValue);
}
