/*
 * Rebuilds its tab labels on each setTabs call and routes presses on them to the registered action
 * listeners and, on a right press, to the popup provider's menu. The listener list and the
 * provider are the only state kept between calls. Each label captures its index when built, so
 * indexes hold only until the next setTabs. Tabs sit left to right in a FlowLayout with 1 pixel
 * between them.
 */
package com.dornemex.cosmic.ctrl.excel.core;

import com.dornemex.cosmic.ctrl.excel.impl.facade.MultiLanguageKeys;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * The sheet tab bar: one tab per shown sheet, the active one raised, selected ones white, each in
 * its tab colour. A click fires an action whose command is the tab's index (with the Ctrl modifier
 * for a multi-select click); a right click fires too, then shows the popup provider's menu.
 */
public class TabbedBar extends JPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Gives the menu the bar shows on a right click.
     */
    public interface ITabbedBarPopupProvider
    {
        JPopupMenu getCtrlPopup();
    }

    private ITabbedBarPopupProvider _provider;
    /**
     * Every press reaches every listener added here, in the order they were added.
     */
    private final List<ActionListener> _listeners = new ArrayList<ActionListener>();

    public TabbedBar()
    {
        super(new FlowLayout(FlowLayout.LEFT, 1, 0));
    }

    public static String getLocalText(String key)
    {
        return MultiLanguageKeys.getLocalText(key);
    }

    public void setPopupProvider(ITabbedBarPopupProvider provider)
    {
        _provider = provider;
    }

    public void addActionListener(ActionListener l)
    {
        _listeners.add(l);
    }

    /**
     * Shows the tabs: titles, tab colours (null for none), selected flags and the active index.
     */
    public void setTabs(String[] titles, Color[] colors, boolean[] selected, int active)
    {
        // Old labels, along with their mouse listeners, go away with removeAll before the new ones
        // are built.
        removeAll();
        // colors and selected must be at least as long as titles. active may be any int; a value
        // outside the range leaves no tab active.
        for (int i = 0; i < titles.length; i++)
        {
            final int index = i;
            JLabel tab = new JLabel(" " + titles[i] + " ");
            // The component name is the bare title, without the padding spaces of the label's
            // text.
            tab.setName(titles[i]);
            tab.setOpaque(true);
            tab.setBackground(selected[i] ? Color.WHITE : new Color(0xDDDDDD));
            // The active tab gets no top line and a 3-pixel bottom line; the others get a 1-pixel
            // line all round, in the tab colour or gray.
            tab.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createMatteBorder(i == active ? 0 : 1, 1, i == active ? 3 : 1, 1,
                            colors[i] != null ? colors[i] : Color.GRAY),
                    BorderFactory.createEmptyBorder(2, 4, 2, 4)));
            if (i == active)
            {
                tab.setFont(tab.getFont().deriveFont(java.awt.Font.BOLD));
            }
            tab.addMouseListener(new MouseAdapter()
            {
                // Fires on press rather than on click, so the action arrives before the mouse
                // button is released.
                public void mousePressed(MouseEvent e)
                {
                    // The popup is shown relative to the bar, so the press point is converted from
                    // the label's coordinates to the bar's.
                    java.awt.Point at = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), TabbedBar.this);
                    // Ctrl with a right press carries no modifier, so a right press is never taken
                    // as a multi-select.
                    int mod = e.isControlDown() && !SwingUtilities.isRightMouseButton(e) ? InputEvent.CTRL_DOWN_MASK : 0;
                    ActionEvent ae = new ActionEvent(TabbedBar.this, ActionEvent.ACTION_PERFORMED,
                            String.valueOf(index), e.getWhen(), mod);
                    // Iterates over a copy, so a listener may add listeners, or call setTabs,
                    // while the event is being delivered.
                    for (ActionListener l : new ArrayList<ActionListener>(_listeners))
                    {
                        l.actionPerformed(ae);
                    }
                    // Listeners run first, so they can act on the pressed tab, for example by
                    // making it active, before the menu is requested.
                    if (SwingUtilities.isRightMouseButton(e) && _provider != null)
                    {
                        _provider.getCtrlPopup().show(TabbedBar.this, at.x, at.y);
                    }
                }
            });
            add(tab);
        }
        // removeAll and add alone do not lay out or repaint the panel, so both calls follow the
        // rebuild.
        revalidate();
        repaint();
    }
}
