/*
 * Paints a split rectangle in three passes on one graphics copy: region backgrounds, then the
 * split lines from the base corner, then each region's text, so text always lies on top. The point
 * array from the info's layout ties the passes together: pts[0] is the base corner and region i is
 * the triangle pts[0], pts[i + 1], pts[i + 2]. drawText works out each text's place, tilt and
 * size, using fits to test a font size and getFont to turn style attributes into a font.
 */
package com.dornemex.cosmic.ctrl.kdf.util.render.splitrectangle;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.TextAttribute;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

import com.dornemex.cosmic.ctrl.kdf.util.style.Pattern;
import com.dornemex.cosmic.ctrl.kdf.util.style.Style;
import com.dornemex.cosmic.ctrl.kdf.util.style.Styles;

/**
 * Draws a split rectangle into a cell rectangle: the region backgrounds, the split lines and the
 * region texts. A region without a style uses the cell's style. A region's slant colour (the
 * colour of its left border) draws the lines on its sides; other lines are black.
 */
public class SplitRectTextRender {

	/** The smallest font size auto zoom shrinks a text to. */
	private static final int MIN_FONT_SIZE = 4;

	public void draw(Graphics g, Rectangle rect, AbstractTableSplitRectInfo info, Style style) {
		Point2D[] pts = info.layout(rect);
		int size = info.size();
		// Draws on a copy so the antialiasing hints and colours set here do not stay on the
		// caller's graphics; finally disposes the copy even if a style lookup throws.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			for (int i = 0; i < size; i++) {
				TriangleInfo ti = info.getTriangleInfo(i);
				Style st = ti.getStyle() != null ? ti.getStyle() : style;
				Color bg = st.getBackground();
				// A background is filled only when the region asks for it and its style has a
				// visible colour and a pattern other than None. The default style has Pattern.None
				// and no background, so a region left on defaults is not filled.
				if (ti.isDrawBackground() && bg != null && bg.getAlpha() != 0
						&& st.getPattern() != Pattern.None) {
					g2.setColor(bg);
					g2.fill(ti.getAwtShape());
				}
			}

			// The side ends pts[2] .. pts[size] are split ends; pts[1] and pts[size + 1] are the
			// corners next to the base corner.
			g2.setColor(Color.black);
			// Every split line is first drawn black; the outer edges to pts[1] and pts[size + 1]
			// are never drawn here. With three regions, lines go to pts[2] and pts[3].
			for (int k = 2; k <= size; k++) {
				g2.draw(new Line2D.Double(pts[0], pts[k]));
			}
			// Region i lies between the lines to pts[i + 1] and pts[i + 2], so its left border
			// colour redraws whichever of those are split lines. With three regions, region 0
			// recolours only pts[2], region 1 both pts[2] and pts[3], and region 2 only pts[3]; a
			// later region overdraws a line it shares with an earlier one.
			for (int i = 0; i < size; i++) {
				Style st = info.getTriangleInfo(i).getStyle();
				Color c = st == null ? null : st.getBorderColor(Styles.Position.LEFT);
				if (c != null) {
					g2.setColor(c);
					for (int k = i + 1; k <= i + 2; k++) {
						if (k >= 2 && k <= size) {
							g2.draw(new Line2D.Double(pts[0], pts[k]));
						}
					}
				}
			}

