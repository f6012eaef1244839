/*
 * Base for fields whose value is picked on another screen, shown as a label, a text box and a
 * button. A click records the field's FieldEditorMap in main.mTag and builds a CoObjectQueryFilter
 * from the form's object type and the field's multi-select flag. It then opens the picker activity
 * chosen by ShowType, with request code 111. Subclasses implement setFieldValue to store a picked
 * object.
 */
package com.ixrefen.client.field;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixrefen.client.R;
import com.ixrefen.client.form.DyncFieldForm;
import com.ixrefen.client.queryobject.SelectActivity;
import com.ixrefen.client.queryobject.SelectContract;
import com.ixrefen.client.queryobject.SelectFee;
import com.ixrefen.client.queryobject.SelectMyTask;
import com.ixrefen.client.queryobject.SelectObjectBase;
import com.ixrefen.client.queryobject.SelectPrice;
import com.ixrefen.client.queryobject.SelectSalesRegister;
import com.ixrefen.client.queryobject.SelectSalesTask;
import com.ixrefen.client.queryobject.SelectSchedule;
import com.ixrefen.client.queryobject.SelectService;
import com.ixrefen.client.queryobject.SelectWorkFlow;
import com.ixrefen.common.Ext;
import com.ixrefen.domain.CoObjectQueryFilter;
import com.ixrefen.domain.DynamicObj;
import com.ixrefen.domain.FieldDef;

/**
 * 选择类型基类
 * 
 */
public abstract class FieldChoice extends FieldBase {

	public FieldChoice(ViewGroup parentView) {
		super(parentView);
	}

	@Override
	public void CreateField(final DyncFieldForm main, final FieldDef def,
			DynamicObj tag) {
		mEntity = tag;
		mMain = main;
		View field = main.inflate(R.layout.field_choice);
		if (def.IsSecrecy == 1) {
			field.setVisibility(View.GONE);
			def.IsAllowNull = 1;
		}
		parentView.addView(field);
		Ext.setTextView(def.TagObjectValue, field, R.id.field_choice_name);
		// 显示值的姓名
		final EditText edit = (EditText) field.findViewById(R.id.field_choice_value);
		Button btn = (Button) field.findViewById(R.id.field_choice_btn);
		// A read-only field hides the button, so no picker can be opened, while the text box still
		// shows the value.
		if (def.IsReadonly) {
			btn.setVisibility(View.GONE);
		} else {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 选择
					edit.setFocusable(true);
					edit.requestFocus();
					// The button's tag is the map attached below. main.mTag keeps it, and the
					// switch below reads the field definition from it.
					main.mTag = arg0.getTag();
					// 检索条件
					CoObjectQueryFilter qfilter = new CoObjectQueryFilter();
					qfilter.ObjectA = main.mObjectType;
					FieldDef temp = ((FieldEditorMap) main.mTag).Def;
					// 是否多选
					qfilter.multiSelect = temp.IsMultiSelect;
					// ShowType picks the screen: for example, 39 opens SelectActivity. Every case
					// passes request code 111, so that code does not tell the picker types apart.
					switch (temp.ShowType) {
					case 35:
						// 我的任务
						SelectObjectBase.startSelectObjectActivity(main,
								SelectMyTask.class, 111, qfilter);
						break;
					case 36:
						// 日程安排
						SelectObjectBase.startSelectObjectActivity(main,
								SelectSchedule.class, 111, qfilter);
						break;
					case 37:
						// 销售任务
						SelectObjectBase.startSelectObjectActivity(main,
								SelectSalesTask.class, 111, qfilter);
						break;
					case 38:
						// 客户拜访登记
						SelectObjectBase.startSelectObjectActivity(main,
								SelectSalesRegister.class, 111, qfilter);
						break;
					case 39:
						// 活动
						SelectObjectBase.startSelectObjectActivity(main,
								SelectActivity.class, 111, qfilter);
						break;
					case 40:
						// 确认函
						SelectObjectBase.startSelectObjectActivity(main,
								SelectFee.class, 111, qfilter);
						break;
					case 41:
						// 合同
						SelectObjectBase.startSelectObjectActivity(main,
								SelectContract.class, 111, qfilter);
						break;
					case 42:
						// 价格表
						SelectObjectBase.startSelectObjectActivity(main,
								SelectPrice.class, 111, qfilter);
						break;
					case 43:
						// 服务项目
						SelectObjectBase.startSelectObjectActivity(main,
								SelectService.class, 111, qfilter);
						break;
					case 44:
						// 工作流
						SelectObjectBase.startSelectObjectActivity(main,
								SelectWorkFlow.class, 111, qfilter);
						break;
					// A ShowType with no picker shows a toast and opens nothing.
					default:
						// 不支持的数据类型
						main.showToast("不支持的数据类型选择!");
						break;
					}
				}
			});
		}
		FieldEditorMap map = new FieldEditorMap(this);
		map.Def = def;
		map.Edit = edit;
		edit.setTag(map);
		btn.setTag(map);
		// Fills the text box from the display property or the dynamic value for the choice
		// ShowTypes 35 to 44.
		showDefaultValue(map);
	}
}
