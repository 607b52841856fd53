/*
 * A print job made from one painter on one page format. preparePagination() runs the painter on a
 * throwaway graphics until it reports no page, or until the printer asks to stop, and keeps one
 * Paper per page. getPageCount() and getPaper() trigger this lazily while the paper list is null,
 * and a changed format clears the list. For a component, the job is its own painter and prints
 * strips of it. Page images for the preview come from a buffer that is made lazily and destroyed
 * before each new pagination.
 */
package com.dornemex.cosmic.ctrl.print.printjob;

import com.dornemex.cosmic.ctrl.print.KDPConstant;
import com.dornemex.cosmic.ctrl.print.KDPrinter;
import com.dornemex.cosmic.ctrl.print.config.ui.PageSetupDialog;
import com.dornemex.cosmic.ctrl.print.ui.component.Paper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * One painter on one page format: a Java2D {@link Printable} (pages until it answers
 * NO_SUCH_PAGE), or a Swing component shrunk to the printable width when wider and cut into pages
 * of the printable height (one page as tall as the component on a dynamic paper). The preview
 * draws the pages from a buffer of page images in temporary files.
 */
public class BufferPrintJob implements IPrintJob, Printable {

	private final String name;

	/**
	 * The Printable given to the constructor, or this job when it wraps a component.
	 */
	private final Printable painter;

	private final JComponent component;

	private PageFormat pageFormat;

	private KDPrinter printer;

	/**
	 * Null until pagination, and again after clear() or a changed page format.
	 */
	private List<Paper> papers;

	private PrintFileBuffer printFileBuffer;

	public BufferPrintJob(String name, Printable painter, PageFormat pageFormat) {
		this(name, painter, null, pageFormat);
	}

	public BufferPrintJob(String name, JComponent component, PageFormat pageFormat) {
		this(name, null, component, pageFormat);
	}

	private BufferPrintJob(String name, Printable painter, JComponent component, PageFormat pageFormat) {
		this.name = name;
		this.painter = painter == null ? this : painter;
		this.component = component;
		this.pageFormat = pageFormat;
	}

	public String getName() {
		return name;
	}

	public void setPrinter(KDPrinter printer) {
		this.printer = printer;
	}

	public KDPrinter getPrinter() {
		return printer;
	}

	public void preparePagination() {
		// Old page images are dropped first, since they belong to the previous cut.
		destroyBuffer();
		PageFormat pf = pageFormat;
		if (component != null) {
			layoutComponent();
			// A dynamic paper is stretched to fit the whole component, so the loop below finds a
			// single page.
			if (printer != null && printer.isDynamicPaper()) {
				pf = dynamicFormat();
			}
		}
		List<Paper> list = new ArrayList<Paper>();
		// The painter runs only to count pages, so it draws onto a 1×1 image that is then thrown
		// away.
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
		try {
			// A stop request ends the count early and leaves only the pages found so far.
			while ((printer == null || !printer.isStopPagination())
					&& painter.print(g, pf, list.size()) == PAGE_EXISTS) {
				list.add(new Paper(this, list.size(), pf));
			}
		} catch (PrinterException e) {
			throw new IllegalStateException(e.getMessage(), e);
		} finally {
			g.dispose();
		}
		// The list is assigned only after the loop, so a failing painter leaves the previous list
		// in place.
		papers = list;
	}

	public void clear() {
		destroyBuffer();
		papers = null;
	}

	private void destroyBuffer() {
		if (printFileBuffer != null) {
			printFileBuffer.destroy();
		}
	}

	/**
	 * A leaf job holds no other jobs.
	 */
	public void addPrintJob(IPrintJob job) {
		throw new UnsupportedOperationException("add jobs to the printer, not to a BufferPrintJob");
	}

	public int pageDialog2(Component parent, boolean isPreviewing) {
		// The dialog edits a clone, so the current format changes only on OK with a real
		// difference.
		PageFormat pf = (PageFormat) pageFormat.clone();
		int status = PageSetupDialog.showDialog(parent, pf);
		if (status != KDPConstant.STATUS_CANCEL && PageSetupDialog.differ(pf, pageFormat)) {
			pageFormat = pf;
			// Nulling the list makes the next getPageCount() paginate again on the new format.
			papers = null;
			if (printer != null) {
				printer.getPrintConfig().setChange(true);
			}
		}
		return status;
	}

