package com.ixrefen.common.swipelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

/**
 * A ListView whose rows swipe sideways to show their back view. Each row is a ViewGroup whose
 * last child is the front view and whose other children form the back view beneath it; a swipe
 * (or a long press, when enabled) moves the front view aside, leaving offset pixels of it in view,
 * and closeOpenedItems(), which the listeners call on a tap on it, moves it back. Events go to the SwipeListViewListener.
 */
public class SwipeListView extends ListView {

	/** Use the list's swipe mode (a listener's onChangeSwipeMode answer). */
	public static final int SWIPE_MODE_DEFAULT = -1;
	public static final int SWIPE_MODE_NONE = 0;
	public static final int SWIPE_MODE_BOTH = 1;
	public static final int SWIPE_MODE_RIGHT = 2;
	public static final int SWIPE_MODE_LEFT = 3;
	/** Swipe action that reveals the back view. */
	public static final int SWIPE_ACTION_REVEAL = 0;

	private int mSwipeMode = SWIPE_MODE_BOTH;
	private int mSwipeActionLeft = SWIPE_ACTION_REVEAL;
	private float mOffsetLeft;
	private long mAnimationTime;
	private final Set<Integer> mOpened = new HashSet<Integer>();
	private SwipeListViewListener mListener;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private int mDownPosition = INVALID_POSITION;
	private View mFront;
	private boolean mSwiping;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		mListener = listener;
	}

	public void setSwipeMode(int swipeMode) {
		mSwipeMode = swipeMode;
	}

	public void setSwipeActionLeft(int swipeActionLeft) {
		mSwipeActionLeft = swipeActionLeft;
	}

	/** How much of the front view stays in view when a row is open to the left. */
	public void setOffsetLeft(float offsetLeft) {
		mOffsetLeft = offsetLeft;
	}

	public void setAnimationTime(long animationTime) {
		mAnimationTime = animationTime;
	}

	/** Whether a long press on a row opens it. */
	public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
		setOnItemLongClickListener(!openOnLongPress ? null : new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOpened.contains(position) || swipeMode(position) == SWIPE_MODE_NONE)
					return false;
				open(position, view);
				// The finger's lift after a long press is no tap, and the press no swipe.
				mDownPosition = INVALID_POSITION;
				mFront = null;
				return true;
			}
		});
	}

	/** Moves every open row's front view back. */
	public void closeOpenedItems() {
		for (Integer position : new HashSet<Integer>(mOpened))
			close(position);
	}

	private int swipeMode(int position) {
		int mode = mListener == null ? SWIPE_MODE_DEFAULT : mListener.onChangeSwipeMode(position);
		return mode == SWIPE_MODE_DEFAULT ? mSwipeMode : mode;
	}

	/** The front view of the row at a position, when it is on screen and a ViewGroup. */
	private View front(int position) {
		View row = getChildAt(position - getFirstVisiblePosition());
		if (!(row instanceof ViewGroup) || ((ViewGroup) row).getChildCount() == 0)
			return null;
		return ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
	}

	private void open(int position, View row) {
		if (mListener != null)
			mListener.onStartOpen(position, mSwipeActionLeft, false);
		View front = front(position);
		if (front != null)
			front.animate().translationX(-(row.getWidth() - mOffsetLeft)).setDuration(mAnimationTime);
		mOpened.add(position);
		if (mListener != null)
			mListener.onOpened(position, false);
	}

	private void close(int position) {
		if (mListener != null)
			mListener.onStartClose(position, false);
		View front = front(position);
		if (front != null)
			front.animate().translationX(0).setDuration(mAnimationTime);
		mOpened.remove(position);
		if (mListener != null)
			mListener.onClosed(position, false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			mFront = mDownPosition == INVALID_POSITION ? null : front(mDownPosition);
			break;
		case MotionEvent.ACTION_MOVE:
			if (startSwipe(ev))
				return true;
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** Takes the gesture once the finger has moved sideways past the slop in a direction the mode allows. */
	private boolean startSwipe(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (mSwiping || mFront == null || Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(ev.getY() - mDownY))
			return mSwiping;
		int mode = swipeMode(mDownPosition);
		boolean opened = mOpened.contains(mDownPosition);
		// LEFT opens with a leftward swipe and closes with a rightward one.
		mSwiping = mode == SWIPE_MODE_BOTH || mode == SWIPE_MODE_LEFT && (dx < 0 || opened)
				|| mode == SWIPE_MODE_RIGHT && opened && dx > 0;
		return mSwiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP && !mSwiping && mDownPosition != INVALID_POSITION && mListener != null
				&& Math.abs(ev.getX() - mDownX) <= mTouchSlop) {
			if (mOpened.contains(mDownPosition) && mFront != null && ev.getX() < mFront.getRight() + mFront.getTranslationX())
				mListener.onClickFrontView(mDownPosition);
			else if (mOpened.contains(mDownPosition))
				mListener.onClickBackView(mDownPosition);
			else
				mListener.onClickFrontView(mDownPosition);
		}
		if (action == MotionEvent.ACTION_MOVE && (mSwiping || startSwipe(ev))) {
			View row = getChildAt(mDownPosition - getFirstVisiblePosition());
			float base = mOpened.contains(mDownPosition) ? -(row.getWidth() - mOffsetLeft) : 0;
			float x = Math.min(0, Math.max(-(row.getWidth() - mOffsetLeft), base + ev.getX() - mDownX));
			mFront.setTranslationX(x);
			if (mListener != null)
				mListener.onMove(mDownPosition, x);
			return true;
		}
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mSwiping) {
			mSwiping = false;
			View row = getChildAt(mDownPosition - getFirstVisiblePosition());
			// Released past half the way: the row ends open, otherwise closed.
			if (-mFront.getTranslationX() > (row.getWidth() - mOffsetLeft) / 2)
				open(mDownPosition, row);
			else
				close(mDownPosition);
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
