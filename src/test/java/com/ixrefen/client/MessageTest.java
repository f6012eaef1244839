/*
 * Follows messages from the test server through the background services to a notification and the
 * screen it opens, and through the 消息管理 groups and their unread counts. Also covers the update
 * check at login, the device-id dialog and the partner-app tile. Server data is changed through
 * server.add and server.getSettings before screens open. Services are built by hand from the
 * intents the shadow application recorded.
 */
package com.ixrefen.client;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrefen.client.service.MsgService;
import com.ixrefen.client.service.NotifyService;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.ModuleInfo;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.domain.BbsTopicInfo;
import com.ixrefen.domain.MessageDataInfo;
import com.ixrefen.domain.MessageInfo;
import com.ixrefen.domain.VersionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages in the background and in 消息管理, the forced update, the device id and the partner app. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest extends ClientTest {

	@Test
	public void newMessageIsPolledNotifiedAndOpensItsScreen() {
		openLogin();
		loginToHome("zhangsan", "123456");
		// The message's Id "900" is also the id of the notification the poll posts.
		JSONObject message = server.add("messages", JSON.parseObject("{Id:'900', Subject:'公司平台有新文章', Content:'请阅读',"
				+ "SenderName:'王建国', ReceiverTypeID:'E002', IsRead:false, ParentID:'GG', ObjectType:19, TypeId:'T001'}"));

		// HomePage started NotifyService; its alarm starts MsgService, which polls and notifies.
		Application app = RuntimeEnvironment.getApplication();
		// The first recorded service start must be NotifyService, which must run in the foreground
		// with a notification channel.
		Intent notify = shadowOf(app).getNextStartedService();
		assertEquals(NotifyService.class.getName(), notify.getComponent().getClassName());
		NotifyService service = Robolectric.buildService(NotifyService.class, notify).create().startCommand(0, 1).get();
		assertNotNull(shadowOf(service).getLastForegroundNotification().getChannelId());
		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		// Firing the next scheduled alarm starts MsgService. Once built and started, it polls the
		// server and posts notification 900.
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent poll = shadowOf(app).getNextStartedService();
		assertEquals(MsgService.class.getName(), poll.getComponent().getClassName());
		Robolectric.buildService(MsgService.class, poll).create().startCommand(0, 1);
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		waitFor(() -> shadowOf(notifications).getNotification(900) != null);
		Notification posted = shadowOf(notifications).getNotification(900);
		assertEquals("公司平台有新文章", posted.extras.getString(Notification.EXTRA_TITLE));

		// Tapping it: MessageGo opens the article, which loads the topic and marks the message read.
		MessageGo go = Robolectric.buildActivity(MessageGo.class, shadowOf(posted.contentIntent).getSavedIntent()).setup().get();
		ArticleDetail article = openNext(go, ArticleDetail.class);
		WebView body = article.findViewById(R.id.article_detail_Description);
		waitFor(() -> shadowOf(body).getLastLoadedUrl() != null);
		// The article loads with Bbs as its object type and the message's TypeId.
		assertTrue(shadowOf(body).getLastLoadedUrl().endsWith("objectType=Bbs&typeId=T001&isContent=0"));
		// server.add returned the stored object, so marking the message read is visible on it
		// directly. The unread list must no longer hold 900.
		assertTrue(message.getBooleanValue("IsRead"));
		for (MessageInfo unread : DataHelper.getMessage("").Entities)
			assertFalse("900".equals(unread.Id));
		article.backClick(null);
		// Going back returns the loaded topic as the result.
		assertEquals("关于五一劳动节放假的通知", ((BbsTopicInfo) ExtIntent.getExtraObj(shadowOf(article).getResultIntent())).Subject);
	}

	@Test
	public void messageGroupsShowUnreadCountsAndOpeningOneReadsIt() {
		openLogin();
		HomePage home = loginToHome("zhangsan", "123456");
		// The home badge must first reach 5. The first of the 5 groups is 公司公告, with 2 unread.
		waitFor(() -> messageBadge(home) == 5);
		MessagePage groups = openTile(home, "消息管理", MessagePage.class);
		ListView list = listOf(groups);
		assertEquals(5, list.getAdapter().getCount());
		MessageDataInfo notices = (MessageDataInfo) list.getAdapter().getItem(0);
		assertEquals("公司公告", notices.ParentName);
		assertEquals(2, notices.NoReadCount);

		shadowOf(list).performItemClick(0);
		MessagePage messages = openNext(groups, MessagePage.class);
		ListView rows = listOf(messages);
		// The group holds 2 messages, and the newest, still unread, comes first.
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("第二季度销售冲刺动员", ((MessageInfo) rows.getAdapter().getItem(0)).Subject);
		assertFalse(((MessageInfo) rows.getAdapter().getItem(0)).IsRead);

		// Opening the group marks its messages read on the server, until no group with ParentID GG
		// is left among the unread.
		waitFor(() -> DataHelper.GetMessageData("1").Entities.stream().noneMatch(group -> "GG".equals(group.ParentID)));

		// Back in the groups the notices count no more, and back home the badge drops.
		messages.backClick(null);
		// new Intent(groups, MessagePage.class) stands in for the intent that opened the group.
		shadowOf(groups).receiveResult(new Intent(groups, MessagePage.class), shadowOf(messages).getResultCode(), null);
		waitFor(() -> !list.getAdapter().isEmpty() && ((MessageDataInfo) list.getAdapter().getItem(0)).NoReadCount == 0);
		groups.backClick(null);
		// (Robolectric keeps one request code per intent, so the tile's 999 is given by hand.)
		home.onActivityResult(999, shadowOf(groups).getResultCode(), null);
		// The badge drops from 5 to 3, the 2 notices no longer counting.
		waitFor(() -> messageBadge(home) == 3);
	}

	@Test
	public void emptyGroupShowsTheEmptyListAndANoticeOpensNothing() {
		openLogin();
		HomePage home = loginToHome("zhangsan", "123456");
		MessagePage groups = openTile(home, "消息管理", MessagePage.class);
		ListView list = listOf(groups);
		assertEquals("审批提醒", ((MessageDataInfo) list.getAdapter().getItem(3)).ParentName);
		// Group 3 is empty. Its empty view must show, and no toast is raised.
		shadowOf(list).performItemClick(3);
		MessagePage approvals = openNext(groups, MessagePage.class);
		waitFor(() -> listOf(approvals).getAdapter().isEmpty());
		assertEquals(View.VISIBLE, approvals.findViewById(R.id.co_refreshEmpty).getVisibility());
		assertNull(ShadowToast.getLatestToast());

		// A row with ObjectType 10000 opens nothing when clicked.
		shadowOf(list).performItemClick(4);
		MessagePage system = openNext(groups, MessagePage.class);
		ListView rows = listOf(system);
		assertEquals(10000, ((MessageInfo) rows.getAdapter().getItem(0)).ObjectType);
		shadowOf(rows).performItemClick(0);
		assertNull(shadowOf(system).getNextStartedActivity());
	}

	@Test
	public void newerVersionIsDownloadedCheckedAndLoginWaitsForIt() throws Exception {
		VersionInfo version = new VersionInfo();
		version.Version = 2;
		version.VersionName = "2.0";
		// The server offers version 2. Login downloads it to CrmClient.apk in external storage and
		// checks the package's signature.
		server.getSettings().Version = version;
		openLogin();
		// The served package (the app, version 2) is not signed like the app: no installer.
		waitFor(() -> "安装包签名校验失败！".equals(ShadowToast.getTextOfLatestToast()));
		File apk = new File(Environment.getExternalStorageDirectory(), "CrmClient.apk");
		PackageManager pm = login.getPackageManager();
		PackageInfo served = pm.getPackageArchiveInfo(apk.getPath(), 0);
		// The archive is the app's own package at version code 2. No installer starts, and login
		// is refused with a message naming 2.0.
		assertEquals(login.getPackageName(), served.packageName);
		assertEquals(2, served.versionCode);
		assertNull(shadowOf(login).getNextStartedActivity());
		typeLogin("admin", "123456");
		assertEquals("请先安装新版本2.0!", ShadowToast.getTextOfLatestToast());

		// A package signed like the app goes to the installer.
		served.signatures = new Signature[] { new Signature("0a1b2c") };
		shadowOf(pm).setPackageArchiveInfo(apk.getPath(), served);
		shadowOf(pm).getInternalMutablePackageInfo(login.getPackageName()).signatures = served.signatures;
		Login again = Robolectric.buildActivity(Login.class).setup().get();
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		Intent install = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void deviceIdButtonShowsTheIdLoginBinds() {
		server.getSettings().HasBindHardware = true;
		openLogin();
		login.findViewById(R.id.login_btnDeviceId).performClick();
		// The first row of the dialog shows the device id, which the login then binds as the
		// token's Hardware.
		LinearLayout shown = ShadowDialog.getLatestDialog().findViewById(com.ixrefen.common.R.id.co_multiple_list);
		String id = ((TextView) shown.getChildAt(0)).getText().toString();
		typeLogin("zhangsan", "123456");
		assertEquals(id, Ext.TOKEN.Hardware);
	}

	@Test
	public void partnerTileStartsThePartnerAppOnlyWhenInstalled() {
		openLogin();
		HomePage home = loginToHome("admin", "123456");
		// Without the partner package installed, the tile only raises a toast and starts nothing.
		tapTile(home, "美迪物联");
		assertEquals("手机上没有安装美迪物联应用！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		PackageInfo partner = new PackageInfo();
		partner.packageName = "com.media.wlgjty.main";
		// Once a package with that name exists, the tile starts its MainActivity, passing the
		// user's password and the Corp extra.
		shadowOf(home.getPackageManager()).installPackage(partner);
		tapTile(home, "美迪物联");
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(new ComponentName("com.media.wlgjty.main", "com.media.wlgjty.main.MainActivity"), started.getComponent());
		assertEquals("123456", started.getStringExtra("Password"));
		assertEquals("RWXCRM", started.getStringExtra("Corp"));
	}

	/** The list of a MessagePage, once its first load is bound. */
	private static ListView listOf(MessagePage page) {
		ListView list = page.findViewById(R.id.co_refreshList);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/**
	 * Returns the RecordCount of the 消息管理 tile, and fails the test if there is no such tile.
	 */
	private static int messageBadge(HomePage home) {
		GridView tiles = home.findViewById(R.id.appList);
		for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
			ModuleInfo tile = (ModuleInfo) tiles.getAdapter().getItem(i);
			if (tile.name.equals("消息管理"))
				return tile.RecordCount;
		}
		throw new AssertionError("no 消息管理 tile");
	}

	/**
	 * The tile's view is rebuilt through the adapter and clicked, which runs the click handler the
	 * adapter sets. Every tile with the title is clicked.
	 */
	private static void tapTile(HomePage home, String title) {
		GridView tiles = home.findViewById(R.id.appList);
		for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
			if (title.equals(((ModuleInfo) tiles.getAdapter().getItem(i)).name))
				tiles.getAdapter().getView(i, null, tiles).performClick();
		}
	}
}
