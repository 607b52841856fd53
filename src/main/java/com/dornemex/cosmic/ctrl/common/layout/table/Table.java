/*
 * Computes preferred sizes from the cells' preferences and the style margins. layout splits a
 * rectangle into rows and columns through share and hands each cell its rectangle minus the
 * margins, and nested tables recurse through Cell. Nothing is cached: sizes are recomputed on
 * every call, so changes to styles or components show on the next layout. Cells, row styles and
 * column styles are created once in the constructor and never replaced.
 */
package com.dornemex.cosmic.ctrl.common.layout.table;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Arrays;

/**
 * A grid of rows and columns. Cells are numbered row by row from 0. A row or column is as large as
 * its largest cell prefers, plus the margins of its style and of the cross styles; a row of fixed
 * height keeps it. The height left over is shared by the highest-priority rows without a fixed
 * height, the width left over by all columns, in equal shares.
 */
public class Table {
	private final int rows;
	private final int cols;
	private final Cell[] cells;
	private final Style style = new Style();
	private final Style[] rowStyles;
	private final Style[] colStyles;

	public Table(int rows, int cols) {
		this.rows = rows;
		this.cols = cols;
		// Holds rows * cols cells, numbered row by row: cell (r, c) is index r * cols + c, so row
		// 1, column 2 of a 3-column table is index 5.
		cells = new Cell[rows * cols];
		for (int i = 0; i < cells.length; i++) {
			cells[i] = new Cell();
		}
		rowStyles = new Style[rows];
		for (int i = 0; i < rows; i++) {
			rowStyles[i] = new Style();
		}
		colStyles = new Style[cols];
		for (int i = 0; i < cols; i++) {
			colStyles[i] = new Style();
		}
	}

	/**
	 * The style of the whole table; its margins are kept inside the table's bounds.
	 */
	public Style style() {
		return style;
	}

	public Style rowStyle(int row) {
		return rowStyles[row];
	}

	public Style colStyle(int col) {
		return colStyles[col];
	}

	/**
	 * The cell of the given number, counted row by row.
	 */
	public Cell cell(int index) {
		return cells[index];
	}

	Cell[] cells() {
		return cells;
	}

	private static int vertical(Style s) {
		return s.marginTop + s.marginBottom;
	}

	private static int horizontal(Style s) {
		return s.marginLeft + s.marginRight;
	}

	private int[] preferredHeights() {
		int[] heights = new int[rows];
		for (int r = 0; r < rows; r++) {
			int h = 0;
			for (int c = 0; c < cols; c++) {
				// A fixed row height replaces every cell's preferred height in that row.
				int fixed = rowStyles[r].height;
				int need = fixed >= 0 ? fixed : cells[r * cols + c].preferredSize().height;
				// Column margins are added per cell before taking the maximum, and the row's own
				// margins once after it. Example: cells preferring 20 and 30, column top+bottom
				// margins 4 and 0, row margins 2: max(24, 30) + 2 = 32.
				h = Math.max(h, need + vertical(colStyles[c]));
			}
			heights[r] = h + vertical(rowStyles[r]);
		}
		return heights;
	}

	private int[] preferredWidths() {
		int[] widths = new int[cols];
		for (int c = 0; c < cols; c++) {
			int w = 0;
			for (int r = 0; r < rows; r++) {
				// Here the roles are swapped: row margins enter per cell, and the column's margins
				// are added once after the maximum.
				w = Math.max(w, cells[r * cols + c].preferredSize().width + horizontal(rowStyles[r]));
			}
			widths[c] = w + horizontal(colStyles[c]);
		}
		return widths;
	}

	Dimension preferredSize() {
		// The table style's own margins enclose all rows and columns.
		int w = horizontal(style);
		for (int width : preferredWidths()) {
			w += width;
		}
		int h = vertical(style);
		for (int height : preferredHeights()) {
			h += height;
		}
		return new Dimension(w, h);
	}

	/**
	 * Sizes of the rows (or columns) in the given length: the preferred sizes, with the stretching
	 * ones sharing what the others leave, never below 0.
	 */
	private static int[] share(int[] preferred, boolean[] stretch, int length) {
		// rest starts at the full length and loses every non-stretching preferred size.
		int rest = length;
		int count = 0;
		for (int i = 0; i < preferred.length; i++) {
			if (stretch[i]) {
				count++;
			} else {
				rest -= preferred[i];
			}
		}
		int[] sizes = preferred.clone();
		for (int i = 0, n = 0; i < sizes.length; i++) {
			if (stretch[i]) {
				// Cumulative rounding: each stretching entry gets the difference of two running
				// totals, so the shares differ by at most 1 and add up exactly to rest. Example:
				// rest 170 over 3 entries gives 56, 57, 57. A stretching entry's own preferred
				// size is dropped. A negative rest gives the stretching entries 0, while the
				// others keep their preferred sizes and run past length. When nothing stretches,
				// the loop never divides by count.
				int part = Math.max(rest, 0) * (n + 1) / count - Math.max(rest, 0) * n / count;
				sizes[i] = part;
				n++;
			}
		}
		return sizes;
	}

	void layout(Rectangle bounds) {
		Rectangle inner = new Rectangle(bounds.x + style.marginLeft, bounds.y + style.marginTop,
				bounds.width - horizontal(style), bounds.height - vertical(style));

		// The highest priY among rows without a fixed height. It stays Integer.MIN_VALUE when
		// every row is fixed, and then no row stretches.
		int top = Integer.MIN_VALUE;
		for (Style s : rowStyles) {
			if (s.height < 0) {
				top = Math.max(top, s.priY);
			}
		}
		boolean[] stretchRows = new boolean[rows];
		for (int r = 0; r < rows; r++) {
			stretchRows[r] = rowStyles[r].height < 0 && rowStyles[r].priY == top;
		}
		boolean[] stretchCols = new boolean[cols];
		// Every column stretches, so widths come out as equal shares of the whole inner width and
		// preferred widths do not count: 301 pixels over 3 columns give 100, 100, 101.
		Arrays.fill(stretchCols, true);
		int[] heights = share(preferredHeights(), stretchRows, inner.height);
		int[] widths = share(preferredWidths(), stretchCols, inner.width);

		int y = inner.y;
		for (int r = 0; r < rows; r++) {
			int x = inner.x;
			for (int c = 0; c < cols; c++) {
				Style rs = rowStyles[r];
				Style cs = colStyles[c];
				Rectangle cell = new Rectangle(x + rs.marginLeft + cs.marginLeft, y + rs.marginTop + cs.marginTop,
						widths[c] - horizontal(rs) - horizontal(cs), heights[r] - vertical(rs) - vertical(cs));
				// A cell narrower or lower than its margins gets size 0 instead of a negative one.
				cell.width = Math.max(cell.width, 0);
				cell.height = Math.max(cell.height, 0);
				cells[r * cols + c].layout(cell);
				x += widths[c];
			}
			y += heights[r];
		}
	}
}
