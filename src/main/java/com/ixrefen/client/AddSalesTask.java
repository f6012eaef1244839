/*
 * Collects a new sales task. The user first picks a task category, its template config is fetched
 * through asyncData, and master field editors are built from that template into mLayout, while
 * product rows are added under detailList. Master editors get three hooks: setCondition before a
 * selector opens, onAfterCreate after an editor is built, and onAfterSetFiledVale after a value is
 * chosen; these narrow lookups, draw assistant employees and copy contact data. Each product row
 * edits its own BillDetailProductInfo held in ProductSelectList, and results from the category,
 * product and field selectors return through onActivityResult by request code. Saving validates,
 * then sends the master entity, attachments and rows together.
 */
package com.ixrefen.client;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ixrefen.client.field.AfterCreate;
import com.ixrefen.client.field.AfterSet;
import com.ixrefen.client.field.BeforeSelect;
import com.ixrefen.client.field.FieldBase;
import com.ixrefen.client.field.FieldBuilder;
import com.ixrefen.client.field.FieldEditorMap;
import com.ixrefen.client.form.DyncFieldForm;
import com.ixrefen.client.queryobject.SelectEmployee;
import com.ixrefen.client.queryobject.SelectObjectBase;
import com.ixrefen.client.queryobject.SelectProduct;
import com.ixrefen.client.tool.DataHelper;
import com.ixrefen.client.tool.FieldValueChangeListener;
import com.ixrefen.client.tool.ProductBusinessFieldChanged;
import com.ixrefen.client.tool.onFieldValueChaned;
import com.ixrefen.client.tool.onProductBusinessFieldValueChaned;
import com.ixrefen.common.ClassHelper;
import com.ixrefen.common.Ext;
import com.ixrefen.common.ExtIntent;
import com.ixrefen.common.ExtNumber;
import com.ixrefen.common.ExtStr;
import com.ixrefen.common.model.FetchResult;
import com.ixrefen.common.time.DateOption;
import com.ixrefen.common.time.DateSetListener;
import com.ixrefen.common.ui.AsyncData;
import com.ixrefen.domain.BillDetailProductInfo;
import com.ixrefen.domain.CoObjectQueryFilter;
import com.ixrefen.domain.ConditionDescription;
import com.ixrefen.domain.EmployeeInfo;
import com.ixrefen.domain.EntityWrapper;
import com.ixrefen.domain.FieldBusinessType;
import com.ixrefen.domain.FieldDef;
import com.ixrefen.domain.FieldPrefixConditionRelation;
import com.ixrefen.domain.IdNamePair;
import com.ixrefen.domain.InterunitInfo;
import com.ixrefen.domain.KeyValuePair;
import com.ixrefen.domain.LinkManInfo;
import com.ixrefen.domain.ProductInfo;
import com.ixrefen.domain.SaleTaskInfo;
import com.ixrefen.domain.ServiceType;
import com.ixrefen.domain.TemplateConfig;
import com.ixrefen.domain.TreeInfo;
import com.ixrefen.domain.BusinessType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * mMasterEntity, mTemplateConfig, mFieldEditorMaps, mLayout, mObjectType and mTag come from
 * DyncFieldForm; this class fills or reads them rather than declaring them.
 */
public class AddSalesTask extends DyncFieldForm {

    /**
     * Unit passed in by the caller through the intent. It may be null; when present, its id and
     * name prefill the master entity once the template loads.
     */
    private InterunitInfo coInterunit;
    /**
     * Category picked in the selector opened by selectStyle. Its TypeId keys the template fetch,
     * and validation refuses to save while it is null.
     */
    private TreeInfo mSalesTaskStyle;
    private EditText mSalesTaskStyleEdit;
    /**
     * Holds one inflated view per product row, appended in the same order as the rows' objects in
     * ProductSelectList.
     */
    private LinearLayout detailList;

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; both sides must use
     * the same constant.
     */
    private static String conProductSelectList = "ProductSelectList";
    private static String conSalesTaskStyle = "mSalesTaskStyle";
    private static String conAssistantEmployee = "AssistantEmployee";

    /**
     * Employees chosen for the master assistorname field. Result 111 fills it, onAfterCreate draws
     * it, validateData copies it into the entity, and it is kept across recreation.
     */
    private ArrayList<EmployeeInfo> AssistantEmployee = new ArrayList<EmployeeInfo>();
    /**
     * One BillDetailProductInfo per product row. Row views write straight into these objects,
     * delete handlers remove them, calTotal sums them, and the whole list is sent as the detail
     * data on save.
     */
    private ArrayList<BillDetailProductInfo> ProductSelectList = new ArrayList<BillDetailProductInfo>();

    /**
     * Starting discount and tax rate for new rows. createFieldControl resets them to 1 and 0, then
     * takes them from the template's detail entity when it has one.
     */
    private double mDefaultDiscount;
    private double mDefaultTaxRate;

    /**
     * Launches the form with the unit as the intent extra that initForm reads back; the request
     * code lets the caller receive this activity's result.
     */
    public static void startActivity(Activity context, int requestCode, InterunitInfo data) {
        ExtIntent.startActivity(context, AddSalesTask.class, requestCode, data);
    }

