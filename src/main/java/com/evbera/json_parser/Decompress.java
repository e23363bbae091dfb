/*
 * Unzips one archive in a single pass. Each file entry is checked against the target folder, its
 * parent folders are created through FileNameCreation._dirChecker, and its bytes are streamed out.
 * Any exception is logged rather than thrown, so the caller gets no signal and files written
 * before the failure remain.
 */
package com.evbera.json_parser;

import android.util.Log;

import com.evbera.helper.FileNameCreation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip file into a location that ends with a separator, skipping entries that would end
 * up outside it.
 */
public class Decompress {

	private static final String TAG = "Decompress";
	private String _zipFile;
	private String _location;

	public Decompress(String zipFile, String location) {
		_zipFile = zipFile;
		_location = location;
	}

	public void unzip() {
		try {
			// The canonical path gets a trailing separator so the prefix test cannot match a
			// sibling such as /x/assets2 against /x/assets.
			String targetPath = new File(_location).getCanonicalPath() + File.separator;
			ZipInputStream zin = new ZipInputStream(new FileInputStream(_zipFile));
			ZipEntry ze;
			byte[] buffer = new byte[8192];
			int size;
			while ((ze = zin.getNextEntry()) != null) {
				// Directory entries are skipped, because the parent folders of every file are
				// created just below.
				if (ze.isDirectory() || !new File(_location + ze.getName()).getCanonicalPath().startsWith(targetPath)) {
					continue;
				}
				FileNameCreation._dirChecker(_location + ze.getName());
				FileOutputStream fout = new FileOutputStream(_location + ze.getName());
				// read returns -1 at the end of the current entry, not at the end of the archive.
				while ((size = zin.read(buffer)) != -1) {
					fout.write(buffer, 0, size);
				}
				zin.closeEntry();
				fout.close();
			}
			zin.close();
		}
		catch (Exception e) {
			// The error is printed and logged, and the method then returns normally.
			e.printStackTrace();
			Log.e(TAG, "unzip: " + e);
		}
	}
}
