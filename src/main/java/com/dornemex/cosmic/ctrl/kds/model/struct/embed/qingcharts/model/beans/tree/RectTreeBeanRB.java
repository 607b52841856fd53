/*
 * Returns thirteen fixed key-and-label pairs from an override of the base class's getContents,
 * with each row a key followed by its label and every key unique within the table.
 */
package com.dornemex.cosmic.ctrl.kds.model.struct.embed.qingcharts.model.beans.tree;

import com.dornemex.cosmic.ctrl.ext.ui.wizards.chart.model.beans.AbstractFusionBeanRB;

public class RectTreeBeanRB extends AbstractFusionBeanRB {

	@Override
	protected Object[][] getContents() {
		// The array is built fresh on every call, so a caller may edit it without affecting later
		// lookups. Every entry is a String, although the declared element type is Object.
		return new Object[][]{
			{"dataLabelOverlappable", "\u6807\u7b7e-\u5141\u8bb8\u91cd\u53e0"},
			{"chart_showLegend", "\u663e\u793a\u56fe\u4f8b"},
			{"chart_legendPosition", "\u56fe\u4f8b\u4f4d\u7f6e"},
			{"chart_showLabels", "\u6807\u7b7e-\u6570\u503c\u6807\u7b7e-\u663e\u793a\u6807\u7b7e"},
			{"chart_showNegative", "\u8d1f\u6570"},
			{"chart_categoryTitle", "\u63d0\u793a\u4fe1\u606f-\u5206\u7c7b\u6807\u9898"},
			{"chart_seriesName",  "\u63d0\u793a\u4fe1\u606f-\u6570\u636e\u540d\u79f0"},
			{"chartBaseFontSize", "\u6b63\u6587-\u5b57\u53f7"},
			{"chart_chartLeftMargin",  "\u5e03\u5c40-\u5de6\u8fb9\u8ddd"},
			{"chart_chartRightMargin",  "\u5e03\u5c40-\u53f3\u8fb9\u8ddd"},
			{"chart_chartTopMargin",  "\u5e03\u5c40-\u4e0a\u8fb9\u8ddd"},
			{"chart_chartBottomMargin", "\u5e03\u5c40-\u4e0b\u8fb9\u8ddd"},
			{"chartNumberFormat", "\u6570\u636e\u683c\u5f0f"}
		};
	}

}
