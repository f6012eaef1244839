/*
 * Downloads a URL into a file through FileUtils, unless the file already exists, and reports the
 * outcome as an int code.
 */
package com.ixrefen.client.tool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownFile {

	/**
	 * 文件下载
	 * 
	 * @param urlStr
	 *            下载路径
	 * @param path
	 *            文件SD卡存储路径
	 * @param fileName
	 *            文件存储名称
	 * @return 返回0为下载成功；1为已存在；-1为下载失败。
	 * 
	 */
	public int download(String urlStr, String path, String fileName) {
		InputStream inputStream = null;
		try {
			FileUtils fileUtils = new FileUtils();
			// The existence check joins path and fileName as they are, so path needs a trailing
			// separator; an existing file is never overwritten.
			if (fileUtils.isFileExist(path + fileName)) {
				return 1;
			} else {
				inputStream = getInputStreamFromURL(urlStr);
				File resultFile = fileUtils.write2SDFromInput(path, fileName, inputStream);
				if (resultFile == null) {
					return -1;
				}
			}
		} catch (Exception e) {
			return -1;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}

		return 0;
	}

	/**
	 * 获得网络数据流
	 * 
	 * @param urlStr
	 * @return
	 */
	private InputStream getInputStreamFromURL(String urlStr) {
		// Returns null when opening the connection or its stream fails, and download then passes
		// that null on to write2SDFromInput.
		HttpURLConnection urlConn = null;
		InputStream inputStream = null;
		try {
			URL url = new URL(urlStr);
			urlConn = (HttpURLConnection) url.openConnection();
			inputStream = urlConn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

}
