package com.ixrefen.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片帮助类: the camera's output file and the down-scaled copies that get uploaded.
 */
public final class ImageHelper {

	/** Longest side of an adjusted image, in pixels. */
	private static final int MAX_SIDE = 1280;

	private ImageHelper() {
	}

	/**
	 * The fixed file the camera writes to (EXTRA_OUTPUT), in the app's external pictures folder,
	 * or its internal files folder when there is no external storage.
	 */
	public static File getImageFixedFile(Context context) {
		return new File(getImageDir(context), "camera.jpg");
	}

	/**
	 * Writes a JPEG copy of the image with its longest side at most 1280 px into the pictures
	 * folder and returns the copy's path. A camera photo is also turned upright from its EXIF
	 * orientation. The source is left alone; if it cannot be read or the copy cannot be written,
	 * the source path is returned.
	 */
	public static String adjustImage(Context context, String path, boolean fromCamera) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int side = Math.max(bounds.outWidth, bounds.outHeight);
		if (side <= 0) {
			return path;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (side / (options.inSampleSize * 2) >= MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		Bitmap bmp = BitmapFactory.decodeFile(path, options);
		if (bmp == null) {
			return path;
		}

		float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bmp.getWidth(), bmp.getHeight()));
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		if (fromCamera) {
			matrix.postRotate(getExifRotation(path));
		}
		Bitmap result = matrix.isIdentity() ? bmp
				: Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

		File target = new File(getImageDir(context), IOHelper.getFileNameByRandom("jpg"));
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(target);
			return result.compress(Bitmap.CompressFormat.JPEG, 85, out) ? target.getAbsolutePath() : path;
		} catch (IOException e) {
			return path;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (result != bmp) {
				result.recycle();
			}
			bmp.recycle();
		}
	}

	private static File getImageDir(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		dir.mkdirs();
		return dir;
	}

	private static int getExifRotation(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