    /**
     * Row whose serial-number button opened the product selector. It is set before request 105
     * starts, so setProductResult knows which row to fill on return.
     */
    private View currentRow;

    /**
     * Maps a template detail column name to that column's view id in the product row layout;
     * setDetailField only applies detail defs whose CoTableField is a key here.
     */
    private Map<String, Integer> mFieldControlMap = new HashMap<String, Integer>();

    @Override
    public void initForm(Bundle savedInstanceState) {

        mFieldControlMap.put("Commodity_SerialNumber", R.id.SerialNumber);
        mFieldControlMap.put("Commodity_Name", R.id.Name);
        mFieldControlMap.put("Commodity_Qty", R.id.Qty);
        mFieldControlMap.put("Commodity_Price", R.id.Price);
        mFieldControlMap.put("Commodity_Sum", R.id.Total);
        mFieldControlMap.put("Commodity_Field1", R.id.Field1);
        mFieldControlMap.put("Commodity_Unit", R.id.Unit);
        mFieldControlMap.put("Commodity_Note", R.id.Summary);
        mFieldControlMap.put("Commodity_Discount", R.id.Discount);

        mFieldControlMap.put("Commodity_DiscountPrice", R.id.DiscountPrice);
        mFieldControlMap.put("Commodity_DiscountSum", R.id.DiscountTotal);
        mFieldControlMap.put("Commodity_TaxRate", R.id.TaxRate);
        mFieldControlMap.put("Commodity_TaxPrice", R.id.TaxPrice);
        mFieldControlMap.put("Commodity_TaxSum", R.id.TaxTotal);
        mFieldControlMap.put("Commodity_Tax", R.id.Tax);
        mFieldControlMap.put("Commodity_Num1", R.id.Num1);
        mFieldControlMap.put("Commodity_Num2", R.id.Num2);
        mFieldControlMap.put("Commodity_Num3", R.id.Num3);
        mFieldControlMap.put("Commodity_Date1", R.id.Date1);
        mFieldControlMap.put("Commodity_Date2", R.id.Date2);
        mFieldControlMap.put("Commodity_Text1", R.id.Text1);
        mFieldControlMap.put("Commodity_Text2", R.id.Text2);
        mFieldControlMap.put("Commodity_Text3", R.id.Text3);
        mFieldControlMap.put("Commodity_Text4", R.id.Text4);
        mFieldControlMap.put("Commodity_Text5", R.id.Text5);

        // The content view must be set before the find calls below, which look up views in this
        // layout.
        setContentView(R.layout.add_sale_task);

        coInterunit = (InterunitInfo) ExtIntent.getExtraObj(getIntent());

        mObjectType = BusinessType.SalesTask;
        mPageType = 5;
        mLayout = (LinearLayout) find(R.id.layout);
        detailList = (LinearLayout) find(R.id.detailList);

        // The category field is added first so it sits at the top of mLayout, above the template
        // fields that createFieldControl appends later.
        createStyleField();
        // On a fresh start the category picker opens at once. After recreation the category comes
        // back from the bundle instead, so the picker is not shown again.
        if (savedInstanceState == null) {
            selectStyle();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Replaces the lists and the category with the saved copies before reBuildView, which
        // redraws rows and assistant lists from them.
        ProductSelectList = (ArrayList<BillDetailProductInfo>) savedInstanceState
                .getSerializable(conProductSelectList);
        mSalesTaskStyle = (TreeInfo) savedInstanceState.getSerializable(conSalesTaskStyle);
        AssistantEmployee = (ArrayList<EmployeeInfo>) savedInstanceState
                .getSerializable(conAssistantEmployee);
        reBuildView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(conSalesTaskStyle, mSalesTaskStyle);
        outState.putSerializable(conProductSelectList, ProductSelectList);
        outState.putSerializable(conAssistantEmployee, AssistantEmployee);
    }

    @Override
    protected void reBuildView() {
        // Passing false rebuilds the master fields without adding a second upload view. Rows are
        // then recreated from ProductSelectList as existing rows, so their saved values show.
        createFieldControl(false);
        rebuilddetailrow();
        super.reBuildView();
    }

    /**
     * Existing rows are built with isNew false, so each shows its stored values. The grand total
     * is computed once after all rows are in place rather than once per row; a null list builds
     * nothing.
     */
    private void rebuilddetailrow() {

        if (ProductSelectList != null) {
            for (BillDetailProductInfo detail : ProductSelectList) {
                createdetailField(detail, false);
            }
            calTotal();
        }
    }

    /**
     * Adds a read-only name/value pair for the category. The edit text is kept so onActivityResult
     * can show the chosen name.
     */
    private void createStyleField() {
        View fieldView = inflate(R.layout.field_read);
        mLayout.addView(fieldView);
        Ext.setTextView("跟单分类", fieldView, R.id.field_name);
        mSalesTaskStyleEdit = ((EditText) fieldView.findViewById(R.id.field_value));
    }

    /**
     * Checks, in order, that a category is chosen, the template is loaded, a master entity exists
     * and every row has a product; the first failure shows a toast and returns false. An empty row
     * list passes the row loop. The assistant copy below runs before the final entity check, so
     * the entity is updated even if that check fails.
     */
    private boolean validateData() {
        if (Ext.isNull(mSalesTaskStyle)) {
            showToast("请先选择跟单分类！");
            return false;
        }
        if (Ext.isNull(mTemplateConfig)) {
            showToast("无法获取模版配置信息！");
            return false;
        }

        if (Ext.isNull(mMasterEntity)) {
            showToast("没有输入相关信息！");
            return false;
        }

        for (BillDetailProductInfo item : ProductSelectList) {
            if (Ext.isNullOrEmpty(item.TypeId)) {
                showToast("请选择商品！");
                return false;
            }
        }

        SaleTaskInfo temp = (SaleTaskInfo) getDataObj();
        // Assistant ids go into Assistor1TypeID, and the same employees are stored under key 3 of
        // CrmBizEmployee. Clearing first drops every other key as well.
        temp.Assistor1TypeID = IdNamePair.getIdString(IdNamePair
                .toListByEmployee(AssistantEmployee));
        temp.CrmBizEmployee.clear();
        temp.CrmBizEmployee.put(3, KeyValuePair
                .toListByEmployee(AssistantEmployee));

        // The final check is delegated to EntityValueChecked, and its result decides whether the
        // save goes ahead.
        return EntityValueChecked();
    }

    @Override
    public void actionClick(View v) {
        ClearEditorFocus();
        if (v.getId() == R.id.btnSave) {
            if (validateData()) {
                SaleTaskInfo temp = (SaleTaskInfo) mMasterEntity;
                // A unit typed by hand has a name but no id; in that case the name is sent in the
                // id field.
                if ((temp != null) && (Ext.isNullOrEmpty(temp.InterunitTypeID))) {
                    temp.InterunitTypeID = temp.InterunitName;
                }
                // Attachments collected by the upload view travel with the master entity.
                temp.Annexs = AnnexInfoData.Annexs;
                // The master entity and the detail rows go in one wrapper, saved under the
                // AddSalesTask service name.
                EntityWrapper<BillDetailProductInfo> data = new EntityWrapper<BillDetailProductInfo>();
                data.MasterData = temp;
                data.Detail1Data = ProductSelectList;
                save(ServiceType.AddSalesTask.toString(), data);
            }
        }
        else if (v.getId() == R.id.btnAdd) {
            AddDetailRow();
        }
    }

    /**
     * Builds a row from a list of field definitions inside the generic row layout. Each def gets
     * an editor from FieldBuilder in the row container, and that editor is registered both with a
     * FieldValueChangeListener stored on the row and in mFieldEditorMaps.
     */
    private void createdetailField(final List<FieldDef> fieldDefs, final BillDetailProductInfo obj) {
        final View row = inflate(R.layout.add_bill_detaildync_rowitem);

        detailList.addView(row);
        final LinearLayout detailfieldcontainer = (LinearLayout) Ext.find(row, R.id.billdetailrow);

        Ext.setOnClick(row, R.id.btnDelete, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClearEditorFocus();
                detailList.removeView(row);
                ProductSelectList.remove(obj);
                // Entries are removed through the iterator because the list is changed while it is
                // walked; removing through the list itself would throw
                // ConcurrentModificationException.
                Iterator<FieldEditorMap> iterator = mFieldEditorMaps.iterator();
                while (iterator.hasNext()) {
                    FieldEditorMap item = iterator.next();
                    if (item.FieldBuilder.parentView == row) {
                        iterator.remove();
                    }
                }
                ProductBusinessFieldChanged listener = (ProductBusinessFieldChanged) row.getTag(-1);
                if (listener != null) {
                    listener.ClearListener();
                }
                calTotal();
            }
        });

