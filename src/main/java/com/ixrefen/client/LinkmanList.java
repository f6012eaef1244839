/*
 * Shows a paged, searchable list of contacts, and each row offers call, SMS, schedule and company
 * shortcuts. The activity passes its setup, result and action-click callbacks to an inner Builder,
 * a list Module that runs the screen. Builder.init wires the search button and starts two loads
 * through asyncData: a permission lookup that shows or hides btnRight, and the first page query.
 * Any OK activity result passed on to Builder reloads the list.
 */
package com.ixrefen.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtList;
import com.ixrefen.common.Navigate;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.Form;
import com.ixrefen.domain.InterunitInfo;
import com.ixrefen.domain.LinkManInfo;
import com.ixrefen.domain.PermissionInfo;

public class LinkmanList extends Form {
	
	/**
	 * Set in initForm; the other callbacks dereference it and assume initForm has already run.
	 */
	private Builder builder;
	
	@Override
	public void initForm(Bundle savedInstanceState) {
		builder = new Builder();
		builder.init(this, R.layout.interunit_colinkman);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		builder.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void actionClick(View view) {
		builder.actionClick(view);
	}
			
	/**
	 * Supplies the fetch, row-building and click hooks the Module base calls, and reaches the
	 * outer activity through LinkmanList.this for intents and views.
	 */
	private class Builder extends com.ixrefen.common.ui.Module<LinkManInfo>{
		
		@Override
		public void init(Form form, int viewId){
			// Sets the screen layout before any lookup by id below.
			LinkmanList.this.setContentView(R.layout.linkmanlist);
			// Comes before the button lookup so that getForm() below returns this screen.
			setForm(form);
			setRefreshList();
			setAdapter();
			// The search button reruns queryData, which picks up whatever keyword the box holds at
			// that moment.
			ImageButton btnQuery = (ImageButton) getForm().find(R.id.contacter_btnFind);
			btnQuery.setOnClickListener(new View.OnClickListener() { 	
				@Override
				public void onClick(View arg0) {
					queryData();
				}
			});
			// The permission lookup and the first page query are handed to asyncData one after the
			// other, and the query does not wait for the lookup's result.
			getLimit();
			queryData();
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Any OK result reloads from the query, including a return from the add-contact screen
			// opened with request code 100.
			if(resultCode == RESULT_OK){
				queryData();
			}
		};
		
		@Override
		public void actionClick(View view) {
			// Uses request code 100; the result comes back through onActivityResult above.
			startActivity(AddLinkman.class, 100);
		}
		
		@Override
		public void fetchData(){
			// The box is read inside fetch, so the keyword is the text present when the load
			// actually runs.
			final EditText key = (EditText)findViewById(R.id.contacter_keyWords);
			asyncData(new AsyncData() {
				@Override
				public Object fetch() {
					// The second filter is null, and pages hold a fixed 10 rows at the page number
					// that getPageIndex gives.
					return DataHelper.GetLinkManList(key.getText().toString(), null, getPageIndex(), 10);
				}
				@SuppressWarnings("unchecked")
				@Override
				public void after(Object entity) {
					// When checkResult yields null nothing is bound, so the list keeps its current
					// rows.
					FetchResult<LinkManInfo> result = Ext.checkResult((FetchResult<LinkManInfo>)entity, true);
					if(Ext.isNotNull(result)){
						bindList(result);
					}
				}
			});
		}
		
		@Override
		public void itemClick(View view, LinkManInfo data) {
			LinkmanDetail.startActivity(mThis, data);
		}
		
		@Override
		public View getRowView(LinkManInfo data, View oldView) {
			// oldView is not reused: each call inflates a fresh row and attaches the swipe click
			// on its front layout with this row's contact.
			View row = inflate(R.layout.linkmanlist_item);
			setSwipeItemClick(row, R.id.frontLayout, data);
			return row;
		}
		
		@Override
		public void setRowContent(LinkManInfo data, View row) {
			// Listeners below read their data from the clicked view's tag, which is set on every
			// bind along with the listener itself.
			Ext.setTextView(data.Name, row, R.id.contacter_item_name);
			// The add-schedule button appears only when Globals reports that permission, and it
			// opens AddSchcedule with the whole contact.
			if(Globals.hasAddScheduleLimit()){
				ImageButton btnAddCalendar = (ImageButton) row.findViewById(R.id.contacter_item_btnAddCalendar);
				btnAddCalendar.setTag(data);
				btnAddCalendar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(LinkmanList.this, AddSchcedule.class);
						intent.putExtra("DATA_KEY_0", (LinkManInfo)v.getTag());
						startActivity(intent);
					}
				});
				Ext.setVisible(row, R.id.contacter_item_btnAddCalendar);
			}
			else
				Ext.setGone(row, R.id.contacter_item_btnAddCalendar);
			
