/*
 * Supplies the shared kdprint temp folder, creating it when it is missing, and empties it
 * recursively.
 */
package com.dornemex.cosmic.ctrl.print.util;

import java.io.File;

/**
 * The folder of the print buffers' temporary files ("kdprint" in the system temp folder).
 */
public class TempFileUtil {

	public static File getTempDir() {
		File dir = new File(System.getProperty("java.io.tmpdir"), "kdprint");
		dir.mkdirs();
		return dir;
	}

	/**
	 * Deletes the files earlier runs left in the folder.
	 */
	public static void deleteTempFile() {
		delete(getTempDir());
	}

	private static void delete(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				delete(file);
				// Children are deleted first because File.delete fails on a non-empty folder; the
				// kdprint folder itself is kept.
				file.delete();
			}
		}
	}
}
