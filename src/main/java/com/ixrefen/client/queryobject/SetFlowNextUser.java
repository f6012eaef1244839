/*
 * A screen that picks one or more employees as handlers of the next workflow node and saves them.
 * A caller opens it through startActivity with a FlowNextUser and an object type. The button opens
 * SelectEmployee, and each OK result refills the auditors list and its view. Save joins the chosen
 * ids into dataObj.Executors, saves through the SetWorkFlowNextUser service, then returns dataObj
 * to the caller.
 */
package com.ixrefen.client.queryobject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrefen.client.R;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.Form;
import com.ixrefen.common.ui.SaveAfter;
import com.ixrefen.domain.EmployeeInfo;
import com.ixrefen.domain.FlowNextUser;
import com.ixrefen.domain.IdNamePair;
import com.ixrefen.domain.ServiceType;
import com.ixrefen.domainbase.EmptyEntity;

import java.util.ArrayList;

/**
 * 选择审核服务流程下个节点处理人
 */
public class SetFlowNextUser extends Form{
    /**
     * A requestCode of -1 or lower starts the screen without expecting a result. Any higher code
     * uses startActivityForResult.
     */
    public static void startActivity(Activity context,int requestCode,FlowNextUser obj,int objectType){
        Intent intent = new Intent(context,SetFlowNextUser.class);
        if (Ext.isNotNull(obj))
        {
            ExtIntent.setExtraObj(intent, obj);
            // The object type is only sent along with a non-null obj. Without one, initForm reads
            // the default 0.
            ExtIntent.setExtraInt(intent,"DATA_KEY_1",objectType);
        }
        if (requestCode > -1)
            context.startActivityForResult(intent,requestCode);
        else
            context.startActivity(intent);
    }

    private FlowNextUser dataObj;
    private ArrayList<EmployeeInfo> auditors = new ArrayList<>();
    private int objectType;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back is left unhandled here; every other key gets default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode)
            return false;
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void initForm(Bundle savedInstanceState) {
        setContentView(R.layout.set_flow_user);
        dataObj = (FlowNextUser) ExtIntent.getExtraObj(getIntent());
        objectType = getIntent().getIntExtra("DATA_KEY_1",0);
        Ext.setVisible(this, R.id.multiemployee_audit_layout);
    }

    @Override
    public void actionClick(View v) {
        if (v.getId() == R.id.multiemployee_audit_layout_btn)
            SelectEmployee.startActivity(mThis,100,objectType,1,true,null);
        else if (v.getId() == R.id.btnSave)
        {
            // Saving only starts when at least one employee has been chosen. An empty list shows a
            // toast instead.
            if (Ext.isNotNullOrEmpty(auditors)) {
                // The chosen employees become id/name pairs, and only their ids are joined into
                // the Executors string.
                dataObj.Executors = IdNamePair.getIdString(IdNamePair.toListByEmployee(auditors));
                save(ServiceType.SetWorkFlowNextUser.toString(), dataObj, new SaveAfter() {
                    @Override
                    public void excute(FetchResult<EmptyEntity> result) {
                        // This runs only after the save call reports back, and it hands the
                        // updated dataObj back as the result.
                        finishOk(dataObj);
                    }
                });
            }else
                showToast("请选择下个节点处理人！");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent info) {
        if (resultCode == RESULT_OK) {
            // FillEmployee takes the selection from the result intent and updates both the
            // auditors list and the views shown in this layout.
            LinearLayout list = (LinearLayout) findViewById(R.id.multiemployee_audit_layout_list);
            SelectEmployee.FillEmployee(info, auditors, list);
        }
    }
}
