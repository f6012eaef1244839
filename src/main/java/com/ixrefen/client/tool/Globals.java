/*
 * Holds app-wide static settings and helpers: server endpoint fields, URL format templates filled
 * with Ext.WEB_SITE_URL, view type tags, and the InitInfo kept in CONFIG. The image and icon
 * helpers build a sized PictureView1 URL and hand it to a new ImageDownloader on each call.
 * hasAddScheduleLimit reads both ModuleHelper.MODULES and CONFIG, so CONFIG must be assigned
 * before it is called. The other helpers build widgets, turn id/name pairs into flow users, empty
 * four local tables, and start the bill detail or map screens.
 */
package com.ixrefen.client.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.baidu.location.BDLocation;
import com.ixrefen.client.BillDetailForm;
import com.ixrefen.client.MapPage;
import com.ixrefen.client.R;
import com.ixrefen.client.localdb.DbBase;
import com.ixrefen.client.localdb.DbContacterDal;
import com.ixrefen.client.localdb.DbCustomerDal;
import com.ixrefen.client.localdb.DbEmployeeDal;
import com.ixrefen.client.localdb.DbImDataDal;
import com.ixrefen.common.CrmApp;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ImageDownloader;
import com.ixrefen.common.ui.Form;
import com.ixrefen.domain.EmployeeInfo;
import com.ixrefen.domain.IdNamePair;
import com.ixrefen.domain.InitInfo;
import com.ixrefen.domain.ToDoInfo;

import java.util.LinkedList;
import java.util.List;

public final class Globals {

    /**
     * Starts empty and zero; nothing in this class assigns these, so they hold no endpoint until
     * set from outside.
     */
    public static String IM_SERVER_IP = "";
    public static int IM_SERVER_PORT = 0;
    // IP正则表达式
    public static String IM_REGEX_ADRESS_IP = "((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))";

    public static final String DYNAMIC_FIELD_EXT_NAME = "_typeid";
    /**
     * Positional placeholders are 1 user hash, 2 object type, 3 type id and 4 content flag; the
     * path starts at the site root and carries no host.
     */
    public static final String WEB_VIEW_FLOW_URL = "/Service/ToDoDetail.aspx?uhash=%1$s&objectType=%2$s&typeId=%3$s&isContent=%4$s";
    /**
     * Same as WEB_VIEW_FLOW_URL, with target date as the fifth argument and create type id as the
     * sixth appended.
     */
    public static final String WEB_VIEW_FLOW_URL1 = "/Service/ToDoDetail.aspx?uhash=%1$s&objectType=%2$s&typeId=%3$s&isContent=%4$s&targetDate=%5$s&createTypeId=%6$s";
    public static final String WEB_UPLOAD_HANDER_URL = "/Handlers/AnnexUploadHandler.ashx";

    // 日程类型
    public static final String TAG_VIEW_CALENDAR_CONTENT_TYPE = "Schedule";
    // 联系人类型
    public static final String TAG_VIEW_CONTRACTER_TYPE = "Linkman";
    // 客户信息
    public static final String TAG_VIEW_CUSTOMER_TYPE = "Interunit";
    // 文章类型
    public static final String TAG_VIEW_ARTICLE_TYPE = "Bbs";
    // 目标任务
    public static final String TAG_VIEW_GOAL_TYPE = "MyTask";
    // 标题
    public static final String TAG_VIEW_GOAL_CONTENT = "0";
    // 工作总结
    public static final String TAG_VIEW_GOAL_SUMMARY = "1";
    // 销售跟单
    public static final String TAG_VIEW_GOAL_SALETASK = "2";
    // 日程拜访
    public static final String TAG_VIEW_GOAL_EVENTTASK = "3";

    // 日程类型标记
    public static final String SCHEDULE_TYPE_KEY = "ScheduleType";

    // 初始化信息
    public static InitInfo CONFIG;

    /**
     * Only width 400 is requested here, while the mini and icon forms below also fix the height.
     */
    private static final String IMAGE_URL_FORMAT = "%1$s/Common/PictureView1/?width=400&picurl=%2$s";
    private static final String IMAGE_URL_MINI_FORMAT = "%1$s/Common/PictureView1/?width=100&height=100&picurl=%2$s";

    private static final String ICON_URL_FORMAT = "%1$s/Common/PictureView1/?width=50&height=50&picurl=%2$s";

    /**
     * The third placeholder takes the current user hash, which toAudioUrl supplies from CrmApp.
     */
    private static final String AUDIO_URL_FORMAT = "%1$s/Common/MobileFileHandler/?filename=%2$s&uhash=%3$s";

    public static String toAudioUrl(String sourceUrl) {
        // sourceUrl is inserted as given, without encoding; for example, "a.amr" with site S and
        // hash H gives S/Common/MobileFileHandler/?filename=a.amr&uhash=H.
        return String.format(AUDIO_URL_FORMAT, Ext.WEB_SITE_URL, sourceUrl,
                CrmApp.getInstance().getUserHash());
    }

    /**
     * 创建单选按钮
     */
    public static RadioButton createRadioButton(Context context, int viewId,
                                                String text, Object tag) {
        RadioButton btn = new RadioButton(context);
        // A negative viewId skips setId, so passing -1 leaves the button without an explicit id.
        if (viewId > -1) {
            btn.setId(viewId);
        }
        btn.setTextColor(Color.BLACK);
        btn.setText(text);
        btn.setTag(tag);

        return btn;
    }

