/*
 * Maps the settings of an area chart with a legend to Chinese display labels. getContents returns
 * key-label rows, and hyphens split each label into panel, group and item, as in "纵轴-参考线-值" for
 * the vertical axis reference line value.
 */
package com.dornemex.cosmic.ctrl.kds.model.struct.embed.qingcharts.model.beans.area;

import com.dornemex.cosmic.ctrl.ext.ui.wizards.chart.model.beans.AbstractFusionBeanRB;

public class STAreaBeanRB extends AbstractFusionBeanRB {

	@Override
	protected Object[][] getContents() {
		// Each call builds a fresh array holding the same seventeen rows. The trendline rows label
		// the name, value and colour of a vertical axis reference line.
		return new Object[][] { 
			{"dataLabelOverlappable"  		, "标签-允许重叠"},
			{"chart_categoryTitle"        , "提示信息-分类标题"},
			{"chart_yUnitText"            , "纵轴-标题/单位"},
			{"chart_showLabels"           , "标签-数值标签-显示标签"},
			{"chart_showLegend"   , "显示图例"},
			{"chart_legendPosition" , "图例位置"},
			{"dataLabelFormat"            , "标签-数值标签-数据格式"},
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
