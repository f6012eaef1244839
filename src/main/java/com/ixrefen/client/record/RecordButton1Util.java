package com.ixrefen.client.record;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Recorder and player behind RecordButton1: records to the path set by setAudioPath, plays a file
 * and reports the input level.
 */
public class RecordButton1Util {
	private String mAudioPath;
	private MediaRecorder mRecorder;
	private MediaPlayer mPlayer;

	public void setAudioPath(String path) {
		this.mAudioPath = path;
	}

	/**
	 * Starts recording to the audio path. A failure is only logged and leaves nothing recording.
	 */
	public void recordAudio() {
		stopRecord();
		try {
			mRecorder = AudioRecorder.createRecorder(mAudioPath);
			mRecorder.start();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
			}
		}
	}

	/**
	 * Safe to call again or when nothing is recording.
	 */
	public void stopRecord() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// Stopped right after start: no data was written.
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * Plays the file from the start, ending any earlier playback.
	 */
	public void startPlay(String path) {
		stopPlay();
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(path);
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlay();
				}
			});
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			stopPlay();
		}
	}

	private void stopPlay() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * Input level 0 (silent or not recording) to 7, from the highest amplitude since the last call.
	 */
	public int getVolumn() {
		if (mRecorder == null) {
			return 0;
		}
		return mRecorder.getMaxAmplitude() * 8 / 32768;
	}
}
