/* Stand-in for the maker's com.galvetix.util.project library (not served by any registry):
 * software update from an archive (zip/jar). The archive's update.txt is a RegexBatch: its
 * "@product=" and "@message=" lines name the product and the note of the update; its rules map
 * archive entry names to paths under the installation folder (no rules: names unchanged; a name
 * no rule matches, or mapped to "", is left out). */
package com.galvetix.util.project;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.galvetix.util.Dump;
import com.galvetix.util.IOUtil;
import com.galvetix.util.regex.RegexBatch;

public class UpdateUtil {

	/** The text (UTF-8) of the archive entry, null when the archive or entry cannot be read. */
	public static String getText(File archive, String entry) {
		ZipFile zf = null;
		try {
			zf = new ZipFile(archive);
			ZipEntry e = zf.getEntry(entry);
			if (e == null) return null;
			InputStream in = zf.getInputStream(e);
			try {
				return IOUtil.readFromInputStreamUntilEOF(in, "UTF-8");
			} finally {
				IOUtil.close(in);
			}
		} catch (IOException e) {
			Dump.getLogger().warn("UpdateUtil.getText " + archive + "!" + entry + ": " + e);
			return null;
		} finally {
			IOUtil.close(zf);
		}
	}

	public static RegexBatch toRegexBatch(String text) {
		return new RegexBatch("update", text);
	}

	public static String getProductName(RegexBatch rb) {
		return rb.getValue("product");
	}

	public static String getMessage(RegexBatch rb) {
		return rb.getValue("message");
	}

	/**
	 * Writes the archive's files under root. A file that cannot be written there (in use) is put
	 * at the same path under temp, to be moved in later; the names of those are returned.
	 */
	public static String[] jarUpdate(File archive, File root, File temp, RegexBatch rb) throws IOException {
		ArrayList fails = new ArrayList();
		File croot = root.getCanonicalFile();
		boolean rules = rb.size() > 0;
		ZipFile zf = new ZipFile(archive);
		try {
			for (Enumeration en = zf.entries(); en.hasMoreElements();) {
				ZipEntry e = (ZipEntry) en.nextElement();
				if (e.isDirectory()) continue;
				String target = rules ? rb.execute(e.getName()) : e.getName();
				if (target == null || target.length() == 0) continue;
				File out = new File(croot, target).getCanonicalFile();
				if (!out.toPath().startsWith(croot.toPath())) {
					Dump.getLogger().error("UpdateUtil: entry outside the installation folder: " + e.getName());
					fails.add(e.getName());
					continue;
				}
				if (!write(zf, e, out)) {
					write(zf, e, new File(temp, target));
					fails.add(target);
				}
			}
		} finally {
			zf.close();
		}
		return (String[]) fails.toArray(new String[fails.size()]);
	}

	private static boolean write(ZipFile zf, ZipEntry e, File out) {
		InputStream in = null;
		OutputStream os = null;
		try {
			out.getParentFile().mkdirs();
			in = zf.getInputStream(e);
			os = new FileOutputStream(out);
			IOUtil.inToOut(in, os);
			if (e.getTime() > 0) out.setLastModified(e.getTime());
			return true;
		} catch (Exception ex) {
			Dump.getLogger().warn("UpdateUtil: cannot write " + out + ": " + ex);
			return false;
		} finally {
			IOUtil.close(in);
			IOUtil.flushAndClose(os);
		}
	}
}
