/*
 * Loads drawables from URLs. A cached drawable is returned at once while its soft reference still
 * holds it; otherwise the image is downloaded on a new thread and delivered to the callback
 * through a Handler.
 */
package com.ixrefen.client.tool;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoad {
	private Map<String, SoftReference<Drawable>> imageMap=new HashMap<String, SoftReference<Drawable>>();// 缓存图片集合
	
	public interface ImageCallBack{
		public void loadimageback(Drawable drawable);
	}
	public Drawable LoadImage(final String url,final ImageCallBack callback){
		if(imageMap.containsKey(url)){
			SoftReference<Drawable> imageSoft=imageMap.get(url);
			
			// A cleared soft reference counts as a miss, so the image is downloaded again.
			if(imageSoft.get()!=null)return imageSoft.get();
		}
		// Created on the calling thread, so that thread needs a Looper, and the callback runs on
		// that thread.
		final Handler handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				callback.loadimageback((Drawable) msg.obj);
				super.handleMessage(msg);
			}
		};
		new Thread(){
			public void run() {
				Drawable drawable=downloaderimage(url);
				imageMap.put(url, new SoftReference<Drawable>(drawable));
				Message message=handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
				super.run();
			};
		}.start();
		// A null return means the drawable will arrive later through the callback.
		return null;
	}

	// 下载图片
	public Drawable downloaderimage(String url) {
		try {
			URL imageUrl = new URL(url);
			InputStream stream = imageUrl.openStream();
			try {
				Drawable drawable = Drawable.createFromStream(stream, "src");
				return drawable;
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
