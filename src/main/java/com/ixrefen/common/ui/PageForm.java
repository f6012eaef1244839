/*
 * A Form that shows a paged entity list as child rows of a LinearLayout, loading pages through a
 * RadRefreshLayout. setView must run first, since clearing and binding touch the list container.
 * bindData resets or advances the page and calls getData. The subclass then stores its result in
 * mResult and calls bindList, which builds one row per entity with createRow. The new-query flag
 * set in bindData decides in bindList whether the total is taken and the rows are replaced or
 * appended.
 */
package com.ixrefen.common.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domainbase.EntityBase;

import java.util.LinkedList;
import java.util.List;

/**
 * 带分页、动态更新的窗体。
 */
public abstract class PageForm<T extends EntityBase> extends Form {

    /**
     * 是否启用刷新
     */
    public boolean mEnableRefresh = true;

    /**
     * 控制是否分页；如果不分页，则每次查询都是全表。
     */
    public boolean mEnablePage = true;

    /**
     * 查询结果
     */
    public FetchResult<T> mResult;

    /**
     * 当前页标
     */
    public int mPageIndex = 1;

    /**
     * 查询是否是新的查询
     */
    private boolean mNewQuery;

    /**
     * 列表数据
     */
    private List<T> mEntities;

    /**
     * 列表总行数
     */
    private int mRowCount;

    /**
     * 数据表格
     */
    private LinearLayout mList;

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
                if (mEntities != null) {
                    // Another page is requested only while fewer entities are held than the total
                    // from the first result; before any new query mEntities is null and nothing
                    // happens.
                    if (mEntities.size() < mRowCount) {
                        mPageIndex++;
                        getData();
                    } else {
                        showToast("数据已经全部加载！");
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
        mEntities = new LinkedList<>();
        mList.removeAllViews();
    }

    /**
     * 绑定查询结果
     */
    public void bindList() {
        if (mEnablePage) {
            if (mNewQuery) {
                // The total is read only from the first page's result; later pages keep it.
                mRowCount = mResult.RowCount;
                mEntities = new LinkedList<>();
                mList.removeAllViews();
            }
            createList();
        } else {
            // Without paging, each result replaces the list entirely.
            mEntities = new LinkedList<>();
            mList.removeAllViews();
            createList();
        }
    }

    /**
     * 创建列表
     */
    private void createList() {
        // A null or empty page adds nothing.
        if (Ext.isNotNullOrEmpty(mResult.Entities)) {
            mEntities.addAll(mResult.Entities);
            for (T obj : mResult.Entities) {
                mList.addView(createRow(obj));
            }
        }
    }

    /**
     * 设置视图控件
     *
     * @param refreshLayoutId 刷新控件ID
     * @param listId          列表容器ID
     */
    public void setView(int refreshLayoutId, int listId) {
        // The refresh id must point to a RadRefreshLayout and the list id to a LinearLayout, or
        // the casts throw.
        mRefresh = (RadRefreshLayout) findViewById(refreshLayoutId);
        mRefresh.setOnHeaderRefreshListener(new RadRefreshLayout.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(RadRefreshLayout view) {
                // With refresh disabled, the pull still completes without loading anything.
                if (mEnableRefresh) {
                    bindData(true);
                }
                mRefresh.onHeaderRefreshComplete();
            }
        });
        mRefresh.setOnFooterRefreshListener(new RadRefreshLayout.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(RadRefreshLayout view) {
                if (mEnableRefresh) {
                    bindData(false);
                }
                mRefresh.onFooterRefreshComplete();
            }
        });

        mList = (LinearLayout) findViewById(listId);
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
}
