/*
 * Shows one month's goal inside the shared MyTaskPage screen. The page keeps no state of its own:
 * it reads and writes main's public fields (mYear, mMonth, mLayout, mAddGoal, mGoalObj,
 * mCurrentTitle). switchDate moves the month, updates the title, then calls getData. getData
 * fetches that month's goal asynchronously and rebuilds the layout through main.mMyTaskHelper.
 * Results that MyTaskPage forwards for comments and finish status arrive through onActivityResult.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.DateHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.domain.CommentInfo;
import com.ixrefen.domain.MyTaskInfo;

import java.util.Calendar;

/***
 * 月计划
 * 类 MyTaskMonth
 */
public class MyTaskMonth extends MyTaskBase {
    public MyTaskMonth(MyTaskPage main) {
        this.main = main;
    }

    /**
     * Code 113 saves a comment on the goal itself and 114 a comment on its summary; the only
     * difference is the isSummary flag given to main.saveComment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 113: {
                    CommentInfo info = (CommentInfo) ExtIntent.getExtraObj(data);
                    main.saveComment(info.Content, false, info.AudioFilePath);
                }
                break;
                case 114: {
                    CommentInfo info = (CommentInfo) ExtIntent.getExtraObj(data);
                    main.saveComment(info.Content, true, info.AudioFilePath);
                }
                break;
                case 123:
                    // A returned true means the opened item was finished, so the remembered row
                    // title (when one is set) is recoloured with the link colour instead of
                    // reloading the page.
                    boolean isFinish = data.getBooleanExtra("DATA_KEY_0", false);
                    if (isFinish && main.mCurrentTitle != null) {
                        main.mCurrentTitle.setTextColor(main.getResources().getColor(R.color.link));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * value is -1 or 1 from the previous and next buttons, and 0 from refreshes. Old rows are
     * cleared at once so the previous month's rows do not stay visible while the fetch runs.
     */
    @Override
    public void switchDate(int value) {
        main.mLayout.removeAllViews();
        // Wraps across the year: mMonth 0 with value -1 becomes month 11 of the previous year, and
        // mMonth 11 with value 1 becomes month 0 of the next year.
        if ((main.mMonth + value) < 0) {
            main.mMonth = 11;
            main.mYear -= 1;
        } else if ((main.mMonth + value) > 11) {
            main.mMonth = 0;
            main.mYear += 1;
        } else {
            main.mMonth += value;
        }
        TextView title = (TextView) main.findViewById(R.id.goal_main_day_title);
        // mMonth is zero-based like Calendar.MONTH, so 1 is added for display; in the current year
        // only the month shows (mMonth 2 gives "3月"), otherwise the year is shown as well.
        if (Calendar.getInstance().get(Calendar.YEAR) == main.mYear) {
            title.setText(String.format("%2$s月", main.mYear,
                    main.mMonth + 1));
        } else {
            title.setText(String.format("%1$s年%2$s月", main.mYear,
                    main.mMonth + 1));
        }
        getData();
    }

    private void getData() {
        main.asyncData(new AsyncData() {
            @Override
            public Object fetch() {
                // Asks for the goal schedule from the first to the last day of the selected month,
                // with "3", the same type code MyTaskPage uses for month goals.
                return DataHelper.getGoalSchedule(main.mEmployee.typeId,
                        DateHelper.toString(DateHelper.getFirstDayOfMonth(main.mYear, main.mMonth)),
                        DateHelper.toString(DateHelper.getLastDayOfMonth(main.mYear, main.mMonth)),
                        "0", "3", "");
            }

            @Override
            public void after(Object resultObj) {
                FetchResult<MyTaskInfo> result = Ext.checkResult((FetchResult) resultObj, true);
                if (Ext.isNotNull(result)) {
                    // The layout is cleared again when the result arrives, so it holds only this
                    // result's rows even if several fetches overlapped.
                    main.mGoalObj = null;
                    main.mLayout.removeAllViews();
                    if (Ext.hasEntityList(result)) {
                        main.mGoalObj = result.firstEntity();
                        // An existing goal with a TypeId hides the add button; without a goal, or
                        // with a goal lacking a TypeId, the button shows only on the user's own
                        // page.
                        if (Ext.isNotNullOrEmpty(main.mGoalObj.TypeId)) {
                            main.mAddGoal.setVisibility(View.INVISIBLE);
                        } else {
                            main.mAddGoal.setVisibility(main.mIsMySelf ? View.VISIBLE : View.INVISIBLE);
                        }
                        main.mMyTaskHelper.createRow(main.mLayout, main.mGoalObj, "3");
                    } else {
                        main.mAddGoal.setVisibility(!main.mIsMySelf ? View.INVISIBLE : View.VISIBLE);
                    }
                    // Runs whether or not a goal was found, so mGoalObj may be null here.
                    main.mMyTaskHelper.createScoreView(main.mGoalObj, main.mLayout, "3");
                }
            }
        });
    }
}
