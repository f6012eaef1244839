/*
 * Adds schedule-activity handling to the FieldChoice row. setFieldValue takes a picked
 * ScheduleCoInfo. It stores TypeId as the value and Subject as the display text, dynamically or in
 * two entity properties. It then shows the subject and runs the optional after-set callback.
 */
package com.ixrefen.client.field;

import android.view.ViewGroup;
import android.widget.EditText;

import com.ixrefen.common.ClassHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.domain.ScheduleCoInfo;

/**
 * 日程活动实体字段定义
 * 
 */
public class FieldSchedule extends FieldChoice {

    public FieldSchedule(ViewGroup parent) {
        super(parent);
    }

    @Override
    public void setFieldValue(FieldEditorMap map, Object data) {
        // When setPickedList handles the data, none of the single-record steps below run,
        // including the callback.
        if (setPickedList(map, data)) {
            return;
        }
        if (map == null) {
            return;
        }
        ScheduleCoInfo obj = (ScheduleCoInfo) data;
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
