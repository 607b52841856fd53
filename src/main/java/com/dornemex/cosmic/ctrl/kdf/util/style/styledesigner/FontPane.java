/*
 * Edits the font attributes of a style: setStyle loads the lists, check boxes and colour from a
 * Style, every change redraws the preview label, and applyTo writes the choices into an attribute
 * set. The size is kept in _size rather than read from the list, so a size the list lacks survives
 * until the user picks one; the preview likewise falls back to _name when no name is selected.
 * Layout is absolute, with bounds sized for the designer dialog.
 */
package com.dornemex.cosmic.ctrl.kdf.util.style.styledesigner;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.dornemex.cosmic.ctrl.common.i18n.CtrlCommonUIMessages;
import com.dornemex.cosmic.ctrl.kdf.util.style.Style;
import com.dornemex.cosmic.ctrl.kdf.util.style.StyleAttributes;
import com.dornemex.cosmic.ctrl.swing.KDCheckBox;
import com.dornemex.cosmic.ctrl.swing.KDComboColor;
import com.dornemex.cosmic.ctrl.swing.KDLabel;
import com.dornemex.cosmic.ctrl.swing.KDScrollPane;
import com.dornemex.cosmic.ctrl.swing.event.DataChangeEvent;
import com.dornemex.cosmic.ctrl.swing.event.DataChangeListener;

/**
 * 字体页：font name, size, bold, italic, underline, strikethrough and colour, with a preview.
 */
public class FontPane extends StylePane {

	private static final long serialVersionUID = 1L;

	/**
	 * Sizes offered in points; a style size outside this list is kept but not shown as selected.
	 */
	private static final Integer[] SIZES = { 6, 8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72 };

	private final JList<String> _names;
	private final JList<Integer> _sizes = new JList<Integer>(SIZES);
	private final KDCheckBox _bold = new KDCheckBox(CtrlCommonUIMessages.getMLS("bold", "粗体"));
	private final KDCheckBox _italic = new KDCheckBox(CtrlCommonUIMessages.getMLS("italic", "斜体"));
	private final KDCheckBox _underline = new KDCheckBox(CtrlCommonUIMessages.getMLS("underline", "下划线"));
	private final KDCheckBox _strike = new KDCheckBox(CtrlCommonUIMessages.getMLS("strikethrough", "删除线"));
	private final KDComboColor _color = new KDComboColor();
	private final KDLabel _preview = new KDLabel(CtrlCommonUIMessages.getMLS("fontPreview", "AaBbYyZz 字体"));
	/**
	 * Name and size from the last setStyle; _size also follows each size the user picks. Before
	 * setStyle they are null and 0.
	 */
	private String _name;
	private int _size;

