/*
 * Loads the current user's rights for one record, then builds a detail screen whose popup menu
 * offers workflow and follow-up actions. setLimit starts an async rights fetch, and setFlowObj
 * turns the first RightInfo into mTask. For workflow records it fetches the flow node first;
 * initUI then runs the setUI hook, createMenuList with setAttachMenu, and the setContent hook.
 * Menu picks open other screens for a result, with code 1003 for comments and 1004 for the rest,
 * and onActivityResult either saves the comment or finishes with mParam. mTask and mNode are
 * shared by every menu action and by saveRemark.
 */
package com.ixrefen.client.form;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.ixrefen.client.AddComment;
import com.ixrefen.client.AddSalesTaskProgress;
import com.ixrefen.client.AddServiceProgress;
import com.ixrefen.client.WorkFlowAudit;
import com.ixrefen.client.WorkFlowSetHandler;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtList;
import com.ixrefen.common.ExtNumber;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.MenuItemInfo;
import com.ixrefen.common.ui.SaveAfter;
import com.ixrefen.domain.CommentInfo;
import com.ixrefen.domain.FlowParameter;
import com.ixrefen.domain.RightInfo;
import com.ixrefen.domain.SaleTaskInfo;
import com.ixrefen.domain.ServiceInfo;
import com.ixrefen.domain.ServiceType;
import com.ixrefen.domain.ToDoInfo;
import com.ixrefen.domainbase.EmptyEntity;

import java.util.LinkedList;
import java.util.List;

public class DetailForm extends FileForm {

    /**
     * Caller's record; its ObjectType and TypeID drive the rights query, and it is handed back
     * through finishOk after a 1004 result.
     */
    private ToDoInfo mParam;
    /**
     * Built in setFlowObj from the rights record and passed to every workflow screen; it stays
     * null until the rights fetch succeeds.
     */
    private ToDoInfo mTask;
    /**
     * Set only by getNode, so it stays null for records without a workflow and is then passed as
     * null to the workflow screens.
     */
    private FlowParameter mNode;
    private int mMenuButtonId;
    /**
     * Layout id forwarded to getFileList when the rights record arrives.
     */
    private int mFileLayoutId;
    /**
     * Filled by createMenuList and by any entries a subclass adds in setAttachMenu; each entry's
     * id is the value the click switch in showMenu dispatches on.
     */
    public List<MenuItemInfo> mMenu = new LinkedList<MenuItemInfo>();

    //region 公共方法

    /**
     * 初始化页面，参数不为空时加载权限
     *
     * @param param        公共字段(objectType,typeid)
     * @param menuButtonId 公共菜单id
     * @param fileLayoutId 文件显示layoutid
     */
    public void setLimit(ToDoInfo param, int menuButtonId, int fileLayoutId) {
        mParam = param;
        mMenuButtonId = menuButtonId;
        mFileLayoutId = fileLayoutId;

        // With a null param no rights are fetched, so the setUI, menu and content hooks never run.
        if (Ext.isNotNull(param)) {
            getDataLimit();
        }
    }

    /**
     * 初始化界面
     */
    public void setUI() {
    }

    /**
     * 设置内容
     */
    public void setContent() {
    }

    /**
     * 设置菜单附加内容，在createMenuList中添加标准菜单之后调用
     */
    public void setAttachMenu() {
    }

    /**
     * 菜单事件（自定义）
     *
     * @param menuId menuid
     */
    public void setMenuClick(int menuId) {
    }

    //endregion

    //region event

    @Override
    public void actionClick(View view) {
        // Clicks on any other view are ignored here.
        if (view.getId() == mMenuButtonId) {
            showMenu(view);
        }
    }

