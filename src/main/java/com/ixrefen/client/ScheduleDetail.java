/*
 * Shows one schedule item. On start it reads the item id from the launching intent, loads the
 * user's permissions to show or hide the edit buttons, and loads the item itself. Once the item
 * arrives it is kept in mData, its body is rendered by a web page built from the item's TypeId,
 * and its attachments are listed. Toolbar buttons open editor or comment screens with request
 * codes 100 to 102, and onActivityResult turns their results into saves that end by reloading the
 * web page. Marking the item finished saves it and closes the screen through finishOk.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ixrefen.client.form.FileForm;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.DataPortal;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.domain.AnnexInfo;
import com.ixrefen.domain.CommentInfo;
import com.ixrefen.domain.PermissionInfo;
import com.ixrefen.domain.ScheduleInfo;
import com.ixrefen.domain.ServiceType;
import com.ixrefen.domain.BusinessType;
import com.ixrefen.domainbase.EmptyEntity;
import com.ixrefen.domainbase.EntityBase;

/**
 * 日程安排
 * 
 */
public class ScheduleDetail extends FileForm {


	/**
	 * 入口
	 */

	public static void startActivity(Activity activity, int requestCode,
			String typeId) {

		// initForm expects the item id under the extra key "DATA_KEY_0".
		ExtIntent.startActivity(activity, ScheduleDetail.class, requestCode,
				typeId);
	}

	/**
	 * Null until getData's result arrives; refreshWebPage, setFinished and the result handlers all
	 * read it.
	 */
	private ScheduleInfo mData;

	private String mTypeId;

	@Override
	public void initForm(Bundle savedInstanceState) {
		setContentView(R.layout.schcedule_detail);
		mTypeId = getIntent().getStringExtra("DATA_KEY_0");

		getLimit();
		getData();
	}

	/**
	 * Reloads the web view from the server page for mData.TypeId, passing the user hash; it
	 * dereferences mData, so callers reach it only after getData has stored the item.
	 */
	private void refreshWebPage() {
		WebView mContent = findViewById(R.id.calendar_detail_content);
		Ext.disableLongClick(mContent);

		Ext.loadUrl(mContent,String.format(Ext.WEB_SITE_URL
				+ "/Service/ToDoDetail.aspx?uhash=%1$s&objectType=%2$s&typeId=%3$s&isContent=%4$s",
				getUserHash(), "Schedule", mData.TypeId, null));

	}

	private void getLimit() {
		asyncData(false, new AsyncData() {

			@Override
			public Object fetch() {
				return DataHelper.GetLimit(Integer.toString(15),
						getUserTypeId(), "", mTypeId);
			}

			@Override
			public void after(Object resultObj) {
				@SuppressWarnings("unchecked")
				FetchResult<PermissionInfo> result = (FetchResult<PermissionInfo>) Ext
						.checkResult((FetchResult<?>) resultObj, false);
				// Only the first PermissionInfo is read: EditSchedule controls the add-result
				// button and IsModifyContent the edit-content button. If no entity comes back,
				// neither visibility is changed and the layout defaults stand.
				if (Ext.hasEntityList(result)) {
					PermissionInfo limit = result.Entities.get(0);
					if (!limit.EditSchedule) {
						Ext.setGone(mThis, R.id.calendar_detail_addResult);
					} else {
						Ext.setVisible(mThis, R.id.calendar_detail_addResult);
					}

					if (!limit.IsModifyContent) {
						Ext.setGone(mThis, R.id.calendar_detail_btnEditContent);
					} else {
						Ext.setVisible(mThis,
								R.id.calendar_detail_btnEditContent);
					}

				}
			}
		});
	}

	@Override
	public void actionClick(View v) {
		// These request codes are the ones onActivityResult dispatches on: 100 edit, 101 result,
		// 102 remark.
		switch (v.getId()) {

		case R.id.calendar_detail_btnEditContent:
			EditSchcedule.startActivity(mThis, 100, mData.TypeId);
			break;
		case R.id.calendar_detail_addResult:
			AddComment.startActivity(mThis, 101, null, null, 0);
			break;
		case R.id.calendar_detail_addRemark:
			AddComment.startActivity(mThis, 102, null, null, 1, false);
			break;
		case R.id.calendar_detail_finish:
			setFinished();
			break;

		default:
			break;
		}
	}

