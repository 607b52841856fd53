/*
 * Turns text into pinyin initials one char at a time with pinyin4j, keeping every other character.
 */
package com.dornemex.cosmic.ctrl.swing.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Pinyin initials of Chinese text, through pinyin4j.
 */
public class ChineseInital {

	/**
	 * Each Chinese character becomes the first letter of its first pinyin reading ("北京" gives
	 * "bj"); any other character is kept as it is.
	 */
	public static String getAllFirstLetter(String text) {
		// Null gives an empty string instead of an exception.
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			// The test covers a null result, an empty array and an empty reading; each of these
			// keeps the char itself, and a character with several readings uses only the first
			// one.
			if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
				sb.append(pinyin[0].charAt(0));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
