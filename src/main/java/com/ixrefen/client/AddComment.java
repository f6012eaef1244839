/*
 * Screen for entering a comment of up to 500 characters, optionally with a voice recording, that
 * returns the result to its caller. The startActivity overloads chain into the full one, which
 * packs the title, content, audio switch, source and flag into DATA_KEY_0 to DATA_KEY_4. initForm
 * reads these extras back, sets up or hides the record button, and loads existing remarks when a
 * source is given. actionClick validates the text and, depending on mFlag, returns either the
 * plain text or a CommentInfo. When a recording is attached, it first runs upload, whose callbacks
 * are counted by afterUploaded to decide when to finish.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrefen.client.record.AudioRecorder;
import com.ixrefen.client.record.RecordButton;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.DateHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.UploadResult;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.Form;
import com.ixrefen.domain.AnnexInfo;
import com.ixrefen.domain.CommentInfo;
import com.ixrefen.domain.RemarkInfo;
import com.ixrefen.domain.SignInInfo;

import java.io.File;
import java.util.ArrayList;

public class AddComment extends Form {
	private boolean enableAudio;
	private SignInInfo mSource;
	private int mFlag;
	private RecordButton btnRecord;
	private CommentInfo remarkInfo = new CommentInfo();
	/**
	 * These counters are shared between upload, which resets them, and the afterUploaded
	 * callbacks, which advance them.
	 */
	private int successCount;
	private int failedCount;
	private int totalCount;

	/**
	 * Audio is off and no source is passed.
	 */
	public static void startActivity(Activity context, int requestCode,
			String title, String content, int Flag) {
		startActivity(context, requestCode, title, content, Flag, false);
	}

	public static void startActivity(Activity context, int requestCode,
			String title, String content, int Flag, boolean enableAudio) {
		startActivity(context, requestCode, title, content, Flag, enableAudio,
				null);
	}

	public static void startActivity(Activity context, int requestCode,
			String title, String content, int Flag, boolean enableAudio,
			SignInInfo source) {
		Intent intent = new Intent(context, AddComment.class);
		if (Ext.isNotNull(title)) {
			intent.putExtra("DATA_KEY_0", title);
		}
		if (Ext.isNotNull(content)) {
			intent.putExtra("DATA_KEY_1", content);
		}
		// The audio switch and Flag are always put, while the title, content and source are put
		// only when present.
		intent.putExtra("DATA_KEY_2", enableAudio);
		if (Ext.isNotNull(source)) {
			intent.putExtra("DATA_KEY_3", source);
		}
		intent.putExtra("DATA_KEY_4", Flag);
		if (requestCode > -1) {
			context.startActivityForResult(intent, requestCode);
		} else {
			context.startActivity(intent);
		}
	}

	@Override
	public void initForm(Bundle savedInstanceState) {
		setContentView(R.layout.add_content);
		if (getIntent().hasExtra("DATA_KEY_0"))
			Ext.setTextView(getIntent().getStringExtra("DATA_KEY_0"), this,
					R.id.add_content_title);
		if (getIntent().hasExtra("DATA_KEY_1"))
			Ext.setEditText(getIntent().getStringExtra("DATA_KEY_1"), this,
					R.id.add_content_text);
		if (getIntent().hasExtra("DATA_KEY_2"))
			enableAudio = getIntent().getBooleanExtra("DATA_KEY_2", false);
		if (getIntent().hasExtra("DATA_KEY_3"))
			mSource = (SignInInfo) getIntent().getSerializableExtra("DATA_KEY_3");
		if (getIntent().hasExtra("DATA_KEY_4"))
			mFlag = (Integer) getIntent().getSerializableExtra("DATA_KEY_4");
		// Annexs must exist before actionClick adds a recording to it.
		remarkInfo.Annexs = new ArrayList<AnnexInfo>();
		btnRecord = (RecordButton) find(R.id.btnRecord);
		if (enableAudio) {
			btnRecord.setAudioRecord(new AudioRecorder());
		} else {
			btnRecord.setVisibility(View.GONE);
		}
		// Earlier remarks are listed only when a source object identifies what they belong to.
		if (mSource != null)
			getData();
	}

	private void getData() {
		asyncData(new AsyncData() {

			@Override
			public Object fetch() {
				return DataHelper.GetCommentList(
						Integer.toString(mSource.ObjectType), mSource.TypeID);
			}

			@Override
			public void after(Object resultObj) {
				FetchResult<RemarkInfo> result = Ext.checkResult(
						(FetchResult<RemarkInfo>) resultObj, false);
				if (Ext.isNotNull(result)) {
					LinearLayout list = (LinearLayout) find(R.id.add_reply_list);
					// Old rows are removed first, so running this again does not duplicate the
					// list.
					if (list.getChildCount() > 0) {
						list.removeAllViews();
					}
					for (RemarkInfo data : result.Entities) {
						list.addView(createRow(data));
					}
				}
			}
		});
	}

	/**
	 * Uses a default user icon when no head photo is set, and hides the content view when the
	 * remark has no text.
	 */
	private View createRow(RemarkInfo data) {
		View view = inflate(R.layout.add_reply_item);
		ImageView icon_headPhoto = (ImageView) Ext.find(view, R.id.add_reply_item_icon);
		if (Ext.isNotNullOrEmpty(data.HeadPhoto)) {
			Globals.loadIcon(icon_headPhoto, data.HeadPhoto);
		} else {
		    icon_headPhoto.setImageDrawable(getResources().getDrawable(R.drawable.ic_default_user));
		}
		Ext.setTextView(data.CreatorName, view, R.id.add_reply_item_userName);
		Ext.setTextView(DateHelper.toDateTimeString(data.CreateDate), view, R.id.add_reply_item_createDate);
		if (Ext.isNotNullOrEmpty(data.Content)) {
			Ext.setTextView(data.Content, view, R.id.add_reply_item_content);
		} else {
			Ext.setGone(view, R.id.add_reply_item_content);
		}
		return view;
	}

	@Override
	public void actionClick(View v) {
		String text = Ext.getEditText(this, R.id.add_content_text);
		// Empty text or text longer than 500 characters is rejected; for example, 501 characters
		// shows the toast and nothing is returned.
		if (Ext.isNullOrEmpty(text) || text.length() > 500) {
			showToast("请输入内容(500字以内)！");
		} else if (mFlag == 1) {
			if (enableAudio) {
				remarkInfo.Content = text;
				// The recorder keeps the recording's file path in the button's tag; a null tag
				// means nothing was recorded, so the comment returns without uploading.
				if (btnRecord.getTag() != null) {
					String newPath = (String) btnRecord.getTag();
					File temp = new File(newPath);
					AnnexInfo fileInfo = new AnnexInfo();
					fileInfo.FilePath = newPath;
					fileInfo.FileName = temp.getName();
					remarkInfo.Annexs.add(fileInfo);
					upload();
				} else {
					finishOk(remarkInfo);
				}
			} else {
				remarkInfo.Content = text;
				finishOk(remarkInfo);
			}
		} else {
			finishOk(text);
		}
	}

	private void upload() {
		// The counters compare against this total. For example, one recording gives totalCount 1,
		// so the first callback completes the round.
		totalCount = remarkInfo.Annexs.size();
		successCount = 0;
		failedCount = 0;
		for (final AnnexInfo fileInfo : remarkInfo.Annexs) {
			if (Ext.isNotNullOrEmpty(fileInfo.FilePath)) {
				final File file = new File(fileInfo.FilePath);
				fileInfo.TempFilePath = fileInfo.FilePath;
				// The size is stored as the file's byte count in text form, and the extension gets
				// a leading dot.
				fileInfo.Size = Long.toString(file.length());
				fileInfo.ExtName = "." + Ext.getExtensionName(file.getName());
				asyncData("上传语音", new AsyncData() {
					@Override
					public Object fetch() {
						return Ext.uploadFile(file);
					}

					@Override
					public void after(Object resultObj) {
						afterUploaded(fileInfo, file, resultObj);
					}
				});
			}
		}
	}

	/**
	 * Synchronized so that counter updates from separate upload callbacks do not interleave.
	 */
	private synchronized void afterUploaded(AnnexInfo fileInfo, File file,
			Object resultObj) {
		UploadResult result = (UploadResult) resultObj;
		if (Ext.isNotNull(result) && result.mResponseCode == 200) {
			successCount++;
			// The server's returned path is kept on the attachment and as the comment's audio
			// path; with several successes, the last one sets AudioFilePath.
			fileInfo.TempPath = result.mResult;
			remarkInfo.AudioFilePath = result.mResult;
		} else {
			failedCount++;
			// A failed file is dropped from Annexs, so a retry adds it again.
			remarkInfo.Annexs.remove(fileInfo);
		}
		// Once every upload has reported, the screen finishes only if none of them failed.
		if ((successCount + failedCount) == totalCount) {
			if (failedCount == 0) {
				finishOk(remarkInfo);
			} else {
				showToast("语音上传失败！");
			}
		}
	}
}
