/*
 * Builds and runs the KPI scoring panel for one task inside a MyTaskPage. The constructor starts
 * an async fetch, and the panel is added to rootLayout only if the result's Tag equals
 * ENABLE_KPI_CHECK and its first entity has KPI items. Each item gets a row that is read-only, an
 * inline score field (ScorePattern 1) or a button that opens ScoreItem for a detailed score, and
 * editing recalculates SumScore. Saving sends the whole KpiInfo, filled with creator, task and
 * target date, then asks the page to refresh scores for the goal type.
 */
package com.ixrefen.client;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.DataPortal;
import com.ixrefen.common.DateHelper;
import com.ixrefen.common.DoubleHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.domain.KpiInfo;
import com.ixrefen.domain.KpiItemInfo;
import com.ixrefen.domain.MyTaskInfo;
import com.ixrefen.domain.ServiceType;
import com.ixrefen.domainbase.EmptyEntity;

import java.util.Calendar;

public class KpiScore {
	/**
	 * Compared with the fetched result's Tag to decide whether the scoring panel is shown at all.
	 */
	private static final String ENABLE_KPI_CHECK = "1";
	/**
	 * Turns a Percentage such as 30 into the factor 0.3.
	 */
	private static final double PERCENTAGE = 0.01;
	private LinearLayout rootLayout;
	private MyTaskPage main;
	private MyTaskInfo goal;
	private KpiInfo kpi;
	/**
	 * The item whose detail scoring window was last opened. updateItemScore writes into it and
	 * does nothing while it is still null.
	 */
	private KpiItemInfo scoreItem;
	private String goalType, beginDate, endDate;
	/**
	 * Set by hasScoreLimit as soon as any item has a scoring right; it decides whether the save
	 * button and remark field are shown.
	 */
	private boolean hasSave = false;

	public KpiScore(MyTaskPage goalMain, LinearLayout rootLayout, MyTaskInfo data, String goalType, String beginDate, String endDate) {
		main = goalMain;
		this.rootLayout = rootLayout;
		goal = data;
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.goalType = goalType;
		getKpi();
	}

