/*
 * Holds one product line of a bill: price, quantity and totals, discount and tax figures, and
 * custom text, number and date fields.
 */
package com.ixrefen.domain;

public class BillDetailProductInfo extends DynamicObj {
	private static final long serialVersionUID = 1L;
	public String TypeId; //BillProductType
	public String Unit; //unit
	public String Classification1Name; //productClassification
	public double Num1;
	public double Num2;
	public double Num3;
	public String Date1;
	public String Date2;
	public double Price; //产品价格
	public double Qty;
	public double Total;
	public String Text1;
	public String Text2;
	public String Text3;
	public String Text4;
	public String Text5;
	public String Field1;
	public double Discount;
	public double DiscountPrice;
	public double DiscountTotal;
	public double Tax;
	public double TaxRate;
	public double TaxPrice; 
	public double TaxTotal;
	public String Summary;
	
	public String SerialNumber;
	public String Name;
	public String Description;
	
	public BillDetailProductInfo(){ 
		// Discount starts at 1.0 rather than the default 0, and TaxRate is set to 0.0; every other
		// number starts at 0.
		Discount = 1.0; //附初始值
		TaxRate=0.0; //附初始值
	}

}
