/*
 * Interunit picker built on SelectObjectBase that queries interunits by keyword for the logged-in
 * user's TypeId and shows name, address and style name in each row. Selections are keyed by TypeId
 * and Name. The static FillInterunit helpers turn a picker result into rows added to a caller's
 * list and layout.
 */
package com.ixrefen.client.queryobject;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.ixrefen.client.R;
import com.ixrefen.client.RowViewInterunit;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domain.CoObjectQueryFilter;
import com.ixrefen.domain.IdNamePair;
import com.ixrefen.domain.InterunitInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectInterunit2 extends SelectObjectBase<InterunitInfo> {
	
	public SelectInterunit2(){
		super(R.layout.select_interunit2,R.string.selectinterunit_keywords,R.layout.select_interunit2_item);
	}
	

	@Override
	public FetchResult<InterunitInfo> queryData(CoObjectQueryFilter filter,
			int pageindex, int pagesize) {
		// Only KeyWords is taken from the filter; its conditions and selected values are not sent.
		return DataHelper.getSelectInterunit(getApp().getUser_2().TypeId, filter.KeyWords,pageindex, pagesize);
	}
	
	
	@Override
	public void setRowContent(InterunitInfo data,View rowView) {
		// The base adapter has already set this checkbox from its own pair lookup; here it is set
		// again by TypeId.
		if (mfilter.multiSelect) {
			if (IdNamePair.contains(result, data.TypeId))
				((CheckBox) rowView.findViewById(R.id.select_item_sel))
						.setChecked(true);
			else
				((CheckBox) rowView.findViewById(R.id.select_item_sel))
						.setChecked(false);
		}
		Ext.setTextView(data.Name, rowView, R.id.select_interunit2_item_name,true);
		Ext.setTextView(data.FullAddress, rowView, R.id.select_interunit2_item_address,true);
		Ext.setTextView(data.StyleName, rowView, R.id.select_interunit2_item_stylename,true);
	}
	
	@Override
	public void multiSelectRowClick(View rowView, InterunitInfo data) {
		// Replaces the base toggle, so the pair is built directly from TypeId and Name.
		if (!IdNamePair.contains(result, data.TypeId)) {
			IdNamePair obj = new IdNamePair(data.TypeId, data.Name);
			result.add(obj);
			((CheckBox) rowView.findViewById(R.id.select_item_sel)).setChecked(true);
		}else {
			IdNamePair.remove(result, data.TypeId);
			((CheckBox) rowView.findViewById(R.id.select_item_sel)).setChecked(false);
		}
		
	}
	
	@SuppressWarnings("unchecked")
	public static void FillInterunit(Intent data,List<InterunitInfo> source, LinearLayout list){
		// The DATA_KEY_0 extra must hold an ArrayList of IdNamePair; each pair is converted to an
		// InterunitInfo and passed to RowViewInterunit.add along with the caller's source list and
		// layout.
		ArrayList<IdNamePair> result = (ArrayList<IdNamePair>) data.getSerializableExtra("DATA_KEY_0");
		for (InterunitInfo obj : IdNamePair.toInterunitList(result))
			RowViewInterunit.add(obj,source, list);
	}
	
	/**
	 * Single-select counterpart that adds one record the same way.
	 */
	public static void FillInterunit(InterunitInfo data,List<InterunitInfo> source, LinearLayout list){
		RowViewInterunit.add(data, source, list);
	}

}