    public static void setTabTextColor(TabLayout tabLayout) {
        if (tabLayout != null) {
            // Unselected tabs show gray and the selected tab shows #2196f3; a null layout is
            // ignored.
            tabLayout.setTabTextColors(Color.GRAY, Color.parseColor("#2196f3"));
        }
    }

    /**
     * Each pair yields one EmployeeInfo whose Id and TypeId both take the pair's Id. A null or
     * empty input gives an empty list, never null.
     */
    public static LinkedList<EmployeeInfo> toFlowUser(List<IdNamePair> userList) {
        LinkedList<EmployeeInfo> users = new LinkedList<EmployeeInfo>();
        if (Ext.isNotNullOrEmpty(userList))
            for (IdNamePair temp : userList) {
                EmployeeInfo obj = new EmployeeInfo();
                obj.Id = temp.Id;
                obj.TypeId = temp.Id;
                obj.Name = temp.Name;
                users.add(obj);
            }
        return users;
    }

    public static void setFlowStatusBg(View v, String status) {
        // status must be non-null because equals is called on it. "0" means pending, "2" means
        // rejected, and any other value, including empty, gets the approved background.
        if (status.equals("0")) {// 待审核
            v.setBackgroundResource(R.drawable.ic_flow_003);
        } else if (status.equals("2")) {// 驳回
            v.setBackgroundResource(R.drawable.ic_flow_001);
        } else {// 同意
            v.setBackgroundResource(R.drawable.ic_flow_002);
        }
    }

    public static void showAuditDetail(Activity context, String typeId,
                                       int objectType) {
        ToDoInfo task = new ToDoInfo();
        task.TypeID = typeId;
        task.ObjectType = objectType;
        BillDetailForm.startActivity(context,
                120, task);
    }

    public static boolean hasAddScheduleLimit() {
        // The && short-circuits, so CONFIG is read only when the schedule module is present; in
        // that case CONFIG must not be null.
        return ModuleHelper.hasSchedule() && Globals.CONFIG.HasAddSchedule;
    }

    public static String getIconUrl(String sourceUrl) {
        // Requests a 50x50 image; sourceUrl goes in unencoded.
        return String.format(ICON_URL_FORMAT, Ext.WEB_SITE_URL, sourceUrl);
    }

    public static String getImageUrl(String sourceUrl) {
        return String.format(IMAGE_URL_FORMAT, Ext.WEB_SITE_URL, sourceUrl);
    }

    public static String getImageMiniUrl(String sourceUrl) {
        return String.format(IMAGE_URL_MINI_FORMAT, Ext.WEB_SITE_URL, sourceUrl);
    }

    public static void loadIcon(ImageView img, String sourceUrl) {
        // A null or empty source shows ic_default_user instead of downloading anything.
        if (Ext.isNotNullOrEmpty(sourceUrl)) {
            ImageDownloader loader = new ImageDownloader();
            loader.download(getIconUrl(sourceUrl), img);
        } else
            img.setImageDrawable(img.getContext().getResources()
                    .getDrawable(R.drawable.ic_default_user));
    }

    public static void loadImageMini(ImageView img, String sourceUrl) {
        // Unlike loadIcon there is no fallback image; the URL is built from whatever sourceUrl
        // holds.
        ImageDownloader loader = new ImageDownloader();
        loader.download(getImageMiniUrl(sourceUrl), img);
    }

    public static void loadImage(ImageView img, String sourceUrl) {
        ImageDownloader loader = new ImageDownloader();
        loader.download(getImageUrl(sourceUrl), img);
    }

    /**
     * 清理缓存
     */
    public static void clearCache(Form context) {
        // The contacts, customers, employees and IM data stores are each opened, emptied and
        // closed in turn; an exception from one stops the remaining ones.
        List<DbBase> list = new LinkedList<DbBase>();
        list.add(new DbContacterDal(context));
        list.add(new DbCustomerDal(context));
        list.add(new DbEmployeeDal(context));
        list.add(new DbImDataDal(context));
        for (DbBase obj : list) {
            obj.openDB();
            obj.deleteAll();
            obj.closeDB();
        }
    }

    public static void updateMessage(Form context) {
        // Acts only when the launching intent carries DATA_KEY_MSG_ID, and passes that id on to
        // DataHelper.updateMessage.
        if (context.getIntent().hasExtra("DATA_KEY_MSG_ID")) {
            String msgId = context.getIntent().getStringExtra(
                    "DATA_KEY_MSG_ID");
            DataHelper.updateMessage(msgId);
        }
    }

    public static void openMapView(Context main, BDLocation loc) {
        // A null location does nothing. Otherwise latitude, longitude and address string go to
        // MapPage under DATA_KEY_0, DATA_KEY_1 and DATA_KEY_2.
        if (Ext.isNotNull(loc)) {
            Intent intent = new Intent(main, MapPage.class);
            intent.putExtra("DATA_KEY_0", loc.getLatitude());
            intent.putExtra("DATA_KEY_1", loc.getLongitude());
            intent.putExtra("DATA_KEY_2", loc.getAddrStr());
            main.startActivity(intent);
        }
    }
}
