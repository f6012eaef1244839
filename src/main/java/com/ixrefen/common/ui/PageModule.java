/*
 * A page component, not an Activity, that builds a paged entity list inside the Form held in
 * mMain. mMain must be assigned before setView, which finds the refresh layout and list container
 * through it, and before a no-more-data toast. bindData resets or advances the page and calls
 * getData. The subclass fills mResult and calls bindList, and each created row gets the shared
 * click listener that forwards to rowItemAction.
 */
package com.ixrefen.common.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domainbase.EntityBase;

import java.util.LinkedList;
import java.util.List;

/**
 * 带分页、动态更新的窗体。
 */
public abstract class PageModule<T extends EntityBase> extends PageBase {

    /**
     * 控制是否分页；如果不分页，则每次查询都是全表。
     */
    public boolean mEnablePage = true;

    /**
     * 查询结果
     */
    public FetchResult<T> mResult;

    /**
     * 列表数据
     */
    public List<T> mDataSource;

    /**
     * 当前页标
     */
    public int mPageIndex = 1;

    /**
     * 设置列表项Item是否设置Tag属性
     */
    public boolean mIsSetRowTagData = true;

    /**
     * 查询是否是新的查询
     */
    private boolean mNewQuery;

    /**
     * 总行数
     */
    private int mRowCount;

    /**
     * 数据表格
     */
    public LinearLayout mList;

    /**
     * 刷新控件
     */
    private RadRefreshLayout mRefresh;

    /**
     * 绑定数据
     *
     * @param newQuery 是否是一次新的查询。true时，会从第一页开始读取数据；false，会继续读取下一页数据。
     */
    public void bindData(boolean newQuery) {
        if (mEnablePage) {
            mNewQuery = newQuery;
            if (mNewQuery) {
                clearCache();
                mPageIndex = 1;
                mRowCount = 0;
                getData();
            } else {
                // Another page is requested only while fewer rows are held than the total from the
                // first result; with no query yet, mDataSource is null and nothing happens.
                if (mDataSource != null) {
                    if (mDataSource.size() < mRowCount) {
                        mPageIndex++;
                        getData();
                    } else {
                        mMain.showToast("数据已经全部加载！");
                    }
                }
            }
        } else {
            clearCache();
            getData();
        }
    }

    /**
     * 释放缓存
     */
    public void clearCache() {
        mDataSource = new LinkedList<>();
        mList.removeAllViews();
    }

    /**
     * 绑定查询结果
     */
    public void bindList() {
        if (mEnablePage) {
            if (mNewQuery) {
                // The total is taken from a new query's result only.
                mRowCount = mResult.RowCount;
                mDataSource = new LinkedList<>();
                mList.removeAllViews();
            }
            createList();
        } else {
            mDataSource = new LinkedList<>();
            mList.removeAllViews();
            createList();
        }
    }

    /**
     * 为列表设置内容；默认将实体对象设置给列表项View的Tag属性。
     */
    private void createList() {
        // mResult.Entities must be non-null here, since addAll and the loop use it directly.
        mDataSource.addAll(mResult.Entities);
        for (T obj : mResult.Entities) {
            final View view = createRow(obj);
            if (mIsSetRowTagData) {
                // With tagging on, rowItemAction can recover the entity through the clicked view's
                // getTag.
                view.setTag(obj);
            }
            view.setOnClickListener(mRowClick);
            mList.addView(view);
        }
    }

    /**
     * 设置视图控件
     *
     * @param refreshLayoutId 刷新控件ID
     * @param listId          列表容器ID
     */
    public void setView(int refreshLayoutId, int listId) {
        mRefresh = (RadRefreshLayout) mMain.findViewById(refreshLayoutId);
        mRefresh.setOnHeaderRefreshListener(new RadRefreshLayout.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(RadRefreshLayout view) {
                // There is no refresh switch here, unlike the form variants; completion is
                // signalled as soon as bindData returns.
                bindData(true);
                mRefresh.onHeaderRefreshComplete();
            }
        });
        mRefresh.setOnFooterRefreshListener(new RadRefreshLayout.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(RadRefreshLayout view) {
                bindData(false);
                mRefresh.onFooterRefreshComplete();
            }
        });

        mList = (LinearLayout) mMain.findViewById(listId);
    }

    /**
     * 创建列表行
     *
     * @param entity 实体数据
     * @return 列表行
     */
    public abstract View createRow(T entity);

    /**
     * 获取数据
     */
    public abstract void getData();


    /**
     * 获取列表项Item
     *
     * @param view 列表项Item
     */
    public abstract void rowItemAction(View view);

    /**
     * 列表项单击行为
     */
    private View.OnClickListener mRowClick = new View.OnClickListener() {
        // One listener instance serves every row; which row was clicked is known only from the
        // view passed in.
        @Override
        public void onClick(View arg0) {
            rowItemAction(arg0);
        }
    };

    /**
     * Empty defaults, so subclasses need to override them only when they handle results or
     * actions.
     */
    @Override
    public void handleResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void actionClick(View view) {

    }
}
