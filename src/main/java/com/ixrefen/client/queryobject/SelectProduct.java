/*
 * Product picker that searches by keywords alone through DataHelper.GetProductList and shows name,
 * Field1 and first classification name in each row.
 */
package com.ixrefen.client.queryobject;

import android.view.View;

import com.ixrefen.client.R;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domain.CoObjectQueryFilter;
import com.ixrefen.domain.ProductInfo;

public class SelectProduct extends SelectObjectBase<ProductInfo>{
	
	public SelectProduct(){
		super(R.layout.select_product,R.string.selectproduct_keywords,R.layout.select_product_item);
	}
	
	
	
	@Override
	public FetchResult<ProductInfo> queryData(CoObjectQueryFilter filter,
			int pageindex, int pagesize) {
		// Other filter fields, such as conditions and selected values, are not passed on.
		return DataHelper.GetProductList(filter.KeyWords, pageindex, pagesize);
	}
	
	
	@Override
	public void setRowContent(ProductInfo data, View rowView) {
		// The product name goes into the view whose id carries the subject name.
		Ext.setTextView(data.Name, rowView, R.id.select_product_item_subject,true);
		Ext.setTextView(data.Field1, rowView, R.id.select_product_item_field1,true);
		Ext.setTextView(data.Classification1Name, rowView, R.id.select_product_item_lb,true);
	}

}
