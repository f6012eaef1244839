/*
 * Keeps one product row's pricing fields consistent while the user edits them. AddFieldMap makes
 * this object the focus listener of each editor and tags the editor with its business type, plus a
 * property name for text fields; numeric registration also records the field's decimal scale from
 * its FieldDef. On focus gain onFocusChange stores the current value. On focus loss it parses the
 * text and compares it with that value, and only on a difference routes a number through
 * OnNumberValueChaned to the matching recalculation method, or writes text back through
 * onStrValueChanged. meditor, mbstype and oldvalue are shared between the two focus events and the
 * recalculation, so a gain is expected before the loss of the same editor.
 */
package com.ixrefen.client.tool;

import android.view.View;
import android.widget.EditText;

import com.ixrefen.common.ClassHelper;
import com.ixrefen.common.ExtNumber;
import com.ixrefen.common.Str2NumberResult;
import com.ixrefen.common.StringEx;
import com.ixrefen.domain.BillDetailProductInfo;
import com.ixrefen.domain.FieldBusinessType;
import com.ixrefen.domain.FieldDef;

import java.util.ArrayList;

public class ProductBusinessFieldChanged implements View.OnFocusChangeListener{
	private ArrayList<EditText> mfieldmap;
	private BillDetailProductInfo mdata;
	private View mrowView;
	private onProductBusinessFieldValueChaned mcallback;
	/**
	 * Value captured when an editor gains focus: a Double for numeric types (0 when the text does
	 * not parse), the raw String for text fields.
	 */
	private Object oldvalue;
	private EditText meditor;
	private FieldBusinessType mbstype;
	/**
	 * Tag keys under which each editor keeps its FieldBusinessType and, for text fields, its
	 * property name; the editor's plain tag is left for its FieldDef.
	 */
	private static int mBusinessTypeDataKey = -1;
	private static int mPropertyDataKey = -2;
	public ProductBusinessFieldChanged(BillDetailProductInfo data,View rowView,onProductBusinessFieldValueChaned displaycall)
	{
		mdata = data;
		mrowView = rowView;
		mfieldmap = new ArrayList<EditText>();
		mcallback = displaycall;
	}
	/**
	 * Detaches this listener from every editor added so far; the list itself is kept, so a later
	 * AddFieldMap appends to it.
	 */
	public void ClearListener()
	{
		for(EditText item : mfieldmap)
		{
			item.setOnFocusChangeListener(null);
		}
	}
	
	/**
	 * Registers a text editor: it is tagged as BusinessType_Str_Common, and the stored property
	 * name lets onStrValueChanged write the text back into mdata.
	 */
	public void AddFieldMap(String propertyname,EditText editor)
	{
		editor.setTag(mBusinessTypeDataKey,FieldBusinessType.BusinessType_Str_Common);
		editor.setTag(mPropertyDataKey,propertyname);
		editor.setOnFocusChangeListener(this);
		mfieldmap.add(editor);
	}
	
	/**
	 * Registers a numeric editor. For the nine pricing types the editor's plain tag must already
	 * hold its FieldDef, because its Digital value becomes the scale used when rounding that
	 * field; other types skip the lookup and store no property name.
	 */
	public void AddFieldMap(FieldBusinessType bstype,EditText editor)
	{
		editor.setTag(mBusinessTypeDataKey,bstype);
		editor.setOnFocusChangeListener(this);
		FieldDef def = (FieldDef)editor.getTag();
		switch(bstype)
		{
		case BusinessType_Number_Price: mPriceScale = def.Digital;
		break;
		case BusinessType_Number_Qty: mQtyScale = def.Digital;
		break;
		case BusinessType_Number_Total: mTotalScale = def.Digital;
		break;
		case BusinessType_Number_Discount:  mDiscountScale = def.Digital;
		break;
		case BusinessType_Number_DiscountPrice: mDiscountPriceScale = def.Digital;
		break;
		case BusinessType_Number_DiscountTotal: mDiscountTotalScale = def.Digital;
		break;
		case BusinessType_Number_TaxRate:mTaxRateScale = def.Digital;
		break;
		case BusinessType_Number_TaxPrice:mTaxPriceScale = def.Digital;
		break;
		case BusinessType_Number_TaxTotal: mTaxTotalScale = def.Digital;
		break;
		default:
		break;
		}
		
		mfieldmap.add(editor);
	}
	
