/*
 * Creates a new activity through a form whose fields come from a server template chosen by
 * activity type. Opening the form without saved state first launches the type picker. The picked
 * type triggers getTypeFieldDef, which loads the TemplateConfig, parses its entity JSON into an
 * ActivityInfo and builds the field editors. Auditors, signers and related units are gathered from
 * picker screens into three lists, which the save and restore handlers carry across recreation and
 * reBuildView redraws. Saving validates, copies those lists into the master entity and posts it;
 * the reply either ends the screen or opens SetFlowNextUser.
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
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.SaveAfterByString;
import com.ixrefen.domain.ActivityInfo;
import com.ixrefen.domain.CoObjectInfo;
import com.ixrefen.domain.CoObjectQueryFilter;
import com.ixrefen.domain.EmployeeInfo;
import com.ixrefen.domain.EntityWrapper;
import com.ixrefen.domain.FieldDef;
import com.ixrefen.domain.FlowNextUser;
import com.ixrefen.domain.IdNamePair;
import com.ixrefen.domain.InterunitInfo;
import com.ixrefen.domain.KeyValuePair;
import com.ixrefen.domain.SelectUserParam;
import com.ixrefen.domain.ServiceType;
import com.ixrefen.domain.TemplateConfig;
import com.ixrefen.domain.BusinessType;
import com.ixrefen.domainbase.EmptyEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class AddActivity extends DyncFieldForm {

    /**
     * Activity type picked under request 100. It stays null until that result arrives, and
     * validateData refuses to save without it.
     */
    private IdNamePair mTypeObj;

    private EditText mEditType;

    /**
     * Bundle key for interunits. The other con* keys below pair with auditors, signers and
     * mTypeObj in the same way.
     */
    private static String coninterunits = "interunits";
    // 选择的往来单位集合
    private ArrayList<InterunitInfo> interunits = new ArrayList<InterunitInfo>();

    private static String conauditors = "auditors";
    // 选择审核人员集合
    private ArrayList<EmployeeInfo> auditors = new ArrayList<EmployeeInfo>();

    private static String consigners = "signers";
    // 选择签收人员集合
    private ArrayList<EmployeeInfo> signers = new ArrayList<EmployeeInfo>();

    private static String conmTypeObj = "mTypeObj";

    public static void startActivity(Activity context, int code) {
        ExtIntent.startActivity(context, AddActivity.class, code);
    }

    @Override
    public void initForm(Bundle savedInstanceState) {
        setContentView(R.layout.add_activity);
        mObjectType = BusinessType.Activity;
        mPageType = 3;
        mLayout = (LinearLayout) find(R.id.layout);

        // Without the customer module the related-unit row is hidden, so interunits stays empty
        // and prePareData leaves CoObject untouched.
        if (!ModuleHelper.hasCustomer()) {
            Ext.setGone(this, R.id.interunitRowLine, R.id.multiinterunit_layout);
        }
        // The type row is added to mLayout before any template field, so it always sits first.
        createTypeField();
        // On recreation the saved type is restored instead of opening the picker again.
        if (savedInstanceState == null) {
            selectType();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keys must match those written in onSaveInstanceState. The three lists are replaced
        // wholesale by the saved copies.
        mTypeObj = (IdNamePair) savedInstanceState.getSerializable(conmTypeObj);

        interunits = (ArrayList<InterunitInfo>) savedInstanceState.getSerializable(coninterunits);
        auditors = (ArrayList<EmployeeInfo>) savedInstanceState.getSerializable(conauditors);
        signers = (ArrayList<EmployeeInfo>) savedInstanceState.getSerializable(consigners);
        reBuildView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(conmTypeObj, mTypeObj);
        outState.putSerializable(coninterunits, interunits);
        outState.putSerializable(conauditors, auditors);
        outState.putSerializable(consigners, signers);
    }

    @Override
    protected void reBuildView() {
        // mTypeObj is null if the screen was recreated before a type was picked; then only the
        // field and person rows are rebuilt.
        if (mTypeObj != null) {
            mEditType.setText(mTypeObj.Name);
            mEditType.setTextSize(14);
        }

        // Passing false skips setFlowDefaultUser and the upload view, so the restored auditors and
        // signers are not cleared by template defaults.
        createFieldControl(false);

        // 重新设置相关人员
        LinearLayout list = (LinearLayout) findViewById(R.id.multiemployee_audit_layout_list);
        RowViewUser.refreshshow(auditors, list);

        LinearLayout list1 = (LinearLayout) findViewById(R.id.multiemployee_sign_layout_list);
        RowViewUser.refreshshow(signers, list1);

        // 重新设置往来单位
        LinearLayout list2 = (LinearLayout) findViewById(R.id.multiinterunit_layout_list);
        RowViewInterunit.refreshshow(interunits, list2);
        super.reBuildView();
    }

    // 创建活动类型字段
    private void createTypeField() {
        // This row's value text is only set from mTypeObj, in onActivityResult and reBuildView.
        View fieldView = inflate(R.layout.field_read);
        mLayout.addView(fieldView);
        Ext.setTextView("活动类型", fieldView, R.id.field_name);
        mEditType = (EditText) Ext.find(fieldView, R.id.field_value);
    }

    /**
     * Checks run in order: type, template, master entity, then EntityValueChecked. The first
     * missing item shows its toast and makes the method return false.
     */
    private boolean validateData() {
        if (Ext.isNull(mTypeObj)) {
            showToast("请先选择活动类型！");
        } else if (Ext.isNull(mTemplateConfig)) {
            showToast("无法获取模版配置信息！");
        } else if (Ext.isNull(mMasterEntity)) {
            showToast("没有输入相关信息！");
        } else {
            return EntityValueChecked();
        }
        return false;
    }

    @Override
    public void actionClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                if (validateData()) {
                    // Must run before the wrapper is built, because it writes the chosen units,
                    // people and annexes into mMasterEntity.
                    prePareData();
                    EntityWrapper<EmptyEntity> data = new EntityWrapper<EmptyEntity>();
                    data.MasterData = mMasterEntity;
                    SaveByString(ServiceType.AddActivity.toString(), data,
                            new SaveAfterByString() {

                        public void excute(String resultString) {

                            FetchResult<FlowNextUser> result = null;
                            // A null reply string is not parsed; null goes straight to
                            // checkResult.
                            if (resultString != null) {
                                result = JSON.parseObject(resultString, new TypeReference<FetchResult<FlowNextUser>>() {
                                });
                            }

                            result = Ext.checkResult(result, false);
                            // On success the entity's temporary files are deleted. A first
                            // FlowNextUser entry opens SetFlowNextUser with request 106, whose OK
                            // result finishes this screen. With no entry, the screen finishes at
                            // once.
                            if (Ext.isNotNull(result)) {
                                deleteTempFile(mMasterEntity);
                                FlowNextUser user = Ext.firstOrDefault(result.Entities);
                                if (Ext.isNotNull(user)) {
                                    SetFlowNextUser.startActivity(mThis, 106, user, 4);
                                } else {
                                    finishOk();
                                }
                            }
                        }
                    });
                }
                break;

            // Auditors use UserOption 1 and group "Activity", and signers use 2 and
            // "ActivitySign". The current picks are passed as MultiList, and results come back
            // under request codes 103 and 104.
            case R.id.multiemployee_audit_layout_btn: {
                SelectUserParam temp = new SelectUserParam();
                temp.ObjectType = BusinessType.Activity;
                temp.UserOption = 1;
                temp.MultiList = IdNamePair.toListByEmployee(auditors);
                temp.MultiSelect = true;
                temp.ShowGroup = true;
                temp.GroupType = "Activity";
                SelectEmployee.startActivity(mThis, 103, temp);
                break;
            }
            case R.id.multiemployee_sign_layout_btn: {
                SelectUserParam temp = new SelectUserParam();
                temp.ObjectType = BusinessType.Activity;
                temp.UserOption = 2;
                temp.MultiList = IdNamePair.toListByEmployee(signers);
                temp.MultiSelect = true;
                temp.ShowGroup = true;
                temp.GroupType = "ActivitySign";
                SelectEmployee.startActivity(mThis, 104, temp);
                break;
            }
            case R.id.multiinterunit_layout_btn: {
                CoObjectQueryFilter filter = new CoObjectQueryFilter();
                filter.multiSelect = true;
                v.setFocusable(true);
                v.requestFocus();
                SelectObjectBase.startSelectObjectActivity(mThis, SelectInterunit2.class, 102, filter);
                break;
            }
            default:
                break;
        }
    }

    private void prePareData() {
        ActivityInfo obj = (ActivityInfo) mMasterEntity;
        // CoObject is only set when units were picked; an empty list leaves the template entity's
        // value.
        if (Ext.isNotNullOrEmpty(interunits)) {
            obj.CoObject = CoObjectInfo.toInterunitCoObjectList(interunits);
        }

        // People are only written when the template's "EnableFlow" value is "0". Key 1 holds
        // auditors and key 2 signers, and an emptied list removes its key. With any other value,
        // CrmBizEmployee keeps whatever the template entity had.
        if (KeyValuePair.find(mTemplateConfig.ConfigData, "EnableFlow").Value.equals("0")) {
            if (Ext.isNotNullOrEmpty(auditors)) {
                obj.CrmBizEmployee.put(1, KeyValuePair.toListByEmployee(auditors));
            } else {
                obj.CrmBizEmployee.remove(1);
            }
            if (Ext.isNotNullOrEmpty(signers)) {
                obj.CrmBizEmployee.put(2, KeyValuePair.toListByEmployee(signers));
            } else {
                obj.CrmBizEmployee.remove(2);
            }
        }

        ((ActivityInfo) mMasterEntity).Annexs = AnnexInfoData.Annexs;
    }

    // 选择 活动类型
    private void selectType() {

        // The result returns as request 100; cancelling the picker finishes this screen in
        // onActivityResult.
        startActivity(SelectActivityType.class, 100);
    }

    /**
     * fircreate is true only on the build right after the template loads. That build also fills
     * the default flow users and the attachment view.
     */
    protected void createFieldControl(boolean fircreate) {
        if (mTemplateConfig != null) {
            // The master entity is the template's parsed entity object itself, so the field
            // editors built below work on the same object that is later saved.
            mMasterEntity = mTemplateConfig.MasterFields.EntityData;
            KeyValuePair enableFlow = KeyValuePair.find(mTemplateConfig.ConfigData, "EnableFlow");
            // 未配置工作流则显示审核、签收人员
            if (enableFlow.Value.equals("0")) {
                Ext.setVisible(mThis, R.id.multiemployee_audit_layout, R.id.multiemployee_sign_layout,
                        R.id.auditorRowLine, R.id.signerRowLine);
            }

            for (FieldDef def : mTemplateConfig.MasterFields.FieldInfo) {
                // Fields with an empty tag name and the "TAG_ACTIVITY_STYLE" field are skipped. A
                // null FieldBase adds no editor map.
                if (Ext.isNotNullOrEmpty(def.TagObjectName) && !def.TagObjectName.equals("TAG_ACTIVITY_STYLE")) {
                    FieldBase fieldBase = FieldBuilder.CreateField(this, def, mMasterEntity, mLayout, null, null, null);
                    if (Ext.isNotNull(fieldBase)) {
                        mFieldEditorMaps.add(fieldBase.MapInfo);
                    }
                }
            }

            if (fircreate) {
                setFlowDefaultUser();
                creatUploadView(mMasterEntity, R.id.fileLayout, false);
            }
        }
    }

    private void getTypeFieldDef() {
        asyncData(new AsyncData() {

            public Object fetch() {
                return DataHelper.GetActivityField(mTypeObj.Id);
            }

            public void after(Object resultObj) {
                FetchResult<TemplateConfig> result = Ext.checkResult((FetchResult) resultObj, false);
                if (Ext.isNotNull(result)) {
                    mTemplateConfig = result.firstEntity();
                    // EntityData is replaced only when the Entity JSON string is non-empty.
                    // DynamicPropertys then gets an empty map if it is still null.
                    if (Ext.isNotNullOrEmpty(mTemplateConfig.MasterFields.Entity)) {
                        mTemplateConfig.MasterFields.EntityData = JSON.parseObject(mTemplateConfig.MasterFields.Entity,
                                new TypeReference<ActivityInfo>() {
                                });
                    }
                    // 初始化动态属性
                    if (mTemplateConfig.MasterFields.EntityData.DynamicPropertys == null) {
                        mTemplateConfig.MasterFields.EntityData.DynamicPropertys = new HashMap<>();
                    }
                    createFieldControl(true);
                }
            }
        });
    }

    private void setFlowDefaultUser() {
        // Clearing first means each newly loaded template starts without the people of the
        // previous one. The template's AuditorList and SignedList then replace the lists when they
        // are non-empty.
        auditors.clear();
        signers.clear();
        ActivityInfo data = (ActivityInfo) getDataObj();
        if (Ext.isNotNullOrEmpty(data.AuditorList)) {
            LinearLayout list = (LinearLayout) findViewById(R.id.multiemployee_audit_layout_list);
            auditors = KeyValuePair.toEmployeeList(data.AuditorList);
            RowViewUser.refreshshow(auditors, list);
        }
        if (Ext.isNotNullOrEmpty(data.SignedList)) {
            LinearLayout list = (LinearLayout) findViewById(R.id.multiemployee_sign_layout_list);
            signers = KeyValuePair.toEmployeeList(data.SignedList);
            RowViewUser.refreshshow(signers, list);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent info) {
        super.onActivityResult(requestCode, resultCode, info);
        // Request codes: 100 is the type picker, 102 the units, 103 the auditors, 104 the signers
        // and 106 the next-user screen. 111 is a field editor's own picker, whose FieldEditorMap
        // is held in mTag.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    mTypeObj = (IdNamePair) ExtIntent.getExtraObj(info);
                    mEditType.setText(mTypeObj.Name);
                    mEditType.setTextSize(14);
                    getTypeFieldDef();
                    break;
                case 102: {
                    LinearLayout list = (LinearLayout) findViewById(R.id.multiinterunit_layout_list);
                    // The same list objects that the save handlers and prePareData read are passed
                    // in, together with their row container.
                    SelectInterunit2.FillInterunit(info, interunits, list);
                    break;
                }
                case 103: {
                    LinearLayout list = (LinearLayout) findViewById(R.id.multiemployee_audit_layout_list);
                    SelectEmployee.FillEmployee(info, auditors, list);
                    break;
                }
                case 104: {
                    LinearLayout list = (LinearLayout) findViewById(R.id.multiemployee_sign_layout_list);
                    SelectEmployee.FillEmployee(info, signers, list);
                    break;
                }
                case 106:
                    finishOk();
                    break;
                case 111:
                    if (mTag != null) {
                        FieldEditorMap map = (FieldEditorMap) mTag;
                        if (map != null) {
                            if (map.FieldBuilder != null) {
                                map.FieldBuilder.setFieldValue(map, ExtIntent.getExtraObj(info));
                            }
                        }
                    }
                    break;
            }
        } else if (requestCode == 100) {
            finish();
        }
    }
}
