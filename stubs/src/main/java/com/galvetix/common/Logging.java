/* Stand-in for the maker's com.galvetix.common library (not served by any registry): the text log
 * of the SIP stack and server. Messages go to <dir>/<prefix>.log (and to the console) when their
 * kind bit is in the file (console) mask of the LogLevel. Past the size limit (its absolute value
 * in bytes; 0 = none) the file is moved to <prefix>.log.1 and a new one begun. A subclass named
 * in file.log.plugin can be loaded with loadLoggingPlugin. */
package com.galvetix.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logging {

	protected String dir;
	protected String prefix;
	protected byte option;
	protected long sizeLimit = 0;

	private File file;
	private PrintWriter pw;
	private long written;

	public Logging() {
	}

	public Logging(String dir, String prefix, byte option) {
		init(dir, prefix, option, null);
	}

	/** An instance of the named Logging subclass; a plain Logging when the name is empty. */
	public static Logging loadLoggingPlugin(String className) throws Exception {
		if (className == null || className.trim().length() == 0) return new Logging();
		return (Logging) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
	}

	public synchronized void init(String dir, String prefix, byte option, Envrnmt env) {
		close();
		this.dir = dir;
		this.prefix = prefix;
		this.option = option;
		File d = new File(dir);
		d.mkdirs();
		file = new File(d, prefix + ".log");
		open();
	}

	private void open() {
		try {
			written = file.length();
			pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
		} catch (IOException e) {
			System.err.println("Logging: cannot open " + file + ": " + e);
			pw = null;
		}
	}

	public synchronized void close() {
		if (pw != null) {
			pw.close();
			pw = null;
		}
	}

	public String getCurrentFileName() {
		return file == null ? null : file.getPath();
	}

	public void setSizeLimit(long limit) {
		sizeLimit = Math.abs(limit);
	}

	public void print(Object o) {
		writeFile(o);
	}

	public void println(String s) {
		writeFile(s);
	}

	public void print(Exception e, LogLevel lv, int bit) {
		println(e, lv, bit);
	}

	public void println(Object o, LogLevel lv, int bit) {
		if (lv == null) {
			writeFile(o);
			return;
		}
		if ((lv.console & bit) != 0) {
			System.out.println(text(o));
		}
		if ((lv.file & bit) != 0) {
			writeFile(o);
		}
	}

	private static String text(Object o) {
		if (o instanceof Throwable) {
			java.io.StringWriter sw = new java.io.StringWriter();
			((Throwable) o).printStackTrace(new PrintWriter(sw));
			return sw.toString();
		}
		return String.valueOf(o);
	}

	protected synchronized void writeFile(Object o) {
		if (pw == null) return;
		String line = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date()) + " " + text(o);
		pw.println(line);
		pw.flush();
		written += line.length() + 1;
		if (sizeLimit > 0 && written > sizeLimit) {
			close();
			File old = new File(file.getPath() + ".1");
			old.delete();
			file.renameTo(old);
			open();
		}
	}
}
