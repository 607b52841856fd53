package com.dornemex.cosmic.ctrl.swing.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.sql.Timestamp;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.dornemex.cosmic.ctrl.swing.KDDialog;
import com.dornemex.cosmic.ctrl.swing.KDLabelContainer;

class CtrlSwingUtilitiesTest {

	@Test
	void labelContainerGivesALabelledField() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JTextField field = new JTextField(10);
			KDLabelContainer lc = CtrlSwingUtilities.createLabelContainer(field, "名称", 60);
			lc.setSize(new Dimension(200, 20));
			lc.doLayout();
			assertEquals("名称", lc.getBoundLabel().getText());
			assertSame(lc, field.getParent());
			assertEquals(0, lc.getBoundLabel().getX());
			assertEquals(60, lc.getBoundLabel().getWidth());
			assertEquals(60, field.getX());
			assertEquals(140, field.getWidth());
		});
	}

	@Test
	void timestampsCompareByFieldsToTheSecond() {
		Timestamp ten = Timestamp.valueOf("2024-03-05 10:00:00.100");
		assertFalse(CtrlSwingUtilities.judgeEquals(ten, Timestamp.valueOf("2024-03-05 22:00:00.100")));
		assertTrue(CtrlSwingUtilities.judgeEquals(ten, Timestamp.valueOf("2024-03-05 10:00:00.900")));
		assertFalse(CtrlSwingUtilities.judgeEquals(ten, Timestamp.valueOf("2024-03-05 10:00:01.100")));
		assertFalse(CtrlSwingUtilities.judgeEquals(ten, null));
		assertTrue(CtrlSwingUtilities.judgeEquals((Timestamp) null, null));
		// Date comparison is exact
		assertFalse(CtrlSwingUtilities.judgeEquals((java.util.Date) ten, (java.util.Date) Timestamp.valueOf("2024-03-05 10:00:00.900")));
	}

	@Test
	void escapeClosesARegisteredDialog() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			try {
				JButton b = new JButton();
				frame.add(b);
				frame.setVisible(true);
				KDDialog dialog = CtrlSwingUtilities.createKDDialog(b, "ESC");
				assertSame(frame, dialog.getOwner());
				assertTrue(dialog.isModal());
				dialog.setModal(false);
				JTextField field = new JTextField();
				dialog.add(field);
				CtrlSwingUtilities.putActionMap("escClose", dialog);
				dialog.pack();
				dialog.setVisible(true);
				field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
						KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
				assertFalse(dialog.isVisible());
			} finally {
				frame.dispose();
			}
		});
	}
}
