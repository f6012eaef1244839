/*
 * Plugs workflow records into SelectObjectBase. The constructor gives the screen and row layouts
 * plus a keywords string. queryData fetches one page through DataHelper. setRowContent fills a row
 * with the subject, creator and creation date.
 */
package com.ixrefen.client.queryobject;

import android.view.View;

import com.ixrefen.client.R;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.domain.CoObjectQueryFilter;
import com.ixrefen.domain.WorkFlowInfo;

/**
 * 流程
 */
public class SelectWorkFlow extends SelectObjectBase<WorkFlowInfo>{

    public SelectWorkFlow(){
        super(R.layout.select_workflow,R.string.selectworkflow_keywords,R.layout.select_workflow_item);
    }

    @Override
    public void setRowContent(WorkFlowInfo data, View rowView) {
        Ext.setTextView(data.Subject,rowView,R.id.select_workflow_item_subject,true);
        Ext.setTextView(data.CreatorName,rowView, R.id.select_workflow_item_creator,true);
        Ext.setTextView(data.CreateDate,rowView, R.id.select_workflow_item_createadte,true);
    }

    @Override
    public FetchResult<WorkFlowInfo> queryData(CoObjectQueryFilter filter, int pageindex,
                                                  int pagesize) {
        // Page index and size are passed through untouched; DataHelper decides how they map to a
        // request.
        return DataHelper.queryWorkFlowObject(filter, pageindex,pagesize);
    }
}
