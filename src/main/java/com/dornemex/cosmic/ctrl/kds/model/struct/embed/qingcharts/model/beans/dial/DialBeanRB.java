/*
 * Supplies the user-facing labels for a dial chart's settings as a table of key and label pairs.
 * It does this by overriding the contents method inherited from the single-series base class.
 */
package com.dornemex.cosmic.ctrl.kds.model.struct.embed.qingcharts.model.beans.dial;

import com.dornemex.cosmic.ctrl.ext.ui.wizards.chart.model.beans.defaultImpl.DefaultSingleSeriesBeanRB;

public class DialBeanRB extends DefaultSingleSeriesBeanRB {

    @Override
    protected Object[][] getContents() {

        // Each row pairs a setting key with its label. The labels name a group and then an item,
        // separated by hyphens: "表盘-刻度值-数据格式" reads as dial, scale value, data format. A fresh
        // array is built on every call.
        return new Object[][]{

                {"arcDegree", "表盘-盘面圆弧"},
                {"panStyle", "表盘-盘面风格"},
                {"showRulerMarkLabel", "表盘-显示刻度值"},
                {"numeralFormat", "表盘-刻度值-数据格式"},
                {"dataLabelType", "标签-显示方式"},
                {"chart_categoryTitle", "标签-指标标签-名称"},
                {"chart_seriesName", "提示信息-数据名称"},
                {"dataLabelFormat", "标签-指标标签-数字格式"},
                {"dataEmptyInstead", "指针-无数据时指向"},
                {"chartBaseFontSize", "正文-字号"},
                {"chart_chartLeftMargin", "布局-左边距"},
                {"chart_chartRightMargin", "布局-右边距"},
                {"chart_chartTopMargin", "布局-上边距"},
                {"chart_chartBottomMargin", "布局-下边距"},
                {"chartNumberFormat", "数据格式"}

                         };
    }

}
