/*
 * Writes a zip archive at zipFile from a list of paths, streaming each file through
 * FingerDrawActivity.copy into its own entry. Two paths that share a file name give the same entry
 * name, and ZipOutputStream rejects the second with a ZipException.
 */
package com.priritro.stamp.draw;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips files into one archive, each entry under the file's own name without its folders.
 */
public class Compress {
	private String[] files;
	private String zipFile;

	public Compress(String[] files, String zipFile) {
		this.files = files;
		this.zipFile = zipFile;
	}

	public void zip() throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (String file : files) {
				// The entry must be open before copying, or the bytes have no entry to go into.
				out.putNextEntry(new ZipEntry(new File(file).getName()));
				FileInputStream in = new FileInputStream(file);
				try {
					FingerDrawActivity.copy(in, out);
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		} finally {
			// Closing also writes the archive's directory, so an unclosed stream leaves an
			// unreadable zip.
			out.close();
		}
	}
}
