/*
 * Creates a BitmapDownloaderTask bound to the ImageView and executes it with the URL.
 */
package com.ixrefen.common;

import android.widget.ImageView;

public class ImageDownloader {
	public void download(String url, ImageView imageView) {
		BitmapDownloaderTask task = new BitmapDownloaderTask(imageView);
		task.execute(url);
	}
}
