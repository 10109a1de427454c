/* Stand-in for the maker's com.galvetix.util library (not served by any registry): guarded access
 * to a file through the lock file <file>.lock: waitLockEx tries every interval ms for up to wait
 * ms, removing a lock file older than staleAge ms, and throws when the lock stays taken. */
package com.galvetix.util;

import java.io.File;
import java.io.IOException;

public class FileSafeAccess {

	protected final long wait;
	protected final long staleAge;
	protected final int interval;

	public FileSafeAccess(long wait, long staleAge, int interval) {
		this.wait = wait;
		this.staleAge = staleAge;
		this.interval = interval <= 0 ? 100 : interval;
	}

	public static String lockFileName(String file) {
		return file + ".lock";
	}

	public SimpleFileLock waitLockEx(String file) throws IOException {
		SimpleFileLock lock = new SimpleFileLock(new File(lockFileName(file)));
		long end = System.currentTimeMillis() + wait;
		for (;;) {
			if (lock.tryLock(staleAge)) return lock;
			if (System.currentTimeMillis() >= end) {
				throw new IOException("cannot lock " + file + " within " + wait + " ms");
			}
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IOException("interrupted while locking " + file);
			}
		}
	}

	public void unlock(SimpleFileLock lock) {
		if (lock != null) lock.unlock();
	}
}
