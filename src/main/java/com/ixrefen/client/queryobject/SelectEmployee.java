/*
 * Runs an employee picker screen. The startActivity overloads pack a SelectUserParam into the
 * intent. initForm reads it back, optionally loads personal groups and binds the first page.
 * bindData and getDataFromDb fetch employees ten at a time through DataHelper.GetEmployeeInfoList:
 * a header pull restarts from page one and a footer pull appends the next page. In multi-select
 * mode taps toggle entries in the shared result list, which the adapter reads to set checkboxes
 * and which the OK button returns; in single-select mode a tap returns that employee immediately.
 */
package com.ixrefen.client.queryobject;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixrefen.client.R;
import com.ixrefen.client.RowViewUser;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.common.ListAdapterBase;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.FormBase;
import com.ixrefen.common.ui.RadRefreshLayout;
import com.ixrefen.domain.EmployeeInfo;
import com.ixrefen.domain.IdNamePair;
import com.ixrefen.domain.PersonalGroup;
import com.ixrefen.domain.SelectEmployeeFilter;
import com.ixrefen.domain.SelectUserParam;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SelectEmployee extends FormBase<EmployeeInfo> implements
		RadRefreshLayout.OnHeaderRefreshListener, RadRefreshLayout.OnFooterRefreshListener {
	/**
	 * One-based page number; bindData(true) resets it to 1 and each appended page increments it.
	 */
	private int pageIndex = 1;

	private RadRefreshLayout refreshView;

	private ListView list;
	/**
	 * First visible row, recorded when scrolling stops and restored after an appended page
	 * rebuilds the adapter.
	 */
	private int listPos;

	/**
	 * Total row count reported with the first page; further pages are requested only while fewer
	 * rows than this are loaded.
	 */
	private int totalCount;

	/**
	 * Currently chosen personal group; null means no group filter is sent.
	 */
	private PersonalGroup group;

	private SelectUserParam paramObj;
	/**
	 * Selected id/name pairs in multi-select mode; initForm may replace this list with the
	 * caller's MultiList.
	 */
	private ArrayList<IdNamePair> result = new ArrayList<IdNamePair>();

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			EmployeeInfo temp = getDataSource().get(position);
			if (paramObj.MultiSelect) {
				// This tap toggles the selection: an absent TypeId is added and its box is
				// checked, while a present one is removed and unchecked.
				if (!IdNamePair.contains(result, temp.TypeId)) {
					IdNamePair obj = new IdNamePair(temp.TypeId, temp.Name);
					CheckBox selCb = (CheckBox) view
							.findViewById(R.id.select_item_sel);
					selCb.setChecked(true);
					result.add(obj);
				} else {
					IdNamePair.remove(result, temp.TypeId);
					CheckBox selCb = (CheckBox) view
							.findViewById(R.id.select_item_sel);
					selCb.setChecked(false);
				}
			} else {
				// In single-select mode the tapped employee is returned at once and no selection
				// list is used.
				finishOk(temp);
			}
		}
	};

	/**
	 * 滚动到listView某个位置的监听器
	 */
	private AbsListView.OnScrollListener ScrollLis = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The position is saved only once scrolling stops, not on every scroll event.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				listPos = view.getFirstVisiblePosition();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	public static void startActivity(Activity context, int requestCode,
			int objectType, int userOption, boolean multiSelect,
			ArrayList<IdNamePair> multiList) {
		// This overload uses defaults: no group list and a group type of "None".
		startActivity(context, requestCode, objectType, userOption,
				multiSelect, multiList, false, "None");
	}

	public static void startActivity(Activity context, int requestCode,
			int objectType, int userOption, boolean multiSelect,
			ArrayList<IdNamePair> multiList, boolean isShowGroup,
			String groupType) {
		SelectUserParam obj = SelectUserParam.create();
		obj.MultiSelect = multiSelect;
		obj.ObjectType = objectType;
		obj.UserOption = userOption;
		obj.MultiList = multiList;
		obj.ShowGroup = isShowGroup;

		// An empty groupType keeps whatever GroupType SelectUserParam.create set.
		if (Ext.isNotNullOrEmpty(groupType)) {
			obj.GroupType = groupType;
		}
		startActivity(context, requestCode, obj);
	}

	public static void startActivity(Activity context, int requestCode,
			SelectUserParam obj) {
		Intent intent = new Intent(context, SelectEmployee.class);
		intent.putExtra("DATA_KEY_0", obj);
		// A requestCode of -1 or below starts the screen without expecting a result.
		if (requestCode > -1) {
			context.startActivityForResult(intent, requestCode);
		} else {
			context.startActivity(intent);
		}
	}

	@Override
	public void initForm(Bundle savedInstanceState) {
		setContentView(R.layout.select_employee);

		paramObj = (SelectUserParam) ExtIntent.getExtraObj(getIntent());

		// The OK button is shown only in multi-select mode, because single-select finishes on the
		// first tap.
		if (paramObj.MultiSelect) {
			Ext.setVisible(mThis, R.id.btnOk);
		}
		if (Ext.isNotNullOrEmpty(paramObj.MultiList)) {
			// This assigns the caller's list itself, so later toggles add to and remove from
			// paramObj.MultiList, and earlier picks appear checked.
			result = paramObj.MultiList;
		}
		if (paramObj.ShowGroup) {
			getGroupList();
		}
		setRefreshView();
	}

	@Override
	public void actionClick(View v) {
		// The query button reloads from page one with the current keywords; any other view routed
		// here returns the selection list.
		if (v.getId() == R.id.select_user_btnQuery) {
			bindData(true);
		} else {
			finishOk(result);
		}
	}

	@SuppressWarnings("unchecked")
	private void getGroupList() {
		Ext.setVisible(mThis, R.id.groupListRow);
		asyncData(new AsyncData() {

			@Override
			public Object fetch() {
				return DataHelper.GetPersonalGroupList(paramObj.GroupType);
			}

			@Override
			public void after(Object resultObj) {
				FetchResult<PersonalGroup> groupresult = (FetchResult<PersonalGroup>) resultObj;
				groupresult = Ext.checkResult(groupresult, false);
				if (Ext.hasEntityList(groupresult)) {
					LinearLayout list = (LinearLayout) Ext.find(mThis, R.id.groupList);
					for (PersonalGroup obj : groupresult.Entities) {
						int layoutId = R.layout.select_employee_group_item;
						View row = mThis.getView(layoutId, obj,
								new View.OnClickListener() {

									@Override
									public void onClick(View view) {
										// The tapped row's tag is read as its PersonalGroup; the
										// group becomes the filter and the list reloads from page
										// one.
										group = (PersonalGroup) view.getTag();
										setSelectedGroup(group);
										bindData(true);
									}
								});
						list.addView(row);
						Ext.setTextView(obj.GroupName, row, R.id.field1);
					}
				}
			}
		});
	}

	private void setSelectedGroup(PersonalGroup obj) {
		obj.IsSelected = true;
		LinearLayout list = (LinearLayout) Ext.find(mThis, R.id.groupList);
		int count = list.getChildCount();
		for (int i = 0; i < count; i++) {
			View row = list.getChildAt(i);
			PersonalGroup data = (PersonalGroup) row.getTag();
			// The comparison is by reference, so only the tapped group stays selected and light
			// gray while every other row turns white.
			data.IsSelected = obj == data;
			row.setBackgroundColor(data.IsSelected ? Color.LTGRAY : Color.WHITE);
		}
	}

	/**
	 * 该方法执行结果后 执行bindData(true)方法
	 */
	private void setRefreshView() {
		refreshView = (RadRefreshLayout) findViewById(R.id.select_user_refreshview);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);

		list = (ListView) findViewById(R.id.select_user_list);
		list.setOnItemClickListener(listener);
		list.setOnScrollListener(ScrollLis);

		bindData(true);// 给bindData方法穿进参为true的参数，将会执行getDataFromDb(),并且是第一页
	}

	/**
	 * 该方法控制着跳转到第几页
	 * 
	 * @param isFirst
	 * 类型:Boolean
	 * 含义:是否是首页
	 */
	private void bindData(Boolean isFirst) {
		// The after callback reads this field when the fetch returns, not the value it had when
		// the fetch started.
		mIsPaging = isFirst;
		if (mIsPaging) {// 如果是第一页
			pageIndex = 1;
			totalCount = 0;
			getDataFromDb();
		} else if (getDataSource().size() < totalCount) {// 跳转到下一页
			pageIndex++;
			getDataFromDb();
		}
	}

	// 将列表展示出来
	@SuppressWarnings("unchecked")
	private void getDataFromDb() {
		// 将筛选条件封装
		final SelectEmployeeFilter filter = new SelectEmployeeFilter();
		filter.KeyWords = Ext.getEditText(mThis, R.id.select_user_keyWords);
		filter.EmployeeType = paramObj.UserOption;
		filter.ObjectType = paramObj.ObjectType;
		filter.ExcludeTypeIDs = paramObj.TypeIds;
		// "-1" is sent when no group is chosen or the chosen group has an empty GroupID.
		filter.PersonalGroupID = (group == null || Ext.isNullOrEmpty(group.GroupID)) ? "-1"
				: group.GroupID;

		asyncData(new AsyncData() {

			@Override
			public Object fetch() {
				// The page size is fixed at 10 and must match the paging arithmetic in bindData.
				return DataHelper.GetEmployeeInfoList(filter, pageIndex, 10);
			}

			@Override
			public void after(Object resultObj) {

				@SuppressWarnings("unchecked")
				FetchResult<EmployeeInfo> result = Ext.checkResult(
						(FetchResult<EmployeeInfo>) resultObj, true);
				// A null checked result leaves the list and the counters unchanged.
				if (result != null) {

					if (mIsPaging) {
						// Only a first page reads the total from the first out-parameter and
						// replaces the data source, which drops rows already shown.
						totalCount = Integer.parseInt(result.OutParams.get(0).Value
								.toString());
						// 总共的行数
						setDataSource(new LinkedList<EmployeeInfo>());
					}

					getDataSource().addAll(result.Entities);

					ListView list = (ListView) findViewById(R.id.select_user_list);
					// A new adapter is set on every load, which resets scrolling, so appended
					// pages jump back to the saved listPos.
					list.setAdapter(new SelectUserAdapter(SelectEmployee.this));

					if (!mIsPaging) {
						list.setSelection(listPos);
					}

				}

			}
		});
	}

	// 下拉刷新（最新）
	@Override
	public void onHeaderRefresh(RadRefreshLayout view) {
		bindData(true);

		// Completion is signaled as soon as the fetch is started, not when its data arrives.
		refreshView.onHeaderRefreshComplete();
	}

	// 加载更多（翻页）
	@Override
	public void onFooterRefresh(RadRefreshLayout view) {
		bindData(false);
		// When every row is already loaded, bindData(false) fetches nothing and the footer just
		// completes.
		refreshView.onFooterRefreshComplete();
	}

	// region<SelectUserAdapter>
	private class SelectUserAdapter extends
			ListAdapterBase<SelectEmployee, EmployeeInfo> {

		public SelectUserAdapter(SelectEmployee form) {
			super(form);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Checkbox visibility is set only when a row is first inflated, so recycled rows keep
			// it.
			if (convertView == null) {
				convertView = SelectEmployee.this.inflate(R.layout.select_employee_item);
				if (paramObj.MultiSelect) {
					Ext.setVisible(convertView, R.id.select_item_sel);
				}
			}

			EmployeeInfo data = SelectEmployee.this.getDataSource().get(position);

			// The checked state is recomputed from result on every bind, because recycled row
			// views carry the previous row's state.
			if (paramObj.MultiSelect) {
				if (IdNamePair.contains(result, data.TypeId)) {
					CheckBox selCb = (CheckBox) convertView
							.findViewById(R.id.select_item_sel);
					selCb.setChecked(true);
				} else {
					CheckBox selCb = (CheckBox) convertView
							.findViewById(R.id.select_item_sel);
					selCb.setChecked(false);
				}
			}

			Ext.setTextView(data.Name, convertView, R.id.item_one_field1);

			return convertView;
		}
	}

	// endregion

	public static void FillEmployee(Intent data, List<EmployeeInfo> source,
			LinearLayout list) {
		// The returned intent is expected to carry the selected pairs as an ArrayList under
		// "DATA_KEY_0"; each pair becomes an EmployeeInfo row added through RowViewUser.
		@SuppressWarnings("unchecked")
		ArrayList<IdNamePair> result = (ArrayList<IdNamePair>) data
				.getSerializableExtra("DATA_KEY_0");
		for (EmployeeInfo obj : IdNamePair.toEmployeeList(result)) {
			RowViewUser.add(obj, source, list);
		}
	}

	public static void FillEmployee(EmployeeInfo data, List<EmployeeInfo> source,
			LinearLayout list) {
		// Single-selection counterpart: adds one employee as a row through RowViewUser.
		RowViewUser.add(data, source, list);
	}
}
