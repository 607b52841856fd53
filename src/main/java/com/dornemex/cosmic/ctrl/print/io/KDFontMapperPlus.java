/*
 * Maps AWT fonts to PDF fonts, sending every font without registered parameters to one embedded
 * CJK font that is found once and shared.
 */
package com.dornemex.cosmic.ctrl.print.io;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;

import java.awt.Font;
import java.io.File;

/**
 * A PDF font mapper that keeps Chinese text: fonts the caller did not register (insertDirectory,
 * putName) are written with an embedded CJK TrueType font. The font file is the system property
 * "kdprint.pdf.font" (a path, ",0" after a .ttc), else the first installed of WenQuanYi Zen Hei
 * (Debian fonts-wqy-zenhei), Droid Sans Fallback or SimSun; with none, the PDF base fonts.
 */
public class KDFontMapperPlus extends DefaultFontMapper {

	private static final String[] FONTS = { "/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc,0",
			"/usr/share/fonts/truetype/droid/DroidSansFallbackFull.ttf", "C:/Windows/Fonts/simsun.ttc,0" };

	private BaseFont cjkFont;

	private boolean looked;

	public BaseFont awtToPdf(Font font) {
		// A font with no registered parameters goes to the CJK font; the parent's mapping is used
		// when no CJK font was found.
		if (getBaseFontParameters(font.getFontName()) == null) {
			BaseFont cjk = getCjkFont();
			if (cjk != null) {
				return cjk;
			}
		}
		return super.awtToPdf(font);
	}

	private synchronized BaseFont getCjkFont() {
		// The lookup runs once per mapper. Font files installed later, or a property set later,
		// are not seen.
		if (!looked) {
			looked = true;
			String path = System.getProperty("kdprint.pdf.font");
			for (int i = 0; path == null && i < FONTS.length; i++) {
				// The ",0" font index is stripped only to test that the file exists; createFont
				// gets the full path with the index.
				String file = FONTS[i].endsWith(",0") ? FONTS[i].substring(0, FONTS[i].length() - 2) : FONTS[i];
				if (new File(file).isFile()) {
					path = FONTS[i];
				}
			}
			if (path != null) {
				try {
					cjkFont = BaseFont.createFont(path, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
				} catch (Exception e) {
					// The looked flag is already set, so after this exception later calls return
					// null and fall back to the parent's fonts.
					throw new IllegalStateException("cannot load PDF font " + path, e);
				}
			}
		}
		return cjkFont;
	}
}
