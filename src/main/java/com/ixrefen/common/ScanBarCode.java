/*
 * Works in two steps. initForm starts the system camera, which writes its photo into the fixed
 * image file. onActivityResult then decodes that file with ZXing. It either returns the decoded
 * text or closes without a result.
 */
package com.ixrefen.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.ixrefen.common.ui.Form;

import java.io.File;

/**
 * The scanner behind ExtIntent.startBarCodeActivity: takes a photo with the system camera, reads
 * the QR or bar code in it and finishes with its text under "DATA_KEY_0".
 */
public class ScanBarCode extends Form {

	private File mPhoto;

	@Override
	public void initForm(Bundle savedInstanceState) {
		// The path is kept so that the photo can be read back from this file afterwards, rather
		// than from the result Intent.
		mPhoto = ImageHelper.getImageFixedFile(this);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhoto));
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture skips decoding and ends through finish() with no toast, so the
		// caller gets no data under the shared key.
		String code = resultCode == RESULT_OK ? decode(mPhoto) : null;
		if (code != null) {
			finishOk(code);
		} else {
			if (resultCode == RESULT_OK)
				showToast("未识别到二维码！");
			finish();
		}
	}

	private static String decode(File photo) {
		Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
		if (bitmap == null)
			return null;
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		// Copies the ARGB pixels row by row, with a stride equal to the width, in the layout
		// RGBLuminanceSource takes.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			// MultiFormatReader tries every format it supports. NotFoundException means no code
			// was found, and it becomes null so that onActivityResult shows the toast.
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)))).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}
