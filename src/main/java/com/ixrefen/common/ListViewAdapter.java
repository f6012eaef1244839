package com.ixrefen.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a plain list: getView hands each row's item and the recycled view to
 * getRowView.
 */
public abstract class ListViewAdapter<T> extends BaseAdapter {
	private List<T> mDataSource;

	public ListViewAdapter(List<T> dataSource) {
		mDataSource = dataSource;
	}

	@Override
	public int getCount() {
		return mDataSource == null ? 0 : mDataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRowView(mDataSource.get(position), convertView);
	}

	/**
	 * Builds or reuses the row view for one item.
	 * 
	 * @param data
	 *            The item of the row
	 * @param rowView
	 *            The recycled row view, or null
	 */
	public abstract View getRowView(T data, View rowView);
}
