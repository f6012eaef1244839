/*
 * Drives a form for adding a linkman, optionally linked to an InterunitInfo passed in through the
 * intent. On a fresh start getFieldDef fetches the template and parses its entity into a
 * LinkManInfo. It copies the passed interunit's TypeId and Name into that entity, then builds the
 * editors. validateField adds required, email and mobile checks that EntityValueChecked relies on,
 * and saveClick sends the entity as SaveLinkMan. dataObj is kept in the Bundle across recreation.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ixrefen.client.field.FieldBase;
import com.ixrefen.client.field.FieldBuilder;
import com.ixrefen.client.field.FieldEditorMap;
import com.ixrefen.client.form.DyncFieldForm;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.ClassHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.common.RegexHelper;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.domain.EntityWrapper;
import com.ixrefen.domain.FieldDef;
import com.ixrefen.domain.InterunitInfo;
import com.ixrefen.domain.LinkManInfo;
import com.ixrefen.domain.ServiceType;
import com.ixrefen.domain.TemplateConfig;
import com.ixrefen.domain.BusinessType;
import com.ixrefen.domainbase.EmptyEntity;

import java.util.HashMap;

public class AddLinkman extends DyncFieldForm {
	private static String conInterunitInfo = "InterunitInfo";

	private InterunitInfo dataObj;

	/**
	 * A negative requestCode starts the activity with no result expected; a null obj adds no
	 * extra, and the form then has no linked interunit.
	 */
	public static void startActivity(Activity activity, int requestCode, InterunitInfo obj) {		
		Intent intent = new Intent(activity, AddLinkman.class);
		if(Ext.isNotNull(obj)){
			ExtIntent.setExtraObj(intent, obj);
		}
		if(requestCode>-1)
			activity.startActivityForResult(intent, requestCode);
		else
			activity.startActivity(intent);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		this.dataObj = (InterunitInfo) savedInstanceState.getSerializable(conInterunitInfo);
		reBuildView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(conInterunitInfo, dataObj);
	}

	@Override
	protected void reBuildView() {
		// Rebuilds the editors from the stored template; nothing is created while mTemplateConfig
		// is null.
		createFieldControl(false);
		super.reBuildView();
	}

	/**
	 * These editors get no before-select or after-set callbacks, so pickers here neither filter by
	 * other fields nor copy linked values.
	 */
	protected void createFieldControl(boolean fircreate) {
		if (mTemplateConfig != null) {
			mMasterEntity = mTemplateConfig.MasterFields.EntityData;
			for (FieldDef f : mTemplateConfig.MasterFields.FieldInfo) {
				if (Ext.isNotNullOrEmpty(f.TagObjectName)) {
					FieldBase field = FieldBuilder.CreateField(this, f, mMasterEntity, mLayout, null, null, null);
					if (Ext.isNotNull(field))
						mFieldEditorMaps.add(field.MapInfo);
				}
			}
		}
	}

	@Override
	public void initForm(Bundle savedInstanceState) {
		setContentView(R.layout.add_linkman);

		mLayout = (LinearLayout) findViewById(R.id.add_customer_layout);
		// After recreation, dataObj is restored in onRestoreInstanceState rather than read from
		// the intent.
		if (savedInstanceState == null) {
			mObjectType = BusinessType.Linkman;
			dataObj = (InterunitInfo) ExtIntent.getExtraObj(this.getIntent());
			mPageType = 2;
			getFieldDef();
		}
	}

	@Override
	public boolean validateField(FieldEditorMap item) {
		boolean result = false;
		Object field;
		// Dynamic values are read from the entity's DynamicPropertys map under TagObjectName;
		// others come from the entity property named by EntityPropertyName.
		if (!item.Def.IsDynamic)
			field = ClassHelper.getField(item.FieldBuilder.mEntity, item.Def.EntityPropertyName);
		else
			field = item.FieldBuilder.mEntity.DynamicPropertys.get(item.Def.TagObjectName);
		if (Ext.isNullOrEmpty(field)) {
			if (item.Def.IsAllowNull == 0) {
				showToast(item.Def.TagObjectValue + "不能为空！");
			} else {
				result = true;
			}
		} else {
			String value = field.toString();
			// The email check depends only on the property name, so a valid email still goes
			// through the show-type-33 check.
			if ((item.Def.EntityPropertyName.equals("OfficeEMail") || item.Def.EntityPropertyName.equals("PersonEMail"))
					&& !RegexHelper.isEmail(value)) {
				showToast(item.Def.TagObjectValue + "格式不正确！");
			} else {
				// Show type 33 holds a mobile number
				if (item.Def.ShowType == 33) {
					if (RegexHelper.isMobile(value)) {
						result = true;
					} else {
						showToast(item.Def.TagObjectValue + "格式不正确！");
					}
				} else {
					result = true;
				}
			}

		}
		return result;
	}

	/**
	 * The template is checked first, then the entity, then EntityValueChecked; the first failure
	 * shows a toast and returns false.
	 */
	private boolean validateData() {
		boolean result = false;
		if (Ext.isNull(mTemplateConfig)) {
			showToast("无法获取模版配置信息！");
		} else if (Ext.isNull(mMasterEntity)) {
			showToast("没有输入相关信息！");
		} else {
			result = EntityValueChecked();
		}
		return result;
	}

	@Override
	public void saveClick(View view) {
		if (validateData()) {
			EntityWrapper<EmptyEntity> data = new EntityWrapper<EmptyEntity>();
			data.MasterData = mMasterEntity;
			save(ServiceType.SaveLinkMan.toString(), data);
		}
	}

	public void getFieldDef() {

		this.asyncData(new AsyncData() {
			@Override
			public Object fetch() {
				return DataHelper.addLinkManView();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void after(Object resultObj) {
				FetchResult<TemplateConfig> fetchResult = (FetchResult<TemplateConfig>) resultObj;
				fetchResult = (FetchResult<TemplateConfig>) Ext.checkResult(fetchResult, false);
				// hasEntityList also rejects an empty result list, so nothing is built unless at
				// least one TemplateConfig arrived.
				if (Ext.hasEntityList(fetchResult)) {
					mTemplateConfig = fetchResult.firstEntity();
					if (Ext.isNotNullOrEmpty(mTemplateConfig.MasterFields.Entity)) {
						mTemplateConfig.MasterFields.EntityData = JSON.parseObject(mTemplateConfig.MasterFields.Entity,
								new TypeReference<LinkManInfo>() {
								});
					}
					LinkManInfo temp = (LinkManInfo) mTemplateConfig.MasterFields.EntityData;
					// Prefills the link to the interunit, so a linkman opened from an interunit is
					// saved under it.
					if (Ext.isNotNull(dataObj)) {
						temp.InterunitTypeID = dataObj.TypeId;
						temp.InterunitName = dataObj.Name;
					}
					if (mTemplateConfig.MasterFields.EntityData.DynamicPropertys == null) {
						mTemplateConfig.MasterFields.EntityData.DynamicPropertys = new HashMap<String, Object>();
					}
					createFieldControl(true);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 111:
				if (mTag != null) {
					FieldEditorMap fieldMap = (FieldEditorMap) mTag;
					if (fieldMap != null) {
						if (fieldMap.FieldBuilder != null) {
							fieldMap.FieldBuilder.setFieldValue(fieldMap, data.getSerializableExtra("DATA_KEY_0"));
						}
					}
				}
			}
		}
	}

}
