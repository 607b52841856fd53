/*
 * A small icon button for an in-cell editor that drops down a scrolled KDList in a JPopupMenu,
 * sized by PopupListLayout. The isPopping flag records whether the list is down: popDownList
 * toggles it, and setPopupVisible calls popDownList only when the requested state differs. The
 * mouse, Alt+Up/Down, Enter and clicks on the list all lead to commitValue, which hands the
 * selected value to the selection listener and then closes the list. Callers must set
 * parentDimension before the first drop-down, because both the placement and the layout read it.
 * The update listener runs before each opening so the caller can refill the list.
 */
package com.dornemex.cosmic.ctrl.excel.impl.facade;

import com.dornemex.cosmic.ctrl.excel.impl.icons.ResourceManager;
import com.dornemex.cosmic.ctrl.swing.DefaultKingdeeListCellRenderer;
import com.dornemex.cosmic.ctrl.swing.KDList;
import com.dornemex.cosmic.ctrl.swing.KDScrollPane;
import com.dornemex.cosmic.ctrl.swing.KDWorkButton;
import com.dornemex.cosmic.ctrl.swing.plaf.KingdeeBorders;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/**
 * Excel单元格内置编辑器模式里的选择按钮<br>
 * 点击它可以弹出一个下拉列表（KDList），用户可以选择相应的值
 * 
 */
public class PopupListButton extends KDWorkButton
{
	/**
	 * Normal and pressed icons, swapped as the list closes and opens; the button is sized to the
	 * normal one.
	 */
	private Icon originIcon;
	private Icon pressedIcon;

	private KDScrollPane sp;
	private JPopupMenu popup;
	private KDList list;

	private PopupListButtonHandler lbHandler;
	private Dimension parentDimension;

	/**
	 * True while the list is counted as shown; it drives the toggle in popDownList and the key
	 * handling.
	 */
	private boolean isPopping;

	/**
	 * Receives the chosen value as the event source.
	 */
	private ActionListener listSelectedListener;
	/**
	 * Called with a null event just before each opening.
	 */
	private ActionListener listUpdateDataListener;
	private ListListener listListener;

	public PopupListButton()
	{
		super();
		installDefaults();
		installListeners();
		layoutComponents();
	}

	private void installDefaults()
	{
		originIcon = ResourceManager.getImageIcon("popuplistbtn_icon1.gif");
		pressedIcon = ResourceManager.getImageIcon("popuplistbtn_icon2.gif");
		setBorder(null);

		setIcon(originIcon);

		list = new KDList();
		list.setCellRenderer(new DefaultKingdeeListCellRenderer() {
			protected String getDrawingText(Object item) {
				if ("".equals(item.toString())) {		// 只显示 " " 空格，避免空的listitem不显示
					return " ";
				}
				return item.toString();
			}
		});
		sp = new KDScrollPane(list);
		// The list and the popup never take focus, so key presses keep reaching the button's key
		// listener, which moves the selection.
		list.setFocusable(false);

		// Width is set by the layout, so no horizontal scrolling.
		sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		sp.setBorder(KingdeeBorders.createWideEditorBorder());
		
		popup = new JPopupMenu() {
			// However the popup closes (a click elsewhere, removeNotify), the button returns to its
			// normal icon and, once the closing event is handled, counts the list as down. A press
			// on the button itself still closes it through popDownList first.
			public void setVisible(boolean b) {
				if (!b) {
					setIcon(originIcon);
					SwingUtilities.invokeLater(() -> isPopping = isVisible());
				}
				super.setVisible(b);
			}
		};
		popup.setFocusable(false);
		popup.setBorder(BorderFactory.createEmptyBorder());
		popup.setLayout(new PopupListLayout());

		popup.add(sp);
	}

	private void installListeners()
	{
		lbHandler = new PopupListButtonHandler();
		addMouseListener(lbHandler);
		addKeyListener(lbHandler);

		listListener = new ListListener();
		list.addMouseListener(listListener);
		list.addMouseMotionListener(listListener);
	}

	private void layoutComponents()
	{
		this.setLayout(null);
		this.setBounds(0, 0, originIcon.getIconWidth(), originIcon.getIconHeight());
	}

