package com.ixrefen.common.data;

/**
 * 上传器类
 * 
 */
public abstract class Uploader {
	
	/**
	 * 构造器
	 * @param filePath
	 */
	public Uploader(String filePath){
		// Stored as given, with no null or empty check; fileSize stays 0 unless a caller sets it.
		this.filePath = filePath;
	}
	
	/**
	 * 上传文件地址
	 */
	public String filePath;
	
	/**
	 * 文件大小
	 */
	public long fileSize;
	
	/**
	 * 开始上传
	 */
	public void start(){
		
	}
	/**
	 * 停止、中断
	 */
	public void stop(){
		
	}
	/**
	 * 文件上传进度改变
	 * @param upSize
	 * @param totalSize
	 */
	protected void onProcessChanged(long upSize,long totalSize){
		
	}
	/**
	 * 开始上传
	 */
	protected void onUploadBegin(){
		
	}
	/**
	 * 上传完毕
	 */
	protected void onUploadCompleted(){
		
	}
}
