/*
 * A menu row that wraps one component: buttons and separators are kept in the panel but drawn by
 * the panel itself, while any other component is positioned inside the row and paints itself. Each
 * paint fills the background for the current state (normal, hovered, disabled), then draws the
 * left icon strip, the two vertical divider lines and, for assist buttons, a small arrow, and
 * finally draws the button's icon and text. A mouse listener sets the hover flag that painting
 * reads. For assist buttons it opens their popup beside the row. For plain buttons it closes the
 * enclosing window and then fires the button.
 */
package com.dornemex.cosmic.ctrl.excel.impl.facade;

import com.dornemex.cosmic.ctrl.swing.KDPanel;
import com.dornemex.cosmic.ctrl.swing.KDPopupMenu;
import com.dornemex.cosmic.ctrl.swing.KDWorkButton;
import com.dornemex.cosmic.ctrl.swing.plaf.PaintUtil;
import com.dornemex.cosmic.ctrl.swing.resource.KDResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * 
 *         出现带一个小箭头的按钮item
 */

public class LittleArrowButtonItem extends KDPanel {

	/**
	 * State codes passed to paintLeftBackground and paintMiddleSeparator; BG_INIT falls into their
	 * default branch.
	 */
	private static final int BG_INIT = 0;
	private static final int BG_ROLLVER = 1;
	private static final int BG_DISABLE = 2;

	/**
	 * Width of the left icon strip; the static block replaces the initial 22 with the
	 * look-and-feel value plus 3.
	 */
	private static int leftAreaWidth = 22;

	/**
	 * Shared by every instance, and each constructor only ever raises it, so all rows draw at the
	 * widest width computed so far.
	 */
	private static int menuWidth = 200;

	private int menuHeight = 20;

	protected static Icon initArrowIcon;

	protected static Icon selectedArrowIcon;

	protected static Icon disabledArrowIcon;

	private JComponent wrappedComp;

	private boolean isMouseOver;

	/**
	 * True while the panel draws the wrapped component itself; cleared for anything that is not a
	 * JButton or JSeparator.
	 */
	private boolean selfRender = true;

	static {
		// Expects the look and feel to hold an Integer under this key; for example, a value of 19
		// gives a strip 22 pixels wide.
		leftAreaWidth = ((Integer) UIManager.get("MenuItem.leftAreaWidth"))
				.intValue() + 3;
		initArrowIcon = new ImageIcon(KDResourceManager
				.getImage("toolbar_group_arrowhead3.gif"));
		selectedArrowIcon = new ImageIcon(KDResourceManager
				.getImage("toolbar_group_arrowhead1.gif"));
		disabledArrowIcon = new ImageIcon(KDResourceManager
				.getImage("toolbar_group_arrowhead2.gif"));
	}

	/**
	 * 使用包裹组件的构造函数
	 * 
	 * @param wrappedComp
	 */
	public LittleArrowButtonItem(JComponent wrappedComp) {
		this.wrappedComp = wrappedComp;
		Dimension preferredSize = wrappedComp.getPreferredSize();
		menuHeight = (int) preferredSize.getHeight();
		// Example: a preferred width of 150 plus a strip of 22 gives 172, so the width stays 200;
		// a preferred width of 190 would raise it to 212.
		menuWidth = Math.max((int) preferredSize.getWidth() + leftAreaWidth,
				menuWidth);
		littleArrowButtonItemMouseListener = new LittleArrowButtonItemMouseListener();
		addMouseListener(littleArrowButtonItemMouseListener);
		layoutComponents();
	}

	private void layoutComponents() {
		setLayout(null);
		add(wrappedComp);
		// The component is added but parked at x 300 with zero size, so it stays in the hierarchy
		// for its enabled and visible state without showing.
		wrappedComp.setBounds(300, 0, 0, 0);
		if (wrappedComp instanceof JButton || wrappedComp instanceof JSeparator) {
			// 按钮和分隔线由本组件自行绘制
		} else {
			selfRender = false;
			Dimension preferredSize = wrappedComp.getPreferredSize();
			// Other components sit at x 28, just right of the strip, at their preferred size.
			wrappedComp.setBounds(28, 0, preferredSize.width,
					preferredSize.height);
		}
	}

	/**
	 * Row visibility follows the wrapped component, so hiding the button hides the row.
	 */
	public boolean isVisible() {
		return wrappedComp.isVisible();
	}

	public Dimension getPreferredSize() {
		// Separators get a fixed height of 4, which leaves room for the lines drawn at y 2 and y
		// 3.
		if (wrappedComp instanceof JSeparator)
			return new Dimension(menuWidth, 4);
		return new Dimension(menuWidth, menuHeight);
	}

	public JComponent getWrappedComponent() {
		return wrappedComp;
	}

	/**
	 * Background first, so the icon and text land on top of it.
	 */
	protected void paintComponent(Graphics g) {
		paintBackground(g);
		paintSelfComponent(g);
	}

