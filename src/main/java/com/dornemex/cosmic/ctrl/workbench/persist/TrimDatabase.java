/*
 * Keeps an in-memory map from trim ids to class names. The map is loaded on first use, from the IO
 * provider's stream or from trims.conf in the config folder, and persist writes it back in full.
 * Creating a trim loads the named class by reflection and calls its public no-argument
 * constructor; on any failure it logs and returns null. setIOProvider drops the cached map, so the
 * next call reloads from the new source, and any entries registered but not yet persisted are
 * lost.
 */
package com.dornemex.cosmic.ctrl.workbench.persist;

import com.dornemex.cosmic.ctrl.common.util.LogUtil;
import com.dornemex.cosmic.ctrl.workbench.ui.ITrimWidget;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The workbench's trim catalogue: which class makes the trim of each id. It is kept in
 * {@code CONFIG_DIR/trims.conf} ("id=class" lines), or with the IO provider when one is set; the
 * perspectives keep their layouts in the same folder.
 */
public class TrimDatabase {

	private static final Logger log = LogUtil.getPackageLogger(TrimDatabase.class);

	/** The workbench's config folder. */
	public static String CONFIG_DIR = System.getProperty("user.home") + File.separator + ".cosmic-workbench";

	public static final String DATABASE_FILE = "trims.conf";

	private static IIOProvider ioProvider;

	/**
	 * Null means not yet loaded; a LinkedHashMap keeps the file's order, then the order of
	 * registration, for persist.
	 */
	private static Map<String, String> trims;

	static {
		// Runs once, when the class loads, with the CONFIG_DIR value at that moment; fileOut
		// creates the folder again before every write, so a changed CONFIG_DIR still works.
		new File(CONFIG_DIR).mkdirs();
	}

	public static void setIOProvider(IIOProvider provider) {
		ioProvider = provider;
		trims = null;
	}

	public static IIOProvider getIOProvider() {
		return ioProvider;
	}

	/**
	 * Enters the class that makes the trims of the id; the class needs a public no-argument
	 * constructor.
	 */
	public static synchronized void registerTrimWidget(String trimId, Class<? extends ITrimWidget> cls) {
		// A repeated id replaces the earlier class; nothing is written until persist is called.
		load().put(trimId, cls.getName());
	}

	/**
	 * A new trim of the id, or null when the catalogue has no working class for it.
	 */
	public static synchronized ITrimWidget createTrimWidget(String trimId) {
		String className = load().get(trimId);
		if (className == null) {
			return null;
		}
		try {
			// Class.forName uses TrimDatabase's class loader, so the class must be visible from
			// it; a class that is not an ITrimWidget fails the cast and ends in the catch.
			return (ITrimWidget) Class.forName(className).getConstructor().newInstance();
		} catch (Exception e) {
			log.error("trim " + trimId + " cannot be made by " + className, e);
			return null;
		}
	}

	/**
	 * Writes the catalogue.
	 */
	public static synchronized void persist() {
		// Loading first means a catalogue that was never read is rewritten from its source instead
		// of being emptied.
		Map<String, String> db = load();
		// Both streams close when the block ends, and the writer flushes first; an empty map
		// writes an empty file.
		try (OutputStream os = ioProvider != null ? ioProvider.getPersistenceOutputStream() : fileOut();
				PrintWriter out = new PrintWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8))) {
			for (Map.Entry<String, String> e : db.entrySet()) {
				// The id must not contain '=' for the line to read back the same way, because load
				// splits at the first '='; the class name may contain it.
				out.println(e.getKey() + "=" + e.getValue());
			}
		} catch (Exception e) {
			log.error("the trim catalogue cannot be written", e);
		}
	}

	private static OutputStream fileOut() throws Exception {
		File dir = new File(CONFIG_DIR);
		dir.mkdirs();
		// Replaces any existing file.
		return new FileOutputStream(new File(dir, DATABASE_FILE));
	}

	private static Map<String, String> load() {
		if (trims != null) {
			return trims;
		}
		// The map is cached before reading, so a read that fails halfway keeps the entries read so
		// far and is not tried again.
		trims = new LinkedHashMap<String, String>();
		try {
			InputStream is;
			if (ioProvider != null) {
				is = ioProvider.getPersistenceInputStream();
			} else {
				File f = new File(CONFIG_DIR, DATABASE_FILE);
				is = f.exists() ? new FileInputStream(f) : null;
			}
			if (is == null) {
				return trims;
			}
			try (BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
				String line;
				while ((line = br.readLine()) != null) {
					int eq = line.indexOf('=');
					// eq > 0 skips lines without '=' and lines that start with it. A later line
					// with the same id overrides an earlier one. For example, "a=b=c" stores id a
					// with the class name b=c.
					if (eq > 0) {
						trims.put(line.substring(0, eq), line.substring(eq + 1));
					}
				}
			}
		} catch (Exception e) {
			log.error("the trim catalogue cannot be read", e);
		}
		return trims;
	}
}
