/*
 * Caches a job's rendered pages as PNG files in a folder of its own under the print temp folder.
 * getImage reads a page's file when one is present; otherwise it paints the paper into a white
 * image at twice its pixel size and writes that image out. destroy removes the files and the
 * folder, after which getImage repaints on demand. The folder is created only when a page is first
 * written.
 */
package com.dornemex.cosmic.ctrl.print.printjob;

import com.dornemex.cosmic.ctrl.print.ui.component.Paper;
import com.dornemex.cosmic.ctrl.print.util.TempFileUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Page images of one job in a temporary folder, drawn at twice the paper's pixel size on first
 * use. destroy() deletes the files; a later request draws the page again.
 */
public class PrintFileBuffer {

	private static final int SCALE = 2;

	/**
	 * Counter in the folder name, so two buffers made in the same nanosecond still get distinct
	 * folders; it is guarded by the class lock in the constructor.
	 */
	private static int count;

	private final File dir;

	PrintFileBuffer() {
		synchronized (PrintFileBuffer.class) {
			dir = new File(TempFileUtil.getTempDir(), "job" + System.nanoTime() + "_" + (count++));
		}
	}

	public BufferedImage getImage(Paper paper) {
		// Pages are told apart only by their index within the job, so one buffer serves the pages
		// of one job.
		File file = new File(dir, "page" + paper.getIndex() + ".png");
		try {
			if (file.isFile()) {
				return ImageIO.read(file);
			}
			// Math.ceil keeps a fractional size from cutting off the right or bottom edge; for
			// example, a width of 793.7 px doubles to 1587.4 and gives 1588 pixels.
			BufferedImage image = new BufferedImage((int) Math.ceil(paper.getWidth() * SCALE),
					(int) Math.ceil(paper.getHeight() * SCALE), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.setColor(Color.BLACK);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			// Scaling after the white fill lets painting work in paper pixels while the image
			// keeps double resolution.
			g.scale(SCALE, SCALE);
			paper.painting(g, paper.getPainterInfo());
			g.dispose();
			dir.mkdirs();
			ImageIO.write(image, "png", file);
			return image;
		} catch (IOException e) {
			// Read and write failures reach the caller as unchecked exceptions.
			throw new UncheckedIOException(e);
		}
	}

	public void destroy() {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		dir.delete();
	}
}
