/*
 * Sales register picker that passes the copied filter to DataHelper.querySalesRegisterObject and
 * shows subject, customer name, creator, creation date and sum in each row.
 */
package com.ixrefen.client.queryobject;

import android.view.View;

import com.ixrefen.client.R;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domain.CoObjectQueryFilter;
import com.ixrefen.domain.SalesRegisterInfo;

/**
 * Sales register picker.
 */
public class SelectSalesRegister extends SelectObjectBase<SalesRegisterInfo> {
	public SelectSalesRegister(){
		super(R.layout.select_salesregister,R.string.selectsalesregister_keywords,R.layout.select_salesregister_item);
	}

	@Override
	public void setRowContent(SalesRegisterInfo data, View rowView) {
		Ext.setTextView(data.Subject, rowView, R.id.select_salesregister_item_subject,true);
		Ext.setTextView(data.InterunitName, rowView, R.id.select_salesregister_item_kehu,true);
		Ext.setTextView(data.CreatorName, rowView, R.id.select_salesregister_item_creator,true);
		Ext.setTextView(data.CreateDate, rowView, R.id.select_salesregister_item_createdate,true);
		// Sum is converted with toString, so it must be non-null for every row shown.
		Ext.setTextView(data.Sum.toString(), rowView, R.id.select_salesregister_item_sum,true);
	}

	@Override
	public FetchResult<SalesRegisterInfo> queryData(CoObjectQueryFilter filter,
			int pageindex, int pagesize) {
		// The page index and the page size of 10 come from the base class's fetchData.
		return DataHelper.querySalesRegisterObject(filter,pageindex, pagesize);
	}

}
