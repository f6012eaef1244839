/*
 * Builds and submits a form for creating a fee record. It first loads a template config in the
 * background and creates the master field editors from it. In multi-line mode it also keeps a list
 * of fee-item detail rows in step with `detaildata`: each row view is tagged with its own
 * FeeItemInfo, and `setDetailData` copies the row widgets back into those items before a save or a
 * state save. Auditors, signers, counterparties and per-row values come back from picker
 * activities through request codes in `onActivityResult`. `currentRow` remembers which detail row
 * opened a picker, so the result lands in that row. Saving validates the form, fills the master
 * entity, posts master and detail together, and then either opens the next-flow-user screen or
 * finishes.
 */
package com.ixrefen.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ixrefen.client.field.FieldBase;
import com.ixrefen.client.field.FieldBuilder;
import com.ixrefen.client.field.FieldEditorMap;
import com.ixrefen.client.form.DyncFieldForm;
import com.ixrefen.client.queryobject.SelectEmployee;
import com.ixrefen.client.queryobject.SelectInterunit2;
import com.ixrefen.client.queryobject.SelectObjectBase;
import com.ixrefen.client.queryobject.SetFlowNextUser;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.ModuleHelper;
import com.ixrefen.common.DateHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.SingleChoiceOk;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.time.DateOption;
import com.ixrefen.common.time.DateSetListener;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.SaveAfterByString;
import com.ixrefen.domain.CoObjectInfo;
import com.ixrefen.domain.CoObjectQueryFilter;
import com.ixrefen.domain.EmployeeInfo;
import com.ixrefen.domain.EntityWrapper;
import com.ixrefen.domain.FeeInfo;
import com.ixrefen.domain.FeeItemInfo;
import com.ixrefen.domain.FeeTypeInfo;
import com.ixrefen.domain.FieldDef;
import com.ixrefen.domain.FlowNextUser;
import com.ixrefen.domain.IdNamePair;
import com.ixrefen.domain.InterunitInfo;
import com.ixrefen.domain.KeyValuePair;
import com.ixrefen.domain.SelectUserParam;
import com.ixrefen.domain.ServiceType;
import com.ixrefen.domain.TemplateConfig;
import com.ixrefen.domain.TreeInfo;
import com.ixrefen.domain.BusinessType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class AddFee extends DyncFieldForm {

	/**
	 * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; each list is written
	 * and read under the same key.
	 */
	private static String coninterunits = "interunits";
	private static String conauditors = "auditors";
	private static String consigners = "signers";
	private static String condetaildata = "detaildata";
	private static String concurrentrow = "currentrow";
	/**
	 * Filled by the pickers with codes 103 and 104, or replaced by setFlowDefaultUser. When
	 * EnableFlow is "0", prepareData sends them under CrmBizEmployee keys 1 and 2.
	 */
	public ArrayList<EmployeeInfo> auditors = new ArrayList<EmployeeInfo>();
	public ArrayList<EmployeeInfo> signers = new ArrayList<EmployeeInfo>();
	private ArrayList<InterunitInfo> interunits = new ArrayList<InterunitInfo>();// 往来单位
	/**
	 * Holds one item per child view of detailList, in the same order. A row's view tag is the same
	 * object as its entry here, so setDetailData updates entries in place.
	 */
	private ArrayList<FeeItemInfo> detaildata = new ArrayList<FeeItemInfo>();

	@Override
	public void initForm(Bundle savedInstanceState) {

		setContentView(R.layout.add_fee);

		if (ModuleHelper.hasCustomer() == false) {
			Ext.setGone(this, R.id.interunitRowLine, R.id.multiinterunit_layout);
		}

		mObjectType = BusinessType.Fee;
		detailList = (LinearLayout) find(R.id.detailList);
		mPageType = 4;
		mLayout = (LinearLayout) findViewById(R.id.layout);

		// On a fresh start the template config is fetched. When state is being restored nothing is
		// built here, because onRestoreInstanceState rebuilds the views from the saved lists.
		if (savedInstanceState == null) {

			getTypeFieldDef();
			return;
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The lists must be restored before reBuildView, since it draws them and recreates one
		// detail row per item.
		interunits = (ArrayList<InterunitInfo>) savedInstanceState
				.getSerializable(coninterunits);
		auditors = (ArrayList<EmployeeInfo>) savedInstanceState
				.getSerializable(conauditors);
		signers = (ArrayList<EmployeeInfo>) savedInstanceState
				.getSerializable(consigners);
		detaildata = (ArrayList<FeeItemInfo>) savedInstanceState
				.getSerializable(condetaildata);
		reBuildView();
		// A view reference cannot go into a Bundle, so the row is saved by index. Rows are rebuilt
		// in detaildata order, so index 2 maps back to the third item's new view; -1 means no row
		// was active.
		int row = savedInstanceState.getInt(concurrentrow, -1);
		if (row >= 0) {
			currentRow = detailList.getChildAt(row);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Copies typed values out of the row widgets first. Without this, edits made since the
		// last sync would be lost when detaildata is serialized.
		setDetailData();
		outState.putSerializable(coninterunits, interunits);
		outState.putSerializable(conauditors, auditors);
		outState.putSerializable(consigners, signers);
		outState.putSerializable(condetaildata, detaildata);
		outState.putInt(concurrentrow, currentRow == null ? -1 : detailList.indexOfChild(currentRow));
	}

	@Override
	protected void reBuildView() {
		// Passing false skips creating the upload view, which is only made on the first build.
		createFieldControl(false);

		LinearLayout list = (LinearLayout) findViewById(R.id.multiemployee_audit_layout_list);
		RowViewUser.refreshshow(auditors, list);

		list = (LinearLayout) findViewById(R.id.multiemployee_sign_layout_list);
		RowViewUser.refreshshow(signers, list);

		list = (LinearLayout) findViewById(R.id.multiinterunit_layout_list);
		RowViewInterunit.refreshshow(interunits, list);

		// Adds rows with isnew false, so items already in detaildata are not appended a second
		// time.
		rebuilddetailrow();

		super.reBuildView();
	}

	/**
	 * Clears both lists and their views. It then parses the StyleID field's JSON list of fee types
	 * and fills auditors and signers from the first type whose TypeID matches. If no type matches
	 * or the JSON is empty, both lists stay empty.
	 */
	public void setFlowDefaultUser(String typeId) {
		auditors.clear();
		signers.clear();
		((LinearLayout) findViewById(R.id.multiemployee_audit_layout_list)).removeAllViews();
		((LinearLayout) findViewById(R.id.multiemployee_sign_layout_list)).removeAllViews();
		FieldDef fd = FieldDef.find(mTemplateConfig.MasterFields.FieldInfo,
				"StyleID");
		if (Ext.isNotNullOrEmpty(fd.ValueRangeWithObject)) {
			List<FeeTypeInfo> types = JSON.parseObject(
					fd.ValueRangeWithObject,
					new TypeReference<List<FeeTypeInfo>>() {
					});
			for (FeeTypeInfo type : types) {
				if (type.TypeID.equals(typeId)) {

					if (Ext.isNotNullOrEmpty(type.CheckerList)) {
						LinearLayout list = (LinearLayout) findViewById(R.id.multiemployee_audit_layout_list);
						auditors = KeyValuePair.toEmployeeList(type.CheckerList);
						RowViewUser.refreshshow(auditors, list);
					}
					if (Ext.isNotNullOrEmpty(type.SingerList)) {
						LinearLayout list = (LinearLayout) findViewById(R.id.multiemployee_sign_layout_list);
						signers = KeyValuePair.toEmployeeList(type.SingerList);
						RowViewUser.refreshshow(signers, list);
					}
					// Only the first matching type is used.
					break;
				}
			}
		}
	}

	/**
	 * Checks run in order: template config, master entity, an empty detail list in multi-line
	 * mode, field values, then the detail rows. A failed check shows a toast and returns false,
	 * and true comes back only when every check passes.
	 */
	private boolean validateData() {
		boolean result = false;
		if (Ext.isNull(mTemplateConfig)) {
			showToast("无法获取模版配置信息！");
		} else if (Ext.isNull(mMasterEntity)) {
			showToast("没有输入相关信息！");
		} else {
			FeeInfo mEntity = (FeeInfo) getDataObj();
			// "1" is the MULTI_LINE edit method, the only mode that requires detail rows.
			if (mEntity.EditMethod.equals("1")
					&& Ext.isNullOrEmpty(detaildata)) {
				showToast("请输入费用明细！");
			} else if (EntityValueChecked()) {
				result = validateDetail();
			}
		}

		return result;
	}

	private boolean validateDetail() {
		boolean result = false;
		// FeeType is read from row tags, so the rows must be synced first. Otherwise a fee type
		// picked after the last sync would still look empty.
		setDetailData();
		FeeInfo mEntity = (FeeInfo) getDataObj();
		if (mEntity.EditMethod.equals("1")) {

			if (detaildata.size() == 0) {
				showToast("请输入费用明细！");
				return result;
			}

			// The first row without a fee type stops validation with a toast.
			for (FeeItemInfo item : detaildata) {
				if (Ext.isNullOrEmpty(item.FeeType)) {
					showToast("请输入科目！");
					return result;
				}
			}

			result = true;
		} else {
			// In single-line mode the detail rows are not checked.
			result = true;
		}

		return result;
	}

	@Override
	public void actionClick(View v) {

		switch (v.getId()) {
		case R.id.btnSave:
			// Runs on every save click, before validation and whether or not validation passes.
			deleteTempFile(mMasterEntity);
			if (validateData()) {
				prepareData();
				// Master entity and detail list are posted together as one wrapper.
				EntityWrapper<FeeItemInfo> wp = new EntityWrapper<FeeItemInfo>();
				wp.MasterData = mMasterEntity;
				wp.Detail1Data = detaildata;
				SaveByString(ServiceType.AddFee.toString(), wp,
						new SaveAfterByString() {
							@Override
							public void excute(String resultString) {
								FetchResult<FlowNextUser> result = null;
								// A null response string leaves result null before it reaches
								// checkResult.
								if (resultString != null) {
									result = JSON
											.parseObject(
													resultString,
													new TypeReference<FetchResult<FlowNextUser>>() {
													});
								}
								result = Ext.checkResult(result, false);
								if (Ext.isNotNull(result)) {
									FlowNextUser flowNextUser = Ext
											.firstOrDefault(result.Entities);
									// If the server names a next flow user, the flow screen opens
									// under code 106, and its OK result finishes this form.
									// Otherwise the form finishes at once.
									if (Ext.isNotNull(flowNextUser)) {
										SetFlowNextUser.startActivity(mThis,
												106, flowNextUser, 0);
									} else {
										finishOk();
									}
								}

							}

						});
			}
			break;
		case R.id.detailBtnAdd:
			// A new empty item goes through AddDetailRow with isnew true, which appends it to
			// detaildata and scrolls to the bottom.
			FeeItemInfo itemAdd = new FeeItemInfo();
			final FeeItemInfo detailADD = itemAdd;
			AddDetailRow(detailADD, true);
			break;
		case R.id.multiemployee_audit_layout_btn:
			// The current auditors are passed as MultiList, and the selection returns under code
			// 103. The signer picker below works the same way with code 104.
			SelectUserParam paramuser = new SelectUserParam();
			paramuser.ObjectType = BusinessType.Fee;
			paramuser.UserOption = 1;
			paramuser.MultiList = IdNamePair.toListByEmployee(auditors);
			paramuser.MultiSelect = true;
			paramuser.ShowGroup = true;
			paramuser.GroupType = "FeeCheck";
			SelectEmployee.startActivity(mThis, 103, paramuser);
			break;
		case R.id.multiemployee_sign_layout_btn:
			SelectUserParam paramSign = new SelectUserParam();
			paramSign.ObjectType = BusinessType.Fee;
			paramSign.UserOption = 1;
			paramSign.MultiList = IdNamePair.toListByEmployee(signers);
			paramSign.MultiSelect = true;
			paramSign.ShowGroup = true;
			paramSign.GroupType = "FeeSign";
			SelectEmployee.startActivity(mThis, 104, paramSign);
			break;
		case R.id.multiinterunit_layout_btn:
			// Multi-select counterparty picker; the result returns under code 102 and fills
			// interunits.
			CoObjectQueryFilter filterinterunit = new CoObjectQueryFilter();
	
			filterinterunit.multiSelect = true;
			SelectObjectBase.startSelectObjectActivity(mThis,
					SelectInterunit2.class, 102, filterinterunit);
			break;
		}
	}

	/**
	 * Copies counterparties, flow employees and attachments into the master entity just before
	 * posting.
	 */
	private void prepareData() {
		FeeInfo mEntity = (FeeInfo) getDataObj();
		if (Ext.isNotNullOrEmpty(interunits)) {
			mEntity.CoObject = CoObjectInfo.toInterunitCoObjectList(interunits);
		}

		// The employee lists are written only when the EnableFlow config value equals "0".
		boolean ef = KeyValuePair.find(mTemplateConfig.ConfigData, "EnableFlow").Value
				.equals("0");

		if (ef) {
			if (Ext.isNotNullOrEmpty(auditors)) {

				// Key 1 holds auditors and key 2 holds signers. An empty list removes its key, so
				// an entry put by an earlier save attempt does not stay on the entity.
				mEntity.CrmBizEmployee.put(1,
						KeyValuePair.toListByEmployee(auditors));
			} else {
				mEntity.CrmBizEmployee.remove(1);
			}
			if (Ext.isNotNullOrEmpty(signers)) {
				mEntity.CrmBizEmployee.put(2,
						KeyValuePair.toListByEmployee(signers));
			} else {
				mEntity.CrmBizEmployee.remove(2);
			}
		}

		// 设置附件
		mEntity.Annexs = AnnexInfoData.Annexs;
	}

	private void setDetailData() {
		// Walks the rows in view order and casts each row's tag to its FeeItemInfo. Each
		// picker-backed field keeps its display name as the text and its id as the view tag, and
		// both are copied.
		int rows = detailList.getChildCount();

		for (int index = 0; index < rows; index++) {

			View view = detailList.getChildAt(index);
			String qty = "";

			FeeItemInfo item = (FeeItemInfo) view.getTag();
			item.FeeTypeName = Ext.getEditText(view, R.id.typeName);
			item.FeeType = Ext.getTagString(view, R.id.typeName);
			item.RealDate = Ext.getTagString(view, R.id.date);
			item.InterunitTypeId = Ext.getTagString(view, R.id.interunit);
			item.InterunitName = Ext.getEditText(view, R.id.interunit);
			item.FeeUseTypeID = Ext.getTagString(view, R.id.user);
			item.FeeUseName = Ext.getEditText(view, R.id.user);
			item.Department = Ext.getTagString(view, R.id.department);
			item.DepartmentName = Ext.getEditText(view, R.id.department);
			item.Remark = Ext.getEditText(view, R.id.remark);
			qty = Ext.getEditText(view, R.id.amount);
			// A blank or unparsable amount, such as a lone ".", sets Money to zero.
			try {
				item.Money = Double.parseDouble(qty);
			} catch (NumberFormatException e) {
				item.Money = 0;
			}

		}
	}

	/**
	 * Does the reverse of setDetailData: each name goes into the widget text and each id into the
	 * widget tag, so a later setDetailData reads back the same values.
	 */
	private void showDetailData(View view, FeeItemInfo item) {

		Ext.setTextView(item.FeeTypeName, view, R.id.typeName);
		Ext.setTagString(view, R.id.typeName, item.FeeType);

		Ext.setTextView(item.RealDate, view, R.id.date);
		Ext.setTagString(view, R.id.date, item.RealDate);
		Ext.setTextView(item.InterunitName, view, R.id.interunit);
		Ext.setTagString(view, R.id.interunit, item.InterunitTypeId);

		Ext.setTextView(item.FeeUseName, view, R.id.user);
		Ext.setTagString(view, R.id.user, item.FeeUseTypeID);

		Ext.setTextView(item.DepartmentName, view, R.id.department);
		Ext.setTagString(view, R.id.department, item.Department);

		// Zero shows as a blank field. For example, 12.5 shows "12.5" but 0 shows "", which
		// setDetailData then reads back as zero.
		Ext.setTextView(item.Money == 0 ? "" : Double.toString(item.Money),
				view, R.id.amount);

		Ext.setTextView(item.Remark, view, R.id.remark);
	}

	/**
	 * Skips rebuilding when detaildata is null, for example when no list was restored.
	 */
	private void rebuilddetailrow() {
		if (detaildata != null) {
			for (FeeItemInfo item : detaildata) {

				AddDetailRow(item, false);
			}
		}
	}

	/**
	 * The detail row whose picker button was pressed last. The results for codes 105, 107 and 108,
	 * the date listener and the fee-type choice all write into this row.
	 */
	private View currentRow;

	/**
	 * Inflates a row, tags it with its item, appends it, and wires the delete and picker buttons.
	 * It defaults the date to today, then either fills the row from an existing item or scrolls
	 * down to a new one.
	 */
	private void AddDetailRow(final FeeItemInfo detail, boolean isnew) {

		final View cp = inflate(R.layout.add_fee_item);

		cp.setTag(detail);

		if (isnew) {
			detaildata.add(detail);
		}

		detailList.addView(cp);
		// Deleting removes the view and the item together, which keeps detailList and detaildata
		// in step for index-based restore.
		Ext.setButton(cp, R.id.btnDelete, "", detail, new View.OnClickListener() {
			public void onClick(View v) {
				detailList.removeView(cp);
				detaildata.remove(detail);
			}

		});
		Ext.setButton(cp, R.id.btnInterunit, "", detail, new View.OnClickListener() {
			public void onClick(View v) {
				currentRow = cp;
				CoObjectQueryFilter filterinterunit = new CoObjectQueryFilter();
				filterinterunit.multiSelect = false;
				SelectObjectBase.startSelectObjectActivity(mThis,
						SelectInterunit2.class, 105, filterinterunit);

			}

		});

		Ext.setButton(cp, R.id.btnDepartment, "", detail, new View.OnClickListener() {
			public void onClick(View v) {
				currentRow = cp;
				SelectHierarchy.startActivity(mThis, 108, "1", null);

			}

		});
		Ext.setButton(cp, R.id.btnUser, "", detail, new View.OnClickListener() {
			public void onClick(View v) {
				currentRow = cp;
				SelectEmployee.startActivity(mThis, 107, 0, 3, false, null);
			}

		});
		// The default date is set as both text and tag. For an existing item, showDetailData then
		// overwrites it with the stored date.
		String today = DateHelper.toDateString(DateHelper.getToday()
				.getTime());
		final View dateview = Ext.setEditText(today, cp, R.id.date);
		dateview.setTag(today);
		Ext.setButton(cp, R.id.btnDate, "", detail, new View.OnClickListener() {
			public void onClick(View v) {
				currentRow = cp;
				// The listener writes into currentRow when it fires, not into cp, so it relies on
				// currentRow still being this row.
				showDatePicker(DateOption.Date, "", new DateSetListener() {
					@Override
					public void set(String selected) {
						View view = Ext.setEditText(selected, currentRow,
								R.id.date);
						view.setTag(selected);
					}
				});
			}

		});
		Ext.setButton(cp, R.id.btnType, "", detail, new View.OnClickListener() {
			public void onClick(View v) {
				currentRow = cp;
				// The picker opens only once the FeeType detail definition has been found. The
				// chosen index selects a pair whose Value is shown and whose Key goes into the
				// tag, which setDetailData reads into FeeType.
				if (detailFeeTypeDef != null)
					mThis.showSingleChoice("科目", KeyValuePair
							.toNameArray(detailFeeTypeDef.ValueRangeWithKeyValue),
							new SingleChoiceOk() {
								@Override
								public void excute(int choiceIndex) {
									KeyValuePair item = detailFeeTypeDef.ValueRangeWithKeyValue
											.get(choiceIndex);
									View et = Ext.setEditText(item.Value, currentRow,
											R.id.typeName);
									et.setTag(item.Key);
								}

							});
			}

		});
		if (!isnew) {
			showDetailData(cp, detail);

		} else {
			scrollToEnd();
		}
	}

	private void scrollToEnd() {
		// fetch does no work, so the scroll runs from the after callback rather than immediately.
		asyncData(false, new AsyncData() {

			@Override
			public Object fetch() {
				return null;
			}

			@Override
			public void after(Object resultObj) {
				ScrollView sv = (ScrollView) find(R.id.scroll);
				sv.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	/**
	 * Does nothing until mTemplateConfig is loaded. It shows the flow rows when EnableFlow is "0"
	 * and takes the master entity from the config. It builds an editor for each master field that
	 * has a TagObjectName and records its map info. The fircreate flag also creates the upload
	 * view; only getTypeFieldDef passes true.
	 */
	protected void createFieldControl(boolean fircreate) {
		if (mTemplateConfig != null) {
			boolean ef = KeyValuePair.find(mTemplateConfig.ConfigData, "EnableFlow").Value
					.equals("0");

			if (ef) {

				Ext.setVisible(mThis, R.id.multiemployee_audit_layout,
						R.id.multiemployee_sign_layout, R.id.auditorRowLine,
						R.id.signerRowLine);
			}

			mMasterEntity = (FeeInfo) mTemplateConfig.MasterFields.EntityData;

			// The edit method decides both whether the detail section is shown and whether StyleID
			// gets a key/value list.
			boolean multiline = ((FeeInfo) mMasterEntity).EditMethod
					.equals(MULTI_LINE);
			if (Ext.isNotNullOrEmpty(mTemplateConfig.MasterFields.FieldInfo)) {
				sortFieldDef();
				for (FieldDef field : mTemplateConfig.MasterFields.FieldInfo) {
					if (Ext.isNotNullOrEmpty(field.TagObjectName)) {
						if (multiline == false
								&& field.TagObjectName.equals("StyleID")) {
							setListValueTagForStyle(field);
						}
						FieldBase base = FieldBuilder.CreateField(this, field,
								mMasterEntity, mLayout, null, null, null);
						if (Ext.isNotNull(base))
							mFieldEditorMaps.add(base.MapInfo);
					}
				}
				// Stores the FeeType detail definition used by each row's type picker. This search
				// only runs when master fields exist.
				for (FieldDef field : mTemplateConfig.Detail1Fields.FieldInfo) {
					if (field.EntityPropertyName.equals("FeeType")) {
						detailFeeTypeDef = field;
						break;

					}
				}
			}

			// The detail section is shown only in multi-line mode.
			int visible = multiline ? View.VISIBLE : View.GONE;
			Ext.setVisibility(visible, mThis, R.id.detailRow);

			if (fircreate) {
				creatUploadView(mMasterEntity, R.id.fileLayout, false);
			}
		}

	}

	// 明细列表
	private LinearLayout detailList;

	private FieldDef detailFeeTypeDef;

	private static final String MULTI_LINE = "1";

	private void getTypeFieldDef() {
		// Loads the fee template config in the background. After loading, it parses the Entity
		// JSON into a FeeInfo when present, makes sure the dynamic property map exists, and then
		// builds the fields.
		asyncData(new AsyncData() {

			@Override
			public Object fetch() {
				return DataHelper.GetFeeAddConfig();
			}

			@Override
			public void after(Object resultObj) {
				@SuppressWarnings("unchecked")
				FetchResult<TemplateConfig> result = Ext.checkResult(
						(FetchResult<TemplateConfig>) resultObj, false);
				if (Ext.isNotNull(result)) {
					mTemplateConfig = result.firstEntity();

					if (Ext.isNotNullOrEmpty(mTemplateConfig.MasterFields.Entity)) {
						mTemplateConfig.MasterFields.EntityData = JSON
								.parseObject(
										mTemplateConfig.MasterFields.Entity,
										new TypeReference<FeeInfo>() {
										});
					}

					// A null dynamic property map is replaced with an empty one before the fields
					// are built.
					if (mTemplateConfig.MasterFields.EntityData.DynamicPropertys == null) {
						mTemplateConfig.MasterFields.EntityData.DynamicPropertys = new HashMap<>();
					}

					createFieldControl(true);
				}
			}
		});
	}

	/**
	 * 修改返回的数据集
	 * 
	 * @param fd
	 */
	private void setListValueTagForStyle(FieldDef fd) {
		// Turns the JSON list into TypeID to TypeName pairs and replaces the field's key/value
		// range with them. When the JSON is empty the field is left unchanged.
		if (Ext.isNotNullOrEmpty(fd.ValueRangeWithObject)) {
			List<FeeTypeInfo> types = JSON.parseObject(
					fd.ValueRangeWithObject,
					new TypeReference<List<FeeTypeInfo>>() {
					});
			List<KeyValuePair> vrs = new LinkedList<KeyValuePair>();
			fd.ValueRangeWithKeyValue = vrs;

			for (FeeTypeInfo type : types) {
				vrs.add(new KeyValuePair(type.TypeID, type.TypeName));

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes: 102 counterparties, 103 auditors, 104 signers, 105/107/108 per-row counterparty,
		// user and department, 106 flow next user, 100 closes the form on any non-OK result, and
		// 111 is a field-editor value.
		switch (requestCode) {
		case 102: {
			if (resultCode == RESULT_OK) {
				LinearLayout list = (LinearLayout) findViewById(R.id.multiinterunit_layout_list);
				SelectInterunit2.FillInterunit(data, interunits, list);
			}
			break;
		}
		case 103: {
			if (resultCode == RESULT_OK) {
				LinearLayout list = (LinearLayout) findViewById(R.id.multiemployee_audit_layout_list);
				SelectEmployee.FillEmployee(data, auditors, list);
			}
			break;
		}
		case 104: {

			if (resultCode == RESULT_OK) {
				LinearLayout list = (LinearLayout) findViewById(R.id.multiemployee_sign_layout_list);
				SelectEmployee.FillEmployee(data, signers, list);
			}
			break;
		}

		case 105:
			if (resultCode == RESULT_OK) {
				// A single selection arrives under DATA_KEY_0; its name becomes the row text and
				// its TypeId the tag.
				InterunitInfo item = (InterunitInfo) data
						.getSerializableExtra("DATA_KEY_0");
				View view = Ext.setEditText(item.Name, currentRow,
						R.id.interunit);
				view.setTag(item.TypeId);
			}
			break;
		case 106:
			if (resultCode == RESULT_OK) {
				finishOk();
			}
			break;
		case 107:
			if (resultCode == RESULT_OK) {
				EmployeeInfo selectEmp = (EmployeeInfo) data.getSerializableExtra("DATA_KEY_0");
				View view = Ext.setEditText(selectEmp.Name, currentRow, R.id.user);
				view.setTag(selectEmp.TypeId);
				// The employee's department also fills the row's department, but only when it is
				// set; otherwise the row's department is left as it was.
				if (Ext.isNotNullOrEmpty(selectEmp.Department)){
					view = Ext.setEditText(selectEmp.DepartmentName, currentRow, R.id.department);
					view.setTag(selectEmp.Department);
				}
			}
			break;
		case 108:
			if (resultCode == RESULT_OK) {
				TreeInfo treeInfo = (TreeInfo) data.getSerializableExtra("DATA_KEY_0");
				View view = Ext.setEditText(treeInfo.Name, currentRow, R.id.department);
				view.setTag(treeInfo.TypeId);
			}
			break;
		case 100:
			if (resultCode != RESULT_OK) {
				finish();
			}
			break;
		case 111:
			if (resultCode == RESULT_OK) {
				// mTag is cast to a FieldEditorMap, and the returned value is handed to that map's
				// FieldBuilder to set the field.
				if (mTag != null) {
						FieldEditorMap item = (FieldEditorMap) mTag;
						if(Ext.isNotNull(item) && Ext.isNotNull(item.FieldBuilder)){
							item.FieldBuilder.setFieldValue(item, data.getSerializableExtra("DATA_KEY_0"));
						}
				}
			}
			break;

		}

	}
}
