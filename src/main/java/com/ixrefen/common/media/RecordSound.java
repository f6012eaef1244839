/*
 * Records microphone audio as AMR narrowband in a 3GPP container to a file under FileSaveFolder.
 * Each start() builds a new MediaRecorder after releasing any existing one. end() and disponse()
 * stop and release the recorder. _isDisponse keeps a recorder from being released twice, and
 * finalize releases one left running.
 */
package com.ixrefen.common.media;

import android.media.MediaRecorder;

import com.ixrefen.common.Ext;
import com.ixrefen.common.IDisponse;
import com.ixrefen.common.IOHelper;
import com.ixrefen.common.exception.BusinessException;

import java.io.File;
import java.io.IOException;

public class RecordSound implements IDisponse {
	public RecordSound(String fileName) {
		_fileName = fileName;
		_isDisponse = false;
	}
	/**
	 * Defaults to a random name with the ".amr" extension.
	 */
	public RecordSound() {
		this(IOHelper.getFileNameByRandom(".amr"));
	}
	/**
	 * 保存目录
	 */
	public static String FileSaveFolder = "ixrefen/sounds";
	/**
	 * 录音控制器
	 */
	private MediaRecorder _recorder;
	
	/**
	 * 文件名
	 */
	private String _fileName;
	public void setFileName(String fileName){
		if(!Ext.isNullOrEmpty(fileName))
			_fileName = fileName;
	}
	public String getFileName(){
		return _fileName;
	}
	
	/**
	 * 重置文件名
	 * @param extName 文件名扩展名
	 */
	public String resetFileName(String extName){
		// A null or empty extension falls back to ".amr".
		_fileName = IOHelper.getFileNameByRandom(Ext.isNullOrEmpty(extName) ? ".amr" : extName);
		return _fileName;
	}
	/**
	 * 获取录制声音文件路径
	 * @throws BusinessException
	 */
	public File getSoundFilePath() throws BusinessException{
		String path = IOHelper.createDirectoryByDirName(FileSaveFolder);
		// The name is kept between recordings, so recording again without a reset overwrites the
		// same file.
		if(Ext.isNullOrEmpty(_fileName))
			_fileName = IOHelper.getFileNameByRandom(".amr");
		return new File(path + _fileName);
	}
	/**
	 * 是否释放
	 */
	private boolean _isDisponse;
	/**
	 * 开始录音
	 * @throws BusinessException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public void start() throws BusinessException,
    	IllegalStateException, IOException{
		// A recorder that is still active is stopped and released first, so calling start twice
		// begins a new recording instead of failing.
		if(_recorder != null) 
			disponse();
		_isDisponse = false;
		_recorder = new MediaRecorder();
		// MediaRecorder needs source, format, encoder and output file set in this order before
		// prepare and start.
		_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		_recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        _recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // If this or prepare throws, _recorder stays assigned, so a later end or disponse still
        // releases it.
        _recorder.setOutputFile(getSoundFilePath().getAbsolutePath());
        _recorder.prepare();
        _recorder.start();
	}
	
	/**
	 * 结束录音
	 */
	public void end(){
		if(_recorder != null) disponse();
	}
	/**
	 * 释放录音
	 */
	public void disponse(){
		// Errors from stop or release are ignored. The recorder is released and cleared even if
		// stop throws.
		if(_recorder != null && !_isDisponse){
			try {
				_recorder.stop();
			} catch (Throwable e) {
				// 释放失败时忽略
			}
			try {
				_recorder.release();
			} catch (Throwable e) {
				// 释放失败时忽略
			}
			_recorder = null;
			_isDisponse = true;
		}
	}
	@SuppressWarnings("deprecation")
	@Override
	public void finalize() throws Throwable {
		disponse();
		super.finalize();
	}
}
