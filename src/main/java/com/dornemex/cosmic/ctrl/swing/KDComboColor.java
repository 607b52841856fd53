/*
 * Builds a colour field from a picture button and an arrow button in a border layout. The colour
 * is held in a DefaultColorSelectionModel, and both listener kinds are kept in one
 * EventListenerList. showPalette builds a new popup each time; every entry in it hides the popup
 * and calls pickColor, the only path that reaches data change listeners. ColorIcon reads the model
 * and the picture on each paint, so a change needs only a repaint or a revalidate. paintColor is
 * shared by the palette swatches and the view picture.
 */
package com.dornemex.cosmic.ctrl.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.colorchooser.DefaultColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import com.dornemex.cosmic.ctrl.swing.common.i18n.CtrlSwingMessages;
import com.dornemex.cosmic.ctrl.swing.event.ComboColorViewPicClickEvent;
import com.dornemex.cosmic.ctrl.swing.event.ComboColorViewPicClickListener;
import com.dornemex.cosmic.ctrl.swing.event.DataChangeEvent;
import com.dornemex.cosmic.ctrl.swing.event.DataChangeListener;

/**
 * 颜色选择框。The arrow opens a palette: the default colour (with its prompt), 40 colours and
 * "more colours" (a colour chooser). A colour picked there goes into the selection model (whose
 * change listeners are told) and to the data change listeners. {@link #setColor(Color)} changes
 * the selection model only.
 * <p>
 * Style 2 shows a picture button (the picture over a bar of the current colour); clicking it tells
 * the view picture click listeners the current colour. Other styles show the colour itself, and a
 * click on it opens the palette.
 */
public class KDComboColor extends JPanel {

	private static final long serialVersionUID = 1L;

	/** No colour: fully transparent. */
	public static final Color TRANSPARENTCOLOR = new Color(255, 255, 255, 0);

	/**
	 * Holds 40 packed RGB ints that fill the 5 by 8 palette grid row by row; Color(int) ignores
	 * the top byte, so every cell is opaque.
	 */
	private static final int[] PALETTE = { 0x000000, 0x993300, 0x333300, 0x003300, 0x003366, 0x000080,
			0x333399, 0x333333, 0x800000, 0xFF6600, 0x808000, 0x008000, 0x008080, 0x0000FF, 0x666699,
			0x808080, 0xFF0000, 0xFF9900, 0x99CC00, 0x339966, 0x33CCCC, 0x3366FF, 0x800080, 0x969696,
			0xFF00FF, 0xFFCC00, 0xFFFF00, 0x00FF00, 0x00FFFF, 0x00CCFF, 0x993366, 0xC0C0C0, 0xFF99CC,
			0xFFCC99, 0xFFFF99, 0xCCFFCC, 0xCCFFFF, 0x99CCFF, 0xCC99FF, 0xFFFFFF };

	/**
	 * Starts black and never holds null, because setSelectedColor ignores null; callers reach its
	 * change listeners through getSelectionModel.
	 */
	private final DefaultColorSelectionModel selectionModel = new DefaultColorSelectionModel(Color.black);
	/**
	 * One list holds both listener kinds, keyed by their class.
	 */
	private final EventListenerList listeners = new EventListenerList();
	/**
	 * Fixed at construction, because it decides both the listener and the look of viewPic.
	 */
	private final int style;
	private final JButton viewPic = new JButton();
	private final KDArrowButton arrow = new KDArrowButton(SwingConstants.SOUTH);
	private Icon picture;
	/**
	 * The colour given by the palette's top button; it is kept apart from the model, though both
	 * start black.
	 */
	private Color defaultColor = Color.black;
	private String defaultColorPrompt = CtrlSwingMessages.getMLS("automatic", "自动");

	public KDComboColor() {
		// Style 1 is the colour style; since only 2 is tested, every other value behaves the same.
		this(1);
	}

