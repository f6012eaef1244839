package com.ixrefen.common.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixrefen.common.ui.RadRefreshLayout;

/**
 * Pull-down-to-refresh and pull-up-to-load layout around one list or scroll view (PageForm1's
 * list container): a RadRefreshLayout whose pulls report to OnRefreshListener and OnLoadListener,
 * and whose indicators the caller clears with setRefreshing(false) / setLoading(false).
 */
public class SwipeLayout extends RadRefreshLayout {

	/** Which pulls are taken: BOTH, refresh and load. */
	public enum Mode {
		BOTH
	}

	private Mode mMode = Mode.BOTH;
	private boolean mLoadNoFull;
	private OnRefreshListener mOnRefreshListener;
	private OnLoadListener mOnLoadListener;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(RadRefreshLayout view) {
				if (mOnRefreshListener != null)
					mOnRefreshListener.onRefresh();
				else
					onHeaderRefreshComplete();
			}
		});
		setOnFooterRefreshListener(new OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(RadRefreshLayout view) {
				// Without loadNoFull, a list too short to fill the layout loads nothing more.
				View content = getContent();
				boolean full = content != null && (content.canScrollVertically(-1) || content.canScrollVertically(1));
				if (mOnLoadListener != null && (mLoadNoFull || full))
					mOnLoadListener.onLoad();
				else
					onFooterRefreshComplete();
			}
		});
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	/** Whether a pull-up loads even when the list does not fill the layout. */
	public void setLoadNoFull(boolean loadNoFull) {
		mLoadNoFull = loadNoFull;
	}

	/** The indicator colours (colour resources); the first colours the header's and footer's text. */
	public void setColor(int... colorResIds) {
		if (colorResIds.length > 0)
			setBarTextColor(getResources().getColor(colorResIds[0], null));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
	}

	/** Shows or clears the refresh indicator. */
	public void setRefreshing(boolean refreshing) {
		if (refreshing)
			showHeaderRefreshing();
		else
			onHeaderRefreshComplete();
	}

	/** Clears the load indicator (a pull-up shows it). */
	public void setLoading(boolean loading) {
		if (!loading)
			onFooterRefreshComplete();
	}

	/** Called when the header is pulled down and released. */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/** Called when the footer is pulled up and released. */
	public interface OnLoadListener {
		void onLoad();
	}
}