	protected void paintSelfComponent(Graphics g) {
		if (wrappedComp instanceof JSeparator) {
			// 分隔线
			g.setColor(UIManager.getColor("MenuItem.separatorShadow"));
			// Two one-pixel lines in a light and a dark colour, both starting just past the
			// divider lines at leftAreaWidth and leftAreaWidth + 1.
			g.drawLine(leftAreaWidth + 2, 2, menuWidth, 2);
			g.setColor(UIManager.getColor("MenuItem.separatorDarkShadow"));
			g.drawLine(leftAreaWidth + 2, 3, menuWidth, 3);
			return;
		}
		// 按钮
		if (selfRender) {
			// Separators returned above, so at this point the wrapped component is a button, which
			// is read as a KDWorkButton for its icon and text.
			KDWorkButton btn = (KDWorkButton) wrappedComp;
			if (wrappedComp.isEnabled()) {// 可用
				Icon icon = btn.getIcon();
				String text = btn.getText();
				// Hover only changes the text colour; the icon always goes at (2, 2) inside the
				// strip and the text baseline at x 30, y 14.
				if (isMouseOver) {
					g.setColor(UIManager.getColor("MenuItem.selectionForeground"));
					if (icon != null) {
						icon.paintIcon(this, g, 2, 2);
					}
					if (text != null) {
						g.drawString(text, 30, 14);
					}

				} else {
					g.setColor(UIManager.getColor("MenuItem.foreground"));
					if (icon != null) {
						icon.paintIcon(this, g, 2, 2);
					}
					if (text != null) {
						g.drawString(text, 30, 14);
					}
				}
			} else {// 不可用
				g.setColor(UIManager.getColor("MenuItem.disabledForeground"));// 禁用
																				// Menu前景颜色
				Icon icon = btn.getDisabledIcon();
				String text = btn.getText();
				if (icon != null) {
					icon.paintIcon(this, g, 2, 2);
				}
				if (text != null) {
					g.drawString(text, 30, 14);
				}
			}
		}
	}

	protected void paintBackground(Graphics g) {
		Color oldColor = g.getColor();
		// The wrapped component's enabled state and the hover flag choose among three colour sets
		// for the fill, the strip, the dividers and the arrow.
		if (wrappedComp.isEnabled()) {// 可用
			if (isMouseOver) {
				g.setColor(UIManager.getColor("MenuItem.selectionBackground")); // 选中
				// The fill starts at leftAreaWidth because paintLeftBackground paints the strip to
				// the left of it.
				g.fillRect(leftAreaWidth, 0, menuWidth, menuHeight);
				paintLeftBackground(g, BG_ROLLVER);
				paintMiddleSeparator(g, BG_ROLLVER);
				if (this.wrappedComp instanceof KDWorkButton
						&& ((KDWorkButton) this.wrappedComp).isAssitButton()) {
					// Assist buttons get an arrow 16 pixels in from the row's right edge, in the
					// icon that matches the state.
					LittleArrowButtonItem.selectedArrowIcon.paintIcon(this, g,
							menuWidth - 16, 2);
				}

			} else {// 正常
				g.setColor(UIManager.getColor("MenuItem.background")); // 正常
				g.fillRect(leftAreaWidth, 0, menuWidth, menuHeight);
				paintLeftBackground(g, BG_INIT);
				paintMiddleSeparator(g, BG_INIT);
				if (this.wrappedComp instanceof KDWorkButton
						&& ((KDWorkButton) this.wrappedComp).isAssitButton()) {
					LittleArrowButtonItem.initArrowIcon.paintIcon(this, g,
							menuWidth - 16, 2);
				}

			}
		} else {// 不可用
			g.setColor(UIManager.getColor("MenuItem.disabledBackground")); // 禁用
																			// Menu背景颜色
			g.fillRect(leftAreaWidth, 0, menuWidth, menuHeight);
			paintLeftBackground(g, BG_DISABLE);
			paintMiddleSeparator(g, BG_DISABLE);
			if (this.wrappedComp instanceof KDWorkButton
					&& ((KDWorkButton) this.wrappedComp).isAssitButton()) {
				LittleArrowButtonItem.disabledArrowIcon.paintIcon(this, g,
						menuWidth - 16, 2);
			}
		}
		// Restores the caller's colour so later painting is unaffected.
		g.setColor(oldColor);
	}
	protected void paintLeftBackground(Graphics g, int state) {
		// Covers only the strip, at the full row height.
		Rectangle rect = new Rectangle(0, 0, leftAreaWidth, menuHeight);
		switch (state) {
		case BG_ROLLVER:// 划过
			PaintUtil.drawShadow(g, 1.0f, 1.0f, UIManager
					.getColor("MenuItem.leftRollBgShadow"), leftAreaWidth, 1.0f,
					UIManager.getColor("MenuItem.leftRollBgDarkShadow"), rect, 0);
			break;
		case BG_DISABLE:// 禁用
			PaintUtil.drawShadow(g, 1.0f, 1.0f, UIManager
					.getColor("MenuItem.leftDisableShadow"), leftAreaWidth,
					1.0f, UIManager
							.getColor("MenuItem.leftDisableDarkShadow"), rect,
					0);
			break;
		default:// 正常
			PaintUtil.drawShadow(g, 1.0f, 1.0f, UIManager
					.getColor("MenuItem.leftBgShadow"), leftAreaWidth, 1.0f,
					UIManager.getColor("MenuItem.leftBgDarkShadow"), rect, 0);
			break;
		}
	}

