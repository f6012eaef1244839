/*
 * Shows a hierarchy of TreeInfo nodes fetched in one request and returns the node the user picks.
 * startActivity packs the type code and template id as extras, init reads them back, and FormList
 * calls getServerData, which passes both to DataHelper.getTreeData. getRowView indents each row by
 * its TypeId length, and the click listener only accepts nodes whose HasRight permits selection.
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
import com.ixrefen.domain.TreeInfo;

public class SelectHierarchy extends FormList<TreeInfo> {

    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TreeInfo column = getDataSource().get(position);
            // A missing HasRight counts as allowed; any value other than "1" is refused with a
            // toast and the screen stays open.
            if (column.HasRight != null && !column.HasRight.equals("1"))
                showToast("选择的没有权限，请重新选择！");
            else
                finishOk(column);
        }
    };
    private String typeCode, coTempleateId;

    /**
     * Empty arguments add no extra, so init falls back to its defaults; a requestCode below zero
     * starts the screen without expecting a result.
     */
    public static void startActivity(Activity context, int requestCode, String typeCode, String templateId) {
        Intent intent = new Intent(context, SelectHierarchy.class);
        if (Ext.isNotNullOrEmpty(typeCode))
            intent.putExtra("DATA_KEY_0", typeCode);
        if (Ext.isNotNullOrEmpty(templateId))
            intent.putExtra("DATA_KEY_1", templateId);
        if (requestCode > -1)
            context.startActivityForResult(intent, requestCode);
        else
            context.startActivity(intent);
    }

    @Override
    public void init() {
        this.typeCode = getIntent().getStringExtra("DATA_KEY_0");
        String temp = getIntent().getStringExtra("DATA_KEY_1");
        // A missing or empty template id defaults to "1".
        if (!Ext.isNotNullOrEmpty(temp))
            temp = "1";
        this.coTempleateId = temp;
        // Paging is off, so the pageIndex and pageSize passed to getServerData are ignored and the
        // whole tree comes in one call.
        setIsPage(false);
    }

    @Override
    public FetchResult<TreeInfo> getServerData(int pageIndex, int pageSize) {
        return DataHelper.getTreeData(typeCode, coTempleateId);
    }

    @Override
    public void setView() {
        setContentView(R.layout.select_tree_item);
        setListView(R.id.select_tree_item_list, listener);
    }

    @Override
    public View getRowView(int position, View rowView, ViewGroup parent) {
        if (rowView == null) {
            rowView = inflate(R.layout.tree_item);
        }
        if (getDataSource() != null) {
            TreeInfo data = getDataSource().get(position);
            if (data != null) {
                if (Ext.isNotNullOrEmpty(data.TypeId)) {
                    View icon = rowView.findViewById(R.id.tree_item_icon);
                    // The indent grows 5 pixels per TypeId character: a 4-character TypeId gives
                    // 20 pixels of left padding.
                    int len = data.TypeId.length() * 5;
                    icon.setPadding(len, 0, 0, 0);
                }
                if (Ext.isNotNullOrEmpty(data.Name))
                    Ext.setTextView(data.Name, rowView, R.id.tree_item_name);
            }
        }
        return rowView;
    }
}
