package com.ixrefen.client.record;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

/**
 * Press-and-hold voice button: recording runs while the button is held and ends on release. A
 * kept take's file path is put in the button's tag (callers read getTag()); the tag is null while
 * nothing usable has been recorded. Recording is off until setAudioRecord gives a recorder.
 */
public class RecordButton extends Button {
	/** Takes shorter than this (ms) are deleted. */
	private static final int MIN_INTERVAL_TIME = 700;
	private RecordImp mAudioRecorder;
	private boolean mRecording;
	private long mStartTime;
	private CharSequence mIdleText;

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAudioRecord(RecordImp recorder) {
		this.mAudioRecorder = recorder;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAudioRecorder == null || !isEnabled()) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRecord();
			break;
		case MotionEvent.ACTION_UP:
			finishRecord(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			finishRecord(false);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Leaving the screen while held drops the take.
		finishRecord(false);
		super.onDetachedFromWindow();
	}

	/**
	 * A new take replaces the previous one, whose file is deleted.
	 */
	private void startRecord() {
		if (mRecording) {
			return;
		}
		if (getTag() != null) {
			mAudioRecorder.deleteOldFile();
			setTag(null);
		}
		try {
			mAudioRecorder.ready();
			mAudioRecorder.start();
		} catch (RuntimeException e) {
			mAudioRecorder.deleteOldFile();
			showToast("无法录音！");
			return;
		}
		mRecording = true;
		mStartTime = System.currentTimeMillis();
		mIdleText = getText();
		setPressed(true);
		setText("松开结束");
	}

	/**
	 * keep false drops the take. A take is kept only when it lasted MIN_INTERVAL_TIME and the
	 * recorder stopped cleanly.
	 */
	private void finishRecord(boolean keep) {
		if (!mRecording) {
			return;
		}
		mRecording = false;
		setPressed(false);
		setText(mIdleText);
		boolean stopped;
		try {
			mAudioRecorder.stop();
			stopped = true;
		} catch (RuntimeException e) {
			stopped = false;
		}
		if (!keep) {
			mAudioRecorder.deleteOldFile();
		} else if (!stopped || System.currentTimeMillis() - mStartTime < MIN_INTERVAL_TIME) {
			mAudioRecorder.deleteOldFile();
			showToast("录音太短！");
		} else {
			setTag(mAudioRecorder.getFilePath());
		}
	}

	private void showToast(String msg) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
