/*
 * Configures the generic SelectObjectBase picker for fee records. It supplies the page, hint and
 * row layouts, and fills each row with subject, creator and creation date. Pages are fetched by
 * handing the filter and paging arguments unchanged to DataHelper.queryFeeObject.
 */
package com.ixrefen.client.queryobject;

import android.view.View;

import com.ixrefen.client.R;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domain.CoObjectQueryFilter;
import com.ixrefen.domain.FeeInfo;

public class SelectFee extends SelectObjectBase<FeeInfo> {

	public SelectFee() {
		super(R.layout.select_fee, R.string.selectfee_keywords,
				R.layout.select_fee_item);
	}

	@Override
	public void setRowContent(FeeInfo data, View rowView) {
		Ext.setTextView(data.Subject, rowView, R.id.select_fee_item_subject,
				true);
		Ext.setTextView(data.CreatorName, rowView,
				R.id.select_fee_item_creator, true);
		Ext.setTextView(data.CreateDate, rowView,
				R.id.select_fee_item_createadte, true);
	}

	@Override
	public FetchResult<FeeInfo> queryData(CoObjectQueryFilter queryFilterObj,
			int pageIndex, int pageSize) {
		return DataHelper.queryFeeObject(queryFilterObj, pageIndex,
				pageSize);
	}
}