	/**
	 * Decimal places per field. They start at 2, since field initialisers run before the
	 * constructor body, until AddFieldMap overrides them; mTaxScale has no editor type and stays
	 * 2.
	 */
	private int mPriceScale = 2;
	private int mQtyScale = 2;
	private int mTotalScale = 2;
	private int mDiscountScale = 2;
	private int mDiscountPriceScale = 2;
	private int mDiscountTotalScale = 2;
	private int mTaxRateScale = 2;
	private int mTaxPriceScale = 2;
	private int mTaxTotalScale = 2;
	private int mTaxScale = 2;
	
	/**
	 * Price drives the chain Total = Qty*Price, DiscountPrice = Discount*Price, DiscountTotal =
	 * Qty*DiscountPrice, TaxTotal = DiscountTotal*(1+TaxRate/100), TaxPrice = TaxTotal/Qty, Tax =
	 * TaxTotal-DiscountTotal. With Qty 3, Discount 0.9, TaxRate 13 and price 10 this gives Total
	 * 30, DiscountPrice 9, DiscountTotal 27, TaxTotal 30.51, TaxPrice 10.17 and Tax 3.51.
	 */
	protected void PriceChange(double newvalue)
	{
		mdata.Price = ExtNumber.round(newvalue, mPriceScale);
		mdata.Total = ExtNumber.round(ExtNumber.multiply(mdata.Qty, mdata.Price),mTotalScale);
		mdata.DiscountPrice = ExtNumber.round(ExtNumber.multiply(mdata.Discount, mdata.Price),mDiscountPriceScale);
		mdata.DiscountTotal = ExtNumber.round(ExtNumber.multiply(mdata.Qty, mdata.DiscountPrice),mDiscountTotalScale);
		// TaxRate is a percentage, so 13 gives a factor of 1.13.
		mdata.TaxTotal = ExtNumber.round(ExtNumber.multiply( (1.00+mdata.TaxRate/100),mdata.DiscountTotal),mTaxTotalScale);
		// With Qty 0, TaxPrice keeps its earlier value, because it cannot be derived from the
		// total.
		if(mdata.Qty!=0)
		{
			mdata.TaxPrice = ExtNumber.divide(mdata.TaxTotal, mdata.Qty, mTaxPriceScale);			
		}
		mdata.Tax = ExtNumber.round(ExtNumber.subtract(mdata.TaxTotal,mdata.DiscountTotal),mTaxScale);
		
		mcallback.onValueChanged(meditor, mbstype,mdata,mrowView);
	}
	
	/**
	 * Keeps Price, Discount and DiscountPrice and rescales the totals; Qty 4 with Price 10 and
	 * DiscountPrice 9 gives Total 40 and DiscountTotal 36.
	 */
	protected void QtyChange(double newvalue)
	{
		mdata.Qty = ExtNumber.round(newvalue, mQtyScale);
		mdata.Total = ExtNumber.round(ExtNumber.multiply(mdata.Price, mdata.Qty),mTotalScale);
		mdata.DiscountTotal = ExtNumber.round(ExtNumber.multiply(mdata.Qty, mdata.DiscountPrice),mDiscountTotalScale);
		mdata.TaxTotal = ExtNumber.round(ExtNumber.multiply( (1.00+mdata.TaxRate/100),mdata.DiscountTotal),mTaxTotalScale);
		if(mdata.Qty!=0)
		{
			mdata.TaxPrice = ExtNumber.divide(mdata.TaxTotal, mdata.Qty, mTaxPriceScale);			
		}
		mdata.Tax = ExtNumber.round(ExtNumber.subtract(mdata.TaxTotal,mdata.DiscountTotal),mTaxScale);
		
		mcallback.onValueChanged(meditor, mbstype,mdata,mrowView);
	}
	
