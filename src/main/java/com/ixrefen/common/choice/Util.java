package com.ixrefen.common.choice;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Image picker helpers: lists the device's images and loads small thumbnails of them in the
 * background.
 */
public class Util {
	/** Longest side, in pixels, that a thumbnail is decoded down to (about). */
	private static final int THUMBNAIL_SIZE = 200;
	/** Shared by all pickers, so a fast scroll queues work instead of starting many threads. */
	private static final ExecutorService LOADER = Executors.newFixedThreadPool(3);

	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public Util(Context context) {
		mContext = context;
	}

	/**
	 * The file paths of all images in the media store, oldest first. Empty when there are none or
	 * the store cannot be read.
	 */
	public List<String> listAlldir() {
		List<String> paths = new ArrayList<String>();
		Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					if (path != null)
						paths.add(path);
				}
			} finally {
				cursor.close();
			}
		}
		return paths;
	}

	/**
	 * Decodes a down-sampled thumbnail of the first path off the UI thread, then passes it with
	 * imageView to callBack.call on the UI thread. Nothing is called when the file cannot be
	 * decoded.
	 */
	public void imgExcute(final ImageView imageView, final ImgCallBack callBack, final String... paths) {
		if (paths == null || paths.length == 0)
			return;
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decodeThumbnail(paths[0]);
				if (bitmap != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.call(imageView, bitmap);
						}
					});
				}
			}
		});
	}

	/** Reads the image size first, then decodes with the power-of-two sample that fits THUMBNAIL_SIZE. */
	private static Bitmap decodeThumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= THUMBNAIL_SIZE && options.outHeight / (sample * 2) >= THUMBNAIL_SIZE)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
