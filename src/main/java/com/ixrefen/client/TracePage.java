/*
 * Shows the default task creators as tappable rows and lets the user add or delete them. getData
 * fetches the list and rebuilds the rows, while modify saves an add or a delete and calls getData
 * again when the save result is non-null. An add comes from the SelectEmployee picker: its OK
 * result is saved as an add, and the reload then opens the new employee's trace. Tapping a row
 * opens EmployeeTrace for that employee's TypeId.
 */
package com.ixrefen.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrefen.client.queryobject.SelectEmployee;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.FormBase;
import com.ixrefen.domain.EmployeeInfo;
import com.ixrefen.domain.ServiceType;
import com.ixrefen.domainbase.EmptyEntity;

public class TracePage extends FormBase<EmployeeInfo> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trace_page);
        list = (LinearLayout)findViewById(R.id.trace_page_list);
        // Null means no trace screen opens after this first load.
        getData(null);
    }

    @Override
    public void actionClick(View v) {
        // Opens the employee picker with request code 100; onActivityResult does not check the
        // code, so any OK result is treated as a pick.
        SelectEmployee.startActivity(mThis, 100, 15, 3, false, null, true, "Schedule");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The picker returns the chosen employee as a Serializable under "DATA_KEY_0".
            EmployeeInfo obj = (EmployeeInfo)data.getExtras().getSerializable("DATA_KEY_0");
            modify(obj, ServiceType.SaveAddDefaultTaskCreator);
        }
    }

    private LinearLayout list;

    private void getData(final String newemployeetypeid) {
        asyncData(new AsyncData() {
            @Override
            public Object fetch() {
                return DataHelper.getDefaultTaskCreator();
            }

            @Override
            public void after(Object resultObj) {

                // Rows are cleared before rebuilding, so the reload after each save does not stack
                // duplicate rows.
                list.removeAllViews();

                FetchResult<EmployeeInfo> result = Ext.checkResult((FetchResult<EmployeeInfo>) resultObj, true);
                if (Ext.hasEntityList(result)) {
                    for (EmployeeInfo item : result.Entities) {
                        list.addView(createRow(item));
                    }
                }
                // A non-empty id opens that employee's trace once the list is rebuilt. modify
                // passes the added employee's TypeId here.
                if (Ext.isNotNullOrEmpty(newemployeetypeid)) {
                    startActivity(EmployeeTrace.class, -1, newemployeetypeid);
                }
            }
        });
    }

    private void modify(final EmployeeInfo data, final ServiceType type) {
        asyncData(new AsyncData() {
            @Override
            public Object fetch() {
                return DataHelper.save(data, type);
            }

            @Override
            public void after(Object resultObj) {
                FetchResult<EmptyEntity> result = Ext.checkResult((FetchResult<EmptyEntity>) resultObj, false);
                if (Ext.isNotNull(result)) {
                    // Only an add passes the TypeId on; after a delete the list is rebuilt and no
                    // trace screen opens.
                    getData(type == ServiceType.SaveAddDefaultTaskCreator ? data.TypeId : null);
                }
            }
        });
    }

    private View createRow(final EmployeeInfo data) {
        View view = this.inflate(R.layout.trace_page_item);
        Ext.setTextView(data.Name, view, R.id.trace_page_item_name);
        Ext.setOnClick(view, R.id.trace_page_item_btnDelete, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Delete goes through the same save-and-reload path as add, with the delete
                // service type.
                modify(data, ServiceType.SaveDeleteDefaultTaskCreator);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(EmployeeTrace.class, -1, data.TypeId);
            }
        });
        return view;
    }
}
