/*
 * Describes a rectangle cut into regions by lines from one base corner: the corner as one of four
 * boxed constants, the region count, each region by index, and a hit test against the region
 * shapes as last drawn.
 */
package com.dornemex.cosmic.ctrl.kdf.util.render.splitrectangle;

import java.awt.Point;

/**
 * 斜线切分矩形：lines from a base corner split a rectangle into triangular regions. The base
 * corner constants are 0..3 in the order up-left, up-right, down-left, down-right.
 */
public interface ISplitRectInfo {

	Integer RELATE_TO_UPLEFT = Integer.valueOf(0);
	Integer RELATE_TO_UPRIGHT = Integer.valueOf(1);
	Integer RELATE_TO_DOWNLEFT = Integer.valueOf(2);
	Integer RELATE_TO_DOWNRIGHT = Integer.valueOf(3);

	/**
	 * @return the base corner, one of the RELATE_TO constants
	 */
	Integer getPosition();

	/**
	 * @return the number of regions
	 */
	int size();

	TriangleInfo getTriangleInfo(int index);

	/**
	 * @return the index of the region holding the point as last drawn, or -1
	 */
	int contains(Point p);
}
