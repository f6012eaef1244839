/*
 * Base list screen that loads rows from the server on a background thread and shows them in a
 * ListView, in paged or unpaged mode. Subclasses supply init, setView, getServerData for one page
 * and getRowView for each row. onCreate runs init, then setView, then the first query, and setView
 * must call setListView because msgHandler uses list. In paged mode, pull-down reloads from page
 * one and pull-up appends the next page of 10 while fewer rows than the total are loaded; in
 * unpaged mode, both reload. msgHandler receives each result on the UI thread, resets or extends
 * the data source and rebuilds the adapter.
 */
package com.ixrefen.client.tool;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.FormBase;
import com.ixrefen.common.ui.RadRefreshLayout;
import com.ixrefen.domainbase.EntityBase;

import java.util.LinkedList;

public abstract class FormList<T extends EntityBase> extends FormBase<T> 
	implements RadRefreshLayout.OnHeaderRefreshListener, RadRefreshLayout.OnFooterRefreshListener{
	
	private RadRefreshLayout refreshView;
	private ListView list;
	/**
	 * Page number sent to getServerData, counting from 1; reset to 1 on refresh and raised by one
	 * for each next page requested.
	 */
	private int pageIndex = 1;
	/**
	 * Total number of server rows, taken from the last first-page result; next pages are fetched
	 * only while fewer rows than this are loaded.
	 */
	private int totalCount;
	private Boolean isPage=true;
	/**
	 * First visible row, saved when scrolling stops and restored after a next page is appended, so
	 * the rebuilt adapter does not jump back to the top.
	 */
	private int listPos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		setView();
		if(isPage){
			query(true);
		} else {
			query();
		}
		
	}
	
	public abstract void init();
	
	public abstract void setView();
	
	public void setAfterQuery(){}
	
	public void setIsPage(Boolean isPage){
		this.isPage=isPage;
	}
	// 视图
	public void setRefreshView(int refreshViewId){
		refreshView = (RadRefreshLayout) findViewById(refreshViewId);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
	}
	// 列表
	public void setListView(int listViewId, final AdapterView.OnItemClickListener listener){
		list = (ListView) findViewById(listViewId);
		list.setOnScrollListener(ScrollLis);
		if(listener!=null){
			list.setOnItemClickListener(listener);
		}
	}
	
	private AbsListView.OnScrollListener ScrollLis = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				listPos = view.getFirstVisiblePosition(); 
            } 
		}
		
		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		}
	};
	
	// 顶部左侧按钮
	public void setLeftButton(int id , final View.OnClickListener listener){
		Button btnLeft = (Button) findViewById(id);
		if(listener == null){
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		} else {
			btnLeft.setOnClickListener(listener);
		}
	}
	
	// 顶部右侧按钮
	public void setRightButton(int id , final View.OnClickListener listener){
		Button btnRight = (Button) findViewById(id);
		if(listener != null){
			btnRight.setOnClickListener(listener);
		}
	}
	
	// 外部数据查询
	public void query(){
		setData();
	}
	
	/**
	 * 查询数据
	 * @param isFirst true为第一页，则刷新；false则向后取一页数据，添加数据到列表。
	 */
	public void query(Boolean isFirst){
		mIsPaging= isFirst;	
		if(isFirst){
			pageIndex = 1;
			totalCount = 0;
			setData(mIsPaging);
		} else if(getDataSource().size() < this.totalCount) {
			pageIndex++;
			setData(mIsPaging);
		}	
	}

	/**
	 * 根据页码和页面行数获取数据
	 * @param pageIndex 页码
	 * @param pageSize 页行数
	 * @return 数据源集合
	 */
	public abstract FetchResult<T> getServerData(int pageIndex, int pageSize);
	
	/**
	 * 设置列表数据
	 */
	public void setData(Boolean isFirst){
		showProgress();
		new Thread(){
			public void run() {
				// 根据分页结果，重新设置列表
				Message msg = Message.obtain();
				// Runs off the UI thread with a fixed page size of 10; the result goes to
				// msgHandler, which updates the views and treats a null result as a timeout.
				msg.obj = getServerData(pageIndex, 10);
				msgHandler.sendMessage(msg);
			};
		}.start();
	}
	
	/**
	 * 设置列表数据
	 */
	public void setData(){
		showProgress();
		new Thread(){
			public void run() {
				// 根据分页结果，重新设置列表
				Message msg = Message.obtain();
				msg.obj = getServerData(pageIndex, 10);
				msgHandler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * 适配列表
	 * @param adapter 适配器
	 */
	public void setAdapter(BaseAdapter adapter) {
		list.setAdapter(adapter);
	}
	
	@Override
	public void onHeaderRefresh(RadRefreshLayout view) {
		if(isPage){
			query(true);
		} else {
			query();
		}
		// Completion is signalled right after the background load starts, not when its result
		// arrives.
		refreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(RadRefreshLayout view) {
		if(isPage){
			query(false);
		} else {
			query();
		}
		refreshView.onFooterRefreshComplete();
	}
	
	/**
	 * 获取具体行的视图
	 * @param position 第几行
	 * @param convertView 可重复利用的视图
	 * @param parent 父视图
	 * @return 需要添加的视图
	 */
	public abstract View getRowView(int position, View convertView, ViewGroup parent);
	
	private Handler msgHandler = new Handler() {
        public void handleMessage(Message msg) { 
        	dismissProgress();
        	@SuppressWarnings("unchecked")
			FetchResult<T> result = (FetchResult<T>) msg.obj;
        	if(Ext.isNotNull(result)){
	        	if (result.IsSuccess) {
	        		if(isPage){
		        		// A first-page result replaces the data source and takes the total from
		        		// result.RowCount; a next-page result keeps the existing rows and appends
		        		// to them.
		        		if(mIsPaging){
		        			if(Ext.isNotNullOrEmpty(result.OutParams)){
		        				totalCount = (Integer)result.OutParams.get(0).Value;
		        			}
		        			totalCount = result.RowCount;
		        			setDataSource(new LinkedList<T>());
		        		}
	        		} else {
	        			// In unpaged mode, every successful result replaces the list.
	        			setDataSource(new LinkedList<T>());
	        		}
	        		if(result.Entities!=null)getDataSource().addAll(result.Entities);
	        		// A new adapter is set for every result, which resets the scroll position; the
	        		// setSelection below restores it for appended pages.
	        		list.setAdapter(new FormListAdapter());
	        		if(isPage && !mIsPaging)list.setSelection(listPos);
	        		setAfterQuery();
	        	} else {
	        		// On failure, the loaded rows stay as they were and the server's message is
	        		// shown.
	        		showToast(result.Msg);
	        	}
        	} else {
        		showToast("访问超时！");
        	}
        }; 
	};
	
	/**
	 * Adapter over the shared data source; row ids are positions, and row views come from the
	 * subclass's getRowView.
	 */
	private class FormListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return getDataSource().size();
		}

		@Override
		public Object getItem(int position) {
			return getDataSource().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getRowView(position, convertView, parent);
		}
	}
}
