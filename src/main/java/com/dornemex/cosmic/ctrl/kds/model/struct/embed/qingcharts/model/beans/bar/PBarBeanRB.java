/*
 * Maps bar chart settings to Chinese display labels, including one for the inner diameter of a
 * progress bar. getContents returns key-label rows, and the class builds on the multi-series
 * default base.
 */
package com.dornemex.cosmic.ctrl.kds.model.struct.embed.qingcharts.model.beans.bar;

import com.dornemex.cosmic.ctrl.ext.ui.wizards.chart.model.beans.defaultImpl.DefaultMultiSeiresBeanRB;

/**
 * Labels how data labels are shown under the key processDataLabelType, where the other bar tables
 * use showType for the same label text.
 */
public class PBarBeanRB extends DefaultMultiSeiresBeanRB {
	@Override
	protected Object[][] getContents() {
		// sortType appears twice with the label "排序", so either row gives the same text. The
		// 40-100 range in the chart_overlapShrinkingRatio label is display text only, and nothing
		// here checks the value.
		return new Object[][] { 
			{"chart_xUnitText"            , "横轴-标题/单位"},
			{"sortType"                   , "排序"},
			{"processDataLabelType"         , "标签-显示方式"},
			{"chart_categoryTitle"        , "提示信息-分类标题"},
			{"chart_seriesName"           , "提示信息-数据名称"},
			{"dataLabelOverlappable"  		, "标签-允许重叠"},
			
			{"chart_overlapShrinkingRatio", "进度条内径[40-100]"}, 
			
			{"chart_showLegend"   , "显示图例"},
			{"chart_legendPosition" , "图例位置"},
			{"chart_showLabels"               , "标签-数值标签-显示标签"},
			{"dataLabelFormat"                , "标签-数值标签-数据格式"},
			{"xAxisFormat"                      , "横轴-数字格式"},
			{"sortType"                   , "排序"},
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
