/*
 * Callbacks for a swipeable list: opening, closing, moving, clicks on front and back views,
 * dismissals, reaching either end, and choice mode. onChangeSwipeMode returns an int swipe mode
 * for a position.
 */
package com.ixrefen.common.swipelist;

public interface SwipeListViewListener {

	void onOpened(int position, boolean toRight);

	void onClosed(int position, boolean fromRight);

	void onListChanged();

	void onMove(int position, float x);

	void onStartOpen(int position, int action, boolean right);

	void onStartClose(int position, boolean right);

	void onClickFrontView(int position);

	void onClickBackView(int position);

	void onDismiss(int[] reverseSortedPositions);

	void onFirstListItem();

	void onLastListItem();

	int onChangeSwipeMode(int position);

	void onChoiceChanged(int position, boolean selected);

	void onChoiceStarted();

	void onChoiceEnded();
}
