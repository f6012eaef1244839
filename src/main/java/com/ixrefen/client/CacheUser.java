/*
 * Keeps a per-user list of viewed employees in a local database and shows it as rows that open
 * either a schedule page or a task page. initData makes sure the current user has a row of their
 * own, then loads every row owned by the current user into mUserList. CreateListView rebuilds
 * mListView from that list. Picking an employee adds a row and the delete button removes one, but
 * the current user's own row has no delete button.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrefen.client.localdb.DbViewUser;
import com.ixrefen.client.localdb.DbViewUserDal;
import com.ixrefen.client.queryobject.SelectEmployee;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ui.Form;
import com.ixrefen.domain.EmployeeInfo;

import java.util.List;

public class CacheUser extends Form {
    private LinearLayout mListView;
    private DbViewUserDal mDb;
    private List<DbViewUser> mUserList;
    /**
     * Chooses between schedule mode (calendar title, right button, SchedulePage) and task mode
     * (MyTaskPage); it is false unless set before initForm runs.
     */
    public Boolean mIsCalendarPage = false;

    @Override
    public void initForm(Bundle savedInstanceState) {
        mDb = new DbViewUserDal(this);
        setContentView(R.layout.cache_user);
        mListView = (LinearLayout) findViewById(R.id.calendar_page_list);
        initData();
        setView();
        modifyName();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The database is opened and closed around each batch of find, add, findList and delete
        // calls.
        mDb.openDB();

        // The first and third arguments are both the user's type id, so this row stands for the
        // user themself.
        DbViewUser conObj = new DbViewUser(getUserTypeId(), getUserName(),
                getUserTypeId());
        DbViewUser result = mDb.find(conObj);
        if (result == null) {
            mDb.add(conObj);
        }
        // Null name and id leave only the owner id as the filter, so every row belonging to this
        // user is listed.
        DbViewUser listCondition = new DbViewUser(null, null, getUserTypeId());
        mUserList = mDb.findList(listCondition);
        mDb.closeDB();
    }

    /**
     * 如果user修改了名字，则缓存中的我名字也需要修改
     */
    private void modifyName() {
        // Only the in-memory copy is renamed; no database call is made here.
        if (Ext.isNotNullOrEmpty(mUserList)) {
            for (DbViewUser obj : mUserList) {
                if (obj.typeId.equals(getUserTypeId())) {
                    obj.name = getUserName();
                    break;
                }
            }
        }
    }

    /**
     * 刷新View
     */
    public void refreshView() {
        initData();
        CreateListView();
    }

    private void setView() {
        if (mIsCalendarPage) {
            Ext.setTextView("日程管理", mThis, R.id.title);
            Ext.setVisible(mThis, R.id.btnRight);
        }
        CreateListView();
    }

    private void CreateListView() {
        mListView.removeAllViews();
        // Rows appear in the order findList returned them.
        for (DbViewUser user : mUserList) {
            mListView.addView(createRow(user));
        }
    }

    View.OnClickListener rowClick = new View.OnClickListener() {
        public void onClick(View v) {
            DbViewUser temp = (DbViewUser) v.getTag();
            openCalendar(temp);
        }
    };

    private View createRow(final DbViewUser user) {
        final View convertView = inflate(R.layout.schcedule_page_item);
        convertView.setTag(user);
        convertView.setOnClickListener(rowClick);

        TextView name = (TextView) convertView
                .findViewById(R.id.calendar_page_item_name);
        final ImageButton btnDelete = (ImageButton) convertView
                .findViewById(R.id.calendar_page_item_btnDelete);
        // The user's own row shows "我..." and hides its delete button.
        if (user.typeId.equals(getUserTypeId())) {
            btnDelete.setVisibility(View.GONE);
            name.setText("我...");
        } else {
            name.setText(user.name);
        }
        btnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mDb.openDB();
                // The list and the view change only when delete reports success.
                Boolean result = mDb.delete(user);
                mDb.closeDB();
                if (result) {
                    mUserList.remove(user);
                    mListView.removeView(convertView);
                }

            }
        });
        return convertView;
    }

    private void openCalendar(DbViewUser temp) {
        Intent intent = new Intent().putExtra("DATA_KEY_0", temp);
        intent.setClass(this, mIsCalendarPage ? SchedulePage.class
                : MyTaskPage.class);
        startActivity(intent);
    }

    @Override
    public void actionClick(View view) {
        if (view.getId() == R.id.calendar_page_btnSelectUser) {
            // Request code 100 sends the picked employee back to setCacheUser; the last argument
            // names the target page type.
            SelectEmployee.startActivity(mThis, 100,
                    16, 3, false, null, true,
                    mIsCalendarPage ? "Schedule" : "Task");
        } else if (view.getId() == R.id.btnRight) {
            startActivity(AddSchcedule.class, 101);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                setCacheUser(data);
            } else if (requestCode == 101 && mIsCalendarPage) {
                // After a schedule is added, the calendar for the first row of the list is opened.
                openCalendar(mUserList.get(0));
            }
        }
    }

    private void setCacheUser(Intent data) {
        EmployeeInfo obj = (EmployeeInfo) data.getExtras().getSerializable(
                "DATA_KEY_0");
        final String typeId = obj.TypeId;

        // Duplicate picks are ignored: a row that already exists is neither added nor redrawn.
        mDb.openDB();
        DbViewUser conObj = new DbViewUser(typeId, obj.Name, getUserTypeId());
        DbViewUser result = mDb.find(conObj);
        if (result == null) {
            mDb.add(conObj);
            mUserList.add(conObj);
            CreateListView();
        }
        mDb.closeDB();
    }

}
