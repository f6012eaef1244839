/*
 * Shows a paged, tab-filtered list of interunit records and hands every Form callback to an inner
 * Module builder. init inflates the layout and sets up the refresh list and adapter before the
 * tabs, because selecting the first tab at once sets the filter type, reads the search bar and
 * queries the first page. Each query fetches 10 items for the current type and keywords. Tapping a
 * row opens the detail screen, and the row buttons dial, send a message or add a schedule.
 */
package com.ixrefen.client;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.Ext;
import com.ixrefen.common.Navigate;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.Form;
import com.ixrefen.common.ui.Module;
import com.ixrefen.domain.InterunitInfo;

public class InterunitList extends Form {
	/**
	 * Created in initForm, and onActivityResult and actionClick forward to it, so both assume
	 * initForm has already run.
	 */
	private Builder builder;

	@Override
	public void initForm(Bundle savedInstanceState) {
		builder = new Builder();
		builder.init(this, R.layout.interunit_list);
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
	 * Holds the current filter: mType comes from the tag of the selected tab and mKeywords from
	 * the search bar. setCondition calls equals on mType, so it must only run after a tab has been
	 * selected.
	 */
	private class Builder extends Module<InterunitInfo> {
		private static final String TYPE_ALL = "1";
		private static final String TYPE_REMIND = "2";
		private static final String TYPE_ATTENTION = "3";
		private String mType;
		private String mKeywords;

		@Override
		public void init(Form form, int contentViewID) {
			// The order matters here: setTabs selects the first tab, which queries data, so the
			// refresh list and adapter must already exist.
			InterunitList.this.setContentView(contentViewID);
			setForm(form);
			setRefreshList();
			setAdapter();
			setTabs();
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Any OK result reloads the list with the current filter, such as a record added
			// through the screen started with request code 106.
			if (resultCode == RESULT_OK) {
				builder.queryData();
			}
		}

		@Override
		public void actionClick(View view) {
			if (view.getId() == R.id.btnSearch) {
				setCondition();
				builder.queryData();
			} else {
				// Every clicked view other than the search button opens the add screen.
				startActivity(AddInterunit.class, 106);
			}
		}

		@Override
		public void fetchData() {
			asyncData(new AsyncData() {
				@Override
				public Object fetch() {
					// Requests page getPageIndex() with a page size of 10, filtered by tab type
					// and keywords; keywords are null on the remind tab.
					return DataHelper.GetCustomer(mType, mKeywords, getPageIndex(), 10);
				}

				@Override
				public void after(Object result) {
					@SuppressWarnings("unchecked")
					FetchResult<InterunitInfo> mResult = Ext.checkResult((FetchResult<InterunitInfo>) result, true);
					if (Ext.isNotNull(mResult)) {
						bindList(mResult);
					}
				}
			});
		}

		@Override
		public void itemClick(View view, InterunitInfo data) {
			Intent intent = new Intent(mThis, InterunitDetail.class);
			intent.putExtra("DATA_KEY_0", data);
			startActivity(intent);
		}

		@Override
		public View getRowView(final InterunitInfo data, View view) {
			// A new row is inflated on every call, and the passed-in view is not reused.
			view = inflate(R.layout.interunit_list_item);
			setSwipeItemClick(view, R.id.frontLayout, data);
			return view;
		}

		@Override
		public void setRowContent(final InterunitInfo data, View rowView) {
			Ext.setTextView(data.Name, rowView, R.id.interunit_item_name, true);
			Ext.setTextView(data.Telephone, rowView, R.id.interunit_item_fixePhone, true);
			Ext.setTextView(data.FullAddress, rowView, R.id.interunit_item_adress, true);

			// Row views are bound per item, so the call and message buttons are shown for a
			// non-empty telephone and explicitly hidden otherwise.
			if (Ext.isNotNullOrEmpty(data.Telephone)) {
				Ext.setVisible(rowView, R.id.btnCall, R.id.btnMsg);
				Ext.setOnClick(rowView, R.id.btnCall, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(Navigate.getDialIntent(data.Telephone));
					}
				});

				Ext.setOnClick(rowView, R.id.btnMsg, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(Navigate.getOpenSMSIntent(data.Telephone, "您好："));
					}
				});
			} else {
				Ext.setGone(rowView, R.id.btnCall, R.id.btnMsg);
			}

			// The add-schedule button depends on Globals.hasAddScheduleLimit and passes this
			// record to the schedule screen.
			if (Globals.hasAddScheduleLimit()) {
				Ext.setVisible(rowView, R.id.btnAddCalendar);
				Ext.setOnClick(rowView, R.id.btnAddCalendar, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(InterunitList.this, AddSchcedule.class);
						intent.putExtra("DATA_KEY_0", data);
						startActivity(intent);
					}
				});
			} else {
				Ext.setGone(rowView, R.id.btnAddCalendar);
			}

		}

		private void setTabs() {
			TabLayout tabs = (TabLayout) find(R.id.tablayout);
			Globals.setTabTextColor(tabs);
			// Tabs are added unselected so no listener fires during setup. The tag order is
			// attention, remind, all, so index 0 is the attention tab.
			tabs.addTab(tabs.newTab().setText("关注").setTag(TYPE_ATTENTION), false);
			tabs.addTab(tabs.newTab().setText("提醒").setTag(TYPE_REMIND), false);
			tabs.addTab(tabs.newTab().setText("全部").setTag(TYPE_ALL), false);

			tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

				@Override
				public void onTabUnselected(TabLayout.Tab tab) {

				}

				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					mType = (String) tab.getTag();
					setCondition();
					builder.queryData();
				}

				@Override
				public void onTabReselected(TabLayout.Tab tab) {

				}
			});

			// Fires onTabSelected now that the listener is set, which sets mType to the attention
			// type and runs the first query.
			tabs.getTabAt(0).select();
		}

		private void setCondition() {

			// The remind tab hides the search bar and drops the keywords. Other tabs show the bar
			// and take its current text, so switching back reapplies any typed keywords.
			if (mType.equals(TYPE_REMIND)) {
				Ext.setGone(getForm(), R.id.searchBar);
				mKeywords = null;
			} else {
				Ext.setVisible(getForm(), R.id.searchBar);
				mKeywords = Ext.getEditText(getForm(), R.id.keyWords);
			}
		}
	}
}
