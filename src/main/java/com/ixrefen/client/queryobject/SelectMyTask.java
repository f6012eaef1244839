/*
 * Task picker that sends the copied filter, page and page size to DataHelper.queryMyTaskObject and
 * shows subject, creator name and creation date in each row.
 */
package com.ixrefen.client.queryobject;

import android.view.View;

import com.ixrefen.client.R;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domain.CoObjectQueryFilter;
import com.ixrefen.domain.MyTaskInfo;

/**
 * Task picker. In multi-select mode SelectObjectBase toggles the tapped rows.
 */
public class SelectMyTask extends SelectObjectBase<MyTaskInfo> {
	public SelectMyTask(){
		super(R.layout.select_mytask,R.string.selectmytask_keywords,R.layout.select_mytask_item);
	}


	@Override
	public FetchResult<MyTaskInfo> queryData(CoObjectQueryFilter filter,
			int pageindex, int pagesize) {
		// The filter here holds the typed keywords plus the caller's ObjectA, ObjectATypeID,
		// conditions and selected values.
		return DataHelper.queryMyTaskObject(filter,pageindex, pagesize);
	}

	@Override
	public void setRowContent(MyTaskInfo data,View rowView) {
		// Only text is set here; the base adapter handles the selection checkbox, using the pair
		// built by toPair.
		Ext.setTextView(data.Subject, rowView, R.id.select_mytask_item_subject,true);
		Ext.setTextView(data.CreatorName, rowView, R.id.select_mytask_item_creator,true);
		Ext.setTextView(data.CreateDate, rowView, R.id.select_mytask_item_createadte,true);
		
	}

}
