package com.ixrefen.common.data;

/**
 * 下载器类
 *
 */
public class Downloader {

	/**
	 * 构造器
	 * @param url 下载地址
	 * @param savePath 存放于磁盘的位置
	 */
	public Downloader(String url, String savePath) {

	}

	/**
	 * 开始下载
	 */
	public void start() {

	}

	/**
	 * 停止、中断
	 */
	public void stop() {

	}

	/**
	 * 文件下载进度改变
	 * @param downSize
	 * @param total
	 */
	protected void onProcessChanged(long downSize, long total) {

	}

	/**
	 * 开始下载
	 */
	protected void onDownloadBegin() {

	}

	/**
	 * 下载完毕
	 */
	protected void onDownloadCompleted() {

	}
}
