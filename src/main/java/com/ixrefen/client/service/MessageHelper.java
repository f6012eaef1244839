package com.ixrefen.client.service;

import android.content.Context;
import android.content.Intent;

import com.ixrefen.client.ActivityDetail;
import com.ixrefen.client.ArticleDetail;
import com.ixrefen.client.BillDetailForm;
import com.ixrefen.client.FeeDetail;
import com.ixrefen.client.InterunitDetail;
import com.ixrefen.client.MyTaskPage;
import com.ixrefen.client.SaleTaskDetailForm;
import com.ixrefen.client.ScheduleDetail;
import com.ixrefen.client.ServerPage;
import com.ixrefen.client.ServiceDetailForm;
import com.ixrefen.client.WebPage;
import com.ixrefen.client.localdb.DbViewUser;
import com.ixrefen.common.CrmApp;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ui.Form;
import com.ixrefen.domain.ActivityInfo;
import com.ixrefen.domain.FeeInfo;
import com.ixrefen.domain.InterunitInfo;
import com.ixrefen.domain.MessageInfo;
import com.ixrefen.domain.SaleTaskInfo;
import com.ixrefen.domain.ServiceInfo;
import com.ixrefen.domain.ToDoInfo;
import com.ixrefen.domain.BusinessType;

/**
 * 客户端消息辅助类
 */
public final class MessageHelper {
	
	/**
	 * Title passed to WebPage when setGoalIntent opens a goal message as an event task.
	 */
	private static final String EVENT_TASK_TITLE = "任务分派";
	
    /**
     * 创建意图
     * @param context 上下文
     * @param data 消息实体
     * @return 意图
     */
    public static Intent createIntent(Form context, MessageInfo data)
    {
        Intent intent = new Intent();
        // The message id goes on the intent under DATA_KEY_MSG_ID whichever screen is chosen
        // below.
        intent.putExtra("DATA_KEY_MSG_ID", data.Id);
        
        if (data.ObjectType == BusinessType.SaleTaskRecord)
        {
            ToDoInfo obj = new ToDoInfo();
            obj.ObjectType = data.ObjectType;
            obj.TypeID = data.TypeId;
            data.FlowObj = obj;
        }
        else if (data.ObjectType == 17)
        {
            ToDoInfo obj = new ToDoInfo();
            obj.ObjectType = data.ObjectType;
            obj.TypeID = data.TypeId;
            data.FlowObj = obj;
        }
        else if (data.ObjectType == 73)
        {
            ToDoInfo obj = new ToDoInfo();
            obj.ObjectType = data.ObjectType;
            obj.TypeID = data.TypeId;
            data.FlowObj = obj;
        }
        
        // The flow screen is used only when FlowObj is non-null and the type is none of Fee,
        // SalesTask, Activity or Service. For example, a message of type 17 gets a FlowObj above
        // and goes to setFlowIntent, while a message of any other type without a FlowObj goes to
        // setOtherIntent.
        if (Ext.isNotNull(data.FlowObj) 
        		&& data.ObjectType != BusinessType.Fee
        		&& data.ObjectType != BusinessType.SalesTask
        		&& data.ObjectType != BusinessType.Activity
        		&& data.ObjectType != BusinessType.Service)
        {
            setFlowIntent(context, data, intent);
        }
        else {
        	setOtherIntent(context, data, intent);
        }
        return intent;
    }
    
    /**
     * 设置流程意图
     * @param intent 意图
     */
    private static void setFlowIntent(Context context , MessageInfo data , Intent intent) {
    	// Opens BillDetailForm with the flow object as its only payload.
    	intent.setClass(context, BillDetailForm.class);
        intent.putExtra("DATA_KEY_0", data.FlowObj);
    }
    
