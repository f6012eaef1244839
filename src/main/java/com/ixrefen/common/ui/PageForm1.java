/*
 * Builds the same paged LinearLayout list as the RadRefreshLayout form, but drives it with a
 * SwipeLayout that offers both pull-to-refresh and load-more. setView configures the layout and
 * its listeners and must run before bindData. bindData moves the page and calls getData; the
 * subclass sets mResult and calls bindList, and createList appends one createRow view per entity.
 * The overridden asyncData owns the indicators: it shows refreshing, fetches on a worker thread,
 * and clears both indicators on the form's handler before handing the result on.
 */
package com.ixrefen.common.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.refresh.SwipeLayout;
import com.ixrefen.domainbase.EntityBase;

import java.util.LinkedList;
import java.util.List;

/**
 * 带分页、动态更新的窗体。
 */
public abstract class PageForm1<T extends EntityBase> extends Form {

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
    private SwipeLayout mRefresh;

    /**
     * 获取数据刷新控件
     *
     * @return 数据刷新控件
     */
    public SwipeLayout getSwipeLayout() {
        // Gives subclasses the swipe layout set by setView; it is null before setView runs.
        return mRefresh;
    }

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
                    // Example: with a total of 30 and 30 entities held, no page is requested and
                    // the toast is shown.
                    if (mEntities.size() < mRowCount) {
                        mPageIndex++;
                        getData();
                    } else {
                        // Both indicators are cleared here because no asyncData call will follow
                        // to clear them.
                        mRefresh.setRefreshing(false);
                        mRefresh.setLoading(false);
                        showToast("数据已经全部加载！");
                    }
                }
            }
        } else {
            // Without paging, each refresh reloads everything from scratch.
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
                // The total comes only from a new query's result.
                mRowCount = mResult.RowCount;
                mEntities = new LinkedList<>();
                mList.removeAllViews();
            }
            createList();
        } else {
            mEntities = new LinkedList<>();
            mList.removeAllViews();
            createList();
        }
    }

    /**
     * 创建列表
     */
    private void createList() {
        // A null or empty entity list leaves the container unchanged.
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
        mRefresh = (SwipeLayout) findViewById(refreshLayoutId);
        // BOTH lets both the refresh and the load listeners below fire.
        mRefresh.setMode(SwipeLayout.Mode.BOTH);
        mRefresh.setLoadNoFull(true);
        mRefresh.setColor(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        mRefresh.setOnRefreshListener(new SwipeLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Unlike PageForm, no completion call is made here when refresh is enabled; the
                // indicators are cleared in the asyncData callback or on the no-more-data branch.
                if (mEnableRefresh) {
                    bindData(true);
                } else {
                    mRefresh.setRefreshing(false);
                }
            }
        });

        mRefresh.setOnLoadListener(new SwipeLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                if (mEnableRefresh) {
                    bindData(false);
                } else {
                    // With refresh disabled, the load indicator is cleared at once so it does not
                    // stay visible.
                    mRefresh.setLoading(false);
                }
            }
        });

        mList = (LinearLayout) findViewById(listId);
    }

    @Override
    public void asyncData(final AsyncData fetch) {
        // Runs on the calling thread, turning the indicator on before the worker starts.
        mRefresh.setRefreshing(true);
        new Thread() {
            @Override
            public void run() {
                // fetch runs off the UI thread, so it must not touch views; its result is carried
                // into the posted runnable.
                final Object result = fetch.fetch();
                // Posting to the form handler returns to that handler's thread, where clearing the
                // indicators and after(result) may update views.
                getFormHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mRefresh.setRefreshing(false);
                        mRefresh.setLoading(false);
                        fetch.after(result);
                    }
                });
            }
        }.start();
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
