/*
 * Supplies the labels for a multi-series radar chart's settings. It extends the fusion base class
 * directly instead of the single-series base and overrides only the contents table.
 */
package com.dornemex.cosmic.ctrl.kds.model.struct.embed.qingcharts.model.beans.radar;

import com.dornemex.cosmic.ctrl.ext.ui.wizards.chart.model.beans.AbstractFusionBeanRB;

public class MSRadarBeanRB extends AbstractFusionBeanRB {



    @Override
    protected Object[][] getContents() {
        // Same rows as QRadarBeanRB plus the legend toggle and legend position. Keys prefixed
        // "多边形区域" label the polygon area's fill and scale settings, for example whether the scale
        // is shown and its number format.
        return new Object[][]{
                {"showType", "标签-显示方式"},
                {"dataLabelOverlappable", "标签-允许重叠"},
                {"chart_showLegend", "显示图例"},
                {"chart_legendPosition", "图例位置"},
                {"chart_showLabels", "标签-数值标签-显示标签"},
                {"chart_fillColor", "多边形区域-填充颜色"},
                {"chart_categoryTitle", "提示信息-分类标题"},
                {"chart_seriesName", "提示信息-数据名称"},
                {"showRulerMarkLabel", "多边形区域-显示刻度"},
                {"numeralFormat", "多边形区域-刻度-数据格式"},
                {"chartBaseFontSize", "正文-字号"},
                {"chart_chartLeftMargin", "布局-左边距"},
                {"chart_chartRightMargin", "布局-右边距"},
                {"chart_chartTopMargin", "布局-上边距"},
                {"chart_chartBottomMargin", "布局-下边距"},
                {"chartNumberFormat", "数据格式"},

                         };
    }


}