    //endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK is handled; a cancelled screen leaves the form unchanged.
            if (requestCode == 1003) {//批注
                saveRemark(data);
            } else if (requestCode == 1004) {//工作流处理或新建进展
                // Every workflow screen and both progress screens share code 1004, so any of them
                // finishing with OK closes this form with the original parameter.
                finishOk(mParam);
            }
        }
    }

    //region 私有方法

    private void getDataLimit() {
        asyncData(false, new AsyncData() {
            @Override
            public Object fetch() {
                // ObjectType is sent as a string, while TypeID is passed unchanged.
                return DataHelper.GetDataLimit(ExtNumber.toString(mParam.ObjectType), mParam.TypeID);
            }

            @Override
            public void after(Object resultObj) {
                FetchResult<RightInfo> result = Ext.checkResult((FetchResult<RightInfo>) resultObj, false);
                // A failed or empty check result closes the form, since nothing below can run
                // without rights.
                if (Ext.isNotNull(result)) {
                    setFlowObj(result);
                } else {
                    finish();
                }
            }
        });
    }

    private void setFlowObj(FetchResult<RightInfo> result) {
        // Only the first RightInfo in the result is used.
        RightInfo right = ExtList.firstEntity(result.Entities);

        mTask = new ToDoInfo();
        mTask.RightObj = right;

        mTask.Id = right.FlowTypeID;
        mTask.ObjectType = right.ObjectType;
        mTask.TypeID = right.TypeID;
        mTask.LastModifyDate = right.ModifyDate;
        mTask.EmployeeList = right.CheckList;
        mTask.SignerList = right.SignList;
        // A non-empty FlowTypeID marks the record as a workflow record, which decides whether a
        // node must be loaded first.
        mTask.IsWorkFlow = Ext.isNotNullOrEmpty(right.FlowTypeID);

        // For workflow records initUI waits for the node fetch, so mNode is in place before the
        // menu or content use it; otherwise the UI is built at once.
        if (mTask.IsWorkFlow) {
            getNode();
        } else {
            initUI();
        }
        // The file list load and message update start right away and do not wait for the node
        // fetch.
        getFileList(mTask.ObjectType, mTask.TypeID, mFileLayoutId);
        Globals.updateMessage(mThis);
    }

    private void createMenuList() {
        // Each right code checked by hasRight is reused as the menu item id. A record with rights
        // 1 and 128 yields two entries with ids 1 and 128, in this fixed order.
        if (Ext.isNotNull(mTask, mTask.RightObj)) {
            if (mTask.RightObj.hasRight(1)) {
                mMenu.add(new MenuItemInfo(0, 1, 0, "审批"));
            }
            if (mTask.RightObj.hasRight(512)) {
                mMenu.add(new MenuItemInfo(0, 512, 0, "加审"));
            }
            if (mTask.RightObj.hasRight(2048)) {
                mMenu.add(new MenuItemInfo(0, 2048, 0, "改审"));
            }
            if (mTask.RightObj.hasRight(2)) {
                mMenu.add(new MenuItemInfo(0, 2, 0, "签收"));
            }
            if (mTask.RightObj.hasRight(1024)) {
                mMenu.add(new MenuItemInfo(0, 1024, 0, "加签"));
            }
            if (mTask.RightObj.hasRight(4096)) {
                mMenu.add(new MenuItemInfo(0, 4096, 0, "改签"));
            }
            if (mTask.RightObj.hasRight(4)) {
                mMenu.add(new MenuItemInfo(0, 4, 0, "新建进展记录"));
            }
            if (mTask.RightObj.hasRight(8)) {
                mMenu.add(new MenuItemInfo(0, 8, 0, "服务处理"));
            }
            if (mTask.RightObj.hasRight(128)) {
                mMenu.add(new MenuItemInfo(0, 128, 0, "批注"));
            }
        }

        // The subclass hook runs after the standard entries, so its items come after them.
        setAttachMenu();

        // The menu button is hidden only when neither the rights nor the subclass added any item.
        if (Ext.isNullOrEmpty(mMenu)) {
            Ext.setGone(mThis, mMenuButtonId);
        }
    }

    private void showMenu(View btn) {
        showPopMenu(btn, mMenu, new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Some ids share a handler action: 4096 and 32 both open the handler screen with
                // action 4, and 1024 and 8192 both use action 2. Ids 32 and 8192 get no standard
                // entry, so they are reached only through items added outside the standard list.
                // Any unknown id goes to setMenuClick.
                switch (item.getItemId()) {
                    case 1:
                        showAuditOrSign(true);
                        break;
                    case 2:
                        showAuditOrSign(false);
                        break;
                    case 512:
                        showChangUser(1, false);
                        break;
                    case 2048:
                        showChangUser(3, false);
                        break;
                    case 4096:
                        showChangUser(4, false);
                        break;
                    case 32:
                        showChangUser(4, false);
                        break;
                    case 128:
                        AddComment.startActivity(mThis, 1003, "批注", "", 1, false);
                        break;
                    case 8192:
                        showChangUser(2, false);
                        break;
                    case 4:
                        // Only TypeID is set on the new progress object, linking it to this
                        // record.
                        SaleTaskInfo saleTask = new SaleTaskInfo();
                        saleTask.TypeID = mTask.TypeID;
                        AddSalesTaskProgress.startActivity(mThis, 1004, saleTask);
                        break;
                    case 8:
                        ServiceInfo service = new ServiceInfo();
                        service.TypeID = mTask.TypeID;
                        AddServiceProgress.startActivity(mThis, 1004, service);
                        break;
                    case 1024:
                        showChangUser(2, false);
                        break;
                    default:
                        setMenuClick(item.getItemId());
                        break;
                }

                return true;
            }
        });
    }

    private void getNode() {
        asyncData(new AsyncData() {
            @Override
            public Object fetch() {
                // getNode is called only when IsWorkFlow is set, so the FlowTypeID branch is the
                // one taken.
                return DataHelper.getNode(mTask.IsWorkFlow ? mTask.RightObj.FlowTypeID : mTask.TypeID);
            }

            @Override
            public void after(Object resultObj) {
                FetchResult<FlowParameter> result = Ext.checkResult((FetchResult<FlowParameter>) resultObj, false);
                // Without a node entity initUI is not called, and the screen stays unbuilt.
                if (Ext.hasEntityList(result)) {
                    mNode = result.firstEntity();
                    initUI();
                }
            }
        });
    }

    /**
     * Order matters: setUI prepares views, createMenuList may hide the menu button, and setContent
     * fills the prepared views.
     */
    private void initUI() {
        setUI();
        createMenuList();
        setContent();
    }

    private void showAuditOrSign(boolean isAudit) {
        // The flag is written onto the shared task before it is serialized; it is true for menu id
        // 1 and false for id 2.
        mTask.IsAudit = isAudit;
        Intent intent = new Intent();
        intent.setClass(mThis, WorkFlowAudit.class);
        intent.putExtra("DATA_KEY_0", mTask);
        intent.putExtra("DATA_KEY_1", mNode);
        startActivityForResult(intent, 1004);
    }

    /**
     * Every call in this class passes false for isReverseAdd; action carries the handler kind
     * chosen from the menu id.
     */
    private void showChangUser(int action, boolean isReverseAdd) {
        Intent intent = new Intent();
        intent.setClass(mThis, WorkFlowSetHandler.class);
        intent.putExtra("DATA_KEY_0", mTask);
        intent.putExtra("DATA_KEY_1", action);
        intent.putExtra("DATA_KEY_2", mNode);
        intent.putExtra("DATA_KEY_3", isReverseAdd);
        startActivityForResult(intent, 1004);
    }

    private void saveRemark(Intent data) {
        // The comment screen returns its CommentInfo under DATA_KEY_0, and this form fills in the
        // owning record and user name before saving.
        CommentInfo comment = (CommentInfo) data.getSerializableExtra("DATA_KEY_0");
        comment.CoObjectType = mTask.ObjectType;
        // NodeID is set only for workflow records whose node has loaded; otherwise it keeps
        // whatever value the comment screen gave it.
        if (mTask.IsWorkFlow) {
            if (mNode != null) {
                comment.NodeID = mNode.NodeId;
            }
        }
        comment.CoObjectTypeId = mTask.TypeID;
        comment.Name = getUserName();
        save(ServiceType.SaveComment.toString(), comment, new SaveAfter() {
            @Override
            public void excute(FetchResult<EmptyEntity> result) {
                // The setContent hook runs again in the save callback.
                setContent();
            }
        });
    }
    //endregion
}
