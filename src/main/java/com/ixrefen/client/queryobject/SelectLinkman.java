/*
 * Contact picker built on SelectObjectBase. Each query sends the typed keywords together with the
 * filter's ObjectATypeID, and each row shows name, job and interunit name. Multi-select keys its
 * pairs by TypeId and Name, and FillLinkman turns a returned selection into RowViewLinkman rows.
 */
package com.ixrefen.client.queryobject;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.ixrefen.client.R;
import com.ixrefen.client.RowViewLinkman;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domain.CoObjectQueryFilter;
import com.ixrefen.domain.IdNamePair;
import com.ixrefen.domain.LinkManInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectLinkman extends SelectObjectBase<LinkManInfo> {
	
	public SelectLinkman(){
		super(R.layout.select_linkman,R.string.selectlinkman_keywords,R.layout.select_linkman_item);
	}
	
	@Override
	public FetchResult<LinkManInfo> queryData(CoObjectQueryFilter filter,
			int pageindex, int pagesize) {
		// ObjectATypeID comes from the launching filter, copied in fetchData, and is passed along
		// with the keywords.
		return DataHelper.GetLinkManList(filter.KeyWords,filter.ObjectATypeID, pageindex, pagesize);
	}

	@Override
	public void setRowContent(LinkManInfo data,View rowView) {
		// The checkbox is set only in multi-select mode, where the base adapter has made it
		// visible.
		if (mfilter.multiSelect) {
			if (IdNamePair.contains(result, data.TypeId))
				((CheckBox) rowView.findViewById(R.id.select_item_sel))
						.setChecked(true);
			else
				((CheckBox) rowView.findViewById(R.id.select_item_sel))
						.setChecked(false);
		}
		Ext.setTextView(data.Name, rowView, R.id.select_linkman_item_name,true);
		Ext.setTextView(data.Job, rowView, R.id.select_linkman_item_job,true);
		Ext.setTextView(data.InterunitName, rowView, R.id.select_linkman_item_interunitname,true);
	}
	
	
	@Override
	public void multiSelectRowClick(View rowView, LinkManInfo data) {
		// Toggles membership by TypeId and keeps the tapped row's checkbox in step with it.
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
	public static void FillLinkman(Intent data,List<LinkManInfo> source, LinearLayout list){
		// DATA_KEY_0 must carry an ArrayList of IdNamePair; IdNamePair.toLinkmanList turns each
		// pair into a LinkManInfo before it is added to source and list.
		ArrayList<IdNamePair> result = (ArrayList<IdNamePair>) data.getSerializableExtra("DATA_KEY_0");
		for (LinkManInfo obj : IdNamePair.toLinkmanList(result))
			RowViewLinkman.add(obj,source, list);
	}
	
	public static void FillLinkman(LinkManInfo data,List<LinkManInfo> source, LinearLayout list){
		RowViewLinkman.add(data, source, list);
	}

}
