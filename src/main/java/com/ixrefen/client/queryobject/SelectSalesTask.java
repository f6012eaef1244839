/*
 * Plugs sales tasks into SelectObjectBase. The constructor passes in the screen layout, a keywords
 * string resource and the row layout. queryData passes each page request on to DataHelper.
 * setRowContent writes the subject, client, creator and creation date of one SaleTaskInfo into its
 * row view.
 */
package com.ixrefen.client.queryobject;

import android.view.View;

import com.ixrefen.client.R;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domain.CoObjectQueryFilter;
import com.ixrefen.domain.SaleTaskInfo;

public class SelectSalesTask extends SelectObjectBase<SaleTaskInfo> {
    public SelectSalesTask ()
    {
        super (R.layout.select_salestask, R.string.selectsalestask_keywords, R.layout.select_salestask_item);
    }
	@Override
	public void setRowContent(SaleTaskInfo data, View rowView) {
        Ext.setTextView(data.Subject,rowView,R.id.select_salestask_item_subject,true);
        Ext.setTextView(data.InterunitName,rowView,R.id.select_salestask_item_kehu,true);
        Ext.setTextView(data.CreatorName,rowView,R.id.select_salestask_item_creator,true);
        Ext.setTextView(data.CreateDate,rowView,R.id.select_salestask_item_createdate,true);
	}
	@Override
	public FetchResult<SaleTaskInfo> queryData(CoObjectQueryFilter filter,
			int pageindex, int pagesize) {
		// The filter, page index and page size are passed on unchanged, so paging rules are
		// DataHelper's.
		return DataHelper.querySalesTaskObject(filter, pageindex, pagesize);
	}

}