        // Value changes need no extra handling here; only errors are reported, as a toast.
        FieldValueChangeListener listener = new FieldValueChangeListener(
                new onFieldValueChaned() {

                    @Override
                    public void onValueChanged(EditText editor, String oldvalue,
                                               FieldEditorMap map) {
                    }

                    @Override
                    public void onErr(String err) {
                        showToast(err);
                    }
                });

        row.setTag(-1, listener);

        for (final FieldDef item : fieldDefs) {
            final FieldBase field = FieldBuilder.CreateField(this, item, obj, detailfieldcontainer,
                    null, null, null);
            listener.addEditor(field.MapInfo);
            if (Ext.isNotNull(field)) {
                mFieldEditorMaps.add(field.MapInfo);
            }
        }
    }

    /**
     * Builds a product row bound to obj, passes the template's detail defs to setDetailField,
     * appends the row, then wires delete, two date pickers and the product selector, and finally
     * attaches the price and tax listener.
     */
    private void createdetailField(final BillDetailProductInfo obj, boolean isNew) {

        final View row = getView(R.layout.add_bill_detailproduct_item, obj, null);

        setDetailField(row);
        detailList.addView(row);

        // Delete removes the view and the list entry, calls ClearListener on the listener stored
        // on the row, and re-sums the total so the removed row no longer counts.
        Ext.setOnClick(row, R.id.btnDelete, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClearEditorFocus();
                detailList.removeView(row);
                ProductSelectList.remove(obj);
                ProductBusinessFieldChanged listener = (ProductBusinessFieldChanged) row.getTag(-1);
                if (listener != null) {
                    listener.ClearListener();
                }
                calTotal();
            }
        });

        // The chosen date is written into obj.Date1 and the row's text together, so model and view
        // stay in step without a change listener.
        Ext.setOnClick(row, R.id.btnDate1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setFocusable(true);
                v.requestFocus();
                showDatePicker(DateOption.Date, null, new DateSetListener() {

                    @Override
                    public void set(String time) {
                        obj.Date1 = time;
                        Ext.setTextView(time, row, R.id.Date1);
                    }
                });
            }
        });

        Ext.setOnClick(row, R.id.btnDate2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setFocusable(true);
                v.requestFocus();
                showDatePicker(DateOption.Date, null, new DateSetListener() {

                    @Override
                    public void set(String time) {
                        obj.Date2 = time;
                        Ext.setTextView(time, row, R.id.Date2);
                    }
                });
            }
        });

        // The serial-number editor takes focus first. currentRow is recorded because the
        // single-select product lookup, typed as a sales task lookup, returns later through
        // onActivityResult with request code 105.
        Ext.setOnClick(row, R.id.btnSerialNumber, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText SerialNumber = (EditText) row.findViewById(R.id.SerialNumber);
                SerialNumber.setFocusable(true);
                SerialNumber.requestFocus();
                CoObjectQueryFilter filter = new CoObjectQueryFilter();
                filter.ObjectA = BusinessType.SalesTask;
                filter.multiSelect = false;
                currentRow = row;
                SelectObjectBase.startSelectObjectActivity(mThis, SelectProduct.class, 105, filter);
            }
        });

        setFieldLogicCal(obj, row);
        // A new row holds only defaults and is left as inflated. An existing row writes obj into
        // its editors; passing false skips calTotal because rebuilddetailrow sums once at the end.
        if (!isNew) {
            setRowTex(obj, row, false);
        }
    }

    /**
     * New rows start with the template defaults for tax rate and discount. The object is added to
     * ProductSelectList before the row is built, so the delete and total handlers see it.
     */
    private void AddDetailRow() {
        BillDetailProductInfo obj = new BillDetailProductInfo();
        obj.TaxRate = mDefaultTaxRate;
        obj.Discount = mDefaultDiscount;
        ProductSelectList.add(obj);
        createdetailField(obj, true);
    }

    /**
     * Registers the nine price, quantity, discount and tax editors with the listener under their
     * business type, and the remaining editors under property names. When a change arrives for any
     * type other than BusinessType_Str_Common, setRowTex rewrites the row's editors from data and
     * refreshes the grand total.
     */
    private void setFieldLogicCal(final BillDetailProductInfo obj, final View row) {

        EditText Price = (EditText) find(row, R.id.Price);
        EditText Qty = (EditText) find(row, R.id.Qty);
        EditText Total = (EditText) find(row, R.id.Total);
        EditText Discount = (EditText) find(row, R.id.Discount);
        EditText DiscountPrice = (EditText) find(row, R.id.DiscountPrice);
        EditText DiscountTotal = (EditText) find(row, R.id.DiscountTotal);
        EditText TaxRate = (EditText) find(row, R.id.TaxRate);
        EditText TaxPrice = (EditText) find(row, R.id.TaxPrice);
        EditText TaxTotal = (EditText) find(row, R.id.TaxTotal);

        ProductBusinessFieldChanged listener = new ProductBusinessFieldChanged(obj, row,
                new onProductBusinessFieldValueChaned() {
                    @Override
                    public void onValueChanged(EditText editor, FieldBusinessType bstype,
                                               BillDetailProductInfo data, View row) {
                        if (bstype != FieldBusinessType.BusinessType_Str_Common) {
                            setRowTex(data, row, true);
                        }
                    }

                    @Override
                    public void onErr(String err) {
                        showToast(err);
                    }
                });

        // Stored under key -1 so the delete handler can fetch this listener and call ClearListener
        // on it.
        row.setTag(-1, listener);

        listener.AddFieldMap(FieldBusinessType.BusinessType_Number_Price, Price);
        listener.AddFieldMap(FieldBusinessType.BusinessType_Number_Qty, Qty);
        listener.AddFieldMap(FieldBusinessType.BusinessType_Number_Total, Total);
        listener.AddFieldMap(FieldBusinessType.BusinessType_Number_Discount, Discount);
        listener.AddFieldMap(FieldBusinessType.BusinessType_Number_DiscountPrice, DiscountPrice);
        listener.AddFieldMap(FieldBusinessType.BusinessType_Number_DiscountTotal, DiscountTotal);
        listener.AddFieldMap(FieldBusinessType.BusinessType_Number_TaxRate, TaxRate);
        listener.AddFieldMap(FieldBusinessType.BusinessType_Number_TaxPrice, TaxPrice);
        listener.AddFieldMap(FieldBusinessType.BusinessType_Number_TaxTotal, TaxTotal);

        EditText Summary = (EditText) row.findViewById(R.id.Summary);
        EditText Num1 = (EditText) row.findViewById(R.id.Num1);
        EditText Num2 = (EditText) row.findViewById(R.id.Num2);
        EditText Num3 = (EditText) row.findViewById(R.id.Num3);
        EditText Date1 = (EditText) row.findViewById(R.id.Date1);
        EditText Date2 = (EditText) row.findViewById(R.id.Date2);
        EditText Text1 = (EditText) row.findViewById(R.id.Text1);
        EditText Text2 = (EditText) row.findViewById(R.id.Text2);
        EditText Text3 = (EditText) row.findViewById(R.id.Text3);
        EditText Text4 = (EditText) row.findViewById(R.id.Text4);
        EditText Text5 = (EditText) row.findViewById(R.id.Text5);

        listener.AddFieldMap("Summary", Summary);
        listener.AddFieldMap("Num1", Num1);
        listener.AddFieldMap("Num2", Num2);
        listener.AddFieldMap("Num3", Num3);
        listener.AddFieldMap("Date1", Date1);
        listener.AddFieldMap("Date2", Date2);
        listener.AddFieldMap("Text1", Text1);
        listener.AddFieldMap("Text2", Text2);
        listener.AddFieldMap("Text3", Text3);
        listener.AddFieldMap("Text4", Text4);
        listener.AddFieldMap("Text5", Text5);
    }

    /**
     * Runs after each master editor is created. For the master assistorname field, whose editor is
     * a LinearLayout, it draws the employees already chosen; this is how the list reappears after
     * recreation, when it comes from the bundle. It returns null in every case.
     */
    private AfterCreate onAfterCreate = new AfterCreate() {

        @Override
        public Object excute(FieldEditorMap map, Object tag) {

            if (map.Def == null) {
                return null;
            }

            if ((map.Def.IsDetail == 0)
                    && (map.Def.CoTableField.equalsIgnoreCase("assistorname"))) {
                if (AssistantEmployee != null) {
                    LinearLayout list = (LinearLayout) map.Edit;
                    RowViewUser.refreshshow(AssistantEmployee, list);
                }
            }

            return null;
        }
    };

    /**
     * Runs after a selector sets a field value, with tag as the selected object. The fixed unit
     * field pulls the unit's default contact, and field1 treats tag as a contact. For dynamic
     * fields, each field in CoPropertyMapInfo gets the matching property of the selected object,
     * either as a dynamic value or as an entity property, and shows it as text, with null shown as
     * empty. Example: picking a unit whose MobilePhone is set ends with Field4 holding that
     * number.
     */
    private AfterSet onAfterSetFiledVale = new AfterSet() {

        @Override
        public Object excute(FieldEditorMap map, Object tag) {

            if (!map.Def.IsDynamic) {
                if (map.Def.EntityPropertyName.equals("InterunitTypeID")) {
                    setDefaultLinkman((InterunitInfo) tag);
                }
                else if (map.Def.EntityPropertyName.equalsIgnoreCase("field1")) {
                    setDefaultLinkman((LinkManInfo) tag);
                }
            }
            else {

                if (Ext.isNull(map.Def.CoPropertyMapInfo)) {
                    return null;
                }

                for (FieldEditorMap item : map.Def.CoPropertyMapInfo) {
                    Object v = ClassHelper.getField(tag, item.Def.MapPropertyFieldName);
                    if (item.Def.IsDynamic) {
                        item.FieldBuilder.setDynamicValue(item, v);
                    }
                    else {
                        ClassHelper.setField(item.FieldBuilder.mEntity, item.Def.EntityPropertyName,
                                v);
                    }
                    ((EditText) item.Edit).setText(v == null ? "" : v.toString());
                }
            }
            return null;
        }
    };

    /**
     * Copies the contact's id, name, mobile, job and office phone into LinkManTypeID, Field1,
     * Field4, Field5 and Field3. It then updates every text editor bound to one of those four
     * Field names (exact case) so the screen matches; LinkManTypeID gets no editor update. A null
     * contact changes nothing.
     */
    public void setDefaultLinkman(LinkManInfo obj) {
        if (Ext.isNotNull(obj)) {
            SaleTaskInfo task = (SaleTaskInfo) getDataObj();
            task.LinkManTypeID = obj.TypeId;
            task.Field1 = obj.Name;
            task.Field4 = obj.MobilePhone;
            task.Field5 = obj.Job;
            task.Field3 = obj.OfficePhone;
            if (Ext.isNotNullOrEmpty(mFieldEditorMaps)) {
                for (FieldEditorMap map : mFieldEditorMaps) {
                    if (map.Edit instanceof EditText
                            && Ext.isNotNullOrEmpty(map.Def.EntityPropertyName)) {
                        EditText edit = (EditText) map.Edit;

                        if (map.Def.EntityPropertyName.equals("Field1")) {
                            edit.setText(Ext.isNotNullOrEmpty(task.Field1) ? task.Field1 : "");
                        }
                        if (map.Def.EntityPropertyName.equals("Field4")) {
                            edit.setText(Ext.isNotNullOrEmpty(task.Field4) ? task.Field4 : "");
                        }
                        if (map.Def.EntityPropertyName.equals("Field5")) {
                            edit.setText(Ext.isNotNullOrEmpty(task.Field5) ? task.Field5 : "");
                        }
                        if (map.Def.EntityPropertyName.equals("Field3")) {
                            edit.setText(Ext.isNotNullOrEmpty(task.Field3) ? task.Field3 : "");
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a contact from the unit's default linkman columns and hands it to the overload above,
     * so choosing a unit fills the contact fields the same way choosing a contact does.
     */
    public void setDefaultLinkman(InterunitInfo obj) {
        if (Ext.isNotNull(obj)) {
            LinkManInfo data = new LinkManInfo();
            data.Name = obj.LinkMan;
            data.TypeId = obj.LinkManTypeId;
            data.Job = obj.LinkManJob;
            data.MobilePhone = obj.MobilePhone;
            data.OfficePhone = obj.LinkManOfficePhone;
            setDefaultLinkman(data);
        }
    }

    // Narrows a selection by the values already chosen in its prefix-condition fields
    private BeforeSelect setCondition = new BeforeSelect() {

        @Override
        public boolean excute(FieldEditorMap map, CoObjectQueryFilter tag) {

            // Every lookup starts typed as a sales task lookup; later branches may switch it to a
            // unit lookup.
            tag.ObjectA = mObjectType;

            // The master executor and assistant pickers are forced to grouped multi-select and
            // ignore any prefix conditions.
            if ((map.Def.IsDetail == 0)
                    && (map.Def.CoTableField
                    .equalsIgnoreCase("excutorname") || map.Def.CoTableField
                    .equalsIgnoreCase("assistorname"))) {
                map.Def.IsMultiSelect = true;
                map.Def.IsShowGroup = true;
                map.Def.GroupType = "SalesTaskList";
                return true;
            }

            // Without prefix conditions the selector opens with no extra filter.
            if (Ext.isNull(map.Def.PrefixCondition)) {
                return true;
            }

            // Each prefix condition must already have a value. The first empty one shows a toast
            // naming that field and cancels the selector by returning false.
            for (FieldPrefixConditionRelation m : map.Def.PrefixCondition) {
                Object v = m.GetCoFieldValue();
                if (Ext.isNullOrEmpty(v)) {
                    showToast("请先选择" + m.ConditionFieldMapInfo.Def.TagObjectValue);
                    return false;
                }

                // For the master field1 picker, the first condition value is used as a unit id to
                // limit the lookup to that unit, and later conditions are not examined.
                if ((map.Def.IsDetail == 0) && (map.Def.CoTableField.equalsIgnoreCase("field1"))) {
                    tag.ObjectA = BusinessType.Interunit;
                    tag.ObjectATypeID = v.toString();
                    return true;
                }

                // For these show types, only a condition coming from a ShowType 9 field matters:
                // it switches the lookup to that unit and stops. Any other condition is skipped
                // rather than added.
                if ((map.Def.ShowType == 20) || (map.Def.ShowType == 39) || (map.Def.ShowType == 41)
                        || (map.Def.ShowType == 40) || (map.Def.ShowType == 35)
                        || (map.Def.ShowType == 42) || (map.Def.ShowType == 38)
                        || (map.Def.ShowType == 37) || (map.Def.ShowType == 36)
                        || (map.Def.ShowType == 43) | (map.Def.ShowType == 44)) {
                    if (m.ConditionFieldMapInfo.Def.ShowType == 9) {
                        tag.ObjectA = BusinessType.Interunit;
                        tag.ObjectATypeID = v.toString();
                        return true;
                    }
                    continue;
                }

                // The condition list is created on first use. Each remaining prefix condition adds
                // its field, show type and value as text.
                if (Ext.isNull(tag.Condition)) {
                    tag.Condition = new ArrayList<ConditionDescription>();
                }
                ConditionDescription temp = new ConditionDescription();
                temp.CoTableField = m.ConditionFieldMapInfo.Def.CoTableField;
                temp.ShowType = m.ConditionFieldMapInfo.Def.ShowType;
                temp.FieldValue = v.toString();
                tag.Condition.add(temp);
            }
            return true;
        }
    };

    /**
     * Writes obj's values into the row editors. Zero amounts show as empty so an untouched row
     * stays blank, but the tax rate always shows, so a zero rate appears as 0.0. Passing true also
     * refreshes the grand total.
     */
    private void setRowTex(BillDetailProductInfo obj, View row, boolean caltotal) {
        Ext.setEditText(obj.SerialNumber, row, R.id.SerialNumber);
        Ext.setEditText(obj.Name, row, R.id.Name);
        Ext.setEditText(obj.Field1, row, R.id.Field1);
        Ext.setEditText(obj.Unit, row, R.id.Unit);
        Ext.setEditText(obj.Price == 0 ? "" : Double.toString(obj.Price), row, R.id.Price);
        Ext.setEditText(obj.Qty == 0 ? "" : Double.toString(obj.Qty), row, R.id.Qty);
        Ext.setEditText(obj.Total == 0 ? "" : Double.toString(obj.Total), row, R.id.Total);
        Ext.setEditText(obj.Discount == 0 ? "" : Double.toString(obj.Discount), row, R.id.Discount);
        Ext.setEditText(obj.DiscountPrice == 0 ? "" : Double.toString(obj.DiscountPrice), row,
                R.id.DiscountPrice);
        Ext.setEditText(obj.DiscountTotal == 0 ? "" : Double.toString(obj.DiscountTotal), row,
                R.id.DiscountTotal);
        Ext.setEditText(Double.toString(obj.TaxRate), row, R.id.TaxRate);
        Ext.setEditText(obj.TaxPrice == 0 ? "" : Double.toString(obj.TaxPrice), row, R.id.TaxPrice);
        Ext.setEditText(obj.TaxTotal == 0 ? "" : Double.toString(obj.TaxTotal), row, R.id.TaxTotal);
        Ext.setEditText(obj.Tax == 0 ? "" : Double.toString(obj.Tax), row, R.id.Tax);

        if (caltotal) {
            calTotal();
        }
    }

    /**
     * Sums the tax-inclusive total of every row, rounds it to two decimals and shows it in
     * taxtotal. Example: rows with TaxTotal 113.0 and 56.5 give 169.5. An empty list sums to 0.
     */
    private void calTotal() {
        double total = 0;
        for (BillDetailProductInfo item : ProductSelectList) {
            total = ExtNumber.add(total, item.TaxTotal);
        }
        Ext.setTextView(ExtNumber.toString(ExtNumber.round(total, 2)), mThis, R.id.taxtotal);
    }

    /**
     * Opens the hierarchy selector with request code 100; onActivityResult handles the result, and
     * a cancel there closes the form.
     */
    private void selectStyle() {
        Intent intent = new Intent(this, SelectHierarchy.class);
        intent.putExtra("DATA_KEY_0", "26");
        this.startActivityForResult(intent, 100);
    }

    /**
     * Does nothing until the template is loaded. It builds master editors, skipping defs without a
     * TagObjectName and the category def, which createStyleField already covers. Co-property and
     * prefix-condition links are resolved only after every editor exists, because each link is
     * looked up in the full mFieldEditorMaps list.
     */
    protected void createFieldControl(boolean fircreate) {
        if (mTemplateConfig != null) {
            // The master entity is taken from the template, replacing any entity set before.
            mMasterEntity = (SaleTaskInfo) mTemplateConfig.MasterFields.EntityData;

            for (FieldDef def : mTemplateConfig.MasterFields.FieldInfo) {
                if (Ext.isNullOrEmpty(def.TagObjectName)
                        || (def.TagObjectName.equals("TAG_SALESTASK_STYLE"))) {
                    continue;
                }

                FieldBase fieldBase = FieldBuilder.CreateField(this, def, mMasterEntity, mLayout,
                        setCondition, onAfterCreate, onAfterSetFiledVale);
                if (Ext.isNotNull(fieldBase)) {
                    mFieldEditorMaps.add(fieldBase.MapInfo);
                }
            }

            for (FieldEditorMap m : mFieldEditorMaps) {
                FieldDef.FillCoPropertyFieldMapInfo(m, mFieldEditorMaps);
                FieldDef.FillPrefixConditionMapInfo(m, mFieldEditorMaps);
            }

            // These defaults hold when the template has no detail entity JSON; otherwise they are
            // overwritten from the parsed entity below.
            mDefaultDiscount = 1;
            mDefaultTaxRate = 0;
            if (Ext.isNotNullOrEmpty(mTemplateConfig.Detail1Fields.Entity)) {
                mTemplateConfig.Detail1Fields.EntityData = JSON.parseObject(
                        mTemplateConfig.Detail1Fields.Entity,
                        new TypeReference<BillDetailProductInfo>() {
                        });
                mDefaultDiscount = ((BillDetailProductInfo) mTemplateConfig.Detail1Fields.EntityData).Discount;
                mDefaultTaxRate = ((BillDetailProductInfo) mTemplateConfig.Detail1Fields.EntityData).TaxRate;
            }

            // Only the first build adds the upload view; reBuildView passes false so recreation
            // does not add a second one.
            if (fircreate) {
                creatUploadView(mMasterEntity, R.id.fileLayout, false);
            }
        }
    }

    /**
     * Fetches the template for the chosen category through asyncData. In after() it parses the
     * master entity JSON into a SaleTaskInfo, prefills the unit, makes sure the dynamic property
     * map exists, then builds the fields. If checkResult yields null, no fields are built.
     */
    public void getStyleFieldDef() {
        asyncData(new AsyncData() {

            @Override
            public Object fetch() {
                return DataHelper.GetSalesTaskConfig(mSalesTaskStyle.TypeId);
            }

            @Override
            public void after(Object resultObj) {
                FetchResult<TemplateConfig> result = Ext.checkResult((FetchResult<TemplateConfig>) resultObj, false);
                if (Ext.isNotNull(result)) {
                    mTemplateConfig = result.firstEntity();
                    if (Ext.isNotNullOrEmpty(mTemplateConfig.MasterFields.Entity)) {
                        mTemplateConfig.MasterFields.EntityData = JSON.parseObject(
                                mTemplateConfig.MasterFields.Entity,
                                new TypeReference<SaleTaskInfo>() {
                                });
                    }

                    SaleTaskInfo temp = (SaleTaskInfo) mTemplateConfig.MasterFields.EntityData;
                    if (Ext.isNotNull(coInterunit)) {
                        temp.InterunitTypeID = coInterunit.TypeId;
                        temp.InterunitName = coInterunit.Name;
                    }
                    // Gives dynamic field values a map to go into before any editor writes to it.
                    if (mTemplateConfig.MasterFields.EntityData.DynamicPropertys == null) {
                        mTemplateConfig.MasterFields.EntityData.DynamicPropertys = new HashMap<>();
                    }
                    createFieldControl(true);
                }
            }
        });
    }

    /**
     * For each template detail def whose CoTableField is in mFieldControlMap, passes the def and
     * the matching view id to setpDetailProductItemTextView; defs without a matching control are
     * ignored. Example: a Commodity_Qty def is applied to R.id.Qty.
     */
    private void setDetailField(View parentview) {

        Resources rs = parentview.getResources();

        if (mTemplateConfig.Detail1Fields.FieldInfo != null) {
            for (FieldDef def : mTemplateConfig.Detail1Fields.FieldInfo) {
                if (mFieldControlMap.containsKey(def.CoTableField)) {
                    int resid = mFieldControlMap.get(def.CoTableField);
                    setpDetailProductItemTextView(rs, def, parentview, resid);
                }
            }
        }
    }

    /**
     * Fills the row remembered in currentRow with the selected product, reading the row's model
     * from its tag. Picking the same product again changes nothing, so amounts already edited are
     * kept. A different product resets discount and quantity to 1 and sets the total to the
     * product price.
     */
    private void setProductResult(ProductInfo result) {
        if (currentRow != null) {
            BillDetailProductInfo obj = (BillDetailProductInfo) currentRow.getTag();
            if (!ExtStr.equals(obj.TypeId, result.TypeId)) {
                obj.TypeId = result.TypeId;
                obj.SerialNumber = result.SerialNumber;
                obj.Name = result.Name;
                obj.Field1 = result.Field1;
                obj.Unit = result.Unit;
                obj.Price = result.Price;
                obj.Discount = 1;
                obj.Qty = 1;
                obj.Total = result.Price;
                // At discount 1 and quantity 1 the discounted and taxed amounts follow the price.
                obj.DiscountPrice = obj.DiscountTotal = obj.Total;
                // TaxRate is a percentage. Example: price 100 at TaxRate 13 gives 1.13 × 100 =
                // 113.00 for both tax price and tax total, and Tax = 113 − 100 = 13.00.
                obj.TaxTotal = obj.TaxPrice = ExtNumber.round(ExtNumber.multiply(1 + obj.TaxRate / 100, obj.Total), 2);
                obj.Tax = ExtNumber.round(ExtNumber.subtract(obj.TaxTotal, obj.Total), 2);
                setRowTex(obj, currentRow, true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent info) {
        super.onActivityResult(requestCode, resultCode, info);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 100:
                    mSalesTaskStyle = (TreeInfo) ExtIntent.getExtraObj(info);
                    // Shows the chosen category's name, then loads that category's template to
                    // build the fields.
                    mSalesTaskStyleEdit.setText(mSalesTaskStyle.Name);
                    mSalesTaskStyleEdit.setTextSize(14);
                    getStyleFieldDef();
                    break;

                case 111:
                    // Result of a field selector; mTag is read as the FieldEditorMap that opened
                    // it. The master assistor multi-select fills AssistantEmployee and redraws its
                    // list. Any other field passes the returned DATA_KEY_0 extra to its builder's
                    // setFieldValue.
                    if (mTag != null) {
                        FieldEditorMap map = (FieldEditorMap) mTag;
                        if (map != null) {
                            FieldDef def = map.Def;
                            if ((def.IsMultiSelect) && (def.IsDetail == 0)
                                    && (def.CoTableField.equalsIgnoreCase("assistorname"))) {
                                LinearLayout list = (LinearLayout) map.Edit;
                                SelectEmployee.FillEmployee(info, AssistantEmployee, list);
                            }
                            else if (map.FieldBuilder != null) {
                                map.FieldBuilder.setFieldValue(map,
                                        info.getSerializableExtra("DATA_KEY_0"));
                            }
                        }
                    }
                    break;

                case 105:
                    ProductInfo product = (ProductInfo) ExtIntent.getExtraObj(info);
                    setProductResult(product);
                    break;

            }
        }
        else {
            // Without a category the form cannot load its template, so cancelling that first
            // picker closes the activity. Other cancelled selectors leave the form as it is.
            if (requestCode == 100) {
                finish();
            }
        }
    }
}
