package com.ixrefen.common.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.design.widget.TabLayout;
import android.util.DisplayMetrics;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.ixrefen.common.BaiduMapHelper;
import com.ixrefen.common.CrmApp;
import com.ixrefen.common.DataPortal;
import com.ixrefen.common.DialogOk;
import com.ixrefen.common.Ext;
import com.ixrefen.common.R;
import com.ixrefen.common.SingleChoiceOk;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.time.DateOption;
import com.ixrefen.common.time.DateSetListener;
import com.ixrefen.common.time.JudgeDate;
import com.ixrefen.common.time.ScreenInfo;
import com.ixrefen.common.time.WheelMain;
import com.ixrefen.common.utils.DisplayUtil;
import com.ixrefen.domainbase.EmptyEntity;
import com.ixrefen.domainbase.EntityBase;
import com.ixrefen.domainbase.User;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@SuppressLint("InflateParams")
public class Form extends Activity {
	/**
	 * Keeps mObjectType and the view id counter across recreation, under the keys "ObjectType" and
	 * "ViewID".
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(conObjectType, mObjectType);
		outState.putInt(conViewID, mViewId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mObjectType = savedInstanceState.getInt(conObjectType);
		mViewId = savedInstanceState.getInt(conViewID);
	}

	protected void reBuildView() {
	}

	/** The object type */
	public int mObjectType;
	/** The tab layout */
	public TabLayout mTabLayout;
	/** The tab tag */
	public Object mTabTag;
	/** The paging */
	public Boolean mIsPaging;
	/** The constant of the object type */
	private static String conObjectType = "ObjectType";
	/** The constant of the view id */
	private static String conViewID = "ViewID";
	/** The tag */
	private Object tag;

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	/** The flag used for recording back click */
	private boolean mIsBackClickOk;

	public void setBackFlag(boolean isOk) {
		mIsBackClickOk = isOk;
	}

	/** The form handler */
	private Handler mFormHandler = new Handler();
	/** Set once the form is destroyed */
	private boolean mIsFormDestroyed;
	/** The view id */
	private int mViewId = 2457;

	/**
	 * Pre-increments, so the first call returns 2458 and each later call returns one more. The
	 * counter is saved in onSaveInstanceState, so ids keep rising after the activity is recreated.
	 */
	public int getViewId() {
		mViewId++;
		return mViewId;
	}

	private MediaPlayer mMediaPlayer;

	/**
	 * prepare() is synchronous and fetch() returns right after start(), so the "正在播放" progress
	 * closes once playback begins, not when it ends. The player releases itself on completion.
	 * An error releases the player and shows a message.
	 */
	private void play(final String audioPath) {
		if (Ext.isNotNullOrEmpty(audioPath)) {
			asyncData("正在播放", new AsyncData() {
				@Override
				public Object fetch() {
					MediaPlayer mPlayer = new MediaPlayer();
					try {
						mPlayer.setDataSource(audioPath);
						mPlayer.prepare();
						mPlayer.start();
						mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
					} catch (Exception e) {
						mPlayer.release();
						return e;
					}
					return null;
				}

				@Override
				public void after(Object resultObj) {
					if (resultObj != null) {
						showToast("录音文件播放失败！");
					}

				}
			});
		} else {
			showToast("录音文件找不到！");
		}
	}

	/**
	 * Downloads to a file named from the current time in milliseconds plus ".m4a". Any failure
	 * leaves the path null, which after() turns into a toast. On success, play() starts a second
	 * asyncData.
	 */
	public void playAudio(final String webPath) {
		asyncData(new AsyncData() {
			@Override
			public Object fetch() {
				String s = null;
				try {
					String fileName = System.currentTimeMillis() + ".m4a";
					File file = Ext.downloadFile(webPath, fileName);
					s = file.getAbsolutePath();
				} catch (Exception ex) {
				}
				return s;
			}

			@Override
			public void after(Object resultObj) {
				if (resultObj != null) {
					String localPath = (String) resultObj;
					play(localPath);
				} else {
					showToast("语音文件下载失败！");
				}
			}
		});
	}

