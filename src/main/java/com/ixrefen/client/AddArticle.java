/*
 * Activity screen for composing and saving a topic under a chosen category, with a subject, a
 * description, attachments and optional auditor and signer lists. The category either arrives with
 * the launching Intent, which hides the picker button, or comes back from SelectColumn. In both
 * cases setColumnOption applies it: it checks the add permission through getLimit, which enables
 * or disables the save button, and it may preload default auditors and signers. Employee pickers
 * return through onActivityResult, and saveClick validates the input before save copies the form
 * into dataCtx and submits it. The working state survives recreation through four Bundle keys.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixrefen.client.form.FileForm;
import com.ixrefen.client.queryobject.SelectEmployee;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.domain.BbsTopicInfo;
import com.ixrefen.domain.CategoryInfo;
import com.ixrefen.domain.EmployeeInfo;
import com.ixrefen.domain.KeyValuePair;
import com.ixrefen.domain.PermissionInfo;
import com.ixrefen.domain.ServiceType;

import java.util.ArrayList;

/**
 * @ClassName: AddArticle
 * @Description: 发布信息
 */

public class AddArticle extends FileForm {
	/**
	 * Each list is the data behind its row container (auditors to listAuditor, signers to
	 * listSigner), so the two must be changed together or reBuildView shows stale rows.
	 */
	private ArrayList<EmployeeInfo> auditors = new ArrayList<EmployeeInfo>();
	private ArrayList<EmployeeInfo> signers = new ArrayList<EmployeeInfo>();
	private LinearLayout listAuditor;
	private LinearLayout listSigner;
	// 审核角色
	private static final String CHECKER = "Signatary";
	// 签收角色
	private static final String SIGNER = "Receiver";
	// 主数据集
	private BbsTopicInfo dataCtx;
	// 主题栏目
	private CategoryInfo column;
	/**
	 * These Bundle keys must stay distinct, or one saved value would overwrite another in
	 * onSaveInstanceState.
	 */
	private static String condataCtx = "dataCtx";
	private static String concolumn = "column";
	private static String conauditors = "auditors";
	private static String consigners = "signers";

	/**
	 * A requestCode of -1 or lower starts the screen without expecting a result; the category is
	 * attached only when Ext.isNotNull accepts it.
	 */
	public static void startActivity(Activity context, int requestCode,
			CategoryInfo data) {
		Intent intent = new Intent(context, AddArticle.class);
		if (Ext.isNotNull(data)) {
			intent.putExtra("DATA_KEY_0", data);
		}
		if (requestCode > -1) {
			context.startActivityForResult(intent, requestCode);
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * Android calls this after onCreate, and initForm skips its setup when a saved state exists,
	 * so dataCtx, column and both lists come only from here on recreation; reBuildView then
	 * redraws the rows from the restored lists.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		dataCtx = (BbsTopicInfo) savedInstanceState
				.getSerializable(condataCtx);
		column = (CategoryInfo) savedInstanceState.getSerializable(concolumn);
		auditors = (ArrayList<EmployeeInfo>) savedInstanceState
				.getSerializable(conauditors);
		signers = (ArrayList<EmployeeInfo>) savedInstanceState
				.getSerializable(consigners);
		reBuildView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(condataCtx, dataCtx);
		outState.putSerializable(concolumn, column);
		outState.putSerializable(conauditors, auditors);
		outState.putSerializable(consigners, signers);
	}

	@Override
	protected void reBuildView() {
		// The employee rows are redrawn before the superclass rebuilds the rest of the form.
		RowViewUser.refreshshow(auditors, listAuditor);
		RowViewUser.refreshshow(signers, listSigner);
		super.reBuildView();
	}

	@Override
	public void initForm(Bundle savedInstanceState) {
		setContentView(R.layout.add_article);
		setFieldView();
		// Fields are set up only on a fresh start; on recreation onRestoreInstanceState fills them
		// instead.
		if (savedInstanceState == null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				column = (CategoryInfo) bundle.getSerializable("DATA_KEY_0");
				// A category supplied by the caller is fixed, so its picker button is hidden
				// before the category is applied.
				Ext.setGone(this, R.id.add_article_btnColumn);
				setColumnOption();
			} else {
				// An empty category has no TypeId, so saveClick refuses to save until the user
				// picks one.
				column = new CategoryInfo();
			}
			dataCtx = new BbsTopicInfo();
			dataCtx.Annexs = new ArrayList<>();
			signers = new ArrayList<EmployeeInfo>();
			auditors = new ArrayList<EmployeeInfo>();
			creatUploadView(dataCtx,R.id.fileLayout, false);
		}
	}

	private void setFieldView() {
		listSigner = (LinearLayout) findViewById(R.id.multiemployee_sign_layout_list);
		listAuditor = (LinearLayout) findViewById(R.id.multiemployee_audit_layout_list);
		Ext.setOnClick(this, R.id.add_article_btnColumn, categoryClick);
		Ext.setOnClick(this, R.id.multiemployee_audit_layout_btn, auditorClick);
		Ext.setOnClick(this, R.id.multiemployee_sign_layout_btn, signerClick);
	}

