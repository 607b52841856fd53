/*
 * Supplies the labels for a progress-ring pie chart's settings. It shares its show-type contents
 * with the rose pie bean through the inherited pie helper.
 */
package com.dornemex.cosmic.ctrl.kds.model.struct.embed.qingcharts.model.beans.pie;

import com.dornemex.cosmic.ctrl.ext.ui.wizards.chart.model.beans.defaultImpl.DefaultSingleSeriesBeanRB;

public class PRingPieBeanRB extends DefaultSingleSeriesBeanRB {

    /**
     * Returns the inherited pie show-type contents unchanged, the same as RosePieBeanRB, so both
     * pie variants offer the same show-type choices.
     */
    @Override
    protected Object[] getContentsShowType() {
        return getPieShowType();
    }

    @Override
    protected Object[][] getContents() {

        // Here the category title and series name label the target and actual values of the
        // progress label, not tooltip fields as in the other beans. The inner-radius label shows
        // its range [40-100] as text, and no check in this class enforces that range.
        return new Object[][]{
                {"chart_categoryTitle", "标签-进度标签-目标值名称"},
                {"chart_showLegend", "显示图例"},
                {"chart_legendPosition", "图例位置"},
                {"chart_seriesName", "标签-进度标签-实际值名称"},
                {"chart_overlapShrinkingRatio", "进度条内径[40-100]"},
                {"percentageDigit", "标签-指标标签-百分比小数位"},
                {"percentageCeiling", "标签-进度标签-封顶"},
                {"labelDesc", "标签-指标标签-名称"},
                {"chart_showLegend", "显示图例"},
                {"chart_legendPosition", "图例位置"},
                {"chartBaseFontSize", "正文-字号"},
                {"chart_chartLeftMargin", "布局-左边距"},
                {"chart_chartRightMargin", "布局-右边距"},
                {"chart_chartTopMargin", "布局-上边距"},
                {"chart_chartBottomMargin", "布局-下边距"},
                {"chartNumberFormat", "数据格式"}

         };
    }

}
