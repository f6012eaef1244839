/*
 * Drives the goal, scoring and ranking screens end to end under Robolectric. Most tests log in as
 * admin, open a screen, act on its views and check what the screen shows against the test server's
 * data. Child screens are reached through openNext, and returnTo hands each child's result back to
 * its parent, so a child must finish before its parent reacts to it. Loads complete
 * asynchronously, so checks are written as conditions polled through waitFor. WebView content is
 * read by fetching the URL that view loaded last. The private helpers at the end find views by id
 * or by visible text and drive the pickers and dialogs.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrefen.client.queryobject.SelectEmployee;
import com.ixrefen.domain.MessageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Goals (MyTaskPage and its tabs, AddMyTask, comments with their recordings), KPI scoring and the sales ranking. */
@RunWith(RobolectricTestRunner.class)
public class GoalTest extends ClientTest {

	/**
	 * Subject the week tab's goal should show. tab() waits for it as the sign that the week tab
	 * has loaded, and the goal message test waits for the same text.
	 */
	private static final String WEEK_GOAL = "本周目标：重点客户拜访";

	@Test
	public void weekGoalShowsItemsCommentsAndTakesACommentAndASummary() throws Exception {
		MyTaskPage page = openGoals();
		tab(page, 1, WEEK_GOAL);
		// These counts follow the server's data for the week goal: three event items and two
		// comments, with the file list visible.
		assertEquals(3, ((ViewGroup) page.findViewById(R.id.eventitemList)).getChildCount());
		assertEquals(2, ((ViewGroup) page.findViewById(R.id.goal_item_listGoalComment)).getChildCount());
		assertEquals(View.VISIBLE, page.findViewById(R.id.goal_item_listFile).getVisibility());
		// The goal body is a WebView, so its text is checked by fetching the URL it loaded. The
		// collaborator's name must appear in it.
		assertTrue(fetch(url(page, R.id.goal_item_goal)).contains("协作人：李四"));
		ViewGroup work = page.findViewById(R.id.goal_item_listCalendar);
		// own keeps the text of the last calendar row that names the purchase. That row must end
		// with the ".[跟单]" prefix followed by the name.
		String own = null;
		for (int i = 0; i < work.getChildCount(); i++)
			if (((TextView) work.getChildAt(i)).getText().toString().contains("华东贸易办公设备采购"))
				own = ((TextView) work.getChildAt(i)).getText().toString();
		assertTrue(own, own.endsWith(".[跟单]华东贸易办公设备采购"));

		// AddComment's result makes the page reload its comments, so the wait expects the count to
		// go from two to three.
		page.findViewById(R.id.goal_item_btnAddGoalComment).performClick();
		AddComment comment = openNext(page, AddComment.class);
		((EditText) comment.findViewById(R.id.add_content_text)).setText("客户名单已确认");
		comment.findViewById(R.id.add_content_btnOk).performClick();
		returnTo(page, comment);
		waitFor(() -> count(page, R.id.goal_item_listGoalComment) == 3);

		// Saving a summary replaces the add-summary button with the button for commenting on the
		// summary. The wait checks for null because that button may not exist until the reload.
		page.findViewById(R.id.goal_item_addSummary).performClick();
		AddComment summary = openNext(page, AddComment.class);
		((EditText) summary.findViewById(R.id.add_content_text)).setText("两家客户均已拜访");
		summary.findViewById(R.id.add_content_btnOk).performClick();
		returnTo(page, summary);
		waitFor(() -> page.findViewById(R.id.goal_item_btnAddSummaryComment) != null
				&& page.findViewById(R.id.goal_item_btnAddSummaryComment).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, page.findViewById(R.id.goal_item_addSummary).getVisibility());
		assertTrue(fetch(url(page, R.id.goal_item_summary)).contains("两家客户均已拜访"));
	}

