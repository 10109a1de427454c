/* Stand-in for the maker's com.galvetix.util.regex library (not served by any registry): the
 * batch of a type is read (UTF-8) from the file <dir>/<type>.txt on first use and read again
 * when the file changes. ext is the extension of the files the rules name: a file token {name}
 * of a rule's output comes back as {<dir>/../play/<name>.<ext>}, the prompt beside the rules. */
package com.galvetix.util.regex;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.galvetix.util.Dump;
import com.galvetix.util.IOUtil;

public class FilesRegexBatchManager extends RegexBatchManager {

	public final File dir;
	public final String ext;
	private final HashMap loaded = new HashMap();
	private static final Pattern FILE = Pattern.compile("\\{([^}]*)\\}");

	public FilesRegexBatchManager(File dir, String ext) {
		this.dir = dir;
		this.ext = ext;
	}

	protected synchronized RegexBatch get(String type) {
		File f = new File(dir, type + ".txt");
		if (!f.isFile()) return null;
		Long when = (Long) loaded.get(type);
		RegexBatch rb = (RegexBatch) batches.get(type);
		if (rb == null || when == null || when.longValue() != f.lastModified()) {
			try {
				rb = new RegexBatch(type, IOUtil.readStringFromFile(f, "UTF-8"));
				batches.put(type, rb);
				loaded.put(type, Long.valueOf(f.lastModified()));
			} catch (Exception e) {
				Dump.getLogger().error("FilesRegexBatchManager: cannot read " + f, e);
				return null;
			}
		}
		return rb;
	}

	public String execute(String type, String input) {
		String ret = super.execute(type, input);
		if (ret == null) return null;
		File play = new File(dir.getParentFile(), "play");
		StringBuffer sb = new StringBuffer();
		Matcher m = FILE.matcher(ret);
		while (m.find()) {
			String name = new File(play, m.group(1) + "." + ext).getPath();
			m.appendReplacement(sb, Matcher.quoteReplacement("{" + name + "}"));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
