package com.ixrefen.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrefen.common.WigetHelper;

/**
 * Pull-to-refresh container around one list or scroll view (declared as its only child in the
 * layout). Pulling down while the child is at its top calls OnHeaderRefreshListener, pulling up
 * while it is at its bottom calls OnFooterRefreshListener; the caller ends the refresh with
 * onHeaderRefreshComplete / onFooterRefreshComplete. The header and footer are plain TextViews
 * kept outside the visible area and shown by scrolling this layout.
 */
public class RadRefreshLayout extends LinearLayout {
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private TextView mHeader;
	private TextView mFooter;
	/** Height of the header and footer, also the distance to pull before a release refreshes. */
	private int mBarHeight;
	private int mTouchSlop;
	private float mLastY;
	private int mPull = PULL_NONE;
	private boolean mRefreshing;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public RadRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mBarHeight = WigetHelper.toPx(context, 50);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The negative margin keeps the header above the top edge, so the child fills the layout
		// and the footer sits just below the bottom edge.
		mHeader = createBar();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight);
		params.topMargin = -mBarHeight;
		addView(mHeader, 0, params);
		resetHeader();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mFooter = createBar();
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight));
		resetFooter();
	}

	private TextView createBar() {
		TextView bar = new TextView(getContext());
		bar.setGravity(Gravity.CENTER);
		return bar;
	}

	private void resetHeader() {
		mHeader.setText("下拉刷新");
	}

	private void resetFooter() {
		if (mFooter != null)
			mFooter.setText("上拉加载更多");
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/** Shows the header as refreshing; a pull-down release does this before calling its listener. */
	public void showHeaderRefreshing() {
		mRefreshing = true;
		scrollTo(0, -mBarHeight);
		mHeader.setText("正在刷新...");
	}

	/** Colours the header's and footer's text. */
	public void setBarTextColor(int color) {
		mHeader.setTextColor(color);
		if (mFooter != null)
			mFooter.setTextColor(color);
	}

	/** Hides the header again after a pull-down refresh. */
	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		scrollTo(0, 0);
		resetHeader();
	}

	/** Hides the footer again after a pull-up load. */
	public void onFooterRefreshComplete() {
		mRefreshing = false;
		scrollTo(0, 0);
		resetFooter();
	}

	/** The wrapped child: the one between header and footer. */
	protected View getContent() {
		return getChildCount() > 2 ? getChildAt(1) : null;
	}

	/** Whether a pull in this direction may start: a listener is set and the child is at that end. */
	private boolean canPull(int pull) {
		View content = getContent();
		int direction = pull == PULL_DOWN ? -1 : 1;
		boolean scrollable;
		if (content instanceof AbsListView)
			scrollable = ((AbsListView) content).canScrollList(direction);
		else
			scrollable = content != null && content.canScrollVertically(direction);
		if (pull == PULL_DOWN)
			return mOnHeaderRefreshListener != null && !scrollable;
		return mOnFooterRefreshListener != null && mFooter != null && !scrollable;
	}

	/** Starts a pull once the finger has moved past the touch slop toward a free end. */
	private boolean startPull(float y) {
		float dy = y - mLastY;
		if (dy > mTouchSlop && canPull(PULL_DOWN))
			mPull = PULL_DOWN;
		else if (dy < -mTouchSlop && canPull(PULL_UP))
			mPull = PULL_UP;
		if (mPull != PULL_NONE)
			mLastY = y;
		return mPull != PULL_NONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mPull = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Taking the gesture cancels it for the child.
			return startPull(ev.getY());
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child took the touch, e.g. an empty area.
			mLastY = ev.getY();
			mPull = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPull == PULL_NONE && !startPull(ev.getY()))
				return true;
			// Half the finger distance, so the bar follows with some resistance.
			int offset = (int) ((ev.getY() - mLastY) / 2);
			if (mPull == PULL_DOWN) {
				offset = Math.max(offset, 0);
				mHeader.setText(offset >= mBarHeight ? "松开刷新" : "下拉刷新");
				scrollTo(0, -offset);
			} else {
				offset = Math.max(-offset, 0);
				mFooter.setText(offset >= mBarHeight ? "松开加载更多" : "上拉加载更多");
				scrollTo(0, offset);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release(ev.getActionMasked() == MotionEvent.ACTION_UP);
			return true;
		default:
			return true;
		}
	}

	/** Refreshes if the bar was pulled fully into view, otherwise hides it again. */
	private void release(boolean up) {
		int pull = mPull;
		mPull = PULL_NONE;
		boolean enough = up && Math.abs(getScrollY()) >= mBarHeight;
		if (pull == PULL_DOWN && enough) {
			showHeaderRefreshing();
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		} else if (pull == PULL_UP && enough) {
			mRefreshing = true;
			scrollTo(0, mBarHeight);
			mFooter.setText("正在加载...");
			mOnFooterRefreshListener.onFooterRefresh(this);
		} else {
			scrollTo(0, 0);
			resetHeader();
			resetFooter();
		}
	}

	/** Called when the user pulls the header down and releases. */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(RadRefreshLayout view);
	}

	/** Called when the user pulls the footer up and releases. */
	public interface OnFooterRefreshListener {
		void onFooterRefresh(RadRefreshLayout view);
	}
}
