/*
 * Subclasses build their label rows from these choice arrays. Each call returns a new array, so a
 * caller that changes the array affects nobody else. The order of the choices is fixed by the
 * literals below.
 */
package com.dornemex.cosmic.ctrl.ext.ui.wizards.chart.model.beans.defaultImpl;

import com.dornemex.cosmic.ctrl.ext.ui.wizards.chart.model.beans.AbstractFusionBeanRB;

/**
 * Label bundle base of the single-series charts, with the choices of how their data labels show.
 */
public abstract class DefaultSingleSeriesBeanRB extends AbstractFusionBeanRB {

	/**
	 * The label show-type choices of this chart.
	 */
	protected Object[] getContentsShowType() {
		return new Object[] { "值", "名称", "名称和值" };
	}

	/**
	 * The label show-type choices of the pie charts, which can also show shares.
	 */
	protected Object[] getPieShowType() {
		return new Object[] { "值", "名称", "百分比", "名称和值", "名称和百分比" };
	}
}
