/*
 * Runs an Android form for creating a schedule entry, with the people, business units and contacts
 * linked to it, an optional location, attachments and a reminder. On first creation initForm
 * builds an empty ScheduleInfo, adds any unit or contact passed in by the launcher, sets the begin
 * and end times, optionally fetches schedule types and refills fields from a locally cached
 * earlier attempt. On recreation the saved instance state supplies mData and mTypes, and
 * reBuildView redraws the lists. saveClick validates the times, copies the widgets into mData and
 * submits it; success clears the local cache and failure stores mData there as JSON. Picker
 * screens report back through onActivityResult, using the request codes that actionClick starts
 * them with.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.ixrefen.client.form.FileForm;
import com.ixrefen.client.localdb.DbKeyValue;
import com.ixrefen.client.localdb.DbKeyValueHelper;
import com.ixrefen.client.queryobject.SelectEmployee;
import com.ixrefen.client.queryobject.SelectInterunit2;
import com.ixrefen.client.queryobject.SelectLinkman;
import com.ixrefen.client.queryobject.SelectObjectBase;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.client.tool.ModuleHelper;
import com.ixrefen.common.DateHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.common.SingleChoiceOk;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.time.DateOption;
import com.ixrefen.common.time.DateSetListener;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.common.ui.SaveAfter;
import com.ixrefen.domain.CoObjectQueryFilter;
import com.ixrefen.domain.CommentInfo;
import com.ixrefen.domain.EmployeeInfo;
import com.ixrefen.domain.IdNamePair;
import com.ixrefen.domain.InterunitInfo;
import com.ixrefen.domain.LinkManInfo;
import com.ixrefen.domain.ScheduleInfo;
import com.ixrefen.domain.ServiceType;
import com.ixrefen.domain.BusinessType;
import com.ixrefen.domainbase.EmptyEntity;
import com.ixrefen.domainbase.EntityBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;

public class AddSchcedule extends FileForm
{
	/**
	 * Longest subject cut from the content when no subject is typed: 45 characters of content give
	 * a 30-character subject, while 12 characters are used whole.
	 */
	private static final int SUBJECT_LEN = 30;
	private static final String TYPE_NAME = "类型";
	/**
	 * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; the two methods must
	 * use the same keys.
	 */
	private static String conmData = "ScheduleInfo";
	private static String conmTypes = "ScheduleTypes";
	private ScheduleInfo mData;
	/**
	 * Last non-null fix from ReceiveLocation; while null, setFieldValue writes zero coordinates
	 * and no address.
	 */
	private BDLocation mLocation;
	/**
	 * Choices for the type dialog; stays empty until getTypes receives a non-empty entity list.
	 */
	private ArrayList<IdNamePair> mTypes = new ArrayList<IdNamePair>();
	
	/**
	 * The date travels under DATA_KEY_0 in yyyy-MM-dd HH:mm:ss form and is read by initDateField;
	 * a negative requestCode starts the form without expecting a result.
	 */
	public static void startActivity(Activity context, int requestCode, String initDate)
	{
		Intent intent = new Intent(context, AddSchcedule.class);
		if (Ext.isNotNull(initDate))
		{
			intent.putExtra("DATA_KEY_0", initDate);
		}
		if (requestCode > -1)
		{
			context.startActivityForResult(intent, requestCode);
		} else
		{
			context.startActivity(intent);
		}
	}
	
	/**
	 * Uses the same DATA_KEY_0 key, which setCoObject reads; getStringExtra in initDateField finds
	 * no string there, so the times start from now.
	 */
	public static void startActivity(Activity context, int requestCode, EntityBase obj)
	{
		Intent intent = new Intent(context, AddSchcedule.class);
		if (Ext.isNotNull(obj))
		{
			intent.putExtra("DATA_KEY_0", obj);
		}
		if (requestCode > -1)
		{
			context.startActivityForResult(intent, requestCode);
		} else
		{
			context.startActivity(intent);
		}
	}
	
	@Override
	public void initForm(Bundle savedInstanceState)
	{
		setContentView(R.layout.add_schcedule);
		
		// Visibility and the subject mode are fixed before any field is filled.
		setView();
		
		// With a saved state, mData is not created here; onRestoreInstanceState supplies it.
		if (savedInstanceState == null)
		{
			mData = new ScheduleInfo();
			// The lists start empty so the fill helpers can append to them.
			mData.Annexs = new ArrayList<>();
			mData.InterunitList = new ArrayList<InterunitInfo>();
			mData.KnownList = new ArrayList<EmployeeInfo>();
			mData.LinkManList = new ArrayList<LinkManInfo>();
			
			// Runs before loadCache, so the launching unit or contact comes first and cached
			// entries follow.
			setCoObject();
			
			initDateField();
			// 文件上传
			creatUploadView(mData, R.id.fileLayout, false);
			
			// 子类型
			if (Globals.CONFIG.EnableScheduleType)
			{
				getTypes();
			}
			
			// The cache holds no times, so the times set by initDateField stay in place.
			loadCache();
		}
		
		// 定位
		createLocationClient();
	}
	
	private void initDateField()
	{
		Calendar day = Calendar.getInstance();
		String initDate = getIntent().getStringExtra("DATA_KEY_0");
		if (Ext.isNotNullOrEmpty(initDate))
		{
			// 有初始时间
			day.setTime(DateHelper.toDate(initDate, "yyyy-MM-dd HH:mm:ss"));
		}
		mData.BeginDate = DateHelper.toDateTimeString(day.getTime());
		
		// The end time is the begin time plus 30 minutes, e.g. 09:45 gives 10:15; Calendar carries
		// into the next day, so 23:50 gives 00:20.
		day.add(Calendar.MINUTE, 30);
		mData.EndDate = DateHelper.toDateTimeString(day.getTime());
		
		Ext.setEditText(mData.BeginDate, mThis, R.id.add_calendar_beginDate);
		Ext.setEditText(mData.EndDate, mThis, R.id.add_calendar_endDate);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putSerializable(conmData, mData);
		// Keeping the fetched types means the dialog still has choices after recreation without
		// fetching again.
		outState.putSerializable(conmTypes, mTypes);
	}
	
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		mData = (ScheduleInfo)savedInstanceState.getSerializable(conmData);
		mTypes = (ArrayList<IdNamePair>)savedInstanceState.getSerializable(conmTypes);
		
		// Restored lists exist only in mData, so their rows must be drawn again.
		reBuildView();
	}
	
	@Override
	protected void reBuildView()
	{
		LinearLayout list = (LinearLayout)findViewById(R.id.multiemployee_know_layout_list);
		RowViewUser.refreshshow(mData.KnownList, list);
		
		list = (LinearLayout)findViewById(R.id.multiinterunit_layout_list);
		RowViewInterunit.refreshshow(mData.InterunitList, list);
		
		list = (LinearLayout)findViewById(R.id.multilinkman_layout_list);
		RowViewLinkman.refreshshow(mData.LinkManList, list);
		
		super.reBuildView();
	}
	
	/**
	 * 读取缓存信息
	 */
	private void loadCache()
	{
		// A stored value of empty text means no cache, which is what clearCache writes.
		DbKeyValue cache = DbKeyValueHelper.getAddCalendar(mThis);
		if (Ext.isNotNullOrEmpty(cache.value))
		{
			ScheduleInfo temp = JSON.parseObject(cache.value, ScheduleInfo.class);
			if (temp != null)
			{
				// Only the subject, first result, linked lists and content are refilled; the
				// times, type id, location and reminder are not.
				Ext.setEditText(temp.Subject, this, R.id.add_calendar_subject);
				
				if (Ext.isNotNullOrEmpty(temp.ResultList))
				{
					// Only the first entry is shown, since setFieldValue writes at most one.
					Ext.setEditText(temp.ResultList.get(0).Content, this, R.id.add_calendar_result);
				}
				
				// 想得到用户
				if (Ext.isNotNullOrEmpty(temp.KnownList))
				{
					LinearLayout list = (LinearLayout)findViewById(R.id.multiemployee_know_layout_list);
					for (EmployeeInfo obj : temp.KnownList)
					{
						// Entries go through the same helpers the pickers use, so mData's lists
						// and the rows stay in step.
						RowViewUser.add(obj, mData.KnownList, list);
					}
				}
				
				// 业务单位
				if (Ext.isNotNullOrEmpty(temp.InterunitList))
				{
					LinearLayout list = (LinearLayout)findViewById(R.id.multiinterunit_layout_list);
					for (InterunitInfo obj : temp.InterunitList)
					{
						SelectInterunit2.FillInterunit(obj, mData.InterunitList, list);
					}
				}
				
				// 联系人
				if (Ext.isNotNullOrEmpty(temp.LinkManList))
				{
					LinearLayout list = (LinearLayout)findViewById(R.id.multilinkman_layout_list);
					for (LinkManInfo obj : temp.LinkManList)
					{
						SelectLinkman.FillLinkman(obj, mData.LinkManList, list);
					}
				}
				
				Ext.setEditText(temp.Content, this, R.id.add_calendar_content);
			}
		}
	}
	
	@Override
	public void ReceiveLocation(BDLocation arg0)
	{
		// A null fix is ignored and the client keeps running; the first non-null fix is stored and
		// stops it.
		if (Ext.isNotNull(arg0))
		{
			mLocation = arg0;
			// The fix is kept even without an address string, and coordinates are still saved; the
			// button text changes only when there is an address.
			if (Ext.isNotNullOrEmpty(mLocation.getAddrStr()))
			{
				Button adressName = (Button)find(R.id.add_calendar_gpsAdress);
				adressName.setTag(mLocation);
				adressName.setText(mLocation.getAddrStr());
			}
			
			stopLocationClient();
		}
	}
	
	public void getTypes()
	{
		asyncData(new AsyncData()
		{
			@Override
			public Object fetch()
			{
				// The fetched result is handed to after below.
				return DataHelper.getEnumInfo("1");
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public void after(Object resultObj)
			{
				FetchResult<IdNamePair> result =
					Ext.checkResult((FetchResult<IdNamePair>)resultObj, false);
				// mTypes is replaced only when entities came back, so a failed fetch keeps the
				// previous list.
				if (Ext.hasEntityList(result))
				{
					mTypes = (ArrayList<IdNamePair>)result.Entities;
				}
			}
		});
	}
	
	/**
	 * 获取访问的客户信息
	 **/
	private void setCoObject()
	{
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null)
		{
			Serializable data = bundle.getSerializable("DATA_KEY_0");
			// Any other extra, such as the date string from the other overload, adds nothing.
			if (data instanceof InterunitInfo)
			{
				InterunitInfo customer = (InterunitInfo)data;
				// Only TypeId and Name are copied into the new unit entry.
				InterunitInfo obj = new InterunitInfo();
				obj.TypeId = customer.TypeId;
				obj.Name = customer.Name;
				
				LinearLayout list = (LinearLayout)findViewById(R.id.multiinterunit_layout_list);
				SelectInterunit2.FillInterunit(obj, mData.InterunitList, list);
			} else if (data instanceof LinkManInfo)
			{
				LinearLayout list = (LinearLayout)findViewById(R.id.multilinkman_layout_list);
				SelectLinkman.FillLinkman((LinkManInfo)data, mData.LinkManList, list);
			}
		}
	}
	
	private void setView()
	{
		setSubjectType();
		
		// 必须有客户模块
		if (!ModuleHelper.hasCustomer())
		{
			Ext.setGone(this, R.id.multiinterunit_layout);
		}
		
		if (!ModuleHelper.hasContacter())
		{
			Ext.setGone(this, R.id.multilinkman_layout);
		}
	}
	
	private void setSubjectType()
	{
		// With types enabled, the subject field is read-only and filled from the type dialog;
		// otherwise the type button is hidden and the subject is typed by hand.
		if (Globals.CONFIG.EnableScheduleType)
		{
			Ext.setTextView(TYPE_NAME, this, R.id.add_calendar_subjectName);
			EditText subject = (EditText)find(R.id.add_calendar_subject);
			subject.setEnabled(false);
		} else
		{
			Ext.setGone(this, R.id.add_calendar_btnSubject);
		}
	}
	
	private void showTypeDialog()
	{
		showSingleChoice(TYPE_NAME, EnumHelper.getNames(mTypes), new SingleChoiceOk()
		{
			@Override
			public void excute(int which)
			{
				// which indexes mTypes directly, so the dialog names must keep mTypes' order.
				IdNamePair obj = mTypes.get(which);
				
				// Subject and ScheduleStyle are set together; setFieldValue later reads the
				// subject back from the field, which holds the same name.
				mData.Subject = obj.Name;
				mData.ScheduleStyle = obj.Id;
				Ext.setEditText(obj.Name, AddSchcedule.this, R.id.add_calendar_subject);
			}
		});
	}
	
	public void actionClick(View v)
	{
		switch (v.getId())
		{
			case R.id.add_calendar_btnSubject:
				showTypeDialog();
				break;
			
			case R.id.add_calendar_btnRemind:
				// Request code 105 brings back IsRemind and RemindMessageInfo in onActivityResult.
				ExtIntent.startActivity(this, AddRemind.class, 105, mData);
				break;
			
			case R.id.add_calendar_btnBeginDate:
				// The picker starts from the field's current text, and the chosen time goes only
				// to the field; mData takes it at save.
				showDatePicker(DateOption.DateTime,
					Ext.getEditText(this, R.id.add_calendar_beginDate), new DateSetListener()
					{
						@Override
						public void set(String time)
						{
							Ext.setEditText(time, mThis, R.id.add_calendar_beginDate);
						}
					});
				break;
			
			case R.id.add_calendar_btnEndDate:
				showDatePicker(DateOption.DateTime,
					Ext.getEditText(this, R.id.add_calendar_endDate), new DateSetListener()
					{
						@Override
						public void set(String time)
						{
							Ext.setEditText(time, mThis, R.id.add_calendar_endDate);
						}
					});
				break;
			
			case R.id.add_calendar_gpsAdress: // 地址
				createLocationClient();
				break;
			
			case R.id.multiemployee_know_layout_btn: // 想得到的用户
				SelectEmployee.startActivity(mThis,
					100,
					15,
					3,
					true,
					null,
					true,
					"Schedule");
				break;
			
			case R.id.multiinterunit_layout_btn: // 客户
				// filter is declared in this case but is in scope for the whole switch, so the
				// contact case reassigns it.
				CoObjectQueryFilter filter = new CoObjectQueryFilter();
				filter.multiSelect = true;
				SelectObjectBase.startSelectObjectActivity(mThis, SelectInterunit2.class, 101, filter);
				break;
			
			case R.id.multilinkman_layout_btn: // 联系人
				filter = new CoObjectQueryFilter();
				filter.multiSelect = true;
				filter.ObjectA = BusinessType.Schedule;
				SelectObjectBase.startSelectObjectActivity(mThis, SelectLinkman.class, 103, filter);
				break;
			
			default:
				break;
		}
	}
	
	private void setFieldValue()
	{
		// Called by saveClick and again by saveCache, so it must be safe to repeat; it only
		// overwrites mData fields.
		mData.BeginDate = Ext.getEditText(this, R.id.add_calendar_beginDate);
		mData.EndDate = Ext.getEditText(this, R.id.add_calendar_endDate);
		
		// 内容
		String content = Ext.getEditText(this, R.id.add_calendar_content);
		
		// 主题
		setSubjectOption(content);
		
		mData.Content = content;
		
		mData.CreatorTypeID = getApp().getUser_2().TypeId;
		
		if (mLocation != null)
		{
			mData.Latitude = mLocation.getLatitude();
			mData.Longitude = mLocation.getLongitude();
			mData.AdressName = mLocation.getAddrStr();
		} else
		{
			mData.Latitude = 0;
			mData.Longitude = 0;
			mData.AdressName = null;
		}
		
		// A typed result becomes one CommentInfo; an empty field sets ResultList to null, so a
		// stale earlier value is not sent.
		String result = Ext.getEditText(this, R.id.add_calendar_result);
		if (Ext.isNotNullOrEmpty(result))
		{
			CommentInfo info = new CommentInfo();
			info.Content = result;
			mData.ResultList = new LinkedList<CommentInfo>();
			mData.ResultList.add(info);
		} else
		{
			mData.ResultList = null;
		}
		
		// Replaces the list created in initForm with the attachment helper's current list.
		mData.Annexs = AnnexInfoData.Annexs;
	}
	
	private void setSubjectOption(String content)
	{
		// Falls back from the typed subject to the first SUBJECT_LEN characters of the content,
		// then to the current time plus a fixed suffix when both are empty.
		mData.Subject = Ext.getEditText(this, R.id.add_calendar_subject);
		if (Ext.isNullOrEmpty(mData.Subject))
		{
			if (Ext.isNotNullOrEmpty(content))
			{
				mData.Subject =
					content.substring(0, content.length() <= SUBJECT_LEN ? content.length()
						: SUBJECT_LEN);
			} else
			{
				mData.Subject =
					DateHelper.toDateTimeString(DateHelper.getTodayTime().getTime()) + "发表日程";
			}
		}
	}
	
	private boolean validate()
	{
		boolean result = false;
		String begin = Ext.getEditText(this, R.id.add_calendar_beginDate);
		String end = Ext.getEditText(this, R.id.add_calendar_endDate);
		// Either time missing stops the save, and so does a begin time that afterDateTime places
		// after the end time.
		if (Ext.isNullOrEmpty(begin) || Ext.isNullOrEmpty(end))
		{
			showToast("请输入开始时间、结束时间");
		} else if (DateHelper.afterDateTime(begin, end))
		{
			showToast("开始时间必须小于等于结束时间！");
		} else
		{
			result = true;
		}
		return result;
	}
	
	@Override
	public void saveClick(View arg0)
	{
		if (validate())
		{
			setFieldValue();
			// setFieldValue must run before save so mData holds the current widget values.
			save(ServiceType.SaveSchedule.toString(), mData, new SaveAfter()
			{
				@Override
				public void excute(FetchResult<EmptyEntity> result)
				{
					// Temporary files are removed whatever the outcome.
					deleteTempFile(mData);
					// A null result counts as failure, and mData is then cached so the next
					// opening refills the form.
					if (Ext.isNotNull(result) && result.IsSuccess)
					{
						clearCache();
						finishOk(mData);
					} else
					{
						saveCache();
					}
				}
			});
		}
	}
	
	private void saveCache()
	{
		if (mData != null)
		{
			setFieldValue();
			
			String data = JSON.toJSONString(mData);
			DbKeyValueHelper.updateAddCalendar(AddSchcedule.this, data);
		}
	}
	
	private void clearCache()
	{
		// Empty text is the "no cache" marker that loadCache skips.
		DbKeyValueHelper.updateAddCalendar(mThis, "");
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled pickers change nothing; each code matches the one actionClick used.
		if (resultCode == Activity.RESULT_OK)
		{
			LinearLayout list;
			switch (requestCode)
			{
				case 100: // 想得到用户
					list = (LinearLayout)findViewById(R.id.multiemployee_know_layout_list);
					SelectEmployee.FillEmployee(data, mData.KnownList, list);
					break;
				
				case 101: // 业务单位
					list = (LinearLayout)findViewById(R.id.multiinterunit_layout_list);
					SelectInterunit2.FillInterunit(data, mData.InterunitList, list);
					break;
				
				case 103: // 联系人
					list = (LinearLayout)findViewById(R.id.multilinkman_layout_list);
					SelectLinkman.FillLinkman(data, mData.LinkManList, list);
					break;
				
				case 105: // 设置提醒
					ScheduleInfo temp =
						(ScheduleInfo)data.getSerializableExtra("DATA_KEY_0");
					mData.IsRemind = temp.IsRemind;
					mData.RemindMessageInfo = temp.RemindMessageInfo;
					break;
				
				default:
					break;
			}
		}
	}
}
