/*
 * Loads each chart resource bundle named in BUNDLES, relative to this test's package, for the root
 * locale, and requires more than five keys in each, so a missing or nearly empty bundle fails with
 * its name. It then checks one known label of the ring pie bundle.
 */
package com.dornemex.cosmic.ctrl.kds.model.struct.embed.qingcharts.model.beans;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class ChartBundlesTest {

	/**
	 * Each name is a subpackage and a base name, joined by a dot to this class's package.
	 */
	private static final String[] BUNDLES = { "area.AreaBeanRB", "area.PSTAreaBeanRB", "area.STAreaBeanRB",
			"bar.BarBeanRB", "bar.MSBarBeanRB", "bar.PBarBeanRB", "bar.PSTBarBeanRB", "bar.STBarBeanRB",
			"column.PColumnBeanRB", "column.PSTColumnBeanRB", "combina.CombinaBeanRB", "combina.MSCombinaBeanRB",
			"dial.DialBeanRB", "funnel.FunnelBeanRB", "pie.PRingPieBeanRB", "pie.RosePieBeanRB",
			"radar.MSRadarBeanRB", "radar.QRadarBeanRB", "scatter.ScatterBeanRB", "scatter.ScatterPlotBeanRB",
			"sunburst.MSSunBurstBeanRB", "tree.MSRectTreeBeanRB", "tree.RectTreeBeanRB", "waterfall.WaterFallBeanRB" };

	@Test
	void everyBundleLoadsWithLabels() {
		for (String name : BUNDLES) {
			// Locale.ROOT asks for the base bundle, so the result does not depend on the machine's
			// default locale.
			ResourceBundle rb = ResourceBundle.getBundle(getClass().getPackageName() + "." + name, Locale.ROOT);
			assertTrue(rb.keySet().size() > 5, name);
		}
		ResourceBundle pie = ResourceBundle.getBundle(getClass().getPackageName() + ".pie.PRingPieBeanRB", Locale.ROOT);
		assertEquals("显示图例", pie.getString("chart_showLegend"));
	}
}
