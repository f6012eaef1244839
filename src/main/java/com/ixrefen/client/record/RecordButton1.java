/*
 * A button that records audio while held and plays it back once a recording exists. Pressing shows
 * a dialog and starts recording into a file made at construction. A worker thread polls the volume
 * every 300 ms and posts it to a handler on the UI thread. The handler forwards it to the volume
 * listener, or finishes the recording when the 60 s limit is hit. Releasing the press finishes the
 * recording, or cancels it if the finger ends well above the button. After a successful recording,
 * the tag holds the file path and presses play it.
 */
package com.ixrefen.client.record;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.ixrefen.common.ui.Form;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 录音按钮
 */
public class RecordButton1 extends Button {
    /**
     * Maximum recording length in milliseconds (60 s). The polling thread checks it.
     */
    private static final int MAX_INTERVAL_TIME =  60000;
    /**
     * Recordings shorter than this many milliseconds are thrown away as too short.
     */
    private static final int MIN_INTERVAL_TIME = 700;
    private long mStartTime;
    private Dialog mRecordDialog;
    private String mAudioFile;

    private RecordButton1Util mAudioUtil;
    private Handler mVolumeHandler;
    private ObtainDecibelThread mThread;
    public OnFinishedRecordListener mFinishedListerer;
    public OnVolumeChangeListener mVolumeListener;
    public interface OnFinishedRecordListener{
        void onFinishedRecord(String audioPath,int time);
        void onCancleRecord();
    }

    public interface OnVolumeChangeListener{
        void onVolumeChange(Dialog mDialog,int curVolume);
    }

    public RecordButton1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The handler keeps only a weak reference to the button, so a pending message does not
        // hold the view alive.
        mVolumeHandler = new ShowVolumeHandler(this);
        mAudioUtil =    new RecordButton1Util();
        initSavePath();
    }

    /**
     * Message code -1 means the length limit was reached and the recording is finished. Any other
     * code is taken as a volume level for the listener.
     */
    static class ShowVolumeHandler extends Handler {
        private final WeakReference<RecordButton1> mOuterInstance;

        public ShowVolumeHandler(RecordButton1 outer){
            mOuterInstance = new WeakReference<>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            RecordButton1 outerButton = mOuterInstance.get();
            if(msg.what != -1){
                if(outerButton.mVolumeListener != null)
                    outerButton.mVolumeListener.onVolumeChange(outerButton.mRecordDialog,msg.what);
            }else
                outerButton.finishRecord();
        }
    }

    public RecordButton1(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mVolumeHandler = new ShowVolumeHandler(this);
        this.mAudioUtil =    new RecordButton1Util();
        initSavePath();
    }

    public RecordButton1(Context context) {
        super(context);
        this.mVolumeHandler = new ShowVolumeHandler(this);
        this.mAudioUtil =    new RecordButton1Util();
        initSavePath();
    }

    /**
     * The tag is only set after a recording is kept, so null means there is nothing to play yet.
     */
    public String getAudioPath(){
        return (String) getTag();
    }

    private void startPlay(){
        mAudioUtil.startPlay(mAudioFile);
    }
    private void initSavePath(){
        // The file is named from the current time in milliseconds, such as "<millis>.m4a", in the
        // root of external storage.
        File f = new File(Environment.getExternalStorageDirectory(),System.currentTimeMillis() + ".m4a");
        // If the file already exists, or creating it fails, mAudioFile stays null. Touches on the
        // button are then ignored.
        if (!f.exists())
            try {
                f.createNewFile();
                this.mAudioFile = f.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAudioFile == null) return false;
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // With no tag, a press starts recording. Once the tag is set, a press does nothing
                // and only the release plays the file.
                if (this.getTag() == null)
                    initlization();
                break;
            case MotionEvent.ACTION_UP:
                if(this.getTag() == null)
                    if(event.getY() < -50)
                        cancelRecord();
                    else
                        finishRecord();
                else
                    startPlay();
                break;
            default:
                break;
        }

        return true;
    }

    private void initlization() {
        mStartTime = System.currentTimeMillis();
        // The dialog is created once and reused. Its dismiss listener also stops recording, so
        // stopRecording may run twice.
        if(mRecordDialog == null){
            mRecordDialog = new Dialog(this.getContext());
            mRecordDialog.setOnDismissListener(onDismiss);
        }
        mRecordDialog.show();

        startRecording();
    }
    private void finishRecord(){
        stopRecording();
        mRecordDialog.dismiss();
        // For example, a 500 ms press shows a toast and deletes the file. The tag stays null, so
        // the next press records again into the same path.
        if(System.currentTimeMillis() - mStartTime < MIN_INTERVAL_TIME){
            ((Form)this.getContext()).showToast("录音太短！");
            File file = new File(mAudioFile);
            file.delete();
        }else{
            if(mFinishedListerer != null)
                mFinishedListerer.onFinishedRecord(mAudioFile,(int)((System.currentTimeMillis() - mStartTime)/ 1000));
            this.setText("播放");
            // Setting the tag switches the button from recording mode to playback mode.
            this.setTag(mAudioFile);
        }
    }
    private void cancelRecord(){
        stopRecording();
        mRecordDialog.dismiss();
        File file = new File(mAudioFile);
        file.delete();
        if(mFinishedListerer != null)
            mFinishedListerer.onCancleRecord();
    }
    private void startRecording(){
        mAudioUtil.setAudioPath(mAudioFile);
        mAudioUtil.recordAudio();
        mThread = new ObtainDecibelThread();
        mThread.start();
    }
    private void stopRecording(){
        // Clearing mThread after exit lets a second call, for example from the dismiss listener,
        // skip the thread part.
        if (mThread != null) {
            mThread.exit();
            mThread = null;
        }
        if(mAudioUtil != null)
            mAudioUtil.stopRecord();
    }

    private final DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {
        public void onDismiss(final DialogInterface dialog) {
            stopRecording();
        }
    };

    private class ObtainDecibelThread extends Thread {

        /**
         * Volatile, so exit() called from the UI thread is seen by the polling loop.
         */
        private volatile boolean running = true;

        public void exit() {
            running = false;
        }
        @Override
        public void run() {
            while (running) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Once 60,000 ms have passed, this posts the -1 code. The handler then finishes
                // the recording on the UI thread.
                if(System.currentTimeMillis() - mStartTime >= MAX_INTERVAL_TIME)
                    mVolumeHandler.sendEmptyMessage(-1);
                if(mAudioUtil != null && running)
                {
                    int volume = mAudioUtil.getVolumn();
                    // A volume of 0 is not posted, so the listener only hears non-zero levels.
                    if (volume != 0)
                        mVolumeHandler.sendEmptyMessage(volume);
                }else
                    exit();
            }
        }

    }
}
