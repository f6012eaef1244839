/*
 * Shows a field as a single edit box and copies every text change into the entity, either as a
 * dynamic value or as the named entity property. CreateField fills the box from the entity's
 * property before attaching its watcher. It then tags the box with its FieldEditorMap, which the
 * watcher reads to find the field definition. setFieldValue does nothing here, so this field
 * changes only through typing.
 */
package com.ixrefen.client.field;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixrefen.client.R;
import com.ixrefen.client.form.DyncFieldForm;
import com.ixrefen.common.ClassHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.domain.DynamicObj;
import com.ixrefen.domain.FieldDef;

/**
 * 文本字段类型(长度大于0时限制输入长度)
 * 
 */
public class FieldText extends FieldBase {

    /**
     * 字符串长度
     */
    private int mLength;

    /**
     * A length of zero or less adds no input filter, so the text length is unlimited.
     */
    public FieldText(int length, ViewGroup parent) {
        super(parent);
        mLength = length;
    }

    @Override
    public void CreateField(final DyncFieldForm main, FieldDef def, DynamicObj tag) {
        mEntity = tag;
        mMain = main;
        View fieldView = main.inflate(R.layout.field_text);
        if (def.IsSecrecy == 1) {
            fieldView.setVisibility(View.GONE);
            def.IsAllowNull = 1;
        }
        parentView.addView(fieldView);
        // 名称
        Ext.setTextView(def.TagObjectValue, fieldView, R.id.field_name);
        // 设置默认值
        Object field = null;
        // The stored value is read only for non-dynamic fields that name a property; dynamic
        // fields get their text from showDefaultValue.
        if (!def.IsDynamic && Ext.isNotNullOrEmpty(def.EntityPropertyName)) {
            field = ClassHelper.getField(mEntity, def.EntityPropertyName);
        }
        // 当前值
        final EditText edit = (EditText) fieldView.findViewById(R.id.field_value);
        if (mLength > 0) {
            // With a length of 20, the LengthFilter rejects or truncates input past 20 characters,
            // including pasted text.
            InputFilter[] filters = { new InputFilter.LengthFilter(mLength) };
            edit.setFilters(filters);
        }
        if (!def.IsDynamic) {
            if (field != null) {
                edit.setText(field.toString());
            }
        }
        // 自定义事件
        if (def.IsReadonly) {
            edit.setEnabled(false);
        } else {
            edit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The watcher finds its definition through the tag set after it; until then
                    // the map is null and changes are ignored.
                    FieldEditorMap map = (FieldEditorMap) edit.getTag();
                    if (map != null) {
                        if (map.Def.IsDynamic) {
                            setDynamicValue(map, s.toString());
                        } else {
                            ClassHelper.setField(mEntity, map.Def.EntityPropertyName, s.toString());
                        }
                    }
                }
            });
        }
        // 更新数据
        FieldEditorMap map = new FieldEditorMap(this);
        map.Def = def;
        map.Edit = edit;
        edit.setTag(map);
        // 显示默认值
        showDefaultValue(map);
    }

    @Override
    public void setFieldValue(FieldEditorMap map, Object data) {
        // 文本框不采用这种方法进行数值设置, 不需要实现这个功能.
    }

}