	@Test
	public void daySummaryAndMonthGoalAreWrittenInAddMyTask() throws Exception {
		MyTaskPage page = openGoals();
		// On the day tab, the add button opens AddMyTask in summary mode, which is recognised by
		// its title. Saving an empty summary is refused with a toast, and the screen stays open.
		page.findViewById(R.id.goal_main_addDaySummary).performClick();
		AddMyTask day = openNext(page, AddMyTask.class);
		waitFor(() -> "今日总结".equals(text(day, R.id.add_goal_title)));
		click(day, "保存");
		assertEquals("请输入总结！", ShadowToast.getTextOfLatestToast());
		((EditText) day.findViewById(R.id.add_goal_summary)).setText("今天完成两次拜访");
		click(day, "保存");
		returnTo(page, day);
		// Both conditions are needed before fetch: the add button turns INVISIBLE and the summary
		// WebView has a URL.
		waitFor(() -> page.mAddGoal.getVisibility() == View.INVISIBLE && url(page, R.id.goal_item_summary) != null);
		assertTrue(fetch(url(page, R.id.goal_item_summary)).contains("今天完成两次拜访"));

		// Tab 2 has no goal yet, so the expected subject is empty. The same button then opens
		// AddMyTask for a month goal, whose subject arrives prefilled and ending in "目标".
		tab(page, 2, "");
		page.findViewById(R.id.goal_main_addDaySummary).performClick();
		AddMyTask month = openNext(page, AddMyTask.class);
		waitFor(() -> text(month, R.id.add_goal_subject).endsWith("目标"));
		((EditText) month.findViewById(R.id.add_goal_subject)).setText("");
		click(month, "保存");
		assertEquals("请输入主题！", ShadowToast.getTextOfLatestToast());
		((EditText) month.findViewById(R.id.add_goal_subject)).setText("本月开拓两家新客户");
		((EditText) month.findViewById(R.id.add_goal_goal)).setText("重点跟进南方实业");
		// The people chosen here are listed in the saved goal, which is why the goal body later
		// contains "知会人：张三".
		month.findViewById(R.id.multiemployee_know_layout_btn).performClick();
		SelectEmployee people = openNext(month, SelectEmployee.class);
		pick(people, "张三");
		people.findViewById(R.id.btnOk).performClick();
		returnTo(month, people);
		click(month, "保存");
		returnTo(page, month);
		waitFor(() -> "本月开拓两家新客户".equals(text(page, R.id.goal_item_subject)));
		assertTrue(fetch(url(page, R.id.goal_item_goal)).contains("知会人：张三"));

		// Pre and next step one month back and then forward. The previous month shows the server's
		// goal "上月销售目标", and next returns to the goal just saved.
		page.findViewById(R.id.goal_main_day_btnPre).performClick();
		waitFor(() -> "上月销售目标".equals(text(page, R.id.goal_item_subject)));
		page.findViewById(R.id.goal_main_day_btnNext).performClick();
		waitFor(() -> "本月开拓两家新客户".equals(text(page, R.id.goal_item_subject)));
	}

	@Test
	public void typedScoresGiveTheTotalAreSavedAndShowInTheLog() {
		MyTaskPage page = openGoals();
		tab(page, 1, WEEK_GOAL);
		waitFor(() -> count(page, R.id.goal_score_listLayout) == 3);
		LinearLayout items = page.findViewById(R.id.goal_score_listLayout);
		((EditText) items.getChildAt(0).findViewById(R.id.goal_score_item_score)).setText("-");
		assertEquals("0.0", text(page, R.id.goal_score_totalScore));
		((EditText) items.getChildAt(0).findViewById(R.id.goal_score_item_score)).setText("80");
		((EditText) items.getChildAt(1).findViewById(R.id.goal_score_item_score)).setText("90");
		assertEquals("59.0", text(page, R.id.goal_score_totalScore));
		// The total is read again after the save and the reload that shows the log button, to
		// prove the score was kept.
		page.findViewById(R.id.goal_score_btnSave).performClick();
		waitFor(() -> "评分保存成功！".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> page.findViewById(R.id.goal_score_btnLog) != null && page.findViewById(R.id.goal_score_btnLog).getVisibility() == View.VISIBLE);
		assertEquals("59.0", text(page, R.id.goal_score_totalScore));

		page.findViewById(R.id.goal_score_btnLog).performClick();
		// The log holds two entries. The first row is the item scored 80, shown as 80.0.
		KpiScoreLog log = openNext(page, KpiScoreLog.class);
		waitFor(() -> count(log, R.id.goal_score_log_list) == 2);
		assertEquals("工作计划完成情况", text(log, R.id.goal_score_log_item_name));
		assertEquals("80.0", text(log, R.id.goal_score_log_item_row_score));
	}

