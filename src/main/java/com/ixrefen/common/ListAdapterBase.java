package com.ixrefen.common;

import android.widget.BaseAdapter;

import com.ixrefen.common.ui.FormBase;
import com.ixrefen.domainbase.EntityBase;

import java.util.List;

/**
 * List adapter over the data source of a FormBase. Row positions are indexes into
 * form.getDataSource(); subclasses supply getView.
 */
public abstract class ListAdapterBase<F extends FormBase<T>, T extends EntityBase> extends BaseAdapter {
	private F mForm;

	public ListAdapterBase(F form) {
		mForm = form;
	}

	@Override
	public int getCount() {
		List<T> data = mForm.getDataSource();
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return mForm.getDataSource().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}
}
