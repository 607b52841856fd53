/*
 * Plain settings object that Table reads field by field. Margins add to the preferred sizes and
 * are kept empty during layout, while height and priY are read from row styles only.
 */
package com.dornemex.cosmic.ctrl.common.layout.table;

/**
 * Layout settings of a whole {@link Table}, or of one of its rows or columns: margins (empty space
 * kept around the cells), a fixed height, and the stretch priority of a row.
 */
public class Style {
	int marginLeft;
	int marginTop;
	int marginRight;
	int marginBottom;
	/**
	 * Any negative value means no fixed height; 0 is a real fixed height.
	 */
	int height = -1;
	/**
	 * Defaults to 0 for every row, so unless it is set, all rows without a fixed height stretch
	 * together.
	 */
	int priY;

	/**
	 * Sets all four margins, in the order left, top, right, bottom.
	 */
	public void setMargin(int left, int top, int right, int bottom) {
		marginLeft = left;
		marginTop = top;
		marginRight = right;
		marginBottom = bottom;
	}

	public void setMarginRight(int marginRight) {
		this.marginRight = marginRight;
	}

	public void setMarginBottom(int marginBottom) {
		this.marginBottom = marginBottom;
	}

	/**
	 * Gives a row a fixed height (margins not counted), whatever its cells prefer.
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Stretch priority of a row: the height left over goes to the rows without a fixed height that
	 * have the highest priority, in equal shares.
	 */
	public void setPriY(int priY) {
		this.priY = priY;
	}
}
