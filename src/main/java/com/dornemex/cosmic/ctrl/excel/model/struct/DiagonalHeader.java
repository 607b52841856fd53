/*
 * Holds the split-rectangle layout of a cell; the copy constructor fills a new instance from
 * another layout through copyFrom, the no-argument one keeps the inherited defaults.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

import com.dornemex.cosmic.ctrl.kdf.util.render.splitrectangle.AbstractTableSplitRectInfo;

/**
 * 斜线表头：the split rectangle a cell shows over its rows and columns, as designed in the
 * TableSplitRectDesigner; SplitRectTextRender draws it.
 */
public class DiagonalHeader extends AbstractTableSplitRectInfo
{
    public DiagonalHeader()
    {
    }

    public DiagonalHeader(AbstractTableSplitRectInfo info)
    {
        copyFrom(info);
    }
}
