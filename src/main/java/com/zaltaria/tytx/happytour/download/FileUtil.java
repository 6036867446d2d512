/*
 * Static helpers over java.io.File with no shared state. The write and copy helpers create or
 * overwrite their targets, and the folder helpers recurse into subfolders.
 */
package com.zaltaria.tytx.happytour.download;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/** Plain java.io file helpers: existence, folders, text read/write, delete, copy, rename. */
public class FileUtil {

	public static boolean fileExist(String path) {
		return new File(path).exists();
	}

	public static void createFolders(String path) throws Exception {
		File f = new File(path);
		// A path that already exists passes even when it is a plain file.
		if (!f.exists() && !f.mkdirs()) {
			throw new IOException("cannot create " + path);
		}
	}

	public static void createFolder(String path) throws Exception {
		createFolders(path);
	}

	public static void createFile(String path, String content) throws Exception {
		createFile(path, content, "UTF-8");
	}

	public static void createFile(String path, String content, String charset) throws Exception {
		File f = new File(path);
		// Parent folders are created first, and an existing file at the path is overwritten.
		if (f.getParentFile() != null) {
			createFolders(f.getParent());
		}
		OutputStream out = new FileOutputStream(f);
		try {
			out.write(content.getBytes(charset));
		} finally {
			out.close();
		}
	}

	/**
	 * Failures are only logged, so callers get no signal.
	 */
	public static void writeFile(String path, String content) {
		try {
			createFile(path, content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void delFile(String path) {
		delFile_Return(path);
	}

	public static boolean delFile_Return(String path) {
		return new File(path).delete();
	}

	/** Deletes everything inside the folder, keeping the folder itself. */
	public static void delAllFile(String folder) {
		File[] files = new File(folder).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Children are emptied before the folder itself is deleted, because File.delete
				// fails on a folder that is not empty.
				delAllFile(f.getPath());
			}
			f.delete();
		}
	}

	public static void copyFolder(String from, String to) throws Exception {
		// The target is created even when the source is missing or unreadable, and in that case it
		// stays empty.
		createFolders(to);
		File[] files = new File(from).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			File target = new File(to, f.getName());
			if (f.isDirectory()) {
				copyFolder(f.getPath(), target.getPath());
				continue;
			}
			copy(new FileInputStream(f), target);
		}
	}

	/** Copies the stream into the file and closes both. */
	public static void copy(InputStream in, File target) throws IOException {
		OutputStream out = new FileOutputStream(target);
		byte[] buf = new byte[8192];
		int len;
		// read returns -1 at the end; with a non-empty buffer it never returns 0, so > 0 ends the
		// loop the same way.
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	public static boolean fileRename(String from, String to) {
		// Returns false when the rename fails, and nothing is copied as a fallback.
		return new File(from).renameTo(new File(to));
	}

	/** Whole file as UTF-8 text, "" when it cannot be read. */
	public static String readFileContext(File file) {
		try {
			return readTxt(file.getPath(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String readTxt(String path, String charset) throws IOException {
		return readTxt(path, charset, 0);
	}

	/** At most maxLines lines (all when maxLines < 1), joined with "\n". */
	public static String readTxt(String path, String charset, int maxLines) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), charset));
		StringBuilder sb = new StringBuilder();
		try {
			String line;
			int n = 0;
			// The next line is read before the count is checked. With maxLines 2 and lines a, b, c
			// the result is "a\nb"; c is read but dropped, and no trailing newline is kept.
			while ((line = reader.readLine()) != null && (maxLines < 1 || n < maxLines)) {
				// A newline goes before every line except the first.
				if (n++ > 0) {
					sb.append('\n');
				}
				sb.append(line);
			}
		} finally {
			reader.close();
		}
		return sb.toString();
	}
}
