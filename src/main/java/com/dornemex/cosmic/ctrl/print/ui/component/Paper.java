/*
 * A single page of a BufferPrintJob, measured in screen pixels at the current DPI. The constructor
 * places the header a quarter of the top margin below the top edge and the footer three quarters
 * of the bottom margin above the bottom edge. painting hands the body to the job in points through
 * a DPI / 72 scale, then draws the header and footer on the unscaled graphics.
 */
package com.dornemex.cosmic.ctrl.print.ui.component;

import com.dornemex.cosmic.ctrl.common.KDToolkit;
import com.dornemex.cosmic.ctrl.print.printjob.BufferPrintJob;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;

/**
 * One page of a job. Sizes are screen pixels at the current DPI; the header is painted in the top
 * margin and the footer in the bottom margin.
 */
public class Paper {

	private final BufferPrintJob job;

	private final int index;

	private final PainterInfo painterInfo;

	private final HeaderFooter header;

	private final HeaderFooter footer;

	public Paper(BufferPrintJob job, int index, PageFormat pf) {
		this.job = job;
		this.index = index;
		this.painterInfo = new PainterInfo(pf);
		// Factor from points to pixels; at 96 DPI k is 4/3, so a 72 pt margin becomes 96 px.
		double k = KDToolkit.getCurrentDpi() / 72.0;
		double x = pf.getImageableX() * k;
		double width = pf.getImageableWidth() * k;
		double bottom = (pf.getHeight() - pf.getImageableY() - pf.getImageableHeight()) * k;
		// With a top margin of 96 px, the header's top sits at 24 px.
		header = new HeaderFooter(x, pf.getImageableY() * k / 4, width);
		footer = new HeaderFooter(x, bottom * 3 / 4, width);
		// The footer's top lies its layer above the paper's bottom. An 842 pt page at 96 DPI is
		// about 1122.7 px high, and a 96 px bottom margin gives a layer of 72, so the footer's top
		// falls at about 1050.7.
		footer.setPainterLocation(x, getHeight() - footer.getLayer());
	}

	/** The page within its job, from 0. */
	public int getIndex() {
		return index;
	}

	public BufferPrintJob getPrintJob() {
		return job;
	}

	public double getWidth() {
		// Recomputed from the DPI on every call rather than stored.
		return painterInfo.getPageFormat().getWidth() * KDToolkit.getCurrentDpi() / 72.0;
	}

	public double getHeight() {
		return painterInfo.getPageFormat().getHeight() * KDToolkit.getCurrentDpi() / 72.0;
	}

	public PainterInfo getPainterInfo() {
		return painterInfo;
	}

	public HeaderFooter getHeader() {
		return header;
	}

	public HeaderFooter getFooter() {
		return footer;
	}

	/**
	 * Paints the page on g, whose units are screen pixels from the paper's top-left corner.
	 */
	public void painting(Graphics2D g, PainterInfo info) {
		// A copy takes the scale, so the header and footer painted on g afterwards stay in pixels.
		Graphics2D g2 = (Graphics2D) g.create();
		double k = KDToolkit.getCurrentDpi() / 72.0;
		g2.scale(k, k);
		job.paintPage(g2, info.getPageFormat(), index);
		g2.dispose();
		header.paint(g, this);
		footer.paint(g, this);
	}

	/** The page as an image from the job's buffer, for the preview. */
	public BufferedImage getPageImage() {
		return job.getPageImage(this);
	}
}
