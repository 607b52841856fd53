/*
 * Builds one tip panel on the first show and reuses it. Showing adds it at the top of the
 * control's BorderLayout, and hiding removes it. Whether a tip is shown is judged only by the
 * panel's parent being the control. The close button calls hideMessageTipPanel, so a tip shown
 * without that button stays until code hides it.
 */
package com.dornemex.cosmic.ctrl.excel.impl;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The message tip bar over the control's grid.
 */
public class FacadeManager
{
    private final SpreadContext _context;
    private JPanel _tipPanel;
    private JLabel _tipLabel;
    private JButton _close;

    FacadeManager(SpreadContext context)
    {
        _context = context;
    }

    /**
     * Shows the message over the grid, with a close button when closable; a null icon shows the
     * warning icon.
     */
    public void showMessageTipPanel(String message, boolean closable, Icon icon)
    {
        // The label and button are created together with the panel, so the lines after this block
        // can always use them.
        if (_tipPanel == null)
        {
            _tipPanel = new JPanel(new BorderLayout(6, 0));
            _tipPanel.setBackground(new Color(255, 250, 205));
            _tipPanel.setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 3));
            _tipLabel = new JLabel();
            _close = new JButton("×");
            _close.setBorderPainted(false);
            _close.setContentAreaFilled(false);
            _close.addActionListener(e -> hideMessageTipPanel());
            _tipPanel.add(_tipLabel, BorderLayout.CENTER);
            _tipPanel.add(_close, BorderLayout.EAST);
        }
        _tipLabel.setIcon(icon != null ? icon : UIManager.getIcon("OptionPane.warningIcon"));
        _tipLabel.setText(message);
        _close.setVisible(closable);
        // Adding the panel while it is already shown re-adds it in the same place. revalidate and
        // repaint are needed because the control is already laid out.
        _context.add(_tipPanel, BorderLayout.NORTH);
        _context.revalidate();
        _context.repaint();
    }

    public void hideMessageTipPanel()
    {
        // If the tip was never shown or is already hidden, this does nothing.
        if (_tipPanel != null && _tipPanel.getParent() == _context)
        {
            _context.remove(_tipPanel);
            _context.revalidate();
            _context.repaint();
        }
    }

    /**
     * The shown message, or null.
     */
    public String getMessageTip()
    {
        return _tipPanel != null && _tipPanel.getParent() == _context ? _tipLabel.getText() : null;
    }
}