	public PageFormat getPageFormat() {
		return pageFormat;
	}

	public IPrintJob getPrintJobByPaperIndex(int paperIndex) {
		// This job owns the paper when the index is within its pages; otherwise null.
		return getPaper(paperIndex) == null ? null : this;
	}

	public int getPageCount() {
		if (papers == null) {
			preparePagination();
		}
		return papers.size();
	}

	public Paper getPaper(int paperIndex) {
		int count = getPageCount();
		// Out-of-range indices give null; asking for the page count may paginate first.
		return paperIndex >= 0 && paperIndex < count ? papers.get(paperIndex) : null;
	}

	/**
	 * The buffer of page images the preview made, or null before the preview drew a page.
	 */
	public PrintFileBuffer getPrintFileBuffer() {
		return printFileBuffer;
	}

	public BufferedImage getPageImage(Paper paper) {
		// The buffer is created on the first image request.
		if (printFileBuffer == null) {
			printFileBuffer = new PrintFileBuffer();
		}
		return printFileBuffer.getImage(paper);
	}

	/**
	 * Paints one page, in points from the paper's top-left corner.
	 */
	public void paintPage(Graphics2D g, PageFormat pf, int pageIndex) {
		try {
			painter.print(g, pf, pageIndex);
		} catch (PrinterException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private void layoutComponent() {
		// A component that was never sized takes its preferred size, so the page math never sees a
		// zero size.
		if (component.getWidth() == 0 || component.getHeight() == 0) {
			component.setSize(component.getPreferredSize());
		}
		layoutTree(component);
	}

	/** Lays out a component that may be on no screen (validate() works only on shown ones). */
	private static void layoutTree(Component c) {
		if (c instanceof Container) {
			((Container) c).doLayout();
			for (Component child : ((Container) c).getComponents()) {
				layoutTree(child);
			}
		}
	}

	private double componentScale(PageFormat pf) {
		// The component is shrunk to the printable width but never enlarged; 451 points of width
		// for a 902-pixel component gives 0.5, and a narrower component gives 1.0.
		return Math.min(1.0, pf.getImageableWidth() / component.getWidth());
	}

	private PageFormat dynamicFormat() {
		PageFormat pf = (PageFormat) pageFormat.clone();
		java.awt.print.Paper paper = pf.getPaper();
		// extra is the scaled component height minus the printable height. A 2000-pixel component
		// at 0.5 is 1000 points; with 700 printable, the paper grows by 300. It can be negative,
		// which shortens the paper.
		double extra = component.getHeight() * componentScale(pf) - pf.getImageableHeight();
		boolean portrait = pf.getOrientation() == PageFormat.PORTRAIT;
		if (portrait) {
			paper.setSize(paper.getWidth(), paper.getHeight() + extra);
			paper.setImageableArea(paper.getImageableX(), paper.getImageableY(), paper.getImageableWidth(),
					paper.getImageableHeight() + extra);
		} else {
			// In landscape the page's height runs along the paper's width, so the paper's width
			// grows.
			paper.setSize(paper.getWidth() + extra, paper.getHeight());
			paper.setImageableArea(paper.getImageableX(), paper.getImageableY(),
					paper.getImageableWidth() + extra, paper.getImageableHeight());
		}
		pf.setPaper(paper);
		return pf;
	}

	/**
	 * The component's painter: page i shows the i-th strip of the printable height.
	 */
	public int print(Graphics g, PageFormat pf, int pageIndex) {
		double scale = componentScale(pf);
		Dimension size = component.getSize();
		// One page's height in component pixels; 700 points at scale 0.5 covers 1400 pixels. A
		// 2000-pixel component then gives pages 0 and 1, and page 2 starts at 2800 and does not
		// exist.
		double pageHeight = pf.getImageableHeight() / scale;
		if (pageIndex * pageHeight >= size.height) {
			return NO_SUCH_PAGE;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		// The order of transforms matters: move to the printable origin, clip to the printable
		// area in points, scale, then shift the component up to this page's strip.
		g2.translate(pf.getImageableX(), pf.getImageableY());
		g2.clip(new java.awt.geom.Rectangle2D.Double(0, 0, pf.getImageableWidth(), pf.getImageableHeight()));
		g2.scale(scale, scale);
		g2.translate(0, -pageIndex * pageHeight);
		component.printAll(g2);
		g2.dispose();
		return PAGE_EXISTS;
	}
}