	protected void paintMiddleSeparator(Graphics g, int state) {
		// The two vertical lines at leftAreaWidth and leftAreaWidth + 1 divide the strip from the
		// content area.
		int h = menuHeight;
		switch (state) {
		case BG_ROLLVER:// 划过
			g.setColor(UIManager.getColor("MenuItem.separatorRollShadow"));
			g.drawLine(leftAreaWidth, 0, leftAreaWidth, h);
			g.setColor(UIManager.getColor("MenuItem.separatorRollDarkShadow"));
			g.drawLine(leftAreaWidth + 1, 0, leftAreaWidth + 1, h);
			break;
		case BG_DISABLE:// 禁用
			g.setColor(UIManager.getColor("MenuItem.separatorDisableShadow"));
			g.drawLine(leftAreaWidth, 0, leftAreaWidth, h);
			g.setColor(UIManager
					.getColor("MenuItem.separatorDisableDarkShadow"));
			g.drawLine(leftAreaWidth + 1, 0, leftAreaWidth + 1, h);
			break;
		default:// 正常
			g.setColor(UIManager.getColor("MenuItem.separatorShadow"));
			g.drawLine(leftAreaWidth, 0, leftAreaWidth, h);
			g.setColor(UIManager.getColor("MenuItem.separatorDarkShadow"));
			g.drawLine(leftAreaWidth + 1, 0, leftAreaWidth + 1, h);
			break;
		}

	}

	/**
	 * 订阅鼠标事件
	 */
	private MouseListener littleArrowButtonItemMouseListener;

	/**
	 * 鼠标事件处理器
	 */
	private class LittleArrowButtonItemMouseListener extends MouseAdapter {

		public LittleArrowButtonItemMouseListener() {
		}

		public void mouseEntered(MouseEvent e) {
			// Separator rows never take the hover highlight.
			if (!(wrappedComp instanceof JSeparator)) {
				isMouseOver = true;
				repaint();
			}
			 // Closes any open menu path when the pointer enters, so only this row's popup can
			 // appear.
			 MenuSelectionManager.defaultManager().clearSelectedPath();
			if (wrappedComp instanceof KDWorkButton
					&& ((KDWorkButton) wrappedComp).isAssitButton()) {
				// A disabled assist button still highlights but opens nothing.
				if (!((KDWorkButton) wrappedComp).isEnabled()) {
					return;
				}
				KDPopupMenu pm = ((KDWorkButton) wrappedComp).getAssistPopup();
				pm.setInvoker(wrappedComp);
				Point p = getLocationOnScreen();
				Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
				// Example: a row at screen x 800 that is 200 wide, with a popup 150 wide on a
				// screen 1024 wide, gives 1150, which is over 1024, so the popup goes at x 650, to
				// the left of the row; in both cases its top aligns with the row.
				if (p.x + getWidth() + pm.getPreferredSize().getWidth() <= d.width) {
					pm.setLocation(p.x + getWidth(), p.y);
				} else {
					pm.setLocation(p.x - (int) pm.getPreferredSize().getWidth(), p.y);
				}
				pm.setVisible(true);
			}
		}

		/**
		 * Leaving the row only clears the highlight; an open popup stays up.
		 */
		public void mouseExited(MouseEvent e) {
			if (!(wrappedComp instanceof JSeparator)) {
				isMouseOver = false;
				repaint();
			}
		}

		public void mouseClicked(MouseEvent e) {
			if (wrappedComp instanceof KDWorkButton
					&& ((KDWorkButton) wrappedComp).isAssitButton()
					&& ((KDWorkButton) wrappedComp).isEnabled()) {
				KDPopupMenu pm = ((KDWorkButton) wrappedComp).getAssistPopup();
				pm.setInvoker(wrappedComp);
				// The popup may already be open from hovering, in which case the click changes
				// nothing.
				if (pm.isShowing()) { // 菜单已经显示
					return;
				}
				Point p = getLocationOnScreen();
				Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
				if (p.x + getWidth() + pm.getPreferredSize().getWidth() <= d.width) {
					pm.setLocation(p.x + getWidth(), p.y);
				} else {
					pm.setLocation(p.x - (int) pm.getPreferredSize().getWidth(), p.y);
				}
				pm.setVisible(true);// 允许菜单可见
			} else if (wrappedComp instanceof JButton) {
				if (wrappedComp.isEnabled()) {
					// Hides the window holding this row before the button's action runs.
					SwingUtilities.getWindowAncestor(LittleArrowButtonItem.this)
							.hide();
					((JButton) wrappedComp).doClick();
				}
			}
		}
	}
}
