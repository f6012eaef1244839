package com.ixrefen.client.field;

import android.view.ViewGroup;
import android.widget.EditText;

import com.ixrefen.client.form.DyncFieldForm;
import com.ixrefen.common.ClassHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.domain.DynamicObj;
import com.ixrefen.domain.FieldDef;
import com.ixrefen.domain.IdNamePair;
import com.ixrefen.domain.KeyValuePair;

import java.util.List;
import java.util.Map;

/**
 * 字段基类
 * 
 */
public abstract class FieldBase {
	/**
	 * 附加字段的地图信息
	 */
	public FieldEditorMap MapInfo;
	public DynamicObj mEntity;
	public DyncFieldForm mMain;
	public ViewGroup parentView;
	// 创建之后执行的操作
	public AfterCreate mAfterCreate;
	// 设置值之后执行的操作
	public AfterSet mAfterSet;
	// 在选择数据之前执行的操作
	public BeforeSelect mBeforeSelect;
	/**
	 * 构造函数
	 * @param parent 创建字段的父类ViewGroup
	 */
	public FieldBase(ViewGroup parent) {
		this.parentView = parent;
	}

	
	/**
	 * 此为正常模板赋值
	 * @param map 当前Map信息
	 */
	public void showDefaultValue(FieldEditorMap map) {
		// Fills the edit box by ShowType. Plain value types read EntityPropertyName and picker
		// types read EntityDisplayPropertyName. Dynamic fields read by TagObjectName instead.
		// Unlisted types, and null or empty values, leave the text untouched.
		String str = "";
		switch (map.Def.ShowType) {
		case 1: // 字符字段
		case 2: // 文本字段
		case 7: // 小数字段
		case 8: // 日期字段
		case 30: // 数值型字段
		case 31: // 时间字段
		case 33: // 数值字段
		case 10001: // 地址
			if (map.Def.IsDynamic) {
				str = getDynamicValue(map);
			} else {
				// The cast requires the property to hold a String, or ClassCastException is
				// thrown.
				str = (String) ClassHelper.getField(mEntity,
						map.Def.EntityPropertyName);
			}
			if (Ext.isNotNullOrEmpty(str)) {
				((EditText) map.Edit).setText(str);
			}
			break;
		case 3: // 成品查单位,竞争对手,客户类型,业务类型,客户级别
		case 9: // 业务员
		case 10: // 单位选中人员
		case 11: // 产品
		case 13: // 地区
		case 20: // 主联系人
		case 21: // 销售区域
		case 35:// 我的任务
		case 36: // 日程安排
		case 37: // 销售任务单
		case 38: // 客户拜访登记
		case 39: // 活动
		case 40: // 确认函
		case 41: // 合同
		case 42: // 价格表
		case 43: // 服务项目
		case 44: // 工作流
			if (map.Def.IsDynamic) {
				str = getDynamicValue(map);
			} else {
				str = (String) ClassHelper.getField(mEntity,
						map.Def.EntityDisplayPropertyName);
			}
			if (Ext.isNotNullOrEmpty(str)) {
				((EditText) map.Edit).setText(str);
			}
			break;
		}
	}

	/**
	 * 设置动态字段值
	 * 
	 * @param map
	 *            当前的Map
	 * @param value
	 *            更新的值
	 */
	public void setDynamicValue(FieldEditorMap map, String value) {
		setDynamicValue(map.Def.TagObjectName, value);
	}

	/**
	 * 获取动态字段值
	 * 
	 * @param map
	 *            当前的MAP
	 * @return String
	 */
	public String getDynamicValue(FieldEditorMap map) {
		// Returns "" when the dynamic map is null or has no entry for TagObjectName. A key that is
		// present with a null value throws on toString.
		String re = "";
		if (mEntity.DynamicPropertys == null) {
		} else {
			Map<String, Object> dic = mEntity.DynamicPropertys;
			if (dic.containsKey(map.Def.TagObjectName)) {
				re = dic.get(map.Def.TagObjectName).toString();
			}
		}
		return re;
	}

	/**
	 * 获取动态字段值
	 * 
	 * @param def
	 *            当前的字段定义
	 * @return String
	 */
	public String getDynamicValue(FieldDef def) {
		String re = "";
		if (mEntity.DynamicPropertys == null) {
		} else {
			Map<String, Object> dic = mEntity.DynamicPropertys;
			if (dic.containsKey(def.TagObjectName)) {
				re = dic.get(def.TagObjectName).toString();
			}
		}
		return re;
	}

