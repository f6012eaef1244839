/*
 * Shows one week's goal inside the shared MyTaskPage screen, reading and writing main's public
 * fields. switchDate gives value to main.mWeek.addWeek, shows the week's begin and end dates as
 * the title, and calls getData. getData fetches that week's goal asynchronously and rebuilds
 * main.mLayout through main.mMyTaskHelper. Comment and finish results forwarded by MyTaskPage are
 * handled in onActivityResult.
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

public class MyTaskWeek extends MyTaskBase {
	public MyTaskWeek(MyTaskPage main) {
		this.main = main;
	}

	/**
	 * Code 111 saves a comment on the goal and 112 one on its summary; 123 recolours the
	 * remembered row title when DATA_KEY_0 reports the item as finished.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 111: {
				CommentInfo info = (CommentInfo) ExtIntent.getExtraObj(data);
				main.saveComment(info.Content, false, info.AudioFilePath);
			}
				break;
			case 112: {
				CommentInfo info = (CommentInfo) ExtIntent.getExtraObj(data);
				main.saveComment(info.Content, true, info.AudioFilePath);
			}
				break;
			case 123:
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

	@Override
	public void switchDate(int value) {
		main.mLayout.removeAllViews();
		// value is -1 or 1 from the previous and next buttons and 0 for a plain refresh; the week
		// object is shared with MyTaskPage, which also reads it when adding a week goal.
		main.mWeek.addWeek(value);
		TextView title = (TextView) main.findViewById(R.id.goal_main_day_title);
		title.setText(DateHelper.toShortString(main.mWeek.BeginDate.getTime())
				+ "-" + DateHelper.toShortString(main.mWeek.EndDate.getTime()));
		getData();
	}

	private void getData() {
		main.asyncData(new AsyncData() {
			@Override
			public Object fetch() {
				// Requests the schedule between the week's begin and end dates with type "4", the
				// code MyTaskPage uses for week goals.
				return DataHelper.getGoalSchedule(main.mEmployee.typeId,
						DateHelper.toString(main.mWeek.BeginDate.getTime()),
						DateHelper.toString(main.mWeek.EndDate.getTime()),
						"0", "4", "");
			}

			@Override
			public void after(Object resultObj) {
				FetchResult<MyTaskInfo> result = Ext.checkResult((FetchResult) resultObj,
								true);
				if (Ext.isNotNull(result)) {
					// Cleared again on arrival so the layout shows only this result's rows.
					main.mGoalObj = null;
					main.mLayout.removeAllViews();
					if (Ext.hasEntityList(result)) {
						main.mGoalObj = result.firstEntity();
						// The add button is hidden when a goal with a TypeId exists; otherwise it
						// shows only on the user's own page.
						if (Ext.isNotNullOrEmpty(main.mGoalObj.TypeId)) {
							main.mAddGoal.setVisibility(View.INVISIBLE);
						} else {
							main.mAddGoal.setVisibility(main.mIsMySelf ? View.VISIBLE
									: View.INVISIBLE);
						}
						main.mMyTaskHelper.createRow(main.mLayout,
								main.mGoalObj, "4");
					} else {
						main.mAddGoal.setVisibility(!main.mIsMySelf ? View.INVISIBLE
								: View.VISIBLE);
					}
					// Runs even when no goal was found, with mGoalObj left null.
					main.mMyTaskHelper.createScoreView(main.mGoalObj, main.mLayout, "4");
				}
			}
		});

	}
}
