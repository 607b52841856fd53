/*
 * Round-trips a perspective layout. Three trim widgets are docked in a Perspective and one divider
 * is moved. The layout is then written to P.conf in a temporary config folder, and a second
 * Perspective with the same name and version rebuilds the same split tree from that file.
 * TrimDatabase is static, so the test first sets its folder and registers the widget classes. A
 * Perspective of another version does not take the file.
 */
package com.dornemex.cosmic.ctrl.workbench.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.dornemex.cosmic.ctrl.workbench.logic.TrimWidgetManager;
import com.dornemex.cosmic.ctrl.workbench.persist.TrimDatabase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PerspectiveTest {

	/**
	 * A minimal trim widget whose id is the name used in the registry and in the saved file.
	 */
	public static class TrimA extends JPanel implements ITrimWidget {
		private Perspective perspective;

		public String getId() {
			return "A";
		}

		public Perspective getPerspective() {
			return perspective;
		}

		public void setPerspective(Perspective perspective) {
			this.perspective = perspective;
		}

		public void exclusiveNotify(boolean exclusive) {
		}
	}

	/**
	 * Only the id differs, so a TrimB or a TrimC also passes instanceof TrimA.
	 */
	public static class TrimB extends TrimA {
		public String getId() {
			return "B";
		}
	}

	public static class TrimC extends TrimA {
		public String getId() {
			return "C";
		}
	}

	@Test
	void aLayoutIsPersistedInTheConfigFolderAndRestored(@TempDir Path dir) throws Exception {
		// CONFIG_DIR is a static field, so it stays set for later tests in the same JVM.
		TrimDatabase.CONFIG_DIR = dir.toString();
		TrimDatabase.setIOProvider(null);
		TrimDatabase.registerTrimWidget("A", TrimA.class);
		TrimDatabase.registerTrimWidget("B", TrimB.class);
		TrimDatabase.registerTrimWidget("C", TrimC.class);
		TrimDatabase.persist();

		SwingUtilities.invokeAndWait(() -> {
			Perspective p = new Perspective("P", "1.0");
			assertFalse(p.isAutoInstantiated());
			TrimWidgetManager m = p.getTrimWidgetManager();
			m.addTrim(p.getTrimWidget("A"));
			// B is docked right of A with a share of 0.25, so the root divider sits at 1 - 0.25 =
			// 0.75, as asserted below. C is then docked below B, taking half of B's side.
			m.addTrim(TrimWidgetManager.DOCK_RIGHT, p.getTrimWidget("B"), p.getTrimWidget("A"), 0.25);
			m.addTrim(TrimWidgetManager.DOCK_BOTTOM, p.getTrimWidget("C"), p.getTrimWidget("B"), 0.5);
			JFrame f = show(p);
			TrimWidgetPlaceholder root = (TrimWidgetPlaceholder) p.getPerspectiveRootElement();
			assertEquals(0.75, root.getDividerLocation(), 0.01);
			// After the divider moves to 0.6, the file stores 0.4000, which is B's share, 1 - 0.6.
			// DOCK_RIGHT is saved as VERTICAL_SPLIT and DOCK_BOTTOM as HORIZONTAL_SPLIT.
			root.setDividerLocation(0.6);
			f.validate();
			p.persist();
			f.dispose();
		});
		// The file holds the version, the first widget, and then one line per dock: target, docked
		// widget, orientation and share. Line endings are normalised because the file may use the
		// platform separator.
		assertEquals("1.0\nA\nA  B  VERTICAL_SPLIT  0.4000\nB  C  HORIZONTAL_SPLIT  0.5000\n",
				new String(Files.readAllBytes(new File(dir.toFile(), "P.conf").toPath()), "UTF-8")
						.replace("\r\n", "\n"));

		SwingUtilities.invokeAndWait(() -> {
			Perspective p = new Perspective("P", "1.0");
			// P.conf now exists for version 1.0, so the perspective builds itself from it, and the
			// root divider comes back as 1 - 0.4 = 0.6.
			assertTrue(p.isAutoInstantiated());
			JFrame f = show(p);
			TrimWidgetPlaceholder root = (TrimWidgetPlaceholder) p.getPerspectiveRootElement();
			assertEquals(TrimWidgetPlaceholder.VERTICAL_SPLIT, root.getOrientation());
			assertEquals(0.6, root.getDividerLocation(), 0.01);
			assertTrue(root.getLeftComponent() instanceof TrimA);
			TrimWidgetPlaceholder right = (TrimWidgetPlaceholder) root.getRightComponent();
			assertEquals(TrimWidgetPlaceholder.HORIZONTAL_SPLIT, right.getOrientation());
			assertTrue(right.getLeftComponent() instanceof TrimB);
			assertTrue(right.getRightComponent() instanceof TrimC);
			f.dispose();
			// a layout of another version is not taken
			assertFalse(new Perspective("P", "2.0").isAutoInstantiated());
		});
	}

	/**
	 * The perspective is shown in a visible 1000 by 600 frame and validated, so its split panes
	 * have real sizes before divider locations are read. This needs a display.
	 */
	private static JFrame show(Perspective p) {
		JFrame f = new JFrame();
		f.getContentPane().add(p);
		f.setSize(1000, 600);
		f.setVisible(true);
		f.validate();
		p.validate();
		return f;
	}
}
