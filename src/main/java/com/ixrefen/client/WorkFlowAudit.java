/*
 * Shows a screen where the user approves or signs one to-do item, which is read from the launching
 * intent, and sends the choice to the server. When the item has a workflow, the current node is
 * fetched first. Its flags decide which action radio buttons are shown. Choosing an action clears
 * mNextNode and, except for veto, fetches the next nodes: for the back action these become a
 * second radio group, and otherwise the first one becomes mNextNode. When that node needs a
 * hand-picked auditor, a panel opens an employee picker whose results land in mAuditors. Saving
 * may first ask for confirmation, then posts either a workflow FlowTask or a plain check/sign
 * FlowTask, and finishes with RESULT_OK on success.
 */
package com.ixrefen.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixrefen.client.queryobject.SelectEmployee;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.DataPortal;
import com.ixrefen.common.DialogOk;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.common.ExtNumber;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.Form;
import com.ixrefen.domain.EmployeeInfo;
import com.ixrefen.domain.FlowNode;
import com.ixrefen.domain.FlowParameter;
import com.ixrefen.domain.FlowTask;
import com.ixrefen.domain.ServiceType;
import com.ixrefen.domain.ToDoInfo;
import com.ixrefen.domain.BusinessType;
import com.ixrefen.domainbase.EmptyEntity;
import com.ixrefen.domainbase.EntityBase;

import java.util.LinkedList;
import java.util.List;

public class WorkFlowAudit extends Form {

	/**
	 * An AuditOrWritor value equal to this marks the next node as a writer node, which changes the
	 * validation toast and the submitted Style.
	 */
	private static final String FLAG_WRITER = "1";
	/**
	 * A next node whose WritorMode equals this needs its auditor picked by hand rather than
	 * assigned automatically.
	 */
	private static final String MANUAL_AUDITOR = "-1";
	/**
	 * Positional arguments: %1$s takes the item's TypeID and %2$s the user hash, and the path is
	 * appended to Ext.WEB_SITE_URL.
	 */
	private static final String FEE_OVER_AMOUNT_URL = "/m/Fee/FeeCheckBeforeDetail/?typeID=%1$s&uhash=%2$s";

	/**
	 * Employees picked through request code 100; setAuditorVisible empties it whenever the next
	 * node changes, so earlier picks are never sent for a different node.
	 */
	private List<EmployeeInfo> mAuditors = new LinkedList<EmployeeInfo>();
	/**
	 * Stays null for non-workflow items or when the node fetch fails, and saveToServer uses that
	 * to route to saveByCommon.
	 */
	private FlowParameter mCurrentNode;
	private FlowNode mNextNode;
	private RadioGroup mActions;
	private RadioGroup mBackNodes;
	private LinearLayout mAuditorList;
	/**
	 * Set in setView, which must run before every other method because they all read it.
	 */
	private ToDoInfo mDataCtx;

