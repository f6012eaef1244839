package com.ixrefen.client;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;

import com.ixrefen.client.tool.Globals;
import com.ixrefen.client.tool.ModuleInfo;
import com.ixrefen.common.Ext;
import com.ixrefen.stub.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in from the launcher screen against the CRM server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private CrmServer server;
	private Login login;

	@Before
	public void setUp() throws Exception {
		Ext.TOKEN = null;
		Globals.CONFIG = null;
		server = CrmServer.start(0);
		login = Robolectric.buildActivity(Login.class).setup().get();
		typeServerAddress(server.getUrl());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Settings menu, "直接输入", type the address, OK: the client then loads the server's settings. */
	private void typeServerAddress(String url) {
		login.findViewById(R.id.login_btnSetting).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.serverUrl)).setText(url);
		dialog.findViewById(com.ixrefen.common.R.id.co_multiple_ok).performClick();
		waitFor(() -> Globals.CONFIG != null);
	}

	private void typeLogin(String name, String password) {
		((EditText) login.findViewById(R.id.login_id)).setText(name);
		((EditText) login.findViewById(R.id.login_pwd)).setText(password);
		login.findViewById(R.id.login_btnLogin).performClick();
	}

	private static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Test
	public void loginOpensHomeWithTheUsersModules() {
		typeLogin("admin", "123456");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(HomePage.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());

		HomePage home = Robolectric.buildActivity(HomePage.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		GridView tiles = home.findViewById(R.id.appList);
		assertEquals(ModuleInfo.getAllModule().size(), tiles.getAdapter().getCount());
		assertNotNull(Ext.TOKEN.Uhash);
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		typeLogin("admin", "wrong");
		waitFor(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shadowOf(login).peekNextStartedActivity() == null);
	}

	@Test
	public void emptyNameIsRefused() {
		typeLogin("", "123456");
		assertEquals("请输入用戶名！", ShadowToast.getTextOfLatestToast());
	}
}
