/* Stand-in for the maker's com.galvetix.util library (not served by any registry): copying,
 * moving and deleting files and folders, and file-name-safe encoding of names. I/O errors are
 * thrown unchecked (UncheckedIOException) unless a method declares IOException. */
package com.galvetix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

public class FileUtil {

	/** Copies the file (the target is replaced). */
	public static void copy(File from, File to) {
		try {
			File dir = to.getAbsoluteFile().getParentFile();
			if (dir != null && !dir.exists()) dir.mkdirs();
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void copyIfFileExists(String from, String to) throws IOException {
		File f = new File(from);
		if (!f.isFile()) return;
		try {
			copy(f, new File(to));
		} catch (UncheckedIOException e) {
			throw e.getCause();
		}
	}

	/** Copies the files and folders inside from into the folder to. */
	public static void copyFilesUnderDir(File from, File to) {
		copyFolderOrFile(from, to, null, true);
	}

	public static void copyFolderOrFile(File from, File to) {
		copyFolderOrFile(from, to, null, false);
	}

	/** Copies a file or a whole folder, leaving out entries with the excluded names. */
	public static void copyFolderOrFile(File from, File to, String[] exclude) {
		copyFolderOrFile(from, to, exclude, false);
	}

	private static void copyFolderOrFile(File from, File to, String[] exclude, boolean contentsOnly) {
		if (from.isFile()) {
			copy(from, to);
			return;
		}
		if (!from.isDirectory()) return;
		to.mkdirs();
		File[] fs = from.listFiles();
		for (int i = 0; fs != null && i < fs.length; i++) {
			if (exclude != null && Util.getArrayIndexOf(exclude, fs[i].getName()) >= 0) continue;
			copyFolderOrFile(fs[i], new File(to, fs[i].getName()), exclude, false);
		}
	}

	/** Cuts n bytes off the end of the file. */
	public static void cutFromBack(File f, int n) {
		try {
			RandomAccessFile raf = new RandomAccessFile(f, "rw");
			try {
				raf.setLength(Math.max(0, raf.length() - n));
			} finally {
				raf.close();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Deletes a file or a folder with everything in it. */
	public static void deleteDirOrFile(String path) {
		deleteDirOrFile(new File(path));
	}

	public static void deleteDirOrFile(File f) {
		if (f == null) return;
		if (f.isDirectory() && !Files.isSymbolicLink(f.toPath())) {
			File[] fs = f.listFiles();
			for (int i = 0; fs != null && i < fs.length; i++) deleteDirOrFile(fs[i]);
		}
		f.delete();
	}

	/**
	 * A name usable as a file name: letters, digits, '-', '_' and '.' stay, every other byte of
	 * the name in the charset becomes %XX.
	 */
	public static String encodeFileName(String name, String charset) {
		try {
			byte[] b = name.getBytes(charset);
			StringBuilder sb = new StringBuilder(b.length + 8);
			for (int i = 0; i < b.length; i++) {
				int c = b[i] & 0xff;
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.') {
					sb.append((char) c);
				} else {
					sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16))).append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
				}
			}
			return sb.toString();
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static String decodeFileName(String name, String charset) {
		try {
			java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream(name.length());
			for (int i = 0; i < name.length(); i++) {
				char c = name.charAt(i);
				if (c == '%' && i + 2 < name.length()) {
					bo.write(Integer.parseInt(name.substring(i + 1, i + 3), 16));
					i += 2;
				} else {
					bo.writeBytes(String.valueOf(c).getBytes(charset));
				}
			}
			return new String(bo.toByteArray(), charset);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Whether the two files have the same contents. */
	public static boolean isIdentical(File a, File b) {
		if (!a.isFile() || !b.isFile() || a.length() != b.length()) return false;
		try {
			return Files.mismatch(a.toPath(), b.toPath()) < 0;
		} catch (IOException e) {
			return false;
		}
	}

	/** Writes the files one after the other into out. */
	public static void joinFile(File out, File[] parts) {
		OutputStream os = null;
		try {
			os = new FileOutputStream(out);
			for (int i = 0; i < parts.length; i++) {
				InputStream in = new FileInputStream(parts[i]);
				try {
					IOUtil.inToOut(in, os);
				} finally {
					IOUtil.close(in);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			IOUtil.flushAndClose(os);
		}
	}

	/** Makes the folder exist and be empty. */
	public static void makeEmptyDir(String path) {
		makeEmptyDir(new File(path));
	}

	public static void makeEmptyDir(File dir) {
		deleteDirOrFile(dir);
		dir.mkdirs();
	}

	/** Moves (renames, or copies and deletes across file systems); false when it failed. */
	public static boolean move(File from, File to) {
		if (from.renameTo(to)) return true;
		try {
			File dir = to.getAbsoluteFile().getParentFile();
			if (dir != null && !dir.exists()) dir.mkdirs();
			Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			Dump.getLogger().warn("FileUtil.move " + from + " -> " + to + ": " + e);
			return false;
		}
	}

	/** Moves the folder; its contents are merged into an existing target folder. */
	public static void moveDir(File from, File to) {
		if (!from.exists()) return;
		if (!to.exists()) {
			File dir = to.getAbsoluteFile().getParentFile();
			if (dir != null) dir.mkdirs();
			if (from.renameTo(to)) return;
		}
		moveFilesUnderDir(from, to);
		deleteDirOrFile(from);
	}

	/**
	 * Moves a file, or the contents of a folder, onto to: files already there are replaced and
	 * folders merged; the source folder is removed afterwards.
	 */
	public static void moveOverwriteFolderOrFile(File from, File to) {
		if (from.isFile()) {
			to.delete();
			move(from, to);
		} else if (from.isDirectory()) {
			moveFilesUnderDir(from, to);
			deleteDirOrFile(from);
		}
	}

	/** Moves the files and folders inside from into to. */
	public static void moveFilesUnderDir(File from, File to) {
		to.mkdirs();
		File[] fs = from.listFiles();
		for (int i = 0; fs != null && i < fs.length; i++) {
			File t = new File(to, fs[i].getName());
			if (fs[i].isDirectory()) {
				moveDir(fs[i], t);
			} else {
				t.delete();
				move(fs[i], t);
			}
		}
	}

	/** Writes the lines (each followed by a line break) in the charset. */
	public static void writeFile(String path, List lines, String charset) {
		writeFile(new File(path), lines, charset);
	}

	public static void writeFile(File f, List lines, String charset) {
		Writer w = null;
		try {
			w = new OutputStreamWriter(new FileOutputStream(f), charset);
			for (int i = 0; i < lines.size(); i++) {
				w.write(String.valueOf(lines.get(i)));
				w.write('\n');
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			IOUtil.flushAndClose(w);
		}
	}
}
