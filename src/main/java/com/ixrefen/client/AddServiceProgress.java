/*
 * Collects a service progress entry for a given service and saves it, using a field layout fetched
 * from the server for that service's type. On a fresh start, initForm reads the service from the
 * intent and fetches the template asynchronously; when it arrives, createFieldControl(true) builds
 * the editors bound to the template's entity. After recreation, onRestoreInstanceState reloads the
 * service and related staff and rebuilds through createFieldControl(false). On save,
 * setScheduleData copies the schedule checkboxes, dates, subject, staff ids and the last location
 * fix into that same entity, which is then wrapped and submitted.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.location.BDLocation;
import com.ixrefen.client.field.FieldBase;
import com.ixrefen.client.field.FieldBuilder;
import com.ixrefen.client.field.FieldEditorMap;
import com.ixrefen.client.form.DyncFieldForm;
import com.ixrefen.client.queryobject.SelectEmployee;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.common.ClassHelper;
import com.ixrefen.common.DateHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.common.SingleChoiceOk;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.time.DateOption;
import com.ixrefen.common.time.DateSetListener;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.domain.EmployeeInfo;
import com.ixrefen.domain.EntityWrapper;
import com.ixrefen.domain.FieldDef;
import com.ixrefen.domain.KeyValuePair;
import com.ixrefen.domain.ServiceInfo;
import com.ixrefen.domain.ServiceProcessInfo;
import com.ixrefen.domain.ServiceType;
import com.ixrefen.domain.TemplateConfig;
import com.ixrefen.domain.BusinessType;
import com.ixrefen.domainbase.EmptyEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 添加服务进展
 * 
 */
public class AddServiceProgress extends DyncFieldForm {
	// 要显示配置所属实体
	private ServiceProcessInfo dataObj;
	/**
	 * Source service; its TypeID selects the template and is copied onto the new progress entry.
	 */
	private ServiceInfo service;
	//位置信息
    private BDLocation mLocation;
    //相关人员信息
    private ArrayList<EmployeeInfo> knowerList = new ArrayList<EmployeeInfo>();
    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState; both must use the same
     * strings.
     */
    private static String conservice = "service" ; 
    private static String conknowerList = "knowerList" ; 

	/**
	 * 启动添加服务进展页面
	 * 
	 * @param context
	 */
	public static void startActivity(Activity context, int requestCode, ServiceInfo obj) {
		// The service is passed as the intent's first data extra, which initForm reads back under
		// "DATA_KEY_0".
		ExtIntent.startActivity(context,AddServiceProgress.class, requestCode, obj);
	}

	@Override
	public void initForm(Bundle savedInstanceState) {
		// The layout must be set before the find calls below and in the click setup methods.
		setContentView(R.layout.add_service_progress);
		// 获得传入的对象类型:服务
		mObjectType = BusinessType.ServiceProcess;
		// 当前页面类型：编辑页面
		mPageType = 6;
		// 要显示配置所属实体的区域
		mLayout = (LinearLayout) findViewById(R.id.rootLayout);
		// Only a fresh start loads the service and fetches the template; after recreation the
		// service comes from onRestoreInstanceState instead.
		if(savedInstanceState == null){
            service = (ServiceInfo)this.getIntent().getSerializableExtra("DATA_KEY_0");
            getTypeFieldDef();
		}
		setFullDateClick();//设置全天点击事件
		setToScheduleClick();//设置同步到日程点击事件
        // Location results arrive later through ReceiveLocation.
        createLocationClient();
	}
    
