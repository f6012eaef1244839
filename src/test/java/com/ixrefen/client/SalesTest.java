package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrefen.client.tool.ModuleInfo;
import com.ixrefen.domain.ToDoInfo;
import com.ixrefen.domain.TreeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 24 (sales tasks: 我的跟单) and job 25 (services: 我的服务) from Login, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SalesTest extends ClientTest {

	@Test
	public void taskListShowsFollowedAndDatedTasksAndNarrowsByCategory() {
		openLogin();
		SalesTaskList list = tile(loginToHome("admin", "123456"), "我的跟单", SalesTaskList.class);
		waitFor(() -> rows(list).size() > 0);
		assertEquals(View.VISIBLE, list.findViewById(R.id.btnRight).getVisibility());
		assertEquals(List.of("华东仓储温控项目", "远景科技网关采购", "华东二期扩容"), rows(list));

		select(list, 1);
		waitFor(() -> !rows(list).contains("华东二期扩容"));
		assertEquals(List.of("华东仓储温控项目", "远景科技网关采购", "南方实业年度维保"), rows(list));

		list.findViewById(R.id.btnFilter).performClick();
		Intent pick = shadowOf(list).getNextStartedActivity();
		assertEquals("26", pick.getStringExtra("DATA_KEY_0"));
		shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("DATA_KEY_0", category("S01", "项目跟单")));
		waitFor(() -> rows(list).size() == 2);
		assertEquals(List.of("华东仓储温控项目", "南方实业年度维保"), rows(list));
		assertEquals("项目跟单", ((TextView) list.findViewById(R.id.title)).getText().toString());
	}

	/** Taps a home tile, also one below the first screen (the grid makes views only for what shows). */
	private static <T extends Activity> T tile(HomePage home, String title, Class<T> type) {
		GridView tiles = home.findViewById(R.id.appList);
		for (int i = 0; i < tiles.getAdapter().getCount(); i++)
			if (title.equals(((ModuleInfo) tiles.getAdapter().getItem(i)).name))
				tiles.getAdapter().getView(i, null, tiles).performClick();
		return openNext(home, type);
	}

	private static TreeInfo category(String typeId, String name) {
		TreeInfo tree = new TreeInfo();
		tree.TypeId = typeId;
		tree.Name = name;
		return tree;
	}

	private static void select(Activity screen, int tab) {
		((android.support.design.widget.TabLayout) screen.findViewById(R.id.tablayout)).getTabAt(tab).select();
	}

	private static List<String> rows(Activity screen) {
		LinearLayout list = screen.findViewById(R.id.list);
		List<String> subjects = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			subjects.add(((TextView) list.getChildAt(i).findViewById(R.id.subject)).getText().toString());
		return subjects;
	}
}
