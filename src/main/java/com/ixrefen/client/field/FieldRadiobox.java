/*
 * Shows a field as a group of radio buttons, one per key/value pair in the field's value range,
 * and keeps the entity's value equal to the key of the checked button. CreateField builds the
 * buttons and installs a change listener, then tags the group with its FieldEditorMap. It calls
 * showDefaultValue last, which checks the button whose key matches the current value. Because the
 * tag is set before that call, checking the default also runs the listener and writes the same key
 * back. setFieldValue does nothing here.
 */
package com.ixrefen.client.field;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixrefen.client.R;
import com.ixrefen.client.form.DyncFieldForm;
import com.ixrefen.client.tool.Globals;
import com.ixrefen.common.ClassHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.domain.DynamicObj;
import com.ixrefen.domain.FieldDef;
import com.ixrefen.domain.KeyValuePair;

/**
 * 单选框字段定义
 * 
 */
public class FieldRadiobox extends FieldBase {

    public FieldRadiobox(ViewGroup parent) {
        super(parent);
    }

    @Override
    public void CreateField(final DyncFieldForm main, FieldDef def, DynamicObj tag) {
        mEntity = tag;
        mMain = main;
        View fieldView = main.inflate(R.layout.field_radiobox);
        if (def.IsSecrecy == 1) {
            fieldView.setVisibility(View.GONE);
            def.IsAllowNull = 1;
        }
        parentView.addView(fieldView);
        Ext.setTextView(def.TagObjectValue, fieldView, R.id.field_radiobox_name);
        RadioGroup edit = (RadioGroup) fieldView.findViewById(R.id.field_radiobox_value);
        if (def.IsReadonly) {
            edit.setEnabled(false);
        }
        // 添加单选框
        if (Ext.isNotNullOrEmpty(def.ValueRangeWithKeyValue)) {
            // The listener and showDefaultValue both read each button's tag as its KeyValuePair,
            // so Globals.createRadioButton is handed the pair along with the running index.
            int i = 0;
            for (KeyValuePair data : def.ValueRangeWithKeyValue) {
                RadioButton item = Globals.createRadioButton(main, i, data.Value, data);
                // Read-only is applied to each button as well as to the group.
                if (def.IsReadonly) item.setEnabled(false);
                edit.addView(item);
                i++;
            }
        }
        // Only the key of the checked pair is stored, never its display value. Before the group's
        // tag is set, map is null and nothing is written.
        edit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radio = (RadioButton) group.findViewById(checkedId);
                if (radio != null) {
                    KeyValuePair data = (KeyValuePair) radio.getTag();
                    if (data != null) {
                        FieldEditorMap map = (FieldEditorMap) group.getTag();
                        if (map != null) {
                            if (map.Def.IsDynamic) {
                                setDynamicValue(map, data.Key);
                            } else {
                                ClassHelper.setField(mEntity, map.Def.EntityPropertyName, data.Key);
                            }
                        }
                    }
                }
            }
        });
        // 更新数据
        FieldEditorMap map = new FieldEditorMap(this);
        map.Def = def;
        map.Edit = edit;
        edit.setTag(map);
        // 显示默认值
        showDefaultValue(map);
    }

    /**
     * Loads the current value as a string and checks the first button whose pair key equals it
     * exactly. For example, a stored Integer 2 becomes "2" and matches only a pair whose Key is
     * "2".
     */
    @Override
    public void showDefaultValue(FieldEditorMap map) {
        // 加载当前值
        String value = "";
        if (map.Def.IsDynamic) {
            value = getDynamicValue(map);
        } else {
            Object obj = ClassHelper.getField(mEntity, map.Def.EntityPropertyName);
            if (Ext.isNull(obj)) {
                value = "";
            } else {
                value = obj.toString();
            }
        }
        // 给空值不用后面进行设置
        if (Ext.isNullOrEmpty(value)) {
            return;
        }
        // The RadioGroup is walked as a LinearLayout because it extends one; children are assumed
        // to be RadioButtons.
        for (int i = 0; i < ((LinearLayout) map.Edit).getChildCount(); i++) {
            RadioButton cb = (RadioButton) ((LinearLayout) map.Edit).getChildAt(i);
            if (cb != null) {
                KeyValuePair data = (KeyValuePair) cb.getTag();
                if (Ext.isNotNull(data) && data.Key.equals(value)) {
                    cb.setChecked(true);
                    break;
                }
            }
        }
    }

    /**
     * Left empty because the radio group shows its value only through showDefaultValue.
     */
    @Override
    public void setFieldValue(FieldEditorMap map, Object data) {
        // 单选框只会使用showDefaultValue进行显示控件
    }

}
