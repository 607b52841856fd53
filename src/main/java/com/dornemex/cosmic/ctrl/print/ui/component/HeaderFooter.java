/*
 * Draws the rows of a header or footer model at a painter location. Each row's text goes through a
 * variant parser with the paper's 1-based number and the job's page count, then is split on "&|"
 * into columns. Each column is placed at the left, centred at an even division of the width, or
 * right-aligned. Paper creates one header and one footer and calls paint after painting the page
 * body.
 */
package com.dornemex.cosmic.ctrl.print.ui.component;

import com.dornemex.cosmic.ctrl.common.KDToolkit;
import com.dornemex.cosmic.ctrl.kdf.headfootdesigner.HeadFootModel;
import com.dornemex.cosmic.ctrl.kdf.headfootdesigner.HeadFootRow;
import com.dornemex.cosmic.ctrl.print.DefaultVariantParser;
import com.dornemex.cosmic.ctrl.print.IVariantParser;
import com.dornemex.cosmic.ctrl.print.KDPrinter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.List;

/**
 * A paper's header or footer: the rows of its model, top to bottom from the painter location.
 * The columns of a row ("&|" between them) go left, spread over the middle, and right; variables
 * such as &[Page] are replaced by the printer's variant parser.
 */
public class HeaderFooter {

	private HeadFootModel model;

	/**
	 * Left edge of the imageable area, in the screen pixels Paper passes.
	 */
	private final double x;

	/**
	 * Stays fixed after construction; Paper derives the footer's painter location from it.
	 */
	private final double layer;

	private final double width;

	private double painterX;

	/**
	 * Top of the first row; the first baseline sits one font ascent below it.
	 */
	private double painterY;

	/**
	 * @param layer distance of the header from the paper's top, or of the footer from its bottom
	 */
	public HeaderFooter(double x, double layer, double width) {
		this.x = x;
		this.layer = layer;
		this.width = width;
		this.painterX = x;
		this.painterY = layer;
	}

	public HeadFootModel getModel() {
		return model;
	}

	public void setModel(HeadFootModel model) {
		this.model = model;
	}

	public double getX() {
		return x;
	}

	public double getLayer() {
		return layer;
	}

	public void setPainterLocation(double x, double y) {
		painterX = x;
		painterY = y;
	}

	void paint(Graphics2D g, Paper paper) {
		List<HeadFootRow> rows = model == null ? null : model.getRowList();
		if (rows == null || rows.isEmpty()) {
			return;
		}
		// Without a printer a new DefaultVariantParser is used; with a printer, its own parser
		// wins over its default one.
		KDPrinter printer = paper.getPrintJob().getPrinter();
		IVariantParser parser = printer == null ? new DefaultVariantParser()
				: printer.getVariantParser() != null ? printer.getVariantParser() : printer.getDefaultVariantParser();
		int pageCount = paper.getPrintJob().getPageCount();
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(Color.BLACK);
		// A 9 pt font converted to pixels at the current DPI, matching the pixel units Paper
		// paints in; at 96 DPI the size is 12.
		g2.setFont(new Font("Dialog", Font.PLAIN, Math.round(9f * KDToolkit.getCurrentDpi() / 72)));
		FontMetrics fm = g2.getFontMetrics();
		float y = (float) painterY + fm.getAscent();
		for (HeadFootRow row : rows) {
			String text = parser.parse(row.getText(), paper.getIndex() + 1, pageCount);
			// Limit -1 keeps trailing empty columns, so "A&|" still counts two columns and A stays
			// on the left. Null text draws nothing but still advances one row.
			String[] columns = text == null ? new String[0] : text.split("&\\|", -1);
			for (int i = 0; i < columns.length; i++) {
				String column = columns[i].trim();
				int w = fm.stringWidth(column);
				// Example with width 600 and three columns: column 0 starts at painterX, column 1
				// is centred on painterX + 300, and column 2 ends at painterX + 600. A single
				// column always starts at the left.
				double cx = columns.length == 1 || i == 0 ? painterX
						: i == columns.length - 1 ? painterX + width - w
						: painterX + width * i / (columns.length - 1) - w / 2.0;
				g2.drawString(column, (float) cx, y);
			}
			// Rows stack by the font's line height.
			y += fm.getHeight();
		}
		g2.dispose();
	}
}
