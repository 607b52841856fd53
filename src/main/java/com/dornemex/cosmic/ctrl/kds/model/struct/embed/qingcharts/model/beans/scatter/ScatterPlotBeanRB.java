package com.dornemex.cosmic.ctrl.kds.model.struct.embed.qingcharts.model.beans.scatter;

import com.dornemex.cosmic.ctrl.ext.ui.wizards.chart.model.beans.AbstractFusionBeanRB;

/**
 * Label table for the scatter plot's settings. Each row pairs a setting key with the text shown
 * for it.
 */
public class ScatterPlotBeanRB extends AbstractFusionBeanRB {

	@Override
	protected Object[][] getContents() {
		// Each row is a key followed by its label, written as Unicode escapes so the file stays
		// plain ASCII. The comma after the last row is legal Java and adds no empty row.
		// A new array on every call, so edits by one caller never reach the next.
		return new Object[][] {
			{"chart_categoryTitle","\u6807\u7b7e\u540d\u79f0"},
			{"chart_categoryTitle","\u63d0\u793a\u4fe1\u606f-\u5206\u7c7b\u6807\u9898"},
			{"chart_seriesName","\u63d0\u793a\u4fe1\u606f-\u6570\u636e\u540d\u79f0"},
			{"chart_xUnitText","\u6a2a\u8f74-\u5355\u4f4d/\u6807\u9898"},
			{"chart_xRulerStart", "\u6a2a\u8f74-\u6700\u5c0f\u523b\u5ea6"},
			{"chart_yUnitText", "\u7eb5\u8f74-\u6807\u9898/\u5355\u4f4d"},
			{"chart_yRulerStart", "\u7eb5\u8f74-\u6700\u5c0f\u523b\u5ea6"},
			{"chart_showLegend", "\u663e\u793a\u56fe\u4f8b"},
			{"chart_legendPosition", "\u56fe\u4f8b\u4f4d\u7f6e"},
			{"xAxisFormat", "\u6a2a\u8f74-\u6570\u5b57\u683c\u5f0f"},
			{"yAxisFormat",  "\u7eb5\u8f74-\u6570\u5b57\u683c\u5f0f"},
			{"chartBaseFontSize", "\u6b63\u6587-\u5b57\u53f7"},
			{"trendlineColor", "\u7eb5\u8f74/\u6a2a\u8f74-\u53c2\u8003\u7ebf-\u989c\u8272"},
			{"trendlineValue", "\u6a2a\u8f74-\u53c2\u8003\u7ebf-\u503c"},
			{"trendlineYValue", "\u7eb5\u8f74-\u53c2\u8003\u7ebf-\u503c"},
			{"trendlineDisplayValue", "\u6a2a\u8f74-\u53c2\u8003\u7ebf-\u6807\u7b7e\u540d\u79f0"},
			{"trendlineYDisplayValue", "\u7eb5\u8f74-\u53c2\u8003\u7ebf-\u6807\u7b7e\u540d\u79f0"},
			{"chart_chartLeftMargin", "\u5e03\u5c40-\u5de6\u8fb9\u8ddd"},
			{"chart_chartRightMargin", "\u5e03\u5c40-\u53f3\u8fb9\u8ddd"},
			{"chart_chartTopMargin", "\u5e03\u5c40-\u4e0a\u8fb9\u8ddd"},
			{"chart_chartBottomMargin", "\u5e03\u5c40-\u4e0b\u8fb9\u8ddd"},
			{"chartNumberFormat", "\u6570\u636e\u683c\u5f0f"},
		};
	}

}
