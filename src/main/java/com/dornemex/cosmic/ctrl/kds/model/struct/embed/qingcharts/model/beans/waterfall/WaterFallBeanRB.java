package com.dornemex.cosmic.ctrl.kds.model.struct.embed.qingcharts.model.beans.waterfall;

import com.dornemex.cosmic.ctrl.ext.ui.wizards.chart.model.beans.defaultImpl.DefaultSingleSeriesBeanRB;

/**
 * 瀑布图属性bean字段名
 */
public class WaterFallBeanRB extends DefaultSingleSeriesBeanRB{

    @Override
    protected Object[][] getContents() {
        // Each row is a two-element {key, label} pair: the key is the property name to look up,
        // and the label is the text shown. Labels follow a "section-item" form, e.g. 标签-数值标签-显示标签.
        // A new array is built on every call, so a caller that changes it does not affect later
        // calls.
        return new Object[][]{
            // 瀑布图 负值位置
            {"chart_showNegativWaterFall", "负值位置"},
            
            // 纵轴
            {"chart_yUnitText", "纵轴-标题/单位"},

            // 漏斗图 排序
            {"funnelSortBy", "条目顺序"},
            
            // 标签
            {"showType", "标签-显示方式"},
            
            // 标签 标签重叠
            {"dataLabelOverlappable", "标签-允许重叠"},
            
            // 标签
            {"chart_showLabels", "标签-数值标签-显示标签"},
            
            // 标签 总计标签 显示标签
            {"chartSum", "标签-总计标签-显示标签"},
            
            // 前多项 正负
            {"chart_topN", "前N项-正值"},
            
            // 前多项 正负
            {"chart_negativeTopN", "前N项-负值"},
            
            // 数据格式
            {"dataLabelFormat", "标签-数值标签-数据格式"},
            
            // 数字格式
            {"yAxisFormat", "纵轴-数字格式"},
            {"chartBaseFontSize", "正文-字号"},
            {"chart_chartLeftMargin", "布局-左边距"},
            {"chart_chartRightMargin", "布局-右边距"},
            {"chart_chartTopMargin", "布局-上边距"},
            {"chart_chartBottomMargin", "布局-下边距"},
            // 数据格式
            {"chartNumberFormat", "数据格式"}
        };
    }
 
}
