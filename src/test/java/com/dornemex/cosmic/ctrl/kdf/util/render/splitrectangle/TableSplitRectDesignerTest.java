/*
 * Drives the split-rectangle designer dialog on the Swing event thread and checks the DesignerInfo
 * it edits. Pressing handles on the preview panel removes or restores row and column splits, the
 * base-corner combo box resets them, and the text field, check boxes and format dialog set region
 * attributes; OK or Cancel decides what getInfo returns. Every step runs through onEdt, components
 * are found by walking the container tree, and the preview is painted into an image, which lays
 * out the regions and handles before any press and lets pixels be sampled. Two tests use
 * DesignerInfo and SplitRectTextRender without the dialog to check which region keeps which text
 * after a split is removed.
 */
package com.dornemex.cosmic.ctrl.kdf.util.render.splitrectangle;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.dornemex.cosmic.ctrl.common.i18n.CtrlCommonUIMessages;
import com.dornemex.cosmic.ctrl.excel.model.struct.Book;
import com.dornemex.cosmic.ctrl.excel.model.struct.Cell;
import com.dornemex.cosmic.ctrl.excel.model.struct.DiagonalHeader;
import com.dornemex.cosmic.ctrl.kdf.util.render.splitrectangle.TableSplitRectDesigner.DesignerInfo;
import com.dornemex.cosmic.ctrl.kdf.util.style.Pattern;
import com.dornemex.cosmic.ctrl.kdf.util.style.Style;
import com.dornemex.cosmic.ctrl.kdf.util.style.Styles;
import com.dornemex.cosmic.ctrl.kdf.util.style.styledesigner.LazyStyleDesigner;
import com.dornemex.cosmic.ctrl.swing.KDButton;
import com.dornemex.cosmic.ctrl.swing.KDCheckBox;
import com.dornemex.cosmic.ctrl.swing.KDComboBox;
import com.dornemex.cosmic.ctrl.swing.KDComboColor;
import com.dornemex.cosmic.ctrl.swing.KDTextField;
import com.dornemex.cosmic.ctrl.swing.KDWorkButton;

class TableSplitRectDesignerTest {

	/**
	 * Both fields are set anew by every call to open and are read by the helpers, so open must run
	 * before press or preview.
	 */
	private TableSplitRectDesigner designer;
	private TableSplitRectDesigner.TableSplitDesignerPanel panel;

	/**
	 * Unlike Runnable, this lets the lambdas passed to onEdt throw checked exceptions.
	 */
	interface EdtTask {
		void run() throws Exception;
	}

