package com.dornemex.cosmic.ctrl.ext.ui.wizards.chart.model.beans;

import java.util.ListResourceBundle;

/**
 * Base of the display-label bundles of the chart beans: each chart type lists its
 * {property key, label} rows in getContents.
 */
public abstract class AbstractFusionBeanRB extends ListResourceBundle {
}
