/*
 * Drives a form for creating an interunit record, in a fixed order: pick a style, check add
 * permission, fetch the template, then build the editors. On a fresh start selectStyle opens
 * SelectHierarchy. An OK result goes to CheckLimit, which either calls getTemplateFieldDef or
 * reopens the selector. The template's EntityData becomes mMasterEntity, so every editor and save
 * acts on that one shared object. Location fixes fill Field1 and, at save time, the coordinates
 * and address fields. mInterunitStyle is kept in the Bundle so the view can be rebuilt after
 * recreation.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.location.BDLocation;
import com.ixrefen.client.field.AfterSet;
import com.ixrefen.client.field.BeforeSelect;
import com.ixrefen.client.field.FieldBase;
import com.ixrefen.client.field.FieldBuilder;
import com.ixrefen.client.field.FieldEditorMap;
import com.ixrefen.client.form.DyncFieldForm;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.ClassHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.domain.CoObjectQueryFilter;
import com.ixrefen.domain.ConditionDescription;
import com.ixrefen.domain.EntityWrapper;
import com.ixrefen.domain.FieldDef;
import com.ixrefen.domain.FieldPrefixConditionRelation;
import com.ixrefen.domain.InterunitInfo;
import com.ixrefen.domain.PermissionInfo;
import com.ixrefen.domain.ServiceType;
import com.ixrefen.domain.TemplateConfig;
import com.ixrefen.domain.TreeInfo;
import com.ixrefen.domain.BusinessType;
import com.ixrefen.domainbase.EmptyEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class AddInterunit extends DyncFieldForm {

	/**
	 * Bundle key under which mInterunitStyle is saved and read back across activity recreation.
	 */
	private static String conInterunitStyle = "InterunitStyle";

	private EditText mEditType;

	/**
	 * Null until a selection passes CheckLimit, and reset to null when permission is refused; its
	 * TypeId and Name feed both the permission query and the template fetch.
	 */
	public TreeInfo mInterunitStyle;

	/**
	 * Last fix from ReceiveLocation; while it stays null, saving leaves the entity's coordinates
	 * and address fields unchanged.
	 */
	private BDLocation mLocation;

	/**
	 * Fills the query filter for a field's selector: it returns true once the filter is complete,
	 * and false when a prerequisite field is still empty.
	 */
	BeforeSelect setCondition = new BeforeSelect() {

		@Override
		public boolean excute(FieldEditorMap map, CoObjectQueryFilter tag) {
			boolean result = false;
			tag.ObjectA = mObjectType;
			// Show type 13 is filtered only by the master entity's UsetempletID, which assumes
			// mMasterEntity is an InterunitInfo.
			if (map.Def.ShowType == 13) {
				tag.templetID=((InterunitInfo) mMasterEntity).UsetempletID;
				result = true;
			} else {
				if (!Ext.isNull(map.Def.PrefixCondition)) {
					// Each prefix condition adds one ConditionDescription holding the
					// prerequisite's CoTableField, ShowType and current value, so two filled
					// prerequisites add two entries. The first empty value shows a toast naming
					// that field and returns false, and entries added before it stay in
					// tag.Condition.
					for (FieldPrefixConditionRelation m : map.Def.PrefixCondition) {
						Object v = m.GetCoFieldValue();
						if (Ext.isNullOrEmpty(v)) {
							showToast("请先选择" + m.ConditionFieldMapInfo.Def.TagObjectValue);
							return result;
						}
						if (Ext.isNull(tag.Condition)) {
							tag.Condition = new ArrayList<ConditionDescription>();
						}
						ConditionDescription temp = new ConditionDescription();
						temp.CoTableField = m.ConditionFieldMapInfo.Def.CoTableField;
						temp.ShowType = m.ConditionFieldMapInfo.Def.ShowType;
						temp.FieldValue = v.toString();
						tag.Condition.add(temp);
					}
					result = true;
				} else
					result = true;
			}
			return result;
		}
	};

	/**
	 * After a dynamic field with CoPropertyMapInfo gets a value, this copies linked values out of
	 * the chosen object tag. Each linked item stores it as a dynamic value or on its entity
	 * property, then shows it in its editor, with null shown as "".
	 */
	AfterSet onAfterSetFiledVale = new AfterSet() {

		@Override
		public Object excute(FieldEditorMap map, Object tag) {
			if (!Ext.isNull(map.Def.CoPropertyMapInfo) && map.Def.IsDynamic) {
				for (FieldEditorMap item : map.Def.CoPropertyMapInfo) {
					Object v = ClassHelper.getField(tag, item.Def.MapPropertyFieldName);
					if (item.Def.IsDynamic) {
						item.FieldBuilder.setDynamicValue(item, v);
					} else {
						ClassHelper.setField(item.FieldBuilder.mEntity, item.Def.EntityPropertyName, v);
					}
					((EditText) item.Edit).setText(v == null ? "" : v.toString());
				}
			}
			return null;
		}
	};

	@Override
	public void initForm(Bundle savedInstanceState) {
		setContentView(R.layout.add_interunit);
		mObjectType = BusinessType.Interunit;
		mPageType = 1;
		mLayout = (LinearLayout) findViewById(R.id.add_customer_layout);

		// The style row is added before any template field, so it sits first in mLayout.
		createStyleField();

		// After recreation the style comes from onRestoreInstanceState instead, so the selector is
		// not reopened.
		if (savedInstanceState == null) {
			selectStyle();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		mInterunitStyle = (TreeInfo) savedInstanceState.getSerializable(conInterunitStyle);
		reBuildView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(conInterunitStyle, mInterunitStyle);
	}

	@Override
	protected void reBuildView() {
		if (mInterunitStyle != null) {
			mEditType.setText(mInterunitStyle.Name);
			mEditType.setTextSize(14);
		}
		// Does nothing until mTemplateConfig has been loaded.
		createFieldControl(true);
		super.reBuildView();
	}

	/**
	 * Points mMasterEntity at the template's EntityData, so editors write into the object that is
	 * later saved. Definitions without a TagObjectName get no editor, and each editor that is
	 * created is added to mFieldEditorMaps for validation.
	 */
	protected void createFieldControl(boolean fircreate) {
		if (mTemplateConfig != null) {
			mMasterEntity = mTemplateConfig.MasterFields.EntityData;
			for (FieldDef f : mTemplateConfig.MasterFields.FieldInfo) {
				if (Ext.isNotNullOrEmpty(f.TagObjectName)) {
					// The "field1" column is filled from the current location
					if (f.CoTableField.equalsIgnoreCase("field1")) {
						f.ShowType = 10001;
					}
					FieldBase field = FieldBuilder.CreateField(this, f, mMasterEntity, mLayout, setCondition, null, onAfterSetFiledVale);
					if (Ext.isNotNull(field))
						mFieldEditorMaps.add(field.MapInfo);
				}
			}
		}
	}

	@Override
	public void ReceiveLocation(BDLocation location) {
		// mTag is read as the editor that asked for the location. The address goes into Field1 and
		// that editor only while the entity's Address is empty. The client is stopped after any
		// non-null fix, even one with an empty address.
		if (Ext.isNotNull(location)) {
			mLocation = location;
			if (Ext.isNotNullOrEmpty(mLocation.getAddrStr())) {
				FieldEditorMap fieldMap = (FieldEditorMap) mTag;
				if (fieldMap != null) {
					InterunitInfo temp = (InterunitInfo) mMasterEntity;
					if (temp != null) {
						if (Ext.isNullOrEmpty(temp.Address)) {
							temp.Field1 = mLocation.getAddrStr();
							((EditText) fieldMap.Edit).setText(mLocation.getAddrStr());
						}
					}
				}
			}
			stopLocationClient();
		}
	}

	/**
	 * Inflates the style row and keeps its field_value EditText in mEditType, where the chosen
	 * style name is shown.
	 */
	private void createStyleField() {
		View childView = inflate(R.layout.field_read);
		mLayout.addView(childView);
		Ext.setTextView("客户分类", childView, R.id.field_name);
		mEditType = (EditText) childView.findViewById(R.id.field_value);
	}

	/**
	 * Checks run in order (template, style, entity, then EntityValueChecked); the first failure
	 * shows a toast and returns false.
	 */
	private boolean validateData() {
		boolean result = false;
		if (Ext.isNull(mTemplateConfig)) {
			showToast("无法获取模版配置信息！");
		} else if (Ext.isNull(mInterunitStyle)) {
			showToast("请先选择客户分类！");
		} else if (Ext.isNull(mMasterEntity)) {
			showToast("没有输入相关信息！");
		} else {
			result = EntityValueChecked();
		}
		return result;
	}

	@Override
	public void actionClick(View view) {
		switch (view.getId()) {
		case R.id.add_customer_btnSave:
			if (validateData()) {
				// A fix overwrites Address and FullAddress, but Field1 only when it is still
				// empty, so a value taken from the location or typed earlier is kept.
				if (Ext.isNotNull(mLocation)) {
					InterunitInfo temp = (InterunitInfo) mMasterEntity;
					temp.Latitude = mLocation.getLatitude();
					temp.Longitude = mLocation.getLongitude();
					temp.FullAddress = mLocation.getAddrStr();
					temp.Address = mLocation.getAddrStr();
					if (Ext.isNullOrEmpty(temp.Field1)) {
						temp.Field1 = temp.FullAddress;
					}
				}
				EntityWrapper<EmptyEntity> data = new EntityWrapper<EmptyEntity>();
				data.MasterData = mMasterEntity;
				save(ServiceType.SaveInterunit.toString(), data);
			}
			break;
		}
	}

	/**
	 * Request code 100 is handled in onActivityResult; "2" is passed under DATA_KEY_0.
	 */
	private void selectStyle() {
		Intent intent = new Intent(this, SelectHierarchy.class);
		intent.putExtra("DATA_KEY_0", "2");
		startActivityForResult(intent, 100);
	}

	public void getTemplateFieldDef() {

		this.asyncData(new AsyncData() {

			@Override
			public Object fetch() {
				// Runs through asyncData and needs mInterunitStyle to be non-null.
				return DataHelper.AddInterunitView(mInterunitStyle.TypeId, mInterunitStyle.Name);
			}

			@Override
			@SuppressWarnings("unchecked")
			public void after(Object resultObj) {
				FetchResult<TemplateConfig> fetchResult = (FetchResult<TemplateConfig>) resultObj;
				// A null result after checkResult means failure, and no editors are built.
				fetchResult = Ext.checkResult(fetchResult, false);
				if (Ext.isNotNull(fetchResult)) {
					mTemplateConfig = fetchResult.firstEntity();
					// When the Entity JSON string is empty, the EntityData that arrived with the
					// result is used as is.
					if (Ext.isNotNullOrEmpty(mTemplateConfig.MasterFields.Entity)) {
						mTemplateConfig.MasterFields.EntityData = JSON.parseObject(mTemplateConfig.MasterFields.Entity,
								new TypeReference<InterunitInfo>() {
								});
					}
					// Dynamic editors read and write this map, so it must exist before the fields
					// are created.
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
			case 100:
				mInterunitStyle = (TreeInfo) data.getSerializableExtra("DATA_KEY_0");
				CheckLimit();
				break;
			case 111:
				if (mTag != null) {
					FieldEditorMap fieldMap = (FieldEditorMap) mTag;
					if (fieldMap != null) {
						if (fieldMap.FieldBuilder != null) {
							fieldMap.FieldBuilder.setFieldValue(fieldMap, data.getSerializableExtra("DATA_KEY_0"));
						}
					}
				}
				break;
			}
		} else if (requestCode == 100) {
			finish();
		}
	}

	/**
	 * Queries permission with "6", the user type id and the style's TypeId. Adding is allowed only
	 * when the first returned PermissionInfo has AddInterunit set; otherwise the style is cleared
	 * and the selector reopens. This repeats until an allowed style is chosen or the selection is
	 * cancelled.
	 */
	public void CheckLimit() {
		this.asyncData(new AsyncData() {
			@Override
			public Object fetch() {
				return DataHelper.GetLimit(Integer.toString(6), getUserTypeId(),
						mInterunitStyle.TypeId, null);
			}

			@Override
			@SuppressWarnings("unchecked")
			public void after(Object resultObj) {

				FetchResult<PermissionInfo> fetchResult = (FetchResult<PermissionInfo>) resultObj;
				fetchResult = Ext.checkResult(fetchResult, false);
				if (Ext.hasEntityList(fetchResult) && fetchResult.Entities.get(0).AddInterunit) {
					mEditType.setText(mInterunitStyle.Name);
					mEditType.setTextSize(14);
					getTemplateFieldDef();
				} else {
					showToast("选择的分类没有新增权限，请重新选择！");
					mInterunitStyle = null;
					selectStyle();
				}
			}
		});
	}

}
