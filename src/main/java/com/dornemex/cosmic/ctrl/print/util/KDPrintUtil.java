/*
 * Remembers which printer each print job name last used, in an XML properties file in the user's
 * home folder. Every call reloads the file and every change rewrites the whole file, so the
 * methods share no cached data. They are synchronized on the single instance, so one
 * read-modify-write is not interleaved with another in this process.
 */
package com.dornemex.cosmic.ctrl.print.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The printer saved for each print job name, kept as XML properties in ".kdprint-printers.xml" in
 * the user's home folder.
 */
public class KDPrintUtil {

	private static final KDPrintUtil instance = new KDPrintUtil();

	private final File file = new File(System.getProperty("user.home"), ".kdprint-printers.xml");

	public static KDPrintUtil getInstance() {
		return instance;
	}

	/**
	 * Null when the job has no saved printer or the file does not exist yet.
	 */
	public synchronized String getPrinterName(String jobName) {
		return load().getProperty(jobName);
	}

	/**
	 * Forgets the printer for every job that saved it.
	 */
	public synchronized void deleteNotExistPrinter(String printerName) {
		Properties props = load();
		// The keys are copied first, because removing entries while iterating the live key set
		// would break the loop.
		for (Object key : new ArrayList<Object>(props.keySet())) {
			// A null printerName matches nothing, since a stored value never equals null.
			if (props.get(key).equals(printerName)) {
				props.remove(key);
			}
		}
		save(props);
	}

	public synchronized void addConfigToXml(String jobName, String printerName) {
		Properties props = load();
		props.setProperty(jobName, printerName);
		save(props);
	}

	private Properties load() {
		Properties props = new Properties();
		// A missing file gives empty properties; an unreadable one throws an unchecked exception.
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				props.loadFromXML(in);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return props;
	}

	private void save(Properties props) {
		try (OutputStream out = new FileOutputStream(file)) {
			props.storeToXML(out, "printers of the print jobs");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
