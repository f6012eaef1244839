/*
 * Uploader subtype whose constructor passes only the file path on to the base class.
 */
package com.ixrefen.common.data;

/**
 * 以HTTP形式上传文件
 * 
 */
public class HttpUploader extends Uploader {

	public HttpUploader(String filePath, String serverHandler) {
		super(filePath);
	}

}
