/*
 * Records a sign-in with the current location, a short remark, optional customers and attachments.
 * initForm creates an empty record and starts the location client; ReceiveLocation stores the fix
 * and shows its address on a button. Saving is allowed only after a fix with an address has
 * arrived; save() then fills the record from the form and submits it, finishing the screen on
 * success. The record and customer list survive recreation through the saved-state bundle.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.ixrefen.client.form.FileForm;
import com.ixrefen.client.queryobject.SelectInterunit2;
import com.ixrefen.client.queryobject.SelectObjectBase;
import com.ixrefen.client.tool.ModuleHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.SaveAfter;
import com.ixrefen.domain.CoObjectQueryFilter;
import com.ixrefen.domain.InterunitInfo;
import com.ixrefen.domain.KeyValuePair;
import com.ixrefen.domain.ServiceType;
import com.ixrefen.domain.SignInInfo;
import com.ixrefen.domain.BusinessType;
import com.ixrefen.domainbase.EmptyEntity;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 添加轨迹 
 * 
 *
 */
public class AddTrace extends FileForm {
    /**
     * Record being built; created fresh in initForm or restored from the bundle.
     */
    private SignInInfo mData;//签到数据
    /**
     * Last location fix; save() reads its address and coordinates, so it must be set before
     * saving.
     */
    private BDLocation mCenter;//GPS位置信息
    private ArrayList<InterunitInfo> mCustomers = new ArrayList<InterunitInfo>();//客户信息
    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState.
     */
    private static String condataCtx = "dataCtx" ; 
    private static String conCustomers = "mCustomers" ; 

    public static void startActivity(Activity context) {
        Intent intent = new Intent(context, AddTrace.class);
        context.startActivity(intent);
    }

    @Override
    public void initForm(Bundle savedInstanceState) {
        setContentView(R.layout.add_trace);
        //如果无客户选择功能，将多选客户隐藏
        if(!ModuleHelper.hasCustomer()){
            Ext.setGone(this,R.id.multiinterunit_layout);
        }
        // Only a fresh start creates the record and attachment view; after recreation both come
        // from the restore path.
        if (savedInstanceState == null) {
            mData = new SignInInfo();
            mData.Annexs = new ArrayList<>();
            creatUploadView(mData, R.id.fileLayout, true);
        }
        // Starts locating; the result arrives through ReceiveLocation.
        this.createLocationClient();
    }
    
    /**
     * Restores the record and customers before reBuildView redraws from them.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        mData = (SignInInfo)savedInstanceState.getSerializable(condataCtx);
        mCustomers = (ArrayList)savedInstanceState.getSerializable(conCustomers);
        reBuildView();
    }
    
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putSerializable(condataCtx, mData);
        outState.putSerializable(conCustomers, mCustomers);
    }
    
    
    /**
     * Redraws the customer rows before the base form rebuilds its own views.
     */
    protected void reBuildView(){
         LinearLayout lst = (LinearLayout)findViewById(R.id.multiinterunit_layout_list);
         RowViewInterunit.refreshshow(mCustomers, lst);
         super.reBuildView();
    }


    @Override
    public void actionClick(View v) {
        switch (v.getId()) {
        case R.id.btnRight:
            // Requires a fix with a non-empty address, which protects save() from a null location.
            if (mCenter != null && Ext.isNotNullOrEmpty(mCenter.getAddrStr())) {
                this.save();
            } else {
                this.showToast("无法定位位置！");
            }
            break;
        case R.id.multiinterunit_layout_btn:
            // Opens multi-select customer picking; request code 101 is handled in
            // onActivityResult.
            CoObjectQueryFilter filter = new CoObjectQueryFilter();
            filter.multiSelect = true;
            SelectObjectBase.startSelectObjectActivity(
                    mThis,   // 上下文
                    SelectInterunit2.class, // 选择实例
                    101, filter);
        	break;
        // Tapping the address button requests a new location fix.
        case R.id.add_calendar_gpsAdress:
            this.createLocationClient();
        	break;
        default:
            break;
        }
    }

    public void save() {
        mData.ObjectType = BusinessType.SignIn;
        mData.Description = Ext.getEditText(mThis, R.id.add_trace_remark);
        // A remark over 100 characters blocks the save, e.g. 101 characters shows the toast and
        // nothing is sent.
        if (mData.Description.length() > 100) {
            this.showToast("备注只能输入100个字！");
        } else {
            mData.Address = mCenter.getAddrStr();
            mData.Latitude = mCenter.getLatitude();
            mData.Longitude = mCenter.getLongitude();
            // Customers are sent as TypeId and name pairs; with none selected InterunitList is
            // left unset.
            if(Ext.isNotNullOrEmpty(mCustomers)){
                mData.InterunitList = new LinkedList<KeyValuePair>();
                for(InterunitInfo obj : mCustomers){
                    mData.InterunitList.add(new KeyValuePair(obj.TypeId , obj.Name));
                }
            }
            mData.Annexs = AnnexInfoData.Annexs;
            // Submitted under the AddSignIn action; success shows a toast and closes with an OK
            // result.
            this.save(ServiceType.AddSignIn.toString(), mData, new SaveAfter() {
                @Override
                public void excute(FetchResult<EmptyEntity> result) {
                    showToast("签到成功！");
                    finishOk();
                }
            });
        }
    }


    @Override
    public void ReceiveLocation(BDLocation location) {
        // The fix is stored even without an address, but the save check still needs one; the
        // client stops after any non-null fix.
        if (Ext.isNotNull(location)) {
            mCenter = location;
            if (Ext.isNotNullOrEmpty(mCenter.getAddrStr())) {
                Button adressName = (Button) find(R.id.add_calendar_gpsAdress);
                adressName.setTag(mCenter);
                adressName.setText(mCenter.getAddrStr());
            }
           stopLocationClient();     
        }
    }
    
    /**
     * 当返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent info) {
        super.onActivityResult(requestCode, resultCode, info);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            // Merges the selected customers into mCustomers and redraws their rows.
            case 101:
                LinearLayout list = (LinearLayout)findViewById(R.id.multiinterunit_layout_list);
                SelectInterunit2.FillInterunit(info, mCustomers,list);
                break;
            default:
                break;    
            }
        }
    }
}
