package com.ixrefen.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrefen.client.queryobject.SetFlowNextUser;
import com.ixrefen.domain.IdNamePair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activities, fees and their approval (jobs 18–20), from Login through the home tiles. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalTest extends ClientTest {

	@Test
	public void activityWithWorkflowIsSavedAndTheFirstApproverPickedByHand() {
		openLogin();
		ActivityList list = openTile(loginToHome("admin", "123456"), "我的活动", ActivityList.class);
		waitFor(() -> rowTexts(list).contains("华东区市场活动申请") && list.findViewById(R.id.btnRight).getVisibility() == View.VISIBLE);
		assertTrue(rowTexts(list).contains("审批中"));

		Intent adding = click(list, R.id.btnRight);
		AddActivity add = openNext(list, AddActivity.class);
		Intent picking = started(add);
		SelectActivityType types = openNext(add, SelectActivityType.class);
		ListView styles = types.findViewById(R.id.select_activity_type_list);
		waitFor(() -> styles.getAdapter() != null && styles.getAdapter().getCount() == 2);
		styles.performItemClick(null, 0, 0);
		answer(add, picking, types);
		waitFor(() -> field(add, "活动主题") != null);

		add.findViewById(R.id.btnSave).performClick();
		assertEquals("活动主题不能为空！", ShadowToast.getTextOfLatestToast());
		field(add, "活动主题").setText("新品发布会");
		field(add, "活动内容").setText("邀请重点客户参加新品发布");
		field(add, "预算金额").setText("8000");
		choose(add, "活动区域", "华北");
		add.findViewById(R.id.btnSave).performClick();

		Intent next = started(add);
		SetFlowNextUser handler = openNext(add, SetFlowNextUser.class);
		handler.findViewById(R.id.btnSave).performClick();
		assertEquals("请选择下个节点处理人！", ShadowToast.getTextOfLatestToast());
		Intent select = click(handler, R.id.multiemployee_audit_layout_btn);
		shadowOf(handler).receiveResult(select, Activity.RESULT_OK, pick("E002", "张三"));
		handler.findViewById(R.id.btnSave).performClick();
		waitFor(handler::isFinishing);
		answer(add, next, handler);
		assertTrue(add.isFinishing());
		answer(list, adding, add);
		waitFor(() -> rowTexts(list).contains("新品发布会"));
		assertTrue(rowTexts(list).contains("待审"));
		assertTrue(rowTexts(list).contains("华北"));
	}

	// ------------------------------------------------------------------ helpers

	/** Clicks a view that starts another screen and gives the Intent it started. */
	private static Intent click(Activity form, int id) {
		form.findViewById(id).performClick();
		return started(form);
	}

	/** The Intent of the next screen the form starts, once it does. */
	private static Intent started(Activity form) {
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		return shadowOf(form).peekNextStartedActivity();
	}

	/** Hands the result of a finished screen back to the one that started it. */
	private static void answer(Activity form, Intent started, Activity done) {
		shadowOf(form).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** What the employee picker gives back for a multiple choice. */
	private static Intent pick(String typeId, String name) {
		return new Intent().putExtra("DATA_KEY_0", new ArrayList<>(Arrays.asList(new IdNamePair(typeId, name))));
	}

	/** The editor of the dynamic field with this caption, or null. */
	private static EditText field(Activity form, String caption) {
		View row = fieldRow(form, caption);
		return row == null ? null : first(row, EditText.class);
	}

	private static View fieldRow(Activity form, String caption) {
		LinearLayout layout = form.findViewById(R.id.layout);
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (texts(layout.getChildAt(i)).startsWith(caption + "|"))
				return layout.getChildAt(i);
		}
		return null;
	}

	/** Picks an option of a drop-down field. */
	private static void choose(Activity form, String caption, String option) {
		fieldRow(form, caption).findViewById(R.id.field_select_btn).performClick();
		choose(option);
	}

	/** Taps an option of the latest single-choice dialog. */
	private static void choose(String option) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup options = dialog.findViewById(com.ixrefen.common.R.id.co_single_list);
		for (int i = 0; i < options.getChildCount(); i++) {
			if (option.equals(options.getChildAt(i).getTag()))
				options.getChildAt(i).performClick();
		}
	}

	private static String rowTexts(Activity form) {
		return texts(form.findViewById(R.id.list));
	}

	/** The texts of a view and its children, each followed by "|". */
	private static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText() + "|";
		StringBuilder all = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			all.append(texts(((ViewGroup) view).getChildAt(i)));
		return all.toString();
	}

	private static <V extends View> V first(View view, Class<V> type) {
		if (type.isInstance(view))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			V found = first(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}
}
