/*
 * Maps bar chart settings to Chinese display labels. getContents returns key-label rows, and its
 * axis rows name the horizontal axis (横轴) where the area tables name the vertical one (纵轴).
 */
package com.dornemex.cosmic.ctrl.kds.model.struct.embed.qingcharts.model.beans.bar;

import com.dornemex.cosmic.ctrl.ext.ui.wizards.chart.model.beans.defaultImpl.DefaultSingleSeriesBeanRB;

/**
 * Extends DefaultSingleSeriesBeanRB and keeps the chart_seriesName row, which the bar tables built
 * on AbstractFusionBeanRB lack.
 */
public class BarBeanRB extends DefaultSingleSeriesBeanRB {
	//"普通条形图"
	@Override
	protected Object[][] getContents() {
		// chart_rulerScale and chart_xRulerStart label the ruler scale and the lowest tick of the
		// horizontal axis. The blank line before chartNumberFormat adds no row.
		return new Object[][] { 
			{"chart_rulerScale" , "横轴-标尺比例"},
			{"chart_xRulerStart"        , "横轴-最小刻度"},
			{"chart_xUnitText"            , "横轴-标题/单位"},
			{"sortType"                   , "排序"},
			{"showType"                   , "标签-显示方式"},
			{"chart_categoryTitle"        , "提示信息-分类标题"},
			{"chart_seriesName"           , "提示信息-数据名称"},
			{"dataLabelOverlappable"  		, "标签-允许重叠"},
			{"chart_showLabels"               , "标签-数值标签-显示标签"},
			{"dataLabelFormat"                , "标签-数值标签-数据格式"},
			{"xAxisFormat"                      , "横轴-数字格式"},
			{"chartBaseFontSize"          , "正文-字号"},
			{"trendlineDisplayValue"		, "横轴-参考线-标签名称"},
			{"trendlineValue"			, "横轴-参考线-值"},
			{"trendlineColor"			, "横轴-参考线-颜色"},
			{"chart_chartLeftMargin"		, "布局-左边距"},
			{"chart_chartRightMargin"		, "布局-右边距"},
			{"chart_chartTopMargin"		, "布局-上边距"},
			{"chart_chartBottomMargin"		, "布局-下边距"},
			
			{"chartNumberFormat" , "数据格式"},
		};
	}

}