	/**
	 * Chooses what to derive from the new total: with a quantity the unit price is backed out,
	 * otherwise with a price the quantity is; with neither, only Total changes and Tax is
	 * recomputed from the existing totals.
	 */
	protected void TotalChange(double newvalue)
	{
		mdata.Total = ExtNumber.round(newvalue,mTotalScale);
		// 有合计反过来计算单价、折扣单价、折扣总价
		if(mdata.Qty!=0)
		{
			mdata.Price = ExtNumber.divide(mdata.Total, mdata.Qty, mPriceScale);
			mdata.DiscountPrice = ExtNumber.round(ExtNumber.multiply(mdata.Discount,mdata.Price),mDiscountPriceScale);
			mdata.DiscountTotal = ExtNumber.round(ExtNumber.multiply(mdata.Qty,mdata.DiscountPrice),mDiscountTotalScale);
			mdata.TaxTotal = ExtNumber.round(ExtNumber.multiply( (1+mdata.TaxRate/100),mdata.DiscountTotal),mTaxTotalScale);
			mdata.TaxPrice = ExtNumber.divide(mdata.TaxTotal,mdata.Qty,mTaxPriceScale);
		}
		else if(mdata.Price!=0)
		{
			mdata.Qty = ExtNumber.divide( mdata.Total,mdata.Price,mQtyScale);
			mdata.DiscountTotal = ExtNumber.round(ExtNumber.multiply(mdata.Qty, mdata.DiscountPrice),mDiscountTotalScale);
			mdata.TaxTotal = ExtNumber.round(ExtNumber.multiply((mdata.TaxRate/100)+1,mdata.DiscountTotal),mTaxTotalScale);
			if(mdata.Qty!=0)
			{
				mdata.TaxPrice = ExtNumber.divide(mdata.TaxTotal, mdata.Qty, mTaxPriceScale);
			}
		}
		mdata.Tax = ExtNumber.round(ExtNumber.subtract(mdata.TaxTotal,mdata.DiscountTotal),mTaxScale);
		mcallback.onValueChanged(meditor, mbstype,mdata,mrowView);
	}
	
	/**
	 * Discount is a fraction, so 0.9 means 90% of the price. Zero or below, or above 1, is
	 * reported through onErr and leaves mdata untouched.
	 */
	protected void DiscountChange(double newvalue)
	{
		if(newvalue<=0||newvalue>1)
		{
			mcallback.onErr("有效的折扣范围是0到1，不含零");
			return;
		}
		mdata.Discount =  ExtNumber.round(newvalue,mDiscountScale);
		mdata.DiscountPrice = ExtNumber.round(ExtNumber.multiply(mdata.Price ,mdata.Discount),mDiscountPriceScale);
		mdata.DiscountTotal = ExtNumber.round(ExtNumber.multiply(mdata.Qty, mdata.DiscountPrice),mDiscountTotalScale);
		mdata.TaxTotal = ExtNumber.round(ExtNumber.multiply(1+mdata.TaxRate/100,mdata.DiscountTotal),mTaxTotalScale);
		if(mdata.Qty!=0)
		{
			mdata.TaxPrice = ExtNumber.divide(mdata.TaxTotal,mdata.Qty,mTaxPriceScale);
		}
		mdata.Tax = ExtNumber.round(ExtNumber.subtract(mdata.TaxTotal,mdata.DiscountTotal),mTaxScale);
		
		mcallback.onValueChanged(meditor, mbstype,mdata,mrowView);
	}
	
