package com.ixrefen.common.choice;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 异步图片
 */
public interface ImgCallBack {
	/**
	 * 异步调用
	 * @param imageView
	 * @param bitmap
	 */
	void call(ImageView imageView, Bitmap bitmap);
}
