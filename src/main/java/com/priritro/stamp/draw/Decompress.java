/*
 * Reads an archive one entry at a time and copies each entry's bytes into a file named location
 * plus the entry name. Entry names are used as given, so any folders they name must already exist
 * under location, or FileOutputStream fails with FileNotFoundException.
 */
package com.priritro.stamp.draw;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips an archive, writing every entry under location, which ends with a slash.
 */
public class Decompress {
	private String zipFile;
	private String location;

	public Decompress(String zipFile, String location) {
		this.zipFile = zipFile;
		this.location = location;
	}

	public void unzip() throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				FileOutputStream out = new FileOutputStream(location + entry.getName());
				try {
					// At this point the stream yields only the current entry's bytes, so the copy
					// stops at the entry's end.
					FingerDrawActivity.copy(in, out);
				} finally {
					out.close();
				}
				in.closeEntry();
			}
		} finally {
			in.close();
		}
	}
}
