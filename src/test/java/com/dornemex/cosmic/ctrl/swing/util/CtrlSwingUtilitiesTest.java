/*
 * Unit tests for CtrlSwingUtilities: the layout of a label container, timestamp equality to the
 * second, Escape closing a dialog, placing a window beside a point, and rewriting frame delays in
 * a GIF file. The Swing tests build and check components inside SwingUtilities.invokeAndWait, so
 * they run on the event thread and need a display. The timestamp and GIF tests run on the test
 * thread. The GIF test writes its input and output files only into a JUnit temporary folder.
 */
package com.dornemex.cosmic.ctrl.swing.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dornemex.cosmic.ctrl.swing.KDDialog;
import com.dornemex.cosmic.ctrl.swing.KDLabelContainer;

class CtrlSwingUtilitiesTest {

	@Test
	void labelContainerGivesALabelledField() throws Exception {
		// An assertion error inside the lambda comes back from invokeAndWait wrapped in an
		// InvocationTargetException, so it still fails the test.
		SwingUtilities.invokeAndWait(() -> {
			JTextField field = new JTextField(10);
			KDLabelContainer lc = CtrlSwingUtilities.createLabelContainer(field, "名称", 60);
			// No window lays the container out, so the test sizes it and calls doLayout itself.
			// With a 200-pixel width and a 60-pixel label, the field gets the remaining 200 - 60 =
			// 140 pixels, starting at x = 60.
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
		// 22:00 is twelve hours after 10:00 and shows the same hour on a 12-hour clock, so this
		// holds that the full hour is compared.
		assertFalse(CtrlSwingUtilities.judgeEquals(ten, Timestamp.valueOf("2024-03-05 22:00:00.100")));
		// The values at 100 and 900 milliseconds differ only below the second, which the Timestamp
		// overload ignores. One whole second is enough to make them differ. The Date overload,
		// which the casts below select at compile time, tells the same pair apart.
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
			// The button sits in a shown frame, and the dialog created from it is owned by that
			// frame, as asserted below.
			JFrame frame = new JFrame();
			try {
				JButton b = new JButton();
				frame.add(b);
				frame.setVisible(true);
				KDDialog dialog = CtrlSwingUtilities.createKDDialog(b, "ESC");
				assertSame(frame, dialog.getOwner());
				assertTrue(dialog.isModal());
				// For a modal dialog, setVisible(true) would not return until the dialog closed,
				// so the dialog is made modeless before it is shown and the test sends the key
				// itself.
				dialog.setModal(false);
				JTextField field = new JTextField();
				dialog.add(field);
				CtrlSwingUtilities.putActionMap("escClose", dialog);
				dialog.pack();
				dialog.setVisible(true);
				// The press is dispatched straight to the field without waiting for focus. Swing
				// searches the key bindings of the field, its ancestors and its window, so the
				// binding set by putActionMap must be found from there for the dialog to end
				// hidden.
				field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
						KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
				assertFalse(dialog.isVisible());
			} finally {
				// Disposing the frame also disposes the dialog it owns, and the finally block does
				// this even after a failed assertion.
				frame.dispose();
			}
		});
	}

