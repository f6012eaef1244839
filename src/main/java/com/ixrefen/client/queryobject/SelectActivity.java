/*
 * Configures the generic SelectObjectBase picker for activity records. The constructor supplies
 * the page layout, the keyword hint string and the row layout. setRowContent fills each row with
 * subject, creator and creation date. queryData passes the filter and paging arguments unchanged
 * to DataHelper.queryActivityObject.
 */
package com.ixrefen.client.queryobject;

import android.view.View;

import com.ixrefen.client.R;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domain.ActivityInfo;
import com.ixrefen.domain.CoObjectQueryFilter;

public class SelectActivity extends SelectObjectBase<ActivityInfo> {

	public SelectActivity() {
		super(R.layout.select_activity, R.string.selectactivity_keywords,
				R.layout.select_activity_item);
	}

	@Override
	public void setRowContent(ActivityInfo data, View rowView) {
		Ext.setTextView(data.Subject, rowView,
				R.id.select_activity_item_subject, true);
		Ext.setTextView(data.CreatorName, rowView,
				R.id.select_activity_item_creator, true);
		Ext.setTextView(data.CreateDate, rowView,
				R.id.select_activity_item_createadte, true);
	}

	@Override
	public FetchResult<ActivityInfo> queryData(
			CoObjectQueryFilter queryFilterObj, int pageIndex, int pageSize) {
		return DataHelper.queryActivityObject(queryFilterObj, pageIndex,
				pageSize);
	}
}