	public KDComboColor(int style) {
		super(new BorderLayout());
		this.style = style;
		// Neither button takes focus, so a click leaves focus where it was.
		viewPic.setFocusable(false);
		viewPic.setMargin(new Insets(1, 1, 1, 1));
		viewPic.setIcon(new ColorIcon());
		if (style == 2) {
			viewPic.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					fireViewPicClicked();
				}
			});
		} else {
			// In the colour style the button draws no border or background, so the colour bar is
			// its whole look, and the panel takes a grey line border instead.
			viewPic.setBorderPainted(false);
			viewPic.setContentAreaFilled(false);
			viewPic.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showPalette();
				}
			});
			setBorder(BorderFactory.createLineBorder(Color.gray));
		}
		arrow.setFocusable(false);
		// BorderLayout.EAST keeps this 14-pixel width and stretches the height.
		arrow.setPreferredSize(new Dimension(14, 14));
		arrow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showPalette();
			}
		});
		add(viewPic, BorderLayout.CENTER);
		add(arrow, BorderLayout.EAST);
	}

	public ColorSelectionModel getSelectionModel() {
		return selectionModel;
	}

	public Color getColor() {
		return selectionModel.getSelectedColor();
	}

	/**
	 * Shows the colour; a null colour is ignored. Data change listeners are not told.
	 */
	public void setColor(Color color) {
		selectionModel.setSelectedColor(color);
		// Nothing here listens to the model, so the shown colour updates only through this
		// repaint.
		repaint();
	}

	public void setPictureForViewPic(Icon icon) {
		picture = icon;
		// In style 2 the icon's size follows the picture, so the button has to be laid out again.
		viewPic.revalidate();
		repaint();
	}

	public Color getDefaultColor() {
		return defaultColor;
	}

	public void setDefaultColor(Color color) {
		// Takes effect from the next showPalette on.
		defaultColor = color;
	}

	public void setDefaultColorPrompt(String prompt) {
		defaultColorPrompt = prompt;
	}

	public void addDataChangeListener(DataChangeListener l) {
		listeners.add(DataChangeListener.class, l);
	}

	public void removeDataChangeListener(DataChangeListener l) {
		listeners.remove(DataChangeListener.class, l);
	}

	public void addViewPicClickListener(ComboColorViewPicClickListener l) {
		listeners.add(ComboColorViewPicClickListener.class, l);
	}

	public void removeViewPicClickListener(ComboColorViewPicClickListener l) {
		listeners.remove(ComboColorViewPicClickListener.class, l);
	}

	/**
	 * Takes a colour as if the user picked it: into the selection model, then to the data change
	 * listeners.
	 */
	public void pickColor(Color color) {
		Color old = getColor();
		setColor(color);
		// old is never null, since the model starts black and ignores null.
		if (old.equals(color)) {
			// the model tells its listeners only of a change; the pick of the shown colour is told too
			for (ChangeListener l : selectionModel.getChangeListeners()) {
				l.stateChanged(new ChangeEvent(selectionModel));
			}
		}
		// Example: the model holds black and black is picked again; change listeners get one event
		// from the loop above, and data change listeners get an event whose old and new colours
		// are both black.
		DataChangeEvent evt = new DataChangeEvent(this, old, color);
		for (DataChangeListener l : listeners.getListeners(DataChangeListener.class)) {
			l.dataChanged(evt);
		}
	}

	/**
	 * Within this class only the style 2 button calls this; it reports the model's current colour.
	 */
	protected void fireViewPicClicked() {
		ComboColorViewPicClickEvent evt = new ComboColorViewPicClickEvent(this, getColor());
		for (ComboColorViewPicClickListener l : listeners.getListeners(ComboColorViewPicClickListener.class)) {
			l.clicked(evt);
		}
	}

	/**
	 * Opens the palette under the control.
	 */
	public void showPalette() {
		// A fresh popup is built on each call, so changes to the prompt and to the default colour
		// show the next time; the variable is final so the entries can hide it.
		final JPopupMenu popup = new JPopupMenu();
		JPanel pan = new JPanel(new BorderLayout(0, 4));
		pan.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		JButton defBtn = new JButton(defaultColorPrompt, new SwatchIcon(defaultColor, 12));
		defBtn.setFocusable(false);
		defBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The popup is hidden before pickColor, so it is already gone when listeners run.
				popup.setVisible(false);
				pickColor(defaultColor);
			}
		});

		// 5 rows of 8 hold the 40 entries.
		JPanel grid = new JPanel(new GridLayout(5, 8, 2, 2));
		for (int i = 0; i < PALETTE.length; i++) {
			final Color c = new Color(PALETTE[i]);
			JComponent cell = new JComponent() {
				private static final long serialVersionUID = 1L;

				protected void paintComponent(Graphics g) {
					// The swatch is sized by width only and inset by 1 pixel: a 16-wide cell gets
					// a 14-pixel square at (1, 1).
					new SwatchIcon(c, getWidth() - 2).paintIcon(this, g, 1, 1);
				}
			};
			cell.setPreferredSize(new Dimension(16, 16));
			// OR-ing in 0x1000000 keeps the leading zeros: 0x80 becomes "1000080", then "000080",
			// and is shown as "#000080".
			cell.setToolTipText("#" + Integer.toHexString(PALETTE[i] | 0x1000000).substring(1).toUpperCase());
			cell.addMouseListener(new MouseAdapter() {
				// The release goes to the cell that got the press, so pressing a cell picks that
				// cell wherever the mouse is released.
				public void mouseReleased(MouseEvent e) {
					popup.setVisible(false);
					pickColor(c);
				}
			});
			grid.add(cell);
		}

		JButton moreBtn = new JButton(CtrlSwingMessages.getMLS("moreColors", "其他颜色..."));
		moreBtn.setFocusable(false);
		moreBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				popup.setVisible(false);
				// The dialog is modal and returns null when cancelled, which leaves the colour as
				// it was.
				Color c = JColorChooser.showDialog(KDComboColor.this,
						CtrlSwingMessages.getMLS("moreColors", "其他颜色..."), getColor());
				if (c != null) {
					pickColor(c);
				}
			}
		});

		pan.add(defBtn, BorderLayout.NORTH);
		pan.add(grid, BorderLayout.CENTER);
		pan.add(moreBtn, BorderLayout.SOUTH);
		popup.add(pan);
		// Opens at the control's lower left corner.
		popup.show(this, 0, getHeight());
	}

	/**
	 * A colour square; a transparent colour is white with a red cross line.
	 */
	private static class SwatchIcon implements Icon {
		private final Color color;
		private final int size;

		SwatchIcon(Color color, int size) {
			this.color = color;
			this.size = size;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			paintColor(g, color, x, y, size, size);
		}

		public int getIconWidth() {
			return size;
		}

		public int getIconHeight() {
			return size;
		}
	}

	static void paintColor(Graphics g, Color color, int x, int y, int w, int h) {
		// A null colour or one with alpha 0, such as TRANSPARENTCOLOR, is drawn as white with a
		// red line from the lower left to the upper right.
		if (color == null || color.getAlpha() == 0) {
			g.setColor(Color.white);
			g.fillRect(x, y, w, h);
			g.setColor(Color.red);
			g.drawLine(x, y + h - 1, x + w - 1, y);
		} else {
			g.setColor(color);
			g.fillRect(x, y, w, h);
		}
		// The grey outline is drawn over the fill in both cases: at (1, 1) with size 14 it covers
		// pixels 1 to 14.
		g.setColor(Color.gray);
		g.drawRect(x, y, w - 1, h - 1);
	}

	/**
	 * The view picture: the picture over a bar of the current colour (style 2), or a bar of the
	 * current colour filling the button.
	 */
	private class ColorIcon implements Icon {
		public void paintIcon(Component c, Graphics g, int x, int y) {
			if (style == 2) {
				if (picture != null) {
					picture.paintIcon(c, g, x, y);
				}
				// The bar fills the icon's last 4 rows: a 16 by 16 picture gives a 16 by 20 icon,
				// with the picture in rows 0 to 15 and the bar in rows 16 to 19. Without a picture
				// the bar sits in rows 8 to 11 of the 12-row icon.
				paintColor(g, getColor(), x, y + getIconHeight() - 4, getIconWidth(), 4);
			} else {
				// This style ignores x and y and fills the button less 2 pixels on each side: a 60
				// by 20 button gets a 56 by 16 bar at (2, 2).
				paintColor(g, getColor(), 2, 2, c.getWidth() - 4, c.getHeight() - 4);
			}
		}

		public int getIconWidth() {
			return picture != null && style == 2 ? picture.getIconWidth() : 16;
		}

		public int getIconHeight() {
			return picture != null && style == 2 ? picture.getIconHeight() + 4 : 12;
		}
	}
}
