/* Stand-in for the maker's com.galvetix.util.io library (not served by any registry): forces a
 * file's contents to the disk. */
package com.galvetix.util.io;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;

public class NioUtil {

	public static void sync(File f) {
		if (!f.isFile()) return;
		try {
			FileChannel ch = FileChannel.open(f.toPath(), StandardOpenOption.WRITE);
			try {
				ch.force(true);
			} finally {
				ch.close();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