	private void setFinished() {
		// Nothing happens until the item has loaded. Status is set to 1 locally before the save,
		// and only the TypeId is copied into the object sent to SaveScheduleComplete.
		if (mData != null) {
			mData.Status = 1;
			final ScheduleInfo temp = new ScheduleInfo();
			temp.TypeId = mData.TypeId;
			asyncData(new AsyncData() {
				@Override
				public Object fetch() {
					return DataPortal.Save(
							ServiceType.SaveScheduleComplete.toString(), temp);
				}

				@SuppressWarnings("unchecked")
				@Override
				public void after(Object resultObj) {
					FetchResult<EmptyEntity> result = (FetchResult<EmptyEntity>) Ext
							.checkResult((FetchResult<?>) resultObj, false);
					// finishOk runs only when checkResult returns a result; otherwise the screen
					// stays open.
					if (result != null) {
						finishOk(true);
					}
				}
			});

		}
	}

	private void getData() {
		asyncData(new AsyncData() {
			@Override
			public Object fetch() {
				return DataHelper.getScheduleDetail(mTypeId);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void after(Object resultObj) {
				FetchResult<ScheduleInfo> result = (FetchResult<ScheduleInfo>) Ext
						.checkResult((FetchResult<?>) resultObj, false);
				// On success the item is kept and rendered, the finish button is hidden for an
				// item already at Status 1, and then its files are listed; with no entity the
				// toolbar is hidden instead.
				if (Ext.hasEntityList(result)) {
					mData = result.Entities.get(0);
					refreshWebPage();
					if (mData.Status == 1) {
						Ext.setGone(ScheduleDetail.this, R.id.calendar_detail_finish);
					}
					getFileList(15, mTypeId, R.id.fileLayout);
				} else {
					Ext.setGone(mThis, R.id.toolBar);
				}
			}
		});

		// Runs right after the request is issued, not from after().
		Globals.updateMessage(mThis);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {

			// Only RESULT_OK results are handled; code 100 only reloads the page.
			if (requestCode == 100) {
				refreshWebPage();
			} else if (requestCode == 101) {
				// The add-result screen returns plain text, so a new CommentInfo is built around
				// it, while the remark screen at 102 returns a whole CommentInfo. Both are tied to
				// this schedule and stamped with the current user's name before saving.
				CommentInfo obj = new CommentInfo();
				obj.Content = data.getStringExtra("DATA_KEY_0");
				obj.CoObjectType = BusinessType.Schedule;
				obj.CoObjectTypeId = mData.TypeId;
				obj.Name = getUserName();
				save(ServiceType.SaveScheduleResult, obj);
			} else if (requestCode == 102) {
				CommentInfo obj = (CommentInfo) data
						.getSerializableExtra("DATA_KEY_0");
				obj.CoObjectType = BusinessType.Schedule;
				obj.CoObjectTypeId = mData.TypeId;
				obj.Name = getUserName();
				save(ServiceType.SaveComment, obj);

			}
		}
	}

	/**
	 * Posts the entity under the given service type and reloads the page when checkResult yields a
	 * non-null result.
	 */
	private void save(final ServiceType serviceType,
			final EntityBase data) {
		asyncData(new AsyncData() {

			@Override
			public Object fetch() {
				return DataPortal.Save(serviceType.toString(), data);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void after(Object resultObj) {
				FetchResult<EmptyEntity> result = (FetchResult<EmptyEntity>) Ext
						.checkResult((FetchResult<?>) resultObj, false);
				if (Ext.isNotNull(result)) {
					refreshWebPage();
				}
			}
		});
	}

	private void setFiles() {
		LinearLayout fileList = findViewById(R.id.fileLayout);
		// Each attachment's NotShowImage is set to the inverse of ShowScheduleAnnex before the
		// view is built; with no attachments the file area is hidden.
		if (Ext.isNotNullOrEmpty(mData.Annexs)) {
			for (AnnexInfo obj : mData.Annexs) {
				obj.NotShowImage = !Globals.CONFIG.ShowScheduleAnnex;
			}
			ViewFile.createView(this, fileList, mData);
		} else {
			fileList.setVisibility(View.GONE);
		}
	}
}
