/*
 * Supplies the labels for a radar chart's settings through an override of the fusion base class's
 * contents method.
 */
package com.dornemex.cosmic.ctrl.kds.model.struct.embed.qingcharts.model.beans.radar;

import com.dornemex.cosmic.ctrl.ext.ui.wizards.chart.model.beans.AbstractFusionBeanRB;

public class QRadarBeanRB extends AbstractFusionBeanRB  {

    @Override
    protected Object[][] getContents() {
        // Matches MSRadarBeanRB except that it has no legend rows. A trailing comma after the last
        // row is legal in a Java array initializer and adds no element.
        return new Object[][]{      
                {"showType", "标签-显示方式"},
                {"dataLabelOverlappable", "标签-允许重叠"},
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
