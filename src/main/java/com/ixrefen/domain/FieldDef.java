/*
 * Describes one configurable form field: its table, display, validation, value range and links to
 * other fields. The static helpers take FieldEditorMap entries, each holding a Def and a
 * FieldBuilder with its edited mEntity. They resolve this def's references to other editors in the
 * same list and store them in PrefixCondition and CoPropertyMapInfo.
 */
package com.ixrefen.domain;

import com.ixrefen.client.field.FieldEditorMap;
import com.ixrefen.common.Ext;
import com.ixrefen.domainbase.EntityBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FieldDef extends EntityBase {
	private static final long serialVersionUID = 1L;

	/**
	 * 表ID
	 */
	public int FormID;
	/**
	 * 字段名称
	 */
	public String EntityPropertyName;
	/**
	 * 字段显示名称
	 */
	public String EntityDisplayPropertyName;
	
	/**
	 * 控件类型
	 */
	public int ShowType;
	/**
	 * 排序号
	 */
	public int SortOrder;
	/**
	 * 是否默认选中
	 */
	public int IsDefault;
	/**
	 * TemplateID 
	 */
	public int CoTempletID;
	/**
	 * 值范围
	 */
	public String ValueRangeWithObject;
	public List<KeyValuePair> ValueRangeWithKeyValue;
	
	/**
	 * 用于控制序列
	 */
	public String OldTagObjectName;
	
	public String TagObjectName;
	public String TagObjectValue;
	
	/**
	 * 基本信息:防止与动态属性重名而添加此字段
	 */
	public boolean IsDynamic;
	
	/**
	 * 是否值由库内取
	 * 1:由库内取
	 */
	public int IsSysData;
	
	/**
	 * 字段在主表还是从表
	 * 标记：0：主表，1：从表
	 */
	public int IsDetail;
	/**
	 * 客户端是否需要校验，如空
	 * 即用户填写时，手机客户端判断是否填写，网页端由javascript判断是否填写
	 * 0：需要校验，1不需要校验
	 */
	public int IsAllowNull;

	public int IsSecrecy;//是否保密字段
	
	/**
	 * 如果是百分比等。
	 */
	public int Digital;
	
	/**
	 * 是否多选
	 */
	public boolean IsMultiSelect;
	/**
	 * getValue是否取字段对应->Key
	 */
	public String GetValueFlag;
	
	public List<String> CoMapPropertyFields;
	
	/**
	 * 关联字段对应字段名 
	 */
	public String CoTableField;
	/**
	 * 关联字段
	 */
	public String CoObject;
	
	/**
	 * 树状类型
	 */
	public int TreeType;
	
	/**
	 * Transient, so Java serialization skips it, and a deserialized FieldDef has it null;
	 * CoPropertyMapInfo below behaves the same way.
	 */
	public transient List<FieldPrefixConditionRelation> PrefixCondition;
	/**
	 * 分组类型
	 */
	public String GroupType;
	
	public boolean IsShowGroup;
	/**
	 * 如果是会使详细表单字段才定义
	 */
	public int TablePrefix;
	
	/**
	 * 字段标记，见 FieldFlagType
	 */
	public int Flag;
		
	/**
	 * 标识，客户端字段，数值小，优先在前面提交
	 * 如果0则表示不需要，不是客户端显示字段
	 */
	public int Id;
	
	public int IsShowInAdd;
	/**
	 * 字段配置对应的字段数据
	 */
	public String MapProperty;
	
	/**
	 * 关联的属性名称
	 */
	public String MapPropertyFieldName;
	
	/**
	 * 源关联字段名称
	 */
	public String MapPropertyField;
	
	/**
	 * 源字段联动关系
	 */
	public FieldValueRelation ValueRelation;

	/**
	 * 无默认值字段是否只读
	 */
	public boolean IsReadonly;

	public transient List<FieldEditorMap> CoPropertyMapInfo;
    
	/**
	 * Linear scan that returns the first def whose EntityPropertyName equals the name exactly
	 * (case-sensitive). It gives null when nothing matches, when the name is null, or when
	 * Ext.isValid rejects the list.
	 */
	public static FieldDef find(List<FieldDef> fields, String entityPropertyName) {
		if (Ext.isValid(fields)) {
			for (FieldDef item : fields) {
				if (item.EntityPropertyName != null && item.EntityPropertyName.equals(entityPropertyName))
					return item;
			}
		}
		return null;
    }
	
	/**
	 * 填充前缀字段映射
	 * @param curMap
	 * @param maps
	 */
	public static void FillPrefixConditionMapInfo(FieldEditorMap curMap, List<FieldEditorMap> maps) {
		// For each prefix condition, picks the first other editor whose CoTableField matches
		// case-insensitively. A master condition accepts any editor on a master-table field
		// (IsDetail 0); otherwise the editor must edit the very same entity object. The break ends
		// the search for that condition only, and a condition with no match keeps whatever
		// ConditionFieldMapInfo it already had.
		if(!Ext.isNull(curMap.Def.PrefixCondition)){
			for (FieldPrefixConditionRelation r : curMap.Def.PrefixCondition) {
				for (FieldEditorMap m : maps) {
					if (curMap == m)
						continue;
					
					if (r.isMaster){
						if (m.Def.IsDetail == 0){
							if(r.CoTableField.equalsIgnoreCase(m.Def.CoTableField)){
								r.ConditionFieldMapInfo = m;
								break;
							}
						}
					}else{
						if (m.FieldBuilder.mEntity == curMap.FieldBuilder.mEntity){
							if(r.CoTableField.equalsIgnoreCase(m.Def.CoTableField)){
								r.ConditionFieldMapInfo = m;
								break;
							}
						}
					}
				}
			}
		}
	}
		
	public static void FillCoPropertyFieldMapInfo(FieldEditorMap curmap, List<FieldEditorMap> maps) {
		if (!Ext.isNull(curmap.Def.CoMapPropertyFields)) {
			// Rebuilt on each call that passes the guard, so earlier results are discarded. A
			// field name with no matching editor adds nothing, so entries need not line up with
			// CoMapPropertyFields by index.
			curmap.Def.CoPropertyMapInfo = new ArrayList<FieldEditorMap>();
			for (String field : curmap.Def.CoMapPropertyFields) {
				for (FieldEditorMap m : maps) {
					if (curmap == m)
						continue;

					// Only editors bound to the same entity instance (reference equality) are
					// candidates, and the first one with a case-insensitively equal CoTableField
					// wins.
					if (curmap.FieldBuilder.mEntity == m.FieldBuilder.mEntity) {
						if (field.equalsIgnoreCase(m.Def.CoTableField)) {
							curmap.Def.CoPropertyMapInfo.add(m);
							break;
						}
					}
				}
			}
		}
	}

}
