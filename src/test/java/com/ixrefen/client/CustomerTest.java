package com.ixrefen.client;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrefen.domain.InterunitInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customers and contacts from the home tiles: lists, the server-defined add forms with their pickers, details. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest extends ClientTest {

	@Test
	public void customerListTabsKeywordsPagingCallAndSms() {
		InterunitList list = openCustomers("admin");
		ListView rows = list(list);
		assertTrue(rows.getCount() >= 2);
		TabLayout tabs = list.findViewById(R.id.tablayout);
		tabs.getTabAt(1).select();
		waitFor(() -> rows.getCount() == 3);
		assertEquals(View.GONE, list.findViewById(R.id.searchBar).getVisibility());
		tabs.getTabAt(2).select();
		waitFor(() -> rows.getCount() == 10);
		pullUp(list);
		waitFor(() -> rows.getCount() == 12);

		((EditText) list.findViewById(R.id.keyWords)).setText("华东");
		list.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> rows.getCount() == 1);
		View row = rows.getAdapter().getView(0, null, rows);
		row.findViewById(R.id.btnCall).performClick();
		Intent dial = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-58881234", dial.getDataString());
		row.findViewById(R.id.btnMsg).performClick();
		Intent sms = shadowOf(list).getNextStartedActivity();
		assertEquals("smsto:021-58881234", sms.getDataString());
		assertEquals("您好：", sms.getStringExtra("sms_body"));
		row.findViewById(R.id.frontLayout).performClick();
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(InterunitDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("C001", ((InterunitInfo) detail.getSerializableExtra("DATA_KEY_0")).TypeId);
	}

	// ---- helpers ----

	private InterunitList openCustomers(String user) {
		openLogin();
		InterunitList list = openTile(loginToHome(user, "123456"), "客户管理", InterunitList.class);
		waitFor(() -> list(list).getAdapter() != null);
		return list;
	}

	private static ListView list(Activity activity) {
		return activity.findViewById(com.ixrefen.common.R.id.co_refreshList);
	}

	/** Drags the list's refresh layout up from its bottom, as a finger asking for the next page. */
	private static void pullUp(Activity activity) {
		ListView rows = list(activity);
		rows.setSelection(rows.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View layout = (View) rows.getParent();
		long t = SystemClock.uptimeMillis();
		float x = layout.getWidth() / 2f, y = layout.getHeight() - 10;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 600, 0));
	}
}
