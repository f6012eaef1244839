/*
 * Base form for editing an entity whose fields come from template definitions, with one
 * FieldEditorMap per shown field. EntityValueChecked walks these maps in order through
 * validateField. validateField reads each value either by reflection or from the entity's dynamic
 * property map, checks the required flag and a few format rules, and toasts the first problem. The
 * template config is kept across instance state saves. A static helper binds a definition to a
 * TextView editor and its companion image and label views.
 */
package com.ixrefen.client.form;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrefen.client.field.FieldEditorMap;
import com.ixrefen.common.ClassHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.RegexHelper;
import com.ixrefen.domain.DynamicObj;
import com.ixrefen.domain.FieldDef;
import com.ixrefen.domain.TemplateConfig;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DyncFieldForm extends FileForm {

    public static final int TYPE_CUSTOMER = 1;
    public static final int TYPE_LINKMAN = 2;
    public static final int TYPE_ACTIVITY = 3;
    public static final int TYPE_FEE = 4;
    public static final int TYPE_SALE_TASK = 5;
    public static final int TYPE_SERVICE_REPROGRESS = 6;

    protected LinearLayout mLayout;
    //页面类型
    public int mPageType;
    // 利用tag传对象或参数
    public Object mTag;
    protected DynamicObj mMasterEntity;
    protected TemplateConfig mTemplateConfig;
    protected List<FieldEditorMap> mFieldEditorMaps = new LinkedList<FieldEditorMap>();
    private String conMasterEntity = "MasterEntity";
    private String conTemplateConfig = "TemplateConfig";

    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException where the caller uses the
     * result, not here.
     */
    protected <T extends DynamicObj> T getDataObj() {
        return (T) mMasterEntity;
    }

    protected void sortFieldDef() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the template config is written to the bundle; onRestoreInstanceState reads it back
        // under the same key.
        outState.putSerializable(conTemplateConfig, mTemplateConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mTemplateConfig = (TemplateConfig) savedInstanceState.getSerializable(conTemplateConfig);
    }

    public boolean EntityValueChecked() {
        // Validation stops at the first failing field, so at most one toast shows; a null or empty
        // list passes.
        if (Ext.isNotNullOrEmpty(mFieldEditorMaps)) {
            for (FieldEditorMap fieldEditorMap : mFieldEditorMaps) {
                if (validateField(fieldEditorMap) == false) return false;
            }
        }
        return true;
    }

    public static TextView setpDetailProductItemTextView(Resources resources, FieldDef fielddef, View parent, int editorResId) {
        TextView editor = (TextView) parent.findViewById(editorResId);
        // The definition is stored as the view's tag.
        editor.setTag(fielddef);
        // Companion views are found by appending Img and Label to the editor's full resource name;
        // for example, com.ixrefen:id/phone gives com.ixrefen:id/phoneImg. Both views must exist
        // in parent, or the lookups below fail.
        String imgresource = resources.getResourceName(editorResId) + "Img";
        int imgid = resources.getIdentifier(imgresource, "id", "com.ixrefen");
        String labelresource = resources.getResourceName(editorResId) + "Label";
        int labelid = resources.getIdentifier(labelresource, "id", "com.ixrefen");
        // Only an IsShowInAdd of 1 shows the image and the editor's parent view; any other value
        // hides both.
        if (fielddef.IsShowInAdd == 1) {
            // The label text is replaced only when the definition carries a non-empty
            // TagObjectValue; otherwise the layout's text stays.
            if (Ext.isNotNullOrEmpty(fielddef.TagObjectValue)) {
                ((TextView) parent.findViewById(labelid)).setText(fielddef.TagObjectValue);
            }
            parent.findViewById(imgid).setVisibility(View.VISIBLE);
            ((View) editor.getParent()).setVisibility(View.VISIBLE);
        } else {
            parent.findViewById(imgid).setVisibility(View.GONE);
            ((View) editor.getParent()).setVisibility(View.GONE);
        }
        return editor;
    }

    public boolean validateField(FieldEditorMap fieldEditorMap) {
        Object fieldValue;
        // Fixed fields are read from the entity property by reflection. Dynamic ones are read from
        // the DynamicPropertys map under TagObjectName, where the editors write them.
        if (fieldEditorMap.Def.IsDynamic == false) {
            fieldValue = ClassHelper.getField(fieldEditorMap.FieldBuilder.mEntity, fieldEditorMap.Def.EntityPropertyName);
        } else {
            fieldValue = fieldEditorMap.FieldBuilder.mEntity.DynamicPropertys.get(fieldEditorMap.Def.TagObjectName);
        }


        // An empty value fails only when IsAllowNull is 0. Any other IsAllowNull lets it pass, and
        // no format checks run.
        if (Ext.isNullOrEmpty(fieldValue)) {
            if (fieldEditorMap.Def.IsAllowNull == 0) {
                showToast(fieldEditorMap.Def.TagObjectValue + "不能为空！");
                return false;
            }
        } else {
            // Format rules are tried in order, and the first that fails decides. Email and
            // Telephone apply only to fixed fields matched by property name, while ShowType 33 and
            // 7 apply to either kind.
            String value = fieldValue.toString();
            if (fieldEditorMap.Def.IsDynamic == false && fieldEditorMap.Def.EntityPropertyName.equals("Email") && !RegexHelper.isEmail(value)) {
                showToast(fieldEditorMap.Def.TagObjectValue + "格式不正确！");
                return false;
            } else if (fieldEditorMap.Def.IsDynamic == false && fieldEditorMap.Def.EntityPropertyName.equals("Telephone")
                    && !RegexHelper.isPhone(value)) {
                showToast(fieldEditorMap.Def.TagObjectValue + "格式不正确！");
                return false;
            } else if (fieldEditorMap.Def.ShowType == 33 && !RegexHelper.isMobile(value)) {
                showToast(fieldEditorMap.Def.TagObjectValue + "格式不正确！");
                return false;
            } else if (fieldEditorMap.Def.ShowType == 7 && value.length() > 13) {
                showToast(fieldEditorMap.Def.TagObjectValue + "不能超出13位长度！");
                return false;
            }
        }

        return true;
    }
}
