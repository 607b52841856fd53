/*
 * Keeps the cell range, the split gaps and the per-region drawing settings of a split rectangle,
 * and turns them into triangle shapes on layout. setSplitInfo, also reached through setRange and
 * copyFrom, fixes the region count and replaces every TriangleInfo, so per-region settings must be
 * made after it. layout records the bounds that the pixel-gap getters scale by, then builds the
 * boundary points and one closed triangle per region. contains answers hit tests from those
 * shapes.
 */
package com.dornemex.cosmic.ctrl.kdf.util.render.splitrectangle;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.Arrays;

import com.dornemex.cosmic.ctrl.kdf.util.style.Style;

/**
 * A rectangle over the cells _row.._row2 x _col.._col2 split by lines from its base corner. Row
 * splits end on the vertical edge away from the base corner, column splits on the horizontal edge
 * away from it, and one line always runs to the opposite corner. _rowOffs holds the row splits
 * as gaps in cells, each counted from the previous split (the first from the top); _colOffs the
 * same for columns from the left.
 * <p>
 * The _xSplitNum + _ySplitNum + 2 regions are triangles numbered in the clockwise turn around the
 * base corner: from up-left they start at the top edge, from up-right at the right edge, from
 * down-right at the bottom edge and from down-left at the left edge.
 */
public abstract class AbstractTableSplitRectInfo implements ISplitRectInfo {

	protected int _row, _row2, _col, _col2;
	protected int _xSplitNum, _ySplitNum;
	protected int[] _rowOffs = new int[0];
	protected int[] _colOffs = new int[0];
	/**
	 * Null, or any value other than the three other corner constants, is laid out as up-left.
	 */
	protected Integer _relatePos = RELATE_TO_UPLEFT;
	/** Split gaps in pixels, for subclasses that keep them. */
	protected double[] _xOffs, _yOffs;

	/**
	 * Two regions match zero splits. The length always stays _xSplitNum + _ySplitNum + 2, since
	 * only setSplitInfo replaces the array.
	 */
	private TriangleInfo[] _infos = { new TriangleInfo(), new TriangleInfo() };
	/**
	 * Copy of the rectangle last passed to layout; while it is null the pixel gaps are all zero.
	 */
	private Rectangle _bounds;

	/**
	 * Sets the cells the rectangle covers and splits it once per cell from the up-left corner.
	 */
	public void setRange(int row, int col, int row2, int col2) {
		_row = row;
		_col = col;
		_row2 = row2;
		_col2 = col2;
		// A gap of one cell per step puts a split between every two rows, e.g. rows 2..4 give
		// {1,1}. If row2 is below row the size is negative and the call throws.
		int[] rOffs = new int[row2 - row];
		Arrays.fill(rOffs, 1);
		int[] cOffs = new int[col2 - col];
		Arrays.fill(cOffs, 1);
		setSplitInfo(RELATE_TO_UPLEFT, rOffs, cOffs);
	}

	public int getRow() {
		return _row;
	}

	public int getRow2() {
		return _row2;
	}

	public int getCol() {
		return _col;
	}

	public int getCol2() {
		return _col2;
	}

	/**
	 * Sets the base corner and the splits; every region starts anew.
	 */
	public void setSplitInfo(Integer relatePos, int[] rOffs, int[] cOffs) {
		_relatePos = relatePos;
		// The arrays are kept as passed, not copied, and getRowOffs and getColOffs return them as
		// they are.
		_rowOffs = rOffs;
		_colOffs = cOffs;
		_ySplitNum = rOffs.length;
		_xSplitNum = cOffs.length;
		// Fresh regions drop any text, style or flags that earlier regions had.
		_infos = new TriangleInfo[_xSplitNum + _ySplitNum + 2];
		for (int i = 0; i < _infos.length; i++) {
			_infos[i] = new TriangleInfo();
		}
	}

	public int[] getRowOffs() {
		return _rowOffs;
	}

	public int[] getColOffs() {
		return _colOffs;
	}

	/**
	 * Takes the cells, splits and regions of info.
	 */
	public void copyFrom(AbstractTableSplitRectInfo info) {
		_row = info._row;
		_row2 = info._row2;
		_col = info._col;
		_col2 = info._col2;
		// Clones so the two objects do not share gap arrays; setSplitInfo gives _infos the same
		// length as info's, so the loop below indexes both alike.
		setSplitInfo(info._relatePos, info._rowOffs.clone(), info._colOffs.clone());
		for (int i = 0; i < _infos.length; i++) {
			_infos[i].copyFrom(info._infos[i], true);
		}
	}

	public Integer getPosition() {
		return _relatePos;
	}

	public int size() {
		return _infos.length;
	}

	public TriangleInfo getTriangleInfo(int index) {
		return _infos[index];
	}

	/**
	 * index is a region number in the clockwise order of the class comment, from 0 to size() - 1.
	 */
	public void setAutoZoom(boolean b, int index) {
		_infos[index].setAutoZoom(b);
	}

	public void setDrawBackground(boolean b, int index) {
		_infos[index].setDrawBackground(b);
	}

	public void setLean(boolean b, int index) {
		_infos[index].setLean(b);
	}

	public void setText(String text, int index) {
		_infos[index].setText(text);
	}

	public void setStyle(Style style, int index) {
		_infos[index].setStyle(style);
	}