			// The company listener is attached on every row, but the tag it reads (the company
			// type id) is set further down only when the contact has a company name; otherwise the
			// view is hidden.
			TextView company = (TextView) row.findViewById(R.id.contacter_item_company);
			company.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LinkmanList.this, InterunitDetail.class);
					InterunitInfo data = new InterunitInfo();
					// The detail screen receives a new InterunitInfo whose only set field is
					// TypeId.
					data.TypeId = (String)v.getTag();
					intent.putExtra("DATA_KEY_0", data);
					startActivity(intent);
				}
			});
			// Call and SMS buttons both need a mobile number; without one, both are hidden
			// together.
			if (Ext.isNotNullOrEmpty(data.MobilePhone)) {
				ImageButton btnCall = (ImageButton)row.findViewById(R.id.contacter_item_btnCall);
				btnCall.setTag(data.MobilePhone);
				btnCall.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						String mobile = (String)arg0.getTag();
						// Rechecks the tag so that a dial intent is never built from an empty
						// number.
						if(Ext.isNotNullOrEmpty(mobile))
							startActivity(Navigate.getDialIntent(mobile));
					}
				});
				
				ImageButton btnSendMsg = (ImageButton)row.findViewById(R.id.contacter_item_btnSendMsg);
				btnSendMsg.setTag(data.MobilePhone);
				btnSendMsg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						String mobile = (String)arg0.getTag();
						// The SMS screen opens with a fixed greeting already filled in.
						if(Ext.isNotNullOrEmpty(mobile))
							startActivity(Navigate.getOpenSMSIntent(mobile, "您好："));
					}
				});
				Ext.setVisible(row, R.id.contacter_item_btnCall, R.id.contacter_item_btnSendMsg);
			}
			else
				Ext.setGone(row, R.id.contacter_item_btnCall, R.id.contacter_item_btnSendMsg);
			
			// The number text is shown or hidden on its own, by the same non-empty test as the
			// buttons.
			if (Ext.isNotNullOrEmpty(data.MobilePhone)) {
				Ext.setTextView(data.MobilePhone, row, R.id.contacter_item_phone);
				Ext.setVisible(row, R.id.contacter_item_phone);
			}
			else
				Ext.setGone(row, R.id.contacter_item_phone);
			
			if (Ext.isNotNullOrEmpty(data.InterunitName)) {
				company.setTag(data.InterunitTypeID);
				company.setText(data.InterunitName);
				company.setVisibility(View.VISIBLE);
			}
			else
				company.setVisibility(View.GONE);
		}
		
		/**
		 * Requests limits with the fixed id 12 for the current user type, then uses the first
		 * returned entry's AddLinkMan flag to show or hide btnRight.
		 */
		private void getLimit(){
			asyncData(false, new AsyncData() {
				@Override
				public Object fetch() {
					return DataHelper.GetLimit( Integer.toString(12), getUserTypeId(), null, null);
				}
				@SuppressWarnings("unchecked")
				@Override
				public void after(Object entity) {
					FetchResult<PermissionInfo> result = Ext.checkResult((FetchResult<PermissionInfo>)entity, true);
					if(Ext.isNotNull(result)){
						PermissionInfo e = ExtList.firstEntity(result.Entities);
						Ext.setVisibility(e.AddLinkMan?View.VISIBLE:View.GONE, mThis, R.id.btnRight);
					}
				}
			});
		}
		
	}

}
