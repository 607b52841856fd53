package com.dornemex.cosmic.ctrl.kds.model.struct.embed.qingcharts.model.beans.column;

import com.dornemex.cosmic.ctrl.ext.ui.wizards.chart.model.beans.defaultImpl.DefaultMultiSeiresBeanRB;

//多条柱形
public class PColumnBeanRB extends DefaultMultiSeiresBeanRB {

	/**
	 * Each row pairs a property key with the label shown for it. Hyphens in a label nest the
	 * setting under groups, so "纵轴-参考线-值" reads vertical axis, then reference line, then value.
	 */
	@Override
	protected Object[][] getContents() {
		// A new array is built on every call, so no caller can change the table another caller
		// gets. The [40-100] in the overlapShrinkingRatio label is display text only; nothing here
		// checks the value.
		return new Object[][] {
				// 纵轴
				{ "chart_yUnitText", "纵轴-标题/单位" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				{ "sortType", "排序" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				// 标签
				{ "processDataLabelType", "标签-显示方式" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				// 提示消息
				{ "chart_categoryTitle", "提示信息-分类标题" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				{ "chart_seriesName", "提示信息-数据名称" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				{ "dataLabelOverlappable", "标签-允许重叠" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				{ "chart_overlapShrinkingRatio", "进度条内径[40-100]" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				// 图例
				{ "chart_showLegend", "显示图例" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				{ "chart_legendPosition", "图例位置" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				// 数字
				{ "chart_showLabels", "标签-数值标签-显示标签" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				{ "dataLabelFormat", "标签-数值标签-数据格式" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				{ "yAxisFormat", "纵轴-数字格式" }, //$NON-NLS-1$ //$NON-NLS-2$ 
				{ "sortType", "排序" }, //$NON-NLS-1$ //$NON-NLS-2$ 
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
