/*
 * Drives a paged ListView of entities for a host Form. A subclass wires it up with setForm,
 * setAdapter and setRefreshList, then starts loading with queryData. Its fetchData does the fetch
 * and then calls bindList with the result, which appends the rows and refreshes the list. The page
 * index, the known total row count and the new-query flag are shared between queryData and
 * bindList, so bindList must follow the queryData call that set the flag. Row views come from
 * getRowView and setRowContent through the inner adapter.
 */
package com.ixrefen.common.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixrefen.common.Ext;
import com.ixrefen.common.R;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domainbase.EntityBase;

import java.util.LinkedList;
import java.util.List;

/**
 * 模块基类
 */
public abstract class Module<T extends EntityBase> {

    /**
     * Stays null until one of the setAdapter overloads runs; createList and removeItem use it, so
     * setAdapter must come before the first bindList.
     */
    private BaseAdapter mAdapter;
    /**
     * 窗体对象
     */
    private Form mForm;
    /**
     * 列表数据
     */
    private List<T> mDataSource = new LinkedList<>();
    /**
     * 列表是否启用上拉和刷新
     */
    private boolean mEnablePage = true;
    /**
     * 当前页标
     */
    private int mPageIndex = 1;
    /**
     * 列表总行数
     */
    private int mRowCount;
    /**
     * 查询是否是新的查询
     */
    private boolean mNewQuery;

    /*
     * 获取列表数据源
     */
    public List<T> getDataSource() {
        return mDataSource;
    }

    /**
     * 列表控件
     */
    private ListView mListView;

    /**
     * 下拉刷新布局控件
     */
    private RadRefreshLayout mRefresh;

