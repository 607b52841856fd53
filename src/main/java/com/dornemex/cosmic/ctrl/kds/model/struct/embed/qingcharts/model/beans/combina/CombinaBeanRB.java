package com.dornemex.cosmic.ctrl.kds.model.struct.embed.qingcharts.model.beans.combina;

import com.dornemex.cosmic.ctrl.ext.ui.wizards.chart.model.beans.AbstractFusionBeanRB;

/**
 * Labels for a combination chart with two vertical axes. Left-axis settings use y-named keys.
 * Right-axis settings reuse x-named keys (chart_xRulerStart, chart_xUnitText, xAxisFormat), so an
 * x key here labels the right vertical axis, not a horizontal one.
 */
public class CombinaBeanRB extends AbstractFusionBeanRB {

	@Override
	protected Object[][] getContents() {
		// chart_sRulerScale is the right-axis counterpart of chart_rulerScale. MSCombinaBeanRB
		// lists the same key set, so a key renamed here needs the same rename there.
		return new Object[][] {
				// 纵轴-左轴
				{ "chart_rulerScale", "纵轴-左轴-标尺比例" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				{ "chart_yRulerStart", "纵轴-左轴-起始刻度" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				{ "chart_yUnitText", "纵轴-左轴-标题/单位" },//$NON-NLS-1$ 
				// 排序
				{ "sortType", "排序" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				// （标签）
				{ "showType", "标签-显示方式" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				// 提示信息
				{ "chart_categoryTitle", "提示信息-分类标题" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				{ "dataLabelOverlappable", "标签-允许重叠" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				{ "combinaDataLabel", "标签-显示方式" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				// 图例
				{ "chart_showLegend", "显示图例" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				{ "chart_legendPosition", "图例位置" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				{ "sortType", "排序" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				// 纵轴-右轴
				{ "chart_sRulerScale", "纵轴-右轴-标尺比例" },//$NON-NLS-1$

				{ "chart_xRulerStart", "纵轴-右轴-起始刻度" },//$NON-NLS-1$

				{ "chart_xUnitText", "纵轴-右轴-单位/标题" },//$NON-NLS-1$
				// 线条
				{ "chart_smoothCurve", "线条-平滑曲线" },//$NON-NLS-1$

				{ "chart_drawAnchors", "线条-显示数据点" },//$NON-NLS-1$
				// 数字
				{ "yAxisFormat", "纵轴-左轴-数字格式" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				{ "xAxisFormat", "纵轴-右轴-数字格式" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				{ "dataLabelFormat", "标签-数值标签-数据格式" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				// 正文
				{ "chartBaseFontSize", "正文-字号" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				// 参考线
				{ "trendlineDisplayValue", "纵轴-参考线-标签名称" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				{ "trendlineValue", "纵轴-参考线-值" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				{ "trendlineColor", "纵轴-参考线-颜色" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				// 布局
				{ "chart_chartLeftMargin", "布局-左边距" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				{ "chart_chartRightMargin", "布局-右边距" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				{ "chart_chartTopMargin", "布局-上边距" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				{ "chart_chartBottomMargin", "布局-下边距" }, //$NON-NLS-1$ //$NON-NLS-2$ 

				// 数据
				{ "chartNumberFormat", "数据格式" }, //$NON-NLS-1$ //$NON-NLS-2$ 
		};
	}
}
