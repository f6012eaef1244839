/*
 * Screen that shows one image from a URL. startActivity passes the URL for a result, initForm
 * reads it from the DATA_KEY_0 extra and downloads it into the ImageView, and a tap on the image
 * closes the screen.
 */
package com.ixrefen.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixrefen.common.ui.Form;

/**
 * 图片浏览界面
 */
public class ViewImage extends Form {
	/**
	 * 浏览图片
	 * @param context
	 * @param requestCode
	 * @param url 图片地址
	 */
	public static void startActivity(Activity context, int requestCode, String url){
		ExtIntent.startActivity(context, ViewImage.class, requestCode, url);
	}
	
	@Override
	public void initForm(Bundle savedInstanceState) {
		setContentView(R.layout.co_view_image);
		
	    // Any failure here is only printed, leaving the screen open without an image.
	    try{
	        String url = this.getIntent().getStringExtra("DATA_KEY_0");

	        // 下载并显示图片
			ImageDownloader loader = new ImageDownloader();
			final ImageView img = (ImageView) this.findViewById(R.id.co_view_image_img);
			loader.download(url, img);
			
	        img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();								
				}				
			});
	    }catch (Exception ex) {
	    	ex.printStackTrace();
	    }
	}
}
