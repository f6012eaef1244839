/*
 * Plugs service records into SelectObjectBase. The constructor supplies the screen layout,
 * keywords string and row layout. queryData passes each page request to DataHelper. setRowContent
 * copies subject, creation date, client and executor text from one ServiceInfo into the row's
 * views.
 */
package com.ixrefen.client.queryobject;

import android.view.View;

import com.ixrefen.client.R;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domain.CoObjectQueryFilter;
import com.ixrefen.domain.ServiceInfo;

public class SelectService extends SelectObjectBase<ServiceInfo>{
    public SelectService()
    {
        super(R.layout.select_service,R.string.selectservice_keywords,R.layout.select_service_item);
    }
    @Override
    public void setRowContent(ServiceInfo data, View rowView) {
        Ext.setTextView(data.Subject,rowView,R.id.select_service_item_subject,true);
        Ext.setTextView(data.CreatorName,rowView, R.id.select_service_item_executor,true);
        Ext.setTextView(data.CreateDate,rowView, R.id.select_service_item_createdate,true);
        Ext.setTextView(data.InterunitName,rowView, R.id.select_service_item_interunit,true);
        // This targets the same view id as the CreatorName call above. The text left in that view
        // is therefore ExcutorName, written last.
        Ext.setTextView(data.ExcutorName,rowView, R.id.select_service_item_executor,true);

    }

    @Override
    public FetchResult<ServiceInfo> queryData(CoObjectQueryFilter filter,
                                                 int pageindex, int pagesize) {
        return DataHelper.queryServiceObject(filter, pageindex, pagesize);
    }
}
