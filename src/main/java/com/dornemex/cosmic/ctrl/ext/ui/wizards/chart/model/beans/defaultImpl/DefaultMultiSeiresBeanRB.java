package com.dornemex.cosmic.ctrl.ext.ui.wizards.chart.model.beans.defaultImpl;

import com.dornemex.cosmic.ctrl.ext.ui.wizards.chart.model.beans.AbstractFusionBeanRB;

/**
 * Label bundle base of the multi-series charts.
 */
public abstract class DefaultMultiSeiresBeanRB extends AbstractFusionBeanRB {
}
