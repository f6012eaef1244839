/*
 * Shows a screen for adding or changing the auditors or signers of a to-do item, where the action
 * code chosen by the caller decides which list is edited and how. The item, the action code and an
 * optional flow node arrive as intent extras, and one row is built for each employee in users. The
 * add button opens a single-select employee picker. In add actions a new employee is inserted
 * ahead of the current user; in modify actions the current user's row and entry are overwritten in
 * place. Save checks the input and posts a FlowUserInfo carrying the users list, then finishes
 * with RESULT_OK on success.
 */
package com.ixrefen.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrefen.client.queryobject.SelectEmployee;
import com.ixrefen.common.DataPortal;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.common.ExtNumber;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.Form;
import com.ixrefen.domain.EmployeeInfo;
import com.ixrefen.domain.FlowParameter;
import com.ixrefen.domain.FlowUserInfo;
import com.ixrefen.domain.SelectUserParam;
import com.ixrefen.domain.ServiceType;
import com.ixrefen.domain.ToDoInfo;
import com.ixrefen.domainbase.EmptyEntity;

import java.util.LinkedList;
import java.util.List;

public class WorkFlowSetHandler extends Form {

	/** 界面的操作 */
	public final static int ACTION_ADD_AUDITOR = 1;
	public final static int ACTION_ADD_SIGN = 2;
	public final static int ACTION_MODIFY_AUDITOR = 3;
	public final static int ACTION_MODIFY_SIGN = 4;

	/** 待办事宜界面的中公用对象 */
	private ToDoInfo taskObj;
	/*** 界面的操作 */
	private int actionCode;
	/** 界面交互所返回的用户对象  */
	private List<EmployeeInfo> users;
	/**
	 * The current user's entry in users, matched by TypeId; it is null when the user is not
	 * listed.
	 */
	private EmployeeInfo mySelf;
	private FlowParameter flowNode;
	/**
	 * The employee most recently returned by the picker, used when a modify action saves in
	 * workflow mode.
	 */
	private EmployeeInfo lastSelectUser;

	@Override
	public void initForm(Bundle savedInstanceState) {
		taskObj = (ToDoInfo) this.getIntent().getSerializableExtra("DATA_KEY_0");
		// A missing extra gives 0, which matches no action constant: the title is left unset and
		// UserOption becomes 2.
		actionCode = this.getIntent().getIntExtra("DATA_KEY_1", 0);
		flowNode = (FlowParameter) this.getIntent().getSerializableExtra("DATA_KEY_2");
		setView();
		initUsers();
	}

	/**
	 * Linear search by TypeId that returns null when users is null, empty or has no match; it is
	 * separate from the inherited find calls that take a view id.
	 */
	private EmployeeInfo find(String typeId) {
		if (Ext.isNotNullOrEmpty(users)) {
			for (EmployeeInfo obj : users) {
				if (obj.TypeId.equals(typeId)) {
					return obj;
				}
			}
		}
		return null;
	}

	private void setView() {
		setContentView(R.layout.workflowsethandler);
		setTitle();
		Ext.setOnClick(this, R.id.task_modify_auditor_btnAudit, new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});

