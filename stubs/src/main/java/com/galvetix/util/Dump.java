/* Stand-in for the maker's com.galvetix.util library (not served by any registry): the shared
 * log4j logger of the libraries and the project, and its set-up from properties. */
package com.galvetix.util;

import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.RollingFileAppender;

public class Dump {

	private static final Logger out = Logger.getLogger(Dump.class.getName());

	public static Logger getLogger() {
		return out;
	}

	/** Whether log4j has been configured: some appender is attached to the root or any logger. */
	public static boolean configured() {
		if (LogManager.getRootLogger().getAllAppenders().hasMoreElements()) return true;
		Enumeration e = LogManager.getCurrentLoggers();
		while (e.hasMoreElements()) {
			if (((Logger) e.nextElement()).getAllAppenders().hasMoreElements()) return true;
		}
		return false;
	}

	/** Configures log4j from the properties, loading appender classes through the given loader. */
	public static void load(Properties p, ClassLoader loader) {
		Thread th = Thread.currentThread();
		ClassLoader old = th.getContextClassLoader();
		try {
			if (loader != null) th.setContextClassLoader(loader);
			PropertyConfigurator.configure(p);
		} finally {
			th.setContextClassLoader(old);
		}
	}

	/** Logs to the console only, at DEBUG or INFO. */
	public static void initializeForConsole(boolean debug) {
		Logger root = LogManager.getRootLogger();
		root.removeAllAppenders();
		root.addAppender(new ConsoleAppender(new PatternLayout("%d{HH:mm:ss,SSS} %-5p [%t] %m%n")));
		root.setLevel(debug ? Level.DEBUG : Level.INFO);
		out.setLevel(debug ? Level.DEBUG : Level.INFO);
	}

	/**
	 * Sets the named categories to DEBUG (debug on) or INFO, and the maximum size of their rolling
	 * log files to sizeMB megabytes (when sizeMB &gt; 0; the admin's
	 * debuglog.file.size, default 500).
	 */
	public static void updateDebugLevelAndFileSize(boolean debug, int sizeMB, String[] categories) {
		if (categories == null) return;
		for (int i = 0; i < categories.length; i++) {
			Logger l = Logger.getLogger(categories[i]);
			l.setLevel(debug ? Level.DEBUG : Level.INFO);
			if (sizeMB <= 0) continue;
			for (Logger c = l; c != null; c = (Logger) c.getParent()) {
				Enumeration e = c.getAllAppenders();
				while (e.hasMoreElements()) {
					Appender a = (Appender) e.nextElement();
					if (a instanceof RollingFileAppender) {
						((RollingFileAppender) a).setMaximumFileSize(sizeMB * 1024L * 1024L);
					}
				}
				if (!c.getAdditivity()) break;
			}
		}
	}
}
