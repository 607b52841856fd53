/*
 * Constants are stored in .kds files by name, so renaming one breaks loading of saved charts.
 */
package com.dornemex.cosmic.ctrl.kds.model.struct.embed.echarts;

/**
 * The chart library a chart is drawn with: the old FusionCharts one or ECharts.
 */
public enum ChartFrameWorkType {
	FUSIONCART, ECHARTS
}
