/*
 * Adds sales-register handling to the FieldChoice row. setFieldValue takes a picked
 * SalesRegisterInfo. It stores the record's TypeId as the value and its Subject as the display
 * text, either dynamically or in two entity properties. It then shows the subject and passes the
 * same data to the after-set callback.
 */
package com.ixrefen.client.field;

import android.view.ViewGroup;
import android.widget.EditText;

import com.ixrefen.common.ClassHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.domain.SalesRegisterInfo;

/**
 * 销售登记实体字段定义
 * 
 */
public class FieldSalesRegister extends FieldChoice {

    public FieldSalesRegister(ViewGroup parent) {
        super(parent);
    }

    @Override
    public void setFieldValue(FieldEditorMap map, Object data) {
        // When setPickedList handles the data, for example a list from multi-select, the
        // single-record steps and the after-set callback are skipped.
        if (setPickedList(map, data)) {
            return;
        }
        if (map == null) {
            return;
        }
        SalesRegisterInfo obj = (SalesRegisterInfo) data;
        if (obj == null) {
            return;
        }
        if (map.Def.IsDynamic) {
            setDynamicValue(map, obj.TypeId, obj.Subject);
        } else {
            ClassHelper.setField(mEntity, map.Def.EntityPropertyName, obj.TypeId);
            ClassHelper.setField(mEntity, map.Def.EntityDisplayPropertyName, obj.Subject);
        }
        ((EditText) map.Edit).setText(obj.Subject);
        // 选择后触发事件
        if (Ext.isNotNull(mAfterSet)) {
            mAfterSet.excute(map, data);
        }
    }

}