	private void getKpi() {

		main.asyncData(new AsyncData() {

			@Override
			public Object fetch() {
				// Without a goal, the type id is sent as empty and the scheme id as 0.
				return DataHelper.getGoalKpi(main.mEmployee.typeId, Ext.isNotNull(goal) ? goal.TypeId : "", beginDate, endDate, goal != null ? goal.TaskSetSchemeId : 0, goalType);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void after(Object result) {
				FetchResult<KpiInfo> result2 = Ext.checkResult((FetchResult<KpiInfo>) result, false);
				if (Ext.isNotNull(result2) && result2.Tag.equals(ENABLE_KPI_CHECK)) {
					setScoreView(result2);
				}
			}
		});
	}

	private void setScoreView(FetchResult<KpiInfo> result) {
		// Only the first entity is used, so the result must hold at least one.
		kpi = result.Entities.get(0);

		if (Ext.isNotNullOrEmpty(kpi.KpiList)) {
			rootLayout.addView(main.inflate(R.layout.kpi_score));
			LinearLayout list = (LinearLayout) rootLayout.findViewById(R.id.goal_score_listLayout);
			// Pattern 3 relabels the score column.
			if (kpi.ScorePattern == 3) {
				Ext.setTextView("平均得分", rootLayout, R.id.goal_score_scoreColumnName);
			}

			if (Ext.isNotNullOrEmpty(kpi.KpiList)) {
				for (KpiItemInfo data : kpi.KpiList) {
					list.addView(createScoreRow(data));
				}

				// Must run after every row is created, because createScoreRow sets hasSave through
				// hasScoreLimit, and this method reads hasSave to show or hide the save button.
				setTotalModeOption();
			}

			setScoreLog();
		}

	}

	private void setTotalModeOption() {
		// Only pattern 1 has a total row and a manual save. Other patterns hide them, and their
		// scores are saved from updateItemScore.
		if (kpi.ScorePattern == 1) {
			// A stored total of 0 leaves the total field at its layout default.
			if (kpi.SumScore != 0)
				Ext.setTextView(Double.toString(kpi.SumScore), rootLayout, R.id.goal_score_totalScore);

			if (hasSave) {
				Ext.setOnClick(rootLayout, R.id.goal_score_btnSave, saveClick);
			} else {
				Ext.setGone(rootLayout, R.id.goal_score_btnSave, R.id.goal_score_remarkLayout);
			}

		} else {
			Ext.setGone(rootLayout, R.id.goal_score_totalRow, R.id.goal_score_remarkLayout, R.id.goal_score_btnSave);
		}

	}

	private View.OnClickListener saveClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Ext.isNotNull(kpi) && Ext.isNotNullOrEmpty(kpi.KpiList)) {
				// The remark field is copied into the comment just before saving.
				kpi.Comment = Ext.getEditText(rootLayout, R.id.goal_score_remark);
				save();
			}
		}
	};

	private void save() {
		// Fills the identifying fields on kpi before the async save, since fetch sends the whole
		// object.
		setSaveOption();

		main.asyncData(new AsyncData() {

			@Override
			public Object fetch() {
				return DataPortal.Save(ServiceType.SaveGoalKpi.toString(), kpi);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void after(Object result) {
				FetchResult<EmptyEntity> result3 = Ext.checkResult((FetchResult<EmptyEntity>) result, false);
				if (Ext.isNotNull(result3)) {
					main.showToast("评分保存成功！");
					main.scoreRefresh(goalType);
				}
			}
		});
	}

	private void setScoreLog() {
		// The log button appears only when the KPI has a score and KpiSocreLogView allows it; the
		// log is opened for beginDate.
		if (Ext.isNotNull(kpi) && kpi.HasScore && kpi.KpiSocreLogView) {
			Ext.setOnClick(rootLayout, R.id.goal_score_btnLog, new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					KpiScoreLog.startActivity(main, main.mEmployee.typeId, goalType, kpi.TypeId, beginDate);
				}
			});
		} else {
			Ext.setGone(rootLayout, R.id.goal_score_btnLog);
		}

	}

	/**
	 * Weighted total: each score times its Percentage times 0.01. For example, a score of 80 at
	 * 30% adds 24. The total, including 0, is stored in SumScore and displayed.
	 */
	private void calculateTotal() {
		if (kpi == null || kpi.KpiList == null) {
			return;
		}

		double total = 0;
		for (KpiItemInfo data : kpi.KpiList) {
			// Pattern 1 counts only positive Score values. Other patterns sum ScoreDetail, and
			// negative values count, e.g. ScoreDetail -5 at 20% subtracts 1.
			if (kpi.ScorePattern == 1) {
				if (data.Score > 0) {
					double temp = DoubleHelper.mul(DoubleHelper.mul(data.Score, data.Percentage), PERCENTAGE);
					total = DoubleHelper.add(total, temp);
				}
			} else {
				if (data.ScoreDetail != 0) {
					double temp = DoubleHelper.mul(DoubleHelper.mul(data.ScoreDetail, data.Percentage), PERCENTAGE);
					total = DoubleHelper.add(total, temp);
				}
			}
		}

		kpi.SumScore = total;
		Ext.setTextView(Double.toString(kpi.SumScore), rootLayout, R.id.goal_score_totalScore);
	}

	public void updateItemScore(KpiItemInfo data) {
		// Applies values returned from detail scoring to scoreItem, records the changed item's id
		// and its remark as the comment, then recalculates and saves immediately.
		if (Ext.isNotNull(scoreItem)) {
			scoreItem.Score = kpi.ScorePattern == 2 ? data.Score : data.ScoreDetail;
			scoreItem.ScoreDetail = data.ScoreDetail;
			kpi.NowRightKpiTypeID = data.TypeId;
			kpi.Comment = data.ScoreRemark;

			calculateTotal();
			save();
		}
	}

	private void setSaveOption() {
		kpi.TaskCreatorTypeId = main.mEmployee.typeId;
		if (goal != null) {
			kpi.TaskTypeId = goal.TypeId;
		}

		kpi.TargetDate = beginDate;
	}

	private boolean hasScoreLimit(KpiItemInfo data) {
		// A right value of 1 allows scoring. The first allowed item turns hasSave on, and it is
		// never turned off.
		boolean result = data.HaveScoreRight == 1;
		if (result && !hasSave) {
			hasSave = true;
		}
		return result;
	}

	// When the score day check is on, scoring is only allowed within ScoreInDays after the goal's end date.
	private boolean hasEditLimit() {
		boolean result = false;
		if (kpi.CheckScoreDay && kpi.ScoreInDays != 0) {
			Calendar today = DateHelper.getToday();
			Calendar endDay = DateHelper.getCalendar(main.mMyTaskHelper.getGoalEndDate(goalType));
			// On or before the end date, scoring is not yet allowed. For example, an end date on
			// the 10th with ScoreInDays 3 opens editing after the 10th through the 13th.
			if (today.compareTo(endDay) <= 0) {
				return result;
			}

			endDay.add(Calendar.DATE, kpi.ScoreInDays);
			if (today.compareTo(endDay) <= 0) {
				result = true;
			}

		} else {
			result = true;
		}

		return result;
	}

	private View createScoreRow(final KpiItemInfo data) {
		View rowView = main.inflate(R.layout.kpi_score_item);
		Ext.setTextView(data.Name, rowView, R.id.goal_score_item_name);
		Ext.setTextView(data.Percentage + "%", rowView, R.id.goal_score_item_scale);
		EditText scoreEdit = (EditText) rowView.findViewById(R.id.goal_score_item_score);
		// A score of 0 leaves the field empty.
		if (data.Score != 0)
			scoreEdit.setText(Double.toString(data.Score));

		// hasScoreLimit is evaluated first on every row, so hasSave is set even when hasEditLimit
		// then makes the row read-only.
		if (hasScoreLimit(data) && hasEditLimit()) {
			if (kpi.ScorePattern == 1) {
				setEditText(data, rowView, scoreEdit);
			} else {
				setEditWindow(data, rowView, scoreEdit);
			}

		} else {
			scoreEdit.setBackgroundColor(main.getResources().getColor(R.color.bgInvalid));
			scoreEdit.setEnabled(false);
			Ext.setGone(rowView, R.id.goal_score_item_btnScore);
		}
		return rowView;
	}

	private void setEditWindow(final KpiItemInfo data, View rowView, EditText scoreEdit) {
		// The field stays read-only, because scores are entered in ScoreItem (request code 125),
		// and scoreItem records which item the result belongs to.
		scoreEdit.setBackgroundColor(main.getResources().getColor(R.color.bgInvalid));
		scoreEdit.setEnabled(false);
		Ext.setOnClick(rowView, R.id.goal_score_item_btnScore, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scoreItem = data;
				ScoreItem.startActivity(main, 125, kpi, scoreItem);
			}
		});
	}

	private void setEditText(final KpiItemInfo data, View rowView, final EditText scoreEdit) {
		Ext.setGone(rowView, R.id.goal_score_item_btnScore);
		// The item is kept in the tag so the watcher updates this row's own item.
		scoreEdit.setTag(data);
		scoreEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				KpiItemInfo temp = (KpiItemInfo) scoreEdit.getTag();
				if (Ext.isNotNull(temp)) {
					double score = 0;
					if (Ext.isNotNullOrEmpty(scoreEdit.getText().toString())) {
						try {
							// Empty or unparsable text counts as 0; for example, "8a" sets Score
							// to 0, which drops it from the pattern 1 total.
							score = Double.parseDouble(scoreEdit.getText().toString());
						} catch (NumberFormatException e) {
							score = 0;
						}
					}

					temp.Score = score;
					calculateTotal();
				}
			}

		});
	}
}
