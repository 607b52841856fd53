/*
 * Holds one region's text, optional style, three drawing flags and its shape as last drawn.
 * Callers set the text, style and flags; the shape has only a package-private setter, so the
 * renderer and the hit test read whatever was stored last. All flags start false, and the text,
 * style and shape start null.
 */
package com.dornemex.cosmic.ctrl.kdf.util.render.splitrectangle;

import java.awt.Shape;

import com.dornemex.cosmic.ctrl.kdf.util.style.Style;

/**
 * One region of a split rectangle: its text, style, and whether the text is shrunk to fit
 * (auto zoom), the background is filled and the text is tilted along the region (lean). Its shape
 * is set each time the rectangle is drawn.
 */
public class TriangleInfo {

	private String _text;
	private Style _style;
	private boolean _autoZoom;
	private boolean _drawBackground;
	private boolean _lean;
	/**
	 * Written only by the package-private setter; the renderer reads it to fill, clip and test the
	 * text fit.
	 */
	private Shape _shape;

	public TriangleInfo() {
	}

	/**
	 * Takes the text and flags of info, and its style when withStyle is set. The shape is not
	 * taken.
	 */
	public void copyFrom(TriangleInfo info, boolean withStyle) {
		_text = info._text;
		_autoZoom = info._autoZoom;
		_drawBackground = info._drawBackground;
		_lean = info._lean;
		// Without withStyle the region keeps its old style, so it can take another region's text
		// and flags yet keep its own look.
		if (withStyle) {
			_style = info._style;
		}
	}

	public String getText() {
		return _text;
	}

	public void setText(String text) {
		_text = text;
	}

	/**
	 * @return the region's style, or null where the cell's style applies
	 */
	public Style getStyle() {
		return _style;
	}

	public void setStyle(Style style) {
		_style = style;
	}

	public boolean isAutoZoom() {
		return _autoZoom;
	}

	public void setAutoZoom(boolean autoZoom) {
		_autoZoom = autoZoom;
	}

	public boolean isDrawBackground() {
		return _drawBackground;
	}

	public void setDrawBackground(boolean drawBackground) {
		_drawBackground = drawBackground;
	}

	public boolean isLean() {
		return _lean;
	}

	public void setLean(boolean lean) {
		_lean = lean;
	}

	/**
	 * @return the region as last drawn, or null before the first drawing
	 */
	public Shape getAwtShape() {
		return _shape;
	}

	void setAwtShape(Shape shape) {
		_shape = shape;
	}
}