    /**
     * 设置其他意图
     * @param intent 意图
     * @param data 消息
     */
    private static void setOtherIntent(Context context , MessageInfo data , Intent intent) { 
    	// Most cases build a new entity whose only field set is the message's TypeId, so the
    	// target screen receives an id rather than a full record.
    	switch (data.ObjectType)
        {
	        case 4:
	            intent.setClass(context, ActivityDetail.class);
	            ActivityInfo activity = new ActivityInfo();
	            activity.TypeID = data.TypeId;
	            intent.putExtra("DATA_KEY_0", activity);
	            break;
	        case 6:
	            intent.setClass(context, InterunitDetail.class);
	            InterunitInfo obj1 = new InterunitInfo();
	            obj1.TypeId = data.TypeId;
	            intent.putExtra("DATA_KEY_0", obj1);
	            break;
	        case 0:
	        	intent.setClass(context, FeeDetail.class);
	            FeeInfo fee = new FeeInfo();
	            fee.TypeID = data.TypeId;
	            intent.putExtra("DATA_KEY_0",fee);
	            break;
	        case 13:
	        	intent.setClass(context, SaleTaskDetailForm.class);
	        	SaleTaskInfo saleTask = new SaleTaskInfo();
	        	saleTask.TypeID = data.TypeId;
	            intent.putExtra("DATA_KEY_0", saleTask);
	            break;
	        case 10:
	        	intent.setClass(context, ServiceDetailForm.class);
	        	ServiceInfo service = new ServiceInfo();
	        	service.TypeID = data.TypeId;
	        	intent.putExtra("DATA_KEY_0", service);
	            break;
	        case 19:
	            intent.setClass(context, ArticleDetail.class);
	            // ArticleDetail and ScheduleDetail receive the TypeId value itself instead of a
	            // wrapping entity.
	            intent.putExtra("DATA_KEY_0", data.TypeId);
	            break;
	        case 15:
	            intent.setClass(context, ScheduleDetail.class);
	            intent.putExtra("DATA_KEY_0", data.TypeId);
	            break;
	        case 16:
	            setGoalIntent(context, data, intent);
	            // GoalObj is cleared only after setGoalIntent has read it; the order matters
	            // because setGoalIntent picks both the screen and the creator from GoalObj.
	            data.GoalObj = null;
	            break;
	        default:
	            // Types not matched above fall back to ServerPage, with the whole message as
	            // payload.
	            intent.setClass(context, ServerPage.class);
	            intent.putExtra("DATA_KEY_0", data);
	            break;
        }
    }

    /**
     * 设置目标意图
     * @param context 上下文
     * @param data 消息
     * @param intent 意图
     */
    private static void setGoalIntent(Context context , MessageInfo data , Intent intent) {
    	boolean isEventTask = false;
        // A goal counts as an event task only when GoalObj exists and its Flag equals "0".
        if (Ext.isNotNull(data.GoalObj)
        		&& data.GoalObj.Flag.equals("0"))
        {
            isEventTask = true;
        }

        if (isEventTask)
        {
            intent.setClass(context, WebPage.class);
            intent.putExtra("DATA_KEY_0", EVENT_TASK_TITLE);
            // The URL is the site root plus a to-do detail page, filled with the current user
            // hash, the message's ObjectType and TypeId, and the fixed isContent value "3".
            String url = String.format(Ext.WEB_SITE_URL + "/Service/ToDoDetail.aspx?uhash=%1$s&objectType=%2$s&typeId=%3$s&isContent=%4$s", 
                    CrmApp.getInstance().getUserHash(), 
                    data.ObjectType, 
                    data.TypeId, 
                    "3");
            intent.putExtra("DATA_KEY_1", url);
        }
        else
        {
            intent.setClass(context, MyTaskPage.class);
            DbViewUser user = new DbViewUser();
            // The owner shown in MyTaskPage is the goal's creator when both the creator's type id
            // and name are non-empty, otherwise the message sender. For example, a GoalObj with a
            // CreatorTypeID but an empty CreatorName falls back to the sender.
            if (Ext.isNotNull(data.GoalObj)
            		&& Ext.isNotNullOrEmpty(data.GoalObj.CreatorTypeID)
            		&& Ext.isNotNullOrEmpty(data.GoalObj.CreatorName))
            {
                user.typeId = data.GoalObj.CreatorTypeID;
                user.name = data.GoalObj.CreatorName;
            }
            else
            {
                user.typeId = data.SenderTypeID;
                user.name = data.SenderName;
            }
            intent.putExtra("DATA_KEY_0", user);
            // MyTaskPage also gets the whole message as a second extra under DATA_KEY_1.
            intent.putExtra("DATA_KEY_1", data);
        }
    }
}
