/*
 * Full-text search screen over Bbs content, paged through PageForm. initForm sets up the refresh
 * list and reads an optional column style from the intent. The search button builds a
 * FullTextSearchFilter from the keyword and starts binding. getData then fetches the page at
 * mPageIndex using the filter stored by the last search, and binds the rows when the result is
 * non-null. Each row is built with the keyword passed in, and tapping a row opens ArticleDetail
 * with the result's CobjectTypeId.
 */
package com.ixrefen.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.Form;
import com.ixrefen.common.ui.PageForm;
import com.ixrefen.domain.FullTextSearchFilter;
import com.ixrefen.domain.SearchInfo;
import com.ixrefen.domain.BusinessType;

import java.util.LinkedList;

public class SearchPage extends PageForm<SearchInfo> {
	public static void startActivity(Form context, int requestCode, String columnStyle) {
		ExtIntent.startActivity(context, SearchPage.class, requestCode, columnStyle);
	}

	@Override
	public void initForm(Bundle savedInstanceState) {
		setContentView(R.layout.search_page);
		setView(R.id.refreshLayout, R.id.refreshList);
		((EditText) find(R.id.keyWords)).setHint("请输入两个字以上的关键字");
		this.columnStyle = ExtIntent.getExtraStr(getIntent());
	}

	private String columnStyle;
	private FullTextSearchFilter filter;

	@Override
	public void backClick(View v) {
		// Back finishes through finishOk instead of a plain finish.
		finishOk();
	}

	@Override
	public void actionClick(View v) {
		if (v.getId() == R.id.btnSearch) {
			String keyWords = Ext.getEditText(this, R.id.keyWords);
			// At least two characters are required: "a" is rejected and "ab" is accepted. The
			// whole text becomes a single keyword entry; it is not split.
			if (Ext.isNotNullOrEmpty(keyWords) && keyWords.length() >= 2) {
				this.filter = new FullTextSearchFilter();
				filter.KeyWords = new LinkedList<String>();
				filter.KeyWords.add(keyWords);
				filter.CobjectType = BusinessType.Bbs;
				filter.SearchTimeRange = 0;
				// The style filter is set only when a column style was passed in; otherwise
				// StyleTypeID stays at its default.
				if (Ext.isNotNullOrEmpty(columnStyle))
					filter.StyleTypeID = columnStyle;
				bindData(true);
			} else {
				showToast("请输入两个字以上的关键字！");
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void getData() {
		asyncData(new AsyncData() {
			@Override
			public Object fetch() {
				return DataHelper.search(filter, mPageIndex);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void after(Object resultObj) {
				mResult = Ext.checkResult((FetchResult<SearchInfo>) resultObj, true);
				if (Ext.isNotNull(mResult)) {
					bindList();
				}
			}
		});
	}

	@Override
	public View createRow(SearchInfo obj) {
		// The first keyword, set by the last search, is handed to ArticleHelper together with the
		// row.
		return ArticleHelper.CreateRowForSearch(mThis, obj, filter.KeyWords.get(0), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				rowItemAction(arg0);
			}
		});
	}

	@Override
	public void rowItemAction(View row) {
		// The row tag holds the SearchInfo for that row.
		SearchInfo temp = (SearchInfo) row.getTag();
		Intent intent = new Intent().putExtra("DATA_KEY_0", temp.CobjectTypeId).setClass(mThis, ArticleDetail.class);
		startActivity(intent);
	}
}