	public FontPane() {
		setLayout(null);
		_names = new JList<String>(GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getAvailableFontFamilyNames());
		_names.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_sizes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// One listener serves both lists, so a name change also reads the size list; an empty size
		// selection leaves _size unchanged.
		ListSelectionListener ll = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (_sizes.getSelectedValue() != null) {
					_size = _sizes.getSelectedValue();
				}
				updatePreview();
			}
		};
		_names.addListSelectionListener(ll);
		_sizes.addListSelectionListener(ll);
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updatePreview();
			}
		};
		_bold.addActionListener(al);
		_italic.addActionListener(al);
		_underline.addActionListener(al);
		_strike.addActionListener(al);
		_color.addDataChangeListener(new DataChangeListener() {
			public void dataChanged(DataChangeEvent eventObj) {
				updatePreview();
			}
		});

		KDLabel labName = new KDLabel(CtrlCommonUIMessages.getMLS("fontName", "字体"));
		KDLabel labSize = new KDLabel(CtrlCommonUIMessages.getMLS("fontSize", "字号"));
		KDLabel labColor = new KDLabel(CtrlCommonUIMessages.getMLS("fontColor", "颜色"));
		KDScrollPane spNames = new KDScrollPane(_names);
		KDScrollPane spSizes = new KDScrollPane(_sizes);
		_preview.setHorizontalAlignment(SwingConstants.CENTER);
		_preview.setBorder(BorderFactory.createTitledBorder(CtrlCommonUIMessages.getMLS("preview", "预览")));
		add(labName);
		add(spNames);
		add(labSize);
		add(spSizes);
		add(_bold);
		add(_italic);
		add(_underline);
		add(_strike);
		add(labColor);
		add(_color);
		add(_preview);
		labName.setBounds(10, 8, 200, 20);
		spNames.setBounds(10, 28, 200, 150);
		labSize.setBounds(220, 8, 60, 20);
		spSizes.setBounds(220, 28, 60, 150);
		_bold.setBounds(295, 28, 100, 20);
		_italic.setBounds(295, 52, 100, 20);
		_underline.setBounds(295, 76, 100, 20);
		_strike.setBounds(295, 100, 100, 20);
		labColor.setBounds(295, 130, 40, 20);
		_color.setBounds(335, 130, 60, 20);
		_preview.setBounds(10, 186, 385, 60);
	}

	public void setEnableStrikethrought(boolean b) {
		_strike.setEnabled(b);
	}

	public void setEnableUnderline(boolean b) {
		_underline.setEnabled(b);
	}

	public void setStyle(Style style) {
		_name = style.getFontName();
		_names.setSelectedValue(_name, true);
		// JList keeps the old selection when the value is not in the list, so a font the system
		// lacks would show the previous name as chosen; clearing the selection keeps applyTo from
		// writing that stale name.
		if (!_name.equals(_names.getSelectedValue())) {
			_names.clearSelection();
		}
		// Set after the name selection, whose listener may copy the size list's old selection into
		// _size.
		_size = style.getFontSize();
		// A size not in SIZES leaves the list's selection as it was, but _size already holds the
		// style's size for applyTo.
		_sizes.setSelectedValue(Integer.valueOf(_size), true);
		_bold.setSelected(style.isBold());
		_italic.setSelected(style.isItalic());
		_underline.setSelected(style.isUnderline());
		_strike.setSelected(style.isStrikeThrough());
		_color.setColor(style.getFontColor() == null ? Color.black : style.getFontColor());
		updatePreview();
	}

	/**
	 * A font name or size not in the lists stays as it was.
	 */
	public void applyTo(StyleAttributes sa) {
		if (_names.getSelectedValue() != null) {
			sa.setFontName(_names.getSelectedValue());
		}
		sa.setFontSize(_size);
		sa.setBold(_bold.isSelected());
		sa.setItalic(_italic.isSelected());
		// A disabled box leaves the attribute in sa untouched, so a caller can keep underline or
		// strikethrough out of the edit.
		if (_underline.isEnabled()) {
			sa.setUnderline(_underline.isSelected());
		}
		if (_strike.isEnabled()) {
			sa.setStrikeThrough(_strike.isSelected());
		}
		// The colour is always written and replaces any value already in sa.
		sa.setFontColor(_color.getColor());
	}

	private void updatePreview() {
		// The preview uses the selected family, else the style's name, else Font.DIALOG when
		// nothing has been loaded.
		String name = _names.getSelectedValue() != null ? _names.getSelectedValue() : _name;
		Map<TextAttribute, Object> attrs = new HashMap<TextAttribute, Object>();
		attrs.put(TextAttribute.FAMILY, name == null ? Font.DIALOG : name);
		attrs.put(TextAttribute.SIZE, Float.valueOf(_size));
		attrs.put(TextAttribute.WEIGHT, _bold.isSelected() ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR);
		attrs.put(TextAttribute.POSTURE, _italic.isSelected() ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);
		if (_underline.isSelected()) {
			attrs.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		}
		if (_strike.isSelected()) {
			attrs.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
		}
		// Built from the same TextAttribute mapping as SplitRectTextRender.getFont, so the preview
		// matches the text drawn in a region.
		_preview.setFont(new Font(attrs));
		_preview.setForeground(_color.getColor());
	}
}
