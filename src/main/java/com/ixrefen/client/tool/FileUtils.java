package com.ixrefen.client.tool;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for downloads to the SD card. Paths are relative to the SD card root, e.g.
 * "ixrefen/download/".
 */
public class FileUtils {

	private File getSdFile(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	/** Whether the file (path relative to the SD card root) exists. */
	public boolean isFileExist(String fileName) {
		return getSdFile(fileName).exists();
	}

	/**
	 * Writes the stream to path + name under the SD card root, creating the folder first.
	 * 
	 * @return the written file, or null if writing failed
	 */
	public File write2SDFromInput(String path, String name, InputStream input) {
		File dir = getSdFile(path);
		dir.mkdirs();
		File file = new File(dir, name);
		OutputStream output = null;
		try {
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
