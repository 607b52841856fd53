/*
 * Fills the header and footer variables &[Date], &[Time], &[Pages] and &[Page] with the current
 * date, the current time, the page count and the page number. Text that is null or holds no "&["
 * comes back unchanged.
 */
package com.dornemex.cosmic.ctrl.print;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Knows &[Date], &[Time], &[Page] and &[Pages].
 */
public class DefaultVariantParser implements IVariantParser {

	public String parse(String text, int pageNo, int pageCount) {
		if (text == null || text.indexOf("&[") < 0) {
			return text;
		}
		Date now = new Date();
		// One Date serves both formats, so the date and the time always come from the same
		// instant.
		return text.replace("&[Date]", new SimpleDateFormat("yyyy-MM-dd").format(now))
				.replace("&[Time]", new SimpleDateFormat("HH:mm:ss").format(now))
				.replace("&[Pages]", String.valueOf(pageCount))
				.replace("&[Page]", String.valueOf(pageNo));
	}
}
