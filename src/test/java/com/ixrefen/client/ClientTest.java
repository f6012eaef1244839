package com.ixrefen.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;

import com.ixrefen.client.tool.Globals;
import com.ixrefen.client.tool.ModuleInfo;
import com.ixrefen.common.Ext;
import com.ixrefen.stub.CrmServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What every client test shares: a fresh CRM server stand-in, and Login driven as a user would. */
public abstract class ClientTest {

	protected CrmServer server;
	protected Login login;

	@Before
	public void setUp() throws Exception {
		Ext.TOKEN = null;
		Globals.CONFIG = null;
		server = CrmServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens Login; settings menu, "直接输入", type the address, OK: the client loads the server's settings. */
	protected void openLogin() {
		login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.login_btnSetting).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.serverUrl)).setText(server.getUrl());
		dialog.findViewById(com.ixrefen.common.R.id.co_multiple_ok).performClick();
		waitFor(() -> Globals.CONFIG != null);
	}

	protected void typeLogin(String name, String password) {
		((EditText) login.findViewById(R.id.login_id)).setText(name);
		((EditText) login.findViewById(R.id.login_pwd)).setText(password);
		login.findViewById(R.id.login_btnLogin).performClick();
	}

	protected HomePage loginToHome(String name, String password) {
		typeLogin(name, password);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(HomePage.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		return Robolectric.buildActivity(HomePage.class, next).setup().get();
	}

	/** Waits until no loading dialog shows, as a user does before the next tap. */
	protected static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d.isShowing() && d.findViewById(com.ixrefen.common.R.id.co_loading_message) != null));
	}

	protected static void waitFor(BooleanSupplier done) {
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


	/** Taps the home tile with this title, also one below the first screen, and opens the screen it starts, which must be of this type. */
	protected <T extends Activity> T openTile(HomePage home, String title, Class<T> type) {
		GridView tiles = home.findViewById(R.id.appList);
		for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
			if (title.equals(((ModuleInfo) tiles.getAdapter().getItem(i)).name)) {
				tiles.getAdapter().getView(i, null, tiles).performClick();
				return openNext(home, type);
			}
		}
		throw new AssertionError("no tile " + title);
	}

	/** Waits for the screen that from starts next, checks its type and opens it with that intent. */
	protected static <T extends Activity> T openNext(Activity from, Class<T> type) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Plays the camera app: writes a photo where the form's capture intent asked and answers OK. */
	protected static void answerCamera(Activity form, Intent capture) throws IOException {
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);
	}

	/** The page at the URL, as a web view of the client loads it from the stand-in. */
	protected static String fetch(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The page that the screen's web view loads, once it has loaded one. */
	protected static String page(Activity screen, int webViewId) {
		waitFor(() -> screen.findViewById(webViewId) != null && shadowOf((WebView) screen.findViewById(webViewId)).getLastLoadedUrl() != null);
		return fetch(shadowOf((WebView) screen.findViewById(webViewId)).getLastLoadedUrl());
	}
}
