/*
 * A file or directory entry with its name, full path and relative short path.
 */
package com.ixrefen.domain;

public class FileInfo extends AnnexBase {

	private static final long serialVersionUID = 1L;
	
	public String FileName;
	public Boolean IsDirectory;
	/**
	 * 文件全路径
	 */
	public String FilePath;
	
	/**
	 * 文件短文件 相对路径
	 */
	public String ShortPath;
}
