/*
 * Walks every sheet's layer of embedded objects to collect chart embedments, optionally only those
 * of one library; hasChart and processTransferCharts build on that list. The transfer changes each
 * matching chart's library, which also drops its cached picture, and logs how many charts it
 * changed.
 */
package com.dornemex.cosmic.ctrl.kds.model.struct.embed.dataset.util;

import com.dornemex.cosmic.ctrl.common.util.LogUtil;
import com.dornemex.cosmic.ctrl.excel.model.struct.Book;
import com.dornemex.cosmic.ctrl.excel.model.struct.Sheet;
import com.dornemex.cosmic.ctrl.excel.model.struct.embed.EmbedObject;
import com.dornemex.cosmic.ctrl.excel.model.struct.embed.EmbedhLayer;
import com.dornemex.cosmic.ctrl.ext.KDExt;
import com.dornemex.cosmic.ctrl.kds.model.struct.embed.ChartRectEmbedment;
import com.dornemex.cosmic.ctrl.kds.model.struct.embed.echarts.ChartFrameWorkType;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Finds the charts of a book and moves old FusionCharts charts over to ECharts.
 */
public class ChartUtil {

	private static final Logger logger = LogUtil.getPackageLogger(ChartUtil.class);

	/**
	 * The charts of the book drawn with the library (all charts for null).
	 */
	public static List<ChartRectEmbedment> getCharts(Book book, ChartFrameWorkType type) {
		// Charts are listed in sheet order, then in layer order.
		List<ChartRectEmbedment> charts = new ArrayList<ChartRectEmbedment>();
		for (int i = 0; i < book.getSheetCount(); i++) {
			Sheet sheet = book.getSheet(i);
			// A null sheet, or a sheet whose getEmbedments(false) returns null, adds nothing.
			EmbedhLayer el = sheet == null ? null : sheet.getEmbedments(false);
			for (int j = 0; el != null && j < el.size(); j++) {
				EmbedObject eo = el.getEmbed(j);
				if (eo instanceof ChartRectEmbedment
						&& (type == null || ((ChartRectEmbedment) eo).getFrameWorkType() == type)) {
					charts.add((ChartRectEmbedment) eo);
				}
			}
		}
		return charts;
	}

	public static boolean hasChart(Book book, ChartFrameWorkType type) {
		return !getCharts(book, type).isEmpty();
	}

	/**
	 * Moves every FusionCharts chart of the book over to ECharts.
	 */
	public static void processTransferCharts(KDExt ext, Book book) {
		List<ChartRectEmbedment> charts = getCharts(book, ChartFrameWorkType.FUSIONCART);
		for (ChartRectEmbedment chart : charts) {
			// setFrameWorkType also clears the chart's picture, so moved charts keep no image
			// drawn with the old library.
			chart.setFrameWorkType(ChartFrameWorkType.ECHARTS);
		}
		// The count is logged even when it is zero.
		logger.info(charts.size() + " FusionCharts chart(s) moved over to ECharts");
	}
}
