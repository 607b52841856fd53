/*
 * Shows a page dialog built from a PageFormat and, on OK, writes a new Paper and orientation back
 * into it. Paper sizes are matched to and from points, and the margins are shown and edited in
 * millimetres, in page coordinates. differ() then tells a caller whether the edit changed
 * anything.
 */
package com.dornemex.cosmic.ctrl.print.config.ui;

import com.dornemex.cosmic.ctrl.print.KDPConstant;
import com.dornemex.cosmic.ctrl.print.resource.Resources;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.print.PageFormat;
import java.awt.print.Paper;

import javax.print.attribute.standard.MediaSize;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The page dialog: paper size, orientation and margins (mm) of a page format.
 */
public class PageSetupDialog {

	/**
	 * NAMES and SIZES are parallel: combo index i names SIZES[i].
	 */
	private static final String[] NAMES = { "A3", "A4", "A5", "B5", "Letter", "Legal" };

	private static final MediaSize[] SIZES = { MediaSize.ISO.A3, MediaSize.ISO.A4, MediaSize.ISO.A5,
			MediaSize.ISO.B5, MediaSize.NA.LETTER, MediaSize.NA.LEGAL };

	/**
	 * Points per millimetre, about 2.835, so 25.4 mm makes 72 points.
	 */
	private static final double MM = 72 / 25.4;

	/**
	 * Shows the dialog and, when OK is pressed, writes the choices into pf.
	 *
	 * @return 1 OK, 2 cancel
	 */
	public static int showDialog(Component parent, PageFormat pf) {
		Paper paper = pf.getPaper();
		JComboBox<String> size = new JComboBox<String>(NAMES);
		size.setName("paper");
		size.setSelectedIndex(-1);
		// A size matches when both sides are within one point of the paper. The loop does not stop
		// at a match, so the last match wins; with no match the list shows no selection.
		for (int i = 0; i < SIZES.length; i++) {
			if (Math.abs(SIZES[i].getX(MediaSize.INCH) * 72 - paper.getWidth()) < 1
					&& Math.abs(SIZES[i].getY(MediaSize.INCH) * 72 - paper.getHeight()) < 1) {
				size.setSelectedIndex(i);
			}
		}
		JComboBox<String> orientation = new JComboBox<String>(
				new String[] { Resources.getMsg("label.portrait"), Resources.getMsg("label.landscape") });
		orientation.setName("orientation");
		orientation.setSelectedIndex(pf.getOrientation() == PageFormat.PORTRAIT ? 0 : 1);
		// Margins in points in top, bottom, left, right order. PageFormat reports them for the
		// turned page, so they follow the orientation.
		double[] margins = { pf.getImageableY(), pf.getHeight() - pf.getImageableY() - pf.getImageableHeight(),
				pf.getImageableX(), pf.getWidth() - pf.getImageableX() - pf.getImageableWidth() };
		String[] marginNames = { "top", "bottom", "left", "right" };
		JSpinner[] spinners = new JSpinner[4];
		JPanel marginPanel = new JPanel(new GridLayout(1, 4, 4, 4));
		for (int i = 0; i < 4; i++) {
			// Points are turned into millimetres and rounded to 0.1 mm; for example 72 points
			// shows as 25.4.
			spinners[i] = new JSpinner(new SpinnerNumberModel(Math.round(margins[i] / MM * 10) / 10.0, 0, 200, 1));
			spinners[i].setName(marginNames[i]);
			marginPanel.add(spinners[i]);
		}
		JPanel panel = new JPanel(new GridLayout(0, 1, 4, 4));
		panel.add(new JLabel(Resources.getMsg("label.paper")));
		panel.add(size);
		panel.add(new JLabel(Resources.getMsg("label.orientation")));
		panel.add(orientation);
		panel.add(new JLabel(Resources.getMsg("label.margin")));
		panel.add(marginPanel);

		Object[] options = { Resources.getMsg("button.ok"), Resources.getMsg("button.cancel") };
		int answer = JOptionPane.showOptionDialog(parent, panel, Resources.getMsg("dialog.pagesetup"),
				JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
		// Any answer but OK, including closing the dialog, returns without touching pf.
		if (answer != 0) {
			return KDPConstant.STATUS_CANCEL;
		}
		double w = paper.getWidth();
		double h = paper.getHeight();
		// With no size selected, the old paper size is kept.
		if (size.getSelectedIndex() >= 0) {
			w = SIZES[size.getSelectedIndex()].getX(MediaSize.INCH) * 72;
			h = SIZES[size.getSelectedIndex()].getY(MediaSize.INCH) * 72;
		}
		double top = value(spinners[0]), bottom = value(spinners[1]), left = value(spinners[2]),
				right = value(spinners[3]);
		// A fresh Paper is built so the printable area comes only from the edited margins.
		Paper p = new Paper();
		p.setSize(w, h);
		if (orientation.getSelectedIndex() == 0) {
			// In portrait, the page margins map straight onto the paper: x is the left margin and
			// y is the top margin.
			p.setImageableArea(left, top, w - left - right, h - top - bottom);
			pf.setOrientation(PageFormat.PORTRAIT);
		} else {
			// a landscape page is the paper turned: its left margin is the paper's bottom, its
			// top the paper's left
			p.setImageableArea(top, right, w - top - bottom, h - right - left);
			pf.setOrientation(PageFormat.LANDSCAPE);
		}
		pf.setPaper(p);
		// 1 stands for OK here; it is the same value as STATUS_PRINT.
		return 1;
	}

	private static double value(JSpinner spinner) {
		// Turns a spinner's millimetres into points.
		return ((Number) spinner.getValue()).doubleValue() * MM;
	}

	/**
	 * True when the two formats differ in paper, printable area or orientation.
	 */
	public static boolean differ(PageFormat a, PageFormat b) {
		// Doubles are compared exactly, so even a rounding difference counts as a change.
		return a.getOrientation() != b.getOrientation() || a.getWidth() != b.getWidth()
				|| a.getHeight() != b.getHeight() || a.getImageableX() != b.getImageableX()
				|| a.getImageableY() != b.getImageableY() || a.getImageableWidth() != b.getImageableWidth()
				|| a.getImageableHeight() != b.getImageableHeight();
	}
}
