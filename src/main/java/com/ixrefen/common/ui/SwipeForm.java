/*
 * Base screen that shows a list of entities in a swipe list with pull-down refresh and pull-up
 * paging. setView finds the views and hooks the refresh callbacks. bindData resets or advances the
 * page and calls the subclass's getData. Once mResult holds a page, bindList merges it into
 * mEntities, and createList makes the adapter and swipe listener on first use. The adapter reads
 * mEntities and builds each row through the subclass's createRow.
 */
package com.ixrefen.common.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.swipelist.BaseSwipeListViewListener;
import com.ixrefen.common.swipelist.SwipeListView;
import com.ixrefen.domainbase.EntityBase;

import java.util.LinkedList;
import java.util.List;

/**
 * SwipeForm 页面框架，基本属性为：
 * 1.有列表
 * 2.列表上拉下拉加载更多
 * 
 */
public abstract class SwipeForm<T extends EntityBase> extends Form {
	
	/**
	 * Last fetched page; bindList and createList read it without a null check, so it must be set
	 * before bindList runs.
	 */
	public FetchResult<T> mResult;
	private List<T> mEntities = new LinkedList<>();
	public boolean mEnableRefresh = true;
	public boolean mEnablePage = true; // 是否支持上拉加载更多
	public int mPageIndex=1; // 当前加载页码
	private boolean mNewQuery; //下拉刷新 为true ， 上拉加载更多 为false
	/**
	 * Only set from a new query's result, so it stays 0 until one has been bound; a load-more
	 * request before then just shows the all-loaded toast.
	 */
	private int mRowCount ; //当前查询条件结果总行数
	private SwipeListView mList;
	public SwipeListener mSwipeListener;
	private int listPos;// 列表滚动位置的索引
	private RadRefreshLayout mRefresh;
	public SwipeForm<T>.ListAdapter mListAdaper;
	
	/**
	 * Does nothing until createList has made the adapter.
	 */
	public void RefreshList(){
		if(mListAdaper !=null){
			mListAdaper.notifyDataSetChanged();
		}
	}
	
	public void bindData(boolean newQuery) {
		if(mEnablePage){
			mNewQuery = newQuery;
			if (mNewQuery) {
				mEntities.clear();
				mPageIndex = 1;
				mRowCount = 0;
				getData();
			} else if(mEntities != null){  
				// Example: with mRowCount 45 and 40 rows held, 40 < 45, so mPageIndex goes from 2
				// to 3 and the next page is fetched; at 45 rows the toast is shown instead.
				if(mEntities.size() < mRowCount){
					mPageIndex++;
					getData();
				} else {
					showToast("数据已经全部加载！");
				}
			}
		} else {
			// Without paging, each load replaces the whole list.
			mEntities.clear();
			getData();
		}	
	}

	public abstract void getData();	
	
	public void bindList() {
		if(mEnablePage){
			if(mNewQuery){
				// For a later page the count is kept and the new entities are appended after the
				// ones already held.
				mRowCount = mResult.RowCount;
				mEntities.clear();
			}
			createList();
		} else {
			mEntities.clear();
			createList();
		}
	}

	private void createList() {
		if(Ext.isNotNullOrEmpty(mResult.Entities))
			mEntities.addAll(mResult.Entities); //Entities属性里的值有可能为null
		// The adapter is created and attached once and later calls only notify it, so mList must
		// already be set by setView.
		if (mListAdaper == null) {
			mListAdaper = new ListAdapter();
			mList.setAdapter(mListAdaper);
		} else {
			mListAdaper.notifyDataSetChanged();
		}
		
		// The swipe listener and swipe options are set only once, together with the first list
		// build.
		if (mSwipeListener == null) {
			mSwipeListener = new SwipeListener();
			mList.setSwipeListViewListener(mSwipeListener);
			setListOption();
		}
	}
		
	// 滑动列表设置
	private void setListOption() {
		mList.setSwipeMode(3);
		mList.setSwipeActionLeft(0);
		// The left offset is half the screen width in pixels, e.g. 540 on a 1080-pixel-wide
		// display.
		mList.setOffsetLeft(getDeviceWidth() * 1 / 2);
		mList.setAnimationTime(0);
		mList.setSwipeOpenOnLongPress(true);
	}

	private int getDeviceWidth(){
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	private class SwipeListener extends BaseSwipeListViewListener{
		
	    @Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			mList.closeOpenedItems();
		}
	    
	    /**
	     * Opening a row first closes any rows already open.
	     */
	    @Override
	    public void onStartOpen(int position, int action, boolean right){
	    	mList.closeOpenedItems();
	    }
	}
	
	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mEntities.size();
		}

		@Override
		public Object getItem(int position) {
			return mEntities.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they shift when the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused; createRow builds a new view for every call.
			return createRow(mEntities.get(position));
		}

	}
	
	public void setView(int refreshID, int listID) {
		// Passing -1 or less skips pull-to-refresh and leaves mRefresh unset; only the list is
		// looked up.
		if(refreshID > -1){
			mRefresh = (RadRefreshLayout) findViewById(refreshID);
			mRefresh.setOnHeaderRefreshListener(new RadRefreshLayout.OnHeaderRefreshListener() {
				@Override
				public void onHeaderRefresh(RadRefreshLayout view) {
					if(mEnableRefresh)
						bindData(true);
					// Completion is signalled right after bindData returns, whether or not
					// mEnableRefresh allowed a load.
					mRefresh.onHeaderRefreshComplete();
				}
			});
			mRefresh.setOnFooterRefreshListener(new RadRefreshLayout.OnFooterRefreshListener() {
				@Override
				public void onFooterRefresh(RadRefreshLayout view) {
					if(mEnableRefresh)
						bindData(false); //上拉加载更多
					mRefresh.onFooterRefreshComplete();
				}
			});
		}
		mList = (SwipeListView) findViewById(listID);
		mList.setOnScrollListener(ScrollLis);
	}
	
	public abstract View createRow(T entity);
	
	private AbsListView.OnScrollListener ScrollLis = new android.widget.AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 滚动停止
			if (scrollState == 0) {
				// Records the first visible row once scrolling stops (state 0).
				listPos = view.getFirstVisiblePosition();
			}
		}

	};
	
}
