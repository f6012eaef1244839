/*
 * Callback for AsyncImageLoad that puts the loaded drawable into the ImageView given at
 * construction.
 */
package com.ixrefen.client.tool;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class CallBackImage implements AsyncImageLoad.ImageCallBack {
	private ImageView imageView;

	public CallBackImage(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void loadimageback(Drawable drawable) {
		imageView.setImageDrawable(drawable); 
	}

}
