package com.dornemex.cosmic.ctrl.excel.model.struct;

/**
 * Marks a model that keeps sheet selections (Book: which sheets are selected).
 */
public interface ISelectMode
{
}
