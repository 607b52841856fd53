/*
 * Holds a flat table of alternating UIManager keys and values and copies it into UIManager on
 * install, after mapping the "KDComboBoxUI" id to KingdeeComboBoxUI. A table key is written only
 * when its lookup returns null, so a look and feel's own values win, and calling install again
 * changes nothing more. Colours are ColorUIResource, so components that install them treat them as
 * look-and-feel values, which a later updateUI may replace.
 */
package com.dornemex.cosmic.ctrl.swing.plaf;

import java.awt.Color;

import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

/**
 * The UIManager defaults the controls read. {@link #install()} maps the controls' UI class ids to
 * their UI delegates and gives each colour and size key that the current look and feel lacks a
 * value; keys the look and feel has keep its value. The controls call it when first loaded.
 */
public class KingdeeUIDefaults {

	/**
	 * Each even index holds a key, and the next odd index holds its value; the array length must
	 * stay even, or install reads past the end.
	 */
	private static final Object[] DEFAULTS = {
		"MenuItem.leftAreaWidth", Integer.valueOf(22),
		"MenuItem.background", color(0xFFFFFF),
		"MenuItem.foreground", color(0x000000),
		"MenuItem.selectionBackground", color(0xC9DDF6),
		"MenuItem.selectionForeground", color(0x000000),
		"MenuItem.disabledBackground", color(0xF4F4F4),
		"MenuItem.disabledForeground", color(0xA0A0A0),
		"MenuItem.leftBgShadow", color(0xF7F7F7),
		"MenuItem.leftBgDarkShadow", color(0xDCE2EA),
		"MenuItem.leftRollBgShadow", color(0xE3EEFB),
		"MenuItem.leftRollBgDarkShadow", color(0xA9C6EC),
		"MenuItem.leftDisableShadow", color(0xF4F4F4),
		"MenuItem.leftDisableDarkShadow", color(0xE0E0E0),
		"MenuItem.separatorShadow", color(0xC5C5C5),
		"MenuItem.separatorDarkShadow", color(0xFFFFFF),
		"MenuItem.separatorRollShadow", color(0x8DB2E3),
		"MenuItem.separatorRollDarkShadow", color(0xFFFFFF),
		"MenuItem.separatorDisableShadow", color(0xD0D0D0),
		"MenuItem.separatorDisableDarkShadow", color(0xFFFFFF),
		"ComboBox.popupBorderLineColor", color(0x7F9DB9),
		"TextField.background", color(0xFFFFFF),
		"TextField.foreground", color(0x000000),
		"TextField.readonlyBackground", color(0xF0F0F0),
		"TextField.readonlyForeground", color(0x808080),
		"TextField.requiredBackground", color(0xFFF9D9),
		"TextField.unEditabledFg", color(0x000000),
		"TextField.disableBackground", color(0xEBEBEB),
		"TextField.disableForeground", color(0xA0A0A0),
	};

	public static void install() {
		// Unlike the table entries, this id is put every time, so it always maps to
		// KingdeeComboBoxUI even when the key was already set.
		UIManager.put("KDComboBoxUI", KingdeeComboBoxUI.class.getName());
		for (int i = 0; i < DEFAULTS.length; i += 2) {
			// UIManager.get looks through the developer, look-and-feel and system defaults, so a
			// key that any of them has set is left alone.
			if (UIManager.get(DEFAULTS[i]) == null) {
				UIManager.put(DEFAULTS[i], DEFAULTS[i + 1]);
			}
		}
	}

	private static ColorUIResource color(int rgb) {
		// Takes 0xRRGGBB and gives a fully opaque colour, since Color(int) ignores the top byte.
		return new ColorUIResource(new Color(rgb));
	}
}
