/*
 * Covers the path from the launcher screen to HomePage: credential checks, setting the server
 * address from a scanned QR code, device binding, tile order and logging out from settings. Login
 * is opened through openLogin, or built directly when the test must act before signing in. Results
 * pass between screens via receiveResult, using the intent that started the child. Login state is
 * global: Ext.TOKEN, Ext.WEB_SITE_URL and Globals.CONFIG are checked after each step.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ixrefen.client.tool.Globals;
import com.ixrefen.client.tool.ModuleInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ScanBarCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in from the launcher screen against the CRM server stand-in, and the home menu it opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ClientTest {

	@Test
	public void loginOpensHomeWithTheUsersModules() {
		openLogin();
		HomePage home = loginToHome("admin", "123456");
		shadowOf(Looper.getMainLooper()).idle();
		GridView tiles = home.findViewById(R.id.appList);
		assertEquals(ModuleInfo.getAllModule().size(), tiles.getAdapter().getCount());
		assertNotNull(Ext.TOKEN.Uhash);
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		openLogin();
		typeLogin("admin", "wrong");
		waitFor(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shadowOf(login).peekNextStartedActivity() == null);
	}

	@Test
	public void emptyNameIsRefused() {
		openLogin();
		typeLogin("", "123456");
		assertEquals("请输入用戶名！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void scannedQrCodeSetsTheServerAddress() throws Exception {
		login = Robolectric.buildActivity(Login.class).setup().get();
		// Item 1 of the settings popup starts the scanner, whose intent is captured so its result
		// can be handed back to Login.
		login.findViewById(R.id.login_btnSetting).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
		Intent scan = shadowOf(login).getNextStartedActivity();
		ScanBarCode scanner = Robolectric.buildActivity(ScanBarCode.class, scan).setup().get();

		// The camera's part: a photo of a QR code holding the address, where the scanner asked.
		Intent camera = shadowOf(scanner).getNextStartedActivity();
		// The code holding the server URL is painted one pixel at a time, black or white, into a
		// 240x240 bitmap. It is written as a PNG to the EXTRA_OUTPUT path the camera intent
		// carries.
		BitMatrix code = new QRCodeWriter().encode(server.getUrl(), BarcodeFormat.QR_CODE, 240, 240);
		Bitmap photo = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 240; x++)
			for (int y = 0; y < 240; y++)
				photo.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, null);

		// The scanner must finish on its own once the photo is decoded. Login then receives its
		// result, and the address is applied once Globals.CONFIG is set.
		assertTrue(scanner.isFinishing());
		shadowOf(login).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		waitFor(() -> Globals.CONFIG != null);
		assertEquals(server.getUrl(), Ext.WEB_SITE_URL);
	}

	@Test
	public void unboundDeviceIsBoundAfterAsking() {
		// With HasBindHardware set, Login shows the device-id button and asks before binding.
		// Confirming opens HomePage, with the token carrying the app's device id.
		server.getSettings().HasBindHardware = true;
		openLogin();
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_btnDeviceId).getVisibility());
		typeLogin("zhangsan", "123456");
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(com.ixrefen.common.R.id.co_dialog_msg) != null);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否绑定设备号，绑定后才能正确登陆？",
				((TextView) ask.findViewById(com.ixrefen.common.R.id.co_dialog_msg)).getText().toString());
		ask.findViewById(com.ixrefen.common.R.id.co_dialog_ok).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(HomePage.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(login.getApp().getDeviceId_2(), Ext.TOKEN.Hardware);
	}

	@Test
	public void draggedTileKeepsItsPlaceAfterSorting() {
		openLogin();
		HomePage home = loginToHome("zhangsan", "123456");
		GridView tiles = home.findViewById(R.id.appList);
		// The tile at position 0 is remembered before edit mode is entered. It is dragged to
		// position 2, and edit mode is left to save the order.
		Object first = tiles.getAdapter().getItem(0);
		home.findViewById(R.id.btnEdit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		drag(tiles, tiles.getChildAt(0), tiles.getChildAt(2));
		home.findViewById(R.id.btnEdit).performClick();

		// A fresh HomePage must show the same tile at position 2, so the order outlives the
		// activity.
		HomePage again = Robolectric.buildActivity(HomePage.class).setup().get();
		GridView saved = again.findViewById(R.id.appList);
		assertEquals(((ModuleInfo) first).className, ((ModuleInfo) saved.getAdapter().getItem(2)).className);
	}

	/** Long-press on one tile, move to another and let go. */
	private static void drag(GridView grid, View from, View to) {
		// Every event targets the centre of a tile. Idling one second lets the long-press fire
		// before the move, which is stamped 1100 ms after the press and the release 1200 ms after
		// it.
		long t = SystemClock.uptimeMillis();
		float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		float toX = to.getLeft() + to.getWidth() / 2f, toY = to.getTop() + to.getHeight() / 2f;
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, toX, toY, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	@Test
	public void settingsClearTheCacheAndLogOut() {
		openLogin();
		HomePage home = loginToHome("zhangsan", "123456");
		home.findViewById(R.id.btnRight).performClick();
		Intent settings = shadowOf(home).getNextStartedActivity();
		SettingPage page = Robolectric.buildActivity(SettingPage.class, settings).setup().get();
		assertEquals("张三", ((TextView) page.findViewById(R.id.more_userName)).getText().toString());
		// The click handlers are called directly with a null view. The exit result, handed back to
		// home, starts Login and clears the token and the stored user.
		page.clearCacheClick(null);
		assertEquals("清除成功！", ShadowToast.getTextOfLatestToast());
		page.exitClick(null);
		shadowOf(home).receiveResult(settings, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertNull(Ext.TOKEN);
		assertNull(home.getApp().getUser_2());
	}
}
