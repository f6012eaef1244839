/*
 * Plugs schedules into SelectObjectBase. queryData hands each page request to DataHelper.
 * setRowContent shows the subject, creator, the begin-to-end date range and the creation date of
 * one ScheduleCoInfo in its row view.
 */
package com.ixrefen.client.queryobject;

import android.view.View;

import com.ixrefen.client.R;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domain.CoObjectQueryFilter;
import com.ixrefen.domain.ScheduleCoInfo;

public class SelectSchedule extends SelectObjectBase<ScheduleCoInfo>{
	public SelectSchedule ()
	{
		super(R.layout.select_schedule,R.string.selectschcedule_keywords,R.layout.select_schedule_item);
	}
	@Override
	public FetchResult<ScheduleCoInfo> queryData(CoObjectQueryFilter filter,
			int pageindex, int pagesize) {
		return DataHelper.querySchceduleObject(filter, pageindex, pagesize);
	}

	@Override
	public void setRowContent(ScheduleCoInfo data, View rowView) {
        Ext.setTextView(data.Subject,rowView,R.id.select_schedule_item_subject, true);
        Ext.setTextView(data.CreatorName,rowView,R.id.select_schedule_item_creator, true);
        // The two dates are joined with a tilde, so begin "A" and end "B" show as "A~B". String
        // concatenation turns a null date into the text "null".
        Ext.setTextView(data.BeginDate + "~" + data.EndDate,rowView,R.id.select_schedule_item_rcrq, true);
        Ext.setTextView(data.CreateDate,rowView,R.id.select_schedule_item_createdate, true);
	}

}
