/*
 * Adds a title and a data range string to the named, positioned embedded object. Neither is
 * checked or parsed here, and both start as null.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct.embed.chart;

import com.dornemex.cosmic.ctrl.excel.model.struct.embed.EmbedObject;

/**
 * A chart floating over a sheet: a title and the A1 range of its data.
 */
public class Chart extends EmbedObject
{
    private String _title;
    private String _chartRange;

    public Chart(String name)
    {
        super(name);
    }

    public String getTitle()
    {
        return _title;
    }

    public void setTitle(String title)
    {
        _title = title;
    }

    public String getChartRange()
    {
        return _chartRange;
    }

    public void setChartRange(String range)
    {
        _chartRange = range;
    }
}
