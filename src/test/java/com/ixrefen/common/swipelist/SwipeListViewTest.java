/*
 * Builds a SwipeListView by hand in a bare Activity and replays a long press as raw touch events.
 * Each row is a FrameLayout whose second child serves as the front view. The test checks that the
 * listener saw only the open and that the front view slid left.
 */
package com.ixrefen.common.swipelist;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** SwipeListView's rows open to show their back view, by a long press as SwipeForm and SwipeModule set it. */
@RunWith(RobolectricTestRunner.class)
public class SwipeListViewTest {

	@Test
	public void longPressOpensARowAndTheLiftIsNoTap() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SwipeListView list = new SwipeListView(activity, null);
		List<String> events = new ArrayList<String>();
		// As SwipeForm's listener: a tap on a front view closes the open rows.
		list.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {
				events.add("opened" + position);
			}

			@Override
			public void onClickFrontView(int position) {
				events.add("front" + position);
				// Closing on a front tap means a lift taken as a tap would undo the open, which
				// the assertions rule out.
				list.closeOpenedItems();
			}
		});
		list.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		list.setOffsetLeft(100);
		// With left mode, an offset of 100 and open-on-long-press, a held finger opens a row to
		// the left.
		list.setSwipeOpenOnLongPress(true);
		// The resource id 0 is never used because getView builds every row itself.
		list.setAdapter(new ArrayAdapter<String>(activity, 0, new String[] { "a", "b" }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				FrameLayout row = new FrameLayout(activity);
				row.addView(new TextView(activity), new FrameLayout.LayoutParams(-1, 80));
				row.addView(new TextView(activity), new FrameLayout.LayoutParams(-1, 80));
				return row;
			}
		});
		activity.setContentView(list);
		// Idling the looper lets layout run so that the rows exist before touches arrive.
		shadowOf(Looper.getMainLooper()).idle();

		long down = SystemClock.uptimeMillis();
		// The point (50, 40) lies inside row 0, whose height is 80.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 40, 0));
		// Holding for one second passes the long-press timeout before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 50, 40, 0));
		shadowOf(Looper.getMainLooper()).idle();
		View front = ((ViewGroup) list.getChildAt(0)).getChildAt(1);
		// Only the open was reported, with no front-view click from the lift.
		assertEquals(Arrays.asList("opened0"), events);
		// The front view moves left by the list width less the offset: with a width of 320 it ends
		// at -220.
		assertEquals(-(list.getWidth() - 100), front.getTranslationX(), 0.5);
	}
}
