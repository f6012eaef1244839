/*
 * Picker listing activity types fetched through DataHelper.GetActivityStyleList. onCreate wires
 * the list's click listener and starts the async load. When the result is non-null, it is stored
 * as the data source and a ListAdapter is attached that shows each Name. Tapping a row finishes
 * the screen with that IdNamePair through finishOk. The listener and the adapter both read
 * getDataSource, so a clicked position indexes the same list that was drawn.
 */
package com.ixrefen.client;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ListAdapterBase;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.FormBase;
import com.ixrefen.domain.IdNamePair;

public class SelectActivityType extends FormBase<IdNamePair> {
	private ListView list;
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			IdNamePair column = getDataSource().get(position);
			finishOk(column);// 通过activity对象回传value
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_activity_type);
		this.list = (ListView) find(R.id.select_activity_type_list);
		this.list.setOnItemClickListener(listener);
		bindData();
	}

	private void bindData() {
		asyncData(new AsyncData() {
			@Override
			public Object fetch() {
				return DataHelper.GetActivityStyleList();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void after(Object resultObj) {
				FetchResult<IdNamePair> result = Ext.checkResult((FetchResult<IdNamePair>) resultObj, true);
				if (Ext.isNotNull(result)) {
					setDataSource(result.Entities);
					list.setAdapter(new ListAdapter(SelectActivityType.this));
				}
			}
		});
	}

	public class ListAdapter extends ListAdapterBase<SelectActivityType, IdNamePair> {
		public ListAdapter(SelectActivityType form) {
			super(form);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled row is reused as is; only its text is replaced, so no stale name
			// survives.
			if (view == null)
				view = inflate(R.layout.simple_item);
			TextView tvwName = (TextView) view.findViewById(R.id.simple_item_field1);
			tvwName.setText(getDataSource().get(position).Name);
			return view;
		}
	}

	public static class ViewHolder {
		TextView text;
		TextView name;
		TextView time;
		TextView sourcetext;
	}
}
