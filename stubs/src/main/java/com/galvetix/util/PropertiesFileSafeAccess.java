/* Stand-in for the maker's com.galvetix.util library (not served by any registry): properties and
 * text files read and written under the FileSafeAccess lock. A save writes <file>.tmp, moves the
 * old file to the backup name <file>.bak, moves the new one in place and deletes the backup;
 * a read finds the backup when the file itself is missing (a save cut short). The "darty"
 * (dirty) reads and the ...InLock methods take no lock. */
package com.galvetix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class PropertiesFileSafeAccess extends FileSafeAccess {

	public PropertiesFileSafeAccess(long wait, long staleAge, int interval) {
		super(wait, staleAge, interval);
	}

	public static String backupFileName(String file) {
		return file + ".bak";
	}

	private static File existing(File f) {
		if (f.isFile()) return f;
		File b = new File(backupFileName(f.getPath()));
		return b.isFile() ? b : null;
	}

	public boolean exists(String file) {
		return exists(new File(file));
	}

	public boolean exists(File f) {
		return existing(f) != null;
	}

	public long lastModified(String file) {
		return lastModified(new File(file));
	}

	public long lastModified(File f) {
		File e = existing(f);
		return e == null ? 0L : e.lastModified();
	}

	public void delete(String file) {
		SimpleFileLock lock = null;
		try {
			lock = waitLockEx(file);
			new File(file).delete();
			new File(backupFileName(file)).delete();
		} catch (IOException e) {
			Dump.getLogger().error("PropertiesFileSafeAccess.delete " + file, e);
		} finally {
			unlock(lock);
		}
	}

	// ---- reading

	public Properties loadPropertiesNullIfNotExistInLock(File f) {
		File e = existing(f);
		if (e == null) return null;
		try {
			return load(e);
		} catch (IOException ex) {
			Dump.getLogger().error("PropertiesFileSafeAccess: cannot read " + e, ex);
			return null;
		}
	}

	public Properties loadPropertiesNullIfNotExistInLock(String file) {
		return loadPropertiesNullIfNotExistInLock(new File(file));
	}

	public Properties dartyReadPropertiesNullIfNotExist(File f) throws IOException {
		File e = existing(f);
		return e == null ? null : load(e);
	}

	public Properties dartyReadPropertiesNullIfNotExist(String file) throws IOException {
		return dartyReadPropertiesNullIfNotExist(new File(file));
	}

	public Properties loadPropertiesNullIfNotExist(File f) throws IOException {
		SimpleFileLock lock = waitLockEx(f.getPath());
		try {
			File e = existing(f);
			return e == null ? null : load(e);
		} finally {
			unlock(lock);
		}
	}

	public Properties loadPropertiesNullIfNotExist(String file) throws IOException {
		return loadPropertiesNullIfNotExist(new File(file));
	}

	private static String[] values(Properties p, String[] keys) {
		if (p == null) return null;
		String[] v = new String[keys.length];
		for (int i = 0; i < keys.length; i++) v[i] = p.getProperty(keys[i]);
		return v;
	}

	/** The values of the keys (null for a missing key); null when the file does not exist. */
	public String[] readValuesNullIfNotExist(String file, String[] keys) throws IOException {
		return values(loadPropertiesNullIfNotExist(file), keys);
	}

	public String[] dartyReadValuesNullIfNotExist(String file, String[] keys) throws IOException {
		return values(dartyReadPropertiesNullIfNotExist(file), keys);
	}

	/** The whole text file. */
	public String read(String file, String charset) throws FileNotFoundException, IOException {
		SimpleFileLock lock = waitLockEx(file);
		try {
			File e = existing(new File(file));
			if (e == null) throw new FileNotFoundException(file);
			return IOUtil.readStringFromFile(e, charset);
		} finally {
			unlock(lock);
		}
	}

	// ---- writing

	/** Writes the whole text file; false when it failed. */
	public boolean write(String file, String text, String charset) {
		SimpleFileLock lock = null;
		try {
			lock = waitLockEx(file);
			final byte[] b = text.getBytes(charset == null ? java.nio.charset.Charset.defaultCharset().name() : charset);
			replace(new File(file), new Writer() {
				public void write(OutputStream out) throws IOException {
					out.write(b);
				}
			}, false);
			return true;
		} catch (IOException e) {
			Dump.getLogger().error("PropertiesFileSafeAccess.write " + file, e);
			return false;
		} finally {
			unlock(lock);
		}
	}

	public void saveProperties(String file, Properties p, String header) throws IOException {
		saveProperties(file, p, header, false);
	}

	/** Saves under the lock; with sync the data is forced to the disk. */
	public boolean saveProperties(String file, Properties p, String header, boolean sync) throws IOException {
		SimpleFileLock lock = waitLockEx(file);
		try {
			saveInLock(new File(file), p, header, sync);
			return true;
		} finally {
			unlock(lock);
		}
	}

	public void saveProperty(String file, String key, String value, String header) throws IOException {
		saveProperty(file, key, value, header, false);
	}

	/** Sets one entry (a null value removes it) and saves. */
	public void saveProperty(String file, String key, String value, String header, boolean sync) throws IOException {
		SimpleFileLock lock = waitLockEx(file);
		try {
			Properties p = loadPropertiesNullIfNotExistInLock(file);
			if (p == null) p = new Properties();
			if (value == null) {
				p.remove(key);
			} else {
				p.setProperty(key, value);
			}
			saveInLock(new File(file), p, header, sync);
		} finally {
			unlock(lock);
		}
	}

	public void mergeProperties(String file, Properties add, String header) throws IOException {
		mergeProperties(file, add, header, false);
	}

	/** Puts all entries of add into the file's properties and saves. */
	public void mergeProperties(String file, Properties add, String header, boolean sync) throws IOException {
		SimpleFileLock lock = waitLockEx(file);
		try {
			Properties p = loadPropertiesNullIfNotExistInLock(file);
			if (p == null) p = new Properties();
			p.putAll(add);
			saveInLock(new File(file), p, header, sync);
		} finally {
			unlock(lock);
		}
	}

	/** Removes the keys from the file's properties and saves. */
	public void removeProperties(String file, String[] keys, String header) throws IOException {
		SimpleFileLock lock = waitLockEx(file);
		try {
			Properties p = loadPropertiesNullIfNotExistInLock(file);
			if (p == null) return;
			for (int i = 0; i < keys.length; i++) p.remove(keys[i]);
			saveInLock(new File(file), p, header, false);
		} finally {
			unlock(lock);
		}
	}

	// ---- helpers

	private interface Writer {
		void write(OutputStream out) throws IOException;
	}

	private static Properties load(File f) throws IOException {
		InputStream in = new FileInputStream(f);
		try {
			Properties p = new Properties();
			p.load(in);
			return p;
		} finally {
			IOUtil.close(in);
		}
	}

	private static void saveInLock(File f, final Properties p, final String header, boolean sync) throws IOException {
		replace(f, new Writer() {
			public void write(OutputStream out) throws IOException {
				p.store(out, header == null || header.length() == 0 ? null : header);
			}
		}, sync);
	}

	private static void replace(File f, Writer w, boolean sync) throws IOException {
		File dir = f.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.exists()) dir.mkdirs();
		File tmp = new File(f.getPath() + ".tmp");
		FileOutputStream out = new FileOutputStream(tmp);
		try {
			w.write(out);
			out.flush();
			if (sync) out.getFD().sync();
		} finally {
			out.close();
		}
		File bak = new File(backupFileName(f.getPath()));
		if (f.exists()) {
			bak.delete();
			if (!f.renameTo(bak)) throw new IOException("cannot move " + f + " to " + bak);
		}
		if (!tmp.renameTo(f)) throw new IOException("cannot move " + tmp + " to " + f);
		bak.delete();
	}
}
