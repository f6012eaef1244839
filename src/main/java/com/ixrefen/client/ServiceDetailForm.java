package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.ixrefen.client.form.DetailForm;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.Ext;
import com.ixrefen.domain.ServiceInfo;
import com.ixrefen.domain.ToDoInfo;
import com.ixrefen.domain.BusinessType;

/**
 * 服务详情界面
 */
public class ServiceDetailForm extends DetailForm {

    private ServiceInfo dataObj;

    public static void startActivity(Activity context, int requestCode, ServiceInfo obj) {
        Intent intent = new Intent(context, ServiceDetailForm.class);
        if (Ext.isNotNull(obj))
            intent.putExtra("DATA_KEY_0", obj);
        if (requestCode > -1)
            context.startActivityForResult(intent, requestCode);
        else
            context.startActivity(intent);
    }

    @Override
    public void initForm(Bundle savedInstanceState) {
        setContentView(R.layout.service_detail);
        Ext.setTextView("服务详情", mThis, R.id.titleText);

        dataObj = (ServiceInfo) getIntent().getSerializableExtra("DATA_KEY_0");
        // Only ObjectType and TypeID are filled in before the object goes to setLimit.
        ToDoInfo paramObj = new ToDoInfo();
        paramObj.ObjectType = BusinessType.Service;
        paramObj.TypeID = dataObj.TypeID;
        setLimit(paramObj, R.id.titleMenu, R.id.fileLayout);
        Globals.updateMessage(mThis);
    }

    @Override
    public void setContent() {
        if (dataObj != null) {
            WebView webView = (WebView) find(R.id.webView);
            // The objectType query value is the fixed number 10 rather than a field of dataObj;
            // the rest of the URL matches the one ServerPage builds.
            String url = String.format(Ext.WEB_SITE_URL + "/Service/ToDoDetail.aspx?uhash=%1$s&objectType=%2$s&typeId=%3$s&isContent=%4$s",
                    getUserHash(), 10, dataObj.TypeID, "0");
            Ext.loadUrl(webView, url);
        }
    }
}
