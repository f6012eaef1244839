package com.ixrefen.common.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid layout manager for a RecyclerView placed inside a ScrollView. GridLayoutManager measures
 * itself automatically (auto-measure): when the height is not exact, as inside a ScrollView, it lays
 * out every row and takes their total height, so all rows are shown and the ScrollView scrolls them.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

	public FullyGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}
}