	private void popDownList()
	{
		// Closed: refresh the data, position the popup and open it. Open: close it.
		if (!isPopping) {
			if (listUpdateDataListener != null) {
				listUpdateDataListener.actionPerformed(null);
			}

			JRootPane rp = this.getRootPane();
			Dimension rd = rp.getSize();

			Rectangle rect = this.getBounds();
			Point op = rect.getLocation();
			op = SwingUtilities.convertPoint(this.getParent(), op, rp);
			Toolkit defaultToolkit = Toolkit.getDefaultToolkit();
			Dimension sd = defaultToolkit.getScreenSize();
			Insets screenInsets = defaultToolkit.getScreenInsets(this.getGraphicsConfiguration());

			// 底部剩余 = 屏幕高度 - floor Y - Frame高度
			int bottomHeight = sd.height - rp.getLocationOnScreen().y - rd.height;
			int popupHeight = popup.getPreferredSize().height;

			// Example: a button at y 700 in the root pane, 20 high, with a popup 164 high gives
			// 884, which is under 800 + 180 − 40 inset = 940, so the list opens below.
			if (op.y + rect.height + popupHeight < rd.height + bottomHeight - screenInsets.bottom) {
				// The x is shifted left by parentDimension.width, and the layout makes the popup
				// that width plus the button's width, so its right edge lines up with the
				// button's.
				Point p = new Point(rect.x - parentDimension.width, rect.y + rect.height);
				// JPopupMenu.show takes coordinates relative to the invoker, so the point is
				// converted into the button's own space.
				p = SwingUtilities.convertPoint(this.getParent(), p, this);
				popup.show(this, p.x, p.y);
			} else {
				// Above: the popup's bottom edge sits parentDimension.height above the button's
				// bottom edge.
				Point p = new Point(rect.x - parentDimension.width, rect.y + rect.height - parentDimension.height - popupHeight);
				p = SwingUtilities.convertPoint(this.getParent(), p, this);
				popup.show(this, p.x, p.y);
			}
			
			isPopping = true;
			this.setIcon(pressedIcon);
		} else {
			// The overridden setVisible also restores the icon and schedules a re-read of the
			// visibility.
			popup.setVisible(false);
			isPopping = false;
			this.setIcon(originIcon);
		}
	}

	public void removeNotify() {
		// Closes the popup when the button leaves its display hierarchy, so the list does not stay
		// up without its editor.
		popup.setVisible(false);
		super.removeNotify();
	}
	
	public void setPopupVisible(boolean b)
	{
		// Does nothing while the button is hidden.
		if (!isVisible()) {
			return;
		}
		// Toggles only on a change, so asking twice for the same state acts once.
		if (isPopping != b) {
			popDownList();
		}
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(originIcon.getIconWidth(), originIcon.getIconHeight());
	}

	public void setListData(Object[] listData)
	{
		list.setListData(listData);
	}

	public void setSelectedValue(Object o)
	{
		list.setSelectedValue(o, true);
	}

	public void setParentDimension(Dimension parentDimension)
	{
		this.parentDimension = parentDimension;
	}

	public void setActionListener(ActionListener listSelectedListener)
	{
		this.listSelectedListener = listSelectedListener;
	}

	public void setUpdateDataListener(ActionListener listUpdateDataListener)
	{
		this.listUpdateDataListener = listUpdateDataListener;
	}

	private void commitValue()
	{
		Object o = list.getSelectedValue();
		// With nothing selected the list just closes and the listener is not called.
		if (o == null) {
			setPopupVisible(false);
			return;
		}
		if (listSelectedListener != null) {
			listSelectedListener.actionPerformed(new ActionEvent(o, 0, ""));
		}
		setPopupVisible(false);
	}

	private class PopupListButtonHandler extends MouseAdapter implements KeyListener
	{
		public void mousePressed(MouseEvent e)
		{
			// Each press toggles the list.
			setPopupVisible(!isPopping);
		}

