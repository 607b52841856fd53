/*
 * Maps the settings of a bar chart with a legend to Chinese display labels. getContents returns
 * key-label rows for the horizontal axis, data labels, reference line, legend, font size and
 * layout margins.
 */
package com.dornemex.cosmic.ctrl.kds.model.struct.embed.qingcharts.model.beans.bar;

import com.dornemex.cosmic.ctrl.ext.ui.wizards.chart.model.beans.AbstractFusionBeanRB;

/**
 * Extends AbstractFusionBeanRB, unlike BarBeanRB, which uses the single-series base, and it has no
 * chart_seriesName row.
 */
public class MSBarBeanRB extends AbstractFusionBeanRB {
	@Override
	protected Object[][] getContents() {
		// trendlineValue appears twice with the same label, so whichever row a lookup keeps gives
		// the same text. The ruler rows match the ones in BarBeanRB.
		return new Object[][] { 
			{"chart_rulerScale" , "横轴-标尺比例"},
			{"chart_xRulerStart"        , "横轴-最小刻度"},
			{"chart_xUnitText"            , "横轴-标题/单位"},
			{"sortType"                   , "排序"},
			{"showType"                   , "标签-显示方式"},
			{"trendlineValue"			, "横轴-参考线值"},
			{"chart_categoryTitle"        , "提示信息-分类标题"},
			{"dataLabelOverlappable"  		, "标签-允许重叠"},
			{"trendlineValue"			, "横轴-参考线值"},
			{"trendlineColor"			, "横轴-参考线-颜色"},
			{"trendlineDisplayValue"		, "横轴-参考线-标签名称"},
			{"chart_showLegend", "显示图例"},
			{"chart_legendPosition", "图例位置"},
			{"chart_showLabels"               , "标签-数值标签-显示标签"},
			{"dataLabelFormat"                , "标签-数值标签-数据格式"},
			{"xAxisFormat"                      , "横轴-数字格式"},
			{"chartBaseFontSize"          , "正文-字号"},
			{"chart_chartLeftMargin"		, "布局-左边距"},
			{"chart_chartRightMargin"		, "布局-右边距"},
			{"chart_chartTopMargin"		, "布局-上边距"},
			{"chart_chartBottomMargin"		, "布局-下边距"},
			{"chartNumberFormat" , "数据格式"},
		};
	}

}
