/*
 * Page module with the same paged swipe-list logic. bindData resets or advances the page index and
 * calls getData. bindList merges mResult into mEntities, and createList builds the adapter and
 * swipe listener on first use. Views, toasts and display metrics are reached through mMain rather
 * than through the page itself. setView must run before bindList, since createList uses the list
 * it looks up.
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

public abstract class SwipeModule<T extends EntityBase> extends PageBase {

	/**
	 * Last fetched page; must be assigned before bindList, which reads it without a null check.
	 */
	public FetchResult<T> mResult;
	private List<T> mEntities = new LinkedList<>();
	public boolean mEnableRefresh = true;
	public boolean mEnablePage = true; // 是否支持上拉加载更多
	public int mPageIndex=1; // 当前加载页码
	private boolean mNewQuery; //下拉刷新 为true ， 上拉加载更多 为false
	private int mRowCount ; //当前查询条件结果总行数
	private SwipeListView mList;
	public SwipeListener mSwipeListener;
	private int listPos;// 列表滚动位置的索引
	private RadRefreshLayout mRefresh;
	public ListAdapter mListAdaper;
	
	public void RefreshList(){
		if(mListAdaper !=null){
			mListAdaper.notifyDataSetChanged();
		}
	}
	
	/**
	 * For a new query, the page, count and list reset before getData; otherwise the next page is
	 * fetched only while fewer rows are held than mRowCount.
	 */
	public void bindData(boolean newQuery) {
		if(mEnablePage){
			mNewQuery = newQuery;
			if (mNewQuery) {
				mEntities.clear();
				mPageIndex = 1;
				mRowCount = 0;
				getData();
			} else if(mEntities != null){
				// Example: mRowCount 30 with 20 rows held moves mPageIndex from 2 to 3; with 30
				// held, the toast is shown.
				if(mEntities.size() < mRowCount){
					mPageIndex++;
					getData();
				} else {
					mMain.showToast("数据已经全部加载！");
				}
			}
		} else {
			// Without paging, every load starts from an empty list.
			mEntities.clear();
			getData();
		}	
	}

	public abstract void getData();	
	
	public void bindList() {
		if(mEnablePage){
			// Only a new query updates mRowCount; later pages append to the rows already held.
			if(mNewQuery){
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
		// The adapter is made and attached once; after that, changes are only notified.
		if (mListAdaper == null) {
			mListAdaper = new ListAdapter();
			mList.setAdapter(mListAdaper);
		} else {
			mListAdaper.notifyDataSetChanged();
		}
		
		// The swipe listener and options are applied only on the first build.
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
		// Half the display width in pixels.
		mList.setOffsetLeft(getDeviceWidth() * 1 / 2);
		mList.setAnimationTime(0);
		mList.setSwipeOpenOnLongPress(true);
	}
	
	private int getDeviceWidth(){
		return mMain.getDisplayMetrics().widthPixels;
	}
	
	public void setView(int refreshID, int listID) {
		// Any id below 0 skips the refresh layout, and mRefresh is not set.
		if(refreshID > -1){
			mRefresh = (RadRefreshLayout) mMain.findViewById(refreshID);
			mRefresh.setOnHeaderRefreshListener(new RadRefreshLayout.OnHeaderRefreshListener() {
				@Override
				public void onHeaderRefresh(RadRefreshLayout view) {
					if(mEnableRefresh)
						bindData(true);	
					// The header completes right after bindData returns, even when mEnableRefresh
					// blocked the load.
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
		// The list is looked up on every call, so calling setView again replaces mList.
		mList = (SwipeListView) mMain.findViewById(listID);
		mList.setOnScrollListener(ScrollLis);
	}
	
	public abstract View createRow(T entity);
	
	private AbsListView.OnScrollListener ScrollLis = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 滚动停止
			if (scrollState == 0) {
				// Saves the first visible row when scrolling comes to rest.
				listPos = view.getFirstVisiblePosition();
			}
		}
	};

	// 实现滑动监听接口
	private class SwipeListener extends BaseSwipeListViewListener{
		
	    /**
	     * Tapping a row's front view closes any open rows.
	     */
	    @Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			mList.closeOpenedItems();
		}
	    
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
			// Item ids equal positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// No view reuse: each call asks createRow for a new row.
			return createRow(mEntities.get(position));
		}

	}
}
