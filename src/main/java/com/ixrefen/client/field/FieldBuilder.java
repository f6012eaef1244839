package com.ixrefen.client.field;

import android.util.Log;
import android.view.ViewGroup;

import com.ixrefen.client.form.DyncFieldForm;
import com.ixrefen.domain.DynamicObj;
import com.ixrefen.domain.FieldDef;

/**
 * 字段创建工厂
 * 
 */
public final class FieldBuilder {
	/**
	 * 创建字段
	 * @param main 主控窗口
	 * @param def 字段定义
	 * @param entity DynamicEntiy对象
	 * @param parentView 父类窗口
	 * @param beforeSelect 可以为空检索对象时自动加入检索条件
	 * @param afterCreate 字段创建之后要操作的代理函数(可以为null)
	 * @param afterSet 字段赋值后需要执行的操作(可以为null)
	 * @return 字段
	 */
	public static FieldBase CreateField(final DyncFieldForm main, FieldDef def,
			DynamicObj entity, ViewGroup parentView, BeforeSelect beforeSelect,
			AfterCreate afterCreate, AfterSet afterSet) {
		// Any ShowType not listed returns null. An exception thrown during construction or
		// CreateField is logged, and the caller gets null or a field whose creation stopped
		// partway.
		FieldBase re = null;
		try {
			switch (def.ShowType) {
			case 1:
				// FieldText gets a per-type first argument: 100 for type 1, 200 for type 2, 0 for
				// type 30, 20 for type 33 and 50 for type 31.
				re = new FieldText(100, parentView);
				break;
			case 2:
				re = new FieldText(200, parentView);
				break;
			case 3:
				re = new FieldCombobox(parentView);
				break;
			case 4:
				re = new FieldRadiobox(parentView);
				break;
			case 5:
				re = new FieldCheckbox(parentView);
				break;
			case 7:
				re = new FieldNumber(parentView);
				break;
			case 30:
				re = new FieldText(0, parentView);
				break;
			case 8:
				re = new FieldDate(parentView);
				break;
			case 9:
				re = new FieldInterunit(parentView);
				break;
			case 10:
				re = new FieldEmployee(parentView);
				break;
			case 11:
				re = new FieldProduct(parentView);
				break;
			case 33:
				re = new FieldText(20, parentView);
				break;
			case 31:
				// 时间字段
				re = new FieldText(50, parentView);
				break;
			// Type 52 reuses the employee field but first sets IsMultiSelect on the shared def, so
			// CreateField already sees it.
			case 52:
				// 多选人员
				def.IsMultiSelect = true;
				re = new FieldEmployee(parentView);
				break;
			case 13:
			case 21:
				// 地区&销售市场
				re = new FieldTree(parentView);
				break;
			case 20:
				// 主要联系人 T_Linkman
				re = new FieldLinkMan(parentView);
				break;
			case 43:
				// 服务项目
				re = new FieldService(parentView);
				break;
			case 35:
				// 我的任务
				re = new FieldMyTask(parentView);
				break;
			case 36:
				// 日程安排
				re = new FieldSchedule(parentView);
				break;
			case 37:
				// 销售任务
				re = new FieldSalesTask(parentView);
				break;
			case 38:
				// 客户拜访登记
				re = new FieldSalesRegister(parentView);
				break;
			case 39:
				// 活动
				re = new FieldActivity(parentView);
				break;
			case 40:
				// 确认函
				re = new FieldFee(parentView);
				break;
			case 41:
				// 合同
				re = new FieldContract(parentView);
				break;
			case 42:
				// 价格表
				re = new FieldPrice(parentView);
				break;
			case 32:
				// 当前登录人
				re = new FieldCurrentUser(parentView);
				break;
			case 44:
				// 工作流
				re = new FieldWorkFlow(parentView);
				break;
			case 10001:
				// 地址
				re = new FieldAddress(parentView);
				break;
			}
			// Hooks are attached before CreateField so they are in place while creation runs. A
			// null argument leaves that hook null.
			if (re != null) {
				if (afterCreate != null) {
					re.mAfterCreate = afterCreate;
				}
				if (afterSet != null) {
					re.mAfterSet = afterSet;
				}
				if(beforeSelect != null){
					re.mBeforeSelect = beforeSelect;
				}
				re.CreateField(main, def, entity);
			}
		} catch (Exception ex) {
			Log.e("FieldBuilder", "CreateField failed, ShowType=" + def.ShowType, ex);
		}
		return re;
	}
}