	/**
	 * When Price is known the rate is derived, so 9 over 10 gives 0.9; otherwise an existing
	 * Discount backs out Price and Total. DiscountTotal and the tax fields are recomputed from the
	 * new DiscountPrice in every case.
	 */
	protected void DiscountPriceChange(double newvalue)
	{
		mdata.DiscountPrice = ExtNumber.round(newvalue,mDiscountPriceScale);
		
		if(mdata.Price!=0)
		{
			mdata.Discount = ExtNumber.divide(mdata.DiscountPrice, mdata.Price, mDiscountScale);
		}
		else if(mdata.Discount!=0)
		{
			mdata.Price = ExtNumber.divide(mdata.DiscountPrice, mdata.Discount,mPriceScale); 
			mdata.Total = ExtNumber.round(ExtNumber.multiply(mdata.Price, mdata.Qty),mTotalScale);
		}
		mdata.DiscountTotal = ExtNumber.round(ExtNumber.multiply(mdata.Qty, mdata.DiscountPrice),mDiscountTotalScale);
		mdata.TaxTotal = ExtNumber.round(ExtNumber.multiply((1+mdata.TaxRate/100),mdata.DiscountTotal),mTaxTotalScale);
		if(mdata.Qty!=0)
		{
			mdata.TaxPrice = ExtNumber.divide(mdata.TaxTotal,mdata.Qty,mTaxPriceScale);
		}
		mdata.Tax = ExtNumber.round(ExtNumber.subtract(mdata.TaxTotal,mdata.DiscountTotal),mTaxScale);
		
		mcallback.onValueChanged(meditor, mbstype,mdata,mrowView);
	}
	
	/**
	 * Works backwards from the discounted total: DiscountTotal/Qty gives DiscountPrice, which then
	 * yields Discount when Price is known, or Price and Total when only Discount is. With Qty 0
	 * only TaxTotal and Tax follow.
	 */
	protected void DiscountTotalChange(double newvalue)
	{
		mdata.DiscountTotal = ExtNumber.round(newvalue,mDiscountTotalScale);
		mdata.TaxTotal = ExtNumber.round(ExtNumber.multiply(1+mdata.TaxRate/100,mdata.DiscountTotal),mTaxTotalScale);
		
		if(mdata.Qty!=0)
		{
			mdata.DiscountPrice = ExtNumber.divide(mdata.DiscountTotal, mdata.Qty, mDiscountPriceScale);			
			if(mdata.Price!=0)
			{ // 有单价计算折扣率
				mdata.Discount = ExtNumber.divide(mdata.DiscountPrice, mdata.Price, mDiscountScale);
			}
			else if(mdata.Discount!=0)
			{// 有折扣率，计算单价和合计
				mdata.Price = ExtNumber.divide(mdata.DiscountPrice, mdata.Discount, mPriceScale);
				mdata.Total = ExtNumber.round(ExtNumber.multiply(mdata.Qty, mdata.Price),mTotalScale);
			}			
			mdata.TaxPrice = ExtNumber.divide(mdata.TaxTotal,mdata.Qty,mTaxPriceScale);
		}		
		mdata.Tax = ExtNumber.round(ExtNumber.subtract(mdata.TaxTotal, mdata.DiscountTotal),mTaxScale);
		mcallback.onValueChanged(meditor, mbstype,mdata,mrowView);
	}
	
	/**
	 * Negative rates are reported through onErr, while zero is accepted. Only the tax-dependent
	 * fields change; rate 6 on DiscountTotal 27 gives TaxTotal 28.62 and Tax 1.62.
	 */
	protected void TaxRateChange(double newvalue)
	{
		if(newvalue<0)
		{
			mcallback.onErr("税率不能为负数");
			return;
		}
		mdata.TaxRate = ExtNumber.round(newvalue,mTaxRateScale);
		mdata.TaxTotal =ExtNumber.round( ExtNumber.multiply(1+mdata.TaxRate/100,mdata.DiscountTotal),mTaxTotalScale);
		if(mdata.Qty!=0)
		{
			mdata.TaxPrice = ExtNumber.divide(mdata.TaxTotal, mdata.Qty, mTaxPriceScale);
		}
		mdata.Tax = ExtNumber.round(ExtNumber.subtract(mdata.TaxTotal,mdata.DiscountTotal ),mTaxScale);
		
		mcallback.onValueChanged(meditor, mbstype,mdata,mrowView);
	}
	
