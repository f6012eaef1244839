/*
 * Price picker that pages through DataHelper.queryPriceObject and shows subject, creator, creation
 * date and interunit name in each row.
 */
package com.ixrefen.client.queryobject;

import android.view.View;

import com.ixrefen.client.R;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domain.CoObjectQueryFilter;
import com.ixrefen.domain.PriceInfo;

/**
 * Price picker. The whole copied filter is sent to queryPriceObject.
 */
public class SelectPrice extends SelectObjectBase<PriceInfo> {
	public SelectPrice(){
		super(R.layout.select_price,R.string.selectprice_keywords,R.layout.select_price_item);
	}

	@Override
	public void setRowContent(PriceInfo data, View rowView) {
		Ext.setTextView(data.Subject, rowView, R.id.select_price_item_subject,true);
		Ext.setTextView(data.CreatorName, rowView, R.id.select_price_item_creator,true);
		Ext.setTextView(data.CreateDate, rowView, R.id.select_price_item_createdate,true);
		Ext.setTextView(data.InterunitName, rowView, R.id.select_price_item_interunit,true);
	}

	@Override
	public FetchResult<PriceInfo> queryData(CoObjectQueryFilter filter,
			int pageindex, int pagesize) {
		// Keywords, ObjectA, ObjectATypeID and any copied conditions or selected values all reach
		// this query.
		return DataHelper.queryPriceObject(filter,pageindex, pagesize);
	}

}