	/**
	 * Runs asynchronously; after() enables the save button only when the request succeeded,
	 * returned at least one entity and the first entity has AddBbs set. A failure shows the server
	 * message, and a null result is treated as a timeout.
	 */
	public void getLimit() {
		asyncData(new AsyncData() {
			@Override
			public Object fetch() {
				return DataHelper.GetLimit(Integer.toString(19),
						getUserTypeId(), column.TypeId, null);
			}

			@Override
			public void after(Object resultObj) {
				FetchResult<PermissionInfo> result = (FetchResult<PermissionInfo>) resultObj;
				Button btnSave = (Button) findViewById(R.id.add_article_btnSave);
				if (result != null) {
					if (result.IsSuccess) {
						btnSave.setEnabled(Ext.isNotNullOrEmpty(result.Entities)
								&& result.Entities.get(0).AddBbs);
					} else {
						btnSave.setEnabled(false);
						showToast(result.Msg);
					}
				} else {
					btnSave.setEnabled(false);
					showToast("访问超时！");
				}
			}
		});
	}

	/**
	 * CrmBizEmployee key 1 holds auditors and key 2 holds signers, matching the role codes given
	 * to SelectEmployee. An empty list removes any earlier entry.
	 */
	public void save() {
		dataCtx.Subject = Ext.getEditText(mThis, R.id.add_article_subject);
		dataCtx.CreatorTypeID = getUserTypeId();
		dataCtx.NeedAudit = column.NeedAudit;
		// IsFinish is true only when OptionFinish is exactly "1"; any other value, including null,
		// gives false.
		dataCtx.IsFinish = "1".equals(column.OptionFinish);
		dataCtx.ColumnTypeID = column.TypeId;
		dataCtx.CreatorIP = "";
		dataCtx.Description = Ext.getEditText(mThis, R.id.add_article_description);
		// Replaces the list created in initForm with the one held by AnnexInfoData.
		dataCtx.Annexs = AnnexInfoData.Annexs;
		if (Ext.isNotNullOrEmpty(auditors)) {
			dataCtx.CrmBizEmployee.put(1,
					KeyValuePair.toListByEmployee(auditors));
		} else {
			dataCtx.CrmBizEmployee.remove(1);
		}
		if (Ext.isNotNullOrEmpty(signers)) {
			dataCtx.CrmBizEmployee.put(2,
					KeyValuePair.toListByEmployee(signers));
		} else {
			dataCtx.CrmBizEmployee.remove(2);
		}
		save(ServiceType.SaveDayNews.toString(), dataCtx);
	}

	@Override
	public void saveClick(View v) {
		// Both a non-empty subject and a category TypeId are required; a category reset by
		// setColumnOption fails this check.
		if (Ext.isNotNullOrEmpty(Ext.getEditText(this, R.id.add_article_subject))
				&& Ext.isNotNullOrEmpty(column.TypeId)) {
			save();
		} else {
			showToast("请输入主题，栏目！");
		}

	}

	private View.OnClickListener categoryClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AddArticle.this, SelectColumn.class);
			// Request code 102 is handled in onActivityResult, which applies the returned
			// category.
			startActivityForResult(intent, 102);
		}
	};

	private View.OnClickListener auditorClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Request 100 with role code 1 fills the auditors, matching key 1 in save.
			SelectEmployee.startActivity(mThis, 100, 19, 1, true, null);
		}
	};

	private View.OnClickListener signerClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Request 101 with role code 2 fills the signers, matching key 2 in save.
			SelectEmployee.startActivity(mThis, 101, 19, 2, true, null);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers leave the current lists and category untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				SelectEmployee.FillEmployee(data, auditors, listAuditor);
				break;
			case 101:
				SelectEmployee.FillEmployee(data, signers, listSigner);
				break;
			case 102:
			    column = (CategoryInfo) data.getExtras().getSerializable("DATA_KEY_0");
				setColumnOption();
				break;
			}
		}
	}

	/**
	 * Loads the column's default employees and sorts each by Style, "Signatary" into the auditors
	 * and "Receiver" into the signers; any other style is ignored.
	 */
	private void getCheckAndSigner() {
		asyncData(new AsyncData() {

			@Override
			public Object fetch() {
				return DataHelper.getBbsCheckAndSign(column.TypeId);
			}

			@Override
			public void after(Object resultObj) {
				FetchResult<EmployeeInfo> result = Ext.checkResult(
						(FetchResult<EmployeeInfo>) resultObj, false);
				if (Ext.hasEntityList(result)) {
					for (EmployeeInfo data : result.Entities) {
						if (data.Style.equals(CHECKER)) {
							RowViewUser.add(data, auditors, listAuditor);
						} else if (data.Style.equals(SIGNER)) {
							RowViewUser.add(data, signers, listSigner);
						}
					}
				}
			}
		});

	}

	/**
	 * Applies the selected column: checks the add permission and shows the
	 * auditor/signer lists when the column needs auditing.
	 */
	private void setColumnOption() {
		// Without add permission the category is replaced by an empty one, so saveClick keeps
		// rejecting until another category is chosen.
		if (column.HasAdd) {
			getLimit();
			Ext.setEditText(column.Name, this, R.id.add_article_column);
			// The row views and the auditors and signers lists are cleared here.
			auditors.clear();
			signers.clear();
			listAuditor.removeAllViews();
			listSigner.removeAllViews();
			if (column.NeedAudit) {
				// The defaults are fetched only after both lists have been cleared, so picking a
				// second column does not mix its people with the first column's.
				getCheckAndSigner();
				Ext.setVisible(mThis, R.id.add_article_auditorLayout, 
						R.id.multiemployee_sign_layout,	R.id.multiemployee_audit_layout);
			} else {
				Ext.setGone(mThis, R.id.add_article_auditorLayout, 
						R.id.multiemployee_sign_layout, R.id.multiemployee_audit_layout);
			}
		} else {
		    column = new CategoryInfo();
			showToast("所选栏目没有新建权限，请重新选择！");
		}
	}

}
