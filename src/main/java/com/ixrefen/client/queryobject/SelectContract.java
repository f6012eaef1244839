/*
 * Configures the generic SelectObjectBase picker for contracts. It supplies the page, hint and row
 * resources, and fetches pages through DataHelper.queryContractObject with the filter and paging
 * arguments passed through. setRowContent shows subject, creator, creation date, counterpart unit
 * and amount on each row.
 */
package com.ixrefen.client.queryobject;

import android.view.View;

import com.ixrefen.client.R;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domain.CoObjectQueryFilter;
import com.ixrefen.domain.ContractInfo;

public class SelectContract extends SelectObjectBase<ContractInfo> {

	public SelectContract() {
		super(R.layout.select_contract, R.string.selectcontract_keywords,
				R.layout.select_contract_item);
	}

	@Override
	public void setRowContent(ContractInfo data, View rowView) {
		Ext.setTextView(data.Subject, rowView,
				R.id.select_contract_item_subject, true);
		Ext.setTextView(data.CreatorName, rowView,
				R.id.select_contract_item_creator, true);
		Ext.setTextView(data.CreateDate, rowView,
				R.id.select_contract_item_createdate, true);
		Ext.setTextView(data.InterunitName, rowView,
				R.id.select_contract_item_interunit, true);
		// Amount is formatted by Double.toString, so 1500 shows as "1500.0" and 15000000 as
		// "1.5E7".
		Ext.setTextView(Double.toString(data.Amount), rowView,
				R.id.select_contract_item_amount, true);
	}

	@Override
	public FetchResult<ContractInfo> queryData(
			CoObjectQueryFilter queryFilterObj, int pageIndex, int pageSize) {
		return DataHelper.queryContractObject(queryFilterObj, pageIndex,
				pageSize);
	}
}
