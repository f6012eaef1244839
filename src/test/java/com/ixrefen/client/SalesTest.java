/*
 * Drives the sales-task screens (我的跟单) and service screens (我的服务) under Robolectric, logging in
 * and moving from screen to screen with openNext. Results do not travel between activities by
 * themselves here, so each finished screen's result is handed back to its caller with
 * shadowOf(...).receiveResult, sometimes through two levels. Checks read the visible rows
 * (subjects under R.id.list), the latest toast, and the server's detail page for a record, fetched
 * by page with the session's Ext.TOKEN.Uhash. The helpers pick, choose, menu and field work the
 * pickers, single-choice dialogs, popup menus and dynamically built form fields the tests meet.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixrefen.client.form.DetailForm;
import com.ixrefen.client.queryobject.SelectEmployee;
import com.ixrefen.client.queryobject.SelectInterunit2;
import com.ixrefen.client.queryobject.SelectProduct;
import com.ixrefen.common.Ext;
import com.ixrefen.domain.InterunitInfo;
import com.ixrefen.domain.ToDoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 24 (sales tasks: 我的跟单) and job 25 (services: 我的服务) from Login, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SalesTest extends ClientTest {

	@Test
	public void taskListShowsFollowedAndDatedTasksAndNarrowsByCategory() throws Exception {
		SalesTaskList list = openList();
		// The add button becomes visible once the list has loaded, and the rows are read only
		// after that.
		waitFor(() -> list.findViewById(R.id.btnRight).getVisibility() == View.VISIBLE);
		assertEquals(List.of("华东仓储温控项目", "远景科技网关采购", "华东二期扩容"), rows(list));
		// The task whose stage waits for my approval opens that approval (跟单进展, object type 40).
		View audit = row(list, "远景科技网关采购").findViewById(R.id.btnAudit);
		assertEquals(View.VISIBLE, audit.getVisibility());
		assertEquals(View.GONE, row(list, "华东仓储温控项目").findViewById(R.id.btnAudit).getVisibility());
		audit.performClick();
		BillDetailForm bill = openNext(list, BillDetailForm.class);
		ToDoInfo todo = (ToDoInfo) bill.getIntent().getSerializableExtra("DATA_KEY_0");
		assertEquals(40, todo.ObjectType);
		assertEquals("501", todo.TypeID);
		assertTrue(page(40, "501").contains("待审批：王建国"));
		// Approving it there sends the record on to its signer, and the button goes.
		menu(bill, "审批");
		WorkFlowAudit approve = openNext(bill, WorkFlowAudit.class);
		// The first radio button of the group is the pass choice, as its text check confirms.
		RadioButton pass = (RadioButton) ((RadioGroup) approve.findViewById(R.id.task_audit_rbtnGroup)).getChildAt(0);
		assertEquals("通过", pass.getText().toString());
		pass.performClick();
		approve.findViewById(R.id.task_audit_btnSave).performClick();
		waitFor(approve::isFinishing);
		// The approval result goes back to the bill screen and the bill's result back to the list,
		// so the list reloads and hides the approve button.
		shadowOf(bill).receiveResult(approve.getIntent(), shadowOf(approve).getResultCode(), shadowOf(approve).getResultIntent());
		shadowOf(list).receiveResult(bill.getIntent(), shadowOf(bill).getResultCode(), shadowOf(bill).getResultIntent());
		waitFor(() -> row(list, "远景科技网关采购").findViewById(R.id.btnAudit).getVisibility() == View.GONE);
		assertTrue(page(40, "501").contains("待签收：李四"));

		// Tab 1 drops 华东二期扩容 and shows 南方实业年度维保 instead.
		select(list, 1);
		waitFor(() -> !rows(list).contains("华东二期扩容"));
		assertTrue(rows(list).containsAll(List.of("华东仓储温控项目", "远景科技网关采购", "南方实业年度维保")));

		list.findViewById(R.id.btnFilter).performClick();
		// Filtering by the 项目跟单 category leaves two rows and puts the category name in the title.
		pick(list, SelectHierarchy.class, "项目跟单");
		waitFor(() -> rows(list).size() == 2);
		assertEquals(List.of("华东仓储温控项目", "南方实业年度维保"), rows(list));
		assertEquals("项目跟单", ((TextView) list.findViewById(R.id.title)).getText().toString());

	}

	@Test
	public void newTaskSavesItsProductRowsAndTheirTotal() throws Exception {
		SalesTaskList list = openList();
		list.findViewById(R.id.btnRight).performClick();
		AddSalesTask add = openNext(list, AddSalesTask.class);
		// Picking a category builds the form's fields asynchronously, so the test waits for the 客户
		// field before filling anything.
		pick(add, SelectHierarchy.class, "项目跟单");
		waitFor(() -> field(add, "客户") != null);
		((EditText) field(add, "跟单主题").findViewById(R.id.field_value)).setText("华东冷库监控");
		field(add, "客户").findViewById(R.id.field_choice_btn).performClick();
		// Choosing the customer fills in its contact and phone.
		pick(add, SelectInterunit2.class, "上海华东贸易有限公司");
		assertEquals("刘明", text(field(add, "联系人"), R.id.field_choice_value));
		assertEquals("13800138001", text(field(add, "联系电话"), R.id.field_value));
		field(add, "协助人").findViewById(R.id.multiemployee_layout_btn).performClick();
		pick(add, SelectEmployee.class, "李四");
		assertEquals(1, ((LinearLayout) field(add, "协助人").findViewById(R.id.multiemployee_layout_list)).getChildCount());

		View first = addProduct(add, "温湿度传感器");
		// The row takes the product's 13% tax rate; the figures agree with 3 × 120.5 = 361.5 and
		// 361.5 × 1.13 = 408.495, shown as 408.5.
		assertEquals("13.0", text(first, R.id.TaxRate));
		type(first, R.id.Qty, "3");
		assertEquals("361.5", text(first, R.id.Total));
		assertEquals("408.5", text(first, R.id.TaxTotal));
		View second = addProduct(add, "工业网关");
		type(second, R.id.Discount, "0.9");
		// A 0.9 discount on 980.0 gives 882.0, and 882.0 × 1.13 = 996.66; the form total is 408.5
		// + 996.66 = 1405.16.
		assertEquals("882.0", text(second, R.id.DiscountPrice));
		assertEquals("996.66", text(second, R.id.TaxTotal));
		assertEquals("1405.16", text(add, R.id.taxtotal));
		// Deleting the first row takes its 408.5 out of the total, leaving 996.66.
		first.findViewById(R.id.btnDelete).performClick();
		assertEquals(1, ((LinearLayout) add.findViewById(R.id.detailList)).getChildCount());
		assertEquals("996.66", text(add, R.id.taxtotal));
		View third = addProduct(add, "安装调试服务");
		type(third, R.id.Qty, "2");
		// Two of the service item raise the total by 678.00 to 1674.66.
		assertEquals("1674.66", text(add, R.id.taxtotal));

		add.findViewById(R.id.btnSave).performClick();
		waitFor(add::isFinishing);
		shadowOf(list).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		// Tab 1 is where the new task appears after the list reloads.
		select(list, 1);
		waitFor(() -> rows(list).contains("华东冷库监控"));
		String page = page(13, "ST10001");
		// The saved page lists each product as name, quantity, price, discount, tax rate and tax
		// total; the deleted sensor must be absent.
		assertTrue(page, page.contains("<td>工业网关</td><td>1.0</td><td>980.0</td><td>0.9</td><td>13.0</td><td>996.66</td>"));
		assertTrue(page, page.contains("<td>安装调试服务</td><td>2.0</td>"));
		assertTrue(page, !page.contains("温湿度传感器") && page.contains("<th>合计金额</th><td>1674.66</td>"));
		assertTrue(page, page.contains("<th>跟单分类</th><td>项目跟单</td></tr><tr><th>客户</th><td>上海华东贸易有限公司</td></tr><tr><th>联系人</th><td>刘明</td>"));
		assertTrue(page, page.contains("<th>协助人</th><td>李四</td>"));
	}

	@Test
	public void progressFromTheTaskDetailMovesTheTaskToItsNewStage() throws Exception {
		SalesTaskList list = openList();
		row(list, "华东仓储温控项目").performClick();
		SaleTaskDetailForm detail = openNext(list, SaleTaskDetailForm.class);
		menu(detail, "新建进展记录");
		AddSalesTaskProgress progress = openNext(detail, AddSalesTaskProgress.class);
		// The current stage is filled in after loading; while it is 需求确认 the approval flow row
		// stays hidden.
		waitFor(() -> "需求确认".equals(text(progress, R.id.saleTaskLevel)));
		assertEquals(View.GONE, progress.findViewById(R.id.flowRow).getVisibility());

		progress.findViewById(R.id.btnSaleTaskLevel).performClick();
		choose("签约成交");
		// Choosing 签约成交 shows the final amount and flow rows and loads one auditor.
		assertEquals(View.VISIBLE, progress.findViewById(R.id.lastMoneyRow).getVisibility());
		assertEquals(View.VISIBLE, progress.findViewById(R.id.flowRow).getVisibility());
		assertEquals(1, ((LinearLayout) progress.findViewById(R.id.multiemployee_audit_layout_list)).getChildCount());
		progress.findViewById(R.id.btnSaleTaskState).performClick();
		choose("成功");
		((EditText) progress.findViewById(R.id.lastMoney)).setText("52000");
		((EditText) progress.findViewById(R.id.description)).setText("客户签署了合同");
		progress.findViewById(R.id.toSchedule).performClick();
		// Ticking toSchedule reveals the calendar row, where a subject is then chosen.
		assertEquals(View.VISIBLE, progress.findViewById(R.id.calendarRow).getVisibility());
		progress.findViewById(R.id.btnSubject).performClick();
		choose("拜访客户");
		// The first ten characters of the begin date are its date part, which the page shows for
		// an all-day entry.
		String day = text(progress, R.id.beginDate).substring(0, 10);
		progress.findViewById(R.id.btnSave).performClick();
		waitFor(progress::isFinishing);

		// Once the progress record is back, the detail screen finishes itself, and its result goes
		// on to the list.
		shadowOf(detail).receiveResult(progress.getIntent(), shadowOf(progress).getResultCode(), shadowOf(progress).getResultIntent());
		assertTrue(detail.isFinishing());
		shadowOf(list).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		waitFor(() -> "签约成交".equals(text(row(list, "华东仓储温控项目"), R.id.statusName)));
		String page = page(13, "ST001");
		assertTrue(page, page.contains("<th>阶段</th><td>签约成交</td>") && page.contains("<th>最终金额</th><td>52000</td>"));
		assertTrue(page, page.contains("<th>日程</th><td>拜访客户 " + day + " 全天</td>") && page.contains("待审批：王建国"));

		// The win counts as my deal, at its final amount, once its approval passes.
		HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
		// Before approval the ranking still counts one deal of 30000; after it, two deals of 30000
		// + 52000 = 82000.
		assertTrue(page(openTile(home, "销售排行榜", RankPage.class), R.id.rank_webView).contains("<td>王建国</td><td>1</td><td>30000</td>"));
		// The newly saved stage waits for approval, so the row now shows the approve button again.
		row(list, "华东仓储温控项目").findViewById(R.id.btnAudit).performClick();
		BillDetailForm bill = openNext(list, BillDetailForm.class);
		menu(bill, "审批");
		WorkFlowAudit approve = openNext(bill, WorkFlowAudit.class);
		((RadioGroup) approve.findViewById(R.id.task_audit_rbtnGroup)).getChildAt(0).performClick();
		approve.findViewById(R.id.task_audit_btnSave).performClick();
		waitFor(approve::isFinishing);
		assertTrue(page(openTile(home, "销售排行榜", RankPage.class), R.id.rank_webView).contains("<td>王建国</td><td>2</td><td>82000</td>"));
		MyTaskUserList users = openTile(home, "目标绩效", MyTaskUserList.class);
		((ViewGroup) users.findViewById(R.id.calendar_page_list)).getChildAt(0).performClick();
		MyTaskPage goals = openNext(users, MyTaskPage.class);
		settle();
		// The goals tab at index 2 shows the sales-task figure, which must include the 82000.
		select(goals, 2);
		assertTrue(page(goals, R.id.goal_item_saleTask).contains("<td>82000</td>"));
	}

	@Test
	public void servicesListByWeekAndMonthAndTakeAProgressRecord() throws Exception {
		openLogin();
		ServiceList list = openTile(loginToHome("admin", "123456"), "我的服务", ServiceList.class);
		// The service list loads asynchronously; rows are read once there is at least one.
		waitFor(() -> rows(list).size() > 0);
		assertEquals(List.of("网关固件升级", "温控设备安装调试", "网关返修"), rows(list));
		// Tab 1 drops 网关返修 and keeps the other two.
		select(list, 1);
		waitFor(() -> !rows(list).contains("网关返修"));
		assertEquals(List.of("网关固件升级", "温控设备安装调试"), rows(list));
		list.findViewById(R.id.date).performClick();
		choose("月");
		// The month view holds the ticket of ten days ago, in this month or the one before.
		if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) <= 10)
			list.findViewById(R.id.prefix).performClick();
		waitFor(() -> rows(list).contains("传感器故障报修"));
		if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) <= 10)
			list.findViewById(R.id.next).performClick();
		waitFor(() -> rows(list).contains("温控设备安装调试"));

		// Tapping the customer name starts InterunitDetail with the row's InterunitInfo, whose
		// TypeId is C001.
		row(list, "温控设备安装调试").findViewById(R.id.interunitName).performClick();
		Intent customer = shadowOf(list).getNextStartedActivity();
		assertEquals(InterunitDetail.class.getName(), customer.getComponent().getClassName());
		assertEquals("C001", ((InterunitInfo) customer.getSerializableExtra("DATA_KEY_0")).TypeId);

		row(list, "温控设备安装调试").performClick();
		ServiceDetailForm detail = openNext(list, ServiceDetailForm.class);
		menu(detail, "服务处理");
		AddServiceProgress progress = openNext(detail, AddServiceProgress.class);
		// The progress form builds its fields after loading, so the test waits for the state field
		// before reading it.
		waitFor(() -> field(progress, "处理状态") != null);
		assertEquals("待处理", text(field(progress, "处理状态"), R.id.field_select_value));
		field(progress, "处理状态").findViewById(R.id.field_select_btn).performClick();
		choose("处理中");
		((EditText) field(progress, "处理过程").findViewById(R.id.field_value)).setText("已到现场安装两台设备");
		progress.findViewById(R.id.btnSave).performClick();
		waitFor(progress::isFinishing);
		shadowOf(detail).receiveResult(progress.getIntent(), shadowOf(progress).getResultCode(), shadowOf(progress).getResultIntent());
		// Receiving the progress result makes the service detail finish itself.
		assertTrue(detail.isFinishing());
		String page = page(10, "SV001");
		// The record, and the ticket's own state.
		assertTrue(page, page.contains("<th>处理过程</th><td>已到现场安装两台设备</td></tr><tr><th>状态</th><td>处理中</td>"));
		// The ticket's own row shows the new state too, just ahead of its executor.
		assertTrue(page, page.contains("<th>状态</th><td>处理中</td></tr><tr><th>执行人</th>"));
	}

	@Test
	public void aTaskNeedsItsCategoryCustomerAndGoodQuantities() {
		SalesTaskList list = openList();
		list.findViewById(R.id.btnRight).performClick();
		AddSalesTask add = openNext(list, AddSalesTask.class);
		// Saving with no category picked is refused first.
		add.findViewById(R.id.btnSave).performClick();
		assertEquals("请先选择跟单分类！", ShadowToast.getTextOfLatestToast());
		pick(add, SelectHierarchy.class, "零售跟单");
		waitFor(() -> field(add, "客户") != null);
		((EditText) field(add, "跟单主题").findViewById(R.id.field_value)).setText("南方实业补货");
		// The contact picker will not open before a customer is chosen.
		field(add, "联系人").findViewById(R.id.field_choice_btn).performClick();
		assertEquals("请先选择客户", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.btnSave).performClick();
		assertEquals("客户不能为空！", ShadowToast.getTextOfLatestToast());
		field(add, "客户").findViewById(R.id.field_choice_btn).performClick();
		pick(add, SelectInterunit2.class, "广州南方实业有限公司");

		// An added row with no product is refused on save.
		add.findViewById(R.id.btnAdd).performClick();
		add.findViewById(R.id.btnSave).performClick();
		assertEquals("请选择商品！", ShadowToast.getTextOfLatestToast());
		View row = ((LinearLayout) add.findViewById(R.id.detailList)).getChildAt(0);
		row.findViewById(R.id.btnDelete).performClick();
		row = addProduct(add, "工业网关");
		// A discount of 1.5 is refused with the valid range in the toast.
		type(row, R.id.Discount, "1.5");
		assertEquals("有效的折扣范围是0到1，不含零", ShadowToast.getTextOfLatestToast());
		// A non-numeric quantity is cleared, and the total stays 0.0.
		type(row, R.id.Qty, "三");
		assertEquals("", text(row, R.id.Qty));
		assertEquals("0.0", text(add, R.id.taxtotal));
		// Typing a row total does not fill in a quantity, so the empty quantity is caught on save.
		type(row, R.id.Total, "1");
		assertEquals("", text(row, R.id.Qty));
		add.findViewById(R.id.btnSave).performClick();
		// The row-quantity toast is awaited rather than read at once, so the test does not depend
		// on whether it shows at once.
		waitFor(() -> "第1行商品数量必须大于0！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!add.isFinishing());
	}

	@Test
	public void progressRecordsNeedTheirRequiredFields() {
		SalesTaskList list = openList();
		row(list, "华东仓储温控项目").performClick();
		SaleTaskDetailForm detail = openNext(list, SaleTaskDetailForm.class);
		menu(detail, "新建进展记录");
		AddSalesTaskProgress note = openNext(detail, AddSalesTaskProgress.class);
		waitFor(() -> "需求确认".equals(text(note, R.id.saleTaskLevel)));
		note.findViewById(R.id.btnSave).performClick();
		// An empty progress description is refused first.
		assertEquals("请输入进展说明！", ShadowToast.getTextOfLatestToast());
		// A timed schedule entry that ends before it begins is refused by the server.
		((EditText) note.findViewById(R.id.description)).setText("电话确认交期");
		note.findViewById(R.id.toSchedule).performClick();
		note.findViewById(R.id.fullDate).performClick();
		((EditText) note.findViewById(R.id.beginDate)).setText("2030-05-02 10:00:00");
		((EditText) note.findViewById(R.id.endDate)).setText("2030-05-02 09:00:00");
		note.findViewById(R.id.btnSave).performClick();
		waitFor(() -> "开始时间不能晚于结束时间！".equals(ShadowToast.getTextOfLatestToast()));

		// A HomePage is built directly from the existing session to reach the services tile.
		ServiceList services = openTile(Robolectric.buildActivity(HomePage.class).setup().get(), "我的服务", ServiceList.class);
		waitFor(() -> rows(services).contains("网关固件升级"));
		row(services, "网关固件升级").performClick();
		ServiceDetailForm ticket = openNext(services, ServiceDetailForm.class);
		menu(ticket, "服务处理");
		AddServiceProgress progress = openNext(ticket, AddServiceProgress.class);
		waitFor(() -> field(progress, "处理过程") != null);
		progress.findViewById(R.id.btnSave).performClick();
		// An empty 处理过程 field is refused with its own toast.
		assertEquals("处理过程不能为空！", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the detail screen's menu and taps the item with this title. */
	private static void menu(Activity detail, String title) {
		// The menu items come from the loaded record, so the wait covers both the button being
		// shown and DetailForm's mMenu holding items.
		waitFor(() -> detail.findViewById(R.id.titleMenu).getVisibility() == View.VISIBLE && ((DetailForm) detail).mMenu.size() > 0);
		detail.findViewById(R.id.titleMenu).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Every item whose title matches is tapped through the popup's listener; if none matches,
		// nothing is tapped.
		for (int i = 0; i < popup.getMenu().size(); i++)
			if (title.contentEquals(popup.getMenu().getItem(i).getTitle()))
				shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
	}

	/** Taps this name in the single-choice dialog shown last. */
	private static void choose(String name) {
		// Items are matched by their view tag, not their displayed text.
		LinearLayout items = ShadowDialog.getLatestDialog().findViewById(com.ixrefen.common.R.id.co_single_list);
		for (int i = 0; i < items.getChildCount(); i++)
			if (name.equals(items.getChildAt(i).getTag()))
				items.getChildAt(i).performClick();
	}

	private SalesTaskList openList() {
		openLogin();
		// The list is opened as admin, and the method returns once it holds rows.
		SalesTaskList list = openTile(loginToHome("admin", "123456"), "我的跟单", SalesTaskList.class);
		waitFor(() -> rows(list).size() > 0);
		return list;
	}

	/** Opens the picker the screen started, taps the rows showing these names as loaded from the server, confirms a multiple pick and hands its result back. */
	private static void pick(Activity screen, Class<? extends Activity> type, String... names) {
		Activity picker = openNext(screen, type);
		// The picker's list is the first ListView found depth-first in its window.
		ListView rows = listIn(picker.getWindow().getDecorView());
		for (String name : names) {
			waitFor(() -> position(rows, name) >= 0);
			int at = position(rows, name);
			// The position also stands as the item id passed to the click.
			rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, at);
		}
		// A single-choice picker finishes on the row tap; a picker still open needs btnOk to
		// confirm.
		if (!picker.isFinishing())
			picker.findViewById(R.id.btnOk).performClick();
		shadowOf(screen).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/**
	 * Searches the view tree depth-first and returns the first ListView, or null if there is none.
	 */
	private static ListView listIn(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = listIn(((ViewGroup) view).getChildAt(i));
			if (list != null)
				return list;
		}
		return null;
	}

	private static int position(ListView rows, String name) {
		for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
			ArrayList<View> found = new ArrayList<View>();
			// findViewsWithText matches any view whose text contains the name, case-insensitively,
			// so the first row containing it is chosen.
			rows.getAdapter().getView(i, null, rows).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty())
				return i;
		}
		return -1;
	}

	/** 添加商品, then the row's product picker: the product of this name picked; gives the row. */
	private static View addProduct(AddSalesTask add, String name) {
		add.findViewById(R.id.btnAdd).performClick();
		LinearLayout rows = add.findViewById(R.id.detailList);
		// The row just added is the last child of detailList.
		View row = rows.getChildAt(rows.getChildCount() - 1);
		row.findViewById(R.id.btnSerialNumber).performClick();
		pick(add, SelectProduct.class, name);
		assertEquals(name, text(row, R.id.Name));
		return row;
	}

	/** Types into a row's editor as a user does: focus it, type, move on. */
	private static void type(View row, int id, String value) {
		EditText edit = row.findViewById(id);
		// Focus must be taken before typing so that leaving the field afterwards counts as the end
		// of an edit.
		assertTrue(edit.requestFocus());
		edit.setText(value);
		// Moving focus to the Name field ends the edit, as a user leaving the field would.
		row.findViewById(R.id.Name).requestFocus();
	}

	/** The dynamic field whose caption is this, or null. */
	private static View field(Activity form, String caption) {
		// AddServiceProgress keeps its fields under rootLayout, the other forms under layout.
		LinearLayout fields = form.findViewById(form instanceof AddServiceProgress ? R.id.rootLayout : R.id.layout);
		for (int i = 0; i < fields.getChildCount(); i++) {
			ArrayList<View> found = new ArrayList<View>();
			// A child matches if any of its views contains the caption text, so the first such
			// field is returned.
			fields.getChildAt(i).findViewsWithText(found, caption, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty())
				return fields.getChildAt(i);
		}
		return null;
	}

	private static String text(Object parent, int id) {
		// Accepts either an Activity or a View as the parent to search in.
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	private static View row(Activity screen, String subject) {
		LinearLayout list = screen.findViewById(R.id.list);
		// Subjects must match exactly; a missing row fails the test with an AssertionError.
		for (int i = 0; i < list.getChildCount(); i++)
			if (subject.equals(text(list.getChildAt(i), R.id.subject)))
				return list.getChildAt(i);
		throw new AssertionError("no row " + subject);
	}

	/** The server's detail page of one record, as the detail screens' web view loads it. */
	private String page(int objectType, String typeId) {
		// isContent=0 is requested, and the session's Uhash is sent so the server accepts the
		// request.
		return fetch(server.getUrl() + "/Service/ToDoDetail.aspx?uhash=" + Ext.TOKEN.Uhash + "&objectType=" + objectType + "&typeId=" + typeId
				+ "&isContent=0");
	}

	/**
	 * Selecting the tab by index reloads the screen's list for that tab.
	 */
	private static void select(Activity screen, int tab) {
		((android.support.design.widget.TabLayout) screen.findViewById(R.id.tablayout)).getTabAt(tab).select();
	}

	private static List<String> rows(Activity screen) {
		// These lists are LinearLayouts with real children, so each row's subject is read straight
		// from the view, in order.
		LinearLayout list = screen.findViewById(R.id.list);
		List<String> subjects = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			subjects.add(((TextView) list.getChildAt(i).findViewById(R.id.subject)).getText().toString());
		return subjects;
	}
}
