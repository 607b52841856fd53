package com.dornemex.cosmic.ctrl.common;

/**
 * Small toolkit helpers shared by the controls.
 */
public class KDToolkit {

	public static void arraycopy(Object src, int srcPos, Object dest, int destPos, int length) {
		System.arraycopy(src, srcPos, dest, destPos, length);
	}
}