	/**
	 * Needs a nonzero Qty, otherwise only TaxPrice is stored and no callback is made. With a
	 * quantity, TaxTotal = TaxPrice*Qty is divided by (1+TaxRate/100) to get DiscountTotal:
	 * 10.17*3 = 30.51 at 13% gives 27, and then DiscountPrice 9.
	 */
	protected void TaxPriceChange(double newvalue)
	{
		mdata.TaxPrice = ExtNumber.round(newvalue,mTaxPriceScale);
		if(mdata.Qty!=0)
		{
			mdata.TaxTotal = ExtNumber.round(ExtNumber.multiply( mdata.TaxPrice, mdata.Qty),mTaxTotalScale);
			mdata.DiscountTotal = ExtNumber.divide(mdata.TaxTotal,1+mdata.TaxRate/100,mDiscountTotalScale);
			mdata.DiscountPrice = ExtNumber.divide(mdata.DiscountTotal, mdata.Qty, mDiscountPriceScale);
			if(mdata.Price!=0)
			{ // 有单价计算折扣率
				mdata.Discount = ExtNumber.divide(mdata.DiscountPrice, mdata.Price, mDiscountScale);				
			}
			else if(mdata.Discount!=0)
			{// 有折扣率，计算单价
				mdata.Price = ExtNumber.divide(mdata.DiscountPrice,mdata.Discount,mPriceScale);				
			}
			// Total is recomputed from whichever Price is now current, whether derived just above
			// or unchanged.
			mdata.Total = ExtNumber.round(ExtNumber.multiply(mdata.Qty, mdata.Price),mTotalScale);
			mdata.Tax = ExtNumber.round(ExtNumber.subtract(mdata.TaxTotal, mdata.DiscountTotal),mTaxScale);
			mcallback.onValueChanged(meditor, mbstype,mdata,mrowView);
		}		
	}
	
	/**
	 * Same back-calculation as TaxPriceChange, starting from the total. DiscountTotal is derived
	 * from TaxTotal even when Qty is 0, while the per-unit fields, Discount or Price, and Total
	 * need a nonzero Qty.
	 */
	protected void TaxTotalChange(double newvalue)
	{
		mdata.TaxTotal = ExtNumber.round(newvalue,mTaxTotalScale);
		if(mdata.Qty!=0)
		{
			mdata.TaxPrice = ExtNumber.divide(mdata.TaxTotal, mdata.Qty, mTaxPriceScale);
		}
		mdata.DiscountTotal = ExtNumber.divide(   mdata.TaxTotal,1+mdata.TaxRate/100,mDiscountTotalScale);
		
		if(mdata.Qty!=0)
		{
			mdata.DiscountPrice = ExtNumber.divide(mdata.DiscountTotal, mdata.Qty, mDiscountPriceScale);
			if(mdata.Price!=0)
			{ // 有单价计算折扣率
				mdata.Discount = ExtNumber.divide(mdata.DiscountPrice, mdata.Price, mDiscountScale);				
			}
			else if(mdata.Discount!=0)
			{// 有折扣率，计算单价
				mdata.Price = ExtNumber.divide(mdata.DiscountPrice,mdata.Discount,mPriceScale);				
			}
			mdata.Total = ExtNumber.round(ExtNumber.multiply(mdata.Price, mdata.Qty),mTotalScale);
		}
		mdata.Tax = ExtNumber.round(ExtNumber.subtract(mdata.TaxTotal, mdata.DiscountTotal),mTaxScale);
		mcallback.onValueChanged(meditor, mbstype,mdata,mrowView);
	}
	
	protected void CommNumberFieldChange(double newvalue)
	{
		// 其他数字字段的变化，目前不做处理
	}
	
