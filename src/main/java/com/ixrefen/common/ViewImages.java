/*
 * Full-screen gallery that pages through a list of image URLs with horizontal flings. initForm
 * takes the URL list from DATA_KEY_0 and the starting URL from DATA_KEY_1, adds one placeholder
 * ImageView per URL to a ViewFlipper, and downloads only the starting image. Each fling moves
 * index by one, loads that image on its first visit, and refreshes the title. Touch events reach
 * the gesture callbacks only through onTouchEvent.
 */
package com.ixrefen.common;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.ixrefen.common.ui.Form;

import java.util.ArrayList;

public class ViewImages extends Form implements GestureDetector.OnGestureListener {
	/**
	 * index is the position of the shown image both in imageUrls and among the flipper's children,
	 * which are added in the same order; total is the list size.
	 */
	private int index, total;
	private float startX;

	private ViewFlipper flipper;
	private GestureDetector detector;
	private ArrayList<String> imageUrls;

	@Override
	public void initForm(Bundle savedInstanceState) {
		setContentView(R.layout.co_view_images);
		
		flipper = (ViewFlipper) findViewById(R.id.view_flipper);
		detector = new GestureDetector(this);

		@SuppressWarnings("unchecked")
		ArrayList<String> data = (ArrayList<String>) this.getIntent().getSerializableExtra("DATA_KEY_0");
		imageUrls = data;
		total = imageUrls.size();
		
		String current = this.getIntent().getStringExtra("DATA_KEY_1");
		// indexOf gives -1 when the starting URL is absent from the list.
		index = imageUrls.indexOf(current);
		
		setTitle();
		setImages();
	}
	
	private void setTitle(){
		// The title shows the 1-based position, e.g. index 2 of 5 gives 第3张(共5张).
		Ext.setTextView(String.format("第%1$s张(共%2$s张)", (index +1), total), this,  R.id.co_view_images_title);
	}

	private void setImages() {
		// 单页显示:当前显示图
		String current = this.getIntent().getStringExtra("DATA_KEY_1");
		for (String url : imageUrls) {
			ImageView img = loadImage(url);
			if (url.equals(current)){
				flipper.setDisplayedChild(img.getId());
				loadImage(img);
			}
		}
	}
	
	/**
	 * The flag is set before the download starts, so revisiting an image never starts a second
	 * download for it.
	 */
	private void loadImage(ImageView img) {
		TagData tag = (TagData) img.getTag();
		if (!tag.isLoaded){
			ImageDownloader loader = new ImageDownloader();
			tag.isLoaded = true;
			loader.download(tag.url, img);	
		}
	}

	/**
	 * Every image starts as the loading placeholder, tagged with its URL and an unloaded flag.
	 */
	private ImageView loadImage(String url) {
		ImageView img = new ImageView(this);
		img.setImageResource(R.drawable.co_image_loading);
		img.setAdjustViewBounds(true);
		TagData tag = new TagData();
		tag.url = url;
		tag.isLoaded = false;
		img.setTag(tag);
		flipper.addView(img);
		return img;
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		return detector.onTouchEvent(me);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		startX = e.getX();
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// 下一张
		if ((e1.getX() - e2.getX()) > 0) {
			flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
			// Paging stops at either end instead of wrapping, though the animations are still set.
			if (index < total - 1) {
				index += 1;
				flipper.showNext();
				ImageView img = (ImageView) flipper.getChildAt(index);
				loadImage(img);
				setTitle();
			}
		} 
		// 上一张
		else if ((e1.getX() - e2.getX()) < 0) {
			flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
			if (index > 0) {
				index -= 1;
				flipper.showPrevious();
				ImageView img = (ImageView) flipper.getChildAt(index);
				loadImage(img);
				setTitle();
			}
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Finishes only when the tap ends at exactly the x position recorded in onDown.
		if (e.getX() == startX){
			finish();
		}
		return false;
	}

	class TagData {
		String url;
		boolean isLoaded; 
	}
}
