/*
 * Lists the contacts linked to one business partner, which arrives as the launching intent's
 * argument, and gives each row call, SMS and add-schedule shortcuts. The activity creates a
 * Builder in initForm and forwards its action clicks and activity results to it. The Builder sets
 * up the list and queries contacts through an AsyncData whose fetch result is cast and bound in
 * after. A second AsyncData reads the user's permission record to show or hide the add button. A
 * successful return from the add-contact screen reloads the list.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.common.ExtList;
import com.ixrefen.common.Navigate;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.Form;
import com.ixrefen.common.ui.Module;
import com.ixrefen.domain.InterunitInfo;
import com.ixrefen.domain.LinkManInfo;
import com.ixrefen.domain.PermissionInfo;

public class InterunitCoLinkman extends Form {
	private Builder builder;

	private class Builder extends Module<LinkManInfo> {
		private InterunitInfo dataObj;

		@Override
		public void init(Form form, int layoutID) {
			setContentView(layoutID);
			dataObj = (InterunitInfo) ExtIntent.getExtraObj(getIntent());

			setForm(form);
			setRefreshList();
			setAdapter();
			disablePage();
			queryData();
			getLimit();
		}

		public void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			// Any RESULT_OK reloads, whatever the request code; a cancelled add leaves the current
			// list in place.
			if (resultCode == Activity.RESULT_OK)
				queryData();
		}

		public void actionClick(View v) {
			// Request code 100 opens the add-contact screen for this partner; its RESULT_OK comes
			// back through onActivityResult and triggers the reload.
			AddLinkman.startActivity(mThis, 100, dataObj);
		}

		@Override
		public void fetchData() {
			InterunitCoLinkman.this.asyncData(new AsyncData() {

				@Override
				public Object fetch() {
					// Contacts are selected by the partner's TypeId; the returned object goes
					// unchanged to after, which casts it back to FetchResult<LinkManInfo>.
					return DataHelper.GetLinkManList("", dataObj.TypeId, 1,
							1000);
				}

				@SuppressWarnings("unchecked")
				@Override
				public void after(Object resultObj) {
					FetchResult<LinkManInfo> result = Ext.checkResult(
							(FetchResult<LinkManInfo>) resultObj, true);
					// When checkResult yields null, bindList is skipped, so the list keeps
					// whatever it showed before rather than being cleared.
					if (Ext.isNotNull(result))
						bindList(result);
				}
			});
		}

		@Override
		public void itemClick(View row, LinkManInfo data) {
			LinkmanDetail.startActivity(mThis, data);
		}

		@Override
		public View getRowView(final LinkManInfo data, View row) {
			// A fresh row is inflated on every call and the passed-in row is ignored, so no
			// listener or tag from an earlier item carries over.
			row = inflate(R.layout.linkmanlist_item);
			setSwipeItemClick(row, R.id.frontLayout, data);

			Ext.setTextView(data.Name, row, R.id.contacter_item_name);

			// The contact is stored as the button's tag and read back in onClick, so each listener
			// sends its own row's contact to the schedule screen.
			if (Globals.hasAddScheduleLimit()) {
				ImageButton btnAddCalendar = (ImageButton) row
						.findViewById(R.id.contacter_item_btnAddCalendar);
				btnAddCalendar.setTag(data);
				btnAddCalendar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent startIntent = new Intent(mThis,
								AddSchcedule.class);
						startIntent.putExtra("DATA_KEY_0",
								(LinkManInfo) v.getTag());
						startActivity(startIntent);
					}
				});
				Ext.setVisible(row, R.id.contacter_item_btnAddCalendar);
			} else {
				Ext.setGone(row, R.id.contacter_item_btnAddCalendar);
			}

			Ext.setGone(row, R.id.contacter_item_company);

			// Call and SMS buttons appear only when a mobile number exists; the number travels
			// through each button's tag and is checked again before any intent is started.
			if (Ext.isNotNullOrEmpty(data.MobilePhone)) {
				ImageButton btnCall = (ImageButton) row
						.findViewById(R.id.contacter_item_btnCall);
				btnCall.setTag(data.MobilePhone);
				btnCall.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String mobile = (String) v.getTag();
						if (Ext.isNotNullOrEmpty(mobile))
							startActivity(Navigate.getDialIntent(mobile));
					}
				});

				ImageButton btnSendMsg = (ImageButton) row
						.findViewById(R.id.contacter_item_btnSendMsg);
				btnSendMsg.setTag(data.MobilePhone);
				btnSendMsg.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String mobile = (String) v.getTag();
						if (Ext.isNotNullOrEmpty(mobile))
							startActivity(Navigate.getOpenSMSIntent(mobile,
									"您好："));
					}
				});
				Ext.setVisible(row, R.id.contacter_item_btnCall,
						R.id.contacter_item_btnSendMsg);
			} else {
				Ext.setGone(row, R.id.contacter_item_btnCall,
						R.id.contacter_item_btnSendMsg);
			}

			// The phone text view follows the same test, so a contact without a mobile shows
			// neither the number nor its buttons.
			if (Ext.isNotNullOrEmpty(data.MobilePhone)) {
				Ext.setTextView(data.MobilePhone, row,
						R.id.contacter_item_phone);
				Ext.setVisible(row, R.id.contacter_item_phone);
			} else {
				Ext.setGone(row, R.id.contacter_item_phone);
			}
			return row;
		}

		@Override
		public void setRowContent(LinkManInfo data, View row) {

		}

		private void getLimit() {
			InterunitCoLinkman.this.asyncData(false, new AsyncData() {

				@Override
				public Object fetch() {
					return DataHelper.GetLimit(
							Integer.toString(12),
							getUserTypeId(), null, null);
				}

				@SuppressWarnings("unchecked")
				@Override
				public void after(Object resultObj) {
					FetchResult<PermissionInfo> result = Ext.checkResult(
							(FetchResult<PermissionInfo>) resultObj, true);
					if (Ext.isNotNull(result)) {
						// Only the first permission entity is read; its AddLinkMan flag decides
						// whether btnAdd is VISIBLE or GONE.
						PermissionInfo limit = ExtList.firstEntity(result
								.Entities);
						Ext.setVisibility(
								limit.AddLinkMan ? View.VISIBLE : View.GONE,
								mThis, R.id.btnAdd);
					}
				}
			});
		}
	}

	@Override
	public void initForm(Bundle savedInstanceState) {
		// actionClick and onActivityResult both call through this field, so it is set before
		// anything else happens in the activity.
		builder = new Builder();
		builder.init(this, R.layout.interunit_colinkman);
	}

	@Override
	public void actionClick(View v) {
		builder.actionClick(v);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		builder.onActivityResult(requestCode, resultCode, data);
	}
}