	/**
	 * Dispatches on mbstype as set by the latest onFocusChange, so it depends on that method
	 * having run first.
	 */
	protected void OnNumberValueChaned(double newvalue)
	{
		switch(mbstype)
		{
		case BusinessType_Number_Price: //单价
			PriceChange(newvalue);
			break;
		case BusinessType_Number_Qty://数量
			QtyChange(newvalue);
			break;
		case BusinessType_Number_Total:// 合计
			TotalChange(newvalue);
			break;
		case BusinessType_Number_Discount://折扣率
			DiscountChange(newvalue);
			break;
		case BusinessType_Number_DiscountPrice://折扣单价
			DiscountPriceChange(newvalue);
			break;
		case BusinessType_Number_DiscountTotal://折扣合计
			DiscountTotalChange(newvalue);
			break;
		case BusinessType_Number_TaxRate://税率
			TaxRateChange(newvalue);
			break;
		case BusinessType_Number_TaxPrice://含税单价
			TaxPriceChange(newvalue);
			break;
		case BusinessType_Number_TaxTotal://含税合计
			TaxTotalChange(newvalue);
			break;
		case BusinessType_Number_Common: // 其他数字字段发生改变
			CommNumberFieldChange(newvalue);
		default:
		}
	}
	
	/**
	 * Writes the editor text into the mdata member named by the stored property tag, then notifies
	 * the callback with the editor and type captured at focus change.
	 */
	protected void onStrValueChanged(EditText editor)
	{
		String property = (String)editor.getTag(mPropertyDataKey);
		ClassHelper.setField(mdata, property, editor.getText().toString());
		mcallback.onValueChanged(meditor, mbstype,mdata,mrowView);
	}
	
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if(!(view instanceof EditText))
		{
			return;
		}
		
		meditor =(EditText)view;
		mbstype =  (FieldBusinessType)meditor.getTag(mBusinessTypeDataKey);
		switch(mbstype)
		{
		case BusinessType_Number_Price: //单价
		case BusinessType_Number_Qty://数量
		case BusinessType_Number_Total:// 合计
		case BusinessType_Number_Discount://折扣率
		case BusinessType_Number_DiscountPrice://折扣单价
		case BusinessType_Number_DiscountTotal://折扣合计
		case BusinessType_Number_TaxRate://税率
		case BusinessType_Number_TaxPrice://含税单价
		case BusinessType_Number_TaxTotal://含税合计
		case BusinessType_Number_Common: // 其他数字字段发生改变
		{
			// Without a FieldDef, the text is parsed with scale 0.
			FieldDef field =  (FieldDef)meditor.getTag();
			int scale = 0;
			if(field == null)
			{
				scale = 0;
			}
			else
			{
				scale = field.Digital;
			}
			// The same parse runs on both events, so the stored value and the new value are read
			// at the same scale.
			Str2NumberResult<Double> re = StringEx.Str2Double(meditor.getText().toString(),scale);
			if(hasFocus)
			{
				oldvalue = 0D;
				if(re.ok)
				{
					oldvalue = re.value;
				}
			}
			else
			{
				// Unparsable text on leaving the field is cleared from the editor and treated as
				// 0.
				if(!re.ok)
				{
					meditor.setText("");
					re.value = 0D;
				}
				// Values are compared by their string form. Unparsable text counts as 0D on both
				// focus events, so such a field passes nothing on.
				if(!oldvalue.toString().equalsIgnoreCase(re.value.toString()))
				{
					// Recalculation runs only on a real change, so moving focus through a field
					// leaves the derived values alone.
					OnNumberValueChaned(re.value);
				}
			}			
		}
			break;
		case BusinessType_Str_Common:
			if(hasFocus)
			{
				// Text fields keep the raw string as the old value.
				oldvalue = meditor.getText().toString();
			}
			else
			{
				// The comparison is case-sensitive, so an edit that only changes letter case is
				// written back.
				if(!oldvalue.toString().equals(meditor.getText().toString()))
				{
					onStrValueChanged(meditor);
				}
			}
			break;
		}
	}
}
