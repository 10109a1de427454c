/* Stand-in for the maker's com.galvetix.util library (not served by any registry): zipping a
 * folder and unzipping into a folder (entries that would land outside it are refused). */
package com.galvetix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Zip {

	/** Writes the contents of the folder dir (paths relative to it) to the zip file zipPath. */
	public static void execute(String dir, String zipPath) throws IOException {
		File root = new File(dir);
		ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(zipPath));
		try {
			add(zo, root, "", new File(zipPath).getCanonicalFile());
		} finally {
			zo.close();
		}
	}

	private static void add(ZipOutputStream zo, File f, String name, File zipFile) throws IOException {
		if (f.isDirectory()) {
			if (name.length() > 0) {
				zo.putNextEntry(new ZipEntry(name + "/"));
				zo.closeEntry();
			}
			File[] fs = f.listFiles();
			for (int i = 0; fs != null && i < fs.length; i++) {
				add(zo, fs[i], name.length() == 0 ? fs[i].getName() : name + "/" + fs[i].getName(), zipFile);
			}
		} else if (f.isFile() && !f.getCanonicalFile().equals(zipFile)) {
			ZipEntry e = new ZipEntry(name);
			e.setTime(f.lastModified());
			zo.putNextEntry(e);
			InputStream in = new FileInputStream(f);
			try {
				IOUtil.inToOut(in, zo);
			} finally {
				IOUtil.close(in);
			}
			zo.closeEntry();
		}
	}

	/** Unpacks every entry of the zip file into the folder dir. */
	public static void extractAll(File zip, File dir) throws IOException {
		File root = dir.getCanonicalFile();
		root.mkdirs();
		ZipInputStream zi = new ZipInputStream(new FileInputStream(zip));
		try {
			ZipEntry e;
			while ((e = zi.getNextEntry()) != null) {
				File out = new File(root, e.getName()).getCanonicalFile();
				if (!out.toPath().startsWith(root.toPath())) throw new IOException("zip entry outside the folder: " + e.getName());
				if (e.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				try {
					IOUtil.inToOut(zi, os);
				} finally {
					IOUtil.flushAndClose(os);
				}
				if (e.getTime() > 0) out.setLastModified(e.getTime());
			}
		} finally {
			zi.close();
		}
	}
}