    /**
     * The service and related staff are kept so a recreated screen can rebuild without fetching
     * again.
     */
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putSerializable(conservice, service);
        outState.putSerializable(conknowerList, knowerList);
    }
    
    /**
     * Restores state first and then rebuilds, because reBuildView reads service and knowerList.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        service = (ServiceInfo)savedInstanceState.getSerializable(conservice);
        knowerList = (ArrayList)savedInstanceState.getSerializable(conknowerList);
        reBuildView();
    }

	/**
	 * 绑定可设定的字段
	 * 
	 * @param fircreate
	 */
	protected void createFieldControl(boolean fircreate) {
		// Does nothing until a template is present, so calling it before the fetch finishes is
		// harmless.
		if (mTemplateConfig != null) {
			mMasterEntity = mTemplateConfig.MasterFields.EntityData;
			// dataObj and mMasterEntity are the same object, so later writes through dataObj
			// change what is saved.
			dataObj = (ServiceProcessInfo) mMasterEntity;
			dataObj.ServiceTypeID = service.TypeID;
			for (FieldDef def : mTemplateConfig.MasterFields.FieldInfo) {
				// Only definitions with a TagObjectName get an editor; a null result from the
				// builder is skipped, not registered.
				if (Ext.isNotNullOrEmpty(def.TagObjectName)) {
					FieldBase fieldBase = FieldBuilder.CreateField(this, def,
							mMasterEntity, mLayout, null, null, null);
					if (Ext.isNotNull(fieldBase)) {
						mFieldEditorMaps.add(fieldBase.MapInfo);
					}
				}
			}
			//设置日程标题是否显示
            Ext.setVisibility(
                    KeyValuePair.find(mTemplateConfig.ConfigData, "IsSubject").Value.equals("1") 
                    ? View.GONE 
                            : View.VISIBLE, 
                            mThis, R.id.subjectRow);
            
            // The first build defaults to all-day and creates the attachment view; a rebuild
            // instead restores visibility and the all-day state from the checkbox and the entity.
            if(fircreate){
                ((CheckBox)find(R.id.fullDate)).setChecked(true);
                setFullDateOption(true);
                //生成附件控件
                creatUploadView(mMasterEntity, R.id.fileLayout,false);
            }else{
                //日程控件是否显示
                CheckBox toCalendar = (CheckBox) find(R.id.toSchedule);
                Ext.setVisibility( toCalendar.isChecked() ? View.VISIBLE : View.GONE, mThis, R.id.calendarRow);
                //重新设定是否全天
                setFullDateOption(dataObj.AllDay);
                CheckBox option = ((CheckBox)find(R.id.fullDate));
                option.setChecked(dataObj.AllDay);
            }
		}
	}
	
    /**
     * 重现画面
     */
    protected void reBuildView(){
        // 生成入力控件
        createFieldControl(false);
        
        // Redraws the related-staff rows from the restored list.
        LinearLayout list = (LinearLayout)findViewById(R.id.multiemployee_know_layout_list);
        RowViewUser.refreshshow(knowerList,list);
        // 生成附件控件
        super.reBuildView();
    }
	
	@Override
	public void ReceiveLocation(BDLocation location) {
	    // Keeps the fix even with an empty address, so coordinates can still be saved; the
	    // location client is stopped after any non-null fix, so one request yields one update.
	    if(Ext.isNotNull(location)){
            mLocation = location;
            if(Ext.isNotNullOrEmpty(location.getAddrStr())){
                Ext.setTextView(location.getAddrStr(), mThis, R.id.location);
            }
           stopLocationClient();     
        }
	}

    /**
     * 设置同步到日程点击事件
     */
    private void setToScheduleClick() {
        // 复选框被点击
        final CheckBox toCalendar = (CheckBox) find(R.id.toSchedule);
        // Shows the schedule row only while syncing to the schedule is checked.
        toCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ext.setVisibility( toCalendar.isChecked() ? View.VISIBLE : View.GONE, mThis, R.id.calendarRow);
            }
        });
    }
    
    /**
     * 设置全天X动态显示结束日期控件事件
     */
    private void setFullDateClick(){
        // 被选中事件
        final CheckBox option = (CheckBox)find(R.id.fullDate);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFullDateOption(option.isChecked());
            }
        });
    }
    
    /**
     * Keeps the entity's AllDay in step with the checkbox; dataObj may still be null before the
     * template arrives.
     */
    private void setFullDateOption(boolean isFullDate){
        if (dataObj != null) {
            dataObj.AllDay = isFullDate;
        }
        // All-day hides the end date and resets the begin date to today at midnight; otherwise the
        // end row is shown and the begin date is left unchanged.
        if (isFullDate) {
            Ext.setGone(mThis,R.id.endDateRow);
            Ext.setTextView("日程日期", mThis,R.id.beginDateLabel);
            Calendar cal = Calendar.getInstance();
            DateHelper.setZeroTime(cal); // 时间调整为0
            Ext.setEditText(DateHelper.toDateTimeString(cal.getTime()), mThis,R.id.beginDate);
        } else {
            Ext.setVisible(mThis,R.id.endDateRow);
            Ext.setTextView("开始日期", mThis,R.id.beginDateLabel);
          
        }
    }

	@Override
	public boolean validateField(FieldEditorMap fieldMap) {
		boolean valid = true;
		Object value;
		// Static fields are read by reflection using EntityPropertyName; dynamic ones come from
		// the entity's DynamicPropertys map under TagObjectName.
		if (!fieldMap.Def.IsDynamic) {
			value = ClassHelper.getField(
					fieldMap.FieldBuilder.mEntity,
					fieldMap.Def.EntityPropertyName);
		} else {
			value = fieldMap.FieldBuilder.mEntity.DynamicPropertys
					.get(fieldMap.Def.TagObjectName);
		}
		// A field fails only when it is empty and IsAllowNull is 0; the message uses the field's
		// display text.
		if (Ext.isNullOrEmpty(value) && fieldMap.Def.IsAllowNull == 0) {
			this.showToast(fieldMap.Def.TagObjectValue+ "不能为空！");
			valid = false;
		}
		return valid;
	}

	/**
	 * 验证数据
	 * 
	 * @return
	 */
	private boolean validateData() {
		boolean valid = false;
		if (Ext.isNull(mTemplateConfig)) {
			this.showToast("无法获取模版配置信息！");
		} else if (Ext.isNull(mMasterEntity)) {
			this.showToast("没有输入相关信息！");
		} else {
			// Per-field checks are delegated to the base form once template and entity exist.
			valid = this.EntityValueChecked();
		}
		return valid;
	}

	@Override
	public void actionClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			if (validateData()) {
                // Copies the UI state into the entity before it is wrapped, otherwise the schedule
                // fields would be missing from the save.
                setScheduleData();
                mMasterEntity.Annexs = AnnexInfoData.Annexs ;
                EntityWrapper<EmptyEntity> data = new EntityWrapper<EmptyEntity>();
                data.MasterData = mMasterEntity;
				// The entity is submitted under the AddServiceProcess action name.
				save(ServiceType.AddServiceProcess.toString() , data);
			}
			break;
		case R.id.btnSubject:
			selectSubject();
			break;
		case R.id.btnBeginDate:
			selectBeginDate();
			break;
		case R.id.btnEndDate:
			selectEndDate();
			break;
		case R.id.multiemployee_know_layout_btn:
            // Request code 103 is matched in onActivityResult to fill knowerList.
            SelectEmployee.startActivity(mThis, 103, 
                    15, 3, 
                    true, null, true, "Schedule");
		    break;
		default:
			break;
		}
	}

	
	/**
	 * 回写日程数据到对象上
	 */
    private void setScheduleData() {
        // 同步到日程
        dataObj.ToSchedule = Ext.getCheckBox(mThis, R.id.toSchedule);
        // 全天
        dataObj.AllDay = Ext.getCheckBox(mThis, R.id.fullDate);
        // 全天日期
        dataObj.AllDayDate = Ext.getEditText(mThis, R.id.beginDate);
        // 开始日期
        dataObj.BeginDate = Ext.getEditText(mThis, R.id.beginDate);
        // 结束日期
        dataObj.EndDate = Ext.getEditText(mThis, R.id.endDate);
        // 标题
        dataObj.Subject = Ext.getEditText(mThis, R.id.subject);
        // The subject view's tag holds the schedule type key set by selectSubject; with no tag
        // ScheudleType stays as it was.
        String type = Ext.getViewTag(mThis, R.id.subject);
        if (Ext.isNotNullOrEmpty(type)) {
            dataObj.ScheudleType = Integer.parseInt(type);
        }

        // Joins the staff TypeIds with commas, e.g. ids 12 and 15 give "12,15"; an empty list
        // gives "".
        StringBuilder sb = new StringBuilder();
        if (knowerList != null) {
            for (EmployeeInfo obj : knowerList) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(obj.TypeId);
            }
        }
        // 负责人
        dataObj.ScheduleZXR = sb.toString();
        // Coordinates and address are only written once a location fix has arrived.
        if(mLocation != null){
            dataObj.Latitude = Double.toString(mLocation.getLatitude()); 
            dataObj.Longitude = Double.toString( mLocation.getLongitude());
            dataObj.AdressName = mLocation.getAddrStr();
        }
    }

	// 选择日程标题
	private void selectSubject() {
		// ScheduleType config holds a JSON array of key/value pairs; its values are the choices
		// and its keys the numeric types.
		if (mTemplateConfig != null && Ext.isNotNullOrEmpty(mTemplateConfig.ConfigData)) {
			KeyValuePair typePair = KeyValuePair.find(mTemplateConfig.ConfigData,"ScheduleType");
			if (Ext.isNotNullOrEmpty(typePair.Value)) {
				final List<KeyValuePair> list = JSON.parseObject(typePair.Value,new TypeReference<List<KeyValuePair>>() {});
				
				showSingleChoice("", KeyValuePair.toNameArray(list), new SingleChoiceOk() {
							@Override
							public void excute(int which) {
								// The chosen key is also stored as the view's tag, so
								// setScheduleData can parse the type again at save time.
								KeyValuePair obj = list.get(which);
								dataObj.Subject = obj.Value;
								dataObj.ScheudleType = Integer.parseInt(obj.Key);
								Ext.setEditText(obj.Value,mThis,R.id.subject);
                                Ext.setViewTag(mThis,R.id.subject , obj.Key);
							}
						});
			} else {
				showToast("无日程类型数据！");
			}
		}
	}

	// 选择结束时间
	private void selectEndDate() {
		// Opens a date-time picker seeded with the current field text and writes the chosen value
		// back into it.
		showDatePicker(DateOption.DateTime,
				Ext.getEditText(this,R.id.endDate), new DateSetListener() {
					@Override
					public void set(String time) {
						Ext.setEditText(time, mThis, R.id.endDate);
					}
				});
	}

	// 选择开始时间
	private void selectBeginDate() {
		showDatePicker(DateOption.DateTime,
				Ext.getEditText(this,R.id.beginDate), new DateSetListener() {
					@Override
					public void set(String time) {
						Ext.setEditText(time, mThis, R.id.beginDate);
					}
				});
	}
	
	/**
	 * 得到服务类型定义数据
	 */
	private void getTypeFieldDef() {
		// The config is fetched off the UI thread; after() receives it.
		asyncData(new AsyncData() {
			@Override
			public Object fetch() {
				return DataHelper.GetServiceProcessConfig(service.TypeID);
			}

			@Override
			public void after(Object resultObj) {
				// On an unusable result nothing further is built and the form stays empty.
				FetchResult<TemplateConfig> result = Ext.checkResult((FetchResult<TemplateConfig>) resultObj,false);
				if (Ext.isNotNull(result)) {
					mTemplateConfig = result.firstEntity();
					if (Ext.isNotNullOrEmpty(mTemplateConfig.MasterFields.Entity)) {
						// The template's entity arrives as a JSON string and is parsed into a
						// ServiceProcessInfo to be edited and saved.
						mTemplateConfig.MasterFields.EntityData = JSON
								.parseObject(
										mTemplateConfig.MasterFields.Entity,
										new TypeReference<ServiceProcessInfo>() {
										});
					}
					// 初始化自定义字段
					if (mTemplateConfig.MasterFields.EntityData.DynamicPropertys == null) {
						// Guarantees a map exists for dynamic fields, which validateField reads
						// directly.
						mTemplateConfig.MasterFields.EntityData.DynamicPropertys = new HashMap<>();
					}
					createFieldControl(true);

				}
			}
		});
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent info) {
        super.onActivityResult(requestCode, resultCode, info);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            // Merges the selected employees into knowerList and redraws the staff rows.
            case 103:
                LinearLayout list = (LinearLayout)findViewById(R.id.multiemployee_know_layout_list);
                SelectEmployee.FillEmployee(info, knowerList,list);
                break;
            case 111:
                // 回写选择的字段值
	            if(mTag!=null){
	                // mTag holds the field editor that started the selection; the picked value
	                // from the "DATA_KEY_0" extra is written back into that field.
	                FieldEditorMap map = (FieldEditorMap)mTag;
	                if(map != null && map.FieldBuilder != null){
	                    map.FieldBuilder.setFieldValue(map , info.getSerializableExtra("DATA_KEY_0"));
                    }
	            }
                break;
            default:
                break;    
            }
        }
    }
}