		public void keyPressed(KeyEvent e)
		{
			// Escape is consumed only when the list is open; otherwise it passes on to other key
			// listeners.
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				if (!isPopping) {
					return;
				}
				setPopupVisible(false);
				e.consume();
			} else if (e.isAltDown() && e.getKeyCode() == KeyEvent.VK_UP) {
				if (isPopping) {
					commitValue();
				} else {
					setPopupVisible(true);
				}
				e.consume();
			} else if (e.isAltDown() && e.getKeyCode() == KeyEvent.VK_DOWN) {
				if (isPopping) {
					commitValue();
				} else {
					setPopupVisible(true);
				}
				e.consume();
			}
			
			else if (e.getKeyCode() == KeyEvent.VK_DOWN) {    // 如果箭头向下
				
				if (!isPopping) {                            // 且下拉没有弹出 
					return;
				}
				int selectedIndex = -1;
				int itemCount = list.getElementCount();      // 总行数
				
				selectedIndex = list.getSelectedIndex();     // 选中行
				// Example: with 5 items, index 4 stays 4 and index 2 becomes 3; with no selection,
				// -1 becomes 0.
				if (selectedIndex < itemCount - 1) {         // 如果选中行不是最后一行
					selectedIndex ++;						 // 则选中下一行
				}
				list.setSelectedIndex(selectedIndex);
				list.ensureIndexIsVisible(selectedIndex);
				e.consume();
				
			} else if (e.getKeyCode() == KeyEvent.VK_UP) {
				
				if (!isPopping) {
					return;
				}
				int selectedIndex = -1;
				
				selectedIndex = list.getSelectedIndex();
				// The first row stays selected when Up is pressed there.
				if (selectedIndex > 0) {
					selectedIndex --;
				}
				list.setSelectedIndex(selectedIndex);
				list.ensureIndexIsVisible(selectedIndex);
				e.consume();
				
			} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				
				if (!isPopping) {
					return;
				}
				commitValue();
				e.consume();
				
			}
		}

		public void keyReleased(KeyEvent e)
		{
		}

		public void keyTyped(KeyEvent e)
		{
		}
	}

	private class ListListener extends MouseAdapter implements MouseMotionListener
	{
		public void mouseClicked(MouseEvent e)
		{
			// Commits whatever row the hover has already selected.
			commitValue();
		}

		public void mouseDragged(MouseEvent e)
		{
		}

		public void mouseMoved(MouseEvent e)
		{
			// Selection follows the pointer within the visible part of the list, so a click
			// commits the row under it.
			Point location = e.getPoint();
			Rectangle r = new Rectangle();
			list.computeVisibleRect(r);
			if (r.contains(location)) {
				list.setSelectedIndex(list.locationToIndex(location));
			}
		}
	}

	private class PopupListLayout implements LayoutManager
	{
		/**
		 * A fixed 20 pixels per row, not taken from the renderer.
		 */
		private int rowHeight = 20;
		private int insets = 4;
		private int listCellCountPerPage = 8;

		public void addLayoutComponent(String name, Component comp)
		{
		}

		public void removeLayoutComponent(Component comp)
		{
		}

		public Dimension preferredLayoutSize(Container parent)
		{
			int rowCount = list.getElementCount();
			// Example: 12 items show 8 rows, 160 + 4 = 164 high; 3 items give 64; an empty list
			// gives 4.
			int pageRowCount = listCellCountPerPage >= rowCount ? rowCount : listCellCountPerPage;
			int height = rowHeight * pageRowCount;
			// getBounds resolves to the outer button, since this layout has no bounds of its own,
			// so the width is the parent's width plus the button's width.
			int width = parentDimension.width + getBounds().width;
			
			return new Dimension(width, height + insets);
		}

		public Dimension minimumLayoutSize(Container parent)
		{
			return preferredLayoutSize(parent);
		}

		public void layoutContainer(Container parent)
		{
			int rowCount = list.getElementCount();
			int pageRowCount = listCellCountPerPage >= rowCount ? rowCount : listCellCountPerPage;
			int height = rowHeight * pageRowCount;
			int width = parentDimension.width + getBounds().width;
			
			// The scroll pane fills the same size that preferredLayoutSize reports.
			sp.setBounds(0, 0, width, height + insets);
		}
	}
}
