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

/**
 * Day tab of MyTaskPage. The day lives in main.mCurrentDate. The page's add button writes the
 * day summary, so the day goal's TypeId is kept in main.mDayGoalTypeId for it.
 */
public class MyTaskDay extends MyTaskBase {
	public MyTaskDay(MyTaskPage main) {
		this.main = main;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 110 comments on the day summary.
			case 110: {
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
		// value counts days. 0 keeps the same day and only reloads.
		main.mCurrentDate.add(Calendar.DATE, value);
		TextView title = (TextView) main.findViewById(R.id.goal_main_day_title);
		title.setText(DateHelper.toCrmDateShortString(main.mCurrentDate.getTime()));
		getData();
	}

	private void getData() {
		main.asyncData(new AsyncData() {
			@Override
			public Object fetch() {
				String day = DateHelper.toString(main.mCurrentDate.getTime());
				return DataHelper.getGoalSchedule(main.mEmployee.typeId, day, day,
						"0", MyTaskHelper.GOAL_TYPE_DAY, "");
			}

			@Override
			public void after(Object resultObj) {
				FetchResult<MyTaskInfo> result = Ext.checkResult((FetchResult) resultObj, true);
				if (Ext.isNotNull(result)) {
					main.mGoalObj = null;
					main.mDayGoalTypeId = "";
					// The layout is emptied again so that only this result's rows remain.
					main.mLayout.removeAllViews();
					if (Ext.hasEntityList(result)) {
						main.mGoalObj = result.firstEntity();
						if (Ext.isNotNullOrEmpty(main.mGoalObj.TypeId)) {
							main.mDayGoalTypeId = main.mGoalObj.TypeId;
						}
						main.mMyTaskHelper.createRow(main.mLayout, main.mGoalObj,
								MyTaskHelper.GOAL_TYPE_DAY);
					}
					// The add button writes the day summary, so only the owner sees it, and only
					// while the day has no summary (SummeryId "0" or none).
					boolean hasSummary = Ext.isNotNull(main.mGoalObj)
							&& Ext.isNotNullOrEmpty(main.mGoalObj.SummeryId)
							&& !main.mGoalObj.SummeryId.equals("0");
					main.mAddGoal.setVisibility(main.mIsMySelf && !hasSummary ? View.VISIBLE
							: View.INVISIBLE);
					// This runs even when no goal came back, with mGoalObj null.
					main.mMyTaskHelper.createScoreView(main.mGoalObj, main.mLayout,
							MyTaskHelper.GOAL_TYPE_DAY);
				}
			}
		});
	}
}
