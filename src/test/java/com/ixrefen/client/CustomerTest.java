/*
 * Drives the customer and contact screens end to end under Robolectric against the CRM server that
 * ClientTest starts. Each test logs in, opens a home tile, taps views found by their text, and
 * checks list counts, started intents, toasts and the page a detail web view loads. Robolectric
 * only records started screens, so start and pick build each next screen from its intent, and the
 * started and callers maps remember that intent and the opener. Through those maps, answer hands a
 * finished screen's result back to its caller, which the system would otherwise do. The find
 * helpers search the view tree depth first by exact text or tag, so forms built at run time from
 * server field definitions can be reached by caption.
 */
package com.ixrefen.client;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixrefen.client.queryobject.SelectContract;
import com.ixrefen.client.queryobject.SelectEmployee;
import com.ixrefen.client.queryobject.SelectInterunit2;
import com.ixrefen.client.queryobject.SelectLinkman;
import com.ixrefen.client.queryobject.SelectPrice;
import com.ixrefen.client.queryobject.SelectProduct;
import com.ixrefen.client.queryobject.SelectSalesRegister;
import com.ixrefen.domain.InterunitInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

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
		TabLayout tabs = list.findViewById(R.id.tablayout);
		assertEquals(2, rows.getCount());
		// Rows from a tab arrive asynchronously from the server, so each count is awaited rather
		// than asserted at once; the first tab held 2 rows, this one 3.
		tabs.getTabAt(1).select();
		waitFor(() -> rows.getCount() == 3);
		assertEquals(View.GONE, list.findViewById(R.id.searchBar).getVisibility());
		allCustomers(list);
		// The 全部 tab's first page is ten rows; reaching 12 shows the pull appended a second page
		// of two rather than replacing the first.
		pullUp(list);
		waitFor(() -> rows.getCount() == 12);

		((EditText) list.findViewById(R.id.keyWords)).setText("华东");
		list.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> rows.getCount() == 1);
		View row = rows.getAdapter().getView(0, null, rows);
		row.findViewById(R.id.btnCall).performClick();
		// getNextStartedActivity removes the intent it returns, so each later tap's intent is read
		// on its own.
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
		// The detail intent carries the whole customer as a serializable extra under "DATA_KEY_0".
		assertEquals("C001", ((InterunitInfo) detail.getSerializableExtra("DATA_KEY_0")).TypeId);
	}

	@Test
	public void addCustomerWithCategoryFieldsPickersAndLocation() throws Exception {
		InterunitList list = openCustomers("admin");
		// Tapping 新增 opens the form, which starts a category picker by itself; its fields exist
		// only after a category is picked, hence the wait.
		AddInterunit add = start(list, "新增", AddInterunit.class);
		pick(add, SelectHierarchy.class, "制造企业");
		waitFor(() -> field(add, "客户名称") != null);
		type(add, "客户名称", "宁波东方模具有限公司");
		type(add, "手机", "13712345678");
		type(add, "年采购额(万元)", "300");
		button(field(add, "客户来源")).performClick();
		// The source field opens a choice dialog, so the choice is searched in that dialog's
		// window, not in the form.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "网络");
		button(field(add, "合作开始日期")).performClick();
		// Confirming the date dialog unchanged keeps its preset date.
		ShadowDialog.getLatestDialog().findViewById(com.ixrefen.common.R.id.co_multiple_ok).performClick();
		((CheckBox) find(field(add, "所属行业"), "电子")).setChecked(true);
		click(field(add, "规模类型"), "中型");
		pick(start(add, field(add, "主要联系人"), SelectLinkman.class), "刘明");
		pick(start(add, field(add, "负责人"), SelectEmployee.class), "张三");
		// The fix must be in place before the locate button is tapped, or the address field has
		// nothing to fill from.
		locateAt(29.8683, 121.5440);
		button(field(add, "定位地址")).performClick();
		waitFor(() -> edit(field(add, "定位地址")).length() > 0);
		add.findViewById(R.id.add_customer_btnSave).performClick();
		waitFor(add::isFinishing);
		// The list is switched to 全部 before the result arrives, so the refresh it causes lands on
		// the tab where a new customer appears first.
		ListView rows = allCustomers(list);
		answer(list, add);
		waitFor(() -> position(rows, "宁波东方模具有限公司") == 0);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.frontLayout).performClick();
		InterunitDetail detail = openNext(list, InterunitDetail.class);
		String page = page(detail, R.id.customer_detail_webView);
		// Besides the typed and picked values, the page must show the latitude with six decimals,
		// 29.8683 shown as 29.868300.
		for (String value : new String[] { "制造企业", "13712345678", "网络", "300", "电子", "中型", "刘明", "张三", "王建国", "纬度 29.868300" })
			assertTrue(value + " in " + page, page.contains(value));
	}

	@Test
	public void customerDetailWithAttachmentsContactsSchedulesAndSalesTasks() throws Exception {
		InterunitList list = openCustomers("admin");
		ListView rows = list(list);
		waitFor(() -> position(rows, "上海华东贸易有限公司") >= 0);
		rows.getAdapter().getView(position(rows, "上海华东贸易有限公司"), null, rows).findViewById(R.id.frontLayout).performClick();
		// A null tap only collects the screen the row click above already started.
		InterunitDetail detail = start(list, null, InterunitDetail.class);
		String page = page(detail, R.id.customer_detail_webView);
		assertTrue(page, page.contains("上海华东贸易有限公司") && page.contains("刘明、陈静") && page.contains("展会"));
		// The attachment name is awaited on its own because it appears in the native layout, apart
		// from the web page.
		waitFor(() -> find(detail.findViewById(R.id.customer_detail_layout), "合作意向书.txt") != null);

		// menu returns the detail screen, so start waits on the intent that screen starts from the
		// chosen item.
		InterunitCoLinkman contacts = start(menu(detail, "联系人"), null, InterunitCoLinkman.class);
		ListView people = list(contacts);
		waitFor(() -> people.getCount() == 2);
		View row = people.getAdapter().getView(position(people, "刘明"), null, people);
		row.findViewById(R.id.contacter_item_btnCall).performClick();
		assertEquals("tel:13911112222", shadowOf(contacts).getNextStartedActivity().getDataString());
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.btnAdd).getVisibility());

		AddLinkman add = start(contacts, "新增", AddLinkman.class);
		waitFor(() -> field(add, "姓名") != null);
		// A contact form opened from a customer's contacts has the owning customer already filled
		// in.
		assertEquals("上海华东贸易有限公司", edit(field(add, "所属客户")).getText().toString());
		type(add, "姓名", "黄蓉");
		type(add, "手机", "13655556666");
		type(add, "爱好", "茶艺");
		click(field(add, "性别"), "女");
		button(field(add, "生日")).performClick();
		ShadowDialog.getLatestDialog().findViewById(com.ixrefen.common.R.id.co_multiple_ok).performClick();
		String birthday = edit(field(add, "生日")).getText().toString();
		// The pattern accepts one- or two-digit month and day, so 2024-3-5 and 2024-03-05 both
		// pass.
		assertTrue(birthday, birthday.matches("\\d{4}-\\d{1,2}-\\d{1,2}"));
		// Save is found by its text across the window.
		click(add.getWindow().getDecorView(), "保存");
		waitFor(add::isFinishing);
		answer(contacts, add);
		// The result must go back to the contacts screen before its list grows from two rows to
		// three.
		waitFor(() -> people.getCount() == 3 && position(people, "黄蓉") >= 0);

		// home was set by openCustomers when this test logged in.
		LinkmanList all = openTile(home, "联系人", LinkmanList.class);
		waitFor(() -> list(all).getCount() > 0 && position(list(all), "黄蓉") == 0);
		list(all).getAdapter().getView(0, null, list(all)).findViewById(R.id.frontLayout).performClick();
		LinkmanDetail person = openNext(all, LinkmanDetail.class);
		String card = page(person, R.id.contacter_detail_webView);
		// The birthday read from the form must come back in the saved card, proving the dialog's
		// date was stored.
		assertTrue(card, card.contains("上海华东贸易有限公司") && card.contains("女") && card.contains("茶艺") && card.contains(birthday));

		// A customer's schedules: only the creator may finish one, and the detail then shows it finished.
		InterunitCoSchedule schedules = start(menu(detail, "关联日程"), null, InterunitCoSchedule.class);
		ListView plans = list(schedules);
		waitFor(() -> plans.getCount() == 2);
		View theirs = plans.getAdapter().getView(position(plans, "拜访上海华东贸易采购部"), null, plans);
		// A schedule made by another user shows no finish button.
		assertEquals(View.GONE, theirs.findViewById(R.id.calendar_list_item_btnFinish).getVisibility());
		int at = position(plans, "拜访上海华东贸易，洽谈续约");
		View mine = plans.getAdapter().getView(at, null, plans);
		mine.findViewById(R.id.calendar_list_item_btnFinish).performClick();
		TextView subject = mine.findViewById(R.id.calendar_list_item_subject);
		// The finished subject turns black only after the server answers, so it is awaited.
		waitFor(() -> subject.getCurrentTextColor() == Color.BLACK);
		plans.performItemClick(mine, at, at);
		ScheduleDetail done = start(schedules, null, ScheduleDetail.class);
		// Opened after finishing, the schedule detail hides its own finish button.
		waitFor(() -> done.findViewById(R.id.calendar_detail_finish).getVisibility() == View.GONE);

		InterunitCoSaleTask tasks = start(menu(detail, "关联跟单"), null, InterunitCoSaleTask.class);
		ListView sold = list(tasks);
		waitFor(() -> position(sold, "华东仓储温控项目") >= 0 && position(sold, "华东二期扩容") >= 0);
		// Every related sales task row, not only the two awaited, must name this customer.
		for (int i = 0; i < sold.getCount(); i++)
			assertEquals("上海华东贸易有限公司", ((TextView) sold.getAdapter().getView(i, null, sold).findViewById(R.id.interunitName)).getText().toString());
	}

	@Test
	public void addressAdjustsToTheCurrentLocation() throws Exception {
		InterunitList list = openCustomers("admin");
		ListView rows = list(list);
		waitFor(() -> position(rows, "北京远景科技有限公司") >= 0);
		rows.getAdapter().getView(position(rows, "北京远景科技有限公司"), null, rows).findViewById(R.id.frontLayout).performClick();
		InterunitDetail detail = start(list, null, InterunitDetail.class);
		page(detail, R.id.customer_detail_webView);
		// Set before the adjust screen opens, so the location choice can be built from this fix.
		locateAt(39.9042, 116.4074);
		InterunitAdjustAddress adjust = start(menu(detail, "更新地址"), null, InterunitAdjustAddress.class);
		RadioGroup choices = adjust.findViewById(R.id.adjust_address_group);
		waitFor(() -> choices.getChildCount() == 2);
		// The stored address is the preselected first choice; the second is built from the
		// location.
		assertEquals("北京市海淀区中关村大街27号", ((RadioButton) adjust.findViewById(choices.getCheckedRadioButtonId())).getText().toString());
		String located = ((RadioButton) choices.getChildAt(1)).getText().toString();
		assertTrue(located, located.contains("39.904200"));
		choices.getChildAt(1).performClick();
		adjust.findViewById(R.id.btnSave).performClick();
		waitFor(adjust::isFinishing);
		answer(detail, adjust);
		String page = page(detail, R.id.customer_detail_webView);
		// page fetches the loaded URL from the server again, so it reflects the saved address even
		// if the URL is unchanged.
		assertTrue(page, page.contains(located) && !page.contains("中关村大街27号"));
	}

	@Test
	public void contactsListKeywordPagingCallSmsAndAdd() throws Exception {
		// Logs in without the customer tile, but still sets home for openTile.
		openLogin();
		home = loginToHome("zhangsan", "123456");
		LinkmanList contacts = openTile(home, "联系人", LinkmanList.class);
		ListView rows = list(contacts);
		// First page ten rows, the pull adds one more.
		waitFor(() -> rows.getCount() == 10);
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.btnRight).getVisibility());
		pullUp(contacts);
		waitFor(() -> rows.getCount() == 11);
		((EditText) contacts.findViewById(R.id.contacter_keyWords)).setText("刘");
		contacts.findViewById(R.id.contacter_btnFind).performClick();
		waitFor(() -> rows.getCount() == 1);
		View row = rows.getAdapter().getView(0, null, rows);
		row.findViewById(R.id.contacter_item_btnSendMsg).performClick();
		// The SMS intent is started during the click itself, so no wait is needed.
		assertEquals("smsto:13911112222", startedBy(contacts).getDataString());

		// The company link opens the customer by its key alone; what it passes on is the full customer.
		row.findViewById(R.id.contacter_item_company).performClick();
		InterunitDetail company = start(contacts, null, InterunitDetail.class);
		page(company, R.id.customer_detail_webView);
		InterunitCoLinkman colleagues = start(menu(company, "联系人"), null, InterunitCoLinkman.class);
		AddLinkman colleague = start(colleagues, "新增", AddLinkman.class);
		waitFor(() -> field(colleague, "所属客户") != null);
		assertEquals("上海华东贸易有限公司", edit(field(colleague, "所属客户")).getText().toString());

		// The contacts screen still holds the earlier company click's intent until start consumes
		// it, so it must come after that click's start above.
		AddLinkman add = start(contacts, "新增", AddLinkman.class);
		waitFor(() -> field(add, "姓名") != null);
		type(add, "姓名", "刘洋");
		type(add, "职务", "技术总监");
		pick(start(add, field(add, "所属客户"), SelectInterunit2.class), "北京远景科技有限公司");
		click(add.getWindow().getDecorView(), "保存");
		waitFor(add::isFinishing);
		answer(contacts, add);
		// The keyword filter is still in force, so the list shows the earlier match plus the new
		// contact, whose name also matches it.
		waitFor(() -> rows.getCount() == 2 && position(rows, "刘洋") == 0);
		// The new row shows the customer chosen in the picker.
		assertNotNull(find(rows.getAdapter().getView(0, null, rows), "北京远景科技有限公司"));
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.frontLayout).performClick();
		String card = page(openNext(contacts, LinkmanDetail.class), R.id.contacter_detail_webView);
		assertTrue(card, card.contains("技术总监") && card.contains("北京远景科技有限公司"));
	}

	@Test
	public void pickersFillTheFieldThatAskedSingleAndMultiple() throws Exception {
		InterunitList list = openCustomers("admin");
		AddInterunit add = start(list, "新增", AddInterunit.class);
		// The agent category brings a different set of fields from the one in the first add test.
		pick(add, SelectHierarchy.class, "代理商");
		waitFor(() -> field(add, "客户名称") != null);
		type(add, "客户名称", "宁波海天代理有限公司");
		pick(start(add, field(add, "上级客户"), SelectInterunit2.class), "广州南方实业有限公司");
		pick(start(add, field(add, "代理产品"), SelectProduct.class), "PLC控制器 C200");
		pick(start(add, field(add, "对接部门"), SelectHierarchy.class), "销售部");
		pick(start(add, field(add, "价格表"), SelectPrice.class), "代理商渠道价格表");
		pick(start(add, field(add, "拜访登记"), SelectSalesRegister.class), "拜访远景科技");
		// A multiple picker stays open after each tap; pickAll confirms the picks and returns them
		// together.
		Activity people = start(add, field(add, "协同人员"), SelectEmployee.class);
		pick(people, "张三");
		pick(people, "李四");
		pickAll(add, people);
		Activity contracts = start(add, field(add, "代理合同"), SelectContract.class);
		pick(contracts, "华东贸易年度采购合同");
		pick(contracts, "南方实业区域代理合同");
		pickAll(add, contracts);
		// Multiple picks come back joined by a comma with no space, in the order tapped.
		assertEquals("华东贸易年度采购合同,南方实业区域代理合同", edit(field(add, "代理合同")).getText().toString());
		assertEquals(View.GONE, button(field(add, "审批流程")).getVisibility());

		add.findViewById(R.id.add_customer_btnSave).performClick();
		waitFor(add::isFinishing);
		ListView rows = allCustomers(list);
		answer(list, add);
		waitFor(() -> position(rows, "宁波海天代理有限公司") == 0);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.frontLayout).performClick();
		String page = page(openNext(list, InterunitDetail.class), R.id.customer_detail_webView);
		for (String value : new String[] { "广州南方实业有限公司", "PLC控制器 C200", "销售部", "代理商渠道价格表", "拜访远景科技", "张三,李四",
				"华东贸易年度采购合同,南方实业区域代理合同" })
			assertTrue(value + " in " + page, page.contains(value));
	}

	@Test
	public void harmlessMistakesGiveTheFormsMessages() {
		InterunitList list = openCustomers("zhangsan");
		AddInterunit add = start(list, "新增", AddInterunit.class);
		pick(add, SelectHierarchy.class, "代理商");
		// A category the user may not add to gives only a toast, and no fields are built.
		waitFor(() -> "选择的分类没有新增权限，请重新选择！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, field(add, "客户名称"));

		// The picker opens again for another category.
		pick(add, SelectHierarchy.class, "贸易企业");
		waitFor(() -> field(add, "客户名称") != null);
		assertEquals("贸易企业", edit(field(add, "客户分类")).getText().toString());
		assertEquals("张三", edit(field(add, "创建人")).getText().toString());
		// Some server-defined fields are present but hidden.
		assertEquals(View.GONE, field(add, "内部编号").getVisibility());
		// Each step fixes one field and saves again, expecting the next message: empty name first,
		// then the bad phone, then the missing source. This shows the order in which the form
		// checks its fields.
		String[][] steps = { { "客户名称", "", "客户名称不能为空！" }, { "客户名称", "温州瓯江鞋业有限公司", "手机格式不正确！" },
				{ "手机", "13598765432", "客户来源不能为空！" } };
		// The phone is made invalid up front so that step two stops at it.
		type(add, "手机", "135-9876x");
		for (String[] step : steps) {
			type(add, step[0], step[1]);
			add.findViewById(R.id.add_customer_btnSave).performClick();
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
		}
		// Every failed save leaves the form open.
		assertTrue(!add.isFinishing());
	}

	// ---- helpers ----

	/** The intent that started each opened screen, and the screen that started it. */
	private final Map<Activity, Intent> started = new HashMap<Activity, Intent>();
	/**
	 * Both maps are keyed by the activity instance and never cleared; JUnit makes a new test
	 * object per test, so they start empty each time.
	 */
	private final Map<Activity, Activity> callers = new HashMap<Activity, Activity>();

	/** Taps the view showing this text (or the view itself) on from and opens the screen it starts. */
	private <T extends Activity> T start(Activity from, Object tap, Class<T> type) {
		// A string is tapped by its text anywhere in the window, a view is taken as a form field
		// whose button is tapped, and null taps nothing.
		if (tap instanceof String)
			click(from.getWindow().getDecorView(), (String) tap);
		else if (tap instanceof View)
			button((View) tap).performClick();
		// Screens are often started only after a server reply, so the intent is awaited.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T next = Robolectric.buildActivity(type, intent).setup().get();
		// Recorded so that answer can later deliver this screen's result to from.
		started.put(next, intent);
		callers.put(next, from);
		return next;
	}

	/** Opens the screen's 更多 menu and taps the item with this title; gives the screen back. */
	private static Activity menu(Activity screen, String title) {
		// btnSchedule is the button that opens the screen's 更多 popup menu.
		screen.findViewById(R.id.btnSchedule).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		for (int i = 0; i < menu.getMenu().size(); i++) {
			// Every item with the title is tapped; if none has it, nothing starts and the
			// following start times out.
			if (title.equals(menu.getMenu().getItem(i).getTitle().toString()))
				shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
		}
		return screen;
	}

	/**
	 * The started intent without waiting, failing if the tap started nothing.
	 */
	private static Intent startedBy(Activity screen) {
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	/** Opens the picker the form started last, taps the row showing text and hands the pick back. */
	private <T extends Activity> void pick(Activity form, Class<T> type, String text) {
		// For pickers a form starts on its own, such as the category picker when the add form
		// opens.
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		Intent intent = shadowOf(form).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T picker = Robolectric.buildActivity(type, intent).setup().get();
		started.put(picker, intent);
		callers.put(picker, form);
		pick(picker, text);
	}

	/** Taps the row showing text in the picker's list; a single pick closes it and goes back to its caller. */
	private void pick(Activity picker, String text) {
		// The picker's rows are in the first ListView in its window.
		ListView rows = find(picker.getWindow().getDecorView(), ListView.class);
		waitFor(() -> position(rows, text) >= 0);
		int position = position(rows, text);
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		// A single pick finishes the picker on tap, so its result goes back at once; a multiple
		// one waits for pickAll.
		if (picker.isFinishing())
			answer(callers.get(picker), picker);
	}

	/** Confirms a multiple pick and hands the picked rows back to the form. */
	private void pickAll(Activity form, Activity picker) {
		// Confirms with the picker's OK button, which must finish it.
		picker.findViewById(R.id.btnOk).performClick();
		assertTrue(picker.isFinishing());
		answer(form, picker);
	}

	/** Gives the caller the result the finished screen set. */
	private void answer(Activity caller, Activity done) {
		// Uses the intent the caller started with, so Robolectric matches it to the request code
		// the caller asked with; the result code and data are whatever the finished screen set.
		shadowOf(caller).receiveResult(started.get(done), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	private static int position(ListView rows, String text) {
		// Before the first load the list has no adapter, so nothing matches yet.
		if (rows.getAdapter() == null)
			return -1;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Each row is built fresh with no recycled view, so its text reflects the adapter's
			// current data.
			if (find(rows.getAdapter().getView(i, null, rows), text) != null)
				return i;
		}
		return -1;
	}

	/** The row of a form field by its caption, or null. */
	private static View field(Activity form, String caption) {
		// The caption and its input share a parent, so the caption's parent is the whole field
		// row.
		View name = find(form.findViewById(R.id.add_customer_layout), caption);
		return name == null ? null : (View) name.getParent();
	}

	private static EditText edit(View field) {
		return find(field, EditText.class);
	}

	private static View button(View field) {
		// A Button is preferred; an ImageButton is the fallback when the row has none.
		View button = find(field, Button.class);
		return button != null ? button : find(field, ImageButton.class);
	}

	private static void type(Activity form, String caption, String text) {
		edit(field(form, caption)).setText(text);
	}

	private static void click(View root, String text) {
		View view = find(root, text);
		assertNotNull("no " + text, view);
		view.performClick();
	}

	/** The first view under root showing exactly this text, or null. */
	private static View find(View root, String text) {
		// && binds tighter than ||, so a matching tag counts on any view, while text is compared
		// only on a TextView.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) || text.equals(root.getTag()))
			return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The first view under root of this type, or null. */
	private static <V extends View> V find(View root, Class<V> type) {
		// The root itself counts, so a field row that is an EditText is returned as is.
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				V found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The device's position as Android's location service reports it. */
	private static void locateAt(double latitude, double longitude) {
		// Location permissions are granted first so the app may read the fix at all.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled and the fix is simulated on it, which sets the last known
		// location and informs listeners.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
	}

	/**
	 * Set at login by openCustomers or the contacts test, and read by later openTile calls in the
	 * same test.
	 */
	private HomePage home;

	private InterunitList openCustomers(String user) {
		openLogin();
		home = loginToHome(user, "123456");
		InterunitList list = openTile(home, "客户管理", InterunitList.class);
		// The adapter exists only after the first load, which position relies on.
		waitFor(() -> list(list).getAdapter() != null);
		return list;
	}

	/** Shows the 全部 tab and waits for its first page. */
	private static ListView allCustomers(InterunitList list) {
		((TabLayout) list.findViewById(R.id.tablayout)).getTabAt(2).select();
		// The third tab is 全部; ten rows mark its first full page.
		waitFor(() -> list(list).getCount() == 10);
		return list(list);
	}

	private static ListView list(Activity activity) {
		// Every list screen here uses the shared refresh list id.
		return activity.findViewById(com.ixrefen.common.R.id.co_refreshList);
	}

	/** Drags the list's refresh layout up from its bottom, as a finger asking for the next page. */
	private static void pullUp(Activity activity) {
		ListView rows = list(activity);
		// Scrolling to the last row and letting the looper run lets the layout accept a pull from
		// the bottom.
		rows.setSelection(rows.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View layout = (View) rows.getParent();
		long t = SystemClock.uptimeMillis();
		// Starts ten pixels above the bottom; ten moves of 60 pixels, 10 ms apart, drag 600 pixels
		// up before the finger lifts at 200 ms.
		float x = layout.getWidth() / 2f, y = layout.getHeight() - 10;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 600, 0));
	}
}
