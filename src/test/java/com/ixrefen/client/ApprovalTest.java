/*
 * Runs the client's screens under Robolectric through the activity and fee workflows: creating
 * bills, passing, returning, vetoing, adding approvers, signing and annotating, each checked
 * afterwards in another user's lists or in a detail page. Every step taps real views, then waits
 * with waitFor for the asynchronous loads to show. A started screen is reached with openNext, and
 * answer hands its result back to the screen that started it. Most helpers find views by their
 * text: texts flattens a view tree into "text|" pieces, and row, position, fieldRow and radio
 * match against that string or against an exact text.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrefen.client.form.DetailForm;
import com.ixrefen.client.queryobject.SelectEmployee;
import com.ixrefen.client.queryobject.SelectInterunit2;
import com.ixrefen.client.queryobject.SetFlowNextUser;
import com.ixrefen.client.tool.ModuleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activities, fees and their approval (jobs 18–20), from Login through the home tiles. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalTest extends ClientTest {

	@Test
	public void activityWithWorkflowIsSavedAndTheFirstApproverPickedByHand() {
		// Each test logs in afresh, so the user is chosen per test.
		openLogin();
		ActivityList list = openTile(loginToHome("admin", "123456"), "我的活动", ActivityList.class);
		// Waits until the list shows its existing activity and the add button before using either.
		waitFor(() -> rowTexts(list).contains("华东区市场活动申请") && list.findViewById(R.id.btnRight).getVisibility() == View.VISIBLE);
		assertTrue(rowTexts(list).contains("审批中"));

		list.findViewById(R.id.btnRight).performClick();
		AddActivity add = openNext(list, AddActivity.class);
		SelectActivityType types = openNext(add, SelectActivityType.class);
		ListView styles = types.findViewById(R.id.select_activity_type_list);
		// The type picker must have loaded both activity styles; the first one is picked.
		waitFor(() -> styles.getAdapter() != null && styles.getAdapter().getCount() == 2);
		styles.performItemClick(null, 0, 0);
		// The activity's fields appear only after the chosen type comes back, so the next line
		// waits for the 活动主题 field.
		answer(add, types);
		waitFor(() -> field(add, "活动主题") != null);

		add.findViewById(R.id.btnSave).performClick();
		// Saving the blank form first checks the required-subject message.
		assertEquals("活动主题不能为空！", ShadowToast.getTextOfLatestToast());
		field(add, "活动主题").setText("新品发布会");
		field(add, "活动内容").setText("邀请重点客户参加新品发布");
		field(add, "预算金额").setText("8000");
		choose(add, "活动区域", "华北");
		add.findViewById(R.id.multiinterunit_layout_btn).performClick();
		// Two customers are picked; the detail page later lists them joined by "、".
		pick(add, SelectInterunit2.class, "北京远景科技有限公司", "广州南方实业有限公司");
		add.findViewById(R.id.btnSave).performClick();

		// With a workflow, saving opens the next-handler screen instead of finishing the form.
		SetFlowNextUser handler = openNext(add, SetFlowNextUser.class);
		handler.findViewById(R.id.btnSave).performClick();
		// Saving with no handler picked must be refused.
		assertEquals("请选择下个节点处理人！", ShadowToast.getTextOfLatestToast());
		handler.findViewById(R.id.multiemployee_audit_layout_btn).performClick();
		pick(handler, SelectEmployee.class, "张三");
		handler.findViewById(R.id.btnSave).performClick();
		waitFor(handler::isFinishing);
		// The results run back up the chain: handler to form, then form to list, which then
		// reloads.
		answer(add, handler);
		assertTrue(add.isFinishing());
		answer(list, add);
		waitFor(() -> rowTexts(list).contains("新品发布会"));
		assertTrue(rowTexts(list).contains("待审"));
		assertTrue(rowTexts(list).contains("华北"));
		// The filter popup is not tapped; its listener is called with the BeforeSign item, which
		// must hide the activity already in approval and keep the new one.
		list.findViewById(R.id.btnFilter).performClick();
		PopupMenu filter = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(filter).getOnMenuItemClickListener().onMenuItemClick(filter.getMenu().findItem(R.id.menu_activity_filter_BeforeSign));
		waitFor(() -> !rowTexts(list).contains("华东区市场活动申请"));
		assertTrue(rowTexts(list).contains("新品发布会"));

		row(list, "新品发布会").performClick();
		ActivityDetail detail = openNext(list, ActivityDetail.class);
		WebView body = detail.findViewById(R.id.webView);
		waitFor(() -> shadowOf(body).getLastLoadedUrl() != null);
		// The WebView does not render here, so the page at its last URL is fetched and searched as
		// text.
		String page = fetch(shadowOf(body).getLastLoadedUrl());
		assertTrue(page.contains("新品发布会") && page.contains("当前步骤：部门经理审批") && page.contains("张三"));
		// The page is passed as the assertion message, so a failure prints what was served.
		assertTrue(page, page.contains("<td>相关客户</td><td>北京远景科技有限公司、广州南方实业有限公司</td>"));
	}

	@Test
	public void feeWithDetailRowsGoesToTheFeeTypesApprovers() {
		openLogin();
		FeeList list = openTile(loginToHome("admin", "123456"), "费用申报", FeeList.class);
		waitFor(() -> rowTexts(list).contains("差旅费报销单") && list.findViewById(R.id.btnRight).getVisibility() == View.VISIBLE);
		list.findViewById(R.id.btnRight).performClick();
		AddFee add = openNext(list, AddFee.class);
		waitFor(() -> field(add, "费用主题") != null);

		// An empty detail row is added before saving, so that row's checks come after the subject
		// check.
		add.findViewById(R.id.detailBtnAdd).performClick();
		add.findViewById(R.id.btnSave).performClick();
		assertEquals("费用主题不能为空！", ShadowToast.getTextOfLatestToast());
		field(add, "费用主题").setText("上海出差");
		choose(add, "费用类型", "业务招待费");
		// Choosing a second fee type must replace the approver lists with the latest type's: 张三
		// audits, 李四 signs, and 王建国 is gone.
		choose(add, "费用类型", "差旅费");
		assertFalse(texts(add.findViewById(R.id.multiemployee_audit_layout_list)).contains("王建国"));
		assertTrue(texts(add.findViewById(R.id.multiemployee_audit_layout_list)).contains("张三"));
		assertTrue(texts(add.findViewById(R.id.multiemployee_sign_layout_list)).contains("李四"));
		add.findViewById(R.id.btnSave).performClick();
		// The subject is now set, so the blank detail row fails on its missing type.
		assertEquals("请输入科目！", ShadowToast.getTextOfLatestToast());

		LinearLayout rows = add.findViewById(R.id.detailList);
		rows.getChildAt(0).findViewById(R.id.btnType).performClick();
		choose("交通费");
		add.findViewById(R.id.btnSave).performClick();
		// This message is waited for rather than read at once.
		waitFor(() -> "第1行费用明细的金额不能为空！".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) rows.getChildAt(0).findViewById(R.id.amount)).setText("800");
		rows.getChildAt(0).findViewById(R.id.btnInterunit).performClick();
		pick(add, SelectInterunit2.class, "上海华东贸易有限公司");
		// The row's own customer button fills only that row's customer text.
		assertEquals("上海华东贸易有限公司", ((TextView) rows.getChildAt(0).findViewById(R.id.interunit)).getText().toString());
		add.findViewById(R.id.multiinterunit_layout_btn).performClick();
		// The same customer is also picked for the bill, and the detail page shows it once.
		pick(add, SelectInterunit2.class, "上海华东贸易有限公司");
		add.findViewById(R.id.detailBtnAdd).performClick();
		rows.getChildAt(1).findViewById(R.id.btnType).performClick();
		choose("餐费");
		((EditText) rows.getChildAt(1).findViewById(R.id.amount)).setText("300.5");
		add.findViewById(R.id.btnSave).performClick();
		waitFor(add::isFinishing);
		answer(list, add);
		waitFor(() -> rowTexts(list).contains("上海出差"));
		assertTrue(texts(row(list, "上海出差")).contains("1100.50|"));
		// The row carries both the status 待审 and 总经办, each as its own text.
		assertTrue(texts(row(list, "上海出差")).contains("待审|") && texts(row(list, "上海出差")).contains("总经办|"));
		row(list, "上海出差").performClick();
		WebView body = openNext(list, FeeDetail.class).findViewById(R.id.webView);
		waitFor(() -> shadowOf(body).getLastLoadedUrl() != null);
		assertTrue(fetch(shadowOf(body).getLastLoadedUrl()).contains("<td>相关客户</td><td>上海华东贸易有限公司</td>"));
	}

	@Test
	public void passMovesTheActivityToTheNextApproverPickedByHand() {
		openLogin();
		HomePage home = loginToHome("zhangsan", "123456");
		// zhangsan starts with exactly one to-do on the 待办工作 tile.
		waitFor(() -> badge(home) == 1);
		tapToDos(home);
		ToDoList todos = openNext(home, ToDoList.class);
		BillDetailForm bill = openToDo(todos, "华东区市场活动申请");
		WorkFlowAudit audit = openMenu(bill, "审批", WorkFlowAudit.class);
		waitFor(() -> radio(audit, "通过") != null);
		// All four approval choices must be offered.
		assertTrue(radio(audit, "一票通过") != null && radio(audit, "撤销") != null && radio(audit, "否决") != null);
		radio(audit, "通过").performClick();
		// Passing shows the approver picker, since the next approver is chosen by hand.
		waitFor(() -> audit.findViewById(R.id.task_audit_auditorLayout).getVisibility() == View.VISIBLE);
		audit.findViewById(R.id.task_audit_btnSave).performClick();
		assertEquals("请选择审批人！", ShadowToast.getTextOfLatestToast());
		audit.findViewById(R.id.task_audit_btnAuditor).performClick();
		pick(audit, SelectEmployee.class, "王建国");
		((EditText) audit.findViewById(R.id.task_audit_content)).setText("费用合理");
		audit.findViewById(R.id.task_audit_btnSave).performClick();
		closeChain(todos, bill, audit);
		waitFor(() -> !texts(todos.findViewById(com.ixrefen.common.R.id.co_refreshList)).contains("华东区市场活动申请"));
		// Leaving the to-do list and answering home lets the tile's count reload to 0.
		todos.backClick(null);
		answer(home, todos);
		waitFor(() -> badge(home) == 0);

		openLogin();
		ToDoList admins = openTile(loginToHome("admin", "123456"), "待办工作", ToDoList.class);
		// After the pass, the activity must reach admin's to-do list.
		waitFor(() -> texts(admins.findViewById(com.ixrefen.common.R.id.co_refreshList)).contains("华东区市场活动申请"));
	}

	@Test
	public void returnSendsTheActivityBackToAnEarlierNode() {
		openLogin();
		ToDoList todos = openTile(loginToHome("zhangsan", "123456"), "待办工作", ToDoList.class);
		BillDetailForm bill = openToDo(todos, "华东区市场活动申请");
		WorkFlowAudit audit = openMenu(bill, "审批", WorkFlowAudit.class);
		waitFor(() -> radio(audit, "撤销") != null);
		radio(audit, "撤销").performClick();
		audit.findViewById(R.id.task_audit_btnSave).performClick();
		// Returning without a step is refused before the step radios have even loaded.
		assertEquals("请选择要撤回的步骤！", ShadowToast.getTextOfLatestToast());
		waitFor(() -> radio(audit, "部门经理审批") != null);
		radio(audit, "部门经理审批").performClick();
		audit.findViewById(R.id.task_audit_btnSave).performClick();
		// A chosen step still needs an approver before the return is accepted.
		assertEquals("请选择审批人！", ShadowToast.getTextOfLatestToast());
		audit.findViewById(R.id.task_audit_btnAuditor).performClick();
		pick(audit, SelectEmployee.class, "李四");
		audit.findViewById(R.id.task_audit_btnSave).performClick();
		closeChain(todos, bill, audit);

		openLogin();
		ToDoList lisis = openTile(loginToHome("lisi", "123456"), "待办工作", ToDoList.class);
		// The returned activity lands in the to-do list of the approver picked, 李四.
		waitFor(() -> texts(lisis.findViewById(com.ixrefen.common.R.id.co_refreshList)).contains("华东区市场活动申请"));
	}

	@Test
	public void vetoEndsTheWorkflow() {
		openLogin();
		ToDoList todos = openTile(loginToHome("zhangsan", "123456"), "待办工作", ToDoList.class);
		BillDetailForm bill = openToDo(todos, "华东区市场活动申请");
		WorkFlowAudit audit = openMenu(bill, "审批", WorkFlowAudit.class);
		waitFor(() -> radio(audit, "否决") != null);
		// A veto needs neither a step nor an approver.
		radio(audit, "否决").performClick();
		audit.findViewById(R.id.task_audit_btnSave).performClick();
		closeChain(todos, bill, audit);

		openLogin();
		ActivityList list = openTile(loginToHome("lisi", "123456"), "我的活动", ActivityList.class);
		// The subject and the status 否决 must be adjacent texts in the same row.
		waitFor(() -> rowTexts(list).contains("华东区市场活动申请|否决|"));
	}

	@Test
	public void overBudgetFeeIsApprovedAfterConfirming() {
		openLogin();
		HomePage home = loginToHome("admin", "123456");
		FeeList pending = openTile(home, "费用申报", FeeList.class);
		waitFor(() -> texts(pending.findViewById(R.id.list)).contains("差旅费报销单"));
		// The row's audit button opens the bill's detail page directly.
		row(pending, "差旅费报销单").findViewById(R.id.btnAudit).performClick();
		BillDetailForm bill = openNext(pending, BillDetailForm.class);
		WorkFlowAudit audit = openMenu(bill, "审批", WorkFlowAudit.class);
		WebView overBudget = audit.findViewById(R.id.webView);
		// The over-budget notice is read at once, without waiting, from the audit screen's own
		// WebView.
		assertTrue(fetch(shadowOf(overBudget).getLastLoadedUrl()).contains("住宿费：预算 3000.00，申请 3600.00"));
		radio(audit, "通过").performClick();
		audit.findViewById(R.id.task_audit_btnSave).performClick();
		// Saving a pass on an over-budget fee asks for confirmation first, and this is that
		// dialog.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("费用已经超出预算，是否继续？", ((TextView) confirm.findViewById(com.ixrefen.common.R.id.co_dialog_msg)).getText().toString());
		confirm.findViewById(com.ixrefen.common.R.id.co_dialog_ok).performClick();
		waitFor(audit::isFinishing);
		answer(bill, audit);
		assertTrue(bill.isFinishing());

		FeeList fees = openTile(home, "费用申报", FeeList.class);
		// Reopening the tile from home must show the fee as 已审.
		waitFor(() -> texts(row(fees, "差旅费报销单")).contains("已审|"));
	}

	@Test
	public void addedApproverGetsTheFee() {
		openLogin();
		ToDoList todos = openTile(loginToHome("admin", "123456"), "待办工作", ToDoList.class);
		BillDetailForm bill = openToDo(todos, "差旅费报销单");
		WorkFlowSetHandler handler = openMenu(bill, "加审", WorkFlowSetHandler.class);
		handler.findViewById(R.id.task_modify_auditor_btnAdd).performClick();
		pick(handler, SelectEmployee.class, "李四");
		handler.findViewById(R.id.task_modify_auditor_btnAudit).performClick();
		// Adding an approver without a remark is refused.
		assertEquals("请输入批注！", ShadowToast.getTextOfLatestToast());
		((EditText) handler.findViewById(R.id.task_modify_auditor_remark)).setText("请李四一并审核");
		handler.findViewById(R.id.task_modify_auditor_btnAudit).performClick();
		closeChain(todos, bill, handler);

		openLogin();
		ToDoList lisis = openTile(loginToHome("lisi", "123456"), "待办工作", ToDoList.class);
		waitFor(() -> texts(lisis.findViewById(com.ixrefen.common.R.id.co_refreshList)).contains("差旅费报销单"));
	}

	@Test
	public void signerSignsTheFeeOff() {
		openLogin();
		ToDoList todos = openTile(loginToHome("lisi", "123456"), "待办工作", ToDoList.class);
		settle();
		((TabLayout) todos.findViewById(R.id.tablayout)).getTabAt(1).select();
		BillDetailForm bill = openToDo(todos, "差旅费报销单");
		WorkFlowAudit sign = openMenu(bill, "签收", WorkFlowAudit.class);
		// The same audit screen serves signing, with its title set to 签收.
		assertEquals("签收", ((TextView) sign.findViewById(R.id.task_audit_title)).getText().toString());
		radio(sign, "已签收").performClick();
		sign.findViewById(R.id.task_audit_btnSave).performClick();
		closeChain(todos, bill, sign);
		waitFor(() -> !texts(todos.findViewById(com.ixrefen.common.R.id.co_refreshList)).contains("差旅费报销单"));
		// Rebuilds the detail page from the same intent to see which menu items remain after
		// signing.
		BillDetailForm again = Robolectric.buildActivity(BillDetailForm.class, bill.getIntent()).setup().get();
		// Waits until the menu button is hidden or the menu has loaded, and then exactly one item
		// must remain.
		waitFor(() -> again.findViewById(R.id.titleMenu).getVisibility() == View.GONE || !again.mMenu.isEmpty());
		assertEquals(1, again.mMenu.size());
	}

	@Test
	public void remarkIsAddedToTheBody() {
		openLogin();
		ToDoList todos = openTile(loginToHome("admin", "123456"), "待办工作", ToDoList.class);
		BillDetailForm bill = openToDo(todos, "差旅费报销单");
		AddComment comment = openMenu(bill, "批注", AddComment.class);
		comment.actionClick(null);
		// An empty remark is refused, and the message states the 500-character limit.
		assertEquals("请输入内容(500字以内)！", ShadowToast.getTextOfLatestToast());
		((EditText) comment.findViewById(R.id.add_content_text)).setText("住宿标准偏高");
		comment.actionClick(null);
		answer(bill, comment);
		WebView body = bill.findViewById(R.id.task_detail_webView);
		// Each poll fetches the page again, until the reloaded body holds the remark.
		waitFor(() -> fetch(shadowOf(body).getLastLoadedUrl()).contains("住宿标准偏高"));
	}

	// ------------------------------------------------------------------ helpers

	/** Opens a to-do of the current tab of the list. */
	private static BillDetailForm openToDo(ToDoList todos, String subject) {
		// Only the rows currently laid out as children are searched.
		ListView rows = todos.findViewById(com.ixrefen.common.R.id.co_refreshList);
		waitFor(() -> texts(rows).contains(subject));
		for (int i = 0; i < rows.getChildCount(); i++) {
			// The list position passed counts header views, as ListView item positions include
			// them.
			if (texts(rows.getChildAt(i)).contains(subject))
				rows.performItemClick(rows.getChildAt(i), i + rows.getHeaderViewsCount(), 0);
		}
		return openNext(todos, BillDetailForm.class);
	}

	/** Opens an item of a detail page's rights menu. */
	private static <T extends Activity> T openMenu(Activity detail, String title, Class<T> type) {
		View button = detail.findViewById(R.id.titleMenu);
		// The menu button alone is not enough; the detail page's mMenu must also be filled before
		// tapping.
		waitFor(() -> button.getVisibility() == View.VISIBLE && detail instanceof DetailForm && !((DetailForm) detail).mMenu.isEmpty());
		button.performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		for (int i = 0; i < menu.getMenu().size(); i++) {
			// The popup's item is matched by exact title, and its listener is called directly.
			if (title.equals(menu.getMenu().getItem(i).getTitle().toString()))
				shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
		}
		return openNext(detail, type);
	}

	/** Waits for a workflow screen to finish and passes its OK back through the detail page to the to-do list. */
	private static void closeChain(ToDoList todos, BillDetailForm bill, Activity action) {
		// Does for a workflow screen what the tests otherwise spell out: action to detail page,
		// then detail page, which must finish, to the to-do list.
		waitFor(action::isFinishing);
		answer(bill, action);
		assertTrue(bill.isFinishing());
		answer(todos, bill);
	}

	private static RadioButton radio(Activity form, String text) {
		// Searches the whole decor view, so radios added at run time are found, matched by exact
		// text.
		return find(form.getWindow().getDecorView(), RadioButton.class, text);
	}

	/** The list row showing this subject. */
	private static View row(Activity form, String subject) {
		ViewGroup list = form.findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			// The match is on subject plus "|", so a row matches when any of its texts ends with
			// the subject, e.g. "上海出差|" is found in both "上海出差|" and "去上海出差|".
			if (texts(list.getChildAt(i)).contains(subject + "|"))
				return list.getChildAt(i);
		}
		return null;
	}

	/** The count on the 待办工作 tile. */
	private static int badge(HomePage home) {
		GridView tiles = home.findViewById(R.id.appList);
		for (int i = 0; i < tiles.getChildCount(); i++) {
			// Tiles are told apart by their ModuleInfo tag, not by view text.
			Object tile = tiles.getChildAt(i).getTag();
			if (tile instanceof ModuleInfo && "待办工作".equals(((ModuleInfo) tile).name))
				return ((ModuleInfo) tile).RecordCount;
		}
		// -1 when the tile is not laid out yet, so a waitFor on a count keeps waiting.
		return -1;
	}

	/** Taps the 待办工作 tile. */
	private static void tapToDos(HomePage home) {
		GridView tiles = home.findViewById(R.id.appList);
		for (int i = 0; i < tiles.getChildCount(); i++) {
			Object tile = tiles.getChildAt(i).getTag();
			if (tile instanceof ModuleInfo && "待办工作".equals(((ModuleInfo) tile).name))
				tiles.getChildAt(i).performClick();
		}
	}

	/** Hands the result of a finished screen back to the one that started it. */
	private static void answer(Activity form, Activity done) {
		// Passes done's starting intent so that receiveResult can match it to the request the form
		// made.
		shadowOf(form).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Opens the picker the form started, taps the rows it loaded showing these names, confirms a multiple pick and hands the result back. */
	private static void pick(Activity form, Class<? extends Activity> type, String... names) {
		Activity picker = openNext(form, type);
		ListView rows = first(picker.getWindow().getDecorView(), ListView.class);
		for (String name : names) {
			// Waits until the picker's adapter has the name, since pickers load their rows
			// asynchronously.
			waitFor(() -> position(rows, name) >= 0);
			int at = position(rows, name);
			// A fresh row view is built from the adapter for the click, and the position doubles
			// as the id.
			rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, at);
		}
		// A single pick may finish the picker on its own; a multiple pick needs OK.
		if (!picker.isFinishing())
			picker.findViewById(R.id.btnOk).performClick();
		answer(form, picker);
	}

	private static int position(ListView rows, String name) {
		// Reads from the adapter, so rows not yet laid out are found too.
		for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
			if (texts(rows.getAdapter().getView(i, null, rows)).contains(name + "|"))
				return i;
		}
		return -1;
	}

	/** The editor of the dynamic field with this caption, or null. */
	private static EditText field(Activity form, String caption) {
		View row = fieldRow(form, caption);
		// The field's editor is the first EditText inside its row.
		return row == null ? null : first(row, EditText.class);
	}

	private static View fieldRow(Activity form, String caption) {
		LinearLayout layout = form.findViewById(R.id.layout);
		for (int i = 0; i < layout.getChildCount(); i++) {
			// startsWith on caption plus "|" means the caption must be the row's first text and
			// must match it whole, so "活动主题" does not match a row whose first text is "活动主题说明".
			if (texts(layout.getChildAt(i)).startsWith(caption + "|"))
				return layout.getChildAt(i);
		}
		return null;
	}

	/** Picks an option of a drop-down field. */
	private static void choose(Activity form, String caption, String option) {
		// Opens the field's drop-down dialog, then picks from it.
		fieldRow(form, caption).findViewById(R.id.field_select_btn).performClick();
		choose(option);
	}

	/** Taps an option of the latest single-choice dialog. */
	private static void choose(String option) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup options = dialog.findViewById(com.ixrefen.common.R.id.co_single_list);
		for (int i = 0; i < options.getChildCount(); i++) {
			// Options are matched by their tag, which must equal the option text.
			if (option.equals(options.getChildAt(i).getTag()))
				options.getChildAt(i).performClick();
		}
	}

	private static String rowTexts(Activity form) {
		return texts(form.findViewById(R.id.list));
	}

	/** The texts of a view and its children, each followed by "|". */
	private static String texts(View view) {
		// A TextView, which includes EditText and Button, gives only its own text, and its insides
		// are not searched.
		if (view instanceof TextView)
			return ((TextView) view).getText() + "|";
		StringBuilder all = new StringBuilder();
		// Children are joined in order, e.g. a row with "上海出差" and "待审" gives "上海出差|待审|".
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			all.append(texts(((ViewGroup) view).getChildAt(i)));
		return all.toString();
	}

	private static <V extends View> V first(View view, Class<V> type) {
		// With no text, the first view of the type is returned.
		return find(view, type, null);
	}

	/** The first view of the type (with the text, when one is given) in a view tree. */
	private static <V extends View> V find(View view, Class<V> type, String text) {
		// When text is given, the view is cast to TextView, so type must be a TextView kind; the
		// search is depth-first, and a matching parent wins over its children.
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString())))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			V found = find(((ViewGroup) view).getChildAt(i), type, text);
			if (found != null)
				return found;
		}
		return null;
	}
}
