/*
 * Holds a name that can be changed and a private bounds rectangle that only the two bounds methods
 * read and write.
 */
package com.dornemex.cosmic.ctrl.excel.model.struct.embed;

import java.awt.Rectangle;

/**
 * An object floating over a sheet (picture, chart, ...), placed in sheet pixels.
 */
public class EmbedObject
{
    private String _name;
    private final Rectangle _bounds = new Rectangle();

    public EmbedObject(String name)
    {
        _name = name;
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public Rectangle getBounds()
    {
        // Returns a copy, so changing the returned rectangle does not move the object; setBounds
        // also only copies r's values.
        return new Rectangle(_bounds);
    }

    public void setBounds(Rectangle r)
    {
        _bounds.setBounds(r);
    }
}
