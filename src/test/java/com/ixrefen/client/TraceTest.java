/*
 * Drives the client's check-in, attendance and work-trace screens under Robolectric, each test
 * logging in through loginToHome and opening a home tile. The tests tap views, feed activity
 * results back by hand with receiveResult, and then check toasts, view text, or records read back
 * through DataHelper. locate() puts a GPS fix into the shadow LocationManager. Where it is called
 * relative to opening a screen decides whether that screen starts with a position or receives one
 * later. field() reads private members of map objects by reflection to see what the route view was
 * asked to draw.
 */
package com.ixrefen.client;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.ixrefen.client.queryobject.SelectEmployee;
import com.ixrefen.client.queryobject.SelectInterunit2;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.DateHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.domain.InterunitInfo;
import com.ixrefen.domain.SignInInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Check-in, attendance and work trace, from Login against the CRM server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TraceTest extends ClientTest {

	@Test
	public void checkInWithRemarkCustomersAndPhotoIsStoredAtMyLocation() throws Exception {
		// Set before login so the location client finds a last known fix when AddTrace starts it.
		// With six decimals, 31.2304 prints as 31.230400, which is the text the address button is
		// awaited for.
		locate(31.2304, 121.4737);
		openLogin();
		AddTrace trace = openTile(loginToHome("admin", "123456"), "工作签到", AddTrace.class);
		Button address = trace.findViewById(R.id.add_calendar_gpsAdress);
		// The address arrives from an asynchronous location callback, so saving before this point
		// would find no location.
		waitFor(() -> address.getText().toString().contains("31.230400"));
		((EditText) trace.findViewById(R.id.add_trace_remark)).setText("拜访两家客户");

		trace.findViewById(R.id.multiinterunit_layout_btn).performClick();
		// Tapping the customer button starts SelectInterunit2; openNext hands back that started
		// activity so the test can drive it.
		SelectInterunit2 picker = openNext(trace, SelectInterunit2.class);
		ListView customers = picker.findViewById(com.ixrefen.common.R.id.co_refreshList);
		// More than two rows must be loaded before the first two can be tapped.
		waitFor(() -> customers.getAdapter() != null && customers.getAdapter().getCount() > 2);
		for (int i = 0; i < 2; i++)
			customers.performItemClick(customers.getAdapter().getView(i, null, customers), i, i);
		picker.findViewById(R.id.btnOk).performClick();
		// Robolectric does not route a finished activity's result back on its own, so the picker's
		// result code and intent are delivered to AddTrace by hand.
		shadowOf(trace).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Each picked customer becomes one row under the customer layout, so two taps give two
		// rows.
		assertEquals(2, ((LinearLayout) trace.findViewById(R.id.multiinterunit_layout_list)).getChildCount());

		// The camera's part: a photo written where AddTrace asked.
		ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
		// Registering an activity with an image-capture filter lets the capture intent resolve to
		// something in the shadow package manager.
		shadowOf(trace.getPackageManager()).addActivityIfNotPresent(camera);
		IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.addCategory(Intent.CATEGORY_DEFAULT);
		// The filter carries CATEGORY_DEFAULT because implicit intents only match filters that
		// declare it.
		shadowOf(trace.getPackageManager()).addIntentFilterForActivity(camera, capture);
		((LinearLayout) trace.findViewById(R.id.fileLayout)).findViewById(R.id.btn).performClick();
		// The intent AddTrace started, whose output location answerCamera writes to.
		Intent shot = shadowOf(trace).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		answerCamera(trace, shot);
		// The toast counts uploads as done/total, here one photo out of one.
		waitFor(() -> "上传成功1/1个。".equals(ShadowToast.getTextOfLatestToast()));

		trace.findViewById(R.id.btnRight).performClick();
		// Submitting is asynchronous; the activity finishes only after the server accepted the
		// check-in.
		waitFor(trace::isFinishing);
		assertEquals("签到成功！", ShadowToast.getTextOfLatestToast());
		String today = DateHelper.toDateString(new Date());
		// Using today for both bounds of the range limits the query to today's records for E001.
		List<SignInInfo> mine = DataHelper.GetSignInList("E001", today, today, "2").Entities;
		// Exactly one record for today means the check-in was stored once.
		assertEquals(1, mine.size());
		SignInInfo stored = mine.get(0);
		assertEquals("拜访两家客户", stored.Description);
		// The stored address must be the same text the screen showed, not a fresh lookup.
		assertEquals(address.getText().toString(), stored.Address);
		assertEquals(31.2304, stored.Latitude, 1e-9);
		assertEquals(121.4737, stored.Longitude, 1e-9);
		// Customers are kept in the order they were tapped, rows 0 then 1.
		assertEquals("上海华东贸易有限公司", stored.InterunitList.get(0).Value);
		assertEquals("北京远景科技有限公司", stored.InterunitList.get(1).Value);
		// The annex keeps the server path returned by the upload.
		assertTrue(stored.Annexs.get(0).FilePath.startsWith("/up/"));
	}

	@Test
	public void checkInNeedsALocationAndAtMost100Characters() {
		openLogin();
		AddTrace trace = openTile(loginToHome("admin", "123456"), "工作签到", AddTrace.class);
		trace.findViewById(R.id.btnRight).performClick();
		assertEquals("无法定位位置！", ShadowToast.getTextOfLatestToast());

		// Set after the screen is already listening, so the fix reaches it as an update rather
		// than as a last known location.
		locate(31.2304, 121.4737);
		waitFor(() -> ((Button) trace.findViewById(R.id.add_calendar_gpsAdress)).getText().toString().contains("31.230400"));
		// 101 characters is one past the 100-character limit, so the save is refused and the
		// screen stays open.
		char[] remark = new char[101];
		Arrays.fill(remark, '字');
		((EditText) trace.findViewById(R.id.add_trace_remark)).setText(new String(remark));
		trace.findViewById(R.id.btnRight).performClick();
		assertEquals("备注只能输入100个字！", ShadowToast.getTextOfLatestToast());
		assertFalse(trace.isFinishing());
	}

	@Test
	public void checkInWithoutTheCustomerModuleOffersNoCustomersAfterRecreation() {
		openLogin();
		AddTrace trace = openTile(loginToHome("lisi", "123456"), "工作签到", AddTrace.class);
		assertEquals(View.GONE, trace.findViewById(R.id.multiinterunit_layout).getVisibility());
		Bundle state = new Bundle();
		trace.onSaveInstanceState(state);
		// setup(state) recreates the screen from the saved bundle with the same intent, so the
		// hidden section must come from the restored state as well.
		AddTrace again = Robolectric.buildActivity(AddTrace.class, trace.getIntent()).setup(state).get();
		assertEquals(View.GONE, again.findViewById(R.id.multiinterunit_layout).getVisibility());
	}

	/**
	 * Two Attendance screens are opened from one home page so that the earlier one still offers
	 * clock-in after the later one has used it.
	 */
	@Test
	public void attendanceClocksInAndOutOnceAShift() {
		locate(31.2304, 121.4737);
		openLogin();
		HomePage home = loginToHome("admin", "123456");
		Attendance earlier = openTile(home, "考勤管理", Attendance.class);
		Attendance attendance = openTile(home, "考勤管理", Attendance.class);
		Button in = attendance.findViewById(R.id.attendance_btnSignIn);
		Button out = attendance.findViewById(R.id.attendance_btnSignOut);
		Button again = earlier.findViewById(R.id.attendance_btnSignIn);
		// Both screens must have loaded the morning shift label before any click, or the stale
		// screen's button would not yet be clickable.
		waitFor(() -> in.getText().toString().equals("上午上班(09:00)签到") && again.getText().toString().equals(in.getText().toString()));
		assertEquals("下午下班(18:00)签退", ((Button) attendance.findViewById(R.id.attendance_btnSignOut1)).getText().toString());
		TextView where = attendance.findViewById(R.id.attendance_adressName);
		// The address text is filled from the fix, formatted to six decimals.
		waitFor(() -> where.getText().toString().contains("31.230400"));

		in.performClick();
		waitFor(() -> !in.isEnabled());
		assertEquals("签到成功！", ShadowToast.getTextOfLatestToast());
		// After clocking in, the label gains the time in hh:mm:ss and the button is disabled.
		assertTrue(in.getText().toString().matches("上午上班\\(09:00\\)已签到\\d\\d:\\d\\d:\\d\\d"));
		// Clocking in also copies the fix into the shared Ext.TOKEN.
		assertEquals(31.2304, Ext.TOKEN.Latitude, 1e-9);
		out.performClick();
		waitFor(() -> !out.isEnabled());
		assertEquals("签退成功！", ShadowToast.getTextOfLatestToast());

		// A screen opened before the clock-in still offers it; the server refuses the second one.
		again.performClick();
		waitFor(() -> "本班次今天已签到，不能重复签到！".equals(ShadowToast.getTextOfLatestToast()));
		// A refused clock-in leaves the stale button enabled.
		assertTrue(again.isEnabled());

		where.performClick();
		MapPage map = openNext(attendance, MapPage.class);
		// MapPage shows the same address text the attendance screen had.
		assertEquals(where.getText().toString(), ((TextView) map.findViewById(R.id.map_demo_adress)).getText().toString());
	}

	@Test
	public void followedColleagueShowsTheirDayAsListAndRoute() throws Exception {
		openLogin();
		TracePage page = openTile(loginToHome("admin", "123456"), "工作轨迹", TracePage.class);
		LinearLayout followed = page.findViewById(R.id.trace_page_list);
		// The account starts by following one colleague.
		waitFor(() -> followed.getChildCount() == 1);

		((ViewGroup) followed.getParent().getParent()).getChildAt(1).performClick();
		SelectEmployee picker = openNext(page, SelectEmployee.class);
		waitFor(() -> !picker.getDataSource().isEmpty());
		int li = 0;
		// Finds the picker row for the wanted colleague; if no row matches, the loop runs past the
		// end and get throws.
		while (!picker.getDataSource().get(li).Name.equals("李四"))
			li++;
		ListView list = picker.findViewById(R.id.select_user_list);
		list.performItemClick(list.getAdapter().getView(li, null, list), li, li);
		shadowOf(page).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		EmployeeTrace trace = openNext(page, EmployeeTrace.class);
		// Picking a colleague opens their trace with the employee id as DATA_KEY_0.
		assertEquals("E003", trace.getIntent().getStringExtra("DATA_KEY_0"));
		// The newly followed colleague is appended after the existing one.
		assertEquals(Arrays.asList("张三", "李四"), names(followed, R.id.trace_page_item_name));

		// The whole day, newest first: his schedule without a location is no place on it.
		settle();
		LinearLayout rows = trace.findViewById(R.id.employee_trace_list);
		// Three dated entries appear for the day.
		assertEquals(3, rows.getChildCount());
		assertEquals(Arrays.asList("回访，收集产品意见", "送样品", "拜访客户，洽谈年度合同"), names(rows, R.id.trace_work_item_title));
		// The first row's user name carries the check-in prefix.
		assertEquals("(签到)李四", ((TextView) rows.getChildAt(0).findViewById(R.id.trace_work_item_userName)).getText().toString());

		// The route starts at the day's first check-in.
		((TabLayout) trace.findViewById(R.id.tablayout)).getTabAt(1).select();
		MapView map = trace.findViewById(R.id.employee_trace_mapView);
		assertEquals(View.VISIBLE, map.getVisibility());
		// The map object keeps everything it was asked to draw in its overlays list, read here by
		// reflection.
		List<?> overlays = (List<?>) field(map.getMap(), "overlays");
		// Four overlays are drawn; the first three are markers whose icons are checked below.
		assertEquals(4, overlays.size());
		Marker begin = (Marker) overlays.get(0);
		// 31.2397 is the latitude of the first marker, which is where the route begins.
		assertEquals(31.2397, ((LatLng) field(begin, "position")).latitude, 1e-9);
		int[] icons = new int[3];
		for (int i = 0; i < 3; i++)
			icons[i] = (Integer) field(field(overlays.get(i), "icon"), "resourceId");
		assertArrayEquals(new int[] { R.drawable.ic_begin, R.drawable.ic_middle, R.drawable.ic_end }, icons);
		Object listener = field(map.getMap(), "markerClickListener");
		// The marker click listener is called directly through reflection, since a marker cannot
		// be tapped in this test.
		listener.getClass().getMethod("onMarkerClick", Marker.class).invoke(listener, begin);
		// The dialog for the begin marker lists one entry.
		assertEquals(1, ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.trace_list_root)).getChildCount());

		// The prefix button steps back one day, where two entries are listed.
		trace.findViewById(R.id.employee_trace_prefix).performClick();
		settle();
		assertEquals(Arrays.asList("返回酒店", "北京出差，拜访客户"), names(rows, R.id.trace_work_item_title));
		Calendar today = Calendar.getInstance();
		trace.findViewById(R.id.employee_trace_date).performClick();
		DatePickerDialog picked = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Setting the picker to today and confirming brings back today's three entries.
		picked.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		picked.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(3, rows.getChildCount());

		((LinearLayout) rows.getChildAt(2).findViewById(R.id.interunitList)).getChildAt(0).performClick();
		Intent customer = shadowOf(trace).getNextStartedActivity();
		assertEquals(InterunitDetail.class.getName(), customer.getComponent().getClassName());
		assertEquals("C001", ((InterunitInfo) customer.getSerializableExtra("DATA_KEY_0")).TypeId);

		followed.getChildAt(0).findViewById(R.id.trace_page_item_btnDelete).performClick();
		// Deleting the first followed colleague leaves one row.
		waitFor(() -> followed.getChildCount() == 1);
		assertEquals(Arrays.asList("李四"), names(followed, R.id.trace_page_item_name));
		settle();
		// Deleting a colleague must not start another screen.
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void likeTogglesAndACommentRaisesTheCount() {
		openLogin();
		TracePage page = openTile(loginToHome("admin", "123456"), "工作轨迹", TracePage.class);
		LinearLayout followed = page.findViewById(R.id.trace_page_list);
		waitFor(() -> followed.getChildCount() == 1);
		followed.getChildAt(0).performClick();
		EmployeeTrace trace = openNext(page, EmployeeTrace.class);
		// Only check-in entries are kept, so the previous day then shows a single row.
		LinearLayout rows = checkInsOnly(trace);
		trace.findViewById(R.id.employee_trace_prefix).performClick();
		settle();
		assertEquals(1, rows.getChildCount());

		TextView like = rows.getChildAt(0).findViewById(R.id.trace_work_item_btnSupport);
		// The like button shows the count in brackets, starting at 1.
		assertEquals("赞(1)", like.getText().toString());
		like.performClick();
		// Liking raises the count to 2 and the label switches to the undo text; a second click
		// restores it.
		waitFor(() -> like.getText().toString().equals("取消赞(2)"));
		assertEquals("已赞", ShadowToast.getTextOfLatestToast());
		like.performClick();
		waitFor(() -> like.getText().toString().equals("赞(1)"));

		TextView reply = rows.getChildAt(0).findViewById(R.id.trace_work_item_btnReply);
		assertEquals("批注(1)", reply.getText().toString());
		reply.performClick();
		AddComment comment = openNext(trace, AddComment.class);
		LinearLayout earlier = comment.findViewById(R.id.add_reply_list);
		waitFor(() -> earlier.getChildCount() == 1);
		assertEquals("客户反馈不错，听我的语音。", ((TextView) earlier.getChildAt(0).findViewById(R.id.add_reply_item_content)).getText().toString());
		comment.findViewById(R.id.add_content_btnOk).performClick();
		// An empty comment is refused with the length hint and the screen stays open.
		assertEquals("请输入内容(500字以内)！", ShadowToast.getTextOfLatestToast());
		((EditText) comment.findViewById(R.id.add_content_text)).setText("明天再去一次");
		comment.findViewById(R.id.add_content_btnOk).performClick();
		assertTrue(comment.isFinishing());
		// The comment's result is delivered by hand, and the trace row updates its count from 1 to
		// 2.
		shadowOf(trace).receiveResult(comment.getIntent(), shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
		waitFor(() -> reply.getText().toString().equals("批注(2)"));

		reply.performClick();
		LinearLayout listed = openNext(trace, AddComment.class).findViewById(R.id.add_reply_list);
		// Reopening lists both comments, oldest first, so the new one is at index 1.
		waitFor(() -> listed.getChildCount() == 2);
		assertEquals("明天再去一次", ((TextView) listed.getChildAt(1).findViewById(R.id.add_reply_item_content)).getText().toString());
		// The new comment is shown under the logged-in account's display name.
		assertEquals("王建国", ((TextView) listed.getChildAt(1).findViewById(R.id.add_reply_item_userName)).getText().toString());
	}

	/** Puts the device at this place, as its GPS reports it. */
	private static void locate(double latitude, double longitude) {
		Context app = RuntimeEnvironment.getApplication();
		// Both location permissions are granted first, since a location client skips any provider
		// that throws a SecurityException.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(5);
		// The time is set because a client choosing among last known fixes keeps the newest by
		// getTime.
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// A client that starts later finds this fix as the last known location, and one already
		// listening receives it as an update.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** Waits until no screen shows its loading box. */
	/** Loads the trace's check-ins only, through its filter menu; its list. */
	private static LinearLayout checkInsOnly(EmployeeTrace trace) {
		// The initial load must finish before filtering, or its rows could replace the filtered
		// ones.
		settle();
		trace.findViewById(R.id.employee_trace_btnFilter).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The popup menu is not tapped on screen; its item listener is called with the check-in
		// item.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_trace_filter_sign));
		settle();
		return trace.findViewById(R.id.employee_trace_list);
	}

	/**
	 * Collects the text of one view id from every row, in row order, so that order can be compared
	 * as a list.
	 */
	private static List<String> names(LinearLayout rows, int textId) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++)
			names.add(((TextView) rows.getChildAt(i).findViewById(textId)).getText().toString());
		return names;
	}

	/** A field of the map stand-in, which keeps what it was asked to draw. */
	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, so a field declared on a
		// superclass throws NoSuchFieldException.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
