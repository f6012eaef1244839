package com.ixrefen.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image URL in the background and shows it in an ImageView. The view is held weakly,
 * so a closed screen is not kept alive; a failed download leaves the view as it is.
 */
public class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
	private final WeakReference<ImageView> mImageView;

	public BitmapDownloaderTask(ImageView imageView) {
		mImageView = new WeakReference<ImageView>(imageView);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (isCancelled())
			return;
		ImageView imageView = mImageView.get();
		if (imageView != null && bitmap != null)
			imageView.setImageBitmap(bitmap);
	}
}
