/* Stand-in for the maker's com.galvetix.util library (not served by any registry): a lock shared
 * between threads and processes by creating a lock file (File.createNewFile is atomic); a lock
 * file older than the given age is taken as left over and removed. */
package com.galvetix.util;

import java.io.File;
import java.io.IOException;

public class SimpleFileLock {

	public final File file;
	private boolean locked = false;

	public SimpleFileLock(File lockFile) {
		this.file = lockFile;
	}

	/**
	 * Takes the lock when it is free or when the lock file is older than maxAge ms (left over by a
	 * process that died). Does not wait.
	 */
	public synchronized boolean tryLock(long maxAge) {
		if (locked) return true;
		try {
			File dir = file.getAbsoluteFile().getParentFile();
			if (dir != null && !dir.exists()) dir.mkdirs();
			if (file.createNewFile()) {
				locked = true;
				return true;
			}
			long mod = file.lastModified();
			if (maxAge >= 0 && mod > 0 && System.currentTimeMillis() - mod > maxAge) {
				Dump.getLogger().warn("SimpleFileLock: removing stale lock " + file);
				file.delete();
				if (file.createNewFile()) {
					locked = true;
					return true;
				}
			}
		} catch (IOException e) {
			Dump.getLogger().error("SimpleFileLock: cannot create " + file, e);
		}
		return false;
	}

	public synchronized void unlock() {
		if (!locked) return;
		locked = false;
		file.delete();
	}

	public String toString() {
		return "SimpleFileLock[" + file + (locked ? ";locked" : "") + "]";
	}
}