		Ext.setOnClick(this, R.id.task_modify_auditor_btnAdd, new View.OnClickListener() {
			public void onClick(View v) {
				SelectUserParam paramObj = new SelectUserParam();
				if (taskObj.IsWorkFlow) {
					// Workflow items always use object type 17, here and again in save.
					paramObj.ObjectType = 17;
				} else {
					paramObj.ObjectType = taskObj.ObjectType;
				}
				paramObj.UserOption = (actionCode == ACTION_ADD_AUDITOR || actionCode == ACTION_MODIFY_AUDITOR ? 1 : 2);
				paramObj.MultiSelect = false;
				paramObj.TypeIds = EmployeeInfo.getTypeIdString(users);
				SelectEmployee.startActivity(mThis, 100, paramObj);
			}
		});
	}

	private void initUsers() {
		if (taskObj.IsWorkFlow) {
			users = taskObj.EmployeeList;
		} else {
			// Outside a workflow, auditor actions edit EmployeeList and sign actions edit
			// SignerList.
			users = (actionCode == ACTION_ADD_AUDITOR || actionCode == ACTION_MODIFY_AUDITOR ? taskObj.EmployeeList : taskObj.SignerList);
		}

		// Ensures users is non-null so that later inserts and saves can use it.
		if (users == null) {
			users = new LinkedList<EmployeeInfo>();
		}
		mySelf = find(this.getUserTypeId());

		LinearLayout list = (LinearLayout) this.findViewById(R.id.task_modify_auditor_list);
		for (EmployeeInfo obj : users) {
			// Existing employees get isAdd false, so they have no delete button and are not added
			// to users a second time.
			createRow(obj.Name, obj, users, list, false, -1);
		}
	}

	private void save() {
		if (Ext.isNullOrEmpty(users) || users.size() == 0) {
			showToast("请选择人员！");
		} else {
			String remark = Ext.getEditText(this, R.id.task_modify_auditor_remark);
			if (Ext.isNullOrEmpty(remark)) {
				showToast("请输入批注！");
			} else {
				final FlowUserInfo data = new FlowUserInfo();
				data.Comment = remark;
				if (taskObj.IsWorkFlow) {
					data.ObjectTypeInt = ExtNumber.toString(17);
					data.TypeId = taskObj.RightObj.FlowTypeID;
				} else {
					data.ObjectTypeInt = ExtNumber.toString(taskObj.ObjectType);
					data.TypeId = taskObj.TypeID;
				}
				data.CheckOrSing = Integer.toString(actionCode);
				data.EmployeeList = users;

				// A workflow modify sends only the picked employee. Because data.EmployeeList is
				// the users list itself, users is cleared and refilled too.
				if ((actionCode == ACTION_MODIFY_AUDITOR || actionCode == ACTION_MODIFY_SIGN) && taskObj.IsWorkFlow) {
					if (lastSelectUser == null || lastSelectUser.TypeId.equals(this.getUserTypeId())) {
						showToast(lastSelectUser == null ? "请选择职员" : "不能选择自己");
						return;
					}

					data.EmployeeList.clear();
					data.EmployeeList.add(lastSelectUser);
				}

				if (Ext.isNotNull(flowNode)) {
					data.NodeId = flowNode.NodeId;
				}

				asyncData(new AsyncData() {
					public Object fetch() {
						return DataPortal.Save(ServiceType.SaveAddCheckOrSign.toString(), data);
					}

					public void after(Object resultObj) {
						@SuppressWarnings("unchecked")
						FetchResult<EmptyEntity> result = Ext.checkResult((FetchResult<EmptyEntity>) resultObj, false);
						if (result != null) {
							WorkFlowSetHandler.this.setResult(RESULT_OK, null);
							WorkFlowSetHandler.this.finish();
						}
					}
				});
			}
		}
	}

	private void setTitle() {
		TextView title = (TextView) find(R.id.task_modify_auditor_title);

		switch (actionCode) {
		case ACTION_ADD_AUDITOR:
			title.setText("加审");
			break;
		case ACTION_ADD_SIGN:
			// The presence of a flow node switches the sign labels to the writer wording.
			title.setText(Ext.isNull(flowNode) ? "加签" : "增加填写人");
			break;
		case ACTION_MODIFY_AUDITOR:
			title.setText("改审");
			break;
		case ACTION_MODIFY_SIGN:
			title.setText(Ext.isNull(flowNode) ? "改签" : "修改填写人");
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			EmployeeInfo result = (EmployeeInfo) ExtIntent.getExtraObj(data);
			LinearLayout list = (LinearLayout) find(R.id.task_modify_auditor_list);
			lastSelectUser = result;
			// Duplicates are rejected by TypeId.
			if (Ext.isNull(find(result.TypeId))) {
				if (actionCode == ACTION_ADD_AUDITOR || actionCode == ACTION_ADD_SIGN) {
					// Inserting at mySelf's index puts the new employee ahead of the current user;
					// for example, [A, me, B] becomes [A, new, me, B]. Without mySelf it is
					// appended.
					createRow(result.Name, result, users, list, true, mySelf != null ? users.indexOf(mySelf) : -1);
				} else {
					CacheRowView currentRow = findSelfRowView();
					if (Ext.isNotNull(currentRow)) {
						// Overwrites the mySelf object itself, so its entry in users and mySelf
						// now carry the picked employee's TypeId and Name.
						currentRow.data.TypeId = result.TypeId;
						currentRow.data.Name = result.Name;
						TextView tbxName = (TextView) find(currentRow.view, R.id.calendar_page_item_name);
						tbxName.setText(result.Name);
					}
				}
			} else {
				showToast("该员工已经存在！");
			}
		}
	}

	private CacheRowView findSelfRowView() {
		CacheRowView currentRow = null;
		LinearLayout list = (LinearLayout) find(R.id.task_modify_auditor_list);
		for (int i = 0, count = list.getChildCount(); i < count; i++) {
			View childView = list.getChildAt(i);
			CacheRowView rowView = (CacheRowView) childView.getTag();
			// Rows are matched by object identity, so the result is null when no row holds mySelf.
			if (rowView.data == mySelf) {
				currentRow = rowView;
				break;
			}
		}
		return currentRow;
	}

	private void createRow(String name, EmployeeInfo data, List<EmployeeInfo> source, LinearLayout list, boolean isAdd, int index) {
		View row = inflate(R.layout.schcedule_page_item);

		CacheRowView rowView = new CacheRowView();
		rowView.data = data;
		rowView.source = source;
		rowView.list = list;
		rowView.view = row;
		row.setTag(rowView);

		Ext.setTextView(name, row, R.id.calendar_page_item_name);
		setDeleteButton(data, isAdd, row, rowView);

		if (isAdd) {
			// When the TypeId is already present, the inflated row is neither added to source nor
			// shown.
			if (Ext.isNull(find(data.TypeId))) {
				if (index > -1) {
					source.add(index, data);
					list.addView(row, index);
				} else {
					source.add(data);
					list.addView(row);
				}
			}
		} else {
			list.addView(row);
		}
	}

	private void setDeleteButton(EmployeeInfo data, boolean isAdd, View row, CacheRowView rowView) {
		ImageButton btnDelete = (ImageButton) find(row, R.id.calendar_page_item_btnDelete);
		// Only rows newly added in an add action can be deleted, and never the current user's row.
		if (isAdd && (actionCode == ACTION_ADD_AUDITOR || actionCode == ACTION_ADD_SIGN) && (mySelf == null || mySelf != null && !data.TypeId.equals(mySelf.TypeId))) {
			btnDelete.setTag(rowView);
			btnDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CacheRowView cache = (CacheRowView) v.getTag();
					if (cache.data != mySelf) {
						// Removes the employee from the same list that save submits, and removes
						// its row from the layout.
						cache.source.remove(cache.data);
						cache.list.removeView(cache.view);
					}
				}
			});
		} else {
			btnDelete.setVisibility(View.GONE);
		}
	}

	/**
	 * Links one row's view to its employee and to the list and layout it must be removed from, and
	 * is stored as the view tag so a click handler can find them.
	 */
	private class CacheRowView {
		/*** 需要删除的对象（即从users中删除 ） */
		public EmployeeInfo data;
		/** 物理存储用户的数据 */
		public List<EmployeeInfo> source;
		/** 放当前View所在的父对象 */
		public LinearLayout list;
		/** 删除行的整个View */
		public View view;
	}
}