			// Texts come last so no line or background covers them; each region passes the corners
			// of its own triangle.
			for (int i = 0; i < size; i++) {
				TriangleInfo ti = info.getTriangleInfo(i);
				drawText(g2, ti, ti.getStyle() != null ? ti.getStyle() : style, pts[0], pts[i + 1], pts[i + 2]);
			}
		} finally {
			g2.dispose();
		}
	}

	/**
	 * The text sits on the region's incentre, tilted along the line from the base corner to the
	 * middle of the far side when it leans, and shrunk until it lies inside the region when it
	 * zooms.
	 */
	private void drawText(Graphics2D g, TriangleInfo ti, Style st, Point2D b, Point2D p, Point2D q) {
		String text = ti.getText();
		// Each side length is named by the corner opposite it: a faces b, bb faces p and c faces
		// q, as the incentre weights need.
		double a = p.distance(q), bb = b.distance(q), c = b.distance(p);
		// Nothing is drawn for empty text or for a triangle whose corners all coincide, which also
		// keeps the divisions below from dividing by zero.
		if (text == null || text.length() == 0 || a + bb + c == 0) {
			return;
		}
		// Incentre: each corner is weighted by the length of the side opposite it. For b=(0,0),
		// p=(4,0), q=(0,3): a=5, bb=3, c=4, so cx = (0 + 12 + 0) / 12 = 1 and cy = (0 + 0 + 12) /
		// 12 = 1.
		double cx = (a * b.getX() + bb * p.getX() + c * q.getX()) / (a + bb + c);
		double cy = (a * b.getY() + bb * p.getY() + c * q.getY()) / (a + bb + c);
		double angle = 0;
		if (ti.isLean()) {
			// Tilts along the line from the base corner to the middle of the far side, then folds
			// the angle into (-π/2, π/2] so the text never reads upside down: a direction of 3π/4
			// becomes -π/4.
			angle = Math.atan2((p.getY() + q.getY()) / 2 - b.getY(), (p.getX() + q.getX()) / 2 - b.getX());
			if (angle > Math.PI / 2) {
				angle -= Math.PI;
			} else if (angle <= -Math.PI / 2) {
				angle += Math.PI;
			}
		}

		Shape shape = ti.getAwtShape();
		Font font = getFont(st, st.getFontSize());
		if (ti.isAutoZoom()) {
			// Tries sizes from the style's size down to MIN_FONT_SIZE and keeps the first that
			// fits; if none fits, the font stays at MIN_FONT_SIZE. A style size below 4 skips the
			// loop and keeps the style's size.
			for (int s = st.getFontSize(); s >= MIN_FONT_SIZE; s--) {
				font = getFont(st, s);
				if (fits(g.getFontMetrics(font), text, shape, cx, cy, angle)) {
					break;
				}
			}
		}

		Graphics2D g2 = (Graphics2D) g.create();
		try {
			// Clips to the region so text that still overflows is cut at its edges, then moves the
			// origin to the incentre and rotates, so the string is placed in the region's own
			// frame.
			g2.clip(shape);
			g2.translate(cx, cy);
			g2.rotate(angle);
			g2.setFont(font);
			g2.setColor(st.getFontColor() == null ? Color.black : st.getFontColor());
			FontMetrics fm = g2.getFontMetrics();
			// Centres the string on the origin: x starts half the width to the left, and a
			// baseline at (ascent - descent) / 2 puts the top at -(ascent + descent) / 2 and the
			// bottom at +(ascent + descent) / 2, the same box that fits tests.
			g2.drawString(text, -fm.stringWidth(text) / 2f, (fm.getAscent() - fm.getDescent()) / 2f);
		} finally {
			g2.dispose();
		}
	}

	/**
	 * Tests the four corners of the text box, half-width w and half-height h around the incentre,
	 * rotated by angle; the text fits only when all four lie inside the shape.
	 */
	private static boolean fits(FontMetrics fm, String text, Shape shape, double cx, double cy, double angle) {
		double w = fm.stringWidth(text) / 2.0, h = (fm.getAscent() + fm.getDescent()) / 2.0;
		double cos = Math.cos(angle), sin = Math.sin(angle);
		for (int i = 0; i < 4; i++) {
			double dx = i < 2 ? -w : w, dy = i % 2 == 0 ? -h : h;
			if (!shape.contains(cx + dx * cos - dy * sin, cy + dx * sin + dy * cos)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds the font from the style's family, bold, italic, underline and strikethrough, but
	 * takes the size from the argument so drawText can shrink it.
	 */
	private static Font getFont(Style st, int size) {
		Map<TextAttribute, Object> attrs = new HashMap<TextAttribute, Object>();
		attrs.put(TextAttribute.FAMILY, st.getFontName());
		attrs.put(TextAttribute.SIZE, Float.valueOf(size));
		attrs.put(TextAttribute.WEIGHT, st.isBold() ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR);
		attrs.put(TextAttribute.POSTURE, st.isItalic() ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);
		if (st.isUnderline()) {
			attrs.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		}
		if (st.isStrikeThrough()) {
			attrs.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
		}
		return new Font(attrs);
	}
}
