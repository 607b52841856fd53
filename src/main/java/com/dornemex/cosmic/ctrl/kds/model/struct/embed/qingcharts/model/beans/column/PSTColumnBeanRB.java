package com.dornemex.cosmic.ctrl.kds.model.struct.embed.qingcharts.model.beans.column;

import com.dornemex.cosmic.ctrl.ext.ui.wizards.chart.model.beans.AbstractFusionBeanRB;

/**
 * Label table for this column chart. It builds on AbstractFusionBeanRB rather than the
 * multi-series base, and its label display mode uses the key showType, not processDataLabelType.
 */
public class PSTColumnBeanRB extends AbstractFusionBeanRB {

	@Override
	protected Object[][] getContents() {
		// ratioFormat is labelled as the ratio number format; the other column table shown here
		// has no such key.
		return new Object[][] {
				// 纵轴
				{ "chart_yUnitText", "纵轴-标题/单位" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				// 标签
				{ "showType", "标签-显示方式" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				// 提示信息
				{ "chart_categoryTitle", "提示信息-分类标题" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				{ "dataLabelOverlappable", "标签-允许重叠" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				// 图例
				{ "chart_showLegend", "显示图例" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				{ "chart_legendPosition", "图例位置" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				{ "chart_showLabels", "标签-数值标签-显示标签" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				{ "ratioFormat", "比率-数据格式" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				// 正文
				{ "chartBaseFontSize", "正文-字号" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				// 布局
				{ "chart_chartLeftMargin", "布局-左边距" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				{ "chart_chartRightMargin", "布局-右边距" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				{ "chart_chartTopMargin", "布局-上边距" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				{ "chart_chartBottomMargin", "布局-下边距" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				// 数字
				{ "chartNumberFormat", "数字-数据格式" }, //$NON-NLS-1$ //$NON-NLS-2$ 
		};
	}
}