	private RadioGroup.OnCheckedChangeListener backNodeClick = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (mCurrentNode != null) {
				// The id is -1 when the group has no checked button; each back-node button's tag
				// is the FlowNode attached in checkNextNode.
				if (checkedId > -1) {
					FlowNode backNode = (FlowNode) WorkFlowAudit.this.findViewById(checkedId).getTag();
					setAuditorOption(backNode);
				}
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener flowActionClick = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (Ext.isNotNull(mCurrentNode)) {
				// 是否选择了操作。
				if (group.getCheckedRadioButtonId() > -1) {
					// The reset keeps a next node from an earlier action from being submitted;
					// checkNextNode sets it again later, and after a veto it stays null.
					mNextNode = null; // 注意此处置空
					// 如果选择了“否决”，则不获取下一节点
					if (getActionCode() != 2) {
						checkNextNode();
					}

					// 显示或隐藏“退回节点”
					LinearLayout backLayout = (LinearLayout) WorkFlowAudit.this.findViewById(R.id.task_audit_dismissLayout);
					// Only action code 1 (back) offers a choice of node to return to.
					backLayout.setVisibility(getActionCode() == 1 ? View.VISIBLE : View.GONE);
					// 清除可回退节点
					mBackNodes.removeAllViews();
				}
			}
		}

	};

	@Override
	public void initForm(Bundle savedInstanceState) {
		// setView must come first because it loads mDataCtx, which setOverAmountTip and the branch
		// below read.
		setView();
		setOverAmountTip();
		if (mDataCtx.IsWorkFlow) {
			getNode();
		} else {
			setCommonView();
		}
	}

	private void setView() {
		setContentView(R.layout.workflowaudit);
		mDataCtx = (ToDoInfo) ExtIntent.getExtraObj(getIntent());
		Ext.setTextView(mDataCtx.IsAudit ? "审批" : "签收", this, R.id.task_audit_title);
		mActions = (RadioGroup) findViewById(R.id.task_audit_rbtnGroup); // “一票通过”等
		mBackNodes = (RadioGroup) findViewById(R.id.task_audit_rbtnGroupDismiss); // “退回节点”等
		// 选择退回的节点
		mBackNodes.setOnCheckedChangeListener(backNodeClick);
	}

	// 获取当前流程节点
	private void getNode() {
		asyncData(new AsyncData() {
			public Object fetch() {
				return DataHelper.getNode(mDataCtx.RightObj.FlowTypeID);
			}

			public void after(Object resultObj) {
				@SuppressWarnings("unchecked")
				FetchResult<FlowParameter> result = Ext.checkResult((FetchResult<FlowParameter>) resultObj, false);
				if (Ext.isNotNull(result)) {
					mCurrentNode = result.firstEntity();
					setFlowView(); // 根据当前节点设置界面状态：设置操作选项
				}
			}
		});
	}

	// 费用超出预算时的提示
	private void setOverAmountTip() {
		WebView webView = (WebView) find(R.id.webView);

		// The fee page is loaded only for audits whose rights show fees; otherwise the WebView is
		// hidden.
		if (mDataCtx.IsAudit && mDataCtx.RightObj.IsFeeShow) {
			String url = String.format(Ext.WEB_SITE_URL + FEE_OVER_AMOUNT_URL, mDataCtx.TypeID, getUserHash());
			Ext.loadUrl(webView, url);
		} else {
			webView.setVisibility(View.GONE);
		}
	}

	private void setAuditorOption(FlowNode obj) {
		mNextNode = obj;
		if (isRequireAuditor()) {
			setAuditorVisible(View.VISIBLE);
		} else {
			setAuditorVisible(View.GONE);
		}
	}

	/**
	 * 如果没有自动获得下一节点的审批人，则需要手动指定。
	 */
	private boolean isRequireAuditor() {
		// With no action chosen, the action code is -1 and this returns false. Example: WritorMode
		// "-1", no picks yet and action 4 on a node where IsLastExecutor is true gives true; the
		// same case with IsLastExecutor false gives false. Once one employee is picked, mAuditors
		// is no longer empty and this returns false.
		return Ext.isNotNull(mNextNode) && mNextNode.WritorMode.equals(MANUAL_AUDITOR) && mAuditors.isEmpty() && (getActionCode() == 8 || getActionCode() == 1 || (getActionCode() == 4 && mCurrentNode.IsLastExecutor));
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Matches the request code used by the auditor button in actionClick.
			case 100:
				SelectEmployee.FillEmployee(data, mAuditors, mAuditorList);
				break;
			}
		}
	}

	private void setFlowView() {
		// mAuditorList is assigned only here, so setAuditorVisible works only after setFlowView
		// has run in workflow mode.
		mAuditorList = (LinearLayout) findViewById(R.id.task_audit_listAuditor); // 手动选择审批人的那个列表
		mActions.removeAllViews();
		// The listener is attached only in workflow mode, so the common-mode buttons never trigger
		// next-node lookups.
		mActions.setOnCheckedChangeListener(flowActionClick);
		// Workflow action codes: 8 all-pass, 1 back, 4 pass, 2 veto. Each is stored as the
		// button's tag and sent as AuditOrWritor's companion AuditAction.
		if (mCurrentNode.AllPass) {
			mActions.addView(createItem("一票通过", 8));
		}
		if (mCurrentNode.Dismiss) {
			mActions.addView(createItem("撤销", 1));
		}
		if (mCurrentNode.Pass) {
			mActions.addView(createItem("通过", 4));
		}
		if (mCurrentNode.Veto) {
			mActions.addView(createItem("否决", 2));
		}
	}

	private RadioButton createItem(String text, Object tag) {
		// The tag carries the action code, and getActionCode reads it back as an Integer.
		return Globals.createRadioButton(this, -1, text, tag);
	}

	/*
	 * 以下对象类型不允许忽略
	 */
	private boolean enableIgnore() {
		return mDataCtx.ObjectType != BusinessType.CarUseApplyBill && 
				mDataCtx.ObjectType != BusinessType.CarMaintainBill && 
				mDataCtx.ObjectType != BusinessType.OfficeProductStorageOutBill && 
				mDataCtx.ObjectType != BusinessType.OfficeProductStorageInBill;
	}

	private void setCommonView() {
		mActions.removeAllViews();
		if (mDataCtx.IsAudit) {
			// Common mode uses its own codes, which are sent as CheckOrSingActionType: audit 0 to
			// 3 and sign 0 to 2, and ignore is left out for the four types excluded by
			// enableIgnore.
			mActions.addView(createItem("通过", 0));
			mActions.addView(createItem("否决", 1));
			mActions.addView(createItem("待审", 2));
			if (enableIgnore()) {
				mActions.addView(createItem("忽略", 3));
			}
		} else {
			mActions.addView(createItem("未签收", 0));
			mActions.addView(createItem("已签收", 1));
			if (enableIgnore()) {
				mActions.addView(createItem("忽略", 2));
			}
		}
	}

	public void actionClick(View v) {
		switch (v.getId()) {
		case R.id.task_audit_btnSave:
			save();
			break;
		case R.id.task_audit_btnAuditor:
			SelectEmployee.startActivity(mThis, 100, mDataCtx.ObjectType, 3, true, null);
			break;
		default:
			break;
		}
	}

	private void save() {
		// Codes 4 and 8 are the workflow passes; code 0 matches common-mode pass, and in sign mode
		// it also matches the first sign option.
		if (mDataCtx.RightObj.IsFeeCheck && (getActionCode() == 4 || getActionCode() == 8 || getActionCode() == 0)) {
			showDialog("费用已经超出预算，是否继续？", new DialogOk() {
				public void excute() {
					saveToServer();
				}
			});
		} else {
			saveToServer();
		}
	}

	private void saveToServer() {
		if (mCurrentNode != null) {
			saveByFlow();
		} else {
			saveByCommon();
		}
	}

	private void checkNextNode() {
		asyncData(new AsyncData() {
			public Object fetch() {
				// The selected action code is sent as a string, because the next node depends on
				// which action was chosen.
				return DataHelper.getNextNode(mDataCtx.RightObj.FlowTypeID, mCurrentNode.NodeId, Integer.toString(getActionCode()));
			}

			public void after(Object resultObj) {
				@SuppressWarnings("unchecked")
				FetchResult<FlowNode> result = Ext.checkResult((FetchResult<FlowNode>) resultObj, false);
				if (result != null) {
					if (Ext.isNotNullOrEmpty(result.Entities)) {
						// 退回节点
						if (getActionCode() == 1) {
							for (FlowNode node : result.Entities) {
								mBackNodes.addView(createItem(node.NodeName, node));
							}
						} else {
							// 根据下一节点设置审批人选项
							setAuditorOption(result.Entities.get(0));
						}
					} else {
						// With no next node the auditor panel is hidden and mNextNode stays null
						// from the listener's reset.
						setAuditorVisible(View.GONE);
					}
				}
			}
		});
	}

	private void setAuditorVisible(int visiblity) {
		Ext.setVisibility(visiblity, this, R.id.task_audit_auditorLayout);
		// Clears both the displayed picks and mAuditors, so picks made for a previous next node
		// are dropped.
		mAuditorList.removeAllViews();
		mAuditors.clear();
	}

	private void submit(final EntityBase obj, final ServiceType methord) {
		asyncData(new AsyncData() {
			public Object fetch() {
				return DataPortal.Save(methord.toString(), obj);
			}

			public void after(Object resultObj) {
				@SuppressWarnings("unchecked")
				FetchResult<EmptyEntity> result = Ext.checkResult((FetchResult<EmptyEntity>) resultObj, false);
				if (result != null) {
					// Only a non-null checked result closes the screen; otherwise it stays open so
					// the user can retry.
					setResult(RESULT_OK, null);
					WorkFlowAudit.this.finish();
				}
			}
		});
	}

	private int getActionCode() {
		// Looks up the checked button and unboxes its Integer tag; returns -1 when nothing is
		// checked.
		return mActions.getCheckedRadioButtonId() > -1 ? (Integer) findViewById(mActions.getCheckedRadioButtonId()).getTag() : -1;
	}

	private boolean validateFlow() {
		boolean res = true;
		// 如果没有选择“审批方式”，提示用户。
		if (getActionCode() <= -1) {
			showToast("请选择操作！");
			res = false;
		} else if (getActionCode() == 1 && Ext.isNull(mNextNode)) { // 选择了“退回”，则检查是否选择了要“退回的节点”
			showToast("请选择要撤回的步骤！");
			res = false;
		} else if (isRequireAuditor()) {
			// 添加“选择审批人”或“填写人”
			showToast(FLAG_WRITER.equals(mNextNode.AuditOrWritor) ? "请选择填写人！" : "请选择审批人！");
			res = false;
		}
		return res;
	}

	private void saveByFlow() {
		if (validateFlow()) {
			int actionId = getActionCode();
			FlowTask obj = new FlowTask();
			obj.AuditAction = actionId; // 操作类型
			obj.NodeId = mCurrentNode.NodeId;

			if (actionId == 2) {
				// 如果是否决，则强制指定为false，即不需要选择审批人，流程直接结束
				obj.IsHand = "0";
				// A veto ends the flow, so no next node or auditors are sent.
				obj.NextNodeId = "-1";
			} else {
				// 下一节点需手动指定审批人时设置为"1"，并提交所选的审批人
				String  isHand = "0";
				if (mNextNode == null) {
					isHand =  "0";
				} else if (mNextNode.WritorMode.equals(MANUAL_AUDITOR) && (actionId == 8 || actionId == 1 || actionId == 4 && mCurrentNode.IsLastExecutor)) {
					isHand =  "1";
				}
				obj.IsHand = isHand;
				if (isHand.equals("1")) {
					// This is the same list the picker fills, not a copy made here.
					obj.NextEmployees = mAuditors;
				}
				if (mNextNode != null){
					obj.NextNodeId =  mNextNode.NodeId; // 下一节点
				}
			}
			obj.FlowId = mCurrentNode.FlowID; 
			obj.TypeId = mCurrentNode.TypeId; // 审批单据ID
			obj.SignId = mCurrentNode.SignId;
			obj.IsFeeCheck = mDataCtx.RightObj.IsFeeCheck; 
			obj.Remark = Ext.getEditText(this, R.id.task_audit_content); // 批注
			if (Ext.isNotNull(mNextNode)) {
				if (Ext.isNotNullOrEmpty(mNextNode.AuditOrWritor)) {
					// "Writor" when AuditOrWritor is "1", otherwise "Signatary".
					obj.Style = mNextNode.AuditOrWritor.equals(FLAG_WRITER) ? "Writor" : "Signatary";
				} else {
					showToast("getAuditOrWritor属性为null");
				}
			}
			submit(obj, ServiceType.SaveWorkFlowCheck);
		}
	}

	private void saveByCommon() {
		int actionId = getActionCode();
		if (actionId <= -1) {
			showToast("请选择操作！");
		} else {
			FlowTask obj = new FlowTask();
			// The Id comes from CheckID for audits and SignID for signs, and CheckOrSing is 1 for
			// audit and 2 for sign.
			obj.Id = ExtNumber.toString(mDataCtx.IsAudit ? mDataCtx.RightObj.CheckID : mDataCtx.RightObj.SignID);
			obj.CheckOrSing = mDataCtx.IsAudit ? 1 : 2;
			obj.CoObjectID = mDataCtx.TypeID;
			obj.CrmBizObjectType = mDataCtx.ObjectType;
			obj.CheckOrSingActionType = actionId;
			// Unlike the workflow path, TypeId here is the current user's type id rather than the
			// node's.
			obj.TypeId = getUserTypeId();
			obj.Remark = Ext.getEditText(this, R.id.task_audit_content);
			obj.LastModifyDate = mDataCtx.LastModifyDate;
			obj.IsFeeCheck = mDataCtx.RightObj.IsFeeCheck;
			submit(obj, ServiceType.SetCheckOrSign);
		}
	}
}