	/**
	 * 获取动态的KeyValues对象
	 * 
	 * @param map
	 *            当前Map
	 * @return KeyValues对象
	 */
	public KeyValuePair getDynamicKeyValuPair(FieldEditorMap map) {
		// Key is read from TagObjectName and Value from TagObjectName + "_typeid" (for "Area", the
		// keys "Area" and "Area_typeid"). Both entries must exist, or both come back as "".
		KeyValuePair re = new KeyValuePair();
		re.Key = "";
		re.Value = "";
		if (mEntity.DynamicPropertys != null) {
			Map<String, Object> dic = mEntity.DynamicPropertys;
			if (dic.containsKey(map.Def.TagObjectName)
					&& dic.containsKey(map.Def.TagObjectName + "_typeid")) {
				re.Key = dic.get(map.Def.TagObjectName).toString();
				re.Value = dic.get(map.Def.TagObjectName + "_typeid")
						.toString();
			}
		}
		return re;
	}

	/**
	 * 设置动态字段值
	 * 
	 * @param map
	 *            当前的Map
	 * @param value
	 *            更新的值
	 */
	public void setDynamicValue(FieldEditorMap map, Object value) {
		setDynamicValue(map.Def.TagObjectName, value);
	}

	/**
	 * 设置动态字段值
	 * 
	 * @param map
	 *            当前的Map
	 * @param value
	 *            更新的值
	 */
	public void setDynamicValue(FieldEditorMap map, String typeID,
			String value) {
		// Stores the display value under TagObjectName and typeID under TagObjectName + "_typeid",
		// the same pair that getDynamicKeyValuPair reads back.
		setDynamicValue(map.Def.TagObjectName, value);
		setDynamicValue(map.Def.TagObjectName + "_typeid", typeID);
	}

	/**
	 * 设置动态值
	 * 
	 * @param name
	 *            动态字段名称
	 * @param value
	 *            动态字段值
	 */
	private void setDynamicValue(String name, Object value) {
		// Does nothing when the entity has no dynamic map. An existing entry for the name is
		// replaced.
		Map<String, Object> dic = mEntity.DynamicPropertys;
		if (Ext.isNotNull(dic)) {
			if (dic.containsKey(name)) {
				dic.remove(name);
			}
			dic.put(name, value);
		}
	}

	/**
	 * 设置动态值
	 * 
	 * @param name
	 *            动态字段名称
	 * @param value
	 *            动态字段值
	 */
	private void setDynamicValue(String name, String value) {
		Map<String, Object> dic = mEntity.DynamicPropertys;
		if (Ext.isNotNull(dic)) {
			if (dic.containsKey(name)) {
				dic.remove(name);
			}
			dic.put(name, value);
		}
	}

	/**
	 * A multiple pick (the picker's list of IdNamePair): its ids and names, joined, are stored and
	 * shown as one picked object's would be. Returns false for any other data.
	 */
	@SuppressWarnings("unchecked")
	protected boolean setPickedList(FieldEditorMap map, Object data) {
		if (map == null || !(data instanceof List))
			return false;
		List<IdNamePair> list = (List<IdNamePair>) data;
		if (map.Def.IsDynamic) {
			setDynamicValue(map, IdNamePair.getIdString(list), IdNamePair.getNameString(list));
		} else {
			ClassHelper.setField(mEntity, map.Def.EntityPropertyName, IdNamePair.getIdString(list));
			ClassHelper.setField(mEntity, map.Def.EntityDisplayPropertyName, IdNamePair.getNameString(list));
		}
		((EditText) map.Edit).setText(IdNamePair.getNameString(list));
		return true;
	}

	/**
	 * 创建字段
	 * 
	 * @param main
	 *            主控窗口
	 * @param def
	 *            字段定义
	 * @param tag
	 *            mTag
	 */
	public abstract void CreateField(DyncFieldForm main, FieldDef def,
			DynamicObj tag);

	/**
	 * 设置字段值
	 * 
	 * @param map
	 *            此字段信息
	 * @param data
	 *            更新数据
	 */
	public abstract void setFieldValue(FieldEditorMap map, Object data);
}
