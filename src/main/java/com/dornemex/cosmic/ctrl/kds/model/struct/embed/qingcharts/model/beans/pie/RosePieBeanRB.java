/*
 * Supplies the labels for a rose pie chart's settings. Its show-type contents come from the
 * inherited pie helper, and its key and label table comes from an override of the contents method.
 */
package com.dornemex.cosmic.ctrl.kds.model.struct.embed.qingcharts.model.beans.pie;

import com.dornemex.cosmic.ctrl.ext.ui.wizards.chart.model.beans.defaultImpl.DefaultSingleSeriesBeanRB;

public class RosePieBeanRB extends DefaultSingleSeriesBeanRB {

    /**
     * Hands back the shared pie show-type contents, so changes to that inherited helper also reach
     * PRingPieBeanRB.
     */
    @Override
    protected Object[] getContentsShowType() {
        return getPieShowType();
    }

    @Override
    protected Object[][] getContents() {
        // Unlike the progress-ring pie, this table has rose-specific keys for sorting, the top-N
        // item limit, equal sector angles and negative values. The category title and series name
        // label tooltip fields here. The layout and font rows match the other chart beans.
        return new Object[][]{
                {"sortType", "排序"},
                {"dataLabelType", "标签-显示方式"},
                {"chart_categoryTitle", "提示信息-分类标题"},
                {"chart_seriesName", "提示信息-数据名称"},
                {"chart_showNegative", "负数"},
                {"chart_topN", "前N项"},
                {"averageAngle", "扇面-平分角度"},
                {"dataLabelOverlappable", "标签-允许重叠"},
                {"chart_showLegend", "显示图例"},
                {"chart_legendPosition", "图例位置"},
                {"chart_showLabels", "标签-数值标签-显示标签"},
                {"chartBaseFontSize", "正文-字号"},
                {"chart_chartLeftMargin", "布局-左边距"},
                {"chart_chartRightMargin", "布局-右边距"},
                {"chart_chartTopMargin", "布局-上边距"},
                {"chart_chartBottomMargin", "布局-下边距"},
                {"chartNumberFormat", "数据格式"}

                         };
    }

}