	/**
	 * Save the entity
	 * 
	 * @param serviceType
	 *            The service type
	 * @param entity
	 *            The saved entity
	 */
	public void save(final String serviceType, final EntityBase entity) {
		// With no callback, a successful save closes the form and returns the entity to the caller
		// through finishOk.
		save(serviceType, entity, new SaveAfter() {
			@Override
			public void excute(FetchResult<EmptyEntity> result) {
				finishOk(entity);
			}
		});
	}

	/**
	 * Save the entity
	 * 
	 * @param serviceType
	 *            The service type
	 * @param entity
	 *            The saved entity
	 */
	public void save(final String serviceType, final EntityBase entity, final SaveAfter saveAfter) {
		// The callback or finish happens only when Ext.checkResult gives back a non-null result. A
		// null saveAfter falls back to finishOk(entity).
		asyncData(new AsyncData() {
			@Override
			public Object fetch() {
				return DataPortal.Save(serviceType, entity);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void after(Object resultObj) {
				FetchResult<EmptyEntity> result = Ext.checkResult((FetchResult<EmptyEntity>) resultObj, false);
				if (Ext.isNotNull(result)) {
					if (saveAfter == null) {
						finishOk(entity);
					} else {
						saveAfter.excute(result);
					}
				}
			}
		});
	}

	/**
	 * Save the entity
	 * 
	 * @param serviceType
	 *            The service type
	 * @param entity
	 *            The saved entity
	 */
	@SuppressWarnings("hiding")
	public <T extends EntityBase> void SaveByString(final String serviceType, final EntityBase entity,
			final SaveAfterByString saveAfter) {
		// The raw string result goes to saveAfter unchecked, so saveAfter must be non-null.
		asyncData(new AsyncData() {
			@SuppressWarnings("unchecked")
			@Override
			public Object fetch() {
				return DataPortal.SaveByString(serviceType, entity);
			}

			@Override
			public void after(Object resultObj) {
				saveAfter.excute((String) resultObj);
			}
		});
	}

	/**
	 * Receives saveObj's result on the UI thread. It closes the progress first, then sets
	 * RESULT_OK and finishes only when the checked result is non-null.
	 */
	private Handler mSaveObjHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgress();
			FetchResult<EmptyEntity> result = Ext.checkResult((FetchResult<EmptyEntity>) msg.obj, false);
			if (Ext.isNotNull(result)) {
				setResult(RESULT_OK, null);
				finish();
			}
		}
	};

	/**
	 * The picker starts at today unless time matches yyyy-MM-dd. Calendar.MONTH is zero-based, so
	 * a March date passes month 2 to initDateTimePicker.
	 */
	public void showDatePicker(DateOption type, String time, DateSetListener set) {
		View picker = inflate(R.layout.timepicker);
		ScreenInfo screenInfo = new ScreenInfo(this);
		WheelMain wheelMain = new WheelMain(picker, type);
		wheelMain.screenheight = screenInfo.getHeight();
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		if (Ext.isNotNullOrEmpty(time)) {
			if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
				try {
					calendar.setTime(dateFormat.parse(time));
				} catch (ParseException e) {
				}
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		wheelMain.initDateTimePicker(year, month, day);
		// Built on the co_date_picker layout. set.set receives wheelMain.getTime() only when OK is
		// pressed.
		showDialog1("选择时间", picker, new DialogOk() {
			@Override
			public void excute() {
				set.set(wheelMain.getTime());
			}
		});
	}

	/**
	 * Custom a pop up menu
	 * 
	 * @param v
	 *            The button view
	 * @param menuResId
	 *            The menu item container resource id
	 * @param itemClick
	 *            The pop up menu item and its click action
	 */
	@SuppressLint("NewApi")
	public void showPopMenu(View v, int menuResId, PopupMenu.OnMenuItemClickListener itemClick) {
		PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(menuResId, popup.getMenu());
		popup.setOnMenuItemClickListener(itemClick);
		popup.show();
	}

	/**
	 * Custom a pop up menu
	 * 
	 * @param v
	 *            The button view
	 * @param items
	 *            The pop up menu item list
	 * @param itemClick
	 *            The pop up menu item click event listener
	 */
	@SuppressLint("NewApi")
	public void showPopMenu(View v, List<MenuItemInfo> items, PopupMenu.OnMenuItemClickListener itemClick) {
		// Null or empty items show an empty popup. The click listener is optional.
		PopupMenu popup = new PopupMenu(this, v);
		if (Ext.isNotNullOrEmpty(items)) {
			for (MenuItemInfo item : items) {
				popup.getMenu().add(item.GroupId, item.ItemId, item.OrderId, item.Title);
			}
		}
		if (itemClick != null) {
			popup.setOnMenuItemClickListener(itemClick);
		}
		popup.show();
	}

	/**
	 * Show the record tip
	 */
	public void showRecordTip() {
		showToast("无数据！");
	}

	/**
	 * Inflate a sub view
	 * 
	 * @param resId
	 *            The view id
	 * @param data
	 *            The data bound to the view
	 * @param click
	 *            The view click event
	 * @return The sub view
	 */
	public View getView(int resId, Object data, View.OnClickListener click) {
		View view = inflate(resId);
		if (data != null) {
			view.setTag(data);
		}
		if (click != null) {
			view.setOnClickListener(click);
		}
		return view;
	}

	/**
	 * Find the view
	 * 
	 * @param resId
	 *            The view ID
	 */
	public <T> T find(int resId) {
		return Ext.find(this, resId);
	}

	/**
	 * Find the view
	 * 
	 * @param view
	 *            The form view
	 * @param resId
	 *            The view ID
	 */
	public <T> T find(View view, int resId) {
		return Ext.find(view, resId);
	}

	public Handler getFormHandler() {
		return mFormHandler;
	}

	BroadcastReceiver connectionReceiver;

	/** Register the network connect receiver */
	public void registerConnectionReceiver() {
		connectionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
					networkChanged();
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		// This literal is the value of ConnectivityManager.CONNECTIVITY_ACTION, the action checked
		// in onReceive.
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		this.registerReceiver(connectionReceiver, intentFilter);
	}

	/** UnRegister the network connect receiver */
	public void unRegisterConnectionReceiver() {
		// Does nothing when registerConnectionReceiver was never called. onDestroy relies on this.
		if (connectionReceiver != null) {
			this.unregisterReceiver(connectionReceiver);
		}
	}

	public void networkChanged() {
	}

	/** Play the system ring */
	public void playAlarmRing() {
		// Plays the default notification sound on the alarm stream, and only when alarm volume is
		// above zero. At zero, the player is created but never started.
		Uri alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
			}
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(this, alarmUri);
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			}
		} catch (Exception ex) {
		}
	}

	public void stopAlarmRing() {
		// mMediaPlayer is assigned only in playAlarmRing, so that must have run first.
		mMediaPlayer.stop();
	}

	public void finishOk() {
		setResult(Activity.RESULT_OK, null);
		finish();
	}

	/** Finish the operation */
	public void finishOk(boolean data) {
		Intent intent = new Intent();
		// Every result overload stores its value under "DATA_KEY_0", the same key the
		// startActivity overloads use for input data.
		intent.putExtra("DATA_KEY_0", data);
		setResult(RESULT_OK, intent);
		finish();
	}

	/** Cancel the operation */
	public void finishCancel(boolean data) {
		Intent intent = new Intent();
		intent.putExtra("DATA_KEY_0", data);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	/** Finish the operation */
	public void finishOk(Serializable data) {
		Intent intent = new Intent();
		intent.putExtra("DATA_KEY_0", data);
		setResult(RESULT_OK, intent);
		finish();
	}

	/** Finish the operation */
	public void finishOk(String data) {
		Intent intent = new Intent();
		intent.putExtra("DATA_KEY_0", data);
		setResult(RESULT_OK, intent);
		finish();
	}

	/** Finish the operation */
	public void finishOk(double data) {
		Intent intent = new Intent();
		intent.putExtra("DATA_KEY_0", data);
		setResult(RESULT_OK, intent);
		finish();
	}

	/** Finish the operation */
	public void finishOk(int data) {
		Intent intent = new Intent();
		intent.putExtra("DATA_KEY_0", data);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Start a activity without result
	 * 
	 * @param cls
	 *            The executed activity class
	 */
	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/**
	 * Start a activity whith result
	 * 
	 * @param cls
	 *            The executed activity class
	 * @param requestCode
	 *            The request code
	 */
	public void startActivity(Class<?> cls, int requestCode) {
		startActivityForResult(new Intent(this, cls), requestCode);
	}

	/**
	 * Start a activity sith result and data
	 * 
	 * @param cls
	 *            The executed activity class
	 * @param requestCode
	 *            The request code
	 * @param data
	 *            The data passed to the activity
	 */
	public void startActivity(Class<?> cls, int requestCode, Serializable data) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("DATA_KEY_0", data);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Start a activity sith result and data
	 * 
	 * @param cls
	 *            The executed activity class
	 * @param requestCode
	 *            The request code
	 * @param data
	 *            The data passed to the activity
	 */
	public void startActivity(Class<?> cls, int requestCode, boolean data) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("DATA_KEY_0", data);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Start a activity sith result and data
	 * 
	 * @param cls
	 *            The executed activity class
	 * @param requestCode
	 *            The request code
	 * @param data
	 *            The data passed to the activity
	 */
	public void startActivity(Class<?> cls, int requestCode, String data) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("DATA_KEY_0", data);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Start a activity sith result and data
	 * 
	 * @param cls
	 *            The executed activity class
	 * @param requestCode
	 *            The request code
	 * @param data
	 *            The data passed to the activity
	 */
	public void startActivity(Class<?> cls, int requestCode, int data) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("DATA_KEY_0", data);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Get the application
	 * 
	 * @return The CRM application
	 */
	public CrmApp getApp() {
		// Assumes the application object is a CrmApp. Otherwise the cast throws.
		return (CrmApp) getApplicationContext();
	}

	public String getUserHash() {
		return getApp().getUserHash();
	}

	/**
	 * Get the user
	 * 
	 * @return 取得当前用户
	 */
	public User getUser_2() {
		return getApp().getUser_2();
	}

	public String getUserId_2() {
		// getUser_2() must return a user, or these accessors throw.
		return getUser_2().Id;
	}

	public String getUserTypeId() {
		return getUser_2().TypeId;
	}

	public String getUserName() {
		return getUser_2().Name;
	}

	/** Get the display matrix */
	public DisplayMetrics getDisplayMetrics() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric;
	}

	/**
	 * The this point 指向本form的指针
	 */
	public Form mThis = this;

	/**
	 * Rewrite the inflate
	 * 
	 * @param layoutResId
	 *            The layout res id
	 * @return The view
	 */
	public View inflate(int layoutResId) {
		// A null root means the layout's root LayoutParams are not applied until the view is added
		// to a parent.
		return getLayoutInflater().inflate(layoutResId, null);
	}

	/** The flag of initialize data once */
	private boolean isLoadInitData;

	/** Set initialize data loaded */
	public void setIsLoadInitData() {
		// Set once and never cleared here, so subclasses can load initial data only once.
		isLoadInitData = true;
	}

	/** Get initialize data loaded */
	public boolean getIsLoadInitData() {
		return isLoadInitData;
	}

	/** load the initialize once data */
	public void loadInitData() {
	}

	/**
	 * Back click
	 * 
	 * @param v
	 */
	public void backClick(View v) {
		// With the flag unset, finish() leaves the default RESULT_CANCELED for the caller.
		if (mIsBackClickOk) {
			finishOk();
		} else {
			finish();
		}
	}

	/**
	 * Save entity
	 * 
	 * @param v
	 */
	public void saveClick(View v) {
	}

	/**
	 * Add entity
	 * 
	 * @param v
	 */
	public void addClick(View v) {

	}

	/**
	 * Edit entity
	 * 
	 * @param v
	 */
	public void editClick(View v) {

	}

	/**
	 * Delete entity
	 * 
	 * @param v
	 */
	public void deleteClick(View v) {

	}

	/**
	 * Query entity
	 * 
	 * @param v
	 */
	public void queryClick(View v) {

	}

	/**
	 * Other Button Click
	 * 
	 * @param v
	 */
	public void actionClick(View v) {

	}

	/**
	 * 设置单选框事件
	 * 
	 * @param title
	 *            标题
	 * @param names
	 *            选项
	 * @param itemClick
	 *            点击事件
	 */
	public void showSingleChoice(String title, String[] names, final SingleChoiceOk itemClick) {
		// names must be non-null, because Arrays.asList rejects a null array. The dialog is shown
		// before setContentView because an AlertDialog installs its own content on show and would
		// replace an earlier one.
		final List<String> items = Arrays.asList(names);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setContentView(R.layout.co_single);
		if (Ext.isNotNullOrEmpty(title)) {
			TextView text = (TextView) dialog.findViewById(R.id.co_single_title);
			text.setText(title);
		}
		if (Ext.isNotNullOrEmpty(items)) {
			LinearLayout list = (LinearLayout) dialog.findViewById(R.id.co_single_list);
			for (String name : items) {
				View v = dialog.getLayoutInflater().inflate(R.layout.co_item, null);
				v.setTag(name);
				Ext.setTextView(name, v, R.id.co_item_field1);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						if (itemClick != null) {
							// The index comes from indexOf on the tag, so duplicate names all
							// report the first matching position.
							itemClick.excute(items.indexOf(arg0.getTag()));
						}
					}
				});
				list.addView(v);
			}
		}
		View cancelBtn = dialog.findViewById(R.id.co_btnCancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 设置单选框事件
	 * 
	 * @param title
	 *            标题
	 * @param items
	 *            选项
	 * @param itemClick
	 *            点击事件
	 */
	public void showSingleChoice(String title, String[] items, DialogInterface.OnClickListener itemClick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (Ext.isNotNullOrEmpty(title)) {
			builder.setTitle(title);
		}
		if (items != null && items.length > 0) {
			// Without items the dialog shows only its title, and itemClick is never attached.
			builder.setItems(items, itemClick);
		}
		builder.show();
	}

	/**
	 * 设置多选框事件
	 * 
	 * @param title
	 *            标题
	 * @param names
	 *            选项
	 * @param selecteds
	 *            选择结果
	 * @param okClick
	 *            确定事件
	 */
	public void showMultipleChoice(String title, String[] names, final boolean[] selecteds, final DialogOk okClick) {
		final List<String> items = Arrays.asList(names);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setContentView(R.layout.co_multiple);
		if (Ext.isNotNullOrEmpty(title)) {
			TextView text = (TextView) dialog.findViewById(R.id.co_multiple_title);
			text.setText(title);
		}
		if (Ext.isNotNullOrEmpty(items)) {
			LinearLayout list = (LinearLayout) dialog.findViewById(R.id.co_multiple_list);
			for (String name : items) {
				View v = dialog.getLayoutInflater().inflate(R.layout.co_checkbox, null);
				CheckBox cbx = (CheckBox) v.findViewById(R.id.co_checkbox_name);
				cbx.setText(name);
				// indexOf maps duplicate names to the first index, so two boxes with the same
				// label read and write the same slot. selecteds must be at least as long as names.
				final int index = items.indexOf(name);
				cbx.setChecked(selecteds[index]);
				cbx.setTag(index);
				cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						// selecteds is changed in place on every toggle, so Cancel does not undo
						// choices already made.
						selecteds[index] = arg1;
					}
				});
				list.addView(v);
			}
		}

		View okBtn = dialog.findViewById(R.id.co_multiple_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				okClick.excute();
			}
		});
		View cancelBtn = dialog.findViewById(R.id.co_multiple_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Reuses the multiple-choice layout as a plain container. The cancel button is hidden and OK
	 * only dismisses.
	 */
	public void showDialog(String title, View view) {
		final Dialog dialog = new Dialog(this, R.style.co_FullHeightDialog);
		dialog.setContentView(inflate(R.layout.co_multiple));
		dialog.show();
		Window win = dialog.getWindow();
		// A transparent window background lets the layout's own background and corners show.
		win.setBackgroundDrawable(new ColorDrawable(0));
		if (Ext.isNotNullOrEmpty(title)) {
			TextView text = (TextView) dialog.findViewById(R.id.co_multiple_title);
			text.setText(title);
		}
		if (Ext.isNotNull(view)) {
			LinearLayout list = (LinearLayout) dialog.findViewById(R.id.co_multiple_list);
			list.addView(view);
		}
		View okBtn = dialog.findViewById(R.id.co_multiple_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.co_multiple_cancel).setVisibility(View.GONE);
	}

	/**
	 * Same as showDialog with a callback, but on the date picker layout. okClick must be non-null.
	 */
	public void showDialog1(String title, View view, final DialogOk okClick) {
		final Dialog dialog = new Dialog(this, R.style.co_FullHeightDialog);
		dialog.setContentView(inflate(R.layout.co_date_picker));
		dialog.show();
		Window win = dialog.getWindow();
		win.setBackgroundDrawable(new ColorDrawable(0));
		if (Ext.isNotNullOrEmpty(title)) {
			TextView text = (TextView) dialog.findViewById(R.id.co_multiple_title);
			text.setText(title);
		}
		if (Ext.isNotNull(view)) {
			LinearLayout list = (LinearLayout) dialog.findViewById(R.id.co_multiple_list);
			list.addView(view);
		}
		View okBtn = dialog.findViewById(R.id.co_multiple_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				okClick.excute();
			}
		});
		View cancelBtn = dialog.findViewById(R.id.co_multiple_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void showDialog(String title, View view, final DialogOk okClick) {
		final Dialog dialog = new Dialog(this, R.style.co_FullHeightDialog);
		dialog.setContentView(inflate(R.layout.co_multiple));
		dialog.show();
		Window win = dialog.getWindow();
		win.setBackgroundDrawable(new ColorDrawable(0));
		if (Ext.isNotNullOrEmpty(title)) {
			TextView text = (TextView) dialog.findViewById(R.id.co_multiple_title);
			text.setText(title);
		}
		if (Ext.isNotNull(view)) {
			LinearLayout list = (LinearLayout) dialog.findViewById(R.id.co_multiple_list);
			list.addView(view);
		}
		View okBtn = dialog.findViewById(R.id.co_multiple_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				okClick.excute();
			}
		});
		View cancelBtn = dialog.findViewById(R.id.co_multiple_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 设置多选框事件
	 * 
	 * @param title
	 *            标题
	 * @param items
	 *            选项
	 * @param okClick
	 *            确定事件
	 * @param selecteds
	 *            选择结果
	 * @param itemClick
	 *            选择事件
	 */
	public void showMultipleChoice(String title, String[] items, DialogInterface.OnClickListener okClick,
			boolean[] selecteds, DialogInterface.OnMultiChoiceClickListener itemClick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (Ext.isNotNullOrEmpty(title)) {
			builder.setTitle(title);
		}
		if (items != null && items.length > 0) {
			builder.setMultiChoiceItems(items, selecteds, itemClick);
		}
		builder.setPositiveButton("确定", okClick);
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * One dialog is created lazily and reused for every progress display. It cannot be cancelled
	 * by the user.
	 */
	private AlertDialog mProgress;

	/**
	 * Show the progress bar
	 */
	public void showProgress() {
		showProgress("");
	}

	/**
	 * Show the progress bar
	 * 
	 * @param tipText
	 *            The tip text
	 */
	public void showProgress(String tipText) {
		if (mProgress == null) {
			mProgress = new AlertDialog.Builder(this).create();
			mProgress.setCancelable(false);
		}
		mProgress.show();
		// Window size is set after show(), giving an 80x80 dp box. An empty tip hides the message
		// line.
		mProgress.getWindow().setLayout(DisplayUtil.dpToPx(this, 80), DisplayUtil.dpToPx(this, 80));
		mProgress.setContentView(R.layout.co_loading);
		TextView text = (TextView) mProgress.findViewById(R.id.co_loading_message);
		text.setText(tipText);
		text.setVisibility(Ext.isNotNullOrEmpty(tipText) ? View.VISIBLE : View.GONE);
	}

	/**
	 * dismiss the progress bar
	 */
	public void dismissProgress() {
		// Safe to call when no progress was ever shown or it is already closed.
		if (mProgress != null) {
			if (mProgress.isShowing()) {
				mProgress.dismiss();
			}
		}
	}

	@SuppressLint({ "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any setContentView call. Subclasses set their layout in initForm, which
		// runs after this.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
				.detectNetwork() // detect network
				.penaltyLog().build());

		// Unlike the thread policy, which only logs, a leaked SQLite object ends the process here.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
				.penaltyLog()
				.penaltyDeath().build());
		initForm(savedInstanceState);
	}

	/**
	 * The BDLocationClient
	 */
	public LocationClient mLocationClient = null;

	/**
	 * Create the location client
	 */
	public void createLocationClient() {
		// An existing client is restarted if stopped. Otherwise a new one is built that forwards
		// fixes to ReceiveLocation.
		if (Ext.isNotNull(mLocationClient)) {
			if (!mLocationClient.isStarted()) {
				mLocationClient.start();
			}
		} else {
			mLocationClient = BaiduMapHelper.createClient(this, new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation arg0) {
					ReceiveLocation(arg0);
				}
			});
		}
	}

	/**
	 * Stop the location client
	 */
	public void stopLocationClient() {
		if (Ext.isNotNull(mLocationClient)) {
			if (mLocationClient.isStarted()) {
				mLocationClient.stop();
			}
		}
	}

	/**
	 * The map view
	 */
	public MapView mMapView = null;

	/**
	 * Bind the map view
	 * 
	 * @param resMapViewId
	 *            The map view id
	 */
	public void createMapClient(int resMapViewId) {
		mMapView = (MapView) findViewById(resMapViewId);
	}

	/**
	 * The POI search
	 */
	public PoiSearch mMKSearch = null;

	public void createSerachClient() {
		CrmApp application = (CrmApp) this.getApplication();
		mMKSearch = PoiSearch.newInstance();
		mMKSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
			@Override
			public void onGetPoiResult(PoiResult res) {
				GetPoiResult(res);
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

			}
		});
	}

	public void ReceiveLocation(BDLocation loc) {
	}

	public void GetPoiResult(PoiResult poi) {
	}

	/**
	 * The subclass performs an initialization
	 */
	public void initForm(Bundle savedInstanceState) {
	}

	/** Show toast */
	public void showToast(String msg) {
		getApp().showToast(msg);
	}

	/**
	 * Unlike asyncData, this does not look at the connection flag; update.save() runs on a plain
	 * thread and its return value travels in msg.obj.
	 */
	public void saveObj(final UpdateEntity update) {
		showProgress("正在保存");
		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				msg.obj = update.save();
				mSaveObjHandler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * 显示对话框
	 * 
	 * @param msg
	 *            The message
	 * @param ok
	 *            点击确定后执行
	 */
	public void showDialog(String msg, final DialogOk ok) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setContentView(R.layout.co_dialog);
		TextView text = (TextView) dialog.findViewById(R.id.co_dialog_msg);
		text.setText(msg);
		View okBtn = dialog.findViewById(R.id.co_dialog_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ok.excute();
			}
		});
		View cancelBtn = dialog.findViewById(R.id.co_dialog_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/** Pause the map view when the form pause */
	@Override
	protected void onPause() {
		// MapView must follow the activity lifecycle. It is paused before and resumed after the
		// activity itself.
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	/** resume the map view when the form resume */
	@Override
	protected void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}
		super.onResume();
	}

	/** Release the map view when the form destroy */
	@Override
	protected void onDestroy() {
		// Releases search, map, location client, alarm player, progress and the connectivity
		// receiver before the activity is torn down.
		if (mMKSearch != null) {
			mMKSearch.destroy();
		}
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		stopLocationClient();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		mIsFormDestroyed = true;
		dismissProgress();
		unRegisterConnectionReceiver();
		super.onDestroy();
	}

	/**
	 * 添加异步数据
	 * 
	 * @param fetch
	 *            异步取数
	 */
	public void asyncData(AsyncData fetch) {
		asyncData(true, fetch);
	}

	/**
	 * 添加异步数据
	 * 
	 * @param msg
	 *            The progress message
	 * @param fetch
	 *            异步取数
	 */
	public void asyncData(String msg, AsyncData fetch) {
		asyncData(true, msg, fetch);
	}

	/**
	 * 添加异步数据
	 * 
	 * @param showProgress
	 *            The flag if show the progress
	 * @param fetch
	 *            异步取数
	 */
	public void asyncData(boolean showProgress, AsyncData fetch) {
		asyncData(showProgress, null, fetch);
	}

	/**
	 * Runs fetch() on a new thread and after() on the UI thread, unless the form has been
	 * destroyed by then. When CrmApp reports no
	 * connection, it shows a toast and returns, so neither fetch() nor after() is called and
	 * callers get no callback.
	 */
	private void asyncData(final boolean showProgress, String msg, final AsyncData fetch) {
		if (CrmApp.getInstance().mIsConnected) {
			if (showProgress) {
				if (Ext.isNotNullOrEmpty(msg)) {
					this.showProgress(msg);
				} else {
					this.showProgress();
				}
			}
			// fetch() stays off the main thread. The StrictMode policy set in onCreate logs
			// network and disk access made there.
			new Thread() {
				public void run() {
					final Object result = fetch.fetch();
					// mFormHandler is created while the activity is being constructed on the main
					// thread, so posting to it brings the result back to the UI thread where
					// after() may touch views.
					getFormHandler().post(new Runnable() {
						@Override
						public void run() {
							if (mIsFormDestroyed) {
								return;
							}
							// The progress is closed before after() runs. Since showProgress
							// reuses one dialog, an after() that calls showProgress again keeps it
							// on screen.
							if (showProgress) {
								dismissProgress();
							}
							fetch.after(result);
						}
					});
				}
			}.start();
		} else {
			CrmApp.getInstance().showToast("您的设备网络已断开！");
		}
	}

	/**
	 * Making the decor view focusable lets it take focus away from any edit field.
	 */
	protected void ClearEditorFocus() {
		this.getWindow().getDecorView().setFocusable(true);
		this.getWindow().getDecorView().requestFocus();
	}
}
