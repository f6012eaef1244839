/*
 * Picker for content columns available to the current user type. onCreate wires pull refresh and
 * the item click, then loads. bindData fetches the columns in the background; on a non-null result
 * it stores them as the data source and attaches a new adapter over the same list, showing each
 * Name. Both header and footer pulls reload the whole list after one second. A tap finishes the
 * screen with the chosen CategoryInfo.
 */
package com.ixrefen.client;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ListViewAdapter;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.FormBase;
import com.ixrefen.common.ui.RadRefreshLayout;
import com.ixrefen.domain.CategoryInfo;

public class SelectColumn extends FormBase<CategoryInfo> implements RadRefreshLayout.OnHeaderRefreshListener, RadRefreshLayout.OnFooterRefreshListener {
	private RadRefreshLayout refreshView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_column);
		this.refreshView = (RadRefreshLayout) findViewById(R.id.select_column_pullrefreshview);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		ListView list = (ListView) findViewById(R.id.select_column_list);
		list.setOnItemClickListener(listener);
		bindData();
	}

	private void bindData() {
		asyncData(new AsyncData() {
			@Override
			public Object fetch() {
				// getUserTypeId selects which user type's columns the server returns.
				return DataHelper.getColumns(getUserTypeId());
			}

			@SuppressWarnings("unchecked")
			@Override
			public void after(Object resultObj) {
				FetchResult<CategoryInfo> result = Ext.checkResult((FetchResult<CategoryInfo>) resultObj, true);
				if (Ext.isNotNull(result)) {
					// The data source and the adapter share result.Entities, so positions from the
					// click listener match the rows on screen.
					setDataSource(result.Entities);
					ListView list = (ListView) findViewById(R.id.select_column_list);
					list.setAdapter(new ListViewAdapter<CategoryInfo>(result.Entities) {
						@Override
						public View getRowView(CategoryInfo data, View rowView) {
							// A new row is inflated on every call; rowView is not reused.
							View view = inflate(R.layout.simple_item);
							Ext.setTextView(data.Name, view, R.id.simple_item_field1);
							return view;
						}
					});
				}
			}
		});
	}

	// 上拉
	@Override
	public void onFooterRefresh(RadRefreshLayout view) {
		this.refreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				bindData();
				// The indicator is dismissed right after bindData is called, while the fetch runs
				// asynchronously.
				refreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	// 下拉
	@Override
	public void onHeaderRefresh(RadRefreshLayout view) {
		refreshView.postDelayed(new Runnable() {
			public void run() {
				bindData();
				refreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CategoryInfo column = getDataSource().get(position);

			finishOk(column);// 通过activity对象回传value
		}
	};
}