    /**
     * 滑动菜单控件
     *
     * @param rowView     列表行的布局控件
     * @param id          前景布局控件资源ID
     * @param data        当前行数据
     */
    public void setSwipeItemClick(final View rowView, int id, final T data) {
        // The click listener goes on the front layout found by id, yet itemClick receives the
        // whole row view together with the row's data.
        View frontLayout = Ext.find(rowView, id);
        frontLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick(rowView, data);
            }
        });
    }

    /*
     * 获取列表控件对象
     */
    public ListView getListView() {
        return mListView;
    }

    /*
     * 获取列表当前页标
     */
    public int getPageIndex() {
        return mPageIndex;
    }

    /*
     * 设置窗体对象
     */
    public void setForm(Form form) {
        this.mForm = form;
    }

    /*
     * 获取窗体对象
     */
    public Form getForm() {
        return mForm;
    }

  /*
   aLayoutResId是线行布局的id，bLayoutResId是要加进来的布局的id
  */

    public void setPartialView(int aLayoutResId, int bLayoutResId) {
        // Appends the inflated layout as the last child of the LinearLayout found by id in the
        // form.
        LinearLayout side = (LinearLayout) getForm().find(aLayoutResId);
        View ce = getForm().inflate(bLayoutResId);
        side.addView(ce);
    }

    /*
     * 初始化模块
     */
    public abstract void init(Form form, int moduleId);

    //**列表行视图重用**//
    //1.列表行视图怎么重用
    //2.列表行视图的数据
    private class ListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataSource.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mDataSource.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The position doubles as the item id.
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            // The recycled view ListView offers may be null, so getRowView decides whether to
            // reuse it or build a new one before setRowContent fills it.
            T data = mDataSource.get(arg0);
            //1.列表行视图怎么重用
            View view = getRowView(data, arg1);
            //2.列表行视图的数据
            setRowContent(data, view);
            return view;
        }

    }

    /*
     * 设置列表视图控件适配器,默认
     */
    public void setAdapter() {
        mAdapter = new ListViewAdapter();
    }

    /*
     * 设置列表控件自定义适配器
     */
    public void setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * 启用分页
     */
    public void enablePage() {
        mEnablePage = true;
    }

    /**
     * 禁用分页
     */
    public void disablePage() {
        mEnablePage = false;
    }


    /*
     * 列表行视图模板和重用
     */
    //1.列表行视图怎么重用
    public abstract View getRowView(T data, View rowView);

    /*
     * 列表行视图的数据
     */
    //2.列表行视图的数据
    public abstract void setRowContent(T data, View rowView);

    /*
     * 获取列表数据具体实现
     */
    public abstract void fetchData();

    /*
     * 获取列表数据
     */
    public void queryData() {
        // The public entry point always starts a new query from page one; further pages are
        // requested only through the footer refresh.
        queryData(true);
    }

    /**
     * 删除数据项
     *
     * @param val 要删除的数据项
     */
    public void removeItem(T val) {
        mDataSource.remove(val);
        // Lowering the total along with the removed row keeps the size-versus-total comparison in
        // queryData right for the next page.
        mRowCount--;
        mAdapter.notifyDataSetChanged();
    }

    /*
     * 获取列表数据
     */
    private void queryData(boolean newQuery) {
        if (mEnablePage) {
            mNewQuery = newQuery;
            if (mNewQuery) {
                mDataSource.clear();
                mPageIndex = 1;
                mRowCount = 0;
                //**获取数据**//
                fetchData();
            } else {
                if (mDataSource != null) {
                    // Example: with a total of 45 and pages of 20, sizes 20 and 40 advance to
                    // pages 2 and 3; at size 45 the toast is shown instead.
                    if (mDataSource.size() < mRowCount) {
                        mPageIndex++;
                        fetchData();
                    } else {
                        getForm().showToast("数据已经全部加载！");
                    }
                }
            }
        } else {
            // Without paging, every query reloads the whole list.
            mDataSource.clear();
            fetchData();
        }
    }

    /**
     * 列表控件绑定查询结果
     *
     * @param mResult 返回结果
     */
    public void bindList(FetchResult<T> mResult) {
        if (mEnablePage) {
            if (mNewQuery) {
                // When output parameters are present, the first one's value, parsed as an int,
                // replaces RowCount; a non-numeric value throws NumberFormatException.
                if (Ext.isNotNullOrEmpty(mResult.OutParams)) {
                    mResult.RowCount = Integer.parseInt(mResult.OutParams.get(0).Value.toString());
                }
                mRowCount = mResult.RowCount;
                // Only a new query resets the list; a next-page result is appended to the rows
                // already held.
                mDataSource.clear();
            }
            createList(mResult);
        } else {
            mDataSource.clear();
            createList(mResult);
        }
    }

    /**
     * 绑定数据
     *
     * @param mResult 返回结果
     */
    private void createList(FetchResult<T> mResult) {
        if (Ext.hasEntityList(mResult)) {
            mDataSource.addAll(mResult.Entities);
        }
        // The adapter and empty view are attached on the first bind only; later binds just notify
        // the adapter.
        if (mListView.getAdapter() == null) {
            mListView.setAdapter(mAdapter);
            mListView.setEmptyView(getForm().findViewById(R.id.co_refreshEmpty));
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // Shows or hides the refresh line element according to Ext.isValid on the current data.
        if (Ext.isValid(mDataSource)) {//判断列表数据是否有效
            Ext.setVisible(mForm, R.id.co_refreshLine);
        } else {
            Ext.setGone(mForm, R.id.co_refreshLine);
        }
    }

    /*
     * 列表控件行点击事件
     */
    public abstract void itemClick(View view, T data);

    /*
     * 获取下拉刷新布局控件
     */
    private RadRefreshLayout getRefreshLayout() {
        return mRefresh;
    }

    /**
     * 设置列表控件上拉和下拉事件
     */
    public void setRefreshList() {
        // If the layout is missing or is not a RadRefreshLayout, no pull listeners are installed,
        // but setListView still runs.
        View temp = (View) getForm().find(R.id.co_refreshLayout);
        if (temp != null) {//判断模块是否存在
            if (temp instanceof RadRefreshLayout) {//判断是否为上拉下拉控件
                mRefresh = (RadRefreshLayout) temp;
                //**下拉刷新**//
                mRefresh.setOnHeaderRefreshListener(new RadRefreshLayout.OnHeaderRefreshListener() {
                    @Override
                    public void onHeaderRefresh(RadRefreshLayout view) {
                        Module.this.queryData(true);
                        // Completion is signalled as soon as queryData returns, so if fetchData
                        // works asynchronously the indicator closes before the data is bound.
                        mRefresh.onHeaderRefreshComplete();
                    }
                });
                //**上拉加载**//
                mRefresh.setOnFooterRefreshListener(new RadRefreshLayout.OnFooterRefreshListener() {
                    @Override
                    public void onFooterRefresh(RadRefreshLayout view) {
                        Module.this.queryData(false);
                        mRefresh.onFooterRefreshComplete();
                    }
                });
            }
        }
        setListView();
    }

    /**
     * 设置列表控件
     */
    public void setListView() {
        // Must run before the first bindList, because createList reads mListView.
        mListView = (ListView) getForm().find(R.id.co_refreshList);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The clicked position is used directly as the index into mDataSource.
                Module.this.itemClick(arg1, mDataSource.get(arg2));
            }
        });
    }

    /*
     * 功能项点击处理
     */
    public abstract void actionClick(View view);

    /*
     * Action回调处理
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

}
