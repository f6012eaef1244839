/*
 * Drives a camera preview on a SurfaceView and saves pictures as JPEG files under FileSaveFolder.
 * The surface callback opens and configures the camera, then start() begins the preview. After
 * that, takePicture() captures a frame, writes it to getPictureFilePath() and restarts the
 * preview. The methods share _camera and _isPreview. Those two fields gate each step, so calls
 * made out of this order do nothing. disponse() stops the preview and releases the camera.
 */
package com.ixrefen.common.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixrefen.common.Ext;
import com.ixrefen.common.IDisponse;
import com.ixrefen.common.IOHelper;
import com.ixrefen.common.exception.BusinessException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Photograph implements IDisponse {
	public Photograph(SurfaceView surfaceView, int previewWidth, int previewHeight) {
		this._surfaceView = surfaceView;
		this._surfaceHolder = _surfaceView.getHolder();
		this._previewHeight = previewHeight;
		this._previewWidth = previewWidth;
		// The camera is opened only once the surface exists, because setPreviewDisplay needs a
		// created surface. An IOException is printed and the camera released, so start() then does nothing.
		this._surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				
			}
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				try {
					initCamera();
				} catch (IOException e) {
					e.printStackTrace();
					disponse();
				}
			}
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				
			}
		});
	}
	
	/**
	 * The name is stored without the empty check setFileName applies, but getPictureFilePath
	 * replaces a null or empty name with a random .jpg one.
	 */
	public Photograph(SurfaceView surfaceView, int previewWidth, int previewHeight, String fileName) {
		this(surfaceView, previewWidth, previewHeight);
		_fileName =  fileName;
	}

	/**
	 * 保存目录
	 */
	public static String FileSaveFolder = "ixrefen/pictrues";

	/**
	 * 预览高度
	 */
	private int _previewHeight;
	/**
	 * 预览宽度
	 */
	private int _previewWidth;
	/**
	 * 图片名
	 */
	private String _fileName;

	/**
	 * Null or empty names are ignored and the current name is kept.
	 */
	public void setFileName(String fileName) {
		if (!Ext.isNullOrEmpty(fileName))
			_fileName = fileName;
	}

	public String getFileName() {
		return _fileName;
	}

	/**
	 * 重置文件名
	 * 
	 * @param extName
	 *            文件名扩展名
	 */
	public String resetFileName(String extName) {
		// A null or empty extension falls back to ".jpg"; the new random name replaces the stored
		// one and is also returned.
		_fileName = IOHelper.getFileNameByRandom(Ext.isNullOrEmpty(extName) ? ".jpg" : extName);
		return _fileName;
	}

	/**
	 * 获取图片文件路径
	 * 
	 * @throws BusinessException
	 */
	public File getPictureFilePath() throws BusinessException {
		String path = IOHelper.createDirectoryByDirName(FileSaveFolder);
		// The name is only generated when missing, so every picture taken without a reset reuses
		// the same file and replaces the previous one.
		if (Ext.isNullOrEmpty(_fileName))
			_fileName = IOHelper.getFileNameByRandom(".jpg");
		return new File(path + _fileName);
	}

	/**
	 * 预览
	 */
	public void start() {
		// Nothing happens before surfaceCreated has opened the camera, after disponse, or while
		// already previewing; autoFocus with a null callback focuses without notifying anyone.
		if (_camera != null && !_isPreview) {
			_camera.startPreview();
			_camera.autoFocus(null);
			_isPreview = true;
		}
	}

	/**
	 * 拍照
	 */
	public void takePicture() {
		// Ignored unless previewing, which also guarantees _camera was opened.
		if (_isPreview) {
			_camera.takePicture(null, null, new Camera.PictureCallback() {
				public void onPictureTaken(byte[] data, Camera camera) {
					Bitmap bmp = null;
					FileOutputStream foutput = null;
					try {
						// 截图保存
						bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
						// A missing path or a failing folder creation is only printed, and the
						// preview is still restarted after the finally block.
						foutput = new FileOutputStream(getPictureFilePath());
						bmp.compress(Bitmap.CompressFormat.JPEG, 100, foutput);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (BusinessException e) {
						e.printStackTrace();
					} finally {
						// The stream is closed and the bitmap recycled even when decoding or
						// writing failed.
						if (foutput != null) {
							try {
								foutput.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (bmp != null)
							bmp.recycle();
					}
					// 重新设置预览
					camera.stopPreview();
					_isPreview = false;
					camera.startPreview();
					_isPreview = true;
				}
			});
		}
	}

	/**
	 * 相机
	 */
	private Camera _camera;

	/**
	 * 预览控件
	 */
	private SurfaceView _surfaceView;

	/**
	 * 预览控制器
	 */
	private SurfaceHolder _surfaceHolder;

	/**
	 * 是否预览
	 */
	private boolean _isPreview = false;

	/**
	 * 释放资源
	 */
	public void disponse() {
		try {
			if (_camera != null) {
				if (_isPreview) {
					// The preview is stopped before release only if it is running; clearing
					// _camera makes start and takePicture no-ops afterwards.
					_camera.stopPreview();
					_isPreview = false;
				}
				_camera.release();
				_camera = null;
			}
		} catch (Throwable e) {
			// Every Throwable is swallowed here, so disponse never throws, not even from finalize.
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void finalize() throws Throwable {
		// Releases the camera if the owner never called disponse.
		disponse();
		super.finalize();
	}

	/**
	 * 初始化相机
	 * 
	 * @throws IOException
	 */
	private Camera initCamera() throws IOException {
		// An already opened camera is reused, so a later surfaceCreated does not open a second
		// one.
		if (_camera == null) {
			_camera = Camera.open();
			Camera.Parameters p = _camera.getParameters();
			// Preview and picture use the same size passed to the constructor.
			p.setPreviewSize(_previewWidth, _previewHeight);
			p.setPictureSize(_previewWidth, _previewHeight);
			p.setPreviewFrameRate(4);
			p.setPictureFormat(ImageFormat.JPEG);
			p.set("jpeg-quality", 85); // 照片质量
			_camera.setParameters(p); // 将Camera.Parameters设定予Camera
			// Only IOException from here is caught by surfaceCreated; other exceptions from this
			// method propagate out of the callback.
			_camera.setPreviewDisplay(_surfaceHolder);
		}
		return _camera;
	}
}
