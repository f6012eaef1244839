/*
 * Shows a paged list of topics in one category, with the category passed through the intent. It
 * builds on FormList: init reads the user and category, setView binds the layout, getServerData
 * fetches one page, and getRowView draws each topic. Tapping a row opens ArticleDetail with the
 * topic's id. The new button opens AddArticle and is hidden when the category does not allow
 * adding, and a successful result re-runs the query.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.FormList;
import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domain.BbsTopicInfo;
import com.ixrefen.domain.CategoryInfo;

public class ColumnArticle extends FormList<BbsTopicInfo> {
    private String userTypeId;
    private String keyWords;
    private CategoryInfo column;

    /**
     * The category goes under "DATA_KEY_0", which init reads back.
     */
    public static void startActivity(Activity context, CategoryInfo data) {
        Intent intent = new Intent(context, ColumnArticle.class);
        intent.putExtra("DATA_KEY_0", data);
        context.startActivity(intent);
    }

    @Override
    public void init() {
        userTypeId = getApp().getUser_2().TypeId;
        // keyWords stays null, so the fetch here never filters by keywords.
        keyWords = null;
        column = (CategoryInfo) getIntent().getExtras().getSerializable("DATA_KEY_0");
    }

    @Override
    public void setView() {
        setContentView(R.layout.column_article);

        Ext.setTextView(column.Name, this, R.id.column_article_title);
        if (!column.HasAdd) {
            Ext.setVisibility(View.INVISIBLE, this,
                    R.id.column_article_btnNew);
        }
        setRefreshView(R.id.column_article_refreshview);

        setListView(R.id.column_article_list, rowClick);
    }

    AdapterView.OnItemClickListener rowClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The position indexes the FormList data source directly.
            BbsTopicInfo temp = ColumnArticle.this.getDataSource().get(position);
            Intent intent = new Intent().putExtra("DATA_KEY_0", temp.TypeID)
                    .setClass(ColumnArticle.this, ArticleDetail.class);
            startActivity(intent);
        }
    };

    @Override
    public void actionClick(View view) {
        switch (view.getId()) {
            case R.id.btnSearch:
                // Search is scoped to this category's type id.
                SearchPage.startActivity(mThis, -1, column.TypeId);
                break;
            case R.id.column_article_btnNew:
                Intent intent = new Intent();
                intent.putExtra("DATA_KEY_0", column);
                intent.setClass(this, AddArticle.class);
                // Request code 100 matches the check in onActivityResult that refreshes the list.
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    public FetchResult<BbsTopicInfo> getServerData(int pageIndex, int pageSize) {
        FetchResult<BbsTopicInfo> result = DataHelper.getColumnArticle(
                userTypeId, column.TypeId, keyWords, pageIndex, pageSize);
        return result;
    }

    @Override
    public View getRowView(int position, View view, ViewGroup parent) {
        BbsTopicInfo data = getDataSource().get(position);
        View row = ArticleHelper.CreateRow(mThis, data, null);
        // Hides the separator line in each row.
        Ext.setGone(row, R.id.day_article_item_line);
        return row;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                // query(true) reloads the list so a newly added article appears.
                query(true);
            }
        }
    }
}
