/*
 * Static builders for day_article_item rows used outside ArticleDay's own list: one for a forum
 * topic, one for a search hit. Each call inflates a new view, tags it with its data and attaches
 * the given click listener when one is passed.
 */
package com.ixrefen.client;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.DateHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtStr;
import com.ixrefen.common.ui.Form;
import com.ixrefen.domain.BbsTopicInfo;
import com.ixrefen.domain.SearchInfo;

public class ArticleHelper {
    /**
     * Fills the same fields as ArticleDay's getRowView; the read state shows only when form is an
     * ArticleDay, and both the row and the stats view are tagged with data.
     */
    public static View CreateRow(Form form, BbsTopicInfo data, View.OnClickListener rowClick) {
        View view = form.inflate(R.layout.day_article_item);
        view.setTag(data);
        if (rowClick != null)
            view.setOnClickListener(rowClick);
        ImageView icon = (ImageView) Ext.find(view, R.id.day_article_item_icon);
        TextView title = (TextView) Ext.find(view, R.id.day_article_item_title);
        TextView describe = (TextView) Ext.find(view, R.id.day_article_item_describe);
        TextView other = (TextView) Ext.find(view, R.id.day_article_item_other);

        Globals.loadIcon(icon, data.HeadPicture);
        Ext.setTextView(data.ShowAuthor ? data.CreatorName : "******", view, R.id.day_article_item_userName);
        Ext.setTextView(DateHelper.toCrmDateString(data.CreateDate), view, R.id.day_article_item_createDate);
        TextView state = (TextView) form.find(view, R.id.state);
        if (form instanceof ArticleDay) {
            // Read rows keep the layout's default colour; only unread rows are coloured red.
            if (data.IsRead)
                state.setText("已读");
            else {
                state.setText("未读");
                state.setTextColor(Color.RED);
            }
        } else {
            state.setVisibility(View.GONE);
        }
        if (Ext.isNotNullOrEmpty(data.Subject)) {
            title.setText(data.Subject);
        } else {
            title.setVisibility(View.GONE);
        }
        if (Ext.isNotNullOrEmpty(data.Description)) {
            describe.setText(data.Description);
        } else {
            describe.setVisibility(View.GONE);
        }
        setOtherInfo(other, data);
        other.setTag(data);

        return view;
    }

    private static void setOtherInfo(TextView text, BbsTopicInfo data) {
        String temp = String.format("点击%1$s  |  回复%2$s",
                data.ClickCount,
                data.ReplayCount);

        // Unlike ArticleDay's version, the column name is appended only when non-empty: ClickCount
        // 5, ReplayCount 2 and no column give 点击5  |  回复2.
        if (Ext.isNotNullOrEmpty(data.ColumnName)) {
            temp += "  |  " + data.ColumnName;
        }
        text.setText(temp);
    }

    public static View CreateRowForSearch(Form form, SearchInfo data, String keywords, View.OnClickListener rowClick){
        View view = form.inflate(R.layout.day_article_item);
        view.setTag(data);
        if(rowClick != null)
            view.setOnClickListener(rowClick);

        TextView title = (TextView) Ext.find(view, R.id.day_article_item_title);
        TextView describe = (TextView) Ext.find(view, R.id.day_article_item_describe);
        // When CanSee is false the icon is left unloaded and title and content are masked with
        // ******; CanSeeAuthor controls masking of the name alone.
        if(data.CanSee){
            ImageView icon = (ImageView) Ext.find(view, R.id.day_article_item_icon);
            Globals.loadIcon(icon, data.CreatorHeadPicture);
        }
        // Search rows hide both the read state and the click/reply stats.
        Ext.setGone(view, R.id.state, R.id.day_article_item_other);
        Ext.setTextView(data.CanSeeAuthor ? data.CreatorName : "******", view, R.id.day_article_item_userName);
        Ext.setTextView(DateHelper.toCrmDateString(data.CreateTime), view, R.id.day_article_item_createDate);
        // An empty Title hides the title even when CanSee is false, so the mask appears only in
        // place of non-empty text.
        if(Ext.isNotNullOrEmpty(data.Title))
            title.setText(data.CanSee ? data.Title : "******");
        else
            title.setVisibility(View.GONE);

        if (Ext.isNotNullOrEmpty(data.Content)) {
            // Visible content passes through ExtStr.paintKeywords with the search keywords before
            // display.
            describe.setText(data.CanSee ? ExtStr.paintKeywords(data.Content, keywords) : "******");
        } else {
            describe.setVisibility(View.GONE);
        }
        return view;
    }
}
