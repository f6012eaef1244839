/*
 * Lets a screen attach files to a form, either by taking a photo with the system camera or by
 * picking images, and then uploads them. A button or popup menu starts the camera (request 1001)
 * or the picker (request 1002). onActivityResult resizes the chosen images in a background task,
 * and upload() sends each file in its own task. afterUploaded counts the results and hands the
 * successful entries to a callback or to the ViewFile list. The attachment list, container id and
 * pending photo path are stored in the instance state so that reBuildView can redraw the container
 * after the activity is recreated.
 */
package com.ixrefen.client.form;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.ixrefen.client.R;
import com.ixrefen.client.ViewFile;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.UploadedAfter;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.common.ExtNumber;
import com.ixrefen.common.ImageHelper;
import com.ixrefen.common.UploadResult;
import com.ixrefen.common.choice.ChoiceImage;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.Form;
import com.ixrefen.domain.AnnexBase;
import com.ixrefen.domain.AnnexInfo;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;

/** 附件上传或拍照表单 **/
public class FileForm extends Form {
	protected static String LOG_TAG = "拍照";
	private static String con_imageUri = "imageUri"; // 拍照返回的临时文件路径
	/**
	 * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; both sides must use
	 * the same key.
	 */
	private static String con_fileLayoutResId = "fileLayoutResId";
	private static String con_isOnlyCapture = "isOnlyCapture";
	private static String con_showAddButton = "showAddButton";
	private static String con_AnnexInfoData = "AnnexInfoData";
	private static String TAG_Log = "拍照";
	/**
	 * A private copy built by creatUploadView or createFileView; the list is new but its AnnexInfo
	 * elements are shared with the caller.
	 */
	protected AnnexBase AnnexInfoData; // 当前的附件列表
	private String imageUri; // 拍照返回的临时文件路径
	private boolean saveToPhotoAlbum = true; // 是否保存到图库
	private int mfileLayoutResId = 0; // 文件容器的布局文件id
	private boolean misOnlyCapture = false; // 图片是是否只能拍照获得
	private boolean mshowAddButton = false; // 是否显示添加按钮
	private MediaScannerConnection conn;
	private Uri scanMe;
	// 以下为显示对话框多次上传文件的变量
	private ArrayList<AnnexInfo> uploadedFiles; // 当前选择上传的文件集合
	/**
	 * The three counters are reset by showUploadMenu and compared in afterUploaded to detect the
	 * end of a batch.
	 */
	private int successCount; // 标记上传成功的文件数量
	private int failedCount; // 标记上传失败的文件数量
	private int totalCount; // 标记上传文件总数量
	/**
	 * When null, the uploaded entries are added to viewFile instead of being passed to a callback.
	 */
	private UploadedAfter uploadedAfter; // 上传后执行的方法
	/**
	 * Set by creatUploadView and reBuildView; createFileView leaves it unchanged.
	 */
	private ViewFile viewFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG, "onCreate");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(LOG_TAG, "onRestart");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(LOG_TAG, "onDestroy");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(LOG_TAG, "onStop");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(LOG_TAG, "onPause");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (imageUri != null)
			outState.putString(con_imageUri, imageUri);
		outState.putInt(con_fileLayoutResId, mfileLayoutResId);
		outState.putBoolean(con_isOnlyCapture, misOnlyCapture);
		outState.putBoolean(con_showAddButton, mshowAddButton);
		outState.putSerializable(con_AnnexInfoData, AnnexInfoData);
		if (AnnexInfoData != null && AnnexInfoData.Annexs != null)
			Log.d(LOG_TAG, "保存当前附件数量：" + AnnexInfoData.Annexs.size());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getString returns null when the key was not written, which matches the conditional put
		// when saving.
		imageUri = savedInstanceState.getString(con_imageUri);
		mfileLayoutResId = savedInstanceState.getInt(con_fileLayoutResId);
		misOnlyCapture = savedInstanceState.getBoolean(con_isOnlyCapture);
		mshowAddButton = savedInstanceState.getBoolean(con_showAddButton);
		AnnexInfoData = (AnnexBase) savedInstanceState.getSerializable(con_AnnexInfoData);
		if (AnnexInfoData != null && AnnexInfoData.Annexs != null)
			Log.d(LOG_TAG, "恢复当前附件数量：" + AnnexInfoData.Annexs.size());
	}

	@Override
	protected void reBuildView() {
		super.reBuildView();
		if (mfileLayoutResId != 0) {
			LinearLayout layout = (LinearLayout) find(mfileLayoutResId);
			layout.removeAllViews();
			viewFile = null;
			// Only creatUploadView sets this flag, so views built by createFileView are redrawn
			// without an add button.
			if (mshowAddButton) {
				View btn = addFileButton(misOnlyCapture);
				layout.addView(btn);
			}
			viewFile = ViewFile.createView(this, layout, AnnexInfoData);
		}
	}

	/**
	 * Builds an editable view: the button comes first, then the copied attachment list, in the
	 * container with fileLayoutResId.
	 */
	public void creatUploadView(AnnexBase AnnexData, int fileLayoutResId,
			boolean isOnlyCapture) {
		AnnexInfoData = new AnnexBase();
		AnnexInfoData.Annexs = new ArrayList<AnnexInfo>();
		if (AnnexData != null && AnnexData.Annexs != null)
			AnnexInfoData.Annexs.addAll(AnnexData.Annexs);
		mfileLayoutResId = fileLayoutResId;
		mshowAddButton = true;
		misOnlyCapture = isOnlyCapture;
		View btn = addFileButton(isOnlyCapture);
		LinearLayout layout = (LinearLayout) find(fileLayoutResId);
		layout.addView(btn);
		viewFile = ViewFile.createView(this, layout, AnnexInfoData);
	}

	private View addFileButton(final boolean isOnlyCapture) {
		View view = inflate(R.layout.upload_button);
		Button btn = (Button) view.findViewById(R.id.btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passing null as the callback sends the uploaded files into viewFile.
				ClearEditorFocus();
				showUploadMenu(view, isOnlyCapture, null);
			}
		});
		return view;
	}

	/**
	 * Starts a new batch: clearing the counters and the file list here is what lets afterUploaded
	 * compare against this batch alone.
	 */
	public void showUploadMenu(View btn, boolean isOnlyCapture,
			UploadedAfter after) {
		successCount = 0;
		failedCount = 0;
		totalCount = 0;
		uploadedAfter = after;
		uploadedFiles = null;
		if (isOnlyCapture) {
			startSysCapture();
		} else {
			showPopMenu(btn, R.menu.menu_file_upload,
					new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
							case R.id.menu_file_upload_capture:
								// 打开系统拍照程序
								startSysCapture();
								break;
							case R.id.menu_file_upload_image:
								// 打开图像选择程序
								ChoiceImage.startActivity(mThis, 1002, 
										true);	
								break;
							default:
								break;
							}
							return true;
						}
					});
		}
	}

	/**
	 * The camera writes into a fixed file, and its path is stored in imageUri before launching
	 * because setCaptureImage reads the photo from there rather than from the returned Intent.
	 */
	private void startSysCapture() {
		File photo = ImageHelper.getImageFixedFile(this);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定图像位置
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		// 记录拍照返回的图像
		imageUri = photo.getAbsolutePath();
		PackageManager mPm = getPackageManager();
		// resolveActivity returns null when no installed app handles image capture.
		if (intent.resolveActivity(mPm) != null) {
			startActivityForResult(intent, 1001);
		} else {
			showToast("无法启动系统拍照");
		}
	}

	/**
	 * Loads the stored attachments for a type and id and shows them read-only; when the result has
	 * no entities, nothing is drawn.
	 */
	public void getFileList(final int type, final String typeId, final int fileLayoutResId){
		asyncData(false, new AsyncData() {			
			@Override
			public Object fetch() {
				return DataHelper.GetAnnexList(ExtNumber.toString(type), typeId);
			}			
			@SuppressWarnings("unchecked")
			@Override
			public void after(Object resultObj) {
				FetchResult<AnnexInfo> result = Ext.checkResult(
						(FetchResult<AnnexInfo>) resultObj, false);
				if (Ext.hasEntityList(result)) {
					AnnexBase data = new AnnexBase();
					data.Annexs = result.Entities;
					createFileView(data, fileLayoutResId);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored; no upload starts.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001: // 拍照
				setCaptureImage(data);
				break;
			case 1002: // 选择图片
				setChoiceImage(data);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * An empty or null list does nothing. Otherwise the copy is kept for state saving, and the add
	 * button is turned off so that reBuildView redraws this as a read-only list.
	 */
	public void createFileView(AnnexBase AnnexData, int fileLayoutResId) {
		if (Ext.isNotNullOrEmpty(AnnexData.Annexs)) {
			mfileLayoutResId = fileLayoutResId;
			mshowAddButton = false;
			AnnexInfoData = new AnnexBase();
			AnnexInfoData.Annexs = new ArrayList<AnnexInfo>();
			AnnexInfoData.Annexs.addAll(AnnexData.Annexs);
			LinearLayout layout = (LinearLayout) find(fileLayoutResId);			
			ViewFile.createView(this, layout, AnnexData);
		}
	}

	/**
	 * The photo is read from imageUri, the file handed to the camera as EXTRA_OUTPUT. The adjusted
	 * copy becomes the only entry of uploadedFiles, and the original capture is then deleted.
	 */
	private void setCaptureImage(final Intent data) {
		asyncData(new AsyncData() {
			@Override
			public Object fetch() {
				// 获得调整后的图片路径
				String newPath = ImageHelper.adjustImage(mThis, imageUri, true);
				File newImg = new File(newPath);
				AnnexInfo fileInfo = new AnnexInfo();
				fileInfo.FilePath = newPath;
				fileInfo.FileName = newImg.getName();
				uploadedFiles = new ArrayList<AnnexInfo>();
				uploadedFiles.add(fileInfo);
				new File(imageUri).delete(); // 删除原图片
				return null;
			}

			@Override
			public void after(Object resultObj) {
				upload();
			}
		});
	}
	
	/**
	 * Each path returned by the picker is adjusted into a new file. The picked originals are left
	 * in place, unlike the camera case.
	 */
	private void setChoiceImage(final Intent data) {
		asyncData(new AsyncData() {
			@Override
			public Object fetch() {
				uploadedFiles = new ArrayList<AnnexInfo>();
				@SuppressWarnings("unchecked")
				ArrayList<String> paths = (ArrayList<String>) ExtIntent.getExtraObj(data);
				for (String path : paths) {
					String newPath = ImageHelper.adjustImage(mThis, path, false);
					File temp = new File(newPath);
					AnnexInfo fileInfo = new AnnexInfo();
					fileInfo.FilePath = newPath;
					fileInfo.FileName = temp.getName();
					uploadedFiles.add(fileInfo);
				}
				return null;
			}
			@Override
			public void after(Object resultObj) {
				upload();
			}
		});
	}
	/**
	 * totalCount is the number of entries before any task starts. Each file with a path gets its
	 * own upload task showing the "正在上传" message.
	 */
	private void upload(){		
		totalCount = uploadedFiles.size();
		for (final AnnexInfo fileInfo : uploadedFiles) {
			if (Ext.isNotNullOrEmpty(fileInfo.FilePath)) {
				final File file = new File(fileInfo.FilePath);
				// Size is the byte length as text, for example a 2048-byte file gives "2048".
				// ExtName adds a leading dot to the result of getExtensionName, for example
				// "a.jpg" gives ".jpg" if that result is "jpg".
				fileInfo.TempFilePath = fileInfo.FilePath;
				fileInfo.Size = Long.toString(file.length());
				fileInfo.ExtName = "." + Ext.getExtensionName(file.getName());
				asyncData("正在上传", new AsyncData() {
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
	 * A null argument is ignored.
	 */
	public void deleteTempFile(AnnexBase data){	
		if(data!=null){
			data.deleteTempFile();		
		}
	}
	/**
	 * Synchronized so that the counters and list are updated one result at a time. Failed files
	 * are removed, so only successful entries are passed on. For example, with three files and one
	 * failure, the third result shows "上传成功2/3个。" and passes on two entries.
	 */
	private synchronized void afterUploaded(AnnexInfo fileInfo, File file,
			Object resultObj) {
		UploadResult result = (UploadResult) resultObj;
		if (Ext.isNotNull(result) && result.mResponseCode == HttpURLConnection.HTTP_OK) {
			successCount++;
			// The server's result text is kept in TempPath; RichForm later writes it into the
			// saved img tag.
			fileInfo.TempPath = result.mResult;
		} else {
			failedCount++;
			uploadedFiles.remove(fileInfo);
		}
		if ((successCount + failedCount) == totalCount) {
			String msg = String.format("上传成功%1$s/%2$s个。", successCount,
					totalCount);
			showToast(msg);
			if (uploadedAfter != null) {
				uploadedAfter.excute(uploadedFiles);
			} else {
				viewFile.add(uploadedFiles);
			}

		}
	}

}
