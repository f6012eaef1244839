package com.ixrefen.client.record;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * RecordImp on android.media.MediaRecorder: each take goes to a new
 * <externalRoot>/<millis>.m4a file (AAC in MPEG-4).
 */
public class AudioRecorder implements RecordImp {
	private MediaRecorder mRecorder;
	private String mFilePath;

	/**
	 * Builds a prepared recorder that writes the microphone to path. Shared with RecordButton1Util.
	 */
	static MediaRecorder createRecorder(String path) throws IOException {
		MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(path);
			recorder.prepare();
		} catch (IOException | RuntimeException e) {
			recorder.release();
			throw e;
		}
		return recorder;
	}

	/**
	 * Picks a new file and prepares the recorder. Throws IllegalStateException when it can't be
	 * prepared.
	 */
	@Override
	public void ready() {
		release();
		mFilePath = new File(Environment.getExternalStorageDirectory(),
				System.currentTimeMillis() + ".m4a").getAbsolutePath();
		try {
			mRecorder = createRecorder(mFilePath);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Throws a RuntimeException when recording can't start (for example without a microphone);
	 * the recorder is released then.
	 */
	@Override
	public void start() {
		if (mRecorder == null) {
			throw new IllegalStateException("ready() was not called");
		}
		try {
			mRecorder.start();
		} catch (RuntimeException e) {
			release();
			throw e;
		}
	}

	/**
	 * Always releases the recorder. Throws a RuntimeException when the take holds no data (stopped
	 * right after start), in which case the file is useless.
	 */
	@Override
	public void stop() {
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} finally {
			release();
		}
	}

	/**
	 * Highest amplitude since the last call, 0 when not recording.
	 */
	@Override
	public double getAmplitude() {
		return mRecorder != null ? mRecorder.getMaxAmplitude() : 0;
	}

	@Override
	public String getFilePath() {
		return mFilePath;
	}

	/**
	 * Deletes the file of the last take, if any.
	 */
	@Override
	public void deleteOldFile() {
		if (mFilePath != null) {
			new File(mFilePath).delete();
			mFilePath = null;
		}
	}

	private void release() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}
}