	/**
	 * invokeAndWait makes the test wait for the task to finish. A checked or runtime exception is
	 * stored in the one-element array and rethrown on the test thread, while an Error such as a
	 * failed assertion escapes the task and reaches invokeAndWait, which wraps it in
	 * InvocationTargetException.
	 */
	private static void onEdt(EdtTask task) throws Exception {
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				task.run();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	/**
	 * Recurses into every child container, including ones that already matched, and keeps
	 * component order, so get(0) is the first match in depth-first order.
	 */
	private static <T> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(find((Container) child, type));
			}
		}
		return found;
	}

	/**
	 * Returns the first button of the type whose text equals the given label, and fails with an
	 * AssertionError naming that label when none matches.
	 */
	private static <T extends AbstractButton> T button(Container c, Class<T> type, String text) {
		for (T b : find(c, type)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError(text);
	}

	/** A 2 x 2 range from the up-left corner: one split per cell, four regions. */
	private static DesignerInfo newInfo() {
		DesignerInfo info = new DesignerInfo();
		info.setRange(0, 0, 1, 1);
		return info;
	}

	/**
	 * The info is set before the dialog is shown, and the closing preview call lays out the
	 * regions and handles that the later presses hit.
	 */
	private void open(DesignerInfo info) throws Exception {
		onEdt(() -> {
			designer = new TableSplitRectDesigner((Frame) null, false);
			designer.setInfo(info);
			designer.setVisible(true);
			panel = find(designer.getContentPane(), TableSplitRectDesigner.TableSplitDesignerPanel.class).get(0);
		});
		preview();
	}

	/** Paints the preview panel (which also lays its regions out). */
	private BufferedImage preview() throws Exception {
		// The panel paints into a fresh 320 x 320 image, which covers every coordinate the tests
		// press or sample.
		BufferedImage img = new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB);
		onEdt(() -> {
			Graphics2D g = img.createGraphics();
			panel.paint(g);
			g.dispose();
		});
		return img;
	}

	/**
	 * Sends only a MOUSE_PRESSED with button 1 and a click count of 1 at panel coordinates, with
	 * no release, synchronously on the event thread.
	 */
	private void press(int x, int y) throws Exception {
		onEdt(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	/** The darkest pixel of the 3 x 3 square around x, y. */
	private static int darkest(BufferedImage img, int x, int y) {
		// Each pixel is reduced to the mean of its red, green and blue values, and the minimum
		// over the 3 x 3 square still finds a one-pixel line a little off the probe point. x and y
		// must be at least one pixel inside the image.
		int min = 255;
		for (int i = -1; i <= 1; i++) {
			for (int j = -1; j <= 1; j++) {
				Color c = new Color(img.getRGB(x + i, y + j));
				min = Math.min(min, (c.getRed() + c.getGreen() + c.getBlue()) / 3);
			}
		}
		return min;
	}

	/**
	 * Disposing every window also closes dialogs left open by a failed test, so they cannot catch
	 * the events of the next one.
	 */
	@AfterEach
	void closeWindows() throws Exception {
		onEdt(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	@Test
	void handlesAddAndRemoveSplitsAndTheBaseCornerResetsThem() throws Exception {
		DesignerInfo info = newInfo();
		open(info);
		// the line from the top-left corner to the middle of the right edge passes (160, 85)
		assertTrue(darkest(preview(), 160, 85) < 100);

		// Removing the only row split merges two regions, so the count drops from 4 to 3.
		press(309, 160); // right edge handle: the row split goes
		assertArrayEquals(new int[0], info.getRowOffs());
		assertEquals(3, info.size());
		// A value above 150 means no dark line remains near the probe, so the preview repaints
		// without the removed split.
		assertTrue(darkest(preview(), 160, 85) > 150);
		press(309, 160); // and comes back
		assertArrayEquals(new int[] { 1 }, info.getRowOffs());
		assertEquals(4, info.size());
		press(159, 309); // bottom edge handle: the column split goes
		assertArrayEquals(new int[0], info.getColOffs());

		// Selecting index 3 of the first combo box changes the base corner to down-right and
		// restores the column split removed above.
		onEdt(() -> find(designer.getContentPane(), KDComboBox.class).get(0).setSelectedIndex(3));
		assertEquals(ISplitRectInfo.RELATE_TO_DOWNRIGHT, info.getPosition());
		assertArrayEquals(new int[] { 1 }, info.getColOffs());
		// Repaints so the handles are laid out for the new corner before they are pressed.
		preview();
		press(10, 10); // the undrawn top-left corner handle splits nothing
		assertArrayEquals(new int[] { 1 }, info.getColOffs());
		assertEquals(4, info.size());
		press(160, 10); // top edge handle
		assertArrayEquals(new int[0], info.getColOffs());
		assertEquals(3, info.size());
	}

	@Test
	void okReturnsTheRegionsAndTheCellShowsThemCancelReturnsNothing() throws Exception {
		// The cell comes from a fresh one-sheet book, so that book's undo manager is the one
		// checked after the header is set.
		Cell cell = Book.Manager.getNewBook(null, 1).getSheet(0).getCell(0, 0, true);
		DesignerInfo info = newInfo();
		open(info);
		press(250, 50); // region 0, above the line to the right edge
		onEdt(() -> {
			KDTextField field = find(designer.getContentPane(), KDTextField.class).get(0);
			field.setText("Item");
			field.postActionEvent(); // Enter moves to region 1
			assertEquals(1, panel.getIndex());
			field.setText("Amount");
			Container c = designer.getContentPane();
			// The check boxes are found by their localised labels, and each click applies to
			// region 1, which is selected after Enter.
			button(c, KDCheckBox.class, CtrlCommonUIMessages.getMLS("scale", "缩放")).doClick();
			button(c, KDCheckBox.class, CtrlCommonUIMessages.getMLS("dip", "倾斜")).doClick();
			button(c, KDCheckBox.class, CtrlCommonUIMessages.getMLS("background", "背景")).doClick();
			// The colour picked here ends up as the left border colour of region 1's style, as
			// asserted below.
			find(c, KDComboColor.class).get(0).pickColor(Color.red);
			button(c, KDButton.class, CtrlCommonUIMessages.getMLS("confirm", "确定")).doClick();
		});
		// After OK, getInfo returns the same DesignerInfo that was passed in, edited in place.
		DesignerInfo out = designer.getInfo();
		assertSame(info, out);
		assertEquals("Item", out.getTriangleInfo(0).getText());
		TriangleInfo t = out.getTriangleInfo(1);
		assertEquals("Amount", t.getText());
		assertTrue(t.isAutoZoom() && t.isLean() && t.isDrawBackground());
		assertEquals(Color.red, t.getStyle().getBorderColor(Styles.Position.LEFT));

		// Setting the diagonal header is an undoable edit: the undo below returns the cell to
		// having no header.
		cell.setDiagonalHeader(new DiagonalHeader(out));
		BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 200, 100);
		new SplitRectTextRender().draw(g, new Rectangle(0, 0, 200, 100), cell.getDiagonalHeader(), cell.getStyle());
		g.dispose();
		// region 1 lies between the lines to the right edge middle and to the far corner, both red
		Color onDiagonal = new Color(img.getRGB(100, 50));
		assertTrue(onDiagonal.getRed() > 150 && onDiagonal.getGreen() < 120, onDiagonal.toString());
		cell.getSheet().getBook().getUndoManager().undo();
		assertNull(cell.getDiagonalHeader());

		// A second dialog with fresh info: after Cancel, getInfo returns null even though a text
		// field was changed.
		open(newInfo());
		onEdt(() -> {
			find(designer.getContentPane(), KDTextField.class).get(0).setText("changed");
			button(designer.getContentPane(), KDButton.class, CtrlCommonUIMessages.getMLS("cancel", "取消")).doClick();
		});
		assertNull(designer.getInfo());
	}

	@Test
	void formatSetsTheFontAndFillOfTheRegion() throws Exception {
		DesignerInfo info = newInfo();
		open(info);
		press(250, 50);
		// The format button opens the style designer modally, so the doClick below blocks until
		// that dialog closes. The Swing timer fires on the event thread while the modal dialog
		// runs, finds the showing LazyStyleDesigner, stops itself, sets the font and interior
		// panels and confirms.
		Timer timer = new Timer(50, null);
		timer.addActionListener(e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof LazyStyleDesigner && w.isShowing()) {
					timer.stop();
					LazyStyleDesigner sd = (LazyStyleDesigner) w;
					List<JList> lists = find(sd.getPanel("font"), JList.class);
					lists.get(0).setSelectedValue("Serif", false);
					lists.get(1).setSelectedValue(16, false);
					button(sd.getPanel("font"), KDCheckBox.class, CtrlCommonUIMessages.getMLS("bold", "粗体")).doClick();
					find(sd.getPanel("interior"), KDComboColor.class).get(0).pickColor(Color.yellow);
					button(sd.getContentPane(), KDButton.class, CtrlCommonUIMessages.getMLS("confirm", "确定")).doClick();
				}
			}
		});
		timer.start();
		// The first KDWorkButton opens the style designer for the selected region 0.
		onEdt(() -> find(designer.getContentPane(), KDWorkButton.class).get(0).doClick());
		Style style = info.getTriangleInfo(0).getStyle();
		assertEquals("Serif", style.getFontName());
		assertEquals(16, style.getFontSize());
		assertTrue(style.isBold());
		assertEquals(Color.yellow, style.getBackground());
		assertEquals(Pattern.Solid, style.getPattern());
		// Region 1 was never formatted, so its style stays null.
		assertNull(info.getTriangleInfo(1).getStyle());
	}

	/**
	 * Averages the first three vertices of a region's path, since currentSegment puts a move or
	 * line point into c[0] and c[1]. For a convex region, that mean lies inside it, so it serves
	 * as a probe point for that region.
	 */
	private static Point2D centroid(TriangleInfo t) {
		double[] c = new double[6];
		double x = 0, y = 0;
		PathIterator it = t.getAwtShape().getPathIterator(null);
		for (int n = 0; n < 3; n++, it.next()) {
			it.currentSegment(c);
			x += c[0] / 3;
			y += c[1] / 3;
		}
		return new Point2D.Double(x, y);
	}

	@Test
	void regionsKeepTheirAttributesWhenASplitIsRemoved() {
		Integer[] corners = { ISplitRectInfo.RELATE_TO_UPLEFT, ISplitRectInfo.RELATE_TO_UPRIGHT,
				ISplitRectInfo.RELATE_TO_DOWNLEFT, ISplitRectInfo.RELATE_TO_DOWNRIGHT };
		Rectangle rect = new Rectangle(0, 0, 300, 300);
		BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		for (Integer corner : corners) {
			for (int row = 0; row < 2; row++) {
				DesignerInfo info = new DesignerInfo();
				// Two row offsets and two column offsets over this range give six regions, as
				// asserted.
				info.setRange(0, 0, 2, 2);
				info.setSplitInfo(corner, new int[] { 1, 1 }, new int[] { 1, 1 });
				assertEquals(6, info.size());
				// Drawing lays out each region's shape inside the 300 x 300 rectangle, and
				// getAwtShape and contains depend on that layout.
				new SplitRectTextRender().draw(img.getGraphics(), rect, info, Styles.getDefaultStyle());
				List<Point2D> probes = new ArrayList<Point2D>();
				for (int i = 0; i < info.size(); i++) {
					// Each region gets its own text, and its probe must map back to it through
					// contains before anything changes.
					info.setText("r" + i, i);
					probes.add(centroid(info.getTriangleInfo(i)));
					assertEquals(i, info.contains(new java.awt.Point((int) probes.get(i).getX(), (int) probes.get(i).getY())));
				}
				if (row == 0) {
					// Removing one row split, or one column split in the second pass, merges two
					// regions and leaves five.
					info.actionRow(1);
				} else {
					info.actionCol(2);
				}
				new SplitRectTextRender().draw(img.getGraphics(), rect, info, Styles.getDefaultStyle());
				assertEquals(5, info.size());
				// every region keeps its text but the one of the two merged regions
				int moved = 0;
				// Each old probe is looked up in the new layout, and only the probe of the merged
				// region that lost its text may find a different text.
				for (int i = 0; i < probes.size(); i++) {
					Point2D p = probes.get(i);
					int j = info.contains(new java.awt.Point((int) p.getX(), (int) p.getY()));
					if (!("r" + i).equals(info.getTriangleInfo(j).getText())) {
						moved++;
					}
				}
				assertEquals(1, moved, corner + (row == 0 ? " row" : " column"));
			}
		}
	}

	@Test
	void aSplitToggleKeepsTheSelectionOnItsRegionForEveryBaseCorner() throws Exception {
		Integer[] corners = { ISplitRectInfo.RELATE_TO_UPLEFT, ISplitRectInfo.RELATE_TO_UPRIGHT,
				ISplitRectInfo.RELATE_TO_DOWNLEFT, ISplitRectInfo.RELATE_TO_DOWNRIGHT };
		// One dialog is reused, and setInfo swaps in a fresh info each time round the loop.
		open(newInfo());
		for (Integer corner : corners) {
			// Twelve handles from getPtShapes are tried against each of the four regions for every
			// base corner.
			for (int handle = 0; handle < 12; handle++) {
				for (int selected = 0; selected < 4; selected++) {
					DesignerInfo info = new DesignerInfo();
					info.setRange(0, 0, 2, 2);
					info.setSplitInfo(corner, new int[] { 1 }, new int[] { 1 });
					onEdt(() -> designer.setInfo(info));
					preview();
					Point2D c = centroid(info.getTriangleInfo(selected));
					// Pressing at a region's centroid selects that region.
					press((int) c.getX(), (int) c.getY());
					assertEquals(selected, panel.getIndex());
					java.awt.Shape before = info.getTriangleInfo(selected).getAwtShape();
					Rectangle h = panel.getPtShapes()[handle].getBounds();
					press((int) h.getCenterX(), (int) h.getCenterY());
					// The count stays at 4 when the pressed handle removes no split for this
					// corner.
					if (info.size() == 4) {
						continue; // not a split handle for this corner
					}
					preview();
					int index = panel.getIndex();
					String at = corner + " handle " + handle + " region " + selected;
					assertTrue(index >= 0 && index < info.size(), at);
					java.awt.Shape after = info.getTriangleInfo(index).getAwtShape();
					Point2D a = centroid(info.getTriangleInfo(index));
					// The new selection must overlap the old one: either the new region's probe
					// lies in the old shape or the old probe lies in the new shape.
					assertTrue(before.contains(a) || after.contains(c), at + " went to " + index);
				}
			}
		}
	}
}
