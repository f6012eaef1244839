/*
 * Shows a field whose value is picked from hierarchical data. CreateField inflates the choice
 * layout and derives a tree type code from the definition. The row's button starts SelectHierarchy
 * with request code 111, the type code and an optional query template id. A picked TreeInfo then
 * goes through setFieldValue, which stores TypeId as the value and Name as the display text. It
 * then shows the name and runs the optional after-set callback.
 */
package com.ixrefen.client.field;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixrefen.client.R;
import com.ixrefen.client.SelectHierarchy;
import com.ixrefen.client.form.DyncFieldForm;
import com.ixrefen.common.ClassHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtNumber;
import com.ixrefen.domain.CoObjectQueryFilter;
import com.ixrefen.domain.DynamicObj;
import com.ixrefen.domain.FieldDef;
import com.ixrefen.domain.TreeInfo;

/**
 * 树形数据实体字段定义
 * 
 */
public class FieldTree extends FieldBase {

    /**
     * 部门名称字段
     */
    private static final String DEPARTMENT_FIELD_NAME = "DepartmentName";

    /**
     * 树类型
     */
    private String mTypeCode;

    public FieldTree(ViewGroup parent) {
        super(parent);
    }

    @Override
    public void CreateField(final DyncFieldForm main, FieldDef def, DynamicObj tag) {
        mEntity = tag;
        mMain = main;
        View fieldView = main.inflate(R.layout.field_choice);
        if (def.IsSecrecy == 1) {
            fieldView.setVisibility(View.GONE);
            def.IsAllowNull = 1;
        }
        parentView.addView(fieldView);
        Ext.setTextView(def.TagObjectValue, fieldView, R.id.field_choice_name);
        // 树形数据的类型
        if (def.TreeType > 0) {
            // For example, a TreeType of 3 becomes the type code string given to SelectHierarchy.
            mTypeCode = ExtNumber.toString(def.TreeType);
        }
        final EditText edit = (EditText) fieldView.findViewById(R.id.field_choice_value);
        Button btn = (Button) fieldView.findViewById(R.id.field_choice_btn);
        if (def.IsReadonly) {
            btn.setVisibility(View.GONE);
        } else {
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    edit.setFocusable(true);
                    edit.requestFocus();
                    if (Ext.isNotNullOrEmpty(mTypeCode)) {
                        main.mTag = view.getTag();
                        // 选择前可由查询模板筛选
                        String templateId = null;
                        // mBeforeSelect can cancel the selection by returning false, or set
                        // filter.templetID to narrow the tree to a query template; without it the
                        // template id stays null.
                        if (mBeforeSelect != null) {
                            FieldEditorMap map = (FieldEditorMap) main.mTag;
                            CoObjectQueryFilter filter = new CoObjectQueryFilter();
                            if (mBeforeSelect != null) {
                                if (!mBeforeSelect.excute(map, filter)) {
                                    return;
                                }
                                templateId = filter.templetID;
                            }
                        }
                        // 选择树形数据
                        SelectHierarchy.startActivity(main, 111, mTypeCode,
                            templateId);
                    } else {
                        main.showToast("无法获取树形数据的类型码！");
                    }
                }
            });
        }
        FieldEditorMap map = new FieldEditorMap(this);
        map.Def = def;
        map.Edit = edit;
        edit.setTag(map);
        btn.setTag(map);
        showDefaultValue(map);
    }

    /**
     * Unlike the FieldChoice subclasses, this accepts only a single TreeInfo and has no
     * setPickedList step.
     */
    @Override
    public void setFieldValue(FieldEditorMap map, Object data) {
        if (map == null) {
            return;
        }
        TreeInfo obj = (TreeInfo) data;
        if (obj == null) {
            return;
        }
        if (map.Def.IsDynamic) {
            setDynamicValue(map, obj.TypeId, obj.Name);
        } else {
            ClassHelper.setField(mEntity, map.Def.EntityPropertyName, obj.TypeId);
            ClassHelper.setField(mEntity, map.Def.EntityDisplayPropertyName, obj.Name);
        }
        ((EditText) map.Edit).setText(obj.Name);
        // 选择后触发事件
        if (Ext.isNotNull(mAfterSet)) {
            mAfterSet.excute(map, data);
        }
    }

}
