/*
 * Shows the detail of a to-do item passed in the launching intent. initForm picks a title from the
 * item's ObjectType, applies setLimit to the menu and file layout, and updates messages.
 * setContent then loads the item's detail page into a WebView, using the user's hash, the object
 * type and the type id. For MyTask items, it also fetches the goal schedule and closes the screen
 * when the goal's Flag marks an unsupported goal kind.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.ixrefen.client.form.DetailForm;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.domain.MyTaskInfo;
import com.ixrefen.domain.ToDoInfo;
import com.ixrefen.domain.BusinessType;

public class BillDetailForm extends DetailForm {
    private ToDoInfo paramObj;

    public static void startActivity(Activity context, int requestCode,
                                     ToDoInfo obj) {
        ExtIntent.startActivity(context, BillDetailForm.class, requestCode, obj);
    }

    @Override
    public void initForm(Bundle savedInstanceState) {
        // The intent must carry this object, because the switch below dereferences it directly.
        paramObj = (ToDoInfo) ExtIntent.getExtraObj(getIntent());
        setContentView(R.layout.bill_detail);
        // Object types not listed keep the layout's default title text.
        switch (paramObj.ObjectType) {
            case 46:// 办公用品入库
                Ext.setTextView("办公用品入库详情", mThis, R.id.titleText);
                break;
            case 47:// 办公用品领用
                Ext.setTextView("办公用品领用详情", mThis, R.id.titleText);
                break;
            case 0:// 费用详情
                Ext.setTextView("费用详情", mThis, R.id.titleText);
                break;
            case 2: // 合同
                Ext.setTextView("合同详情", mThis, R.id.titleText);
                break;
            case 40: // 跟单
                Ext.setTextView("跟单进展详情", mThis, R.id.titleText);
                break;
            case 73: // 收款
                Ext.setTextView("收款详情", mThis, R.id.titleText);
                break;
            case 4:
                Ext.setTextView("活动详情", mThis, R.id.titleText);
                break;
            case 10:
                Ext.setTextView("服务详情", mThis, R.id.titleText);
                break;
            case 49:
                Ext.setTextView("车辆使用详情", mThis, R.id.titleText);
                break;
            case 17:
                Ext.setTextView("工作流详情", mThis, R.id.titleText);
                break;

        }
        setLimit(paramObj, R.id.titleMenu, R.id.fileLayout);
        Globals.updateMessage(mThis);
        if (paramObj.ObjectType == BusinessType.MyTask) {
            checkGoalType();
        }
    }

    @Override
    public void setContent() {
        if (paramObj != null) {
            WebView webView = (WebView) find(R.id.task_detail_webView);

            // The placeholders are filled in order: uhash, objectType, typeId, and isContent fixed
            // to "0".
            Ext.loadUrl(webView, String
                    .format(Ext.WEB_SITE_URL
                                    + "/Service/ToDoDetail.aspx?uhash=%1$s&objectType=%2$s&typeId=%3$s&isContent=%4$s",
                            getApp().getUser_2().Uhash, paramObj.ObjectType,
                            paramObj.TypeID, "0"));
        }
    }

    /**
     * 判断不能处理的目标
     */
    private void checkGoalType() {
        asyncData(false, new AsyncData() {
            public Object fetch() {
                return DataHelper
                        .getGoalSchedule("", "", "", "", "", paramObj.TypeID);
            }

            @SuppressWarnings("unchecked")
            public void after(Object resultObj) {
                FetchResult<MyTaskInfo> result = Ext
                        .checkResult(
                                (FetchResult<MyTaskInfo>) resultObj, false);
                if (Ext.hasEntityList(result)) {
                    MyTaskInfo obj = result.firstEntity();
                    // Flag values "0", "1" and "2" show a toast saying year, quarter and event
                    // goals are not supported on mobile, then finish the screen; any other flag
                    // leaves it open.
                    if (obj.Flag.equals("0") || obj.Flag.equals("1")
                            || obj.Flag.equals("2")) {
                        showToast("手机版暂时不支持年目标，季度目标，事件目标!");
                        finish();
                    }
                }
            }
        });
    }
}
