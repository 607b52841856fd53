/*
 * Gives every spreadsheet action one fixed order: the edit manager's stopEdit runs before the
 * subclass's doAction, so the action works on committed cell text rather than the text still in
 * the editor.
 */
package com.dornemex.cosmic.ctrl.excel.impl.action;

import com.dornemex.cosmic.ctrl.excel.impl.SpreadContext;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An action of the spreadsheet control: an edit in progress is committed first, then doAction
 * works on the context's book.
 */
public abstract class SpreadAction extends AbstractAction
{
    private static final long serialVersionUID = 1L;

    /**
     * Set once by the constructor and shared with subclasses.
     */
    protected SpreadContext _context;

    public SpreadAction(SpreadContext context)
    {
        _context = context;
    }

    public void actionPerformed(ActionEvent e)
    {
        _context.getEditManager().stopEdit();
        doAction(e);
    }

    protected abstract void doAction(ActionEvent e);
}
