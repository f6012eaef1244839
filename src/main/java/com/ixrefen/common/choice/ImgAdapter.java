package com.ixrefen.common.choice;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixrefen.common.WigetHelper;

import java.util.List;

/**
 * Grid adapter of the image picker: each cell shows a thumbnail of one path with a check box in
 * the corner (multiple choice only). A tap on a cell goes to OnItemClickClass with the cell's check
 * box, which the listener checks or unchecks; the adapter remembers that state per position so
 * recycled cells show it correctly.
 */
public class ImgAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mPaths;
	private boolean mMultiple;
	private OnItemClickClass mOnItemClick;
	private Util mUtil;
	private SparseBooleanArray mChecked = new SparseBooleanArray();

	public ImgAdapter(Context context, List<String> paths, boolean multiple, OnItemClickClass onItemClick) {
		mContext = context;
		mPaths = paths;
		mMultiple = multiple;
		mOnItemClick = onItemClick;
		mUtil = new Util(context);
	}

	@Override
	public int getCount() {
		return mPaths == null ? 0 : mPaths.size();
	}

	@Override
	public Object getItem(int position) {
		return mPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = createCell();
		// Square cells: as tall as the grid's columns are wide, once the grid knows that.
		int size = parent instanceof GridView ? ((GridView) parent).getColumnWidth() : 0;
		convertView.getLayoutParams().height = size > 0 ? size : WigetHelper.toPx(mContext, 100);

		FrameLayout cell = (FrameLayout) convertView;
		ImageView image = (ImageView) cell.getChildAt(0);
		CheckBox checkBox = (CheckBox) cell.getChildAt(1);
		// The tag is set before setChecked, so the change listener records this position.
		checkBox.setTag(position);
		checkBox.setChecked(mChecked.get(position));

		final String path = mPaths.get(position);
		image.setTag(path);
		image.setImageDrawable(null);
		mUtil.imgExcute(image, new ImgCallBack() {
			@Override
			public void call(ImageView imageView, Bitmap bitmap) {
				// A recycled cell may show another path by the time the thumbnail arrives.
				if (path.equals(imageView.getTag()))
					imageView.setImageBitmap(bitmap);
			}
		}, path);
		return convertView;
	}

	private View createCell() {
		FrameLayout cell = new FrameLayout(mContext);
		cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT));

		ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		cell.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		// The cell takes the taps; the check box only shows the state.
		final CheckBox checkBox = new CheckBox(mContext);
		checkBox.setClickable(false);
		checkBox.setFocusable(false);
		checkBox.setVisibility(mMultiple ? View.VISIBLE : View.GONE);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mChecked.put((Integer) buttonView.getTag(), isChecked);
			}
		});
		cell.addView(checkBox, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClick != null)
					mOnItemClick.OnItemClick(v, (Integer) checkBox.getTag(), checkBox);
			}
		});
		return cell;
	}

	/** Receives a tap on a cell, with the cell's position and its check box. */
	public interface OnItemClickClass {
		void OnItemClick(View v, int position, CheckBox cb);
	}
}
