/*
 * A block node that also records the first and last sheet names of its run. It sorts by those two
 * names and then by the block.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct.node;

import com.dornemex.cosmic.ctrl.excel.model.struct.CellBlock;

/**
 * A block over a run of sheets, as in Sheet1:Sheet3!A1:B2.
 */
public class CellBlock3DNode extends CellBlockNode
        implements Comparable<CellBlock3DNode>
{
    private final String _sheet;
    private final String _sheet2;

    public CellBlock3DNode(String sheet, String sheet2, CellBlock block)
    {
        super(block);
        _sheet = sheet;
        _sheet2 = sheet2;
    }

    public String getSheetName()
    {
        return _sheet;
    }

    public String getSheetName2()
    {
        return _sheet2;
    }

    public int compareTo(CellBlock3DNode o)
    {
        // Names are compared ignoring case, so Sheet1 and SHEET1 count as equal and fall through
        // to the next key. A null name on either side makes compareToIgnoreCase throw.
        int c = _sheet.compareToIgnoreCase(o._sheet);
        if (c == 0) c = _sheet2.compareToIgnoreCase(o._sheet2);
        if (c == 0) c = getBlock().compareTo(o.getBlock());
        return c;
    }
}
