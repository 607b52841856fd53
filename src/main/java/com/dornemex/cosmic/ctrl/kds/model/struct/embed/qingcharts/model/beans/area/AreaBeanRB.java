/*
 * Supplies Chinese display labels for area chart settings. getContents returns a two-column table
 * that pairs a setting key with its label. Each label names its panel and item, split by hyphens;
 * for example "纵轴-标题/单位" is the vertical axis title or unit.
 */
package com.dornemex.cosmic.ctrl.kds.model.struct.embed.qingcharts.model.beans.area;

import com.dornemex.cosmic.ctrl.ext.ui.wizards.chart.model.beans.defaultImpl.DefaultSingleSeriesBeanRB;

/**
 * Extends DefaultSingleSeriesBeanRB and keeps the chart_seriesName row, which the two area tables
 * built on AbstractFusionBeanRB lack.
 */
public class AreaBeanRB extends DefaultSingleSeriesBeanRB {
	//"普通面积图"
	@Override
	protected Object[][] getContents() {
		// A new array is built on each call. chart_showLabels appears twice with the same label,
		// so whichever row a lookup keeps gives the same text.
		return new Object[][] { 
			{"chart_categoryTitle"        , "提示信息-分类标题"},
			{"chart_seriesName"           , "提示信息-数据名称"},
			{"dataLabelOverlappable"  		, "标签-允许重叠"},
			{"chart_showLabels"           , "标签-数值标签-显示标签"},
			{"chart_yUnitText"            , "纵轴-标题/单位"},
			{"sortType"                   , "排序"},
			{"chart_showLabels"               , "标签-数值标签-显示标签"},
			{"dataLabelFormat"                , "标签-数值标签-数据格式"},
			{"yAxisFormat"                      , "纵轴-数字格式"},
			{"chartBaseFontSize"          , "正文-字号"},
			{"trendlineDisplayValue"		, "纵轴-参考线-标签名称"},
			{"trendlineValue"			, "纵轴-参考线-值"},
			{"trendlineColor"			, "纵轴-参考线-颜色"},
			{"chart_chartLeftMargin"		, "布局-左边距"},
			{"chart_chartRightMargin"		, "布局-右边距"},
			{"chart_chartTopMargin"		, "布局-上边距"},
			{"chart_chartBottomMargin"		, "布局-下边距"},
			{"chartNumberFormat" , "数据格式"},
		};
	}
}
