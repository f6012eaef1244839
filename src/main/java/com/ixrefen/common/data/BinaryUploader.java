/*
 * Uploader subtype whose constructor passes only the file path on to the base class.
 */
package com.ixrefen.common.data;

/**
 * 以Socket形式上传文件
 *
 */
public class BinaryUploader extends Uploader {

	public BinaryUploader(String filePath, String serverIP, int serverPort) {
		super(filePath);
	}

}