	public int contains(Point p) {
		for (int i = 0; i < _infos.length; i++) {
			// Regions without a shape are skipped; when shapes overlap, such as on a shared edge,
			// the lowest index wins.
			if (_infos[i].getAwtShape() != null && _infos[i].getAwtShape().contains(p)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Column split gaps in pixels of the rectangle last drawn, each column taking an equal share.
	 */
	public double[] getXSplitOffs() {
		double[] offs = new double[_xSplitNum];
		// E.g. a width of 300 over columns 0..2 gives 100 per column, so colOffs {1,1} yields
		// {100,100}.
		double x = (_bounds == null ? 0 : _bounds.width) / (double) (_col2 - _col + 1);
		for (int i = 0; i < _xSplitNum; i++) {
			offs[i] = _colOffs[i] * x;
		}
		return offs;
	}

	/**
	 * Row split gaps in pixels of the rectangle last drawn, each row taking an equal share.
	 */
	public double[] getYSplitOffs() {
		double[] offs = new double[_ySplitNum];
		// E.g. a height of 200 over rows 0..1 gives 100 per row, so rowOffs {1} yields {100}.
		double y = (_bounds == null ? 0 : _bounds.height) / (double) (_row2 - _row + 1);
		for (int i = 0; i < _ySplitNum; i++) {
			offs[i] = _rowOffs[i] * y;
		}
		return offs;
	}

	/**
	 * Lays the regions out in r and gives each its shape.
	 * 
	 * @return the base corner, then the ends of the region sides in region order (the first and
	 *         last are the corners next to the base corner)
	 */
	Point2D[] layout(Rectangle r) {
		// Set before the gap getters below, which scale by the stored bounds.
		_bounds = new Rectangle(r);
		// x1 and y1 are the last pixels inside r, hence the minus 1.
		double x0 = r.x, y0 = r.y, x1 = r.x + r.width - 1, y1 = r.y + r.height - 1;
		// Cloned because the getters may be overridden to return a kept array, and the loops below
		// overwrite entries in place.
		double[] xs = getXSplitOffs().clone();
		double[] ys = getYSplitOffs().clone();
		// Turns gaps into absolute positions, e.g. x0 = 0 and gaps {100,100} give {100,200}.
		for (int i = 0; i < xs.length; i++) {
			xs[i] = (i == 0 ? x0 : xs[i - 1]) + xs[i];
		}
		for (int i = 0; i < ys.length; i++) {
			ys[i] = (i == 0 ? y0 : ys[i - 1]) + ys[i];
		}
		Point2D tl = new Point2D.Double(x0, y0), tr = new Point2D.Double(x1, y0);
		Point2D br = new Point2D.Double(x1, y1), bl = new Point2D.Double(x0, y1);

		// The base corner, the two corners next to it, the far corner and every split point: one
		// more than the regions plus one.
		Point2D[] pts = new Point2D[_infos.length + 2];
		int n = 1;
		// Each branch walks clockwise from the base corner, e.g. up-left with r = (0,0,300,200),
		// rowOffs {1} and colOffs {1,1} gives tl, tr, (299,100), br, (200,199), (100,199), bl.
		if (RELATE_TO_UPRIGHT.equals(_relatePos)) {
			pts[0] = tr;
			pts[n++] = br;
			n = addPoints(pts, n, xs, y1, false, false);
			pts[n++] = bl;
			n = addPoints(pts, n, ys, x0, true, false);
			pts[n] = tl;
		} else if (RELATE_TO_DOWNRIGHT.equals(_relatePos)) {
			pts[0] = br;
			pts[n++] = bl;
			n = addPoints(pts, n, ys, x0, true, false);
			pts[n++] = tl;
			n = addPoints(pts, n, xs, y0, false, true);
			pts[n] = tr;
		} else if (RELATE_TO_DOWNLEFT.equals(_relatePos)) {
			pts[0] = bl;
			pts[n++] = tl;
			n = addPoints(pts, n, xs, y0, false, true);
			pts[n++] = tr;
			n = addPoints(pts, n, ys, x1, true, true);
			pts[n] = br;
		} else {
			pts[0] = tl;
			pts[n++] = tr;
			n = addPoints(pts, n, ys, x1, true, true);
			pts[n++] = br;
			n = addPoints(pts, n, xs, y1, false, false);
			pts[n] = bl;
		}

		// Region i is the fan triangle from the base corner to two neighbouring boundary points,
		// so in the up-left example region 0 is tl, tr, (299,100).
		for (int i = 0; i < _infos.length; i++) {
			Path2D.Double path = new Path2D.Double();
			path.moveTo(pts[0].getX(), pts[0].getY());
			path.lineTo(pts[i + 1].getX(), pts[i + 1].getY());
			path.lineTo(pts[i + 2].getX(), pts[i + 2].getY());
			path.closePath();
			_infos[i].setAwtShape(path);
		}
		return pts;
	}

	/**
	 * Adds the split points on one edge: at the given x (vertical edge) or y, in ascending or
	 * descending order.
	 */
	private static int addPoints(Point2D[] pts, int n, double[] vs, double edge, boolean vertical,
			boolean ascending) {
		for (int i = 0; i < vs.length; i++) {
			// Descending order is used on the edges walked right to left or bottom to top, keeping
			// the points clockwise.
			double v = vs[ascending ? i : vs.length - 1 - i];
			pts[n++] = vertical ? new Point2D.Double(edge, v) : new Point2D.Double(v, edge);
		}
		return n;
	}
}
