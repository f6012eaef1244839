/*
 * Screen for entering a score adjustment for one KPI item. startActivity puts the item and its KPI
 * into the DATA_KEY_0 and DATA_KEY_1 extras, and init reads them back to fill the name,
 * description and current total. For ScorePattern 2, the total previews the item score plus the
 * typed value while the user types. On the action button, validate adds a nonzero number to the
 * item's score and records it as the detail with a remark. The updated item then goes back as
 * DATA_KEY_0 with RESULT_OK.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.ixrefen.common.Convert;
import com.ixrefen.common.Ext;
import com.ixrefen.common.RegexHelper;
import com.ixrefen.common.ui.Form;
import com.ixrefen.domain.KpiInfo;
import com.ixrefen.domain.KpiItemInfo;

public class ScoreItem extends Form {
	public static void startActivity(Activity context, int requestCode, KpiInfo kpi, KpiItemInfo item) {
		Intent intent = new Intent(context, ScoreItem.class);
		intent.putExtra("DATA_KEY_0", item);
		intent.putExtra("DATA_KEY_1", kpi);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	public void initForm(Bundle savedInstanceState) {
		setContentView(R.layout.score_item);
		init();
	}

	private KpiInfo kpi;
	private KpiItemInfo data;

	private void init() {
		// The extras are read under the same keys that startActivity wrote them to, so this screen
		// expects to be opened through that method.
		this.data = (KpiItemInfo) getIntent().getSerializableExtra("DATA_KEY_0");
		this.kpi = (KpiInfo) getIntent().getSerializableExtra("DATA_KEY_1");

		// score pattern 3: the total shows an average
		if (kpi.ScorePattern == 3)
			Ext.setTextView("平均得分", this, R.id.score_item_totalName);

		Ext.setTextView(data.Name, this, R.id.score_item_name);
		Ext.setTextView(data.Description, this, R.id.score_item_content);
		Ext.setTextView(Double.toString(data.Score), this, R.id.score_item_total);

		EditText scoreEdit = (EditText) findViewById(R.id.score_item_score);
		scoreEdit.addTextChangedListener(textChanged);
	}

	TextWatcher textChanged = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable edit) {
			String score = edit.toString();

			// score pattern 2: preview the summed total while typing
			boolean canTotalScore = (kpi.ScorePattern == 2) && Ext.isNotNullOrEmpty(score) && RegexHelper.isNumberSigned(score);
			// With data.Score 80 and "5" typed, the total shows 85.0. Text that fails the checks
			// leaves the last shown total in place.
			if (canTotalScore)
				Ext.setTextView(Double.toString(data.Score + Convert.toDouble(score)), ScoreItem.this, R.id.score_item_total);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	/**
	 * Rejects empty, non-numeric and zero input with a toast. On success it changes data in place:
	 * with Score 80 and input 5, Score becomes 85 and ScoreDetail 5.
	 */
	private boolean validate() {
		boolean ret = false;
		String temp = Ext.getEditText(this, R.id.score_item_score);
		if (Ext.isNotNullOrEmpty(temp) && RegexHelper.isNumberSigned(temp)) {
			double score = Double.parseDouble(temp);
			if (score == 0)
				showToast("请输入非零分数！");
			else {
				data.Score = data.Score + score;
				data.ScoreDetail = score;
				data.ScoreRemark = Ext.getEditText(this, R.id.score_item_remark);
				ret = true;
			}
		} else {
			showToast("请输入非零分数！");
		}
		return ret;
	}

	@Override
	public void actionClick(View v) {
		// Because validate adds to data.Score, the screen finishes right after a success, so the
		// same entry is added only once.
		if (validate()) {
			setResult(Activity.RESULT_OK, new Intent().putExtra("DATA_KEY_0", data));
			finish();
		}
	}
}