	@Test
	void aWindowPlacedNorthStaysOnScreen() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			JButton c = new JButton();
			c.setSize(80, 20);
			JWindow w = new JWindow();
			try {
				w.setSize(100, 50);
				// The window's bottom edge, at 49 + 50 = 99, ends one pixel above the point's y of
				// 100.
				CtrlSwingUtilities.locateWindowToComponent(w, new Point(10, 100), c, 1);
				assertEquals(49, w.getY());
				// Placed above, the window would start at about 30 - 50 = -20, off the screen. So
				// it goes below the 20-pixel-high component: 30 + 20 = 50, plus a 2-pixel gap,
				// gives 52.
				CtrlSwingUtilities.locateWindowToComponent(w, new Point(10, 30), c, 1);
				assertEquals(52, w.getY());
				// fits neither above nor below: top of the screen
				w.setSize(100, screen.height);
				CtrlSwingUtilities.locateWindowToComponent(w, new Point(10, 100), c, 1);
				assertEquals(2, w.getY());
			} finally {
				w.dispose();
			}
		});
	}

	@Test
	void gifDelaysAreSetWhereAFrameHeaderCrossesTheReadBlock(@TempDir File dir) throws Exception {
		// a 2-frame GIF with zero delays; a comment before frame 2 puts its 0x21 0xF9 at byte "at"
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		// The GIF is built in memory with the JDK's GIF writer, one image per frame of a write
		// sequence.
		ByteArrayOutputStream small = new ByteArrayOutputStream();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(small)) {
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			for (int f = 0; f < 2; f++) {
				BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_BYTE_INDEXED);
				// Each frame's default metadata is given a GraphicControlExtension with delay 0,
				// so any delay in the output must come from the method under test.
				IIOMetadata md = writer.getDefaultImageMetadata(new ImageTypeSpecifier(img), null);
				IIOMetadataNode root = new IIOMetadataNode("javax_imageio_gif_image_1.0");
				IIOMetadataNode gce = new IIOMetadataNode("GraphicControlExtension");
				gce.setAttribute("disposalMethod", "none");
				gce.setAttribute("userInputFlag", "FALSE");
				gce.setAttribute("transparentColorFlag", "FALSE");
				gce.setAttribute("delayTime", "0");
				gce.setAttribute("transparentColorIndex", "0");
				root.appendChild(gce);
				md.mergeTree("javax_imageio_gif_image_1.0", root);
				writer.writeToSequence(new IIOImage(img, null, md), null);
			}
			writer.endWriteSequence();
		}
		// The bytes are taken after the try block has closed the image stream, which flushes what
		// it buffered into small.
		byte[] g = small.toByteArray();
		// Scanning back from three bytes before the end keeps g[p + 1] inside the array. The last
		// 0x21 0xF9 pair found is the graphic control extension of frame 2, because the writer
		// puts one before each frame.
		int p = g.length - 3;
		while (g[p] != 0x21 || g[p + 1] != (byte) 0xF9) p--;
		// at = p keeps the file as written. Each of 65531 to 65535 puts a different byte of the
		// 8-byte extension (0x21, 0xF9, size 4, flags, two delay bytes, index, terminator) last
		// before offset 65536. At 65531 the two delay bytes fall on either side of that offset; at
		// 65535 only 0x21 lies before it.
		for (int at : new int[] { p, 65531, 65532, 65533, 65534, 65535 }) {
			ByteArrayOutputStream gif = new ByteArrayOutputStream();
			gif.write(g, 0, p);
			if (at > p) {
				// A comment extension (0x21 0xFE), data sub-blocks and a zero terminator together
				// fill at - p bytes, which moves frame 2's extension to byte at.
				gif.write(new byte[] { 0x21, (byte) 0xFE });
				// The sub-blocks fill at - p - 3 bytes, each one length byte plus n data bytes,
				// with n = left - 1 capped at 255. At left = 257, a 255-byte block would leave 1
				// byte: a zero-length block that ends the comment early. So 254 is taken instead,
				// and left goes 257, 2, 0.
				for (int left = at - p - 3, n; left > 0; left -= n + 1) {
					n = Math.min(255, left - 1) - (left == 257 ? 1 : 0);
					gif.write(n);
					gif.write(new byte[n]);
				}
				// The zero-length block ends the comment extension.
				gif.write(0);
			}
			gif.write(g, p, g.length - p);
			File in = new File(dir, at + ".gif"), out = new File(dir, at + "_out.gif");
			Files.write(in.toPath(), gif.toByteArray());
			out.createNewFile();
			// Every frame's delay is requested as 10, in the hundredths of a second that GIF
			// delays count.
			assertTrue(CtrlSwingUtilities.readImgFromFile2(in, (short) 10, out) != null);
			// Equal lengths show that the delays were changed in place, with no bytes added or
			// removed.
			assertEquals(in.length(), out.length(), "at " + at);
			ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
			reader.setInput(ImageIO.createImageInputStream(out), false);
			// Reading the output back with the JDK reader checks that both frames survived the
			// edit.
			assertEquals(2, reader.getNumImages(true), "at " + at);
			for (int f = 0; f < 2; f++) {
				// read decodes frame f, so damaged image data would throw here rather than pass.
				reader.read(f);
				// delayTime in the native metadata tree is the value held by the extension's two
				// delay bytes.
				IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(f).getAsTree("javax_imageio_gif_image_1.0");
				assertEquals("10", ((IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0))
						.getAttribute("delayTime"), "at " + at + ", frame " + f);
			}
			reader.dispose();
		}
	}
}
