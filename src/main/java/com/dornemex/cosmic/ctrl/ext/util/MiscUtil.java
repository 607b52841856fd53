/*
 * Resolves the designer's active perspective to its report spread and reads .kds content into a
 * Book through BookIOUtil. Both the active-perspective lookup and the formula wizards depend on
 * getPerspectiveSpreadContext returning null for any perspective that is not a RptPerspective.
 */
package com.dornemex.cosmic.ctrl.ext.util;

import com.dornemex.cosmic.ctrl.excel.impl.SpreadContext;
import com.dornemex.cosmic.ctrl.excel.model.struct.Book;
import com.dornemex.cosmic.ctrl.ext.KDExt;
import com.dornemex.cosmic.ctrl.ext.rd.RptPerspective;
import com.dornemex.cosmic.ctrl.kds.io.BookIOUtil;
import com.dornemex.cosmic.ctrl.workbench.ui.Perspective;

import java.io.InputStream;

/**
 * Small helpers of the designer.
 */
public class MiscUtil {

	/**
	 * The spread of the designer's active perspective, or null.
	 */
	public static SpreadContext getActiveSpreadContext(KDExt ext) {
		return getPerspectiveSpreadContext(ext.getActivePerspective());
	}

	/**
	 * The spread a report perspective holds, or null for any other perspective.
	 */
	public static SpreadContext getPerspectiveSpreadContext(Perspective perspective) {
		// instanceof is false for null, so a null perspective also gives a null spread.
		return perspective instanceof RptPerspective ? ((RptPerspective) perspective).getSpreadContext() : null;
	}

	/**
	 * Reads a book from .kds file content.
	 */
	public static Book unpack(InputStream is) throws Exception {
		// The stream is closed in finally, whether unpack returns or throws, so the caller gets
		// back a stream that is already closed.
		try {
			return BookIOUtil.unpack(is);
		} finally {
			is.close();
		}
	}
}
