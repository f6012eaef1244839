/*
 * Shows a paged, keyword-searchable list of interunit records for the logged-in user. It returns
 * either the tapped record or, in multi-select mode, a list of id/name pairs. initForm reads the
 * mode from the launching intent, then setRefreshView wires the list and loads page 1. Later pages
 * come from footer pulls through bindData, which shares pageIndex, totalCount and the inherited
 * mIsPaging flag with the async callback in getDataFromDb. Every row tap also stores the record in
 * the local customer table when it is not there yet.
 */
package com.ixrefen.client.queryobject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.ixrefen.client.R;
import com.ixrefen.client.localdb.DbCustomer;
import com.ixrefen.client.localdb.DbCustomerDal;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ListAdapterBase;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.FormBase;
import com.ixrefen.common.ui.RadRefreshLayout;
import com.ixrefen.domain.IdNamePair;
import com.ixrefen.domain.InterunitInfo;

import java.util.ArrayList;
import java.util.LinkedList;

public class SelectInterunit extends FormBase<InterunitInfo> implements
        RadRefreshLayout.OnHeaderRefreshListener, RadRefreshLayout.OnFooterRefreshListener {
    private RadRefreshLayout refreshView;
    private ListView list;

    /**
     * First visible row index, saved whenever scrolling stops; after a later page loads, after()
     * scrolls back to it.
     */
    private int listPos;
    /**
     * 1-based page number sent to the query; reset to 1 on a fresh search and raised by one for
     * each further page.
     */
    private int pageIndex = 1;
    /**
     * RowCount reported by the first page of the current search; no more pages are fetched once
     * the loaded rows reach it.
     */
    private int totalCount;
    private boolean multiSelect;
    /**
     * Id/name pairs chosen so far; created only in multi-select mode, so it stays null when a
     * single pick is made.
     */
    private ArrayList<IdNamePair> result;

    /**
     * A requestCode above -1 starts the screen for a result, while -1 or lower just opens it; the
     * multi-select flag travels as the DATA_KEY_0 extra, which initForm reads with a default of
     * false.
     */
    public static void startActivity(Activity context, int requestCode, boolean multiSelect) {
        Intent intent = new Intent(context, SelectInterunit.class);
        intent.putExtra("DATA_KEY_0", multiSelect);
        if (requestCode > -1)
            context.startActivityForResult(intent, requestCode);
        else
            context.startActivity(intent);
    }

    @Override
    public void initForm(Bundle savedInstanceState) {
        setContentView(R.layout.select_interunit);
        multiSelect = getIntent().getBooleanExtra("DATA_KEY_0", false);
        // Only multi-select shows the OK button that returns result; a single pick returns from
        // the row tap instead.
        if (multiSelect) {
            Ext.setVisible(mThis, R.id.btnOk);
            result = new ArrayList<IdNamePair>();
        }

        setRefreshView();
    }

    @Override
    public void actionClick(View v) {
        // The query button restarts from page 1 with the current keywords; any other click routed
        // here returns the gathered pairs.
        if (v.getId() == R.id.select_customer_btnQuery)
            bindData(true);
        else
            finishOk(result);
    }

    /**
     * 初始化刷新控件
     */
    private void setRefreshView() {
        refreshView = (RadRefreshLayout) findViewById(R.id.select_customer_refreshview);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        list = (ListView) findViewById(R.id.select_customer_list);
        list.setOnItemClickListener(listener);
        list.setOnScrollListener(ScrollLis);
        // Page 1 is loaded only after the list and its listeners exist, because after() sets the
        // list's adapter.
        bindData(true);
    }

    /**
     * @param isFirst 是否是初始化数据
     */
    private void bindData(Boolean isFirst) {
        // mIsPaging true means a fresh search: the counters are reset here, and after() replaces
        // the data source instead of appending to it.
        mIsPaging = isFirst;
        if (mIsPaging) {
            pageIndex = 1;
            totalCount = 0;
            getDataFromDb();
        }
        else if (getDataSource().size() < totalCount) {
            pageIndex++;
            getDataFromDb();
        }
    }

    private void getDataFromDb() {
        // The keyword text is read inside fetch, so the search uses whatever is typed at the
        // moment the fetch runs.
        final EditText key = (EditText) findViewById(R.id.select_customer_keyWords);
        this.asyncData(new AsyncData() {
            @Override
            public Object fetch() {
                // The query is scoped by the logged-in user's TypeId, with the page size fixed at
                // 10.
                return DataHelper
                        .getSelectInterunit(getApp().getUser_2().TypeId, key.getText().toString(),
                                pageIndex, 10);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void after(Object resultObj) {
                FetchResult<InterunitInfo> result = Ext.checkResult(
                        (FetchResult<InterunitInfo>) resultObj, true);
                if (Ext.isNotNull(result)) {
                    // mIsPaging is read when the result arrives, so a bindData call made in
                    // between decides whether rows are replaced or appended.
                    if (mIsPaging) {
                        totalCount = result.RowCount;
                        setDataSource(new LinkedList<InterunitInfo>());
                    }
                    getDataSource().addAll(result.Entities);
                    // A new adapter is set for every page, which resets the scroll position; for
                    // that reason a paged load then restores listPos.
                    list.setAdapter(new SelectUserAdapter(SelectInterunit.this));
                    if (!mIsPaging)
                        list.setSelection(listPos);
                }
            }
        });

    }

    private class SelectUserAdapter extends ListAdapterBase<SelectInterunit, InterunitInfo> {
        public SelectUserAdapter(SelectInterunit form) {
            super(form);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InterunitInfo data = SelectInterunit.this.getDataSource().get(position);
            if (convertView == null)
                convertView = SelectInterunit.this.inflate(R.layout.select_interunit_item);

            // Both branches set the checkbox, because a recycled row view still holds the previous
            // row's state.
            if (IdNamePair.contains(result, data.TypeId))
                ((CheckBox) convertView.findViewById(R.id.select_interunit_item_sel))
                        .setChecked(true);
            else
                ((CheckBox) convertView.findViewById(R.id.select_interunit_item_sel))
                        .setChecked(false);

            Ext.setEditText(data.Name, convertView, R.id.select_interunit_item_name);
            Ext.setEditText(data.FullAddress, convertView, R.id.select_interunit_item_address);
            Ext.setEditText(data.StyleName, convertView, R.id.select_interunit_item_stylename);


            return convertView;
        }
    }

    @Override
    public void onHeaderRefresh(RadRefreshLayout view) {
        bindData(true);
        refreshView.onHeaderRefreshComplete();
    }

    @Override
    public void onFooterRefresh(RadRefreshLayout view) {
        // If every row is already loaded, bindData does nothing and the footer just closes.
        bindData(false);
        refreshView.onFooterRefreshComplete();
    }

    private AbsListView.OnScrollListener ScrollLis = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE)
                listPos = view.getFirstVisiblePosition();

        }

        @Override
        public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

        }
    };

    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            final InterunitInfo temp = getDataSource().get(arg2);
            final DbCustomerDal dal = new DbCustomerDal(SelectInterunit.this);
            // On every tap, in either mode, the record is copied into the local customer table
            // when find returns null for a DbCustomer built from its TypeId and Name; the database
            // is opened and closed around this step.
            dal.openDB();
            DbCustomer conObj = new DbCustomer(temp.TypeId, temp.Name, "");
            if (dal.find(conObj) == null) {
                conObj.adress = Ext.getValidStr(temp.FullAddress);
                conObj.email = Ext.getValidStr(temp.Email);
                conObj.mobile = Ext.getValidStr(temp.Telephone);
                dal.add(conObj);
            }
            dal.closeDB();
            if (multiSelect) {
                // Toggles by TypeId: an absent id is added with its name and the tapped row is
                // checked, while a present one is removed and the row unchecked.
                if (!IdNamePair.contains(result, temp.TypeId)) {
                    IdNamePair obj = new IdNamePair(temp.TypeId, temp.Name);
                    result.add(obj);
                    ((CheckBox) arg1.findViewById(R.id.select_interunit_item_sel)).setChecked(true);
                }
                else {
                    IdNamePair.remove(result, temp.TypeId);
                    ((CheckBox) arg1.findViewById(R.id.select_interunit_item_sel)).setChecked(false);
                }
            }
            else {
                // A single select returns the full record at once.
                finishOk(temp);
            }
        }

    };
}
