/*
 * Returns log4j loggers named after a class or its package; log4j keeps one logger per name, so
 * repeated calls return the same instance.
 */
package com.dornemex.cosmic.ctrl.common.util;

import org.apache.log4j.Logger;

/**
 * Hands out log4j loggers.
 */
public class LogUtil {

	/**
	 * The logger of the class's package, shared by all classes of that package.
	 */
	public static Logger getPackageLogger(Class<?> cls) {
		Package pkg = cls.getPackage();
		// getPackage can return null; the class name then names the logger.
		return Logger.getLogger(pkg == null ? cls.getName() : pkg.getName());
	}

	/**
	 * The logger of the class itself.
	 */
	public static Logger getLogger(Class<?> cls) {
		return Logger.getLogger(cls);
	}
}
