/*
 * Stands in for a sheet whose content is still packed as bytes, keeping the name, id and tab
 * attributes needed before loading. Only the hidden and selected flags can change after
 * construction; name, id, bytes, tab colour and sheet type are fixed.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct;

import java.awt.Color;

/**
 * A sheet not yet loaded: its name, options and packed content as an IBookProvider gives them.
 * Book.getSheet turns it into a Sheet through IBookProvider.loadSheet.
 */
public class SheetProxy
        implements ISheet
{
    private final String _name;
    private final String _id;
    private final byte[] _zipBytes;
    /**
     * Hidden and selected are not final, so the setters can change them while the proxy is still
     * unloaded.
     */
    private boolean _hide;
    private boolean _selected;
    private final Color _tabColor;
    private final int _sheetType;

    public SheetProxy(String name, String id, byte[] zipBytes, boolean hide, boolean selected,
                      Color tabColor, int sheetType)
    {
        _name = name;
        _id = id;
        _zipBytes = zipBytes;
        _hide = hide;
        _selected = selected;
        _tabColor = tabColor;
        _sheetType = sheetType;
    }

    public String getSheetName()
    {
        return _name;
    }

    public String getID()
    {
        return _id;
    }

    public byte[] getZipBytes()
    {
        // Returns the held array itself, not a copy, so changes made by a caller reach this proxy.
        return _zipBytes;
    }

    public boolean isHide()
    {
        return _hide;
    }

    public void setHide(boolean hide)
    {
        _hide = hide;
    }

    public boolean isSelected()
    {
        return _selected;
    }

    public void setSelected(boolean selected)
    {
        _selected = selected;
    }

    public Color getTabColor()
    {
        return _tabColor;
    }

    public int getSheetType()
    {
        return _sheetType;
    }
}
