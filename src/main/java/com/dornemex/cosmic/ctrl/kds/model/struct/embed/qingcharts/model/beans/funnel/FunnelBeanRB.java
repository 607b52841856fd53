/*
 * Supplies the user-facing labels for a funnel chart's settings as key and label pairs, through an
 * override of the single-series base class's contents method.
 */
package com.dornemex.cosmic.ctrl.kds.model.struct.embed.qingcharts.model.beans.funnel;

import com.dornemex.cosmic.ctrl.ext.ui.wizards.chart.model.beans.defaultImpl.DefaultSingleSeriesBeanRB;

public class FunnelBeanRB extends DefaultSingleSeriesBeanRB {

    @Override
    protected Object[][] getContents() {
        // The funnel-specific rows come first: the ladder look, the three label positions,
        // sorting, ratio calculation and format, and label overlap. A second block follows with
        // the legend, font size, the four layout margins and number format, which the other chart
        // beans repeat. Keys are looked up by exact string, so a renamed key here no longer
        // matches its setting.
        return new Object[][]{
                {"chart_showNegative", "负数"},
                {"funnelLadder", "多边形区域-梯形外观"},
                {"labelName", "标签-名称标签位置"},
                {"labelValue", "标签-数值标签位置"},
                {"labelPercent", "标签-比率标签位置"},
                {"funnelSortBy", "排序"},
                {"ratioBy", "比率-计算方式"},
                {"chart_categoryTitle", "提示信息-分类标题"},
                {"chart_seriesName", "提示信息-数据名称"},
                {"ratioFormat", "比率-数据格式"},
                {"dataLabelOverlappable", "标签-允许重叠"},

                {"chart_showLegend", "显示图例"},
                {"chart_legendPosition", "图例位置"},
                {"chartBaseFontSize", "正文-字号"},
                {"chart_chartLeftMargin", "布局-左边距"},
                {"chart_chartRightMargin", "布局-右边距"},
                {"chart_chartTopMargin", "布局-上边距"},
                {"chart_chartBottomMargin", "布局-下边距"},
                {"chartNumberFormat", "数字-数据格式"}

                         };
    }

}
