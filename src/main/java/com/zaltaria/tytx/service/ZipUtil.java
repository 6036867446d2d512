/*
 * Copies each file entry of a zip stream into a folder and creates folders for directory entries
 * and parent paths. A read or write error is printed and ends the whole unpack.
 */
package com.zaltaria.tytx.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip stream (bundled assets) into a folder; entries that would land outside it are skipped.
 */
public class ZipUtil {

	public static void unzip(InputStream zip, String destFolder) {
		File root = new File(destFolder);
		try {
			// The trailing separator keeps a sibling folder such as "dest2" from passing the
			// prefix test for "dest".
			String rootCanonical = root.getCanonicalPath() + File.separator;
			ZipInputStream in = new ZipInputStream(zip);
			ZipEntry entry;
			byte[] buf = new byte[4096];
			while ((entry = in.getNextEntry()) != null) {
				File out = new File(root, entry.getName());
				if (!out.getCanonicalPath().startsWith(rootCanonical)) {
					continue;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				int len;
				// read returns only the bytes of the current entry and stops at its end, so this
				// loop copies one file.
				while ((len = in.read(buf)) > 0) {
					os.write(buf, 0, len);
				}
				os.close();
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
