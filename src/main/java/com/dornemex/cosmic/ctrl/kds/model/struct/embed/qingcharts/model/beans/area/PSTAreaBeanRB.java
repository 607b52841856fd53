/*
 * Maps area chart setting keys to Chinese display labels; getContents returns one key-label row
 * per setting, legend rows included.
 */
package com.dornemex.cosmic.ctrl.kds.model.struct.embed.qingcharts.model.beans.area;

import com.dornemex.cosmic.ctrl.ext.ui.wizards.chart.model.beans.AbstractFusionBeanRB;

public class PSTAreaBeanRB extends AbstractFusionBeanRB {
	@Override
	protected Object[][] getContents() {
		// This table has a ratioFormat row for the ratio's data format but no trendline or axis
		// number format rows. Its chartNumberFormat label is prefixed with "数字-".
		return new Object[][] { 
			{"dataLabelOverlappable"  		, "标签-允许重叠"},
			{"chart_categoryTitle"        , "提示信息-分类标题"},
			{"chart_yUnitText"            , "纵轴-标题/单位"},
			{"chart_showLabels"           , "标签-数值标签-显示标签"},
			{"chart_showLegend"   , "显示图例"},
			{"chart_legendPosition" , "图例位置"},
			{"ratioFormat"                   , "比率-数据格式"},
			{"chartBaseFontSize"          , "正文-字号"},
			{"chart_chartLeftMargin"		, "布局-左边距"},
			{"chart_chartRightMargin"		, "布局-右边距"},
			{"chart_chartTopMargin"		, "布局-上边距"},
			{"chart_chartBottomMargin"		, "布局-下边距"},
			{"chartNumberFormat" , "数字-数据格式"},
		};
	}
}
