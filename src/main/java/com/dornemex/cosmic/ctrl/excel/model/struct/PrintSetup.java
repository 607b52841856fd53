/*
 * Four print flags for a sheet (column headings, row headings, black and white, grid lines), all
 * false until set, with plain getters and setters that fire no events.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

/**
 * How a sheet prints.
 */
public class PrintSetup
{
    private boolean _hasColHead;
    private boolean _hasRowHead;
    private boolean _blackWhite;
    private boolean _hasGrid;

    public boolean isHasColHead()
    {
        return _hasColHead;
    }

    public void setHasColHead(boolean b)
    {
        _hasColHead = b;
    }

    public boolean isHasRowHead()
    {
        return _hasRowHead;
    }

    public void setHasRowHead(boolean b)
    {
        _hasRowHead = b;
    }

    public boolean isBlackWhite()
    {
        return _blackWhite;
    }

    public void setBlackWhite(boolean b)
    {
        _blackWhite = b;
    }

    public boolean isHasGrid()
    {
        return _hasGrid;
    }

    public void setHasGrid(boolean b)
    {
        _hasGrid = b;
    }
}
