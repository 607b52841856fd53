/*
 * Holds per-sheet display and state options, with a back-reference to the owning sheet. Cell
 * display mode and the two grid-line flags notify the sheet's book when they change. The other
 * setters only store their value. Print setup and protection are created on first request with
 * create true; until then they may be null.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

import java.awt.Color;

/**
 * A sheet's options: selected and hidden state, tab colour, sheet type, cell display mode,
 * selection, grid lines, print setup and protection.
 */
public class SheetOption
{
    private final Sheet _sheet;
    private boolean _selected;
    private boolean _hide;
    private Color _tabColor;
    private int _sheetType;
    /**
     * Starts as NotYetConfigged rather than a real mode, so readers can tell that no mode was ever
     * chosen.
     */
    private int _cellDisplayMode = Book.CellDisplayMode_NotYetConfigged;
    private final Selection _selection = new Selection();
    private boolean _showHoriLines = true;
    private boolean _showVertLines = true;
    private PrintSetup _printSetup;
    private Protection _protection;

    SheetOption(Sheet sheet)
    {
        _sheet = sheet;
    }

    public boolean isSelected()
    {
        return _selected;
    }

    public void setSelected(boolean selected)
    {
        _selected = selected;
    }

    public boolean isHide()
    {
        return _hide;
    }

    public void setHide(boolean hide)
    {
        _hide = hide;
    }

    public Color getTabColor()
    {
        return _tabColor;
    }

    public void setTabColor(Color tabColor)
    {
        _tabColor = tabColor;
    }

    public int getSheetType()
    {
        return _sheetType;
    }

    public void setSheetType(int sheetType)
    {
        _sheetType = sheetType;
    }

    public int getCellDisplayMode()
    {
        return _cellDisplayMode;
    }

    public void setCellDisplayMode(int mode)
    {
        // The old value is kept so the change event carries both old and new modes; with no book
        // attached, the value is stored but no event fires.
        int old = _cellDisplayMode;
        _cellDisplayMode = mode;
        if (_sheet.getBook() != null)
        {
            _sheet.getBook().fireSheetPropertyChange(_sheet, old, mode, "Sheet_CellDisplayMode");
        }
    }

    public Selection getSelection()
    {
        return _selection;
    }

    public boolean isShowHoriLines()
    {
        return _showHoriLines;
    }

    public void setShowHoriLines(boolean b)
    {
        _showHoriLines = b;
        // Both grid flags share one event name, so a listener cannot tell horizontal from vertical
        // changes apart.
        fireGrid();
    }

    public boolean isShowVertLines()
    {
        return _showVertLines;
    }

    public void setShowVertLines(boolean b)
    {
        _showVertLines = b;
        fireGrid();
    }

    private void fireGrid()
    {
        if (_sheet.getBook() != null)
        {
            // Passes null for the old and new values; listeners must re-read the flags from this
            // object.
            _sheet.getBook().fireSheetPropertyChange(_sheet, null, null, "Sheet_ShowGrid");
        }
    }

    /**
     * With create false this may return null.
     */
    public PrintSetup getPrintSetup(boolean create)
    {
        // Created once and then reused, so later calls with false return the same instance.
        if (create && _printSetup == null)
        {
            _printSetup = new PrintSetup();
        }
        return _printSetup;
    }

    /**
     * With create false this may return null.
     */
    public Protection getProtection(boolean create)
    {
        if (create && _protection == null)
        {
            // Unlike PrintSetup, Protection is built with the sheet.
            _protection = new Protection(_sheet);
        }
        return _protection;
    }
}
