/*
 * A static painting helper that fills a rectangle with a linear gradient between two colours. The
 * opacity of each colour is scaled by its own factor, and the Graphics2D paint is restored
 * afterwards.
 */
package com.dornemex.cosmic.ctrl.swing.plaf;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

/**
 * Painting helpers of the controls.
 */
public class PaintUtil {

	/**
	 * Fills rect with a shade running from color1 to color2 over length pixels, across
	 * (orientation 0) or down (otherwise); the rest of rect keeps color2.
	 *
	 * @param alpha1 opacity of color1, 0 to 1
	 * @param scale the shade runs over length * scale pixels
	 * @param alpha2 opacity of color2, 0 to 1
	 */
	public static void drawShadow(Graphics g, float alpha1, float scale, Color color1, int length,
			float alpha2, Color color2, Rectangle rect, int orientation) {
		Graphics2D g2 = (Graphics2D) g;
		Color c1 = withAlpha(color1, alpha1);
		Color c2 = withAlpha(color2, alpha2);
		// The end point is kept at least 1 pixel from the start. For example, length 20 and scale
		// 0.5 finish the blend 10 pixels in, and the non-cyclic paint keeps color2 beyond that
		// point.
		float end = Math.max(1f, length * scale);
		GradientPaint gp = orientation == 0
				? new GradientPaint(rect.x, rect.y, c1, rect.x + end, rect.y, c2)
				: new GradientPaint(rect.x, rect.y, c1, rect.x, rect.y + end, c2);
		Paint old = g2.getPaint();
		g2.setPaint(gp);
		g2.fillRect(rect.x, rect.y, rect.width, rect.height);
		// Restoring the paint lets callers keep drawing with the same graphics they passed in.
		g2.setPaint(old);
	}

	private static Color withAlpha(Color c, float alpha) {
		// The alpha factor is clamped to 0..1 and multiplied into the colour's own alpha: 0.5 on
		// an opaque colour gives 127.5, which rounds to 128.
		int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * c.getAlpha());
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), a);
	}
}
