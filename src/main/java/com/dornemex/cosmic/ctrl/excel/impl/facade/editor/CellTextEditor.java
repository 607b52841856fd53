/*
 * A plain Swing text field used as the cell editor; its only change from the default is a
 * one-pixel black line border.
 */
package com.dornemex.cosmic.ctrl.excel.impl.facade.editor;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

/**
 * The in-place text editor of a cell: it shows a cell's value or formula while the cell is edited.
 */
public class CellTextEditor extends JTextField
{
    private static final long serialVersionUID = 1L;

    public CellTextEditor()
    {
        setBorder(BorderFactory.createLineBorder(java.awt.Color.BLACK));
    }
}
