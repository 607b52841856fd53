/*
 * The preview's scrolling page view. It shows pagesPerView papers from the current index on, laid
 * out in a grid and drawn from their page images at the zoom scale. The toolbar actions all change
 * the index, the scale or the layout and then go through showPage(). showPage() keeps the index in
 * range, relays out and repaints the view, and updates the preview's status bar. Printing and the
 * page dialog go back through the printer.
 */
package com.dornemex.cosmic.ctrl.print.preview;

import com.dornemex.cosmic.ctrl.print.KDPConstant;
import com.dornemex.cosmic.ctrl.print.KDPreview;
import com.dornemex.cosmic.ctrl.print.KDPrinter;
import com.dornemex.cosmic.ctrl.print.resource.Resources;
import com.dornemex.cosmic.ctrl.print.ui.component.Paper;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The page view of the preview and the actions of its toolbar: it shows pagesPerView pages from
 * the current page on, at the zoom scale, optionally with the printable area outlined.
 */
public class PreviewBody extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Pixels between pages and around the grid.
	 */
	private static final int GAP = 16;

	private final KDPreview preview;

	private final PageView view = new PageView();

	/**
	 * Zero-based index of the first paper shown.
	 */
	private int current;

	private double scale = 1.0;

	private int pagesPerView = 1;

	private boolean showMargin;

	public PreviewBody(KDPreview preview) {
		super(new BorderLayout());
		this.preview = preview;
		JScrollPane scroll = new JScrollPane(view);
		scroll.getVerticalScrollBar().setUnitIncrement(16);
		add(scroll, BorderLayout.CENTER);
	}

	private KDPrinter printer() {
		return preview.getPrinter();
	}

	public int getPageCount() {
		return printer().getPrintJob().getPageCount();
	}

	public int getCurrentPage() {
		return current;
	}

	public double getScale() {
		return scale;
	}

	public int getPagesPerView() {
		return pagesPerView;
	}

	/**
	 * Shows the page (kept within the pages) first in the view.
	 */
	public void showPage(int page) {
		// The index is kept within the pages; with 5 pages, 7 becomes 4 and -2 becomes 0. With no
		// pages, min gives -1 and max lifts it to 0.
		current = Math.max(0, Math.min(page, getPageCount() - 1));
		view.revalidate();
		view.repaint();
		preview.updateStatus();
	}

	public void first(ButtonItem item, Object value) {
		showPage(0);
	}

	public void previous(ButtonItem item, Object value) {
		// A step back by a whole view; from index 1 with 2 per view, -1 is clamped to 0.
		showPage(current - pagesPerView);
	}

	public void next(ButtonItem item, Object value) {
		// The view moves only when the next view has a page; with 5 pages, index 4 and 2 per view,
		// 6 is past the end and nothing happens.
		if (current + pagesPerView < getPageCount()) {
			showPage(current + pagesPerView);
		}
	}

	public void last(ButtonItem item, Object value) {
		// The last view is filled; with 5 pages and 4 per view it starts at index 1. More pages
		// per view than pages gives a negative start, which is clamped to 0.
		showPage(getPageCount() - pagesPerView);
	}

	/**
	 * Prints the pages as cut for the preview: at once when the preview prints directly, else
	 * after the print dialog's print button.
	 */
	public void print(ButtonItem item, Object value) {
		// In direct mode the dialog is skipped; otherwise only its print button prints.
		if (preview.isPrintDirect() || printer().printDialog(this) == KDPConstant.STATUS_PRINT) {
			printer().printDirectNoPagination();
		}
	}

	/**
	 * The page dialog of the current page's job; the view shows the pages cut anew.
	 */
	public void pageDialog(ButtonItem item, Object value) {
		// The page dialog can change the page count, so showPage() clamps the current index again.
		if (printer().pageDialog(this, current, true) != KDPConstant.STATUS_CANCEL) {
			showPage(current);
		}
	}

	/** Prints the current page only. */
	public void printTestPage() {
		printer().getControlPrint().print(printer().getPrintJob(), current, 1);
	}

	public void showSelectMultiPageDialog(ButtonItem item) {
		Object[] choices = { 1, 2, 4, 6 };
		Object n = JOptionPane.showInputDialog(this, Resources.getMsg("dialog.multipage"),
				Resources.getMsg("button.multiView"), JOptionPane.QUESTION_MESSAGE, null, choices, pagesPerView);
		// A cancelled choice is null and leaves the layout unchanged.
		if (n != null) {
			pagesPerView = (Integer) n;
			showPage(current);
		}
	}

	/** Shows or hides the outline of the printable area. */
	public void changePageInterval() {
		showMargin = !showMargin;
		view.repaint();
	}

	public void zoomView(ButtonItem item, Object value) {
		scale = ((Number) value).doubleValue();
		showPage(current);
	}

	public void closeWindow() {
		printer().closePreview();
	}

	private class PageView extends JComponent {

		private static final long serialVersionUID = 1L;

		private int columns() {
			// 1 or 2 pages sit in one row; 4 make 2 columns and 6 make 3.
			return pagesPerView <= 2 ? pagesPerView : (pagesPerView + 1) / 2;
		}

		private Dimension cell() {
			// The cell is the largest scaled paper among those shown. The loop stops at the first
			// missing paper, so an empty view has a zero cell.
			double w = 0;
			double h = 0;
			for (int k = 0; k < pagesPerView; k++) {
				Paper paper = printer().getControlPrint().getPaper(current + k);
				if (paper == null) {
					break;
				}
				w = Math.max(w, paper.getWidth() * scale);
				h = Math.max(h, paper.getHeight() * scale);
			}
			return new Dimension((int) Math.ceil(w), (int) Math.ceil(h));
		}

		public Dimension getPreferredSize() {
			Dimension cell = cell();
			// Rounded-up rows, so 6 pages in 3 columns give 2 rows. One A4 page (595 points) at
			// scale 1 is 595 + 2·16 = 627 pixels wide.
			int rows = (pagesPerView + columns() - 1) / columns();
			return new Dimension(columns() * (cell.width + GAP) + GAP, rows * (cell.height + GAP) + GAP);
		}

		protected void paintComponent(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setColor(Color.GRAY);
			g2.fillRect(0, 0, getWidth(), getHeight());
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			Dimension cell = cell();
			// The grid is centred when the view is wider than it needs.
			int left = Math.max(0, (getWidth() - getPreferredSize().width) / 2);
			for (int k = 0; k < pagesPerView; k++) {
				Paper paper = printer().getControlPrint().getPaper(current + k);
				if (paper == null) {
					break;
				}
				// Grid position from k; with 3 columns, k = 4 is column 1 of row 1.
				int x = left + GAP + (k % columns()) * (cell.width + GAP);
				int y = GAP + (k / columns()) * (cell.height + GAP);
				int w = (int) Math.round(paper.getWidth() * scale);
				int h = (int) Math.round(paper.getHeight() * scale);
				g2.setColor(Color.DARK_GRAY);
				// A dark copy offset by 3 pixels gives the page a shadow.
				g2.fillRect(x + 3, y + 3, w, h);
				g2.drawImage(paper.getPageImage(), x, y, w, h, null);
				g2.setColor(Color.BLACK);
				g2.drawRect(x, y, w, h);
				if (showMargin) {
					PageFormat pf = paper.getPainterInfo().getPageFormat();
					// k2 scales the format's points to the drawn width, so the printable area
					// lines up with the page image.
					double k2 = w / pf.getWidth();
					Graphics2D g3 = (Graphics2D) g2.create();
					g3.setColor(Color.BLUE);
					g3.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 4, 4 }, 0));
					g3.draw(new Rectangle2D.Double(x + pf.getImageableX() * k2, y + pf.getImageableY() * k2,
							pf.getImageableWidth() * k2, pf.getImageableHeight() * k2));
					g3.dispose();
				}
			}
		}
	}
}
