/*
 * Edits a style's background colour and fill pattern. Combo index 0 means Pattern.None and 1 means
 * Solid, in both setStyle and applyTo, and the preview panel paints a filled block only for Solid
 * with a colour that is not fully transparent.
 */
package com.dornemex.cosmic.ctrl.kdf.util.style.styledesigner;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;

import com.dornemex.cosmic.ctrl.common.i18n.CtrlCommonUIMessages;
import com.dornemex.cosmic.ctrl.kdf.util.style.Pattern;
import com.dornemex.cosmic.ctrl.kdf.util.style.Style;
import com.dornemex.cosmic.ctrl.kdf.util.style.StyleAttributes;
import com.dornemex.cosmic.ctrl.swing.KDComboBox;
import com.dornemex.cosmic.ctrl.swing.KDComboColor;
import com.dornemex.cosmic.ctrl.swing.KDLabel;
import com.dornemex.cosmic.ctrl.swing.KDPanel;
import com.dornemex.cosmic.ctrl.swing.event.DataChangeEvent;
import com.dornemex.cosmic.ctrl.swing.event.DataChangeListener;

/**
 * 图案页：the fill colour and pattern, with a preview. Picking a colour fills solid; picking no
 * colour (transparent) fills nothing.
 */
public class InteriorPane extends StylePane {

	private static final long serialVersionUID = 1L;

	/**
	 * Its default is the transparent colour, offered as the no-colour choice.
	 */
	private final KDComboColor _color = new KDComboColor();
	private final KDComboBox _pattern = new KDComboBox(new String[] {
			CtrlCommonUIMessages.getMLS("patternNone", "无"),
			CtrlCommonUIMessages.getMLS("patternSolid", "实心") });
	private final KDPanel _preview = new KDPanel() {
		private static final long serialVersionUID = 1L;

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Color c = _color.getColor();
			// Fills inside the titled border, inset 10 px at the sides, 20 at the top and 10 at
			// the bottom.
			if (_pattern.getSelectedIndex() == 1 && c.getAlpha() != 0) {
				g.setColor(c);
				g.fillRect(10, 20, getWidth() - 20, getHeight() - 30);
			}
		}
	};

	public InteriorPane() {
		setLayout(null);
		_color.setDefaultColor(KDComboColor.TRANSPARENTCOLOR);
		_color.setDefaultColorPrompt(CtrlCommonUIMessages.getMLS("noColor", "无颜色"));
		_color.addDataChangeListener(new DataChangeListener() {
			public void dataChanged(DataChangeEvent eventObj) {
				Color c = (Color) eventObj.getNewValue();
				// Picking a colour switches the pattern to match, Solid for a visible colour and
				// None for a transparent one; the user can still change the pattern afterwards.
				_pattern.setSelectedIndex(c.getAlpha() == 0 ? 0 : 1);
				_preview.repaint();
			}
		});
		_pattern.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_preview.repaint();
			}
		});
		KDLabel labColor = new KDLabel(CtrlCommonUIMessages.getMLS("fillColor", "颜色"));
		KDLabel labPattern = new KDLabel(CtrlCommonUIMessages.getMLS("pattern", "图案"));
		_preview.setBorder(BorderFactory.createTitledBorder(CtrlCommonUIMessages.getMLS("preview", "预览")));
		add(labColor);
		add(_color);
		add(labPattern);
		add(_pattern);
		add(_preview);
		labColor.setBounds(10, 10, 60, 20);
		_color.setBounds(70, 10, 100, 20);
		labPattern.setBounds(10, 40, 60, 20);
		_pattern.setBounds(70, 40, 100, 20);
		_preview.setBounds(200, 10, 190, 120);
	}

	public void setStyle(Style style) {
		Color bg = style.getBackground();
		// A style with no background shows as the transparent choice.
		_color.setColor(bg == null ? KDComboColor.TRANSPARENTCOLOR : bg);
		// Set after the colour so the style's own pattern wins over any the colour listener may
		// have chosen.
		_pattern.setSelectedIndex(style.getPattern() == Pattern.Solid ? 1 : 0);
	}

	public void applyTo(StyleAttributes sa) {
		// The colour is written even when transparent, so the set always carries a background
		// after applying.
		sa.setBackground(_color.getColor());
		sa.setPattern(_pattern.getSelectedIndex() == 1 ? Pattern.Solid : Pattern.None);
	}
}
