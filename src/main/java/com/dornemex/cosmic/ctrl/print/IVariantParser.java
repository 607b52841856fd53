package com.dornemex.cosmic.ctrl.print;

/**
 * Replaces the variables (such as "&[Page]") in header and footer text.
 */
public interface IVariantParser {

	/**
	 * @param pageNo the page, counted from 1
	 */
	String parse(String text, int pageNo, int pageCount);
}
