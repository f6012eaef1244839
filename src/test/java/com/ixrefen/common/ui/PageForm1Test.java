/*
 * Drives PageForm1's paging with a minimal Screen subclass and synthetic drags on its SwipeLayout.
 * Screen builds the swipe container and the list in code and registers them by ids 1 and 2. Each
 * page is fetched through asyncData, with the requested page index recorded; after() stores the
 * result in mResult and calls bindList. Tests wait for the first ten rows, then pull up or down
 * and check which pages were requested, the row count, and the toast once everything is loaded.
 */
package com.ixrefen.common.ui;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.refresh.SwipeLayout;
import com.ixrefen.domainbase.EmptyEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PageForm1's pages through its SwipeLayout: a pull down refreshes, a pull up loads the next page. */
@RunWith(RobolectricTestRunner.class)
public class PageForm1Test {

	/** A small list screen on PageForm1: 15 rows in pages of 10, fetched off the main thread. */
	public static class Screen extends PageForm1<EmptyEntity> {
		/**
		 * With 15 rows in pages of 10, page 1 holds rows 0 to 9 and page 2 holds rows 10 to 14.
		 */
		static final int TOTAL = 15;
		final List<Integer> pagesAsked = new ArrayList<Integer>();
		SwipeLayout swipe;
		LinearLayout list;

		@Override
		public void initForm(Bundle savedInstanceState) {
			swipe = new SwipeLayout(this, null);
			swipe.setId(1);
			list = new LinearLayout(this);
			list.setId(2);
			list.setOrientation(LinearLayout.VERTICAL);
			swipe.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			swipe.onFinishInflate(); // adds the footer, as inflating a layout would
			setContentView(swipe);
			setView(1, 2);
			bindData(true);
		}

		@Override
		public void getData() {
			// The page index is captured on the main thread, so fetch builds the page that was
			// requested even if mPageIndex changes meanwhile.
			final int page = mPageIndex;
			pagesAsked.add(page);
			asyncData(new AsyncData() {
				@Override
				public Object fetch() {
					FetchResult<EmptyEntity> result = new FetchResult<EmptyEntity>();
					result.IsSuccess = true;
					result.RowCount = TOTAL;
					result.Entities = new ArrayList<EmptyEntity>();
					// For page 2, i runs from 10 to min(15, 20) = 15, which gives five rows.
					for (int i = (page - 1) * 10; i < Math.min(TOTAL, page * 10); i++) {
						EmptyEntity row = new EmptyEntity();
						row.Id = "row" + i;
						result.Entities.add(row);
					}
					return result;
				}

				@SuppressWarnings("unchecked")
				@Override
				public void after(Object result) {
					mResult = (FetchResult<EmptyEntity>) result;
					bindList();
				}
			});
		}

		@Override
		public View createRow(EmptyEntity entity) {
			TextView row = new TextView(this);
			row.setText(entity.Id);
			return row;
		}

		@Override
		public void rowItemAction(View view) {
		}
	}

	/**
	 * Idles the main looper until the condition holds, failing with "timed out" after 10 seconds.
	 */
	private static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Drags a finger over the layout from one height to another and lets go. */
	private static void pull(View view, float fromY, float toY) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		// Ten moves in equal steps, 10 ms apart, before the finger lifts at 200 ms.
		for (int step = 1; step <= 10; step++)
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * step / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	private static Screen open() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		// The first page alone gives ten rows.
		waitFor(() -> screen.list.getChildCount() == 10);
		return screen;
	}

	@Test
	public void pullUpLoadsTheNextPageUntilAllAreLoaded() {
		Screen screen = open();
		// Moving the finger from y 400 to 50 is an upward pull, which loads the next page.
		pull(screen.swipe, 400, 50);
		waitFor(() -> screen.list.getChildCount() == Screen.TOTAL);
		assertEquals(Arrays.asList(1, 2), screen.pagesAsked);

		pull(screen.swipe, 400, 50);
		// With all 15 rows loaded, a further pull requests no page; only the all-loaded toast
		// appears and the layout scrolls back to 0.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("数据已经全部加载！", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(1, 2), screen.pagesAsked);
		assertEquals(0, screen.swipe.getScrollY());
	}

	@Test
	public void pullDownReloadsFromTheFirstPage() {
		Screen screen = open();
		pull(screen.swipe, 400, 50);
		waitFor(() -> screen.list.getChildCount() == Screen.TOTAL);

		// A downward pull reloads page 1, and the list drops back to 10 rows starting at row0, so
		// a refresh replaces rows instead of appending them.
		pull(screen.swipe, 50, 400);
		waitFor(() -> screen.pagesAsked.size() == 3 && screen.list.getChildCount() == 10);
		assertEquals(Arrays.asList(1, 2, 1), screen.pagesAsked);
		assertEquals("row0", ((TextView) screen.list.getChildAt(0)).getText().toString());
		assertEquals(0, screen.swipe.getScrollY());
	}
}
