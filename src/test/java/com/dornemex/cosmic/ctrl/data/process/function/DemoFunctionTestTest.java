/*
 * Exercises the DemoFunctionTest Swing panel in its component order, as the code of parts and
 * areas relies on: function list in a scroll pane first, compute button last, text areas in
 * between. Each test runs on the event dispatch thread through invokeAndWait. A failed assertion
 * there is rethrown to JUnit wrapped in an InvocationTargetException.
 */
package com.dornemex.cosmic.ctrl.data.process.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DemoFunctionTestTest {

	/**
	 * Returns the panel's direct children in container order, so the indexes used below depend on
	 * the order in which the panel adds them.
	 */
	private static List<Component> parts(Container panel) {
		List<Component> parts = new ArrayList<>();
		for (Component c : panel.getComponents()) {
			parts.add(c);
		}
		return parts;
	}

	private static List<JTextArea> areas(List<Component> parts) {
		List<JTextArea> areas = new ArrayList<>();
		for (Component c : parts) {
			if (c instanceof JTextArea) {
				areas.add((JTextArea) c);
			}
		}
		return areas; // description, three parameters, result
	}

	@Test
	void computeButtonShowsResultOrError() throws Exception {
		// Checked exceptions from the date parsing can't leave the Runnable, so they are wrapped
		// in a RuntimeException.
		SwingUtilities.invokeAndWait(() -> {
			try {
				DemoFunctionTest bench = new DemoFunctionTest();
				List<Component> parts = parts(bench);
				JList list = (JList) ((JScrollPane) parts.get(0)).getViewport().getView();
				List<JTextArea> areas = areas(parts);
				JButton compute = (JButton) parts.get(parts.size() - 1);

				// Selecting a function name fills the description area with text that starts with
				// that name.
				list.setSelectedValue("ADD_DAYS", false);
				assertTrue(areas.get(0).getText().startsWith("ADD_DAYS"));
				DateFormat format = DateFormat.getDateInstance();
				// The date is typed in the default locale's date format, from
				// DateFormat.getDateInstance(), not in the fixed yyyy-MM-dd pattern.
				areas.get(1).setText(format.format(new SimpleDateFormat("yyyy-MM-dd").parse("2005-02-04")));
				areas.get(2).setText("4");
				compute.doClick();
				String result = areas.get(4).getText();
				assertTrue(result.startsWith("call ADD_DAYS result is"), result);
				// 2005-02-04 plus the 4 days typed into the second parameter gives 2005-02-08, so
				// the result must end with that Date's toString.
				assertTrue(result.endsWith(new SimpleDateFormat("yyyy-MM-dd").parse("2005-02-08").toString()), result);

				areas.get(2).setText("four");
				compute.doClick();
				// A parameter that isn't a number shows the NumberFormatException message in the
				// result area instead of a result.
				assertEquals("For input string: \"four\"", areas.get(4).getText());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	void benchLaysOutAsItsCodeDescribes() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			DemoFunctionTest bench = new DemoFunctionTest();
			// The size is set and the layout run without showing a window, so the bounds come from
			// the panel's own layout code alone.
			bench.setSize(800, 600);
			bench.doLayout();
			{
				List<Component> parts = parts(bench);
				Component list = parts.get(0);
				List<JTextArea> areas = areas(parts);
				Component button = parts.get(parts.size() - 1);
				// 10-pixel edge; list above the 100-high description with a 10-pixel gap
				assertEquals(10, list.getX());
				assertEquals(10, list.getY());
				assertEquals(100, areas.get(0).getHeight());
				assertEquals(list.getY() + list.getHeight() + 10, areas.get(0).getY());
				// parameter areas 20 high with 10 below; the result area takes the rest; button 20 high at the bottom
				assertEquals(20, areas.get(1).getHeight());
				// The parameter column starts at least 10 pixels to the right of the list.
				assertTrue(areas.get(1).getX() >= list.getX() + list.getWidth() + 10);
				assertEquals(20, button.getHeight());
				assertEquals(bench.getHeight() - 10, button.getY() + button.getHeight());
				// The result area ends exactly where the button begins, so it takes up all the
				// height between them; at 600 high that is more than 200.
				assertEquals(button.getY(), areas.get(4).getY() + areas.get(4).getHeight());
				assertTrue(areas.get(4).getHeight() > 200, "result " + areas.get(4).getHeight());
				assertTrue(list.getHeight() > 300, "list " + list.getHeight());
			}
		});
	}
}