	@Test
	public void itemScoresGoThroughScoreItemAndAScoreAboveTheScaleIsRefused() {
		MyTaskPage page = openGoals();
		// Month-tab items are scored through the ScoreItem screen instead of by typing.
		tab(page, 2, "");
		waitFor(() -> count(page, R.id.goal_score_listLayout) == 2);
		page.findViewById(R.id.goal_score_item_btnScore).performClick();
		ScoreItem score = openNext(page, ScoreItem.class);
		((EditText) score.findViewById(R.id.score_item_score)).setText("0");
		click(score, "确定");
		assertEquals("请输入非零分数！", ShadowToast.getTextOfLatestToast());
		((EditText) score.findViewById(R.id.score_item_score)).setText("85");
		click(score, "确定");
		returnTo(page, score);
		waitFor(() -> "评分保存成功！".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> count(page, R.id.goal_score_listLayout) == 2 && "85.0".equals(text(page, R.id.goal_score_item_score)));

		// Adding 20 to the 85 already given makes ScoreItem show a running total of 105.0. The
		// screen still closes, and the refusal comes afterwards from the page as a toast that
		// names the item.
		page.findViewById(R.id.goal_score_item_btnScore).performClick();
		ScoreItem more = openNext(page, ScoreItem.class);
		((EditText) more.findViewById(R.id.score_item_score)).setText("20");
		assertEquals("105.0", text(more, R.id.score_item_total));
		click(more, "确定");
		returnTo(page, more);
		waitFor(() -> "“销售额完成率”的得分须在0到100分之间！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void goalMessageOpensTheGoalsTab() {
		openLogin();
		HomePage home = loginToHome("admin", "123456");
		// A hand-built message with an ObjectType and TypeId that MessageGo routes to MyTaskPage.
		// The page must open on tab 1 and show the week goal.
		MessageInfo message = new MessageInfo();
		message.Id = "91";
		message.ObjectType = 16;
		message.TypeId = "MT001";
		message.SenderTypeID = "E002";
		message.SenderName = "张三";
		MessageGo go = Robolectric.buildActivity(MessageGo.class, MessageGo.createIntent(home, message)).setup().get();
		MyTaskPage page = openNext(go, MyTaskPage.class);
		waitFor(() -> WEEK_GOAL.equals(text(page, R.id.goal_item_subject)));
		assertEquals(1, ((TabLayout) page.findViewById(R.id.tablayout)).getSelectedTabPosition());
	}

	@Test
	public void rankingReportsAreComputedForTheChosenDatesAndPeople() throws Exception {
		openLogin();
		HomePage home = loginToHome("admin", "123456");
		RankPage rank = openTile(home, "销售排行榜", RankPage.class);
		// With the default dates, the deal tab lists 王建国 with one deal of 30000, and 张三. 李四
		// appears only once the range is moved back.
		String deals = fetch(url(rank, R.id.rank_webView));
		assertTrue(deals.contains("<td>王建国</td><td>1</td><td>30000</td>") && deals.contains("<td>张三</td>"));
		assertFalse(deals.contains("李四"));

		// Negative offsets set a range from 60 to 30 days ago. In it, 李四 ranks first with 80000,
		// 张三 has 12000, and 王建国 drops out.
		date(rank, R.id.rank_btnBeginDate, -60);
		date(rank, R.id.rank_btnEndDate, -30);
		rank.findViewById(R.id.rank_btnQuery).performClick();
		deals = fetch(url(rank, R.id.rank_webView));
		assertTrue(deals.contains("<td>1</td><td>李四</td><td>1</td><td>80000</td>") && deals.contains("<td>张三</td><td>1</td><td>12000</td>"));
		assertFalse(deals.contains("王建国"));

		TabLayout tabs = rank.findViewById(R.id.tablayout);
		tabs.getTabAt(1).select();
		// Tab 1 ranks tasks, and querying 月任务 without a month is refused. The month label is
		// Calendar.MONTH + 1 because Calendar counts months from 0, so MONTH 4 becomes "5月". The
		// row then shows 52000 of 100000 as 52.0%.
		rank.findViewById(R.id.rank_btnType).performClick();
		choose("月任务");
		rank.findViewById(R.id.rank_btnQuery).performClick();
		assertEquals("请选择月", ShadowToast.getTextOfLatestToast());
		rank.findViewById(R.id.rank_btnValue).performClick();
		choose((Calendar.getInstance().get(Calendar.MONTH) + 1) + "月");
		rank.findViewById(R.id.rank_btnQuery).performClick();
		assertTrue(fetch(url(rank, R.id.rank_webView)).contains("<td>张三</td><td>100000</td><td>52000</td><td>52.0%</td>"));

		// The payments are fetched without pressing query: selecting the tab reloads the report
		// itself.
		tabs.getTabAt(2).select();
		String payments = fetch(url(rank, R.id.rank_webView));
		assertTrue(payments.contains("<td>李四</td><td>1</td><td>9000</td>") && !payments.contains("王建国"));

		// No OK button is pressed here, so the pick itself must finish the picker for returnTo's
		// wait to end. Back on tab 0, only 张三 is left.
		rank.findViewById(R.id.rank_btnUser).performClick();
		SelectEmployee people = openNext(rank, SelectEmployee.class);
		pick(people, "张三");
		returnTo(rank, people);
		tabs.getTabAt(0).select();
		deals = fetch(url(rank, R.id.rank_webView));
		assertTrue(deals.contains("<td>张三</td>") && !deals.contains("李四"));
	}

	/** Login as admin → 目标绩效 → 我: the day tab loaded. */
	@Test
	public void seededVoiceCommentDownloadsAndPlays() throws Exception {
		List<DataSource> played = new ArrayList<DataSource>();
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Records every data source the player is asked about and every player that is created.
		// MediaInfo(300, 0) gives a 300 ms duration with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(300, 0);
		});
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		MyTaskPage page = openGoals();
		tab(page, 1, WEEK_GOAL);
		ViewGroup comments = page.findViewById(R.id.goal_item_listGoalComment);
		// play ends up as the last comment with a visible play button. It stays null if there is
		// none.
		View play = null;
		for (int i = 0; i < comments.getChildCount(); i++)
			if (comments.getChildAt(i).findViewById(R.id.btnPlay).getVisibility() == View.VISIBLE)
				play = comments.getChildAt(i).findViewById(R.id.btnPlay);
		play.performClick();
		waitFor(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
		// The downloaded recording must match the resource byte for byte. Exactly one .m4a file
		// may land in external storage, and the player must have been given that file's path.
		byte[] seeded;
		try (InputStream in = getClass().getResourceAsStream("/files/up/trace_voice.wav")) {
			seeded = in.readAllBytes();
		}
		File[] downloaded = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".m4a"));
		assertEquals(1, downloaded.length);
		assertArrayEquals(seeded, Files.readAllBytes(downloaded[0].toPath()));
		assertEquals(DataSource.toDataSource(downloaded[0].getAbsolutePath()), played.get(0));
	}

	/**
	 * Logs in as admin, opens the 目标绩效 tile and taps the first person in the list. It returns once
	 * the subject view exists, so callers start on a loaded tab.
	 */
	private MyTaskPage openGoals() {
		openLogin();
		HomePage home = loginToHome("admin", "123456");
		MyTaskUserList users = openTile(home, "目标绩效", MyTaskUserList.class);
		((ViewGroup) users.findViewById(R.id.calendar_page_list)).getChildAt(0).performClick();
		MyTaskPage page = openNext(users, MyTaskPage.class);
		waitFor(() -> page.findViewById(R.id.goal_item_subject) != null);
		return page;
	}

	/**
	 * Selects a tab by index, then waits until the subject shows the given text. An empty string
	 * stands for a tab without a goal.
	 */
	private static void tab(MyTaskPage page, int index, String subject) {
		((TabLayout) page.findViewById(R.id.tablayout)).getTabAt(index).select();
		waitFor(() -> subject.equals(text(page, R.id.goal_item_subject)));
	}

	/** Hands the result of a finished screen to the one that started it. */
	private static void returnTo(Activity parent, Activity child) {
		// The child's own intent is the one its parent started, which lets receiveResult match the
		// result to the parent's request code.
		waitFor(child::isFinishing);
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Taps the employee with this name in the picker's list once it has loaded. */
	private static void pick(SelectEmployee select, String name) {
		ListView list = select.findViewById(R.id.select_user_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Relies on getDataSource listing employees in adapter order, since the index i serves as
		// both data and list position. Every entry with the name is clicked.
		for (int i = 0; i < select.getDataSource().size(); i++)
			if (select.getDataSource().get(i).Name.equals(name))
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** Picks the entry with this name in the open single-choice dialog. */
	private static void choose(String name) {
		// Rows in the single-choice dialog carry their label as a tag. If no row matches, nothing
		// is clicked.
		ViewGroup items = ShadowDialog.getLatestDialog().findViewById(com.ixrefen.common.R.id.co_single_list);
		for (int i = 0; i < items.getChildCount(); i++)
			if (name.equals(items.getChildAt(i).getTag()))
				items.getChildAt(i).performClick();
	}

	/** Opens a date picker and sets today plus days. */
	private static void date(Activity activity, int button, int days) {
		activity.findViewById(button).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.add rolls over months and years, so -30 taken from the 10th lands in the
		// previous month. Idling the main looper lets the button apply the chosen date before the
		// next step.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the view showing this text. */
	private static void click(Activity activity, String label) {
		// Uses the first view, depth first, whose text equals the label. The assertion message
		// names the missing label.
		View view = find(activity.getWindow().getDecorView(), label);
		assertTrue("no " + label, view != null);
		view.performClick();
	}

	private static View find(View view, String label) {
		// contentEquals compares the label with any CharSequence, including styled text. The
		// search is pre-order and stops at the first match.
		if (view instanceof TextView && label.contentEquals(((TextView) view).getText()))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), label);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Returns null when the view is missing or is not a TextView. For this reason, waits compare
	 * with "x".equals(text(...)), which cannot throw.
	 */
	private static String text(Activity activity, int id) {
		View view = activity.findViewById(id);
		return view instanceof TextView ? ((TextView) view).getText().toString() : null;
	}

	/**
	 * Returns -1 for a missing view, so a wait never mistakes an absent list for an empty one.
	 */
	private static int count(Activity activity, int id) {
		View view = activity.findViewById(id);
		return view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() : -1;
	}

	/**
	 * Returns null while the view is absent. A present view is cast to WebView, so the id must
	 * name one.
	 */
	private static String url(Activity activity, int id) {
		View view = activity.findViewById(id);
		return view == null ? null : shadowOf((WebView) view).getLastLoadedUrl();
	}
}
