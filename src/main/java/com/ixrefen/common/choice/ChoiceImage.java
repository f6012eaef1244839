/*
 * Image picker screen that shows image paths from Util in a grid and returns the choice to the
 * calling screen. In single mode a grid tap returns that path as a String under DATA_KEY_0 and
 * closes the screen. In multiple mode taps toggle a checkbox and a thumbnail in a strip,
 * selectedPaths tracks the choice, and the OK button returns it as a list. Thumbnails are filled
 * in through imgCallBack, which Util is given with each one.
 */
package com.ixrefen.common.choice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixrefen.common.Ext;
import com.ixrefen.common.R;
import com.ixrefen.common.ui.Form;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 图片选择器
 * 
 */
@SuppressLint("UseSparseArrays")
public class ChoiceImage extends Form {
	private boolean isMultiple = false;

	private Util util;

	private LinearLayout selectedList;
	private RelativeLayout selectedLayout;
	/**
	 * Maps grid positions to their thumbnails so unchecking a grid cell can remove the matching
	 * view from the strip.
	 */
	private HashMap<Integer, ImageView> selectedCache;
	private ArrayList<String> selectedPaths;
	private List<String> allPaths;
	
	/**
	 * 启动图片选择界面
	 * @param context
	 * @param requestCode
	 * @param isMultipleChoice 是否多选
	 */
	public static void startActivity(Activity context, int requestCode, boolean isMultipleChoice){
		Intent it = new Intent(context,ChoiceImage.class);
		it.putExtra("DATA_KEY_0", isMultipleChoice);
		context.startActivityForResult(it, requestCode);
	}
	
	@Override
	public void initForm(Bundle savedInstanceState) {
		setContentView(R.layout.co_choice_image);
		
		// 是否多选
		isMultiple = getIntent().getBooleanExtra("DATA_KEY_0", false);
		
		// Single mode hides the OK button, the thumbnail strip and the count, since one tap
		// already returns the result.
		if (!isMultiple) {
			Ext.setGone(this, R.id.co_choice_image_btnOk,
					R.id.co_choice_image_list, R.id.co_choice_image_scroll,
					R.id.co_choice_image_btnTotal);
		}

		this.util = new Util(this);

		allPaths = util.listAlldir();
		// The adapter gets this same reversed list, and onItemClick indexes it by grid position,
		// so both must stay in step.
		Collections.reverse(allPaths);
		GridView grid = (GridView) findViewById(R.id.co_choice_image_grid);
		grid.setAdapter(new ImgAdapter(this, allPaths, isMultiple, onItemClick));

		selectedList = (LinearLayout) findViewById(R.id.co_choice_image_layout);
		selectedLayout = (RelativeLayout) findViewById(R.id.co_choice_image_list);
		this.selectedCache = new HashMap<Integer, ImageView>();
		this.selectedPaths = new ArrayList<String>();

		// 确定
		Ext.setOnClick(this, R.id.co_choice_image_btnOk, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result is sent only with one to three selections; more shows a limit message
				// and keeps the screen open, and none asks the user to pick first.
				if (selectedPaths.size() > 0) {
					if(selectedPaths.size() > 3) {
						showToast("每次最多只能选择上传3张图片！");
						return;
					}
					setResult(RESULT_OK, new Intent().putExtra("DATA_KEY_0", selectedPaths));
					finish();
				} else {
					showToast("请先选择图片！");
				}
			}
		});
	}

	/**
	 * 加载缩略图
	 * @param filepath
	 * @param index
	 * @param checkBox
	 * @return
	 * @throws FileNotFoundException
	 */
	@SuppressLint("NewApi")
	public ImageView iconImage(String filepath, int index, CheckBox checkBox)
			throws FileNotFoundException {
		
		// Thumbnails are square, sized from the strip's measured height minus 10, e.g. 90 px for a
		// 100 px strip.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				selectedLayout.getMeasuredHeight() - 10, selectedLayout.getMeasuredHeight() - 10);
		
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(params);
		imageView.setBackgroundResource(R.drawable.imgbg);
		
		util.imgExcute(imageView, imgCallBack, filepath);
		// Clicking the thumbnail goes to ImageClick with its path and its grid checkbox.
		imageView.setOnClickListener(new ImageClick(filepath, checkBox));
		
		return imageView;
	}

	/**
	 * 设置被选图片数量
	 */
	private void setTotalText() {
		// The count comes from the strip's children, so it follows the views added or removed
		// there, e.g. three thumbnails give 已选择(3)张.
		Ext.setButtonText(
				"已选择(" + selectedList.getChildCount() + ")张", 
				this,
				R.id.co_choice_image_btnTotal);		
	}

	/**
	 * 图片点击事件
	 */
	class ImageClick implements View.OnClickListener {
		String filepath;
		CheckBox checkBox;

		public ImageClick(String filepath, CheckBox checkBox) {
			this.filepath = filepath;
			this.checkBox = checkBox;
		}

		@Override
		public void onClick(View v) {
			
			// In multiple mode a thumbnail click undoes its selection: it unchecks the grid cell,
			// removes itself from the strip, and drops its path.
			if (isMultiple) {
				checkBox.setChecked(false);
				selectedList.removeView(v);
				setTotalText();
				selectedPaths.remove(filepath);
			} else {
				setResult(RESULT_OK, new Intent().putExtra("DATA_KEY_0", filepath));
				finish();
			}
		}

	}

	/**
	 * 图片异步调用
	 */
	ImgCallBack imgCallBack = new ImgCallBack() {
		@Override
		public void call(final ImageView imageView,final Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);			
		}
	};

	/**
	 * 图片点击事件
	 */
	ImgAdapter.OnItemClickClass onItemClick = new ImgAdapter.OnItemClickClass() {
		@Override
		public void OnItemClick(View v, int Position, CheckBox checkBox) {
			// Position indexes allPaths, the same list the adapter shows.
			String filapath = allPaths.get(Position);
			
			if (isMultiple) {

				// The checkbox state decides the toggle. A checked cell is unchecked and its
				// cached thumbnail and path removed; otherwise a new thumbnail is built, cached by
				// position and added along with its path.
				if (checkBox.isChecked()) {
					checkBox.setChecked(false);
					selectedList.removeView(selectedCache.get(Position));
					selectedPaths.remove(filapath);
					setTotalText();
				} else {
					try {
						checkBox.setChecked(true);
						ImageView imageView = iconImage(filapath, Position, checkBox);
						if (imageView != null) {
							selectedCache.put(Position, imageView);
							selectedPaths.add(filapath);
							selectedList.addView(imageView);
							setTotalText();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

				}
			} else {
				// Single mode returns the path at once as a String extra, while the OK button
				// returns an ArrayList under the same key.
				setResult(RESULT_OK, new Intent().putExtra("DATA_KEY_0", filapath));
				finish();
			}
		}
	};

}
