/*
 * Adds workflow handling to the FieldChoice row. setFieldValue takes a picked WorkFlowInfo. It
 * stores TypeID as the value and Subject as the display text, dynamically or in two entity
 * properties, and then shows the subject. Unlike the other FieldChoice subclasses, it runs no
 * after-set callback.
 */
package com.ixrefen.client.field;

import android.view.ViewGroup;
import android.widget.EditText;

import com.ixrefen.common.ClassHelper;
import com.ixrefen.domain.WorkFlowInfo;

/**
 * 工作流实体字段定义
 * 
 */
public class FieldWorkFlow extends FieldChoice {

    public FieldWorkFlow(ViewGroup parent) {
        super(parent);
    }

    @Override
    public void setFieldValue(FieldEditorMap map, Object data) {
        // When setPickedList handles the data, the single-workflow steps below are skipped.
        if (setPickedList(map, data)) {
            return;
        }
        if (map == null) {
            return;
        }
        WorkFlowInfo obj = (WorkFlowInfo) data;
        if (obj == null) {
            return;
        }
        if (map.Def.IsDynamic) {
            setDynamicValue(map, obj.TypeID, obj.Subject);
        } else {
            ClassHelper.setField(mEntity, map.Def.EntityPropertyName, obj.TypeID);
            ClassHelper.setField(mEntity, map.Def.EntityDisplayPropertyName, obj.Subject);
        }
        ((EditText) map.Edit).setText(obj.Subject);
    }

}
