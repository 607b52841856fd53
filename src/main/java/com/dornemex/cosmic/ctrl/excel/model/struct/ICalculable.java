/*
 * One method: rebuild the held formulas, queueing them for calculation when asked.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

/**
 * Something holding formulas: updateExpr rebuilds them and, with queue, puts them on the book's
 * calculation list.
 */
public interface ICalculable
{
    void updateExpr(boolean queue);
}
