/*
 * Robolectric tests drive the schedule screens from end to end: the list of whose schedules to
 * view, the schedule page with its day, week and month tabs, the detail screen, and the add, edit,
 * comment and reminder forms. Each test logs in against the seeded data and walks from screen to
 * screen with the base class's openNext. Each child screen's result is handed back by hand through
 * answer(), because Robolectric records started activities but doesn't deliver their results. Many
 * assertions count the seeded rows, such as five rows on the first page of today's list and seven
 * after loading more, so a change to the seed changes these numbers.
 */
package com.ixrefen.client;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixrefen.client.queryobject.SelectEmployee;
import com.ixrefen.client.queryobject.SelectInterunit2;
import com.ixrefen.client.queryobject.SelectLinkman;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.ui.RadRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Schedules (日程管理): whose schedule, day / week / month, the detail and adding one. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends ClientTest {

	/** 王建国's schedules today in the seed: his own and 张三's that he is told of, yesterday's trip first. */
	private static final List<String> MY_DAY = Arrays.asList("出差广州", "晨会", "拜访客户", "报价单审核", "电话沟通", "整理周报", "内部会议");

	@Test
	public void aColleagueAddedToTheListOpensTheirSchedule() {
		openLogin();
		// On a fresh login, the list holds only the signed-in user's own row.
		ScheduleUserList users = openTile(loginToHome("admin", "123456"), "日程管理", ScheduleUserList.class);
		LinearLayout rows = users.findViewById(R.id.calendar_page_list);
		assertEquals(Collections.singletonList("我..."), texts(rows, R.id.calendar_page_item_name));

		users.findViewById(R.id.calendar_page_btnSelectUser).performClick();
		SelectEmployee picker = openNext(users, SelectEmployee.class);
		ListView employees = picker.findViewById(R.id.select_user_list);
		// The picker fills its adapter after the screen opens, so the test waits until all three
		// employees have loaded before it clicks position 1.
		waitFor(() -> employees.getAdapter() != null && employees.getAdapter().getCount() == 3);
		employees.performItemClick(null, 1, 1);
		// Once the picker's result is delivered, the colleague is added as the second row.
		answer(users, picker);
		assertEquals(Arrays.asList("我...", "张三"), texts(rows, R.id.calendar_page_item_name));

		rows.getChildAt(1).performClick();
		SchedulePage page = openNext(users, SchedulePage.class);
		LinearLayout day = page.findViewById(R.id.calendar_day_list);
		waitFor(() -> day.getChildCount() == 3);
		assertEquals(Arrays.asList("报价单审核", "拜访客户", "内部会议"), texts(day, R.id.calendar_list_item_subject));
		// The add button stays hidden on a colleague's schedule page; it shows only on one's own.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.calendar_btnAdd).getVisibility());

		// Deleting the row removes it at once. A freshly built list also shows one row, which
		// proves the removal outlives this activity instance.
		rows.getChildAt(1).findViewById(R.id.calendar_page_item_btnDelete).performClick();
		assertEquals(1, rows.getChildCount());
		ScheduleUserList again = Robolectric.buildActivity(ScheduleUserList.class).setup().get();
		assertEquals(1, ((LinearLayout) again.findViewById(R.id.calendar_page_list)).getChildCount());
	}

	@Test
	public void dayWeekAndMonthShowTheSameSchedules() {
		SchedulePage page = openMySchedule();
		LinearLayout day = page.findViewById(R.id.calendar_day_list);
		// The first load shows five rows. Pulling up past the end loads the other two, and the
		// full seven match MY_DAY in order.
		waitFor(() -> day.getChildCount() == 5);
		pullUp(page.findViewById(R.id.calendar_day));
		waitFor(() -> day.getChildCount() == 7);
		assertEquals(MY_DAY, texts(day, R.id.calendar_list_item_subject));

		// Child 2 is the third row. Its finish button hides once the finish is accepted, and the
		// detail screen opened from it then hides its finish control too.
		View visit = day.getChildAt(2);
		visit.findViewById(R.id.calendar_list_item_btnFinish).performClick();
		waitFor(() -> visit.findViewById(R.id.calendar_list_item_btnFinish).getVisibility() == View.GONE);
		visit.performClick();
		ScheduleDetail detail = openNext(page, ScheduleDetail.class);
		waitFor(() -> detail.findViewById(R.id.calendar_detail_finish).getVisibility() == View.GONE);

		page.findViewById(R.id.calendar_btnNext).performClick();
		// On the next day only the trip remains, so it spans more than one day.
		waitFor(() -> day.getChildCount() == 1);
		assertEquals("出差广州", text(day.getChildAt(0), R.id.calendar_list_item_subject));

		selectTab(page, 1);
		LinearLayout week = page.findViewById(R.id.calendar_week_list);
		waitFor(() -> week.getChildCount() == 7);
		// The formula gives a Monday-first index from Calendar's Sunday=1 to Saturday=7: Monday
		// (2) gives (2+5)%7 = 0, and Sunday (1) gives 6.
		List<String> today = weekSubjects(week.getChildAt((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7));
		// The week row groups items by creator, so its order differs from the day list. Both sides
		// are sorted and compared only as sets of subjects.
		Collections.sort(today);
		List<String> expected = new ArrayList<String>(MY_DAY);
		Collections.sort(expected);
		assertEquals(expected, today);

		selectTab(page, 2);
		GridView month = page.findViewById(R.id.calendar_month_gridView);
		waitFor(() -> month.getAdapter() != null);
		int cell = todayCell();
		View todayCell = month.getAdapter().getView(cell, null, month);
		// Today's month cell counts the same seven schedules, five of them not finished.
		assertEquals("7", text(todayCell, R.id.calendar_month_item_total));
		assertEquals("5", text(todayCell, R.id.calendar_month_item_notFinish));

		// Clicking a month cell jumps back to the day tab at index 0 and reloads that date's first
		// page of five.
		month.performItemClick(null, cell, cell);
		assertEquals(0, ((TabLayout) page.findViewById(R.id.tablayout)).getSelectedTabPosition());
		waitFor(() -> day.getChildCount() == 5);
		assertEquals("晨会", text(day.getChildAt(1), R.id.calendar_list_item_subject));
	}

	@Test
	public void detailTakesAResultACommentAndNewContent() throws Exception {
		ScheduleDetail detail = openVisit();
		// The edit button becomes visible only after the detail has loaded, so this wait also
		// guards the later clicks.
		waitFor(() -> detail.findViewById(R.id.calendar_detail_btnEditContent).getVisibility() == View.VISIBLE);
		waitFor(() -> detail.findViewById(R.id.recyclerView) != null);
		assertEquals(1, ((RecyclerView) detail.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
		// The detail content is a WebView. Its last loaded URL is fetched again after each change
		// to check what the page now renders.
		String body = shadowOf((WebView) detail.findViewById(R.id.calendar_detail_content)).getLastLoadedUrl();
		assertTrue(fetch(body).contains("客户同意下周签约"));

		detail.findViewById(R.id.calendar_detail_addResult).performClick();
		// Each comment form returns to the detail, which must reload the content for the new text
		// to appear.
		write(openNext(detail, AddComment.class), detail, "合同已寄出");
		waitFor(() -> fetch(body).contains("合同已寄出"));

		detail.findViewById(R.id.calendar_detail_addRemark).performClick();
		write(openNext(detail, AddComment.class), detail, "注意回款时间");
		waitFor(() -> fetch(body).contains("注意回款时间"));

		detail.findViewById(R.id.calendar_detail_btnEditContent).performClick();
		EditSchcedule edit = openNext(detail, EditSchcedule.class);
		EditText content = edit.findViewById(R.id.edit_calendar_content);
		// The edit form loads the current content asynchronously, so the test waits for it before
		// overwriting it.
		waitFor(() -> "拜访上海华东贸易，洽谈续约".equals(content.getText().toString()));
		content.setText("拜访上海华东贸易，签订续约合同");
		edit.findViewById(R.id.edit_calendar_btnSave).performClick();
		waitFor(edit::isFinishing);
		// After the save, the edit form's result is delivered to the detail, which then shows the
		// new content at once.
		answer(detail, edit);
		assertTrue(fetch(body).contains("拜访上海华东贸易，签订续约合同"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void addedScheduleShowsOnItsDayInAllThreeTabs() throws Exception {
		// Location permission and an enabled GPS provider with a simulated fix let the add form
		// fill in its address. The activity registered next answers ACTION_IMAGE_CAPTURE, so the
		// camera intent started by takePhoto resolves.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		fix.setTime(System.currentTimeMillis());
		LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).simulateLocation(fix);
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
		IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);

		SchedulePage page = openMySchedule();
		LinearLayout day = page.findViewById(R.id.calendar_day_list);
		waitFor(() -> day.getChildCount() == 5);
		page.findViewById(R.id.calendar_btnAdd).performClick();
		AddSchcedule add = openNext(page, AddSchcedule.class);
		// A new form's begin date defaults to today.
		assertTrue(field(add, R.id.add_calendar_beginDate).startsWith(today()));
		TextView location = add.findViewById(R.id.add_calendar_gpsAdress);
		// The address text holds the simulated latitude with six decimals once the fix has been
		// applied.
		waitFor(() -> location.getText().toString().contains("31.230400"));
		settle();

		// The times 06:00–07:00 put the new item before today's seeded ones, just after the
		// multi-day trip, so it becomes child 1 of the day list.
		setField(add, R.id.add_calendar_beginDate, today() + " 06:00:00");
		setField(add, R.id.add_calendar_endDate, today() + " 07:00:00");
		add.findViewById(R.id.add_calendar_btnSubject).performClick();
		// The subject button opens a dialog with four types. The last one fills the subject field.
		LinearLayout types = ShadowDialog.getLatestDialog().findViewById(com.ixrefen.common.R.id.co_single_list);
		assertEquals(4, types.getChildCount());
		types.getChildAt(3).performClick();
		assertEquals("其他", field(add, R.id.add_calendar_subject));
		setField(add, R.id.add_calendar_content, "与刘明确认合同细节");
		setField(add, R.id.add_calendar_result, "合同细节已确认");

		// These three pickers fill the notified employee, the client and the contact. Exactly one
		// contact row results.
		add.findViewById(R.id.multiemployee_know_layout_btn).performClick();
		pick(add, SelectEmployee.class, "张三");
		add.findViewById(R.id.multiinterunit_layout_btn).performClick();
		pick(add, SelectInterunit2.class, "上海华东贸易有限公司");
		add.findViewById(R.id.multilinkman_layout_btn).performClick();
		pick(add, SelectLinkman.class, "刘明");
		assertEquals(1, ((LinearLayout) add.findViewById(R.id.multilinkman_layout_list)).getChildCount());

		// The reminder form is opened twice. The second answer clears the day count and sets 15
		// minutes, and the detail later shows only the minute reminder, so the later answer
		// replaces the earlier one.
		add.findViewById(R.id.add_calendar_btnRemind).performClick();
		AddRemind remind = openNext(add, AddRemind.class);
		remind.findViewById(R.id.add_remind_style1).performClick();
		setField(remind, R.id.add_remind_day, "1");
		remind.findViewById(R.id.add_remind_btnSave).performClick();
		answer(add, remind);
		add.findViewById(R.id.add_calendar_btnRemind).performClick();
		remind = openNext(add, AddRemind.class);
		setField(remind, R.id.add_remind_day, "");
		setField(remind, R.id.add_remind_minute, "15");
		remind.findViewById(R.id.add_remind_btnSave).performClick();
		answer(add, remind);

		// The simulated photo becomes one attachment in the form's list before saving.
		takePhoto(add);
		waitFor(() -> ((RecyclerView) add.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 1);
		// saveClick is called directly with a null view, so the handler must not need the clicked
		// view.
		add.saveClick(null);
		waitFor(add::isFinishing);
		answer(page, add);

		// The new schedule is child 1, and its content appears under it.
		waitFor(() -> "其他".equals(text(day.getChildAt(1), R.id.calendar_list_item_subject)));
		assertEquals("与刘明确认合同细节", text(day.getChildAt(1), R.id.calendar_list_item_content));

		selectTab(page, 1);
		LinearLayout week = page.findViewById(R.id.calendar_week_list);
		waitFor(() -> week.getChildCount() == 7);
		assertTrue(weekSubjects(week.getChildAt((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7)).contains("其他"));
		selectTab(page, 2);
		GridView month = page.findViewById(R.id.calendar_month_gridView);
		waitFor(() -> month.getAdapter() != null);
		// Today's month total rises from the seeded seven to eight.
		assertEquals("8", text(month.getAdapter().getView(todayCell(), null, month), R.id.calendar_month_item_total));

		selectTab(page, 0);
		day.getChildAt(1).performClick();
		ScheduleDetail detail = openNext(page, ScheduleDetail.class);
		waitFor(() -> detail.findViewById(R.id.recyclerView) != null);
		assertEquals(1, ((RecyclerView) detail.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
		String body = fetch(shadowOf((WebView) detail.findViewById(R.id.calendar_detail_content)).getLastLoadedUrl());
		// Each value chosen on the form must appear in the rendered detail. The string is passed
		// as the assertion message, so a failure names the missing value.
		for (String shown : new String[] { "知会人：张三", "客户：上海华东贸易有限公司", "联系人：刘明", location.getText().toString(), "提前15分钟", "合同细节已确认" })
			assertTrue(shown, body.contains(shown));
	}

	@Test
	public void addRefusesAnEndBeforeTheStartAndTakesTheSubjectFromTheContent() {
		// The add form here is opened from the list's right button, not from a schedule page.
		openLogin();
		ScheduleUserList users = openTile(loginToHome("admin", "123456"), "日程管理", ScheduleUserList.class);
		users.findViewById(R.id.btnRight).performClick();
		AddSchcedule add = openNext(users, AddSchcedule.class);
		settle();
		setField(add, R.id.add_calendar_beginDate, today() + " 07:00:00");
		setField(add, R.id.add_calendar_endDate, today() + " 06:00:00");
		add.saveClick(null);
		// A start after the end is refused with a toast, and the form stays open.
		assertEquals("开始时间必须小于等于结束时间！", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		setField(add, R.id.add_calendar_endDate, today() + " 08:00:00");
		// The content is 32 characters long and no subject was chosen, so the saved subject is its
		// first 30 characters. A content shorter than 30 characters would make substring throw.
		String content = "给上海华东贸易的刘明经理寄送新版产品手册和报价单，并电话确认收到";
		setField(add, R.id.add_calendar_content, content);
		add.saveClick(null);
		waitFor(add::isFinishing);
		answer(users, add);
		// After the add form's result arrives, the list goes on to open the schedule page, where
		// the new item is second.
		SchedulePage page = openNext(users, SchedulePage.class);
		LinearLayout day = page.findViewById(R.id.calendar_day_list);
		waitFor(() -> day.getChildCount() == 5);
		assertEquals(content.substring(0, 30), text(day.getChildAt(1), R.id.calendar_list_item_subject));
	}

	@Test
	public void detailRefusesAnEmptyResultAndEmptyContent() {
		ScheduleDetail detail = openVisit();
		waitFor(() -> detail.findViewById(R.id.calendar_detail_addResult).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.calendar_detail_addResult).performClick();
		AddComment result = openNext(detail, AddComment.class);
		result.findViewById(R.id.add_content_btnOk).performClick();
		// An empty comment is refused with a toast, and the form stays open.
		assertEquals("请输入内容(500字以内)！", ShadowToast.getTextOfLatestToast());
		assertFalse(result.isFinishing());

		detail.findViewById(R.id.calendar_detail_btnEditContent).performClick();
		EditSchcedule edit = openNext(detail, EditSchcedule.class);
		EditText content = edit.findViewById(R.id.edit_calendar_content);
		// The existing content loads first; clearing it and saving is then refused.
		waitFor(() -> content.getText().length() > 0);
		content.setText("");
		edit.findViewById(R.id.edit_calendar_btnSave).performClick();
		assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
	}

	/** Logs in as 王建国, opens 日程管理 and his own row. */
	private SchedulePage openMySchedule() {
		openLogin();
		HomePage home = loginToHome("admin", "123456");
		// The test waits until the add-schedule flag is loaded into the global config, so the page
		// later sees the flag.
		waitFor(() -> Globals.CONFIG.HasAddSchedule);
		ScheduleUserList users = openTile(home, "日程管理", ScheduleUserList.class);
		((LinearLayout) users.findViewById(R.id.calendar_page_list)).getChildAt(0).performClick();
		return openNext(users, SchedulePage.class);
	}

	/** My schedule's day list, the visit to 上海华东贸易 opened. */
	private ScheduleDetail openVisit() {
		SchedulePage page = openMySchedule();
		LinearLayout day = page.findViewById(R.id.calendar_day_list);
		// Row 2 of the first five is the visit. The return waits until the WebView has loaded, so
		// callers can read its URL.
		waitFor(() -> day.getChildCount() == 5);
		day.getChildAt(2).performClick();
		ScheduleDetail detail = openNext(page, ScheduleDetail.class);
		waitFor(() -> shadowOf((WebView) detail.findViewById(R.id.calendar_detail_content)).getLastLoadedUrl() != null);
		return detail;
	}

	/** Types the text in AddComment, submits it and hands the answer back. */
	private static void write(AddComment comment, Activity caller, String text) {
		// The text goes into the comment field before OK is clicked, then the comment form's
		// result goes back to the caller.
		setField(comment, R.id.add_content_text, text);
		comment.findViewById(R.id.add_content_btnOk).performClick();
		answer(caller, comment);
	}

	/** The upload button's camera: the photo goes where the form asked, then the form uploads it. */
	private static void takePhoto(AddSchcedule add) throws Exception {
		// The button opens a popup menu. Its listener is called directly with the capture item,
		// and the camera intent that this starts is answered by the base class's answerCamera.
		add.findViewById(R.id.btn).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_file_upload_capture));
		Intent camera = shadowOf(add).getNextStartedActivity();
		answerCamera(add, camera);
	}

	/** Opens the multiple picker the caller started, ticks the rows it loaded showing these names, confirms and hands the pick back. */
	private static void pick(Activity caller, Class<? extends Activity> type, String... names) {
		Activity picker = openNext(caller, type);
		// SelectEmployee uses its own list id. The client and contact pickers share the common
		// refresh list.
		ListView rows = picker.findViewById(picker instanceof SelectEmployee ? R.id.select_user_list : com.ixrefen.common.R.id.co_refreshList);
		for (String name : names) {
			// Rows load asynchronously, so the test waits for each name before finding its
			// position again and clicking it. A freshly built row view is passed as the clicked
			// view.
			waitFor(() -> rows.getAdapter() != null && position(rows, name) >= 0);
			int at = position(rows, name);
			rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, at);
		}
		// OK confirms all ticked rows together, and a single answer returns them.
		picker.findViewById(R.id.btnOk).performClick();
		answer(caller, picker);
	}

	/**
	 * Builds each row's view and searches it for the text. The first match wins, and -1 means no
	 * row shows the name.
	 */
	private static int position(ListView rows, String name) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			ArrayList<View> found = new ArrayList<View>();
			rows.getAdapter().getView(i, null, rows).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty())
				return i;
		}
		return -1;
	}

	/** Hands a finished screen's result back to the screen that started it. */
	private static void answer(Activity caller, Activity callee) {
		// The callee's own start intent is passed back as the request, together with its result
		// code and data.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** Drags the day list up past its end and lets go, as to load the next page. */
	private static void pullUp(RadRefreshLayout layout) {
		// Child 1 of the refresh layout is taken as the scroll view. Scrolling it to the bottom
		// first lets the drag count as pulling past the end.
		ScrollView scroll = (ScrollView) layout.getChildAt(1);
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		long t = SystemClock.uptimeMillis();
		// The gesture starts 10 px above the layout's bottom and moves up by 40, then 400 px,
		// before release.
		float y = layout.getHeight() - 10;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, y - 40, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 50, y - 400, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, y - 400, 0));
	}

	private static void selectTab(SchedulePage page, int index) {
		((TabLayout) page.findViewById(R.id.tablayout)).getTabAt(index).select();
	}

	/** The subjects one day row of the week shows, over all creators. */
	private static List<String> weekSubjects(View dayRow) {
		// Each day row holds one group per creator, and each group holds one text per schedule.
		// The loop flattens them into a single list.
		List<String> subjects = new ArrayList<String>();
		LinearLayout groups = dayRow.findViewById(R.id.calendar_week_item_listCalendar);
		for (int i = 0; i < groups.getChildCount(); i++) {
			LinearLayout items = groups.getChildAt(i).findViewById(R.id.calendar_week_item_detail_listCalendar);
			for (int j = 0; j < items.getChildCount(); j++)
				subjects.add(((TextView) items.getChildAt(j)).getText().toString());
		}
		return subjects;
	}

	/** Today's place in the month grid, which starts on the Sunday on or before the 1st. */
	private static int todayCell() {
		// Example: if the 1st falls on a Wednesday (DAY_OF_WEEK 4) and today is the 10th, the cell
		// is 4-1 + 10-1 = 12.
		Calendar first = Calendar.getInstance();
		int date = first.get(Calendar.DATE);
		first.set(Calendar.DATE, 1);
		return first.get(Calendar.DAY_OF_WEEK) - 1 + date - 1;
	}

	/**
	 * Reads the same text view from every row, in row order.
	 */
	private static List<String> texts(LinearLayout rows, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++)
			texts.add(text(rows.getChildAt(i), id));
		return texts;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String field(Activity form, int id) {
		return ((TextView) form.findViewById(id)).getText().toString();
	}

	private static void setField(Activity form, int id, String text) {
		((TextView) form.findViewById(id)).setText(text);
	}

	private static String today() {
		// Locale.US keeps the digits ASCII, so this prefix matches the form's date fields.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
	}
}
